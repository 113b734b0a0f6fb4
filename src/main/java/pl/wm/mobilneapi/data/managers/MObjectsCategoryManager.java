package pl.wm.mobilneapi.data.managers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.wm.database.DaoSession;
import pl.wm.database.objects;
import pl.wm.database.objects_category;
import pl.wm.mobilneapi.Cache;

/**
 * The objects' category tree, loaded once per content database session. Each category id maps to
 * one instance, so categories of different objects can be compared with equals.
 */
public class MObjectsCategoryManager {

    private static MObjectsCategoryManager instance;

    private final DaoSession session;
    private final Map<Long, objects_category> categories = new HashMap<>();

    private MObjectsCategoryManager(DaoSession session) {
        this.session = session;
        for (objects_category category : session.getObjects_categoryDao().loadAll()) {
            categories.put(category.getId(), category);
        }
    }

    /**
     * Loads the tree again when the content database was reopened since the last call.
     */
    public static synchronized MObjectsCategoryManager init() {
        if (instance == null || instance.session != Cache.getDaoSession()) {
            instance = new MObjectsCategoryManager(Cache.getDaoSession());
        }
        return instance;
    }

    /**
     * The object's category, or its ancestor, at that level of the tree (0 = top level). Null when
     * the object has no known category or its branch is not that deep.
     */
    public objects_category get(objects object, int level) {
        List<objects_category> branch = new ArrayList<>();
        objects_category category = categories.get(object.getCategory_id());
        while (category != null && !branch.contains(category)) {
            branch.add(0, category);
            category = categories.get(category.getParent());
        }
        return level < branch.size() ? branch.get(level) : null;
    }
}
