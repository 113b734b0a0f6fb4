/*
 * A greenDAO entity for one list row, holding its id, name, type string and voting mode. It
 * reaches its categories and elements through the DaoSession that __setDaoSession attaches, and
 * loads each of them once into a cached field. The delete, update and refresh calls go to the list
 * DAO taken from the same session, so that session must be attached first or these calls throw
 * DaoException. The custom helpers compare the type string case-insensitively, and getTypeSorted
 * uses it to pick the sort order for the elements.
 */
package pl.wm.database;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
public class lists {

    /**
     * The type helpers below compare against these values with equalsIgnoreCase, so a stored
     * "News" still counts as TYPE_NEWS.
     */
    public static final String TYPE_PEOPLE = "people";
    public static final String TYPE_ELEMENT = "element";
    public static final String TYPE_NEWS = "news";
    public static final String TYPE_PRODUCT = "product";
    public static final String TYPE_GALLERY = "gallery";
    public static final String TYPE_CONTACT = "contact";
    public static final String TYPE_PERCENT = "percent";
    /**
     * Voting modes stored in the voting field; the only mode this class tests directly is
     * VOTING_NONE, in isVotingEnabled.
     */
    public static final int VOTING_NONE = 0;
    public static final int VOTING_MANY = 1;
    public static final int VOTING_SINGLE = 2;

    private Long id;
    private String name;
    private String type;
    private Integer voting;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient listsDao myDao;

    /**
     * Cached relation lists: null means not loaded yet or reset, and the matching getter fills the
     * field on its next call.
     */
    private List<lists_categories> lists_categoriesList;
    private List<lists_elements> lists_elementsList;

    // KEEP FIELDS - put your custom fields here
    // KEEP FIELDS END

    public lists() {
    }

    public lists(Long id) {
        this.id = id;
    }

    /**
     * Sets only the column fields, so the entity stays detached until __setDaoSession is called.
     */
    public lists(Long id, String name, String type, Integer voting) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.voting = voting;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // myDao follows the session, so passing null detaches the entity and makes delete, update
        // and refresh throw.
        myDao = daoSession != null ? daoSession.getListsDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Integer getVoting() {
        return voting;
    }

