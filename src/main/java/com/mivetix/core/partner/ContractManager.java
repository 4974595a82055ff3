package com.mivetix.core.partner;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * Manages partner contracts and their lifecycle.
 */
public class ContractManager {

    private static final Logger log = LoggerFactory.getLogger(ContractManager.class);

    private final Map<String, ContractRecord> contracts = new ConcurrentHashMap<>();

    /**
     * Creates a new contract for a partner.
     *
     * @param partnerId the partner identifier.
     * @param terms the contract terms.
     * @return the created contract record.
     */
    public ContractRecord create(String partnerId, String terms) {
        String id = UUID.randomUUID().toString();
        long now = System.currentTimeMillis();
        ContractRecord record = new ContractRecord(id, partnerId, terms, "draft", now, 0L);
        contracts.put(id, record);
        log.info("Contract created: {} for partner {}", id, partnerId);
        return record;
    }

    /**
     * Gets a contract by ID.
     *
     * @param contractId the contract identifier.
     * @return the contract record, or null.
     */
    public ContractRecord get(String contractId) {
        return contracts.get(contractId);
    }

    /**
     * Signs a contract.
     *
     * @param contractId the contract identifier.
     * @return true if the contract was signed.
     */
    public boolean sign(String contractId) {
        ContractRecord c = contracts.get(contractId);
        if (c == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        contracts.put(contractId, new ContractRecord(c.id(), c.partnerId(), c.terms(),
                "signed", c.createdAt(), now));
        log.info("Contract signed: {}", contractId);
        return true;
    }

    /**
     * Terminates a contract.
     *
     * @param contractId the contract identifier.
     * @return true if the contract was terminated.
     */
    public boolean terminate(String contractId) {
        ContractRecord c = contracts.get(contractId);
        if (c == null) {
            return false;
        }
        contracts.put(contractId, new ContractRecord(c.id(), c.partnerId(), c.terms(),
                "terminated", c.createdAt(), c.signedAt()));
        log.info("Contract terminated: {}", contractId);
        return true;
    }

    /**
     * Gets all contracts for a partner.
     *
     * @param partnerId the partner identifier.
     * @return list of contract records.
     */
    public List<ContractRecord> getPartnerContracts(String partnerId) {
        return contracts.values().stream()
                .filter(c -> c.partnerId().equals(partnerId))
                .collect(Collectors.toList());
    }
}
