/*
 * Holds one category with a growing list of objects; the constructor fixes the category, and
 * addItem appends objects in call order, keeping duplicates.
 */
package pl.wm.mobilneapi.ui.adapters;

import java.util.ArrayList;
import java.util.List;

import pl.wm.database.objects;
import pl.wm.database.objects_category;

/**
 * One section of objects that share a top-level category (objects.sortByGroups).
 */
public class ObjectGroup {

    private final objects_category category;
    /**
     * Starts empty and is never replaced, so the group fills only through addItem.
     */
    private final List<objects> items = new ArrayList<>();

    public ObjectGroup(objects_category category) {
        this.category = category;
    }

    public void addItem(objects object) {
        items.add(object);
    }
}
