/*
 * Checks organization handling in the enterprise package. Creating an organization stores it in
 * EnterpriseStore with its creator as owner; members can then be added, re-roled and removed, and
 * policies are set per organization. The manager and the store are resolved from the shared
 * registry, and ids use an ent- prefix.
 */
package com.mivetix.core.enterprise;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class EnterpriseManagerTest {

    private static EnterpriseManager enterprise;
    private static EnterpriseStore store;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        enterprise = Hero.services().resolve(EnterpriseManager.class);
        store = Hero.services().resolve(EnterpriseStore.class);
    }

    @Test
    void organizationsAreStoredWithTheirOwnerAndDeleted() {
        Organization acme = enterprise.createOrganization("ent-Acme", "Builders", "ent-u1", "Alice");
        Organization beta = enterprise.createOrganization("ent-Beta", "Miners", "ent-u9", "Zed");
        // The store returns the same instance the manager created, not an equal copy.
        assertSame(acme, store.get(acme.id()));
        assertTrue(store.getAll().contains(beta));
        // The creator is the only member at first and holds OWNER.
        assertEquals(EnterpriseRole.OWNER, acme.getMember("ent-u1").role());
        assertEquals(1, acme.memberCount());
        enterprise.deleteOrganization(beta.id());
        assertNull(store.get(beta.id()));
        assertSame(acme, store.get(acme.id()));
    }

    @Test
    void membersAreAddedRoledAndRemoved() {
        Organization org = enterprise.createOrganization("ent-Members", "d", "ent-u1", "Alice");
        assertTrue(enterprise.addMember(org.id(), "ent-u2", "Bob", EnterpriseRole.MEMBER));
        // Adding an existing user id is refused, and the first display name stays.
        assertFalse(enterprise.addMember(org.id(), "ent-u2", "Bob again", EnterpriseRole.VIEWER));
        assertEquals("Bob", org.getMember("ent-u2").displayName());
        assertFalse(enterprise.addMember("ent-no-such-org", "ent-u2", "Bob", EnterpriseRole.MEMBER));
        enterprise.setMemberRole(org.id(), "ent-u2", EnterpriseRole.ADMIN);
        assertEquals(EnterpriseRole.ADMIN, org.getMember("ent-u2").role());
        // Changing the role keeps the display name; setting a role for someone outside the
        // organization adds nobody.
        assertEquals("Bob", org.getMember("ent-u2").displayName());
        enterprise.setMemberRole(org.id(), "ent-nobody", EnterpriseRole.ADMIN);
        assertNull(org.getMember("ent-nobody"));
        enterprise.removeMember(org.id(), "ent-u2");
        assertNull(org.getMember("ent-u2"));
        assertEquals(1, org.memberCount());
    }

    @Test
    void policiesAreSetOnKnownOrganizations() {
        Organization org = enterprise.createOrganization("ent-Policy", "d", "ent-u1", "Alice");
        enterprise.setPolicy(org.id(), "sso", "required");
        enterprise.setPolicy(org.id(), "sso", "optional");
        assertEquals("optional", org.getPolicy("sso"));
        // Setting a policy on an unknown organization must not create one, so the store count
        // stays the same.
        int before = store.count();
        enterprise.setPolicy("ent-no-such-org", "sso", "required");
        assertEquals(before, store.count());
    }
}
