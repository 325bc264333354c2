/*
 * Response wrapper whose only exposed part is the LoggerTab list in data; responseType and message
 * have no getters here.
 */
package com.pelnerel.trackitassessment.EventLogger.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetTabsResponse implements Serializable {
    private int responseType;
    private String message = "";
    private ArrayList<LoggerTab> data;

    public ArrayList<LoggerTab> getData() {
        return data;
    }
}
