package uk.co.ixbeza.app.data.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * An image offered as an answer to a question step. Steps keep copies of their answers in a column.
 */
@DatabaseTable(tableName = "image_answers")
public class ImageAnswer implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(generatedId = true)
    int id;

    @Expose
    @SerializedName("s3_key")
    @DatabaseField(columnName = "s3_key")
    String s3Key;

    @DatabaseField(columnName = "downloaded")
    boolean downloaded;

    public int getId() {
        return id;
    }

    public String getS3Key() {
        return s3Key;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

}
