/*
 * Keeps one server-scheduled message in the scheduled_messages table. It is keyed directly by the
 * server's id instead of a generated local one, so writing a message with an id already present
 * addresses that row rather than adding another.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A message the organiser scheduled for a moment of the game.
 */
@DatabaseTable(tableName = "scheduled_messages")
public class ScheduledMessage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The server's id of the message.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(id = true)
    int id;

    @Expose
    @SerializedName("message")
    @DatabaseField(columnName = "message")
    String message;

    /**
     * Shown when this many minutes of play remain.
     */
    @Expose
    @SerializedName("minutes")
    @DatabaseField(columnName = "minutes")
    Integer minutes;

    @Expose
    @SerializedName("requires_acknowledgement")
    @DatabaseField(columnName = "requires_acknowledgement")
    Boolean requiresAcknowledgement;

    /**
     * Public and kept as the int received in JSON, with no getter or setter, so other code reads
     * and writes it directly.
     */
    @Expose
    @SerializedName("deleted")
    @DatabaseField(columnName = "deleted")
    public int deleted;

    public int getId() {
        return id;
    }

    /**
     * Changing the id changes the primary key, so a later ORMLite update or delete targets the row
     * with the new id.
     */
    public void setId(int id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getMinutes() {
        return minutes;
    }

    public void setMinutes(Integer minutes) {
        this.minutes = minutes;
    }

    /**
     * Write-only in this class, with no getter. Being boxed, it may also hold null.
     */
    public void setRequiresAcknowledgement(Boolean requiresAcknowledgement) {
        this.requiresAcknowledgement = requiresAcknowledgement;
    }

}
