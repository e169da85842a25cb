// Stand-in for the domain library's exception for a parameter an operation can't take.
package weblogic.management.utils;

public class InvalidParameterException extends Exception
{
    public InvalidParameterException(String message)
    {
        super(message);
    }
}
