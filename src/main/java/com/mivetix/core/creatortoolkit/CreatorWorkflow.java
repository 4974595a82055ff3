/*
 * Stages that a creator project moves through; new projects start at DRAFT.
 */
package com.mivetix.core.creatortoolkit;

public enum CreatorWorkflow {
    DRAFT, REVIEW, APPROVED, PUBLISHED, ARCHIVED
}
