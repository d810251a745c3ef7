/*
 * Callers fill the fields through setters, and Gson writes them under the keys shown. With Gson's
 * default settings a null field is left out of the JSON, so an unset id, token or message sends no
 * key at all. The primitive booleans in Message are always written.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * What every player and GM post carries: the game's server id, the player's access token and an
 * optional message.
 */
public class BaseResponse {

    /**
     * Integer rather than int so it can be absent: left null, no "id" key is sent.
     */
    @Expose
    @SerializedName("id")
    Integer id;

    @Expose
    @SerializedName("auth_token")
    String auth_token;

    @Expose
    @SerializedName("message")
    Message message;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * recipients are player server ids, tribes are tribe server ids.
     */
    public static class Message {
        @Expose
        @SerializedName("text")
        String text;

        @Expose
        @SerializedName("recipients")
        ArrayList<Integer> recipients;

        @Expose
        @SerializedName("tribes")
        ArrayList<Integer> tribes;

        /**
         * Primitive, so it is written as false even when never set, unlike the nullable lists
         * above.
         */
        @Expose
        @SerializedName("managers")
        boolean managers;

        @Expose
        @SerializedName("acknowledgement")
        boolean acknowledgement;

        /**
         * A string, while recipients and tribes are integer lists; the id must be passed as text.
         */
        @Expose
        @SerializedName("sent_game_user_id")
        String sentGameUserID;

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        /**
         * Returns the stored list itself, so changes the caller makes show up in the next
         * serialisation.
         */
        public ArrayList<Integer> getRecipients() {
            return recipients;
        }

        public void setRecipients(ArrayList<Integer> recipients) {
            this.recipients = recipients;
        }

        public ArrayList<Integer> getTribes() {
            return tribes;
        }

        public void setTribes(ArrayList<Integer> tribes) {
            this.tribes = tribes;
        }

        public boolean isManagers() {
            return managers;
        }

        public void setManagers(boolean managers) {
            this.managers = managers;
        }

        public boolean isAcknowledgement() {
            return acknowledgement;
        }

        public void setAcknowledgement(boolean acknowledgement) {
            this.acknowledgement = acknowledgement;
        }

        public String getSentGameUserID() {
            return sentGameUserID;
        }

        public void setSentGameUserID(String sentGameUserID) {
            this.sentGameUserID = sentGameUserID;
        }
    }
}
