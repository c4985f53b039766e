/*
 * A plain bean for one purchase, with getters and setters and no checks. Every string field stays
 * null until it is set, and both ints start at 0.
 */
package com.melredor.sdk;

/**
 * What the game pays for; the SDK adds the order id and the server's extension.
 */
public class MLPayParams {
    private String productId, productName, productDesc, roleId, roleName, serverId, serverName;
    /**
     * These are plain strings. Nothing in this class fills them, so the order id and the extension
     * stay null until a caller sets them.
     */
    private String extension, orderExt, orderID, currency, payNotifyUrl;
    /**
     * setPrice stores the value unchanged, in the fen unit given on getPrice, so a price of 10
     * yuan is passed as 1000.
     */
    private int price, roleLevel;

    public String getProductId() { return productId; }
    public void setProductId(String v) { productId = v; }
    public String getProductName() { return productName; }
    public void setProductName(String v) { productName = v; }
    public String getProductDesc() { return productDesc; }
    public void setProductDesc(String v) { productDesc = v; }
    /** Price in fen (1/100 yuan). */
    public int getPrice() { return price; }
    public void setPrice(int v) { price = v; }
    public String getRoleId() { return roleId; }
    public void setRoleId(String v) { roleId = v; }
    public String getRoleName() { return roleName; }
    public void setRoleName(String v) { roleName = v; }
    public int getRoleLevel() { return roleLevel; }
    public void setRoleLevel(int v) { roleLevel = v; }
    public String getServerId() { return serverId; }
    public void setServerId(String v) { serverId = v; }
    public String getServerName() { return serverName; }
    public void setServerName(String v) { serverName = v; }
    public String getExtension() { return extension; }
    public void setExtension(String v) { extension = v; }
    public String getOrderExt() { return orderExt; }
    public void setOrderExt(String v) { orderExt = v; }
    public String getOrderID() { return orderID; }
    public void setOrderID(String v) { orderID = v; }
    public String getCurrency() { return currency; }
    public void setCurrency(String v) { currency = v; }
    public String getPayNotifyUrl() { return payNotifyUrl; }
    public void setPayNotifyUrl(String v) { payNotifyUrl = v; }
}
