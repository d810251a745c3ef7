/*
 * Read-only holder of a token request's fields, filled by Gson from the snake_case keys named in
 * each SerializedName. With no setters, values arrive only through deserialisation.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A signed Ably token request, made by the server.
 */
public class RealtimeTokenResponse {

    @Expose
    @SerializedName("client_id")
    String clientId;

    @Expose
    @SerializedName("capability")
    String capability;

    /**
     * timestamp and ttl are primitive longs, so a key missing from the JSON leaves them at 0
     * rather than null.
     */
    @Expose
    @SerializedName("timestamp")
    long timestamp;

    @Expose
    @SerializedName("ttl")
    long ttl;

    @Expose
    @SerializedName("key_name")
    String keyName;

    @Expose
    @SerializedName("nonce")
    String nonce;

    @Expose
    @SerializedName("mac")
    String mac;

    public String getClientId() {
        return clientId;
    }

    public String getCapability() {
        return capability;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTtl() {
        return ttl;
    }

    public String getKeyName() {
        return keyName;
    }

    public String getNonce() {
        return nonce;
    }

    public String getMac() {
        return mac;
    }
}
