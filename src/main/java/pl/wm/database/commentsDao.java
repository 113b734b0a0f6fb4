/*
 * greenDAO mapper between the COMMENTS SQLite table and comments objects. Properties fixes each
 * column's ordinal, which is the cursor offset in readEntity and one less than the bind index in
 * bindValues. The ADDED and MODIFIED dates go through DateTimeConverter and are stored as TEXT.
 * Two lazily built, cached queries list one item's comments for a given module name.
 */
package pl.wm.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

import pl.wm.mobilneapi.dao.DateTimeConverter;

public class commentsDao extends AbstractDao<comments, Long> {

    public static final String TABLENAME = "COMMENTS";

    /**
     * Separate converter instances per date column. bindValues turns a Date into the stored TEXT,
     * and readEntity turns it back.
     */
    private final DateTimeConverter addedConverter = new DateTimeConverter();
    private final DateTimeConverter modifiedConverter = new DateTimeConverter();

    /**
     * Each ordinal must equal the column position in createTable and the cursor offset in
     * readEntity. Added and Modified are typed String because their column holds converted text
     * rather than a Date.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property Module = new Property(1, String.class, "module", false, "MODULE");
        public final static Property Item_id = new Property(2, Long.class, "item_id", false, "ITEM_ID");
        public final static Property Appuser_id = new Property(3, Long.class, "appuser_id", false, "APPUSER_ID");
        public final static Property Added = new Property(4, String.class, "added", false, "ADDED");
        public final static Property Modified = new Property(5, String.class, "modified", false, "MODIFIED");
        public final static Property Author = new Property(6, String.class, "author", false, "AUTHOR");
        public final static Property Title = new Property(7, String.class, "title", false, "TITLE");
        public final static Property Text = new Property(8, String.class, "text", false, "TEXT");
        public final static Property Score = new Property(9, Integer.class, "score", false, "SCORE");
        public final static Property Deleted = new Property(10, Integer.class, "deleted", false, "DELETED");
    }

    /**
     * Built on first use under the DAO's lock, then reused for every later call.
     */
    private Query<comments> lists_elements_CommentsListQuery;
    private Query<comments> objects_CommentsListQuery;

    public commentsDao(DaoConfig config) {
        super(config);
    }

