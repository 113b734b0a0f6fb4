package pl.wm.mobilneapi.network.models;

import java.util.List;

/**
 * The users of one role, such as all plumbers of a building. An empty instance is also posted as
 * the event that the user's role and permissions were refreshed.
 */
public class RoleUsers {

    private String name;
    private List<Person> users;

    public String getName() {
        return name;
    }

    public List<Person> getUsers() {
        return users;
    }
}
