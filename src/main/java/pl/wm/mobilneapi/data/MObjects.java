/*
 * Static query helpers over the greenDAO session that Cache provides: every DAO is fetched fresh
 * through Cache.getDaoSession() by the accessors at the bottom, and the public methods build
 * filtered, ordered queries on top of them. Content lookups for objects and events mostly keep
 * rows with Active = 1 and Deleted != 1, and object lists are re-sorted by distance from
 * ProximityManager's current best location. Comments combine the synced comments table with the
 * local database kept by UserDatabaseObjects. Config getters read one key each and fall back to a
 * fixed default when the row is missing or blank. Many of the object, program and push queries
 * catch SQLiteException and return an empty list or null instead of throwing.
 */
package pl.wm.mobilneapi.data;

import android.database.sqlite.SQLiteException;
import android.graphics.PointF;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import pl.wm.database.apps_codes;
import pl.wm.database.apps_codesDao;
import pl.wm.database.comments;
import pl.wm.database.commentsDao;
import pl.wm.database.config;
import pl.wm.database.configDao;
import pl.wm.database.contact_category;
import pl.wm.database.contact_categoryDao;
import pl.wm.database.events;
import pl.wm.database.eventsDao;
import pl.wm.database.events_program;
import pl.wm.database.events_programDao;
import pl.wm.database.geo_districtDao;
import pl.wm.database.lists;
import pl.wm.database.listsDao;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_categoriesDao;
import pl.wm.database.lists_elements;
import pl.wm.database.lists_elementsDao;
import pl.wm.database.lists_elements_objects;
import pl.wm.database.lists_elements_objectsDao;
import pl.wm.database.menus;
import pl.wm.database.menusDao;
import pl.wm.database.objects;
import pl.wm.database.objectsDao;
import pl.wm.database.objects_category;
import pl.wm.database.objects_categoryDao;
import pl.wm.database.pages;
import pl.wm.database.pagesDao;
import pl.wm.database.pages_has_areas;
import pl.wm.database.pages_has_areasDao;
import pl.wm.database.pages_imagesDao;
import pl.wm.database.push_category;
import pl.wm.database.push_categoryDao;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.Cache;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.managers.ProximityManager;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.ui.helpers.MDateHelper;
import pl.wm.mobilneapi.ui.helpers.MHelper;

public class MObjects {
    /**
     * Wipes every row of the list elements table, the table that saveElements fills, and leaves
     * all other tables untouched.
     */
    public static void deleteUserData() {
        getListsElementsDao().deleteAll();
    }

    /**
     * The typed code is never stored or compared in plain form: its MD5 digest is matched against
     * the Encrypted column, and the row must also be valid today. Validity is tested by comparing
     * "yyyy-MM-dd" strings, which works because that zero-padded format sorts the same way as the
     * dates it encodes.
     */
    public static boolean isAppCodeCorrect(String code) {
        String codeSecure = MHelper.stringToMD5(code);
        String currentDate = MDateHelper.createTextWithDate("yyyy-MM-dd", new Date());

        QueryBuilder<apps_codes> queryBuilder = getAppsCodesDao().queryBuilder();
        List<apps_codes> codes = queryBuilder.where(
                queryBuilder.and(apps_codesDao.Properties.Valid_from.le(currentDate),
                        apps_codesDao.Properties.Valid_to.ge(currentDate),
                        apps_codesDao.Properties.Encrypted.eq(codeSecure)))
                .build()
                .list();

        // A single matching row is enough, so duplicate code rows do not change the result.
        return !codes.isEmpty();
    }

    /**
     * unique() returns null when no comment has this id.
     */
    public static comments getComment(long id) {
        return getCommentsDao().queryBuilder()
                .where(commentsDao.Properties.Id.eq(id))
                .unique();
    }

    /**
     * Looks up the comment a given user left on one item of one module, such as "object", in the
     * synced table only; getUserComment adds the local fallback.
     */
    public static comments getComment(String module, long itemId, long userID) {
        QueryBuilder<comments> queryBuilder = getCommentsDao().queryBuilder();
        return queryBuilder
                .where(queryBuilder.and(
                        commentsDao.Properties.Module.eq(module),
                        commentsDao.Properties.Item_id.eq(itemId),
                        commentsDao.Properties.Appuser_id.eq(userID)))
                .unique();
    }

    public static comments getUserComment(String type, long id) {
        comments comment = null;

        // An id of -1 means no user is signed in, and in that case the method returns null without
        // querying either store.
        Long userID = UserPreferences.getInstance().getId();
        if (userID != -1) {
            comment = MObjects.getComment(type, id, userID);
            // A comment that is not yet in the synced table may still exist in the local database,
            // so that copy is wrapped in a comments instance and returned in the same shape.
            if (comment == null) {
                local_comments localComment = UserDatabaseObjects.getComment(type, id, userID);
                if (localComment != null) {
                    comment = new comments(localComment);
                }
            }
        }
        return comment;
    }

