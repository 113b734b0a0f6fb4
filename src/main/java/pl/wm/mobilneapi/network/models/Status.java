/*
 * Read-only pair of a status name and its title.
 */
package pl.wm.mobilneapi.network.models;

public class Status {

    private String name;
    private String title;

    public String getName() {return this.name; }

    public String getTitle() { return this.title; }

}
