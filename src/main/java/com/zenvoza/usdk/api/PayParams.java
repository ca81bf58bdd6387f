/*
 * Carries a pay request: the order JSON from the game's server, plus role, server and product
 * values set beside it. The plugin test expects a non-empty roleId or productName to replace the
 * JSON's value, while an empty serverId leaves the JSON's serverid in use.
 */
package com.zenvoza.usdk.api;

public class PayParams {

    private String serverPayData;
    private String roleId;
    private String serverId;
    private String productName;

    /** The order as the game's server made it, a JSON text. */
    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }
}
