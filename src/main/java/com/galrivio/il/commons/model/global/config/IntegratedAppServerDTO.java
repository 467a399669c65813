/*
 * Holds how to reach an integrated application server (name, URL, user name, password) and whether
 * guests may use it. It also holds the groups subscribed to it, both as an id string and as an id
 * to name map.
 */
package com.galrivio.il.commons.model.global.config;

import java.util.Map;

/**
 * An integrated application (external dashboard) server.
 */
public class IntegratedAppServerDTO {

    /**
     * A Short, so the id can be at most 32767.
     */
    private Short id;
    private String appName;
    private String url;
    private String userName;
    private String password;
    private Boolean guestEnabled;
    /** comma separated ids of the groups subscribed to it */
    private String groupIds;
    /** group id to group name */
    private Map<String, String> groups;

    public Short getId() {
        return id;
    }

    public void setId(Short id) {
        this.id = id;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Boolean getGuestEnabled() {
        return guestEnabled;
    }

    public void setGuestEnabled(Boolean guestEnabled) {
        this.guestEnabled = guestEnabled;
    }

    public String getGroupIds() {
        return groupIds;
    }

    public void setGroupIds(String groupIds) {
        this.groupIds = groupIds;
    }

    public Map<String, String> getGroups() {
        return groups;
    }

    /**
     * Nothing keeps groups in step with groupIds, because setting one leaves the other unchanged.
     * For example, groupIds "4,9" would match a map with the keys "4" and "9" only if a caller
     * sets both.
     */
    public void setGroups(Map<String, String> groups) {
        this.groups = groups;
    }
}
