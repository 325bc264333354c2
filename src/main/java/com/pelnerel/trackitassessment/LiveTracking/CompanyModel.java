package com.pelnerel.trackitassessment.LiveTracking;

import java.util.HashMap;
import java.util.Map;

/**
 * The company node written under the Firebase company path at login.
 */
public class CompanyModel {
    private String companyId;
    private String companyWebsite;

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public void setCompanyWebsite(String companyWebsite) {
        this.companyWebsite = companyWebsite;
    }

    /**
     * Reads only from the model passed in, not from this instance. A null field still adds its
     * key, with a null value.
     */
    public Map<String, Object> updateModel(CompanyModel model) {

        Map<String, Object> param = new HashMap<>();
        param.put("companyId", model.companyId);
        param.put("companyWebsite", model.companyWebsite);

        return param;
    }
}
