/*
 * Covers the enterprise-edition services behind EnterpriseManager: organizations registered with
 * an admin, policies judged compliant or violating by their rules, a device fleet per
 * organization, and deployment jobs with their status changes. Each test resolves the service it
 * inspects from the shared registry and reads back what the manager wrote. The report test
 * compares figures before and after because the services keep state across tests, and ids carry an
 * ee- prefix.
 */
package com.mivetix.core.enterpriseedition;

import com.mivetix.core.Hero;
import com.mivetix.core.HeroBootstrap;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class EnterpriseManagerTest {

    private static EnterpriseManager enterprise;

    @BeforeAll
    static void boot() {
        HeroBootstrap.start();
        enterprise = Hero.services().resolve(EnterpriseManager.class);
    }

    @Test
    void registeredOrganizationCountsItsAdmin() {
        OrganizationService orgs = Hero.services().resolve(OrganizationService.class);
        OrganizationRecord acme = enterprise.registerOrganization("ee-Acme", "ee-admin1");
        OrganizationRecord beta = enterprise.registerOrganization("ee-Beta", "ee-admin2");
        // The admin counts as the first member, and renaming keeps that count.
        assertEquals(1, acme.memberCount());
        // The record read back equals the one returned, and update returns the record with the new
        // name.
        assertEquals(acme, orgs.get(acme.organizationId()));
        OrganizationRecord renamed = orgs.update(acme.organizationId(), "ee-Acme Corp");
        assertEquals("ee-Acme Corp", renamed.name());
        assertEquals(1, renamed.memberCount());
        assertTrue(orgs.delete(beta.organizationId()));
        // Deleting twice returns false the second time; unknown ids give null from both get and
        // update.
        assertFalse(orgs.delete(beta.organizationId()));
        assertNull(orgs.get("ee-no-such-org"));
        assertNull(orgs.update("ee-no-such-org", "x"));
    }

    @Test
    void complianceReportSplitsCompliantAndViolatingPolicies() {
        PolicyEngine policies = Hero.services().resolve(PolicyEngine.class);
        OrganizationRecord org = enterprise.registerOrganization("ee-Policy", "ee-admin");
        PolicyRecord strong = enterprise.createPolicy(org.organizationId(), "passwords", "minLength=12");
        // The policy with empty rules is the violating one and is reported with the message below,
        // while minLength=12 counts as compliant.
        PolicyRecord empty = enterprise.createPolicy(org.organizationId(), "empty", "");
        ComplianceReport report = enterprise.getComplianceReport(org.organizationId());
        assertEquals(2, report.totalPolicies());
        assertEquals(1, report.compliantPolicies());
        assertEquals(1, report.violatingPolicies());
        assertEquals(List.of("Policy has no rules defined"), policies.getViolations(org.organizationId()));
        // Giving the empty policy a rule makes it compliant, and the next report counts both
        // policies as compliant.
        policies.updatePolicy(empty.policyId(), "mfa=on");
        assertTrue(policies.evaluatePolicy(empty.policyId()).compliant());
        assertEquals(2, enterprise.getComplianceReport(org.organizationId()).compliantPolicies());
        assertTrue(policies.evaluatePolicy(strong.policyId()).compliant());
        // Unknown organization or policy ids give null.
        assertNull(enterprise.getComplianceReport("ee-no-such-org"));
        assertNull(policies.evaluatePolicy("ee-no-such-policy"));
    }

    @Test
    void deviceFleetEnrolsUpdatesAndUnenrols() {
        DeviceManagementService devices = Hero.services().resolve(DeviceManagementService.class);
        OrganizationRecord org = enterprise.registerOrganization("ee-Fleet", "ee-admin");
        enterprise.enrollDevice(org.organizationId(), "ee-dev1", "Laptop");
        enterprise.enrollDevice(org.organizationId(), "ee-dev2", "Desktop");
        List<DeviceEnrollment> fleet = enterprise.getDeviceFleet(org.organizationId());
        assertEquals(2, fleet.size());
        // Newly enrolled devices start with status active.
        assertTrue(fleet.stream().allMatch(d -> d.status().equals("active")));
        assertEquals("locked", devices.updateDeviceStatus("ee-dev1", "locked").status());
        // After ee-dev2 is unenrolled only ee-dev1 is left in the fleet, and a second unenrol
        // returns false.
        assertTrue(devices.unenrollDevice("ee-dev2"));
        assertEquals(List.of("ee-dev1"), enterprise.getDeviceFleet(org.organizationId()).stream().map(DeviceEnrollment::deviceId).toList());
        assertFalse(devices.unenrollDevice("ee-dev2"));
        assertNull(devices.updateDeviceStatus("ee-no-such-dev", "x"));
    }

    @Test
    void deploymentJobsStartPendingAndCancel() {
        DeploymentService deployments = Hero.services().resolve(DeploymentService.class);
        OrganizationRecord org = enterprise.registerOrganization("ee-Deploy", "ee-admin");
        DeploymentJob job = enterprise.createDeploymentJob(org.organizationId(), "ee-pkg", List.of("ee-dev1", "ee-dev2"));
        // Jobs start pending, and updateJobStatus returns the record with the new status.
        assertEquals("pending", job.status());
        assertEquals("running", deployments.updateJobStatus(job.jobId(), "running").status());
        assertTrue(deployments.cancelJob(job.jobId()));
        // Cancelling sets the status to cancelled but keeps the job in the organization's list.
        assertEquals("cancelled", deployments.getJob(job.jobId()).status());
        assertEquals(1, deployments.getOrganizationJobs(org.organizationId()).size());
        assertFalse(deployments.cancelJob("ee-no-such-job"));
        assertNull(deployments.updateJobStatus("ee-no-such-job", "x"));
    }

    @Test
    void reportCountsEachKindOfWork() {
        EnterpriseDiagnostics diag = Hero.services().resolve(EnterpriseDiagnostics.class);
        EnterpriseReport before = diag.generateReport();
        OrganizationRecord org = enterprise.registerOrganization("ee-Report", "ee-admin");
        enterprise.createPolicy(org.organizationId(), "a", "x=1");
        // A policy with empty rules still counts as a policy, and its violation is not counted as
        // an error.
        enterprise.createPolicy(org.organizationId(), "b", "");
        enterprise.enrollDevice(org.organizationId(), "ee-dev-rep", "Tablet");
        enterprise.createDeploymentJob(org.organizationId(), "ee-pkg", List.of("ee-dev-rep"));
        EnterpriseReport after = diag.generateReport();
        assertEquals(before.totalOrganizations() + 1, after.totalOrganizations());
        assertEquals(before.totalPolicies() + 2, after.totalPolicies());
        assertEquals(before.totalDevices() + 1, after.totalDevices());
        assertEquals(before.totalDeployments() + 1, after.totalDeployments());
        assertEquals(before.totalErrors(), after.totalErrors());
    }
}
