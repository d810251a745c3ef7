/*
 * Immutable message data queued through InGameEvents.addMessageEvent, where each one becomes one
 * alert.
 */
package uk.co.ixbeza.app.utils.models;

/**
 * A message waiting to be shown as an in-game prompt (InGameEvents).
 */
public class MessageEvent {
    private final String title;
    private final String message;
    /**
     * May be null. InGameEvents then shows the message as from the managers, with no reply button.
     */
    private final Integer senderId;
    /**
     * InGameEvents offers a reply only when this is true and the sender is a known player.
     */
    private final boolean acknowledgement;

    public MessageEvent(String title, String message, Integer senderId, boolean acknowledgement) {
        this.title = title;
        this.message = message;
        this.senderId = senderId;
        this.acknowledgement = acknowledgement;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public boolean isAcknowledgement() {
        return acknowledgement;
    }
}