    public void setVoting(Integer voting) {
        this.voting = voting;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<lists_categories> getLists_categoriesList() {
        // The null check runs outside the lock and again inside it, so two threads loading at once
        // may both query, but only the first result is kept.
        if (lists_categoriesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            lists_categoriesDao targetDao = daoSession.getLists_categoriesDao();
            // This entity's id is passed to the categories DAO query, so an id that is still null
            // gives a query on a null key.
            List<lists_categories> lists_categoriesListNew = targetDao._queryLists_Lists_categoriesList(id);
            synchronized (this) {
                if(lists_categoriesList == null) {
                    lists_categoriesList = lists_categoriesListNew;
                }
            }
        }
        // Returns the cached list itself and not a copy, so sorting it in place reorders what
        // later calls return.
        return lists_categoriesList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLists_categoriesList() {
        // Synchronized on this, the same lock the getter takes before it stores the loaded list.
        lists_categoriesList = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<lists_elements> getLists_elementsList() {
        if (lists_elementsList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            lists_elementsDao targetDao = daoSession.getLists_elementsDao();
            // Loaded the same way as the categories, by passing this entity's id to the elements
            // DAO.
            List<lists_elements> lists_elementsListNew = targetDao._queryLists_Lists_elementsList(id);
            synchronized (this) {
                if(lists_elementsList == null) {
                    lists_elementsList = lists_elementsListNew;
                }
            }
        }
        return lists_elementsList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetLists_elementsList() {
        lists_elementsList = null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // myDao is null until a session is attached, so this guard also covers entities built by
        // hand with a constructor.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    // KEEP METHODS - put your custom methods here

    public static boolean isPeopleType(String type) {
        // type must not be null, since equalsIgnoreCase is called on it; the six helpers below
        // work the same way against their own constant.
        return type.equalsIgnoreCase(TYPE_PEOPLE);
    }

    public static boolean isElementType(String type) {
        return type.equalsIgnoreCase(TYPE_ELEMENT);
    }

    public static boolean isNewsType(String type) {
        return type.equalsIgnoreCase(TYPE_NEWS);
    }

    public static boolean isProductType(String type) {
        return type.equalsIgnoreCase(TYPE_PRODUCT);
    }

    public static boolean isGalleryType(String type) {
        return type.equalsIgnoreCase(TYPE_GALLERY);
    }

    public static boolean isContactType(String type) {
        return type.equalsIgnoreCase(TYPE_CONTACT);
    }

    public static boolean isPercentType(String type) {
        return type.equalsIgnoreCase(TYPE_PERCENT);
    }

    /**
     * The instance forms pass the stored type, so they throw NullPointerException while type is
     * unset.
     */
    public boolean isPeopleType() {
        return isPeopleType(this.type);
    }

    public boolean isElementType() {
        return isElementType(this.type);
    }

    public boolean isNewsType() {
        return isNewsType(this.type);
    }

    public boolean isProductType() {
        return isProductType(this.type);
    }

    public boolean isGalleryType() {
        return isGalleryType(this.type);
    }

    public boolean isContactType() {
        return isContactType(this.type);
    }

    public boolean isPercentType() {
        return isPercentType(this.type);
    }

    public boolean isVotingEnabled() {
        // Comparing the Integer with an int unboxes it, so a null voting throws; any nonzero value
        // counts as enabled, for example VOTING_SINGLE (2) gives true.
        return voting != VOTING_NONE;
    }

    public boolean showCategoryHeader() {
        return isContactType();
    }

    public boolean shouldRemovePadding() {
        // True for people and contact lists, the same contact check that showCategoryHeader uses.
        return isPeopleType() || isContactType();
    }

    public List<lists_categories> getSortedCategories() {

        // Copies into a new ArrayList so the sort below does not reorder the cached relation list;
        // it still loads the relation first and throws when detached.
        List<lists_categories> result = new ArrayList<lists_categories>(getLists_categoriesList());

        Collections.sort(result, new Comparator<lists_categories>() {
            @Override
            public int compare(lists_categories t1, lists_categories t2) {
                // String.compareTo is case-sensitive, so "Zeta" sorts before "apple", and a null
                // name throws.
                return t1.getName().compareTo(t2.getName());
            }
        });

        return result;
    }

    public static List<lists_elements> getSortedByPriority(List<lists_elements> elements) {
        // Sorts the caller's list in place and returns that same list object.
        Collections.sort(elements, new Comparator<lists_elements>() {
            @Override
            public int compare(lists_elements t1, lists_elements t2) {
                // Arguments are swapped so priority runs high to low, for example 5 before 3;
                // equal priorities fall back to name ascending. Priority must not be null here.
                int result = t2.getPriority().compareTo(t1.getPriority());
                if (result == 0) {
                    result = t1.getName().compareTo(t2.getName());
                }

                return result;
            }
        });

        return elements;
    }

    public static List<lists_elements> getSortedByDate(List<lists_elements> elements) {
        Collections.sort(elements, new Comparator<lists_elements>() {
            @Override
            public int compare(lists_elements t1, lists_elements t2) {
                // Unlike the priority sort, a null priority counts as 0, so an element with
                // priority 1 sorts ahead of one with null.
                Integer priority1 = (t1.getPriority() != null) ? t1.getPriority() : 0;
                Integer priority2 = (t2.getPriority() != null) ? t2.getPriority() : 0;
                int result = priority2.compareTo(priority1);
                if (result == 0) {
                    // elements without a creation date come first, newest dates next
                    if (t1.getCreated() == null && t2.getCreated() == null) {
                        result = 0;
                    } else if (t2.getCreated() == null) {
                        result = 1;
                    } else if (t1.getCreated() == null) {
                        result = -1;
                    } else {
                        // Swapped arguments put later dates first: an element created on a later
                        // day sorts before one created earlier.
                        result = t2.getCreated().compareTo(t1.getCreated());
                    }
                }

                return result;
            }
        });

        return elements;
    }

    public static List<lists_elements> getSortedByCategory(List<lists_elements> elements) {
        Collections.sort(elements, new Comparator<lists_elements>() {
            @Override
            public int compare(lists_elements t1, lists_elements t2) {
                int result;
                // Elements are grouped by category id ascending; inside a group it is priority
                // high to low, then name. Category id and priority must not be null.
                if (t1.getCategoryId().compareTo(t2.getCategoryId()) == 0) {
                    result = t2.getPriority().compareTo(t1.getPriority());
                    if (result == 0) {
                        result = t1.getName().compareTo(t2.getName());
                    }
                } else {
                    result = t1.getCategoryId().compareTo(t2.getCategoryId());
                }

                return result;
            }
        });

        return elements;
    }

    public List<lists_elements> getTypeSorted() {
        // Sorts the cached relation list in place, so later getLists_elementsList calls return it
        // in this order.
        return getTypeSorted(getLists_elementsList());
    }

    public List<lists_elements> getTypeSorted(List<lists_elements> elements) {
        return getTypeSorted(elements, type);
    }

    public static List<lists_elements> getTypeSorted(List<lists_elements> elements, String type) {
        // News lists sort by date and contact lists by category. Every other type, including
        // unknown strings, sorts by priority. A null type throws in isNewsType.
        return (isNewsType(type)) ? getSortedByDate(elements) :
                (isContactType(type)) ? getSortedByCategory(elements) :
                        getSortedByPriority(elements);
    }

    // KEEP METHODS END

}
