package com.melredor.sdk;

import java.util.Map;

/**
 * Role data the game submits: a map of event fields (eventName, roleId, serverId, ...).
 */
public class MLUserExtraData {
    private Map mapUserExtraData;
    private String serverName;

    public Map getMapUserExtraData() { return mapUserExtraData; }
    public void setMapUserExtraData(Map data) { mapUserExtraData = data; }
    public String getServerName() { return serverName; }
    public void setServerName(String name) { serverName = name; }
}