    /**
     * Starts from the synced, non-deleted comments and appends every local comment for the same
     * module and item. The combined list is sorted again because the appended local entries would
     * otherwise sit after all synced ones whatever their time. No duplicates are removed here.
     */
    public static List<comments> getAllCommentsList(String type, long id, boolean ascending) {
        List<comments> allComments = getCommentsList(type, id, ascending);

        List<local_comments> commentsLocal = UserDatabaseObjects.getComments(type, id);
        for (local_comments commentLocal : commentsLocal) {
            allComments.add(new comments(commentLocal));
        }
        allComments = comments.sort(allComments, ascending);
        return allComments;
    }

    /**
     * Shortcut for comments attached to objects, using the module name "object".
     */
    public static List<comments> getAllCommentsList(long id, boolean ascending) {
        return getAllCommentsList("object", id, ascending);
    }

    /**
     * Returns, in Unix seconds, the newest change time known for an item's comments. Modified is
     * tried first and Added second, so a list whose top row has Modified 1700000000500 ms yields
     * 1700000000.
     */
    public static long getLastTimeStamp(String type, long id) {
        long lastTimeStamp;
        QueryBuilder<comments> queryBuilder = MObjects.getCommentsDao().queryBuilder();
        List<comments> comments = queryBuilder.where(queryBuilder.and(
                commentsDao.Properties.Module.eq(type),
                commentsDao.Properties.Item_id.eq(id)))
                .orderDesc(commentsDao.Properties.Modified)
                .limit(1)
                .list();
        // SQLite sorts NULL last in descending order, so the top row has a null Modified only when
        // no row has one, and only then does the code fall back to Added.
        if (comments.size() > 0 && comments.get(0).getModified() != null) {
            lastTimeStamp = comments.get(0).getModified().getTime() / 1000;
        } else {
            comments = queryBuilder.where(queryBuilder.and(
                    commentsDao.Properties.Module.eq(type),
                    commentsDao.Properties.Item_id.eq(id)))
                    .orderDesc(commentsDao.Properties.Added)
                    .limit(1)
                    .list();
            if (comments.size() > 0 && comments.get(0).getAdded() != null) {
                lastTimeStamp = comments.get(0).getAdded().getTime() / 1000;
            } else {
                // Zero signals that no comment for this item has any timestamp.
                lastTimeStamp = 0;
            }
        }
        return lastTimeStamp;
    }

    /**
     * Rows flagged Deleted = 1 are left out. Ordering is done in Java by comments.sort rather than
     * in SQL.
     */
    public static List<comments> getCommentsList(String type, long id, boolean ascending) {
        QueryBuilder<comments> queryBuilder = getCommentsDao().queryBuilder();

        List<comments> commentsList = queryBuilder
                .where(queryBuilder.and(
                        commentsDao.Properties.Module.eq(type),
                        commentsDao.Properties.Item_id.eq(id),
                        commentsDao.Properties.Deleted.notEq(1)))
                .list();
        return comments.sort(commentsList, ascending);
    }

    /**
     * run() is called directly on the anonymous Runnable, so the write happens synchronously on
     * the calling thread. insertOrReplaceInTx writes the whole list in one transaction and
     * replaces rows whose keys already exist.
     */
    public static void saveComments(List<comments> commentsList) {
        new Runnable() {
            @Override
            public void run() {
                MObjects.getCommentsDao().insertOrReplaceInTx(commentsList);
            }
        }.run();
    }

    /**
     * The "start" value is parsed as a long. A missing or blank setting gives 0, while a
     * non-numeric value makes Long.parseLong throw NumberFormatException.
     */
    public static long getStartTime() {
        QueryBuilder<config> queryBuilder = getConfigDao().queryBuilder();

        config startConfig = queryBuilder
                .where(configDao.Properties.Key.eq("start"))
                .unique();

        return (isEmptySetting(startConfig)) ? 0 : Long.parseLong(startConfig.getValue());
    }

