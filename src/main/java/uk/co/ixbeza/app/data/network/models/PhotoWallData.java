/*
 * Gson builds the wall from getPhotoWallPage's reply, and a task's further pages come back from
 * getPhotoWallPageForTask as a separate PhotoWallTask. page and hasFinishedScrolling on a task are
 * not in JSON. Callers keep them on the task object they hold to track how far that task's photos
 * have been loaded.
 */
package uk.co.ixbeza.app.data.network.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the photo wall: featured photos and, per task, its photos.
 */
public class PhotoWallData {

    @Expose
    @SerializedName("tasks")
    ArrayList<PhotoWallTask> tasks;

    @Expose
    @SerializedName("featured")
    ArrayList<PhotoWallResponse> featured;

    @Expose
    @SerializedName("page_data")
    PageData pageData;

    public ArrayList<PhotoWallTask> getTasks() {
        return tasks;
    }

    public void setTasks(ArrayList<PhotoWallTask> tasks) {
        this.tasks = tasks;
    }

    public ArrayList<PhotoWallResponse> getFeatured() {
        return featured;
    }

    public void setFeatured(ArrayList<PhotoWallResponse> featured) {
        this.featured = featured;
    }

    public PageData getPageData() {
        return pageData;
    }

    public void setPageData(PageData pageData) {
        this.pageData = pageData;
    }

    public static class PageData {
        @Expose
        @SerializedName("page")
        int page;

        @Expose
        @SerializedName("total_pages")
        int totalPages;
    }

    /**
     * The page = 1 initialiser survives Gson parsing only because this class has a no-arg
     * constructor, which Gson calls. Without one, Gson allocates the object without running
     * initialisers, and page would be 0.
     */
    public static class PhotoWallTask {
        @Expose
        @SerializedName("id")
        Integer serverID;

        @Expose
        @SerializedName("name")
        String name;

        @Expose
        @SerializedName("responses")
        ArrayList<PhotoWallResponse> responses;

        /**
         * The last page of responses fetched for this task (the first page comes with the wall).
         */
        int page = 1;

        /**
         * Local flag, false after parsing and changed only through its setter.
         */
        boolean hasFinishedScrolling;

        public Integer getServerID() {
            return serverID;
        }

        public String getName() {
            return name;
        }

        public ArrayList<PhotoWallResponse> getResponses() {
            return responses;
        }

        public int getPage() {
            return page;
        }

        /**
         * Updated by the caller after each extra page; a PhotoWallTask returned by
         * getPhotoWallPageForTask starts at 1 again, since it is newly parsed.
         */
        public void setPage(int page) {
            this.page = page;
        }

        public boolean getHasFinishedScrolling() {
            return hasFinishedScrolling;
        }

        public void setHasFinishedScrolling(boolean hasFinishedScrolling) {
            this.hasFinishedScrolling = hasFinishedScrolling;
        }
    }

    /**
     * One photo entry; gameUser is null when the reply omits it.
     */
    public static class PhotoWallResponse {
        @Expose
        @SerializedName("id")
        Integer serverID;

        @Expose
        @SerializedName("s3_key")
        String s3Key;

        @Expose
        @SerializedName("game_user")
        GameUser gameUser;

        public Integer getServerID() {
            return serverID;
        }

        public String getS3Key() {
            return s3Key;
        }

        public GameUser getGameUser() {
            return gameUser;
        }
    }

    public static class GameUser {
        @Expose
        @SerializedName("name")
        String name;

        public String getName() {
            return name;
        }
    }
}
