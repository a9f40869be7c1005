/*
 * Carries one payment order between the game and the pay flow. The game fills the order and role
 * fields, which line up with the parameters of PayRequestBuilder.request, and the server fields
 * and flagMsg are set later from the order reply. serverExt and flagMsg have setters but no
 * getters, so toString is the only place they are read. Every String field starts null and price
 * starts at 0.
 */
package com.obvadex.union.api;

/**
 * 支付事务：游戏方填写订单信息，服务器返回的支付数据由 PayHelper 填入。
 */
public class PayInfo {
    private String orderId;
    /** 价格，单位：分 */
    private int price;
    private String priceUnitDesc;
    private String serverId;
    private String roleId;
    private String roleName;
    private String serverName;
    private String ext1;
    private String ext2;

    /**
     * Stays null unless it is set from the order reply.
     */
    private String serverPayData;
    private String serverOrderId;
    private String serverExt;
    private String flagMsg;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Price is a whole count of fen, so 600 means 6 yuan; there is no range check, so zero or
     * negative values are stored as given.
     */
    public void setPrice(int price) {
        this.price = price;
    }

    public String getPriceUnitDesc() {
        return priceUnitDesc;
    }

    public void setPriceUnitDesc(String priceUnitDesc) {
        this.priceUnitDesc = priceUnitDesc;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExt1() {
        return ext1;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public String getExt2() {
        return ext2;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public String getServerPayData() {
        return serverPayData;
    }

    public void setServerPayData(String serverPayData) {
        this.serverPayData = serverPayData;
    }

    public String getServerOrderId() {
        return serverOrderId;
    }

    public void setServerOrderId(String serverOrderId) {
        this.serverOrderId = serverOrderId;
    }

    public void setServerExt(String serverExt) {
        this.serverExt = serverExt;
    }

    public void setFlagMsg(String flagMsg) {
        this.flagMsg = flagMsg;
    }

    @Override
    public String toString() {
        // Dumps all thirteen fields on one line, and a null field prints as the text null.
        return "PayInfo{orderId=" + orderId + ", price=" + price + ", priceUnitDesc=" + priceUnitDesc
                + ", serverId=" + serverId + ", roleId=" + roleId + ", roleName=" + roleName
                + ", serverName=" + serverName + ", ext1=" + ext1 + ", ext2=" + ext2
                + ", serverPayData=" + serverPayData + ", serverOrderId=" + serverOrderId
                + ", serverExt=" + serverExt + ", flagMsg=" + flagMsg + "}";
    }
}
