/*
 * Write-only request body. Callers fill in the game code and the authentication identifier and
 * code through the setters, and Gson writes each one under its snake_case key. With no getters,
 * only serialisation reads these fields.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RequestGameAuth {

    @Expose
    @SerializedName("game_code")
    String gameCode;

    @Expose
    @SerializedName("authentication_identifier")
    String authenticationIdentifier;

    @Expose
    @SerializedName("authentication_code")
    String authenticationCode;

    public void setGameCode(String gameCode) {
        this.gameCode = gameCode;
    }

    public void setAuthenticationIdentifier(String authenticationIdentifier) {
        this.authenticationIdentifier = authenticationIdentifier;
    }

    public void setAuthenticationCode(String authenticationCode) {
        this.authenticationCode = authenticationCode;
    }
}
