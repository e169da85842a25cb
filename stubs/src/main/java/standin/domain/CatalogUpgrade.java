// Part of the domain stand-in server (see DomainServer): the presentation server's catalog upgrade
// in upgrade-and-exit mode. It walks the catalog's items (its files) and writes its log in the
// presentation server's line form, "[time] [component] [LEVEL:1] [tid: N] message[[". An empty item
// can't be upgraded and gets a warning; a location that is no folder, or holds no items, an error.
// Like the real server, it takes its time: the items are spread over UPGRADE_MILLIS, so that the
// plug-in, which reads the log every two seconds, can follow the progress.
package standin.domain;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.OffsetDateTime;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

class CatalogUpgrade
{
    static final String LOG_FILE = "webcatupgrade0.log";
    static final long UPGRADE_MILLIS = 3000;

    private final DomainServer _server;
    private PrintWriter _log;

    CatalogUpgrade(DomainServer server)
    {
        _server = server;
    }

    void run(File location, File logFile) throws InterruptedException
    {
        try (PrintWriter log = new PrintWriter(new FileWriter(logFile))) {
            _log = log;
            if (!location.isDirectory()) {
                entry("ERROR", "The catalog location " + location + " is not a folder.");
                return;
            }
            List<Path> items;
            try (Stream<Path> walk = Files.walk(location.toPath())) {
                items = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
            }
            if (items.isEmpty()) {
                entry("ERROR", "The catalog " + location + " holds no items.");
                return;
            }
            for (int i = 0; i < items.size(); i++) {
                entry("TRACE", "Upgrading item " + (i + 1) + " of " + items.size() + ".");
                Thread.sleep(UPGRADE_MILLIS / items.size());
                if (Files.size(items.get(i)) == 0)
                    entry("WARNING", "Item " + items.get(i) + " is empty and was not upgraded.");
            }
            entry("TRACE", "Catalog upgrade completed successfully.");
            _server.report("catalog " + location + " upgraded, " + items.size() + " items");
        } catch (IOException e) {
            _server.report("catalog upgrade failed: " + e.getMessage());
        }
    }

    private void entry(String level, String message)
    {
        _log.println("[" + OffsetDateTime.now() + "] [presentation] [" + level + ":1] [tid: "
                     + Thread.currentThread().getId() + "] " + message + "[[");
        _log.flush();
        if (level.equals("ERROR"))
            _server.report("catalog upgrade failed: " + message);
    }
}
