// Part of the domain stand-in server (see DomainServer): one BI process. There are no real
// processes: start and stop change its status. The presentation server, started while the
// upgrade-and-exit flag is set, upgrades the committed catalog (CatalogUpgrade) and then goes down.
package standin.domain;

import java.io.File;

import oracle.bi.management.adminservices.mbeans.BIComponentMBean;

class BIComponent implements BIComponentMBean
{
    /** How long the presentation server stays up in upgrade-and-exit mode before it upgrades. */
    static final long UPGRADE_START_MILLIS = 1000;

    private final DomainServer _server;
    private final String _process;
    private volatile boolean _started = true;

    BIComponent(DomainServer server, String process)
    {
        _server = server;
        _process = process;
    }

    @Override
    public synchronized void start()
    {
        if (_started)
            return;
        _started = true;
        Domain domain = _server.getDomain();
        if (_process.equals("obips1") && domain.isUpgradeAndExit()) {
            _server.report("started " + _process + " in upgrade-and-exit mode");
            File location = new File(domain.getCatalogLocation());
            File logFile = new File(_server.getPresentationLogDir(), CatalogUpgrade.LOG_FILE);
            Thread upgrade = new Thread(() -> {
                try {
                    Thread.sleep(UPGRADE_START_MILLIS);
                    new CatalogUpgrade(_server).run(location, logFile);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                } finally {
                    _started = false;
                    _server.report("stopped " + _process + " after the catalog upgrade");
                }
            });
            upgrade.setDaemon(true);
            upgrade.start();
        } else {
            _server.report("started " + _process);
        }
    }

    @Override
    public synchronized void stop()
    {
        if (!_started)
            return;
        _started = false;
        _server.report("stopped " + _process);
    }

    @Override
    public boolean isStarted()
    {
        return _started;
    }

    @Override
    public String getStatus()
    {
        return _started ? "UP" : "DOWN";
    }
}
