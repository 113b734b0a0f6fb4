/*
 * Pairs a contractor name with its list of Person users; both getters return the stored fields as
 * they are.
 */
package pl.wm.mobilneapi.network.models;

import java.util.List;

public class Contractors {

    private String name;
    private List<Person> users;

    public String getName() {
        return name;
    }

    public List<Person> getUsers() {
        return users;
    }
}
