/*
 * Request body holding one message string; setComment writes to that same message field.
 */
package pl.wm.mobilneapi.network.request;

public class SendNotifyRequest {

    private String message;

    public SendNotifyRequest(String message) {
        this.message=message;
    }

    public void setComment(String comment) {
        this.message = comment;
    }
}
