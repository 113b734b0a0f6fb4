/*
 * Holds a badge's text type and integer value, exposed through read-only getters.
 */
package pl.wm.mobilneapi.network.models;

public class Badge {

    private String type;
    private int value;

    public String getType() {
        return this.type;
    }

    public int getValue() {
        return this.value;
    }
}
