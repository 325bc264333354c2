/*
 * Holds a device's login state together with its device id, person number and user name, and turns
 * a model into a key-value map for sending. updateLogout puts only deviceId and login, while
 * updateModel also adds p_No and userName. Both read from the model argument, not from this
 * instance.
 */
package com.pelnerel.trackitassessment.LiveTracking;

import java.util.HashMap;
import java.util.Map;

public class UserDataModel {
    private String deviceId;
    private String personNo;
    private String userName;
    /**
     * Starts as false rather than null, so a map built before setLogin is called still carries a
     * boolean login value.
     */
    private Boolean isLogin = false;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public Boolean getLogin() {
        return isLogin;
    }

    public void setLogin(Boolean login) {
        isLogin = login;
    }

    public String getP_No() {
        return personNo;
    }

    public void setP_No(String personNo) {
        this.personNo = personNo;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public Map<String, Object> updateLogout(UserDataModel model) {

        Map<String, Object> param = new HashMap<>();
        param.put("deviceId", model.getDeviceId());
        param.put("login", model.getLogin());

        return param;
    }

    public Map<String, Object> updateModel(UserDataModel model) {

        Map<String, Object> param = new HashMap<>();
        param.put("deviceId", model.getDeviceId());
        param.put("login", model.getLogin());
        param.put("p_No", model.getP_No());
        param.put("userName", model.getUserName());

        return param;
    }
}