    /**
     * Without a "home_columns" setting the home screen falls back to one column.
     */
    public static int getHomeColumnsCount() {
        QueryBuilder<config> queryBuilder = getConfigDao().queryBuilder();

        config startConfig = queryBuilder
                .where(configDao.Properties.Key.eq("home_columns"))
                .unique();

        return isEmptySetting(startConfig) ?
                1 :
                Integer.parseInt(startConfig.getValue());
    }
    /**
     * Only the exact integer 1 enables the title. Other numbers, and a missing value, give false.
     */
    public static boolean isHomeTitleEnabled() {
        QueryBuilder<config> queryBuilder = getConfigDao().queryBuilder();

        config startConfig = queryBuilder
                .where(configDao.Properties.Key.eq("home_columns_title_enable"))
                .unique();

        return isEmptySetting(startConfig) ?
                false :
                Integer.parseInt(startConfig.getValue()) == 1;
    }
    /**
     * Reads "home_slider_hidden_enable" the same way as the title flag: 1 means enabled, and a
     * missing value or any other number means disabled.
     */
    public static boolean isSliderToggleEnabled() {
        QueryBuilder<config> queryBuilder = getConfigDao().queryBuilder();

        config startConfig = queryBuilder
                .where(configDao.Properties.Key.eq("home_slider_hidden_enable"))
                .unique();

        return isEmptySetting(startConfig) ?
                false :
                Integer.parseInt(startConfig.getValue()) == 1;
    }

    /**
     * Returns the raw bottom-bar mode string unchecked, or "title" when the setting is missing or
     * blank.
     */
    public static String getFooterType() {
        QueryBuilder<config> queryBuilder = getConfigDao().queryBuilder();

        config footerConfig = queryBuilder
                .where(configDao.Properties.Key.eq("home_bottom_bar_mode"))
                .unique();

        return (isEmptySetting(footerConfig)) ? "title" : footerConfig.getValue();
    }
    /**
     * "-" stands in when no db_update value has been stored.
     */
    public static String getDbUpdate() {
        QueryBuilder<config> queryBuilder = getConfigDao().queryBuilder();

        config dbUpdateConfig = queryBuilder
                .where(configDao.Properties.Key.eq("db_update"))
                .unique();

        return (isEmptySetting(dbUpdateConfig)) ? "-" : dbUpdateConfig.getValue();
    }

    /**
     * An empty string, not null, is returned when no style is configured, so callers can use the
     * result without a null check.
     */
    public static String getStyle() {
        QueryBuilder<config> queryBuilder = getConfigDao().queryBuilder();

        config dbStyleConfig = queryBuilder
                .where(configDao.Properties.Key.eq("style"))
                .unique();

        return (isEmptySetting(dbStyleConfig)) ? "" : dbStyleConfig.getValue();
    }

    /**
     * Treats a missing row, a null value and an empty string all as unset, which is why each
     * getter above has a single fallback branch.
     */
    private static boolean isEmptySetting(config configSetting) {
        return configSetting == null ||
                configSetting.getValue() == null ||
                configSetting.getValue().length() == 0;
    }

    public static List<contact_category> getContactCategoryList() {
        return getContactCategoryDao().loadAll();
    }

    /**
     * Keeps only active, non-deleted events that have not ended yet, meaning Date_to is today or
     * later in text order. The raw "date_to = date_from DESC" term evaluates to 1 for single-day
     * events and 0 otherwise, so one-day events come first. Inside each group, events that end
     * sooner come first. For example, a one-day event ending in five days is listed before a
     * two-day event ending tomorrow.
     */
    public static List<events> getAllEvents() {
        String currentDate = MDateHelper.createTextWithDate("yyyy-MM-dd", new Date());

        QueryBuilder<events> queryBuilder = getEventsDao().queryBuilder();
        return queryBuilder
                .where(queryBuilder.and(
                        eventsDao.Properties.Date_to.ge(currentDate),
                        eventsDao.Properties.Active.eq(1),
                        eventsDao.Properties.Deleted.notEq(1)))
                .orderRaw(eventsDao.Properties.Date_to.columnName + " = "
                        + eventsDao.Properties.Date_from.columnName + " DESC")
                .orderAsc(eventsDao.Properties.Date_to)
                .build()
                .list();
    }

    /**
     * Uses the same filter and ordering as getAllEvents, narrowed further to one community.
     */
    public static List<events> getAllCommunityEvents(long communityID) {
        String currentDate = MDateHelper.createTextWithDate("yyyy-MM-dd", new Date());

        QueryBuilder<events> queryBuilder = getEventsDao().queryBuilder();
        return queryBuilder
                .where(queryBuilder.and(
                        eventsDao.Properties.Date_to.ge(currentDate),
                        eventsDao.Properties.Active.eq(1),
                        eventsDao.Properties.Deleted.notEq(1),
                        eventsDao.Properties.Community_id.eq(communityID)))
                .orderRaw(eventsDao.Properties.Date_to.columnName + " = "
                        + eventsDao.Properties.Date_from.columnName + " DESC")
                .orderAsc(eventsDao.Properties.Date_to)
                .build()
                .list();
    }

    public static events getEvent(long id) {
        return getEventsDao().queryBuilder()
                .where(eventsDao.Properties.Id.eq(id))
                .unique();
    }

