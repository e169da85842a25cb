/*
 * Tests the rules under the RPD upgrade without a domain server. LDIFParser turns LDIF lines into
 * groups with descriptions and parent groups. The migrator then turns those groups into
 * application roles, parent-child links, group mappings and report-publishing grants on
 * MemoryPolicyStore, and returns a warning count. MemoryPolicyStore logs each request as a short
 * string in calls and can refuse chosen requests. The last tests cover encoding the admin password
 * for the tool and building the tool's environment.
 */
package oracle.ias.upgrade.config.oraclebi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

/**
 * The rules the RPD upgrade rests on: LDIF parsing, the roles, hierarchy, mappings and warnings of
 * the migration to the policy store, the report publishing permissions, the URI encoding of the
 * tool's credentials and the tool's environment.
 */
class RpdRulesTest
{
    /**
     * Shared by every test; messages go to the "test" java.util.logging logger.
     */
    static final BIUpgradeLogger LOGGER = new BIUpgradeLogger(Logger.getLogger("test"));

    /** A policy store in memory that records what is asked of it and refuses what it is told to. */
    static final class MemoryPolicyStore implements PolicyStoreInterface
    {
        /**
         * roles holds the roles this store reports as existing: those created here plus any a test
         * adds in advance.
         */
        final Set<String> roles = new HashSet<>();
        /**
         * Every request in arrival order, refused ones included, so tests can check both what was
         * tried and what was skipped.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Exact call strings to reject, matching the formats built below, e.g. "map BIConsumer to
         * BIConsumers".
         */
        final Set<String> refused = new HashSet<>();

        private void call(String call) throws BIUpgradeException
        {
            calls.add(call);
            // The call is recorded before the refusal check, so a refused request still shows up
            // in calls.
            if (refused.contains(call))
                throw new BIUpgradeException(new IllegalStateException("refused " + call));
        }

        public void createApplicationRole(String roleName, String displayName, String description) throws BIUpgradeException
        {
            call("create " + roleName + " " + description);
            // Only reached when the create was not refused, so a refused role does not count as
            // existing afterwards.
            roles.add(roleName);
        }

        public void setParentChildRelationship(String parent, String child) throws BIUpgradeException
        {
            call("member " + child + " of " + parent);
        }

        public void mapToEnterpriseGroup(String roleName, String groupName) throws BIUpgradeException
        {
            call("map " + roleName + " to " + groupName);
        }

        public Boolean doesApplicationRoleExist(String roleName)
        {
            return roles.contains(roleName);
        }

        public void grantPermissionToApplicationRole(String roleName, Permission permission) throws BIUpgradeException
        {
            call("grant " + permission.getName() + " to " + roleName);
        }
    }

    /**
     * Keyed by name, so a group the parser returned twice would keep only its last entry.
     */
    private static Map<String, LDIFParser.Group> groups(LDIFParser parser)
    {
        Map<String, LDIFParser.Group> byName = new HashMap<>();
        for (LDIFParser.Group group : parser.getAllGroups())
            byName.put(group.getName(), group);
        return byName;
    }

    @Test
    void ldifGroupsTakeTheirDescriptionAndTheGroupsTheyAreMembersOf()
    {
        // Only cn= entries count as groups. Alice's uid entry, and the Stray member listed under
        // it, are ignored. The last description wins, and Authors appears only as a member, so its
        // description is empty. Managers follows with no blank line and is still a separate entry.
        Map<String, LDIFParser.Group> groups = groups(new LDIFParser(List.of(
            "dn: cn=Consumers,ou=groups,dc=x",
            "description: first",
            "description: Readers",
            "uniquemember: cn=Authors,ou=groups,dc=x",
            "uniquemember: uid=alice,ou=people,dc=x",
            "",
            "dn: uid=alice,ou=people,dc=x",
            "description: a user",
            "uniquemember: cn=Stray,ou=groups,dc=x",
            "dn: cn=Managers,ou=groups,dc=x",
            "uniquemember: cn=Authors,ou=groups,dc=x")));

        assertEquals(Set.of("Consumers", "Managers", "Authors"), groups.keySet());
        assertEquals("Readers", groups.get("Consumers").getDescription());
        assertEquals("", groups.get("Authors").getDescription());
        assertEquals(Set.of("Consumers", "Managers"), groups.get("Authors").getParentGroups());
        assertEquals(Set.of(), groups.get("Consumers").getParentGroups());
    }

    @Test
    void ldifFileThatCantBeReadFails()
    {
        assertThrows(BIUpgradeException.class, () -> LDIFParser.fromFile(new File("no-such.ldif").getAbsolutePath()));
    }

