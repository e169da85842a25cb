// Stand-in for the process manager client's exception.
package oracle.as.management.opmn.optic;

public class OpticException extends Exception
{
    public OpticException(String message)
    {
        super(message);
    }
}
