/*
 * Names of the shared preferences file and of the keys stored in it: sign-in details, deep-link
 * and rejoin codes, current game, team and route IDs, flags for coachmarks already shown, and
 * theme capabilities. The values are what gets written to storage. Changing a value leaves data
 * saved under the old key unread after an update. Renaming only the constant changes nothing
 * stored.
 */
package uk.co.ixbeza.app.utils.constants;

public class PrefsConstants {

    //Global shared preferences name
    public static final String GLOBAL_SHARED_PREFS = "WG_PREFS";

    //Update code
    public static final String UPDATE_CODE = "UPDATE_CODE";

    //Authentication details
    public static final String AUTH_TOKEN = "AUTH_TOKEN";
    public static final String AUTH_IDENTIFIER = "AUTH_IDENTIFIER";

    //File path
    public static final String FILE_PATH = "FILE_PATH";

    //Deeplink code
    public static final String DEEPLINK_CODE = "DEEPLINK_CODE";
    public static final String REJOIN_PIN = "REJOIN_PIN";
    public static final String MESSAGING_OPTION = "MESSAGING_OPTION";

    //Battery level of device
    public static final String BATTERY_LEVEL_LOW = "BATTERY_LEVEL_LOW";

    //Game information
    public static final String GAME_IN_PROGRESS = "GAME_IN_PROGRESS";
    public static final String GAME_PAUSED = "GAME_PAUSED";
    public static final String GAME_ID = "GAME_ID";
    public static final String THEME_ID = "THEME_ID";
    public static final String TEAM_ID = "TEAM_ID";
    public static final String TEAM_IMAGE_FILE = "TEAM_IMAGE_FILE";
    public static final String IR_COACHMARK_SHOWN = "IR_COACHMARK_SHOWN";

    public static final String TG_COACH_SHOWN = "TG_COACH_SHOWN";
    public static final String TUTORIAL_HAS_BEEN_SHOWN = "TUTORIAL_HAS_BEEN_SHOWN";
    public static final String MESSAGE_COACHMARK_SHOWN = "MESSAGE_COACHMARK_SHOWN";
    public static final String ROUTE_ID = "ROUTE_ID";

    //Coachmarks
    public static final String EXTERNAL_MAP_COACHMARK_SHOWN = "EXTERNAL_MAP_COACHMARK_SHOWN";
    public static final String INTERNAL_MAP_COACHMARK_SHOWN = "INTERNAL_MAP_COACHMARK_SHOWN";
    public static final String TG_COACH_INITIATED_AT_START = "TG_COACH_INITIATED_AT_START";
    public static final String GAME_LOADED = "GAME_LOADED";

    //Coachmark on join screen
    public static final String ONJOIN_COACHMARKS_SHOWN = "ONJOIN_COACHMARKS_SHOWN";
    public static final String COACHMARKS_SKIPPED = "COACHMARKS_SKIPPED";

    //Tribe or team user
    public static final String TRIBE_ID = "TRIBE_ID";

    //Device player UUID
    public static final String PLAYER_UUID = "PLAYER_UUID";

    public static final String LAST_STREAM_TIME = "LAST_STREAM_TIME";
    public static final String COMPASS_PRESENT = "COMPASS_PRESENT";
    public static final String MAPCYCLE_COACHMARK_SHOWN = "MAP_CYCLE_COACHMARK_INITIATED_AT_START";

    //Theme capabilities
    public static final String SKIP_HOTSPOTS_ALLOWED = "SKIP_HOTSPOTS_ALLOWED";
    public static final String SCOREBOARD_ALLOWED = "SCOREBOARD_ALLOWED";
    public static final String SCOREBOARD_FOR_TRIBES_ALLOWED = "SCOREBOARD_FOR_TRIBES_ALLOWED";
    public static final String MAPCYCLE_COACHMARK_INITIATED_AT_START = "MAP_CYCLE_COACHMARK_SHOWN";
    public static final String TEAM_PINS_ALLOWED = "TEAM_PINS_ALLOWED";

    public static final String DEFAULT_MAP_TYPE = "DEFAULT_MAP_TYPE";

}