    /**
     * Runs synchronously on the caller's thread and upserts the whole list in one transaction,
     * like saveComments.
     */
    public static void saveEvents(List<events> eventsList) {
        new Runnable() {
            @Override
            public void run() {
                MObjects.getEventsDao().insertOrReplaceInTx(eventsList);
            }
        }.run();
    }

    /**
     * A SQLite failure, such as a missing table, is swallowed and reported the same way as an
     * unknown id: the method returns null.
     */
    public static events_program getEventProgram(long id) {
        events_program eventProgram = null;
        try {
            eventProgram = getEventsProgramDao().queryBuilder()
                    .where(events_programDao.Properties.Id.eq(id))
                    .unique();
        } catch (SQLiteException e) {
        }
        return eventProgram;
    }

    /**
     * Program entries are ordered by Time_from. On a SQLite error the method returns an empty
     * mutable list instead of propagating the exception.
     */
    public static List<events_program> getEventProgramIn(List<Long> ids) {
        List<events_program> programEvents;
        try {
            programEvents = getEventsProgramDao().queryBuilder()
                    .where(events_programDao.Properties.Id.in(ids))
                    .orderAsc(events_programDao.Properties.Time_from)
                    .list();
        } catch (SQLiteException ex) {
            programEvents = new ArrayList<>();
        }
        return programEvents;
    }

    public static List<events_program> getAllEventProgram() {
        List<events_program> eventProgram;
        try {
            eventProgram = getEventsProgramDao().loadAll();
        } catch (SQLiteException ex) {
            eventProgram = new ArrayList<>();
        }
        return eventProgram;
    }

    /**
     * The four screen positions are coded as 1, 2, 4 and 8, and each code selects its own priority
     * column in getAllMenus(long, boolean, int).
     */
    public static List<menus> getDrawerMenus() {
        return getAllMenus(1);
    }

    public static List<menus> getMainMenus() {
        return getAllMenus(2);
    }

    public static List<menus> getSliderMenus() {
        return getAllMenus(4);
    }

    public static List<menus> getFooterMenus() {
        return getAllMenus(8);
    }

    public static List<menus> getAllMenus(int position) {
        return getAllSubMenus(0, position);
    }

    /**
     * Whether a user is signed in decides which menus are visible. menus.trimForPosition then
     * post-processes the flattened list for the requested position.
     */
    public static List<menus> getAllSubMenus(long parent, int position) {
        boolean hasUser = UserPreferences.getInstance().hasUser();

        List<menus> menusList = getAllMenus(parent, hasUser, position);
        menusList = menus.trimForPosition(menusList, position);

        return menusList;
    }

    public static menus getMenu(long menuId) {
        return getMenusDao().queryBuilder()
                .where(menusDao.Properties.Id.eq(menuId))
                .unique();
    }

    /**
     * Picks the sort column that matches the position code. Any code other than 1, 2, 4 or 8 falls
     * back to the generic Priority column.
     */
    public static List<menus> getAllMenus(long parent, boolean hasUser, int position) {
        Property priorityProperty = menusDao.Properties.Priority;
        switch (position) {
            case 1:
                priorityProperty = menusDao.Properties.Priority1;
                break;
            case 2:
                priorityProperty = menusDao.Properties.Priority2;
                break;
            case 4:
                priorityProperty = menusDao.Properties.Priority4;
                break;
            case 8:
                priorityProperty = menusDao.Properties.Priority8;
                break;
        }

        // Submenus are not tied to one screen position: any non-zero parent resets the position to
        // 0 and always sorts by Priority1.
        if (parent != 0) {
            position = 0;
            priorityProperty = menusDao.Properties.Priority1;
        }
        List<menus> menusList = new ArrayList<>();

        addSubmenus(menusList, parent, priorityProperty, position, hasUser);

        return menusList;
    }

    /**
     * Walks the menu tree depth-first and appends each qualifying menu before its own descendants.
     * Siblings are ordered by the chosen priority column, highest first.
     */
    private static void addSubmenus(List<menus> menusList, long parent, Property priorityProperty, int position, boolean hasUser) {
        QueryBuilder<menus> queryBuilder = MObjects.getMenusDao().queryBuilder();
        List<menus> tmpMenuList = queryBuilder
                .where(queryBuilder.and(
                        menusDao.Properties.Active.eq(1),
                        menusDao.Properties.Parent.eq(parent)))
                .orderDesc(priorityProperty)
                .list();


        for (menus menu : tmpMenuList) {
            if (menu.isForAndroid() && menu.isOnPosition(position) && menu.isVisible(hasUser)) {
                menusList.add(menu);
            }
            // The recursion runs even when the parent itself was filtered out, so a child that
            // passes the Android, position and visibility checks is still added under a hidden
            // parent. Given A with child B and sibling C, the output order is A, B, C.
            addSubmenus(menusList, menu.getId(), priorityProperty, position, hasUser);
        }
    }


