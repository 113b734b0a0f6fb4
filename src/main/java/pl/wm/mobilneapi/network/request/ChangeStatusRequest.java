/*
 * Request body for a contact id that carries either a status string or a notify value, depending
 * on which constructor is used.
 */
package pl.wm.mobilneapi.network.request;

public class ChangeStatusRequest {

    private long contact_id;
    private String status;
    private long notify;

    public ChangeStatusRequest(long contact_id, String status) {
        this.contact_id = contact_id;
        this.status=status;
    }

    /**
     * Leaves status null here, just as the other constructor leaves notify at 0.
     */
    public ChangeStatusRequest(long contact_id, long notify) {
        this.contact_id = contact_id;
        this.notify=notify;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
