/*
 * A TutorialObject holds its images in two ways. tutorialImages is the list Gson parses and is
 * never stored, while tutorialImageRows is the ORMLite collection of TutorialAsset rows that point
 * back at this object. getTutorialImages picks between them, so the same call works before and
 * after the object has been stored and reloaded.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import java.util.ArrayList;
import java.util.List;

/**
 * The game's tutorial: a series of images or one video.
 */
@DatabaseTable(tableName = "tutorial_objects")
public class TutorialObject {

    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("tutorial_type")
    @DatabaseField(columnName = "tutorial_type")
    TUTORIAL_TYPE tutorialType;

    /**
     * foreignAutoCreate makes ORMLite insert the video Asset when this object is created, if that
     * Asset has no id yet.
     */
    @Expose
    @SerializedName("tutorial_video")
    @DatabaseField(columnName = "tutorial_video_id", foreign = true, foreignAutoRefresh = true, maxForeignAutoRefreshLevel = 3, foreignAutoCreate = true)
    Asset tutorialVideo;

    @Expose
    @SerializedName("tutorial_images")
    List<TutorialAsset> tutorialImages;

    /**
     * Lazy: each iteration queries TutorialAsset rows with this object's tutorial_object_id. It is
     * null on a Gson-built object, which is the case getTutorialImages tests.
     */
    @ForeignCollectionField(eager = false)
    ForeignCollection<TutorialAsset> tutorialImageRows;

    public int getId() {
        return id;
    }

    public TUTORIAL_TYPE getTutorialType() {
        return tutorialType;
    }

    public Asset getTutorialVideo() {
        return tutorialVideo;
    }

    public List<TutorialAsset> getSerialisedTutorialImages() {
        return tutorialImages;
    }

    public void setSerialisedTutorialImages(List<TutorialAsset> tutorialImages) {
        this.tutorialImages = tutorialImages;
    }

    /**
     * The stored images; before the object is stored, the ones read from JSON.
     */
    public ArrayList<TutorialAsset> getTutorialImages() {
        // Builds a fresh list on each call, so changing the result touches neither source.
        return tutorialImageRows != null ? new ArrayList<>(tutorialImageRows) : new ArrayList<>(tutorialImages);
    }

    public enum TUTORIAL_TYPE {
        @SerializedName("image")
        IMAGE,
        @SerializedName("video")
        VIDEO
    }

}
