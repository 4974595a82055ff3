/*
 * Tests the partner program manager: the registry's register, search, tier lookup and approval,
 * application status, the contract lifecycle, campaigns and API keys. Contracts, campaigns and
 * keys are expected to be refused with IllegalArgumentException for a partner id that the registry
 * does not know. The manager outlives each test, so diagnostic counts are compared with a report
 * taken before acting.
 */
package com.mivetix.core.partner;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PartnerProgramManagerTest {

    @BeforeAll
    static void boot() { HeroBootstrap.start(); }

    /**
     * Each call returns the same shared manager, so partners registered in one test remain visible
     * in the others.
     */
    private static PartnerProgramManager program() { return Hero.services().resolve(PartnerProgramManager.class); }

    @Test
    void partnersAreRegisteredFoundAndApproved() {
        PartnerProgramManager p = program();
        // A newly registered partner starts unapproved; the tests rely only on the id that the
        // registry returns.
        PartnerRecord alice = p.getRegistry().register("Alice", "a@x.com", "PartnerT-Acme", "pt-gold");
        PartnerRecord bob = p.getRegistry().register("Bob", "b@x.com", "PartnerT-Bolt", "pt-silver");
        assertFalse(alice.approved());
        // Search matches the company case-insensitively: the lower-case query still finds the
        // mixed-case entry.
        assertEquals(List.of(alice.id()), p.getRegistry().search("partnert-acme").stream().map(PartnerRecord::id).toList());
        // Tier lookup is case-insensitive too, and only the single partner with that tier comes
        // back.
        assertEquals(List.of(bob.id()), p.getRegistry().getByTier("PT-SILVER").stream().map(PartnerRecord::id).toList());
        assertTrue(p.approvePartner(alice.id()));
        PartnerRecord approved = p.getRegistry().get(alice.id());
        // Approval sets the flag and a positive timestamp; an unknown id returns false instead of
        // throwing.
        assertTrue(approved.approved() && approved.approvedAt() > 0);
        assertFalse(p.approvePartner("pt-unknown"));
    }

    @Test
    void applicationsKeepTheirStatus() {
        PartnerProgramManager p = program();
        // The status stored with the application is the one getApplicationStatus returns; an
        // unknown application id yields null.
        assertTrue(p.submitApplication(new PartnerApplication("pt-app1", "Cy", "c@x", "Co", "why", "pending", 1L)));
        assertEquals("pending", p.getApplicationStatus("pt-app1"));
        assertNull(p.getApplicationStatus("pt-app-none"));
    }

    @Test
    void contractsAreSignedTerminatedAndCounted() {
        PartnerProgramManager p = program();
        PartnerReport before = p.getDiagnostics().generateReport();
        String partner = p.getRegistry().register("Dee", "d@x", "PartnerT-Dee", "pt-gold").id();
        // A new contract starts as "draft". Signing moves it to "signed" with a positive signedAt,
        // and terminating moves it to "terminated".
        ContractRecord c = p.createContract(partner, "standard terms");
        assertEquals("draft", c.status());
        assertTrue(p.signContract(c.id()));
        assertEquals("signed", p.getContract(c.id()).status());
        assertTrue(p.getContract(c.id()).signedAt() > 0);
        assertFalse(p.signContract("pt-no-contract"));
        assertTrue(p.getContractManager().terminate(c.id()));
        assertEquals("terminated", p.getContract(c.id()).status());
        assertFalse(p.getContractManager().terminate("pt-no-contract"));
        // The later report shows one more error but exactly one more contract, so the failed call
        // is counted as an error and adds no contract.
        assertThrows(IllegalArgumentException.class, () -> p.createContract("pt-ghost", "t"));
        PartnerReport after = p.getDiagnostics().generateReport();
        assertEquals(before.totalContracts() + 1, after.totalContracts());
        assertEquals(before.errorCount() + 1, after.errorCount());
    }

    @Test
    void campaignsBelongToKnownPartners() {
        PartnerProgramManager p = program();
        String partner = p.getRegistry().register("Eve", "e@x", "PartnerT-Eve", "pt-gold").id();
        // A new campaign is "active" with nothing spent. updateBudget returns the changed record,
        // or null for an unknown campaign id.
        CampaignRecord spring = p.createCampaign(partner, "Spring", 5000);
        assertEquals("active", spring.status());
        assertEquals(0.0, spring.spent());
        assertEquals(7000.0, p.getCampaignManager().updateBudget(spring.id(), 7000).budget());
        assertNull(p.getCampaignManager().updateBudget("pt-no-campaign", 1));
        assertEquals(List.of(spring.id()), p.getCampaignManager().getPartnerCampaigns(partner).stream().map(CampaignRecord::id).toList());
        assertTrue(p.getCampaignManager().getActiveCampaigns().stream().anyMatch(c -> c.id().equals(spring.id())));
        assertThrows(IllegalArgumentException.class, () -> p.createCampaign("pt-ghost", "X", 1));
    }

    @Test
    void apiKeysAreIssuedAndRevoked() {
        PartnerProgramManager p = program();
        String partner = p.getRegistry().register("Fay", "f@x", "PartnerT-Fay", "pt-gold").id();
        String key = p.generateApiKey(partner);
        // Keys are expected to be the prefix hcp_ followed by 32 lower-case hex digits.
        assertTrue(key.matches("hcp_[0-9a-f]{32}"));
        assertTrue(p.revokeApiKey(partner));
        // Revoking succeeds once; the second attempt finds no key and returns false.
        assertFalse(p.revokeApiKey(partner));
        assertThrows(IllegalArgumentException.class, () -> p.generateApiKey("pt-ghost"));
        // A partner with no recorded activity gets a revenue record of zeros in USD.
        assertEquals(new PartnerRevenue(partner, 0.0, 0.0, 0.0, "USD"), p.getRevenue(partner));
    }
}
