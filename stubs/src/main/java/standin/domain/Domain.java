// Part of the domain stand-in server (see DomainServer): the domain's configuration MBeans. One
// object serves the domain lock, the instance, the presentation server's and the BI server's
// configuration and the managed server proxy. A change made under lock() waits for simpleCommit()
// and is dropped by rollback(); a change without the lock is refused.
package standin.domain;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;

import oracle.bi.management.adminservices.mbeans.BIDomainMBean;
import oracle.bi.management.adminservices.mbeans.OracleInstanceMBean;
import oracle.bi.management.adminservices.mbeans.PresentationServerConfigurationMBean;
import oracle.bi.management.adminservices.mbeans.ServerConfigurationMBean;
import oracle.bi.management.bidomain.mbeans.ManagedServerProxyMXBean;

class Domain implements BIDomainMBean, OracleInstanceMBean, PresentationServerConfigurationMBean,
                        ServerConfigurationMBean, ManagedServerProxyMXBean
{
    /** The line of a converted stand-in repository that records its passphrase (see the RPD tool stand-in). */
    static final String PASSPHRASE_LINE = "passphrase-sha256: ";

    private final DomainServer _server;
    private final File _instanceHome;
    private final File _repositoryDir;
    private boolean _locked = false;
    private final List<Runnable> _pending = new ArrayList<>();
    private volatile String _catalogLocation;
    private volatile boolean _upgradeAndExit = false;

    Domain(DomainServer server, File instanceHome, File repositoryDir)
    {
        _server = server;
        _instanceHome = instanceHome;
        _repositoryDir = repositoryDir;
    }

    String getCatalogLocation()
    {
        return _catalogLocation;
    }

    boolean isUpgradeAndExit()
    {
        return _upgradeAndExit;
    }

    @Override
    public String getInstanceHome()
    {
        return _instanceHome.getAbsolutePath();
    }

    @Override
    public void refresh()
    {
    }

    @Override
    public synchronized void lock()
    {
        if (_locked)
            throw new IllegalStateException("The domain is already locked");
        _locked = true;
        _server.report("domain locked");
    }

    @Override
    public synchronized void simpleCommit()
    {
        requireLock();
        for (Runnable change : _pending)
            change.run();
        _pending.clear();
        _locked = false;
        _server.report("changes committed, domain unlocked");
    }

    @Override
    public synchronized void rollback()
    {
        _pending.clear();
        _locked = false;
        _server.report("changes rolled back, domain unlocked");
    }

    @Override
    public synchronized void setWebCatalogSharedLocation(String location)
    {
        requireLock();
        _pending.add(() -> {
            _catalogLocation = location;
            _server.report("catalog location set to " + location);
        });
    }

    @Override
    public synchronized void uploadRepository(String path, String passphrase)
    {
        requireLock();
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can't read the repository " + path + ": " + e.getMessage());
        }
        if (!lines.contains(PASSPHRASE_LINE + sha256(passphrase)))
            throw new IllegalArgumentException("The passphrase is not the one of the converted repository " + path);
        File target = new File(_repositoryDir, new File(path).getName());
        _pending.add(() -> {
            try {
                Files.write(target.toPath(), lines, StandardCharsets.UTF_8);
            } catch (IOException e) {
                throw new IllegalStateException("Can't write " + target + ": " + e.getMessage());
            }
            _server.report("repository uploaded to " + target);
        });
    }

    @Override
    public void setOBIPSUpgradeAndExit(boolean upgradeAndExit)
    {
        _upgradeAndExit = upgradeAndExit;
        _server.report("presentation server upgrade-and-exit flag " + (upgradeAndExit ? "set" : "cleared"));
    }

    private void requireLock()
    {
        if (!_locked)
            throw new IllegalStateException("Lock the domain before changing it");
    }

    static String sha256(String text)
    {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
