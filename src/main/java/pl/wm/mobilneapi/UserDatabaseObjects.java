/*
 * Static helpers over the UserCache session for three local tables: comments, favourites keyed by
 * module and item id, and votes. Every method fetches its DAO from UserCache.getDaoSession on each
 * call, so UserCache.initialize must have run first. Lookups that end in unique() expect at most
 * one matching row.
 */
package pl.wm.mobilneapi;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import pl.wm.database.lists_elements;
import pl.wm.localdatabase.favourites;
import pl.wm.localdatabase.favouritesDao;
import pl.wm.localdatabase.local_comments;
import pl.wm.localdatabase.local_commentsDao;
import pl.wm.localdatabase.votes;
import pl.wm.localdatabase.votesDao;

/**
 * Ta klasa ma obsługiwać bazy danych wykorzystywane przez użytkownika aplikacji - obecnie lokalna baza dla komentarzy oraz ulubionych.
 *
 */
public class UserDatabaseObjects {

	//COMMENTS
	private static local_commentsDao getLocal_commentsDao(){
		return UserCache.getDaoSession().getLocal_commentsDao();
	}

	public static void addComment(local_comments newComment){
		getLocal_commentsDao().insertOrReplaceInTx(newComment);
	}

	/**
	 * Returns null when no comment has this id.
	 */
	public static local_comments getComment(long commentId){
		return getLocal_commentsDao().queryBuilder().where(local_commentsDao.Properties.Id.eq(commentId)).unique();
	}

	public static local_comments getComment(String module, long itemId, long userId){
		QueryBuilder<local_comments> qb = getLocal_commentsDao().queryBuilder();
		// greenDAO's unique returns null when no row matches module, item and user, and throws
		// when more than one row does.
		return qb.where(qb.and(local_commentsDao.Properties.Module.eq(module), local_commentsDao.Properties.Item_id.eq(itemId),
				local_commentsDao.Properties.Appuser_id.eq(userId))).unique();
	}

	/**
	 * Takes the id of the first row that loadAll returns, or 0 when the table is empty; that id is
	 * the lowest only if loadAll's order puts the lowest row first.
	 */
	public static long getLowestId(){
		List<local_comments> comments = getComments();
		if (comments != null && comments.size() != 0) {
			return comments.get(0).getId();
		} else {
			return 0;
		}
	}
	
	public static List<local_comments> getComments(String module, long itemId){
		QueryBuilder<local_comments> qb = getLocal_commentsDao().queryBuilder();
		// Rows whose Deleted equals 1 are left out; a NULL Deleted also fails the SQL comparison,
		// so those rows are left out too.
		return qb.where(qb.and(local_commentsDao.Properties.Module.eq(module), local_commentsDao.Properties.Item_id.eq(itemId), local_commentsDao.Properties.Deleted.notEq(1))).list();
	}
	
	public static void deleteComments(String module, long itemId){
		// Deletes only the rows that getComments(module, itemId) returns, so rows already flagged
		// Deleted stay in the table.
		getLocal_commentsDao().deleteInTx(getComments(module, itemId));
	}
	
	public static void deleteCommentById(long comment_id){
		getLocal_commentsDao().deleteByKeyInTx(comment_id);
	}

	public static List<local_comments> getComments(){
		return getLocal_commentsDao().loadAll();
	}
	
	public static void deleteAllComments(){
		getLocal_commentsDao().deleteAll();
	}

	//FAVOURITES
	private static favouritesDao getFavouritesDao(){
		return UserCache.getDaoSession().getFavouritesDao();
	}
	
	/**
	 * True when any favourite row matches the module and item; like getFavourite, it expects no
	 * duplicates.
	 */
	public static boolean isFavourite(String module, long itemId) {
		QueryBuilder<favourites> qb = getFavouritesDao().queryBuilder();
		favourites favList = qb.where(qb.and(favouritesDao.Properties.Module.eq(module),
				favouritesDao.Properties.Item_id.eq(itemId))).build().unique();
		return favList != null;
	}

	public static favourites getFavourite(String module, long itemId) {
		QueryBuilder<favourites> qb = getFavouritesDao().queryBuilder();
		return qb.where(qb.and(favouritesDao.Properties.Module.eq(module),
				favouritesDao.Properties.Item_id.eq(itemId))).unique();
	}
	
	public static List<favourites> getAllFavourites(String module) {
		return getFavouritesDao().queryBuilder().where(favouritesDao.Properties.Module.eq(module)).build().list();
	}

	public static void setFavourite(boolean isFavourite, final String module, final long itemId) {
		if (isFavourite) {
			addToFavourites(module, itemId);
		} else {
			removeFromFavourites(module, itemId);
		}
	}

	private static void removeFromFavourites(String module, long itemId) {
		// Item ids below 1 are ignored, both when adding and when removing.
		if (itemId >= 1) {
			QueryBuilder<favourites> qb = getFavouritesDao().queryBuilder();
			favourites favouriteItem = qb.where(favouritesDao.Properties.Module.eq(module), favouritesDao.Properties.Item_id.eq(itemId)).build().unique();
			if (favouriteItem != null) {
				getFavouritesDao().delete(favouriteItem);
			}
		}
	}
	
	private static void addToFavourites(String module, long itemId) {
		if (itemId >= 1) {
			QueryBuilder<favourites> qb = getFavouritesDao().queryBuilder();
			favourites favouriteItem = qb.where(favouritesDao.Properties.Module.eq(module), favouritesDao.Properties.Item_id.eq(itemId)).build().unique();
			// An existing row is written back unchanged by insertOrReplace, so adding the same
			// item again never creates a second favourite.
			if(favouriteItem == null) {
				favouriteItem = new favourites();
				favouriteItem.setModule(module);
				favouriteItem.setItem_id(itemId);
			}
			getFavouritesDao().insertOrReplace(favouriteItem);
		}
	}

	//VOTES
	private static votesDao getVotesDao(){
		return UserCache.getDaoSession().getVotesDao();
	}

	public static void saveVotes(final List<votes> votesList){
		// run is called directly, so the transaction finishes on the caller's thread before
		// saveVotes returns.
		new Runnable() {

			@Override
			public void run() {
				getVotesDao().insertOrReplaceInTx(votesList);
			}
		}.run();
	}

	public static boolean hasUserVoted(Long user_id, lists_elements element){
		// Null or -1 means there is no user, so no query is made.
		if (user_id == null || user_id == -1) {
			return false;
		}
		QueryBuilder<votes> qb = getVotesDao().queryBuilder();
		// Matches any vote by the user in the element's list, whichever element the vote was for.
		List<votes> list = qb.where(qb.and(votesDao.Properties.Appuser_id.eq(user_id), votesDao.Properties.List_id.eq(element.getList_id()))).list();
		if(list.size() > 0){
			return true;
		}
		else{
			return false;
		}
	}

	public static boolean hasUserVotedForThis(Long user_id, lists_elements element){
		if (user_id == null || user_id == -1) {
			return false;
		}
		QueryBuilder<votes> qb = getVotesDao().queryBuilder();
		// Also matches the element id. For example, a user who voted for element 5 in list 2 gets
		// true here only for element 5, while hasUserVoted returns true for every element of list
		// 2.
		List<votes> list = qb.where(qb.and(votesDao.Properties.Appuser_id.eq(user_id), votesDao.Properties.List_id.eq(element.getList_id()),
				votesDao.Properties.List_element_id.eq(element.getId()))).list();
		if(list.size() > 0){
			return true;
		}
		else{
			return false;
		}
	}
}
