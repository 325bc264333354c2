/*
 * Holds one comment's text and the name of its author as plain serializable fields. Unlike the
 * annotated models beside it, it has no database mapping.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

/**
 * Class for holding comments associated with an assessment.
 *
 */
public class Comments implements Serializable {
    private static final long serialVersionUID = 1L;
    private String commentedBy;
    private String description;

    public String getCommentedBy() {
        return commentedBy;
    }

    public String getDescription() {
        return description;
    }

    public void setCommentedBy(String commentedBy) {
        this.commentedBy = commentedBy;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
