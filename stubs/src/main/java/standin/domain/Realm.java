// Part of the domain stand-in server (see DomainServer): the security realm's default
// authenticator, holding the realm's groups and users, which it imports from LDIF, and the
// identity store view of them that IdentityStoreProxy reads.
package standin.domain;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

import weblogic.management.utils.ErrorCollectionException;
import weblogic.management.utils.InvalidParameterException;
import weblogic.security.providers.authentication.DefaultAuthenticatorMBean;

public class Realm implements DefaultAuthenticatorMBean, IdentityStoreMBean
{
    /** The format importData reads: LDIF entries of groups (ou=groups) and users (ou=people). */
    static final String FORMAT = "DefaultAtn";

    private final DomainServer _server;
    private final Set<String> _groups = Collections.synchronizedSet(new TreeSet<>());
    private final Set<String> _users = Collections.synchronizedSet(new TreeSet<>());

    Realm(DomainServer server)
    {
        _server = server;
    }

    @Override
    public boolean hasGroup(String name)
    {
        return _groups.contains(name);
    }

    /** Imports every entry the realm doesn't hold yet; the ones it holds come back in ErrorCollectionException. */
    @Override
    public void importData(String format, String filename, Properties constraints)
        throws InvalidParameterException, ErrorCollectionException
    {
        if (!FORMAT.equals(format))
            throw new InvalidParameterException("Unknown import format " + format);
        List<String> lines;
        try {
            lines = Files.readAllLines(Path.of(filename), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new InvalidParameterException("Can't read " + filename + ": " + e);
        }
        List<Exception> errors = new ArrayList<>();
        for (String line : lines) {
            if (!line.startsWith("dn: "))
                continue;
            String dn = line.substring(4);
            Set<String> names = dn.contains(",ou=groups,") ? _groups : dn.contains(",ou=people,") ? _users : null;
            if (names == null)
                continue;
            String name = dn.substring(dn.indexOf('=') + 1, dn.indexOf(','));
            if (names.add(name))
                _server.report("imported " + (names == _groups ? "group " : "user ") + name);
            else
                errors.add(new Exception("The realm already holds " + dn));
        }
        if (!errors.isEmpty())
            throw new ErrorCollectionException(errors.size() + " entries were already in the realm and were not imported",
                                               errors);
    }
}