    @Test
    void defaultGroupsBecomeSingularRolesAndAdministratorsStayUnmapped() throws Exception
    {
        MemoryPolicyStore store = new MemoryPolicyStore();
        // BIConsumer already exists, so the migrator must not create it again.
        store.roles.add("BIConsumer");
        // The lower-case biadministrators still becomes BIAdministrator. XMLP_ADMIN appears only
        // as a member, so it is created with an empty description; hence "create XMLP_ADMIN " ends
        // in a space.
        LDIFParser parser = new LDIFParser(List.of(
            "dn: cn=biadministrators,ou=groups,dc=x", "description: Admins",
            "uniquemember: cn=XMLP_ADMIN,ou=groups,dc=x",
            "dn: cn=BIConsumers,ou=groups,dc=x", "description: Readers",
            "uniquemember: cn=BIAuthors,ou=groups,dc=x", "uniquemember: cn=Sales,ou=groups,dc=x",
            "uniquemember: cn=biadministrators,ou=groups,dc=x",
            "dn: cn=BIAuthors,ou=groups,dc=x", "description: Authors",
            "dn: cn=Sales,ou=groups,dc=x", "description: Sales people"));

        // 0 means no request was refused and nothing was warned about.
        assertEquals(0, RPDToIdentityAndPolicyStoreMigrator.LDIFToPolicyStore(parser, store, LOGGER));

        assertTrue(store.calls.containsAll(List.of("create BIAdministrator Admins", "create BIAuthor Authors",
                                                   "create Sales Sales people", "create XMLP_ADMIN ")), store.calls.toString());
        assertTrue(store.calls.stream().noneMatch(c -> c.startsWith("create BIConsumer")), "an existing role is kept");
        assertTrue(store.calls.containsAll(List.of("member BIAuthor of BIConsumer", "member Sales of BIConsumer",
                                                   "member XMLP_ADMIN of BIAdministrator")), store.calls.toString());
        // biadministrators is a member of BIConsumers, yet no parent link is made for the
        // BIAdministrator role.
        assertTrue(store.calls.stream().noneMatch(c -> c.startsWith("member BIAdministrator")), "administrators get no parents");
        assertTrue(store.calls.containsAll(List.of("map BIConsumer to BIConsumers", "map BIAuthor to BIAuthors",
                                                   "map Sales to Sales", "map XMLP_ADMIN to XMLP_ADMIN")), store.calls.toString());
        assertTrue(store.calls.stream().noneMatch(c -> c.startsWith("map BIAdministrator")), "administrators are not mapped");
        // XMLP_ADMIN takes eight grants in total.
        assertEquals(8, store.calls.stream().filter(c -> c.endsWith(" to XMLP_ADMIN") && c.startsWith("grant")).count());
    }

    @Test
    void eachRefusalCountsOneWarningAndTheRestGoesOn() throws Exception
    {
        MemoryPolicyStore store = new MemoryPolicyStore();
        // Five refusals, one of each kind of request, should give five warnings.
        store.refused.addAll(List.of("create Sales Sales people", "member Sales of BIConsumer", "map BIConsumer to BIConsumers",
                                     "grant oracle.bi.publisher.administerServer to XMLP_ADMIN",
                                     "grant oracle.bi.publisher.developReport to XMLP_ADMIN"));
        LDIFParser parser = new LDIFParser(List.of(
            "dn: cn=BIConsumers,ou=groups,dc=x", "uniquemember: cn=Sales,ou=groups,dc=x",
            "dn: cn=Sales,ou=groups,dc=x", "description: Sales people",
            "dn: cn=XMLP_ADMIN,ou=groups,dc=x"));

        assertEquals(5, RPDToIdentityAndPolicyStoreMigrator.LDIFToPolicyStore(parser, store, LOGGER));
        // Refusing "create Sales" does not stop the migrator from still mapping Sales to its
        // group.
        assertTrue(store.calls.contains("map Sales to Sales"));
        // All eight grants are attempted even though two of them are refused.
        assertEquals(8, store.calls.stream().filter(c -> c.startsWith("grant")).count());
    }

    @Test
    void onlyTheExactReportPublishingRoleNamesGetPermissions()
    {
        MemoryPolicyStore store = new MemoryPolicyStore();
        // The name match is case-sensitive: "xmlp_admin" gets nothing, and no request reaches the
        // store.
        assertEquals(0, BIPublisherPermissions.grantPermissions(store, "xmlp_admin", LOGGER));
        assertEquals(0, BIPublisherPermissions.grantPermissions(store, "Sales", LOGGER));
        assertEquals(List.of(), store.calls);
    }

    @Test
    void credentialsAreFormEncodedInUtf8AndWrapped() throws Exception
    {
        // Form encoding turns the space into "+" and "&" into "%26", and é becomes its two UTF-8
        // bytes, "%C3%A9". The result is wrapped in URI-ENCODED<...>.
        URIEncodedStringForRPD encoded = URIEncodedStringForRPD.encode10gAdminPassword("a b&c\u00e9");
        assertEquals("URI-ENCODED<a+b%26c%C3%A9>", encoded.getURIEncodedString());
        assertEquals("URI-ENCODED<a+b%26c%C3%A9>", encoded.toString());
        assertEquals("a b&c\u00e9", encoded.getBaseString());
    }

    @Test
    void toolEnvironmentSetsTheHomesAndPutsTheToolsFoldersFirst()
    {
        String bin = new File("/oh/bifoundation/server/bin").getAbsolutePath();
        String lib = new File("/oh/lib").getAbsolutePath();
        // A mutable copy, since configureForRPDMigrate changes the map in place.
        Map<String, String> env = new HashMap<>(Map.of("PATH", "/usr/bin", "ORACLE_INSTANCE", "/inherited"));
        // With a null instance home, the inherited ORACLE_INSTANCE is kept.
        new ProcessBuilderEnvForOBISTool("/oh", null).configureForRPDMigrate(env);
        assertEquals(new File("/oh").getAbsolutePath(), env.get("ORACLE_HOME"));
        assertEquals("/inherited", env.get("ORACLE_INSTANCE"));
        // The tool's bin and lib folders go ahead of the existing PATH. LD_LIBRARY_PATH had no
        // value, so it gets just those two folders.
        assertEquals(bin + File.pathSeparator + lib + File.pathSeparator + "/usr/bin", env.get("PATH"));
        assertEquals(bin + File.pathSeparator + lib, env.get("LD_LIBRARY_PATH"));

        // The same map is configured again, now with an instance home; it replaces the inherited
        // value with its absolute path.
        new ProcessBuilderEnvForOBISTool("/oh", "/instance").configureForRPDMigrate(env);
        assertEquals(new File("/instance").getAbsolutePath(), env.get("ORACLE_INSTANCE"));
    }
}
