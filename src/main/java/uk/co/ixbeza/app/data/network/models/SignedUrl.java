/*
 * One object is used in both directions. The caller sets extension and prefix before sending, and
 * Gson fills key, bucket, policy, signature and access_key from the reply. Only the first two
 * fields have setters and only the last five have getters, so the request fields can't be read
 * back and the reply fields can't be set by hand.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Sent with extension and prefix; the reply holds the key and the bucket's upload form fields.
 */
public class SignedUrl {

    @Expose
    @SerializedName("extension")
    String extension;

    @Expose
    @SerializedName("prefix")
    String prefix;

    @Expose
    @SerializedName("key")
    String key;

    @Expose
    @SerializedName("bucket")
    String bucket;

    @Expose
    @SerializedName("policy")
    String policy;

    @Expose
    @SerializedName("signature")
    String signature;

    /**
     * The field keeps its underscore, so its getter is named getAccess_key.
     */
    @Expose
    @SerializedName("access_key")
    String access_key;

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getKey() {
        return key;
    }

    public String getBucket() {
        return bucket;
    }

    public String getPolicy() {
        return policy;
    }

    public String getSignature() {
        return signature;
    }

    public String getAccess_key() {
        return access_key;
    }
}
