// Stand-in for the process manager client. There is no process manager here: starting it checks
// the instance home and reports the start.
package oracle.as.management.opmn.optic;

import java.io.File;

public class OpmnAdmin
{
    private final String _instanceHome;

    public OpmnAdmin(String instanceHome)
    {
        _instanceHome = instanceHome;
    }

    public void startOpmnServer() throws OpticException
    {
        if (!new File(_instanceHome).isDirectory())
            throw new OpticException("Not an instance home: " + _instanceHome);
        System.out.println("process manager started for " + _instanceHome);
    }
}
