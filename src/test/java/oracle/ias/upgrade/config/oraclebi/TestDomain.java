package oracle.ias.upgrade.config.oraclebi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Properties;

import oracle.ias.upgrade.Environment;
import standin.domain.DomainServer;

/**
 * The domain stand-in server, started on a free loopback port with its instance home in a fresh
 * folder, and the host's Environment pointing at it. Also keeps what is printed meanwhile.
 */
final class TestDomain implements AutoCloseable
{
    final File home;
    final DomainServer server;
    final Properties settings = new Properties();
    private final ByteArrayOutputStream _printed = new ByteArrayOutputStream();
    private final PrintStream _stdout = System.out;

    TestDomain() throws Exception
    {
        home = Files.createTempDirectory("instance").toFile();
        server = new DomainServer(home);
        int port;
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = socket.getLocalPort();
        }
        server.start(port, "admin", "secret1");
        settings.setProperty("wlsHost", "127.0.0.1");
        settings.setProperty("wlsPort", Integer.toString(port));
        settings.setProperty("wlsUserName", "admin");
        settings.setProperty("wlsPassword", "secret1");
        settings.setProperty("oracleHome", new File("stubs/oraclehome").getAbsolutePath());
        Environment.load(settings);
        System.setOut(new PrintStream(_printed, true));
    }

    /** Makes the Environment hold this setting too. */
    TestDomain set(String key, String value)
    {
        settings.setProperty(key, value);
        Environment.load(settings);
        return this;
    }

    String printed()
    {
        return _printed.toString();
    }

    @Override
    public void close() throws Exception
    {
        System.setOut(_stdout);
        server.stop();
    }
}
