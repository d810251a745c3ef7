/*
 * Maps one row of the assets table and one asset object in the server's JSON. The JSON fields are
 * the @Expose ones, the key and the size. id and downloaded are local: OrmLite assigns the id, and
 * the app sets the download flag.
 */
package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * A media file the game or theme names by its S3 key. downloaded marks it fetched into the cache.
 */
@DatabaseTable(tableName = "assets")
public class Asset implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("s3_key")
    @DatabaseField(columnName = "s3_key")
    public String s3Key;

    /**
     * Starts at 0 and stays at 0 when the JSON has no size.
     */
    @Expose
    @SerializedName("size")
    @DatabaseField(columnName = "size")
    Long size = 0L;

    /**
     * Not exposed, so freshly parsed game data leaves this false until the app marks the file as
     * fetched.
     */
    @DatabaseField(columnName = "downloaded")
    boolean downloaded;

    public int getId() {
        return id;
    }

    public String getS3Key() {
        return s3Key;
    }

    public void setS3Key(String s3Key) {
        this.s3Key = s3Key;
    }

    public Long getSize() {
        return size;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

}