    /**
     * Filtering happens in SQL, while the distance ordering relative to the given point is done in
     * Java by objects.sortByDistance.
     */
    public static List<objects> getAllObjects(LatLng from) {
        QueryBuilder<objects> queryBuilder = getObjectsDao().queryBuilder();
        List<objects> objectList;
        try {
            objectList = queryBuilder
                    .where(queryBuilder.and(
                            objectsDao.Properties.Active.eq(1),
                            objectsDao.Properties.Deleted.notEq(1)))
                    .list();
            objectList = objects.sortByDistance(objectList, from);
        } catch (SQLiteException e) {
            objectList = new ArrayList<>();
        }

        return objectList;
    }

    /**
     * Uses the device location that ProximityManager currently considers best as the reference
     * point for sorting.
     */
    public static List<objects> getAllObjects() {
        List<objects> objectList;
        try {
            LatLng from = ProximityManager.getCurentBestLocation();
            objectList = getAllObjects(from);
        } catch (SQLiteException e) {
            objectList = new ArrayList<>();
        }
        return objectList;
    }

    /**
     * Only objects flagged Priority = 1 are returned, still restricted to active, non-deleted rows
     * and sorted by distance.
     */
    public static List<objects> getAllPriorityObjects() {
        QueryBuilder<objects> queryBuilder = getObjectsDao().queryBuilder();
        List<objects> objectList;
        try {
            objectList = queryBuilder
                    .where(queryBuilder.and(
                            objectsDao.Properties.Priority.eq(1),
                            objectsDao.Properties.Active.eq(1),
                            objectsDao.Properties.Deleted.notEq(1)))
                    .list();

            LatLng from = ProximityManager.getCurentBestLocation();
            objectList = objects.sortByDistance(objectList, from);
        } catch (SQLiteException ex) {
            objectList = new ArrayList<>();
        }

        return objectList;
    }

    public static List<objects> getAllObjectsIn(List<Long> ids) {
        return getAllObjectsIn(ids, true);
    }

    /**
     * greenDAO ANDs the extra condition passed to where, so a row must be active, not deleted and
     * listed in ids. Passing false for sort keeps the database order and skips the location
     * lookup.
     */
    public static List<objects> getAllObjectsIn(List<Long> ids, boolean sort) {
        QueryBuilder<objects> queryBuilder = getObjectsDao().queryBuilder();
        List<objects> objectList;
        try {
            objectList = queryBuilder
                    .where(queryBuilder.and(
                                    objectsDao.Properties.Active.eq(1),
                                    objectsDao.Properties.Deleted.notEq(1)),
                            objectsDao.Properties.Id.in(ids))
                    .list();

            if (sort) {
                LatLng from = ProximityManager.getCurentBestLocation();
                objectList = objects.sortByDistance(objectList, from);
            }
        } catch (SQLiteException ex) {
            objectList = new ArrayList<>();
        }
        return objectList;
    }


    /**
     * Matches one category id only; getAllObjectsFromSubcategories covers nested categories.
     */
    public static List<objects> getAllObjectsByCategory(long categoryId) {
        QueryBuilder<objects> queryBuilder = getObjectsDao().queryBuilder();
        List<objects> objectList;
        try {
            objectList = queryBuilder
                    .where(queryBuilder.and(
                            objectsDao.Properties.Active.eq(1),
                            objectsDao.Properties.Deleted.notEq(1),
                            objectsDao.Properties.Category_id.eq(categoryId)))
                    .list();

            LatLng from = ProximityManager.getCurentBestLocation();
            objectList = objects.sortByDistance(objectList, from);
        } catch (SQLiteException ex) {
            objectList = new ArrayList<>();
        }

        return objectList;
    }

    public static List<objects> getAllObjectsInCategories(List<Long> categoryIds) {
        QueryBuilder<objects> queryBuilder = getObjectsDao().queryBuilder();
        List<objects> objectList;
        try {
            objectList = queryBuilder
                    .where(queryBuilder.and(
                            objectsDao.Properties.Active.eq(1),
                            objectsDao.Properties.Deleted.notEq(1),
                            objectsDao.Properties.Category_id.in(categoryIds)))
                    .list();

            LatLng from = ProximityManager.getCurentBestLocation();
            objectList = objects.sortByDistance(objectList, from);
        } catch (SQLiteException ex) {
            objectList = new ArrayList<>();
        }

        return objectList;
    }

