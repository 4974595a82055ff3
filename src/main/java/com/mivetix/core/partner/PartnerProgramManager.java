package com.mivetix.core.partner;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Main orchestrator for the partner program.
 */
public class PartnerProgramManager {

    private static final Logger log = LoggerFactory.getLogger(PartnerProgramManager.class);

    private final PartnerRegistry registry;
    private final ContractManager contractManager;
    private final CampaignManager campaignManager;
    private final PartnerDiagnostics diagnostics;
    private final Map<String, PartnerApplication> applications = new ConcurrentHashMap<>();
    private final Map<String, String> apiKeys = new ConcurrentHashMap<>();

    /**
     * Creates a new partner program manager.
     *
     * @param registry the partner registry.
     * @param contractManager the contract manager.
     * @param campaignManager the campaign manager.
     * @param diagnostics the partner diagnostics.
     */
    public PartnerProgramManager(PartnerRegistry registry, ContractManager contractManager,
                                  CampaignManager campaignManager, PartnerDiagnostics diagnostics) {
        this.registry = registry;
        this.contractManager = contractManager;
        this.campaignManager = campaignManager;
        this.diagnostics = diagnostics;
    }

    /** @return the partner registry. */
    public PartnerRegistry getRegistry() {
        return registry;
    }

    /** @return the contract manager. */
    public ContractManager getContractManager() {
        return contractManager;
    }

    /** @return the campaign manager. */
    public CampaignManager getCampaignManager() {
        return campaignManager;
    }

    /** @return the diagnostics. */
    public PartnerDiagnostics getDiagnostics() {
        return diagnostics;
    }

    /**
     * Submits a partner application.
     *
     * @param application the partner application.
     * @return true if accepted.
     */
    public boolean submitApplication(PartnerApplication application) {
        applications.put(application.id(), application);
        diagnostics.recordApplication();
        log.info("Partner application submitted: {}", application.id());
        return true;
    }

    /**
     * Gets the status of a partner application.
     *
     * @param applicationId the application identifier.
     * @return the application status, or null.
     */
    public String getApplicationStatus(String applicationId) {
        PartnerApplication app = applications.get(applicationId);
        return app != null ? app.status() : null;
    }

    /**
     * Approves a partner.
     *
     * @param partnerId the partner identifier.
     * @return true if approved.
     */
    public boolean approvePartner(String partnerId) {
        PartnerRecord existing = registry.get(partnerId);
        if (existing == null) {
            return false;
        }
        registry.update(partnerId, new PartnerRecord(existing.id(), existing.name(),
                existing.email(), existing.company(), existing.tier(), true,
                System.currentTimeMillis()));
        diagnostics.recordPartnerApproved();
        log.info("Partner approved: {}", partnerId);
        return true;
    }

    /**
     * Creates a partner contract.
     *
     * @param partnerId the partner identifier.
     * @param terms the contract terms.
     * @return the contract record.
     */
    public ContractRecord createContract(String partnerId, String terms) {
        PartnerRecord partner = registry.get(partnerId);
        if (partner == null) {
            diagnostics.recordError("createContract", "Partner not found: " + partnerId);
            throw new IllegalArgumentException("Partner not found: " + partnerId);
        }
        return contractManager.create(partnerId, terms);
    }

    /**
     * Gets a partner contract.
     *
     * @param contractId the contract identifier.
     * @return the contract record, or null.
     */
    public ContractRecord getContract(String contractId) {
        return contractManager.get(contractId);
    }

    /**
     * Signs a contract and counts the signing.
     *
     * @param contractId the contract identifier.
     * @return true if the contract was signed.
     */
    public boolean signContract(String contractId) {
        boolean signed = contractManager.sign(contractId);
        if (signed) {
            diagnostics.recordContractSigned();
        }
        return signed;
    }

    /**
     * Creates a partner campaign.
     *
     * @param partnerId the partner identifier.
     * @param name the campaign name.
     * @param budget the campaign budget.
     * @return the campaign record.
     */
    public CampaignRecord createCampaign(String partnerId, String name, double budget) {
        PartnerRecord partner = registry.get(partnerId);
        if (partner == null) {
            diagnostics.recordError("createCampaign", "Partner not found: " + partnerId);
            throw new IllegalArgumentException("Partner not found: " + partnerId);
        }
        return campaignManager.create(partnerId, name, budget);
    }

    /**
     * Gets revenue for a partner.
     *
     * @param partnerId the partner identifier.
     * @return the revenue record.
     */
    public PartnerRevenue getRevenue(String partnerId) {
        return new PartnerRevenue(partnerId, 0.0, 0.0, 0.0, "USD");
    }

    /**
     * Generates an API key for a partner.
     *
     * @param partnerId the partner identifier.
     * @return the generated API key.
     */
    public String generateApiKey(String partnerId) {
        PartnerRecord partner = registry.get(partnerId);
        if (partner == null) {
            diagnostics.recordError("generateApiKey", "Partner not found: " + partnerId);
            throw new IllegalArgumentException("Partner not found: " + partnerId);
        }
        String key = "hcp_" + UUID.randomUUID().toString().replace("-", "");
        apiKeys.put(partnerId, key);
        log.info("API key generated for partner: {}", partnerId);
        return key;
    }

    /**
     * Revokes an API key for a partner.
     *
     * @param partnerId the partner identifier.
     * @return true if revoked.
     */
    public boolean revokeApiKey(String partnerId) {
        String removed = apiKeys.remove(partnerId);
        if (removed != null) {
            log.info("API key revoked for partner: {}", partnerId);
            return true;
        }
        return false;
    }
}
