/*
 * Builds one greenDAO session over a single SQLite database with a DAO for each of four entity
 * types. The constructor takes each DAO's config from the shared map, clones it, gives the clone
 * an identity scope of the requested type, builds the DAO on that clone and registers it under its
 * entity class. clear() empties the four in-memory identity caches and leaves the database rows as
 * they are.
 */
package pl.wm.localdatabase;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig local_commentsDaoConfig;
    private final DaoConfig favouritesDaoConfig;
    private final DaoConfig votesDaoConfig;
    private final DaoConfig weather_dayDaoConfig;

    private final local_commentsDao local_commentsDao;
    private final favouritesDao favouritesDao;
    private final votesDao votesDao;
    private final weather_dayDao weather_dayDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning keeps the identity scope set up on the next line private to this session, so
        // sessions built from the same map do not share cached entities. If the map has no entry
        // for the DAO class, get returns null and the clone call throws NullPointerException.
        local_commentsDaoConfig = daoConfigMap.get(local_commentsDao.class).clone();
        local_commentsDaoConfig.initIdentityScope(type);

        favouritesDaoConfig = daoConfigMap.get(favouritesDao.class).clone();
        favouritesDaoConfig.initIdentityScope(type);

        votesDaoConfig = daoConfigMap.get(votesDao.class).clone();
        votesDaoConfig.initIdentityScope(type);

        weather_dayDaoConfig = daoConfigMap.get(weather_dayDao.class).clone();
        weather_dayDaoConfig.initIdentityScope(type);

        // Each DAO receives its configured clone and this session, so it works with the identity
        // scope chosen above.
        local_commentsDao = new local_commentsDao(local_commentsDaoConfig, this);
        favouritesDao = new favouritesDao(favouritesDaoConfig, this);
        votesDao = new votesDao(votesDaoConfig, this);
        weather_dayDao = new weather_dayDao(weather_dayDaoConfig, this);

        // Registering maps each entity class to its DAO, so the base session's generic calls such
        // as insert(entity) reach the right DAO.
        registerDao(local_comments.class, local_commentsDao);
        registerDao(favourites.class, favouritesDao);
        registerDao(votes.class, votesDao);
        registerDao(weather_day.class, weather_dayDao);
    }
    
    /**
     * Only cached entity instances are dropped; nothing is deleted from the database.
     */
    public void clear() {
        local_commentsDaoConfig.getIdentityScope().clear();
        favouritesDaoConfig.getIdentityScope().clear();
        votesDaoConfig.getIdentityScope().clear();
        weather_dayDaoConfig.getIdentityScope().clear();
    }

    public local_commentsDao getLocal_commentsDao() {
        return local_commentsDao;
    }

    public favouritesDao getFavouritesDao() {
        return favouritesDao;
    }

    public votesDao getVotesDao() {
        return votesDao;
    }

    public weather_dayDao getWeather_dayDao() {
        return weather_dayDao;
    }

}
