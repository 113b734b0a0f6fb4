/*
 * Request body carrying a single user id, set in the constructor and replaceable through its
 * setter.
 */
package pl.wm.mobilneapi.network.request;

public class ChangeContractorsRequest {

    private long user_id;

    public ChangeContractorsRequest(long user_id) {
        this.user_id = user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }
}
