package com.mivetix.core.partner;

/**
 * Represents a partner application.
 *
 * @param id the application identifier.
 * @param name the applicant's name.
 * @param email the applicant's email.
 * @param company the company name.
 * @param reason the application reason.
 * @param status the application status.
 * @param submittedAt the submission timestamp.
 */
public record PartnerApplication(String id, String name, String email, String company,
                                  String reason, String status, long submittedAt) {
}
