package pl.wm.mobilneapi.network.models;

import java.util.ArrayList;
import java.util.List;

/**
 * A building or estate ("share") that tasks can be added for, with its flats.
 */
public class District {

    private long id;
    private String name;
    private List<Flat> flats;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Never null; a district sent without flats has an empty list.
     */
    public List<Flat> getFlats() {
        return flats != null ? flats : new ArrayList<Flat>();
    }
}
