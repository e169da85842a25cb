// Part of the domain stand-in server (see DomainServer): the identity store's view of the realm,
// read by IdentityStoreProxy.
package standin.domain;

public interface IdentityStoreMBean
{
    boolean hasGroup(String name);
}
