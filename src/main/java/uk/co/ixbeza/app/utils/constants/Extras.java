/*
 * Integer codes for the hints on the blocking alert, numbered 0 to 15 with no gaps.
 */
package uk.co.ixbeza.app.utils.constants;

/**
 * Codes of the hints listed by the blocking error alert (CommonUtils.populateAndShowBlockingAlert).
 * Some callers pass the number itself.
 */
public class Extras {
    /**
     * Because some callers pass literal numbers, renumbering any constant silently changes which
     * hint they get. For example, 6 must keep meaning TRY_AGAIN.
     */
    public static final int CHECK_INTERNET_CONNECTION = 0;
    public static final int TRY_MOVING_OR_OTHER_NETWORK = 1;
    public static final int CHECK_ACTIVITY_START = 2;
    public static final int CONTACT_ORGANISER_TO_CONFIRM = 3;
    public static final int CONTACT_ORGANISER_FOR_SUPPORT = 4;
    public static final int TRY_AGAIN_LATER = 5;
    public static final int TRY_AGAIN = 6;
    public static final int TOO_MANY_TEAMS = 7;
    public static final int SESSION_FINISHED = 8;
    public static final int CHECK_LOGIN = 9;
    public static final int CONTACT_ORGANISER_FOR_LOGIN = 10;
    public static final int CHECK_GAME_CODE_IS_VALID = 11;
    public static final int TURN_ON_LOCATION = 12;
    public static final int MOVE_TO_OPEN_SKY = 13;
    public static final int TRY_ENTERING_CODE_MANUALLY = 14;
    public static final int CHECK_PIN = 15;
}
