/*
 * Gson fills the four @Expose fields from the auth reply, and authenticated is local and set
 * afterwards. Parcelable lets the object cross an Intent. writeToParcel and the Parcel constructor
 * must handle the fields in the same order, because a Parcel carries values without names.
 */
package uk.co.ixbeza.app.data.network.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply to an authentication request. status is "authenticated" or "pending_verification";
 * GameManager sets authenticated from it. Passed on to the join screen as an intent extra.
 */
public class AuthResponse implements Parcelable {

    @Expose
    @SerializedName("status")
    String status;

    @Expose
    @SerializedName("game_code")
    String gameCode;

    @Expose
    @SerializedName("authentication_identifier")
    String authenticationIdentifier;

    @Expose
    @SerializedName("auth_token")
    String authToken;

    /**
     * Not sent by the server; false until setAuthenticated runs, and carried through the parcel as
     * a byte.
     */
    boolean authenticated;

    public AuthResponse() {
    }

    /**
     * Reads in exactly writeToParcel's order; adding a field means adding it at the same position
     * in both methods.
     */
    protected AuthResponse(Parcel in) {
        status = in.readString();
        gameCode = in.readString();
        authenticationIdentifier = in.readString();
        authToken = in.readString();
        authenticated = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(gameCode);
        dest.writeString(authenticationIdentifier);
        dest.writeString(authToken);
        dest.writeByte((byte) (authenticated ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // 0: the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this static CREATOR by name to rebuild the object from a Parcel, so it must
     * stay public static final.
     */
    public static final Creator<AuthResponse> CREATOR = new Creator<AuthResponse>() {
        @Override
        public AuthResponse createFromParcel(Parcel in) {
            return new AuthResponse(in);
        }

        @Override
        public AuthResponse[] newArray(int size) {
            return new AuthResponse[size];
        }
    };

    public String getStatus() {
        return status;
    }

    public String getGameCode() {
        return gameCode;
    }

    public String getAuthenticationIdentifier() {
        return authenticationIdentifier;
    }

    public String getAuthToken() {
        return authToken;
    }

    public boolean getAuthenticated() {
        return authenticated;
    }

    public void setAuthenticated(boolean authenticated) {
        this.authenticated = authenticated;
    }
}
