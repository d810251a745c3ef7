/*
 * Intent action names for broadcasts inside the app, grouped as errors, general status, stream
 * events, geofence redraws, deep links and task groups. Senders and receivers match on the exact
 * string. A value can change only if every sender and receiver uses the constant rather than the
 * literal. No two constants may share a value, or a receiver would also get the other's
 * broadcasts.
 */
package uk.co.ixbeza.app.utils.constants;

public class Broadcasting {

    // Errors
    public static final String UNAUTHORIZED = "uk.co.ixbeza.app.UNAUTHORIZED";
    /**
     * Most values are the app package followed by the constant's own name.
     */
    public static final String MULTI_JOIN_DETECTED = "uk.co.ixbeza.app.MULTI_JOIN_DETECTED";
    public static final String JOIN_GAME_TOO_MANY_TEAMS = "uk.co.ixbeza.app.JOIN_GAME_TOO_MANY_TEAMS";
    public static final String REJOIN_GAME_INVALID_USER_PIN = "uk.co.ixbeza.app.REJOIN_GAME_INVALID_USER_PIN";
    public static final String REJOIN_GAME_INVALID_GM_PIN = "uk.co.ixbeza.app.REJOIN_GAME_INVALID_GM_PIN";
    public static final String TAB_CHANGED_TASKS = "uk.co.ixbeza.app.TAB_CHANGED_TASKS";

    // General
    public static final String NOTIFICATIONS_UPDATE = "uk.co.ixbeza.app.NOTIFICATIONS_UPDATE";
    public static final String MESSAGING_STATUS_UPDATE = "uk.co.ixbeza.app.MESSAGING_STATUS_UPDATE";
    public static final String GAME_FINISHED = "uk.co.ixbeza.app.GAME_FINISHED";
    public static final String CONNECTION_STATUS = "uk.co.ixbeza.app.CONNECTION_STATUS";
    public static final String SESSION_STATUS = "uk.co.ixbeza.app.SESSION_STATUS";
    public static final String LEADERBOARD_UPDATE = "uk.co.ixbeza.app.LEADERBOARD_UPDATE";

    // Events
    public static final String RECEIVED_JOIN_EVENT = "uk.co.ixbeza.app.RECEIVED_JOIN_EVENT";
    public static final String RECEIVED_RESPONSE_EVENT = "uk.co.ixbeza.app.RECEIVED_RESPONSE_EVENT";
    public static final String RECEIVED_HOST_REASSIGN_EVENT = "uk.co.ixbeza.app.RECEIVED_HOST_REASSIGN_EVENT";
    public static final String RECEIVED_PROGRESS_EVENT = "uk.co.ixbeza.app.RECEIVED_PROGRESS_EVENT";
    public static final String RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER = "uk.co.ixbeza.app.RECEIVED_JOIN_EVENT_FOR_UNKNOWN_PLAYER";
    public static final String DID_CHANGE_ROUTE = "uk.co.ixbeza.app.DID_CHANGE_ROUTE";
    public static final String HOST_LEFT_EVENT = "uk.co.ixbeza.app.HOST_LEFT_EVENT";
    public static final String EXPIRED_EVENT = "uk.co.ixbeza.app.EXPIRED_EVENT";
    public static final String ALL_TASKS_COMPLETED = "uk.co.ixbeza.app.ALL_TASKS_COMPLETED";

    // Receive Notifications for GeoFence Updates
    public static final String REDRAW_GEOFENCES = "uk.co.ixbeza.app.REDRAW_GEOFENCES";
    /**
     * Unlike the rest, this value has no package prefix.
     */
    public static final String REDRAW_CALLER = "REDRAW_CALLER";

    // Send Notifications for deep link to open
    public static final String DEEP_LINK_OPENED = "uk.co.ixbeza.app.DEEP_LINK_OPENED";

    //Task Group
    public static final String TASK_GROUP_UPDATE = "uk.co.ixbeza.app.TASK_GROUP_UPDATE";
    public static final String TASK_GROUP_OPEN = "uk.co.ixbeza.app.TASK_GROUP_OPEN";
    /**
     * This, MESSAGE_NEEDS_ACKNOWLEDGEMENT, STREAM_PROCESSED and TASK_GROUP_ACTIVATED use a longer
     * prefix that names GameStreamService, and receivers must register for the full string.
     */
    public static final String FINISH_TIME_CHANGED = "uk.co.ixbeza.app.services.GameStreamService.FINISH_TIME_CHANGED";
    public static final String MESSAGE_NEEDS_ACKNOWLEDGEMENT = "uk.co.ixbeza.app.services.GameStreamService.MESSAGE_NEEDS_ACKNOWLEDGEMENT";
    public static final String STREAM_PROCESSED = "uk.co.ixbeza.app.services.GameStreamService.STREAM_PROCESSED";
    public static final String LOCAL_PLAYER_JOINED = "uk.co.ixbeza.app.LOCAL_PLAYER_JOINED";
    public static final String TASK_GROUP_ACTIVATED = "uk.co.ixbeza.app.services.GameStreamService.TASK_GROUP_ACTIVATED";
    public static final String TASK_GROUP_UNLOCKED = "uk.co.ixbeza.app.TASK_GROUP_UNLOCKED";

}
