/*
 * Read-only model of one comment: its id, text, creation time string, user, image and two flags
 * named me and info, filled from outside since it has no constructor or setters.
 */
package pl.wm.mobilneapi.network.models;

public class Comment {

    private long id;
    private String comment;
    private String created;
    private String user;
    private String image;
    private boolean me;
    private boolean info;

    public long getId() {
        return id;
    }

    public String getComment() {
        // A missing comment text comes back as an empty string, so this getter never returns null.
        return (comment != null) ? comment : "";
    }

    public String getCreated() {
        return created;
    }

    public String getUser() {
        return user;
    }

    public boolean isMe() {
        return me;
    }

    public boolean isInfo() {
        return info;
    }

    public String getImage() {
        return image;
    }
}
