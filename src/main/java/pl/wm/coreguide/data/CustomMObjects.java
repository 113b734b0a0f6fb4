/*
 * Static query helpers read events, menus, categories, pages, lists, comments and push categories
 * through greenDAO DAOs, each obtained from the shared session in Cache. Most methods build one
 * QueryBuilder, add conditions joined by and(), and return list() or unique(). Comment lookups
 * merge server rows with locally stored user comments from UserDatabaseObjects and sort the result
 * again. Menu lookups relabel the login entry by login state and trim the list for a position.
 */
package pl.wm.coreguide.data;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import pl.wm.coreguide.R;
import pl.wm.database.comments;
import pl.wm.database.commentsDao;
import pl.wm.database.events;
import pl.wm.database.eventsDao;
import pl.wm.database.events_programDao;
import pl.wm.database.geo_districtDao;
import pl.wm.database.lists;
import pl.wm.database.listsDao;
import pl.wm.database.lists_categories;
import pl.wm.database.lists_categoriesDao;
import pl.wm.database.lists_elementsDao;
import pl.wm.database.menus;
import pl.wm.database.menusDao;
import pl.wm.database.objects_category;
import pl.wm.database.objects_categoryDao;
import pl.wm.database.pages;
import pl.wm.database.pagesDao;
import pl.wm.database.push_category;
import pl.wm.database.push_categoryDao;
import pl.wm.localdatabase.local_comments;
import pl.wm.mobilneapi.Cache;
import pl.wm.mobilneapi.UserDatabaseObjects;
import pl.wm.mobilneapi.data.MObjects;
import pl.wm.mobilneapi.data.user.UserPreferences;
import pl.wm.mobilneapi.ui.helpers.MDateHelper;

public class CustomMObjects {
  /**
   * Returns active, non-deleted events whose end date is today or later, single-day events first.
   */
  public static List<events> getAllEvents() {
    // Today as yyyy-MM-dd text, so the ge() check keeps events that end today.
    String currentDate = MDateHelper.createTextWithDate("yyyy-MM-dd", new Date());

    QueryBuilder<events> eventsListQueryBuilder = getEventsDao().queryBuilder();
    return eventsListQueryBuilder.where(eventsListQueryBuilder.and(
        eventsDao.Properties.Date_to.ge(currentDate), eventsDao.Properties.Active.eq(1), eventsDao.Properties.Deleted.notEq(1)
    ))
        .orderRaw(eventsDao.Properties.Date_to.columnName + " = " + eventsDao.Properties.Date_from.columnName + " DESC")
        .orderAsc(eventsDao.Properties.Date_to)
        .build().list();
  }

  /**
   * Same filter as getAllEvents, but ordered only by start date ascending, with no single-day
   * grouping.
   */
  public static List<events> getAllEventsByStartDate() {
    String currentDate = MDateHelper.createTextWithDate("yyyy-MM-dd", new Date());

    QueryBuilder<events> eventsListQueryBuilder = getEventsDao().queryBuilder();
    return eventsListQueryBuilder.where(eventsListQueryBuilder.and(
        eventsDao.Properties.Date_to.ge(currentDate), eventsDao.Properties.Active.eq(1), eventsDao.Properties.Deleted.notEq(1)
    )).orderAsc(eventsDao.Properties.Date_from)
    .build().list();
  }


  /**
   * Same filter and order as getAllEvents, narrowed to one community id.
   */
  public static List<events> getAllCommunityEvents(final long communityId) {
    String currentDate = MDateHelper.createTextWithDate("yyyy-MM-dd", new Date());

    QueryBuilder<events> eventsListQueryBuilder = getEventsDao().queryBuilder();
    return eventsListQueryBuilder.where(eventsListQueryBuilder.and(
        eventsDao.Properties.Date_to.ge(currentDate), eventsDao.Properties.Active.eq(1),
        eventsDao.Properties.Deleted.notEq(1), eventsDao.Properties.Community_id.eq(communityId)
    ))
        .orderRaw(eventsDao.Properties.Date_to.columnName + " = " + eventsDao.Properties.Date_from.columnName + " DESC")
        .orderAsc(eventsDao.Properties.Date_to)
        .build().list();
  }


  /**
   * Top-level menus are the ones whose parent id is 0.
   */
  public static List<menus> getAllMenus(final Context context, final int position) {
    return getAllSubMenus(context, 0, position);
  }

  /**
   * Loads menus under a parent for the current login state, then renames any "showLogin" entry.
   */
  public static List<menus> getAllSubMenus(final Context context, long id, final int position) {
    final boolean isAuth = UserPreferences.getInstance().hasUser();
    List<menus> menuses = MObjects.getAllMenus(id, isAuth, position);

    for (menus m : menuses) {
      // One action serves as both login and logout, so its label follows hasUser(): login text for
      // guests, logout text for signed-in users.
      if (m.getAction().equalsIgnoreCase("showLogin")) {
        if (!isAuth) {
          m.setName(context.getString(R.string.menus_login));
        } else {
          m.setName(context.getString(R.string.menus_logout));
        }
      }
    }
    // Trimming runs after the renaming, so it works on the relabelled list.
    return menus.trimForPosition(menuses, position);
  }

