package pl.wm.mobilneapi.network.models;

/**
 * A notification that can be sent about a report. statusLabel names the status sending it sets,
 * and is null when it leaves the status as it is.
 */
public class Notify {

    private long id;
    private String title;
    private String statusLabel;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatusLabel() {
        return statusLabel;
    }
}
