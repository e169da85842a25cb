// Stand-in: interface of a domain MBean, with the methods the plug-in calls; the domain stand-in
// server (standin.domain.DomainServer) implements it.
package weblogic.security.providers.authentication;

import java.util.Properties;

import weblogic.management.utils.ErrorCollectionException;
import weblogic.management.utils.InvalidParameterException;

/** The realm's default authenticator, which holds its users and groups. */
public interface DefaultAuthenticatorMBean
{
    /** Imports a file of the given format; entries it could not import come back in ErrorCollectionException. */
    void importData(String format, String filename, Properties constraints)
        throws InvalidParameterException, ErrorCollectionException;
}
