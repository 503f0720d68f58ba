/*
 * Holds the user token, which can be replaced after sign-in, and a fixed device id, both as read
 * from preferences.
 */
package com.selrirel.app.dao;

import org.apache.commons.lang3.StringUtils;

/**
 * The signed-in user's token and this device's messaging token.
 */
public class UserData {
    private String userToken;
    private final String deviceId;

    public UserData(String userToken, String deviceId) {
        this.userToken = userToken;
        this.deviceId = deviceId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public String toString() {
        // The token itself is never printed, only whether it is non-blank. For example, a token of
        // spaces gives userToken present false.
        return "UserData{userToken present " + StringUtils.isNotBlank(userToken) + ", deviceId " + deviceId + "}";
    }
}
