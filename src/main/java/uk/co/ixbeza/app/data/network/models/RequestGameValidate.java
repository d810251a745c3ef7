/*
 * Request body holding only one code, written by Gson under the key "code".
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestGameValidate {

    @Expose
    @SerializedName("code")
    String code;

    public void setCode(String code) {
        this.code = code;
    }
}
