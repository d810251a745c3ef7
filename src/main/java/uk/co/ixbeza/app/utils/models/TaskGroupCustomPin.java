package uk.co.ixbeza.app.utils.models;

import android.graphics.Bitmap;

/**
 * A task group's custom pin image, keyed by the task group's server id.
 */
public class TaskGroupCustomPin {
    private Bitmap bitmap;
    private Integer taskGroupId;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Integer getTaskGroupId() {
        return taskGroupId;
    }

    public void setTaskGroupId(Integer taskGroupId) {
        this.taskGroupId = taskGroupId;
    }
}
