/*
 * Carries one int total, which is 0 until setTotal is called; any int is accepted, with no range
 * check.
 */
package com.pelnerel.trackitassessment.models;

import java.io.Serializable;

public class MandatoryModel implements Serializable {

    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;

    int total;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
