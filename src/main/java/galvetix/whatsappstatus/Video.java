package galvetix.whatsappstatus;

/** A video: its YouTube id, title and cover image's address, filled from the database. */
public class Video {
    private String videoId;
    private String title;
    private String coverLink;

    public String getVideoId() {
        return videoId;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverLink() {
        return coverLink;
    }
}
