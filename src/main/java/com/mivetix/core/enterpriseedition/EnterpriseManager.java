/*
 * Facade over the organization, policy, device and deployment services: each create call goes to
 * its service and then bumps the matching diagnostics counter. Diagnostics are recorded only after
 * the service call returns, so a call that throws is not counted. The compliance report joins
 * OrganizationService.get with PolicyEngine.evaluateAll, and the device fleet is read straight
 * from DeviceManagementService.
 */
package com.mivetix.core.enterpriseedition;

import com.mivetix.common.log.Logger;
import com.mivetix.common.log.LoggerFactory;

import java.time.Instant;
import java.util.List;

public class EnterpriseManager {
    private static final Logger log = LoggerFactory.getLogger(EnterpriseManager.class);

    private final OrganizationService organizationService;
    private final PolicyEngine policyEngine;
    private final DeviceManagementService deviceManagementService;
    private final DeploymentService deploymentService;
    private final EnterpriseDiagnostics diagnostics;

    public EnterpriseManager(
            OrganizationService organizationService,
            PolicyEngine policyEngine,
            DeviceManagementService deviceManagementService,
            DeploymentService deploymentService,
            EnterpriseDiagnostics diagnostics) {
        this.organizationService = organizationService;
        this.policyEngine = policyEngine;
        this.deviceManagementService = deviceManagementService;
        this.deploymentService = deploymentService;
        this.diagnostics = diagnostics;
    }

    public OrganizationRecord registerOrganization(String name, String adminId) {
        OrganizationRecord record = organizationService.create(name, adminId);
        diagnostics.recordOrganizationCreated();
        log.info("EnterpriseManager: organization registered - {}", record.organizationId());
        return record;
    }

    /**
     * The organization id is passed on unchecked, so the policy is stored whether or not
     * OrganizationService knows that id.
     */
    public PolicyRecord createPolicy(String organizationId, String name, String rules) {
        PolicyRecord record = policyEngine.createPolicy(organizationId, name, rules);
        diagnostics.recordPolicyCreated();
        log.info("EnterpriseManager: policy created - {}", record.policyId());
        return record;
    }

    /**
     * As with policies, the organization id is not looked up before enrolling.
     */
    public DeviceEnrollment enrollDevice(String organizationId, String deviceId, String deviceName) {
        DeviceEnrollment enrollment = deviceManagementService.enrollDevice(organizationId, deviceId, deviceName);
        diagnostics.recordDeviceEnrolled();
        log.info("EnterpriseManager: device enrolled - {}", deviceId);
        return enrollment;
    }

    public DeploymentJob createDeploymentJob(String organizationId, String packageId, List<String> deviceIds) {
        DeploymentJob job = deploymentService.createJob(organizationId, packageId, deviceIds);
        diagnostics.recordDeployment();
        log.info("EnterpriseManager: deployment job created - {}", job.jobId());
        return job;
    }

    /**
     * Returns null for an unknown organization, and any policies stored under that id are then not
     * evaluated.
     */
    public ComplianceReport getComplianceReport(String organizationId) {
        OrganizationRecord org = organizationService.get(organizationId);
        if (org == null) {
            return null;
        }

        List<PolicyResult> results = policyEngine.evaluateAll(organizationId);
        // Example: three policies of which one is inactive give compliant 2, violating 1 and total
        // 3; with no policies every count is zero.
        int compliant = (int) results.stream().filter(PolicyResult::compliant).count();
        // Every non-compliant result counts as violating, so compliant plus violating always
        // equals the total.
        int violating = results.size() - compliant;

        return new ComplianceReport(
            organizationId,
            results.size(),
            compliant,
            violating,
            results,
            Instant.now()
        );
    }

    public List<DeviceEnrollment> getDeviceFleet(String organizationId) {
        return deviceManagementService.getOrganizationDevices(organizationId);
    }
}