    public static List<objects> getCommunityObjects(long communityId) {
        QueryBuilder<objects> queryBuilder = getObjectsDao().queryBuilder();
        List<objects> objectList;
        try {
            objectList = queryBuilder
                    .where(queryBuilder.and(
                            objectsDao.Properties.Active.eq(1),
                            objectsDao.Properties.Deleted.notEq(1),
                            objectsDao.Properties.Community_id.eq(communityId)))
                    .list();

            LatLng from = ProximityManager.getCurentBestLocation();
            objectList = objects.sortByDistance(objectList, from);
        } catch (SQLiteException ex) {
            objectList = new ArrayList<>();
        }

        return objectList;
    }

    /**
     * A row must match the community and also one of the given category ids.
     */
    public static List<objects> getAllCommunityObjectsInCategories(long communityId, List<Long> categoryIds) {
        QueryBuilder<objects> queryBuilder = getObjectsDao().queryBuilder();
        List<objects> objectList;
        try {
            objectList = queryBuilder
                    .where(queryBuilder.and(
                            objectsDao.Properties.Active.eq(1),
                            objectsDao.Properties.Deleted.notEq(1),
                            objectsDao.Properties.Community_id.eq(communityId),
                            objectsDao.Properties.Category_id.in(categoryIds)))
                    .list();

            LatLng from = ProximityManager.getCurentBestLocation();
            objectList = objects.sortByDistance(objectList, from);
        } catch (SQLiteException ex) {
            objectList = new ArrayList<>();
        }

        return objectList;
    }


    /**
     * Collects the ids of every descendant category, empty ones included, because a category with
     * a zero count can still have children that contain objects. addOwnCategory controls whether
     * objects placed directly in categoryId are included as well.
     */
    public static List<objects> getAllObjectsFromSubcategories(long categoryId, boolean addOwnCategory) {
        List<objects_category> objectsCategories = getAllSubcategories(categoryId, true);

        List<Long> ids = new ArrayList<>();
        if (addOwnCategory) {
            ids.add(categoryId);
        }

        for (objects_category objectsCategory : objectsCategories) {
            ids.add(objectsCategory.getId());
        }

        QueryBuilder<objects> queryBuilder = getObjectsDao().queryBuilder();
        List<objects> objectList;
        try {
            objectList = queryBuilder
                    .where(queryBuilder.and(
                            objectsDao.Properties.Active.eq(1),
                            objectsDao.Properties.Deleted.notEq(1),
                            objectsDao.Properties.Category_id.in(ids)))
                    .list();

            LatLng from = ProximityManager.getCurentBestLocation();
            objectList = objects.sortByDistance(objectList, from);
        } catch (SQLiteException ex) {
            objectList = new ArrayList<>();
        }

        return objectList;
    }

    public static objects getObject(long id) {
        objects object;
        try {
            object = getObjectsDao().queryBuilder()
                    .where(objectsDao.Properties.Id.eq(id))
                    .unique();
        } catch (SQLiteException ex) {
            object = null;
        }

        return object;
    }

    /**
     * Builds a latitude and longitude bounding box around the point instead of measuring a true
     * distance. PointF stores longitude in x and latitude in y. The four derived points are offset
     * by range times distance at bearings 0, 90, 180 and 270, and the query uses the right and
     * left points' x values as longitude bounds and the up and down points' y values as latitude
     * bounds.
     */
    public static List<objects> getByLocation(LatLng from, double range, double distance) {
        PointF centerPoint = new PointF((float) from.longitude, (float) from.latitude);

        PointF posRight = DataHelpers.calculateDerivedPosition(centerPoint, range * distance, 0);
        PointF posUp = DataHelpers.calculateDerivedPosition(centerPoint, range * distance, 90);
        PointF posLeft = DataHelpers.calculateDerivedPosition(centerPoint, range * distance, 180);
        PointF posDown = DataHelpers.calculateDerivedPosition(centerPoint, range * distance, 270);

        return getObjectsDao().queryBuilder()
                .where(
                        objectsDao.Properties.Longitude.gt(posLeft.x),
                        objectsDao.Properties.Longitude.lt(posRight.x),
                        objectsDao.Properties.Latitude.lt(posUp.y),
                        objectsDao.Properties.Latitude.gt(posDown.y),
                        objectsDao.Properties.Priority.eq(0))
                .build()
                .list();
    }

    /**
     * With showEmpty false, only direct children whose Count is above 0 are returned.
     */
    public static List<objects_category> getSubcategories(long categoryId, boolean showEmpty) {
        QueryBuilder<objects_category> queryBuilder = getObjectsCategoryDao().queryBuilder();
        return queryBuilder
                .where((showEmpty) ? objects_categoryDao.Properties.Parent.eq(categoryId) :
                        queryBuilder.and(
                                objects_categoryDao.Properties.Parent.eq(categoryId),
                                objects_categoryDao.Properties.Count.gt(0)))
                .list();
    }