  /**
   * Direct children of a category. Unless showEmptyCategories is set, children with a Count of 0
   * or less are left out.
   */
  public static List<objects_category> getSubcategories(final long id, boolean showEmptyCategories) {
    QueryBuilder<objects_category> objectsCategoryQueryBuilder = getObjectsCategoryDao().queryBuilder();
    return objectsCategoryQueryBuilder.where(showEmptyCategories ? objects_categoryDao.Properties.Parent.eq(id) :
            objectsCategoryQueryBuilder.and(objects_categoryDao.Properties.Parent.eq(id), objects_categoryDao.Properties.Count.gt(0))
    )
        .list();
  }

  /**
   * Walks the category tree depth first, so each child is followed at once by all its descendants.
   * For example, children A and B, with A1 under A, give [A, A1, B]. A leaf category gives an
   * empty list. The empty-category filter is applied at every level, so a hidden category also
   * hides its whole subtree.
   */
  public static List<objects_category> getAllSubcategories(final long id, boolean showEmptyCategories) {
    List<objects_category> categorieses = new ArrayList<objects_category>();
    List<objects_category> subcategories = getSubcategories(id, showEmptyCategories);

    for (objects_category category : subcategories) {
      categorieses.add(category);
      categorieses.addAll(getAllSubcategories(category.getId(), showEmptyCategories));
    }

    return categorieses;
  }

  public static List<objects_category> getCategoriesByIds(List<Long> ids) {
    return getObjectsCategoryDao().queryBuilder()
        .where(objects_categoryDao.Properties.Id.in(ids))
        .list();
  }

  /**
   * unique() returns null when no row has the id. The single-row lookups below behave the same
   * way.
   */
  public static menus getMenu(long id) {
    return getMenusDao().queryBuilder()
        .where(menusDao.Properties.Id.eq(id))
        .unique();
  }

  public static pages getPage(long id) {
    return getPagesDao().queryBuilder()
        .where(pagesDao.Properties.Id.eq(id))
        .unique();
  }

  public static lists getList(long id) {
    return getListsDao().queryBuilder()
        .where(listsDao.Properties.Id.eq(id))
        .unique();
  }

  public static comments getComment(long id) {
    return getCommentsDao().queryBuilder()
        .where(commentsDao.Properties.Id.eq(id))
        .unique();
  }

  /**
   * Finds the comment one user left on one item of a module, or null if there is none.
   */
  public static comments getComment(String module, long itemId, long userId) {
    QueryBuilder<comments> queryBuilder = getCommentsDao().queryBuilder();
    return queryBuilder.where(queryBuilder.and(
        commentsDao.Properties.Module.eq(module),
        commentsDao.Properties.Item_id.eq(itemId),
        commentsDao.Properties.Appuser_id.eq(userId)
    )).unique();
  }

  public static events getEvent(long id) {
    return getEventsDao().queryBuilder()
        .where(eventsDao.Properties.Id.eq(id))
        .unique();
  }

  /**
   * Returns the signed-in user's comment on an item, or null when no user is signed in. A server
   * row wins. Otherwise a locally stored comment is wrapped as a comments object, so callers see
   * both kinds through one type.
   */
  public static comments getUserComment(String module, long id) {
    comments userComment = null;

    if (UserPreferences.getInstance().hasUser()) {
      final long userId = UserPreferences.getInstance().getId();

      userComment = getComment(module, id, userId);

      if (userComment == null) {
        local_comments localComment = UserDatabaseObjects.getComment(module, id, userId);
        if (localComment != null) {
          userComment = new comments(localComment);
        }
      }

    }

    return userComment;
  }

  public static List<lists> getListsByType(String listsType) {
    QueryBuilder<lists> queryBuilder = getListsDao().queryBuilder();
    return queryBuilder.where(listsDao.Properties.Type.eq(listsType))
        .list();
  }


  /**
   * Server comments (deleted ones excluded) plus locally stored ones for the same module and item.
   * Sorting again is needed because the local rows are appended after the already sorted server
   * list.
   */
  public static List<comments> getAllCommentsList(String module, long id, boolean latestFirst) {
    List<comments> commentsList = CustomMObjects.getCommentsList(module, id, latestFirst);

    for (local_comments localcomment : UserDatabaseObjects.getComments(module, id)) {
      commentsList.add(new comments(localcomment));
    }

    return comments.sort(commentsList, latestFirst);
  }

  /**
   * Same merge as above, fixed to the "object" module.
   */
  public static List<comments> getAllCommentsList(long id, boolean latestFirst) {
    List<comments> commentsList = CustomMObjects.getCommentsList(id, latestFirst);

    for (local_comments localcomment : UserDatabaseObjects.getComments("object", id)) {
      commentsList.add(new comments(localcomment));
    }

    return comments.sort(commentsList, latestFirst);
  }


