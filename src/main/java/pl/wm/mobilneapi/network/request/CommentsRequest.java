/*
 * Request body wrapping one comment string, given at construction and replaceable through
 * setComment.
 */
package pl.wm.mobilneapi.network.request;

public class CommentsRequest {

    private String comment;

    public CommentsRequest(String comment) {
        this.comment = comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