    /**
     * Walks the category tree depth-first, adding each child right before its own descendants. For
     * root R with children A, which has child A1, and B, the result is A, A1, B.
     */
    public static List<objects_category> getAllSubcategories(long categoryId, boolean showEmpty) {
        List<objects_category> categories = new ArrayList<>();
        List<objects_category> subcategories = getSubcategories(categoryId, showEmpty);
        for(objects_category tmpCategory : subcategories) {
            categories.add(tmpCategory);
            categories.addAll(getAllSubcategories(tmpCategory.getId(), showEmpty));
        }
        return categories;
    }

    public static List<objects_category> getCategoriesByIds(List<Long> categoryIds) {
        return getObjectsCategoryDao().queryBuilder()
                .where(objects_categoryDao.Properties.Id.in(categoryIds))
                .list();
    }

    /**
     * Returns every category in all levels of the tree, ordered by the Order column.
     */
    public static List<objects_category> getAllObjectsCategory() {
        return getObjectsCategoryDao().queryBuilder()
                .orderAsc(objects_categoryDao.Properties.Order)
                .build()
                .list();
    }

    public static lists getList(long id) {
        return getListsDao().queryBuilder()
                .where(listsDao.Properties.Id.eq(id))
                .unique();
    }

    public static List<lists> getListsByType(String type) {
        QueryBuilder<lists> queryBuilder = getListsDao().queryBuilder();
        return queryBuilder
                .where(listsDao.Properties.Type.eq(type))
                .list();
    }

    public static lists_categories getListCategory(long categoryId) {
        return getListsCategoriesDao().queryBuilder()
                .where(lists_categoriesDao.Properties.Id.eq(categoryId))
                .unique();
    }

    public static lists_elements getListElement(long listElementId) {
        return getListsElementsDao().queryBuilder()
                .where(lists_elementsDao.Properties.Id.eq(listElementId))
                .unique();
    }

    /**
     * Elements are sorted by priority, highest first, and elements with equal priority are sorted
     * by name A to Z.
     */
    public static List<lists_elements> getListElements(long listId) {
        return getListsElementsDao().queryBuilder()
                .where(lists_elementsDao.Properties.List_id.eq(listId))
                .orderDesc(lists_elementsDao.Properties.Priority)
                .orderAsc(lists_elementsDao.Properties.Name)
                .list();
    }

    /**
     * The pattern has a leading % only, so it matches names that end with the query text.
     */
    public static List<lists_elements> getListElements(String query) {
        return getListsElementsDao().queryBuilder()
                .where(lists_elementsDao.Properties.Name.like("%" + query))
                .list();
    }

    /**
     * Passing -1 as the category means no category filter at all.
     */
    public static List<lists_elements> getListElements(long listId, long listCategoryId) {
        if (listCategoryId == -1) {
            return getListElements(listId);
        } else {
            QueryBuilder<lists_elements> queryBuilder = getListsElementsDao().queryBuilder();
            return queryBuilder
                    .where(queryBuilder.and(
                            lists_elementsDao.Properties.List_id.eq(listId),
                            lists_elementsDao.Properties.List_category_id.eq(listCategoryId)))
                    .orderDesc(lists_elementsDao.Properties.Priority)
                    .orderAsc(lists_elementsDao.Properties.Name)
                    .list();
        }
    }

    /**
     * A category id of -1 delegates to getListElements(listId). Any other id is matched against
     * the elements' list_category_id, the category the list screen passes on.
     */
    public static List<lists_elements> getCommunityListElements(long listId, long categoryId) {
        if (categoryId == -1) {
            return getListElements(listId);
        } else {
            QueryBuilder<lists_elements> queryBuilder = getListsElementsDao().queryBuilder();
            return queryBuilder
                    .where(queryBuilder.and(
                            lists_elementsDao.Properties.List_id.eq(listId),
                            lists_elementsDao.Properties.List_category_id.eq(categoryId)))
                    .orderDesc(lists_elementsDao.Properties.Priority)
                    .orderAsc(lists_elementsDao.Properties.Name)
                    .list();
        }
    }

    /**
     * Runs synchronously and upserts every element in one transaction. The rows end up in the same
     * table that deleteUserData clears.
     */
    public static void saveElements(List<lists_elements> listElements) {
        new Runnable() {
            @Override
            public void run() {
                MObjects.getListsElementsDao().insertOrReplaceInTx(listElements);
            }
        }.run();
    }

