package uk.co.ixbeza.app.utils.models;

/**
 * A join refused by the server. Unchecked, as GameManager throws it without declaring it.
 */
public class JoinGameException extends RuntimeException {

    public enum Reason { TooManyTeams, Duplicate, InvalidGMPin, InvalidUserPin, Unauthorized }

    private final Reason reason;

    public JoinGameException(Reason reason) {
        this(reason, 0);
    }

    public JoinGameException(Reason reason, int teamCount) {
        super(reason.name() + " (teams: " + teamCount + ")");
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
