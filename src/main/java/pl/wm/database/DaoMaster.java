/*
 * Defines the SQLite schema for 26 entity tables and is where greenDAO sessions come from. An
 * OpenHelper subclass opens the database file and builds every table when the database is first
 * created, while DevOpenHelper rebuilds them, empty, when the version rises. The DaoMaster
 * constructor takes the opened database and registers one DaoConfig per DAO class in the inherited
 * daoConfigMap, and newSession hands that map to each DaoSession. Calls must go in that order:
 * open through a helper, wrap the database in a DaoMaster, then create sessions.
 */
package pl.wm.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/ 
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given to SQLiteOpenHelper as the database version; raising it makes Android call onUpgrade
     * on databases still at the old value, which in DevOpenHelper wipes all tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        objects_contentDao.createTable(db, ifNotExists);
        objects_categoryDao.createTable(db, ifNotExists);
        lists_elementsDao.createTable(db, ifNotExists);
        lists_categoriesDao.createTable(db, ifNotExists);
        lists_elements_objectsDao.createTable(db, ifNotExists);
        contact_categoryDao.createTable(db, ifNotExists);
        objects_imagesDao.createTable(db, ifNotExists);
        eventsDao.createTable(db, ifNotExists);
        menusDao.createTable(db, ifNotExists);
        listsDao.createTable(db, ifNotExists);
        events_typeDao.createTable(db, ifNotExists);
        areaDao.createTable(db, ifNotExists);
        geo_districtDao.createTable(db, ifNotExists);
        objectsDao.createTable(db, ifNotExists);
        pagesDao.createTable(db, ifNotExists);
        pages_has_areasDao.createTable(db, ifNotExists);
        pages_imagesDao.createTable(db, ifNotExists);
        pages_buttonsDao.createTable(db, ifNotExists);
        buttonsDao.createTable(db, ifNotExists);
        lists_elements_buttonsDao.createTable(db, ifNotExists);
        commentsDao.createTable(db, ifNotExists);
        events_programDao.createTable(db, ifNotExists);
        configDao.createTable(db, ifNotExists);
        push_categoryDao.createTable(db, ifNotExists);
        events_program_lists_elementsDao.createTable(db, ifNotExists);
        apps_codesDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        objects_contentDao.dropTable(db, ifExists);
        objects_categoryDao.dropTable(db, ifExists);
        lists_elementsDao.dropTable(db, ifExists);
        lists_categoriesDao.dropTable(db, ifExists);
        lists_elements_objectsDao.dropTable(db, ifExists);
        contact_categoryDao.dropTable(db, ifExists);
        objects_imagesDao.dropTable(db, ifExists);
        eventsDao.dropTable(db, ifExists);
        menusDao.dropTable(db, ifExists);
        listsDao.dropTable(db, ifExists);
        events_typeDao.dropTable(db, ifExists);
        areaDao.dropTable(db, ifExists);
        geo_districtDao.dropTable(db, ifExists);
        objectsDao.dropTable(db, ifExists);
        pagesDao.dropTable(db, ifExists);
        pages_has_areasDao.dropTable(db, ifExists);
        pages_imagesDao.dropTable(db, ifExists);
        pages_buttonsDao.dropTable(db, ifExists);
        buttonsDao.dropTable(db, ifExists);
        lists_elements_buttonsDao.dropTable(db, ifExists);
        commentsDao.dropTable(db, ifExists);
        events_programDao.dropTable(db, ifExists);
        configDao.dropTable(db, ifExists);
        push_categoryDao.dropTable(db, ifExists);
        events_program_lists_elementsDao.dropTable(db, ifExists);
        apps_codesDao.dropTable(db, ifExists);
    }
    
    /**
     * Abstract because SQLiteOpenHelper requires onUpgrade, which is left to subclasses; the
     * version is fixed to SCHEMA_VERSION.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is enough here since Android calls onCreate only for a database that has not
            // been created yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops every table, then reuses onCreate, so after an upgrade the schema is current
            // but every table is empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Expects an open database, usually from an OpenHelper. Each registerDaoClass call builds a
     * DaoConfig from that DAO's table and column metadata and stores it under the DAO class;
     * DaoSession looks up every one of these, so a DAO missing here makes session construction
     * throw.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(objects_contentDao.class);
        registerDaoClass(objects_categoryDao.class);
        registerDaoClass(lists_elementsDao.class);
        registerDaoClass(lists_categoriesDao.class);
        registerDaoClass(lists_elements_objectsDao.class);
        registerDaoClass(contact_categoryDao.class);
        registerDaoClass(objects_imagesDao.class);
        registerDaoClass(eventsDao.class);
        registerDaoClass(menusDao.class);
        registerDaoClass(listsDao.class);
        registerDaoClass(events_typeDao.class);
        registerDaoClass(areaDao.class);
        registerDaoClass(geo_districtDao.class);
        registerDaoClass(objectsDao.class);
        registerDaoClass(pagesDao.class);
        registerDaoClass(pages_has_areasDao.class);
        registerDaoClass(pages_imagesDao.class);
        registerDaoClass(pages_buttonsDao.class);
        registerDaoClass(buttonsDao.class);
        registerDaoClass(lists_elements_buttonsDao.class);
        registerDaoClass(commentsDao.class);
        registerDaoClass(events_programDao.class);
        registerDaoClass(configDao.class);
        registerDaoClass(push_categoryDao.class);
        registerDaoClass(events_program_lists_elementsDao.class);
        registerDaoClass(apps_codesDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same key twice returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick another caching mode for each session.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
