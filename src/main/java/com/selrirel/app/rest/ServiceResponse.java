package com.selrirel.app.rest;

import java.util.Collections;
import java.util.List;

/**
 * The course site's answer to a request: a response code, an error flag and its messages.
 */
public class ServiceResponse {
    private int responseCode;
    private boolean hasErrorOrWarning;
    private List<String> messages;

    public ServiceResponse(int responseCode, boolean hasErrorOrWarning, String message) {
        this.responseCode = responseCode;
        this.hasErrorOrWarning = hasErrorOrWarning;
        this.messages = Collections.singletonList(message);
    }

    public int getResponseCode() {
        return responseCode;
    }

    public boolean getHasErrorOrWarning() {
        return hasErrorOrWarning;
    }

    public String getFirstMessage() {
        return messages == null || messages.isEmpty() ? null : messages.get(0);
    }
}
