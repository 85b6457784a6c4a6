/*
 * Carries one purchase request: user, server, item, role, transaction ids, amount and display
 * text. toJsonString serialises it with Gson under the SerializedName keys, while
 * toDeveloperPayload builds a smaller hand-written JSON string stamped with the current time.
 * Fields default to empty strings and 0.0, so unset values are serialised as those defaults.
 */
package vng.com.gtsdk.core.model;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class PaymentInfo {

    /**
     * Gson writes each field under its annotation name, so these capitalised keys, not the field
     * names, appear in the toJsonString output.
     */
    @SerializedName("UserID")
    String userID = "";

    @SerializedName("ServerID")
    String serverID = "";

    @SerializedName("ItemID")
    String itemID = "";

    @SerializedName("appTransID")
    String appTransID = "";

    @SerializedName("addInfo")
    String addInfo = "";

    @SerializedName("Amount")
    Double amount = 0.0;
    @SerializedName("itemDisplayName")
    String itemDisplayName = "";

    @SerializedName("description")
    String description = "";

    @SerializedName("appTxID")
    String appTxID = "";
    @SerializedName("roleID")
    String roleID = "";

    public PaymentInfo() {}

    /**
     * userID, description, appTxID and roleID are not parameters and keep their defaults until
     * set.
     */
    public PaymentInfo(String serverID, String itemID, String appTransID, String addInfo, Double amount, String itemDisplayName) {
        this.serverID = serverID;
        this.itemID = itemID;
        this.appTransID = appTransID;
        this.addInfo = addInfo;
        this.amount = amount;
        this.itemDisplayName = itemDisplayName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // null becomes an empty string; the other setters store null as given.
        if(description == null){
            this.description = "";
        }
        else {
            this.description = description;
        }
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getItemID() {
        return itemID;
    }

    public void setItemID(String itemID) {
        this.itemID = itemID;
    }

    public String getAppTransID() {
        return appTransID;
    }

    public void setAppTransID(String appTransID) {
        this.appTransID = appTransID;
    }

    public String getAddInfo() {
        return addInfo;
    }

    public void setAddInfo(String addInfo) {
        this.addInfo = addInfo;
    }

    /**
     * Drops a zero fraction: 100.0 gives "100", and 99.5 gives "99.5".
     */
    public String getAmount() {
        String tempAmount = amount.toString();
        String [] values = tempAmount.split("\\.");
        if (Long.valueOf(values[1]) > 0 )
            return amount.toString();
        else
            return values[0];
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getItemDisplayName() {
        return itemDisplayName;
    }

    public void setItemDisplayName(String itemDisplayName) {
        this.itemDisplayName = itemDisplayName;
    }

    public void setAppTxID(String appTxId) {
        this.appTxID = appTxId;
    }

    public String getAppTxID() {
        return this.appTxID;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String toDeveloperPayload() {
        // Milliseconds since the epoch, so each call produces a different payload.
        long ts = System.currentTimeMillis();

        // Keys here differ from toJsonString: itemID is written as "productID", and amount,
        // display name, description and appTxID are left out.
        String payload = "{\"userID\" : \"" + this.userID + "\"," +
                "\"serverID\" : \"" + this.serverID + "\"," +
                "\"productID\" : \"" + this.itemID + "\"," +
                "\"appTransID\" :\"" + this.appTransID + "\"," +
                "\"addInfo\" : \"" + this.addInfo + "\"," +
                "\"ts\" : " + ts + "," +
                "\"roleID\" : \"" + this.roleID + "\"" +
                "}";

        return payload;

    }
}