    public commentsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and is a no-op
        // when the table is present. Otherwise it fails on an existing table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENTS\" (" + //
                "\"ID\" INTEGER PRIMARY KEY ," + // 0: id
                "\"MODULE\" TEXT," + // 1: module
                "\"ITEM_ID\" INTEGER," + // 2: item_id
                "\"APPUSER_ID\" INTEGER," + // 3: appuser_id
                "\"ADDED\" TEXT," + // 4: added
                "\"MODIFIED\" TEXT," + // 5: modified
                "\"AUTHOR\" TEXT," + // 6: author
                "\"TITLE\" TEXT," + // 7: title
                "\"TEXT\" TEXT," + // 8: text
                "\"SCORE\" INTEGER," + // 9: score
                "\"DELETED\" INTEGER);"); // 10: deleted
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENTS\"";
        db.execSQL(sql);
    }

    /**
     * @inheritdoc
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, comments entity) {
        // The statement is reused across rows. Clearing first turns every field skipped below into
        // SQL NULL instead of the previous row's value.
        stmt.clearBindings();

        // A null id is left unbound, so SQLite assigns the INTEGER PRIMARY KEY on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String module = entity.getModule();
        if (module != null) {
            stmt.bindString(2, module);
        }

        Long item_id = entity.getItem_id();
        if (item_id != null) {
            stmt.bindLong(3, item_id);
        }

        Long appuser_id = entity.getAppuser_id();
        if (appuser_id != null) {
            stmt.bindLong(4, appuser_id);
        }

        // Dates are bound as converter strings at indexes 5 and 6, matching the TEXT columns ADDED
        // and MODIFIED.
        Date added = entity.getAdded();
        if (added != null) {
            stmt.bindString(5, addedConverter.convertToDatabaseValue(added));
        }

        Date modified = entity.getModified();
        if (modified != null) {
            stmt.bindString(6, modifiedConverter.convertToDatabaseValue(modified));
        }

        String author = entity.getAuthor();
        if (author != null) {
            stmt.bindString(7, author);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(8, title);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(9, text);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(10, score);
        }

        Integer deleted = entity.getDeleted();
        if (deleted != null) {
            stmt.bindLong(11, deleted);
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the row slice starting at offset; a NULL column gives a
        // null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /**
     * @inheritdoc
     */
    @Override
    public comments readEntity(Cursor cursor, int offset) {
        // Each value is read at offset plus its Properties ordinal. NULL columns become null
        // fields, and the date texts pass back through the converters.
        comments entity = new comments( //
                cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // module
                cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // item_id
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // appuser_id
                cursor.isNull(offset + 4) ? null : addedConverter.convertToEntityProperty(cursor.getString(offset + 4)), // added
                cursor.isNull(offset + 5) ? null : modifiedConverter.convertToEntityProperty(cursor.getString(offset + 5)), // modified
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // author
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // title
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // text
                cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // score
                cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // deleted
        );
        return entity;
    }

    /**
     * @inheritdoc
     */
    @Override
    public void readEntity(Cursor cursor, comments entity, int offset) {
        // Overwrites every field of an existing instance from the cursor, including setting fields
        // to null for NULL columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModule(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setItem_id(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setAppuser_id(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setAdded(cursor.isNull(offset + 4) ? null : addedConverter.convertToEntityProperty(cursor.getString(offset + 4)));
        entity.setModified(cursor.isNull(offset + 5) ? null : modifiedConverter.convertToEntityProperty(cursor.getString(offset + 5)));
        entity.setAuthor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTitle(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setText(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setScore(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setDeleted(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
    }

    /**
     * @inheritdoc
     */
    @Override
    protected Long updateKeyAfterInsert(comments entity, long rowId) {
        // The ID column is INTEGER PRIMARY KEY, so SQLite's rowid is the id. Writing it back gives
        // a newly inserted entity its key.
        entity.setId(rowId);
        return rowId;
    }

    /**
     * @inheritdoc
     */
    @Override
    public Long getKey(comments entity) {
        // Returns null both for a null entity and for an entity that has not been inserted yet.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * @inheritdoc
     */
    @Override
    protected boolean isEntityUpdateable() {
        // True lets greenDAO refresh and update existing instances in place.
        return true;
    }

    /**
     * Internal query to resolve the comments to-many relationship of lists_elements.
     */
    public List<comments> _queryLists_elements_CommentsList(Long item_id) {
        // The lock ensures only one thread builds the shared query; later calls skip the block
        // once the field is set.
        synchronized (this) {
            if (lists_elements_CommentsListQuery == null) {
                QueryBuilder<comments> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0 for ITEM_ID, and each call fills it with
                // item_id. MODULE is fixed to "list_element", so the result holds only that item's
                // list-element comments.
                queryBuilder.where(Properties.Item_id.eq(null), Properties.Module.eq("list_element"));
                lists_elements_CommentsListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // does not disturb another thread's call.
        Query<comments> query = lists_elements_CommentsListQuery.forCurrentThread();
        query.setParameter(0, item_id);
        return query.list();
    }

    /**
     * Internal query to resolve the comments to-many relationship of objects.
     */
    public List<comments> _queryObjects_CommentsList(Long item_id) {
        // Same filter on ITEM_ID as the method above, with the objects' module, cached in a
        // separate field.
        synchronized (this) {
            if (objects_CommentsListQuery == null) {
                QueryBuilder<comments> queryBuilder = queryBuilder();
                // Parameter 0 is again the ITEM_ID placeholder, and MODULE is fixed to "object".
                queryBuilder.where(Properties.Item_id.eq(null), Properties.Module.eq("object"));
                objects_CommentsListQuery = queryBuilder.build();
            }
        }
        Query<comments> query = objects_CommentsListQuery.forCurrentThread();
        query.setParameter(0, item_id);
        return query.list();
    }

}
