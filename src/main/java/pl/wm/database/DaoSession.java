/*
 * Builds and holds one DAO per entity table for a single unit of work over the database. The
 * constructor copies each DaoConfig from the map that DaoMaster filled, gives each copy its own
 * identity scope of the requested type, then creates the DAOs with those copies and registers each
 * under its entity class so the inherited generic methods can route an entity to its DAO. The
 * config copies stay in fields because clear() empties their caches. The getters hand out the
 * DAOs, which all share this session's database connection and caches.
 */
package pl.wm.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session holding one DAO instance per entity.
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries the identity scope (object cache)
     * that this session's DAO for that table reads from and that clear() empties.
     */
    private final DaoConfig objects_contentDaoConfig;
    private final DaoConfig objects_categoryDaoConfig;
    private final DaoConfig lists_elementsDaoConfig;
    private final DaoConfig lists_categoriesDaoConfig;
    private final DaoConfig lists_elements_objectsDaoConfig;
    private final DaoConfig contact_categoryDaoConfig;
    private final DaoConfig objects_imagesDaoConfig;
    private final DaoConfig eventsDaoConfig;
    private final DaoConfig menusDaoConfig;
    private final DaoConfig listsDaoConfig;
    private final DaoConfig events_typeDaoConfig;
    private final DaoConfig areaDaoConfig;
    private final DaoConfig geo_districtDaoConfig;
    private final DaoConfig objectsDaoConfig;
    private final DaoConfig pagesDaoConfig;
    private final DaoConfig pages_has_areasDaoConfig;
    private final DaoConfig pages_imagesDaoConfig;
    private final DaoConfig pages_buttonsDaoConfig;
    private final DaoConfig buttonsDaoConfig;
    private final DaoConfig lists_elements_buttonsDaoConfig;
    private final DaoConfig commentsDaoConfig;
    private final DaoConfig events_programDaoConfig;
    private final DaoConfig configDaoConfig;
    private final DaoConfig push_categoryDaoConfig;
    private final DaoConfig events_program_lists_elementsDaoConfig;
    private final DaoConfig apps_codesDaoConfig;

    /**
     * Created once in the constructor and never replaced, so every getter call returns the same
     * DAO, bound to this session's caches.
     */
    private final objects_contentDao objects_contentDao;
    private final objects_categoryDao objects_categoryDao;
    private final lists_elementsDao lists_elementsDao;
    private final lists_categoriesDao lists_categoriesDao;
    private final lists_elements_objectsDao lists_elements_objectsDao;
    private final contact_categoryDao contact_categoryDao;
    private final objects_imagesDao objects_imagesDao;
    private final eventsDao eventsDao;
    private final menusDao menusDao;
    private final listsDao listsDao;
    private final events_typeDao events_typeDao;
    private final areaDao areaDao;
    private final geo_districtDao geo_districtDao;
    private final objectsDao objectsDao;
    private final pagesDao pagesDao;
    private final pages_has_areasDao pages_has_areasDao;
    private final pages_imagesDao pages_imagesDao;
    private final pages_buttonsDao pages_buttonsDao;
    private final buttonsDao buttonsDao;
    private final lists_elements_buttonsDao lists_elements_buttonsDao;
    private final commentsDao commentsDao;
    private final events_programDao events_programDao;
    private final configDao configDao;
    private final push_categoryDao push_categoryDao;
    private final events_program_lists_elementsDao events_program_lists_elementsDao;
    private final apps_codesDao apps_codesDao;

    /**
     * The map must hold an entry for every DAO class used below, as the DaoMaster constructor
     * fills it; a missing entry makes get return null and the clone call throw. The db is the
     * connection the master holds, so all sessions from one master read and write the same
     * database.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // Stores the database in the base session, where the generic entity methods and the
        // transaction helpers use it.
        super(db);

        // Cloning leaves the master's config untouched, so initIdentityScope installs a cache only
        // in this session's copy. With IdentityScopeType.Session, loading row 5 of this table
        // twice in this session yields one object, while another session loading row 5 gets an
        // object of its own.
        objects_contentDaoConfig = daoConfigMap.get(objects_contentDao.class).clone();
        objects_contentDaoConfig.initIdentityScope(type);

        objects_categoryDaoConfig = daoConfigMap.get(objects_categoryDao.class).clone();
        objects_categoryDaoConfig.initIdentityScope(type);

        lists_elementsDaoConfig = daoConfigMap.get(lists_elementsDao.class).clone();
        lists_elementsDaoConfig.initIdentityScope(type);

        lists_categoriesDaoConfig = daoConfigMap.get(lists_categoriesDao.class).clone();
        lists_categoriesDaoConfig.initIdentityScope(type);

        lists_elements_objectsDaoConfig = daoConfigMap.get(lists_elements_objectsDao.class).clone();
        lists_elements_objectsDaoConfig.initIdentityScope(type);

        contact_categoryDaoConfig = daoConfigMap.get(contact_categoryDao.class).clone();
        contact_categoryDaoConfig.initIdentityScope(type);

        objects_imagesDaoConfig = daoConfigMap.get(objects_imagesDao.class).clone();
        objects_imagesDaoConfig.initIdentityScope(type);

        eventsDaoConfig = daoConfigMap.get(eventsDao.class).clone();
        eventsDaoConfig.initIdentityScope(type);

        menusDaoConfig = daoConfigMap.get(menusDao.class).clone();
        menusDaoConfig.initIdentityScope(type);

        listsDaoConfig = daoConfigMap.get(listsDao.class).clone();
        listsDaoConfig.initIdentityScope(type);

        events_typeDaoConfig = daoConfigMap.get(events_typeDao.class).clone();
        events_typeDaoConfig.initIdentityScope(type);

        areaDaoConfig = daoConfigMap.get(areaDao.class).clone();
        areaDaoConfig.initIdentityScope(type);

        geo_districtDaoConfig = daoConfigMap.get(geo_districtDao.class).clone();
        geo_districtDaoConfig.initIdentityScope(type);

        objectsDaoConfig = daoConfigMap.get(objectsDao.class).clone();
        objectsDaoConfig.initIdentityScope(type);

        pagesDaoConfig = daoConfigMap.get(pagesDao.class).clone();
        pagesDaoConfig.initIdentityScope(type);

        pages_has_areasDaoConfig = daoConfigMap.get(pages_has_areasDao.class).clone();
        pages_has_areasDaoConfig.initIdentityScope(type);

        pages_imagesDaoConfig = daoConfigMap.get(pages_imagesDao.class).clone();
        pages_imagesDaoConfig.initIdentityScope(type);

        pages_buttonsDaoConfig = daoConfigMap.get(pages_buttonsDao.class).clone();
        pages_buttonsDaoConfig.initIdentityScope(type);

        buttonsDaoConfig = daoConfigMap.get(buttonsDao.class).clone();
        buttonsDaoConfig.initIdentityScope(type);

        lists_elements_buttonsDaoConfig = daoConfigMap.get(lists_elements_buttonsDao.class).clone();
        lists_elements_buttonsDaoConfig.initIdentityScope(type);

        commentsDaoConfig = daoConfigMap.get(commentsDao.class).clone();
        commentsDaoConfig.initIdentityScope(type);

        events_programDaoConfig = daoConfigMap.get(events_programDao.class).clone();
        events_programDaoConfig.initIdentityScope(type);

        configDaoConfig = daoConfigMap.get(configDao.class).clone();
        configDaoConfig.initIdentityScope(type);

        push_categoryDaoConfig = daoConfigMap.get(push_categoryDao.class).clone();
        push_categoryDaoConfig.initIdentityScope(type);

        events_program_lists_elementsDaoConfig = daoConfigMap.get(events_program_lists_elementsDao.class).clone();
        events_program_lists_elementsDaoConfig.initIdentityScope(type);

        // Last of the 26 clone-then-init pairs. A new table needs its own pair here, a field, a
        // DAO construction, a registerDao line, a clear() line and a getter, plus registration in
        // DaoMaster.
        apps_codesDaoConfig = daoConfigMap.get(apps_codesDao.class).clone();
        apps_codesDaoConfig.initIdentityScope(type);

        // Each DAO reads its config's identity scope when constructed, so initIdentityScope must
        // run before the matching new call; otherwise that DAO would work without a cache. Passing
        // this gives each DAO access to the session, through which entities with relations can
        // reach the other DAOs.
        objects_contentDao = new objects_contentDao(objects_contentDaoConfig, this);
        objects_categoryDao = new objects_categoryDao(objects_categoryDaoConfig, this);
        lists_elementsDao = new lists_elementsDao(lists_elementsDaoConfig, this);
        lists_categoriesDao = new lists_categoriesDao(lists_categoriesDaoConfig, this);
        lists_elements_objectsDao = new lists_elements_objectsDao(lists_elements_objectsDaoConfig, this);
        contact_categoryDao = new contact_categoryDao(contact_categoryDaoConfig, this);
        objects_imagesDao = new objects_imagesDao(objects_imagesDaoConfig, this);
        eventsDao = new eventsDao(eventsDaoConfig, this);
        menusDao = new menusDao(menusDaoConfig, this);
        listsDao = new listsDao(listsDaoConfig, this);
        events_typeDao = new events_typeDao(events_typeDaoConfig, this);
        areaDao = new areaDao(areaDaoConfig, this);
        geo_districtDao = new geo_districtDao(geo_districtDaoConfig, this);
        objectsDao = new objectsDao(objectsDaoConfig, this);
        pagesDao = new pagesDao(pagesDaoConfig, this);
        pages_has_areasDao = new pages_has_areasDao(pages_has_areasDaoConfig, this);
        pages_imagesDao = new pages_imagesDao(pages_imagesDaoConfig, this);
        pages_buttonsDao = new pages_buttonsDao(pages_buttonsDaoConfig, this);
        buttonsDao = new buttonsDao(buttonsDaoConfig, this);
        lists_elements_buttonsDao = new lists_elements_buttonsDao(lists_elements_buttonsDaoConfig, this);
        commentsDao = new commentsDao(commentsDaoConfig, this);
        events_programDao = new events_programDao(events_programDaoConfig, this);
        configDao = new configDao(configDaoConfig, this);
        push_categoryDao = new push_categoryDao(push_categoryDaoConfig, this);
        events_program_lists_elementsDao = new events_program_lists_elementsDao(events_program_lists_elementsDaoConfig, this);
        apps_codesDao = new apps_codesDao(apps_codesDaoConfig, this);

        // Maps each entity class to its DAO. Inherited generic methods such as insert(entity) or
        // load(Class, key) find the DAO here by the entity's class, so an entity class left out of
        // this list could only be handled through its own DAO.
        registerDao(objects_content.class, objects_contentDao);
        registerDao(objects_category.class, objects_categoryDao);
        registerDao(lists_elements.class, lists_elementsDao);
        registerDao(lists_categories.class, lists_categoriesDao);
        registerDao(lists_elements_objects.class, lists_elements_objectsDao);
        registerDao(contact_category.class, contact_categoryDao);
        registerDao(objects_images.class, objects_imagesDao);
        registerDao(events.class, eventsDao);
        registerDao(menus.class, menusDao);
        registerDao(lists.class, listsDao);
        registerDao(events_type.class, events_typeDao);
        registerDao(area.class, areaDao);
        registerDao(geo_district.class, geo_districtDao);
        registerDao(objects.class, objectsDao);
        registerDao(pages.class, pagesDao);
        registerDao(pages_has_areas.class, pages_has_areasDao);
        registerDao(pages_images.class, pages_imagesDao);
        registerDao(pages_buttons.class, pages_buttonsDao);
        registerDao(buttons.class, buttonsDao);
        registerDao(lists_elements_buttons.class, lists_elements_buttonsDao);
        registerDao(comments.class, commentsDao);
        registerDao(events_program.class, events_programDao);
        registerDao(config.class, configDao);
        registerDao(push_category.class, push_categoryDao);
        registerDao(events_program_lists_elements.class, events_program_lists_elementsDao);
        registerDao(apps_codes.class, apps_codesDao);
    }
    
    /**
     * Empties every table's identity scope without touching any rows. Objects loaded earlier stay
     * usable in memory but are no longer handed out by later loads: loading row 5 before and after
     * clear gives two different objects, and the second one reflects what the database holds now.
     * This matters after writes made outside these DAOs, such as raw SQL, which a cached object
     * would not show.
     */
    public void clear() {
        objects_contentDaoConfig.getIdentityScope().clear();
        objects_categoryDaoConfig.getIdentityScope().clear();
        lists_elementsDaoConfig.getIdentityScope().clear();
        lists_categoriesDaoConfig.getIdentityScope().clear();
        lists_elements_objectsDaoConfig.getIdentityScope().clear();
        contact_categoryDaoConfig.getIdentityScope().clear();
        objects_imagesDaoConfig.getIdentityScope().clear();
        eventsDaoConfig.getIdentityScope().clear();
        menusDaoConfig.getIdentityScope().clear();
        listsDaoConfig.getIdentityScope().clear();
        events_typeDaoConfig.getIdentityScope().clear();
        areaDaoConfig.getIdentityScope().clear();
        geo_districtDaoConfig.getIdentityScope().clear();
        objectsDaoConfig.getIdentityScope().clear();
        pagesDaoConfig.getIdentityScope().clear();
        pages_has_areasDaoConfig.getIdentityScope().clear();
        pages_imagesDaoConfig.getIdentityScope().clear();
        pages_buttonsDaoConfig.getIdentityScope().clear();
        buttonsDaoConfig.getIdentityScope().clear();
        lists_elements_buttonsDaoConfig.getIdentityScope().clear();
        commentsDaoConfig.getIdentityScope().clear();
        events_programDaoConfig.getIdentityScope().clear();
        configDaoConfig.getIdentityScope().clear();
        push_categoryDaoConfig.getIdentityScope().clear();
        events_program_lists_elementsDaoConfig.getIdentityScope().clear();
        apps_codesDaoConfig.getIdentityScope().clear();
    }

    /**
     * The getters only return the DAOs built in the constructor. Each DAO works against this
     * session's caches, so an object loaded through getObjects_contentDao() and one loaded through
     * the same DAO type of another session are separate instances even for the same row.
     */
    public objects_contentDao getObjects_contentDao() {
        return objects_contentDao;
    }

    public objects_categoryDao getObjects_categoryDao() {
        return objects_categoryDao;
    }

    public lists_elementsDao getLists_elementsDao() {
        return lists_elementsDao;
    }

    public lists_categoriesDao getLists_categoriesDao() {
        return lists_categoriesDao;
    }

    public lists_elements_objectsDao getLists_elements_objectsDao() {
        return lists_elements_objectsDao;
    }

    public contact_categoryDao getContact_categoryDao() {
        return contact_categoryDao;
    }

    public objects_imagesDao getObjects_imagesDao() {
        return objects_imagesDao;
    }

    public eventsDao getEventsDao() {
        return eventsDao;
    }

    public menusDao getMenusDao() {
        return menusDao;
    }

    public listsDao getListsDao() {
        return listsDao;
    }

    public events_typeDao getEvents_typeDao() {
        return events_typeDao;
    }

    public areaDao getAreaDao() {
        return areaDao;
    }

    public geo_districtDao getGeo_districtDao() {
        return geo_districtDao;
    }

    public objectsDao getObjectsDao() {
        return objectsDao;
    }

    public pagesDao getPagesDao() {
        return pagesDao;
    }

    public pages_has_areasDao getPages_has_areasDao() {
        return pages_has_areasDao;
    }

    public pages_imagesDao getPages_imagesDao() {
        return pages_imagesDao;
    }

    public pages_buttonsDao getPages_buttonsDao() {
        return pages_buttonsDao;
    }

    public buttonsDao getButtonsDao() {
        return buttonsDao;
    }

    public lists_elements_buttonsDao getLists_elements_buttonsDao() {
        return lists_elements_buttonsDao;
    }

    public commentsDao getCommentsDao() {
        return commentsDao;
    }

    public events_programDao getEvents_programDao() {
        return events_programDao;
    }

    public configDao getConfigDao() {
        return configDao;
    }

    public push_categoryDao getPush_categoryDao() {
        return push_categoryDao;
    }

    public events_program_lists_elementsDao getEvents_program_lists_elementsDao() {
        return events_program_lists_elementsDao;
    }

    /**
     * Like every getter here, returns the same instance for the whole life of the session; a fresh
     * set of caches needs a new session from DaoMaster.
     */
    public apps_codesDao getApps_codesDao() {
        return apps_codesDao;
    }

}
