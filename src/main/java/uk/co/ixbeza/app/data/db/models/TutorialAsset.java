/*
 * One tutorial image row: Gson fills s3Key and size from the server, while downloaded and the
 * tutorialObject link are local-only and set through the setters.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * One image of the game's tutorial.
 */
@DatabaseTable(tableName = "tutorial_assets")
public class TutorialAsset {

    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("s3_key")
    @DatabaseField(columnName = "s3_key")
    String s3Key;

    @Expose
    @SerializedName("size")
    @DatabaseField(columnName = "size")
    int size;

    /**
     * Not in JSON, so it starts false after parsing; setDownloaded changes only this field, and a
     * DAO update is needed to persist it.
     */
    @DatabaseField(columnName = "downloaded")
    boolean downloaded;

    /**
     * Back-reference set through setTutorialObject before insert; its id goes in
     * tutorial_object_id, the column that TutorialObject's foreign collection matches on.
     */
    @DatabaseField(columnName = "tutorial_object_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3)
    TutorialObject tutorialObject;

    public int getId() {
        return id;
    }

    public String getS3Key() {
        return s3Key;
    }

    public int getSize() {
        return size;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public TutorialObject getTutorialObject() {
        return tutorialObject;
    }

    public void setTutorialObject(TutorialObject tutorialObject) {
        this.tutorialObject = tutorialObject;
    }

}
