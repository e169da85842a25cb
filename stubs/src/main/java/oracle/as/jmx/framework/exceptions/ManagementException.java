// Stand-in for the management framework's exception; the domain stand-in throws it for a change
// that already stands.
package oracle.as.jmx.framework.exceptions;

public class ManagementException extends Exception
{
    public ManagementException(String message)
    {
        super(message);
    }
}