    /**
     * Follows the element-to-object link table. The method returns null when the element has no
     * linked row, and otherwise returns the related object resolved through getObjects().
     */
    public static objects getListElementObject(long listElementId) {
        QueryBuilder<lists_elements_objects> queryBuilder = getListsElementsObjectsDao().queryBuilder();
        lists_elements_objects listsElementsObjects = queryBuilder
                .where(lists_elements_objectsDao.Properties.List_element_id.eq(listElementId))
                .unique();

        return listsElementsObjects == null ? null : listsElementsObjects.getObjects();
    }

    public static pages getPage(long pageId) {
        return getPagesDao().queryBuilder()
                .where(pagesDao.Properties.Id.eq(pageId))
                .unique();
    }

    /**
     * Joins pages to pages_has_areas on Page_id and keeps pages in the given category that are
     * linked to any listed area.
     */
    public static Collection<pages> getPagesInAreas(Collection<Integer> areaIds, long pageCategoryId) {
        Collection<pages> pagesInAreas;
        try {
            QueryBuilder<pages> queryBuilder = getPagesDao().queryBuilder();
            queryBuilder.where(pagesDao.Properties.Category_id.eq(pageCategoryId));
            queryBuilder.join(pages_has_areas.class, pages_has_areasDao.Properties.Page_id)
                    .where(pages_has_areasDao.Properties.Area_id.in(areaIds));
            // A page linked to several matching areas can come back once per link. The
            // LinkedHashSet keeps the query order and drops repeated elements.
            pagesInAreas = new LinkedHashSet<>(queryBuilder.list());
        } catch (SQLiteException ex) {
            // The declared type is Collection because the error path returns an ArrayList, not a
            // set.
            pagesInAreas = new ArrayList<>();
        }

        return pagesInAreas;
    }


    public static List<push_category> getPushCategories() {
        List<push_category> pushCategories;
        try {
            pushCategories = getPushCategoryDao().loadAll();
        } catch (SQLiteException ex) {
            pushCategories = new ArrayList<>();
        }

        return pushCategories;
    }

    /**
     * Events without a position produce null, so callers must skip them before adding markers to
     * the map.
     */
    public static MarkerOptions getMarker(events event) {
        MarkerOptions markerOptions = null;
        LatLng position = event.getPosition();
        if (position != null) {
            markerOptions = new MarkerOptions();
            markerOptions.position(position);
            markerOptions.title(event.getName());
        }
        return markerOptions;
    }

    /**
     * Unlike the event overload, this does not check the position before passing it to the marker.
     */
    public static MarkerOptions getMarker(objects object) {
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(object.getPosition());
        markerOptions.title(object.getName());
        return markerOptions;
    }



    /**
     * Each accessor asks Cache for the current DAO session on every call instead of holding a DAO,
     * so the queries above always run on whichever session Cache currently provides.
     */
    protected static apps_codesDao getAppsCodesDao() {
        return Cache.getDaoSession().getApps_codesDao();
    }
    protected static commentsDao getCommentsDao() { return Cache.getDaoSession().getCommentsDao(); }
    protected static configDao getConfigDao() {
        return Cache.getDaoSession().getConfigDao();
    }
    protected static contact_categoryDao getContactCategoryDao() {
        return Cache.getDaoSession().getContact_categoryDao();
    }
    protected static eventsDao getEventsDao() {
        return Cache.getDaoSession().getEventsDao();
    }
    protected static events_programDao getEventsProgramDao() {
        return Cache.getDaoSession().getEvents_programDao();
    }
    protected static geo_districtDao getGeoDistrictDao() {
        return Cache.getDaoSession().getGeo_districtDao();
    }
    protected static menusDao getMenusDao() {
        return Cache.getDaoSession().getMenusDao();
    }
    protected static objectsDao getObjectsDao() {
        return Cache.getDaoSession().getObjectsDao();
    }
    protected static objects_categoryDao getObjectsCategoryDao() {
        return Cache.getDaoSession().getObjects_categoryDao();
    }
    protected static listsDao getListsDao() {
        return Cache.getDaoSession().getListsDao();
    }
    protected static lists_categoriesDao getListsCategoriesDao() {
        return Cache.getDaoSession().getLists_categoriesDao();
    }
    protected static lists_elementsDao getListsElementsDao() {
        return Cache.getDaoSession().getLists_elementsDao();
    }
    protected static lists_elements_objectsDao getListsElementsObjectsDao() {
        return Cache.getDaoSession().getLists_elements_objectsDao();
    }
    protected static pagesDao getPagesDao() {
        return Cache.getDaoSession().getPagesDao();
    }
    protected static pages_has_areasDao getPagesHasAreasDao() {
        return Cache.getDaoSession().getPages_has_areasDao();
    }
    protected static pages_imagesDao getPagesImagesDao() {
        return Cache.getDaoSession().getPages_imagesDao();
    }
    protected static push_categoryDao getPushCategoryDao() {
        return Cache.getDaoSession().getPush_categoryDao();
    }
}
