package galvetix.whatsappstatus;

/** A post ("thought"): its image's address and its name, filled from the database. */
public class Thought {
    private String image;
    private String name;

    public String getImage() {
        return image;
    }

    public String getName() {
        return name;
    }
}
