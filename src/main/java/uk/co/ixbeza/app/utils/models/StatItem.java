/*
 * Mutable pair of title and info text; both stay null until set.
 */
package uk.co.ixbeza.app.utils.models;

public class StatItem {
    private String title;
    private String info;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
