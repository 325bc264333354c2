/*
 * Plain holder for a quality's id, code and description, with no database annotations or logic; id
 * is a boxed Long, so it stays null until set.
 */
package com.pelnerel.trackitassessment.utilities;

public class AssessmentQuality {
    private Long id;
    private String QualityId;
    private String QualityDescription;

    public Long getId() {
        return id;
    }

    public String getQualityDescription() {
        return QualityDescription;
    }

    public String getQualityId() {
        return QualityId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setQualityDescription(String qualityDescription) {
        QualityDescription = qualityDescription;
    }

    public void setQualityId(String qualityId) {
        QualityId = qualityId;
    }
}
