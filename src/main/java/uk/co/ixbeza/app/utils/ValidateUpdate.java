package uk.co.ixbeza.app.utils;

/**
 * The server's answer to a game check: the game's current version and whether the update may be
 * skipped.
 */
public class ValidateUpdate {
    private int version;
    private boolean permitSkip;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setPermitSkip(boolean permitSkip) {
        this.permitSkip = permitSkip;
    }
}
