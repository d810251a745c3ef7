/*
 * Holds one in-app alert and is Parcelable, so it can be put into Intents and Bundles. Every field
 * except hasBeenShown is fixed at construction. hasBeenShown starts false, is the only state that
 * changes, and is carried through parceling with the other fields.
 */
package uk.co.ixbeza.app.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An in-game alert shown in the main screen's alert list. senderId is the sending player's server
 * id (273562629 stands for the game manager); actionType names what the action button does, e.g.
 * "reply_to_message", "show_unlocked_tasks" or "start_device_transfer".
 */
public class NotifAlert implements Parcelable {

    private int uniqueID;
    private int senderId;
    private String notifAlertTitle;
    private String notifAlertMessage;
    private String notifAlertAction;
    private String notifAlertActionType;
    /**
     * Not set by the public constructor, so a new alert starts unshown; it is written to the
     * parcel as a single byte, 1 or 0.
     */
    private boolean hasBeenShown;

    public NotifAlert(int uniqueID, int senderId, String notifAlertTitle, String notifAlertMessage,
                      String notifAlertAction, String notifAlertActionType) {
        this.uniqueID = uniqueID;
        this.senderId = senderId;
        this.notifAlertTitle = notifAlertTitle;
        this.notifAlertMessage = notifAlertMessage;
        this.notifAlertAction = notifAlertAction;
        this.notifAlertActionType = notifAlertActionType;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A new field must be added
     * at the same place in both methods, or every field after it is read wrongly.
     */
    protected NotifAlert(Parcel in) {
        uniqueID = in.readInt();
        senderId = in.readInt();
        notifAlertTitle = in.readString();
        notifAlertMessage = in.readString();
        notifAlertAction = in.readString();
        notifAlertActionType = in.readString();
        hasBeenShown = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(uniqueID);
        dest.writeInt(senderId);
        dest.writeString(notifAlertTitle);
        dest.writeString(notifAlertMessage);
        dest.writeString(notifAlertAction);
        dest.writeString(notifAlertActionType);
        dest.writeByte((byte) (hasBeenShown ? 1 : 0));
    }

    /**
     * 0 because the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static CREATOR; Android uses it to rebuild alerts, singly or
     * as arrays, from a Parcel.
     */
    public static final Creator<NotifAlert> CREATOR = new Creator<NotifAlert>() {
        @Override
        public NotifAlert createFromParcel(Parcel in) {
            return new NotifAlert(in);
        }

        @Override
        public NotifAlert[] newArray(int size) {
            return new NotifAlert[size];
        }
    };

    public int getUniqueID() {
        return uniqueID;
    }

    public int getSenderId() {
        return senderId;
    }

    public String getNotifAlertTitle() {
        return notifAlertTitle;
    }

    public String getNotifAlertMessage() {
        return notifAlertMessage;
    }

    public String getNotifAlertAction() {
        return notifAlertAction;
    }

    public String getNotifAlertActionType() {
        return notifAlertActionType;
    }

    public boolean isHasBeenShown() {
        return hasBeenShown;
    }

    public void setHasBeenShown(boolean hasBeenShown) {
        this.hasBeenShown = hasBeenShown;
    }
}
