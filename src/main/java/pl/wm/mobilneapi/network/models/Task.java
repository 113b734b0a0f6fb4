package pl.wm.mobilneapi.network.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A task or a report as the server lists it for the signed-in user. Dates are server text: created
 * is "yyyy-MM-dd HH:mm:ss", date (the task deadline, null for reports) is "yyyy-MM-dd". status is
 * "new", "done" or another status name; statusLabel is its title. images are paths relative to the
 * content host.
 */
public class Task {

    private long id;
    private String title;
    private String content;
    private String contact;
    private String from_name;
    private String contractor_name;
    private String flat;
    private String created;
    private String date;
    private String status;
    private String statusLabel;
    private List<String> images;
    private boolean changestatus;
    private boolean preview;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getContact() {
        return contact;
    }

    public String getFrom_name() {
        return from_name;
    }

    public String getContractor_name() {
        return contractor_name;
    }

    public String getFlat() {
        return flat;
    }

    public String getCreated() {
        return created;
    }

    public String getDate() {
        return date;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusLabel() {
        return statusLabel;
    }

    /**
     * Never null; a task without photos has an empty list.
     */
    public List<String> getImages() {
        return images != null ? images : new ArrayList<String>();
    }

    /**
     * True when the signed-in user may change the status and send notifications.
     */
    public boolean isChangestatus() {
        return changestatus;
    }

    /**
     * True when the details may be opened from the list.
     */
    public boolean isPreview() {
        return preview;
    }
}
