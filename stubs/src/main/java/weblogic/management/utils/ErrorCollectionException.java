// Stand-in for the domain library's exception that carries the errors collected during an operation.
package weblogic.management.utils;

import java.util.ArrayList;
import java.util.List;

public class ErrorCollectionException extends Exception
{
    private final ArrayList<Exception> _exceptions;

    public ErrorCollectionException(String message, List<Exception> exceptions)
    {
        super(message);
        _exceptions = new ArrayList<>(exceptions);
    }

    public List<Exception> getExceptions()
    {
        return _exceptions;
    }
}