  /**
   * Latest change time of an item's comments, in Unix seconds. The newest Modified value is used
   * first. If there is no row, or that value is null, the newest Added value is used. It returns 0
   * when neither gives a date. For example, a Modified of 90,500 ms gives 90, because integer
   * division drops the remainder.
   */
  public static long getLastTimeStamp(String module, long id) {
    long stamp = 0;
    QueryBuilder<comments> commentsQueryBuilder = CustomMObjects.getCommentsDao().queryBuilder();
    List<comments> commentsList = commentsQueryBuilder.where(
        commentsQueryBuilder.and(
            commentsDao.Properties.Module.eq(module),
            commentsDao.Properties.Item_id.eq(id)
        )
    )
        .orderDesc(commentsDao.Properties.Modified)
        .limit(1)
        .list();

    if (commentsList.size() > 0 && commentsList.get(0).getModified() != null) {
      stamp = commentsList.get(0).getModified().getTime() / 1000;
    } else {
      commentsList = commentsQueryBuilder.where(
          commentsQueryBuilder.and(
              commentsDao.Properties.Module.eq(module),
              commentsDao.Properties.Item_id.eq(id)
          )
      )
          .orderDesc(commentsDao.Properties.Added)
          .limit(1)
          .list();

      if (commentsList.size() > 0 && commentsList.get(0).getAdded() != null) {
        stamp = commentsList.get(0).getAdded().getTime() / 1000;
      }
    }
    return stamp;
  }

  /**
   * Rows with Deleted equal to 1 are excluded. Order comes from comments.sort, not from the query.
   */
  public static List<comments> getCommentsList(String module, long id, boolean latestFirst) {
    QueryBuilder<comments> commentsQueryBuilder = CustomMObjects.getCommentsDao().queryBuilder();
    return comments.sort(
        commentsQueryBuilder
            .where(
                commentsQueryBuilder.and(
                    commentsDao.Properties.Module.eq(module),
                    commentsDao.Properties.Item_id.eq(id),
                    commentsDao.Properties.Deleted.notEq(1)
                )
            )
            .list(),
        latestFirst);
  }

  /**
   * Same as the module variant, with the module fixed to "object".
   */
  public static List<comments> getCommentsList(long id, boolean latestFirst) {
    QueryBuilder<comments> commentsQueryBuilder = CustomMObjects.getCommentsDao().queryBuilder();
    return comments.sort(
        commentsQueryBuilder
            .where(
                commentsQueryBuilder.and(
                    commentsDao.Properties.Module.eq("object"),
                    commentsDao.Properties.Item_id.eq(id),
                    commentsDao.Properties.Deleted.notEq(1)
                )
            )
            .list(),
        latestFirst);
  }

  public static List<comments> getAllComments() {
    return getCommentsDao().loadAll();
  }

  /**
   * Never returns null: if the table read throws SQLiteException, an empty list is returned, so
   * SODeviceSettings.getCategories simply yields no ids.
   */
  public static List<push_category> getPushCategories(){
    List<push_category> cats = null;
    try {
      cats = getPushCategoryDao().loadAll();
    } catch (SQLiteException e) {
      cats = new ArrayList<push_category>();
    }
    return cats;
  }

  public static lists_categories getCategory(long id) {
    return getCategoriesDao().queryBuilder().where(lists_categoriesDao.Properties.Id.eq(id)).unique();
  }


  /**
   * Each DAO getter fetches its DAO from the session held by Cache on every call. None of them
   * keeps a reference.
   */
  protected static lists_categoriesDao getCategoriesDao() {
    return Cache.getDaoSession().getLists_categoriesDao();
  }

  protected static commentsDao getCommentsDao() {
    return Cache.getDaoSession().getCommentsDao();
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

  protected static objects_categoryDao getObjectsCategoryDao() {
    return Cache.getDaoSession().getObjects_categoryDao();
  }

  protected static menusDao getMenusDao() {
    return Cache.getDaoSession().getMenusDao();
  }

  protected static listsDao getListsDao() {
    return Cache.getDaoSession().getListsDao();
  }

  protected static lists_elementsDao getListsElementsDao() {
    return Cache.getDaoSession().getLists_elementsDao();
  }

  protected static pagesDao getPagesDao() {
    return Cache.getDaoSession().getPagesDao();
  }

  protected static push_categoryDao getPushCategoryDao() {
    return Cache.getDaoSession().getPush_categoryDao();
  }


  private static final Comparator<menus> COMPARATOR = new Comparator<menus>() {
    @Override
    public int compare(menus l, menus r) {
      return r.getPriority() == l.getPriority() ?
          l.getName().compareToIgnoreCase(r.getName()) : (r.getPriority() - l.getPriority());
    }
  };

}
