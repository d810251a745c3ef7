/*
 * Theme rows mirror the server's theme JSON. Gson fills the @Expose fields from the snake_case
 * keys, and ORMLite stores the same fields in the themes table. Each Asset field is kept as a
 * foreign-key column that holds only that asset's row id. When a Theme is read back through a DAO,
 * foreignAutoRefresh makes ORMLite query each referenced Asset, so the getters return full objects
 * rather than id-only shells. The class has only getters and no setters, so its values come solely
 * from parsing or loading.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A game's look: colours, backgrounds, map pins and sounds. Its assets are stored before it.
 */
@DatabaseTable(tableName = "themes")
public class Theme {

    @DatabaseField(generatedId = true)
    int id;

    /**
     * The server's theme id, read from the JSON key "id" and kept in its own server_id column
     * beside the local id.
     */
    @Expose
    @SerializedName("id")
    @DatabaseField(columnName = "server_id")
    int serverId;

    @Expose
    @SerializedName("name")
    @DatabaseField(columnName = "name")
    String name;

    /**
     * Kept as the raw string the server sends; no colour parsing happens here, so callers must
     * cope with a missing or malformed value.
     */
    @Expose
    @SerializedName("primary_colour")
    @DatabaseField(columnName = "primary_colour")
    String primaryColour;

