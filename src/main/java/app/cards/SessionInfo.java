package app.cards;

/**
 * Mutable session descriptor. Unset strings read as null and unset times as 0.
 */
public class SessionInfo {

    private String title;
    private String tag;
    private String subtitle;
    private long startTime;
    private long endTime;

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getTag() {
        return tag;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
