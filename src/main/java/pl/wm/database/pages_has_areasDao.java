/*
 * Maps pages_has_areas links to and from the PAGES_HAS_AREAS SQLite table. The table has two
 * nullable INTEGER columns and no primary key, so the key type is Void and every key method
 * returns null. Column order is shared by the Properties ordinals, the bind positions (one higher,
 * because SQLite binds from 1) and the cursor offsets, so a new column must take the same position
 * in all three.
 */
package pl.wm.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class pages_has_areasDao extends AbstractDao<pages_has_areas, Void> {

    public static final String TABLENAME = "PAGES_HAS_AREAS";

    /**
     * Properties of entity pages_has_areas.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the cursor offsets used in both readEntity methods.
         */
        public final static Property Page_id = new Property(0, Long.class, "page_id", false, "PAGE_ID");
        public final static Property Area_id = new Property(1, Long.class, "area_id", false, "AREA_ID");
    }


    public pages_has_areasDao(DaoConfig config) {
        super(config);
    }
    
    public pages_has_areasDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists set, the create does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"PAGES_HAS_AREAS\" (" + //
                "\"PAGE_ID\" INTEGER," + // 0: page_id
                "\"AREA_ID\" INTEGER);"); // 1: area_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PAGES_HAS_AREAS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, pages_has_areas entity) {
        // The statement is reused, so clearing matters: a null id is simply not bound and must
        // then read as NULL, not as the previous row's value.
        stmt.clearBindings();
 
        Long page_id = entity.getPage_id();
        if (page_id != null) {
            stmt.bindLong(1, page_id);
        }
 
        Long area_id = entity.getArea_id();
        if (area_id != null) {
            stmt.bindLong(2, area_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column, so there is nothing to read.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public pages_has_areas readEntity(Cursor cursor, int offset) {
        // Reads two columns starting at offset and turns SQL NULL into a null Long instead of 0.
        pages_has_areas entity = new pages_has_areas( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // page_id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // area_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, pages_has_areas entity, int offset) {
        // Fills an existing instance using the same offsets and null handling as the constructor
        // path.
        entity.setPage_id(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setArea_id(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(pages_has_areas entity, long rowId) {
        // The SQLite row id is not stored anywhere, because the entity has no key field.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(pages_has_areas entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

}
