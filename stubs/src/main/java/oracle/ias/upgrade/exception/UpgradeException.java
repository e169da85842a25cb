// Stand-in for the host's upgrade failure.
package oracle.ias.upgrade.exception;

public class UpgradeException extends Exception
{
    public UpgradeException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
