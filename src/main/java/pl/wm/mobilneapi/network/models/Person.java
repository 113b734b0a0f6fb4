package pl.wm.mobilneapi.network.models;

/**
 * A user who can be given a task or report, such as a contractor.
 */
public class Person {

    private long id;
    private String name;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
