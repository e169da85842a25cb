// Stand-in for the diagnostic logging library's levels, as java.util.logging levels.
package oracle.core.ojdl.logging;

import java.util.logging.Level;

public class ODLLevel extends Level
{
    public static final ODLLevel INFO = new ODLLevel("INFO", Level.INFO.intValue());

    private ODLLevel(String name, int value)
    {
        super(name, value);
    }
}
