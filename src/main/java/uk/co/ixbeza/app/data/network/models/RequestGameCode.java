/*
 * Write-only request body carrying a code, a language and a tribe id. Gson serialises each under
 * the key in its annotation, and the tribe id goes out as a String.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestGameCode {

    @Expose
    @SerializedName("code")
    String code;

    @Expose
    @SerializedName("language")
    String language;

    @Expose
    @SerializedName("tribe_id")
    String tribeID;

    public void setCode(String code) {
        this.code = code;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTribeID(String tribeID) {
        this.tribeID = tribeID;
    }
}