    /**
     * Each foreign Asset field stores only the asset's id in its _id column;
     * maxForeignAutoRefreshLevel = 3 caps how many nested foreign hops ORMLite follows when
     * loading, and a null JSON value leaves the column null.
     */
    @Expose
    @SerializedName("logo")
    @DatabaseField(columnName = "logo_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset logo;

    @Expose
    @SerializedName("primary_background")
    @DatabaseField(columnName = "primary_background_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset primaryBackground;

    @Expose
    @SerializedName("secondary_background")
    @DatabaseField(columnName = "secondary_background_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset secondaryBackground;

    @Expose
    @SerializedName("secondary_alternative_background")
    @DatabaseField(columnName = "secondary_alternative_background_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset secondaryAlternativeBackground;

    /**
     * The seven pins below share the logo's foreign-key pattern; each is an independent column, so
     * any one can be null while the others are set.
     */
    @Expose
    @SerializedName("start_pin")
    @DatabaseField(columnName = "start_pin_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset startPin;

    @Expose
    @SerializedName("finish_pin")
    @DatabaseField(columnName = "finish_pin_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset finishPin;

    @Expose
    @SerializedName("locked_pin")
    @DatabaseField(columnName = "locked_pin_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset lockedPin;

    @Expose
    @SerializedName("unlocked_pin")
    @DatabaseField(columnName = "unlocked_pin_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset unlockedPin;

    @Expose
    @SerializedName("scan_pin")
    @DatabaseField(columnName = "scan_pin_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset scanPin;

    @Expose
    @SerializedName("info_pin")
    @DatabaseField(columnName = "info_pin_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset infoPin;

    @Expose
    @SerializedName("passcode_pin")
    @DatabaseField(columnName = "passcode_pin_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset passcodePin;

    /**
     * The eight sound assets pair by name with the eight *_enabled flags further down, but nothing
     * in this class links an asset to its flag: a flag can be true while its asset is null.
     */
    @Expose
    @SerializedName("alert_sound")
    @DatabaseField(columnName = "alert_sound_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset alertSound;

    @Expose
    @SerializedName("complete_sound")
    @DatabaseField(columnName = "complete_sound_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset completeSound;

    @Expose
    @SerializedName("correct_sound")
    @DatabaseField(columnName = "correct_sound_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset correctSound;

    @Expose
    @SerializedName("countdown_sound")
    @DatabaseField(columnName = "countdown_sound_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset countdownSound;

    @Expose
    @SerializedName("ding_sound")
    @DatabaseField(columnName = "ding_sound_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset dingSound;

    @Expose
    @SerializedName("incorrect_sound")
    @DatabaseField(columnName = "incorrect_sound_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset incorrectSound;

    @Expose
    @SerializedName("unlock_sound")
    @DatabaseField(columnName = "unlock_sound_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset unlockSound;

    @Expose
    @SerializedName("whistle_sound")
    @DatabaseField(columnName = "whistle_sound_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    Asset whistleSound;

    /**
     * Primitive flags: when the JSON omits a key, Gson leaves the field at false, so a missing
     * *_enabled key reads as disabled.
     */
    @Expose
    @SerializedName("alert_sound_enabled")
    @DatabaseField(columnName = "alert_sound_enabled")
    boolean alertSoundEnabled;

    @Expose
    @SerializedName("complete_sound_enabled")
    @DatabaseField(columnName = "complete_sound_enabled")
    boolean completeSoundEnabled;

    @Expose
    @SerializedName("correct_sound_enabled")
    @DatabaseField(columnName = "correct_sound_enabled")
    boolean correctSoundEnabled;

    @Expose
    @SerializedName("countdown_sound_enabled")
    @DatabaseField(columnName = "countdown_sound_enabled")
    boolean countdownSoundEnabled;

    @Expose
    @SerializedName("ding_sound_enabled")
    @DatabaseField(columnName = "ding_sound_enabled")
    boolean dingSoundEnabled;

    @Expose
    @SerializedName("incorrect_sound_enabled")
    @DatabaseField(columnName = "incorrect_sound_enabled")
    boolean incorrectSoundEnabled;

    @Expose
    @SerializedName("unlock_sound_enabled")
    @DatabaseField(columnName = "unlock_sound_enabled")
    boolean unlockSoundEnabled;

    @Expose
    @SerializedName("whistle_sound_enabled")
    @DatabaseField(columnName = "whistle_sound_enabled")
    boolean whistleSoundEnabled;

    /**
     * The local ORMLite row id, not serverId; 0 until the Theme has been inserted.
     */
    public int getId() {
        return id;
    }

    public int getServerId() {
        return serverId;
    }

    public String getName() {
        return name;
    }

    public String getPrimaryColour() {
        return primaryColour;
    }

    /**
     * On a Theme loaded through a DAO this is the refreshed Asset row; on one straight from Gson
     * it is the parsed object, whose local id is still unset.
     */
    public Asset getLogo() {
        return logo;
    }

    public Asset getPrimaryBackground() {
        return primaryBackground;
    }

    public Asset getSecondaryBackground() {
        return secondaryBackground;
    }

    public Asset getSecondaryAlternativeBackground() {
        return secondaryAlternativeBackground;
    }

    public Asset getStartPin() {
        return startPin;
    }

    public Asset getFinishPin() {
        return finishPin;
    }

    public Asset getLockedPin() {
        return lockedPin;
    }

    public Asset getUnlockedPin() {
        return unlockedPin;
    }

    public Asset getScanPin() {
        return scanPin;
    }

    public Asset getInfoPin() {
        return infoPin;
    }

    public Asset getPasscodePin() {
        return passcodePin;
    }

    public Asset getAlertSound() {
        return alertSound;
    }

    public Asset getCompleteSound() {
        return completeSound;
    }

    public Asset getCorrectSound() {
        return correctSound;
    }

    public Asset getCountdownSound() {
        return countdownSound;
    }

    public Asset getDingSound() {
        return dingSound;
    }

    public Asset getIncorrectSound() {
        return incorrectSound;
    }

    public Asset getUnlockSound() {
        return unlockSound;
    }

    public Asset getWhistleSound() {
        return whistleSound;
    }

    /**
     * Returns only the stored flag; check getAlertSound() separately, since a true flag does not
     * guarantee an asset.
     */
    public boolean getAlertSoundEnabled() {
        return alertSoundEnabled;
    }

    public boolean getCompleteSoundEnabled() {
        return completeSoundEnabled;
    }

    public boolean getCorrectSoundEnabled() {
        return correctSoundEnabled;
    }

    public boolean getCountdownSoundEnabled() {
        return countdownSoundEnabled;
    }

    public boolean getDingSoundEnabled() {
        return dingSoundEnabled;
    }

    public boolean getIncorrectSoundEnabled() {
        return incorrectSoundEnabled;
    }

    public boolean getUnlockSoundEnabled() {
        return unlockSoundEnabled;
    }

    public boolean getWhistleSoundEnabled() {
        return whistleSoundEnabled;
    }

}
