/*
 * Maps Course objects to the COURSE table through greenDAO. The static methods create or drop the
 * table, the bindValues pair writes a Course's eleven fields into statement slots 1 to 11, and the
 * readEntity pair rebuilds or refills a Course from a cursor row starting at a given offset. The
 * Properties ordinals tie these together: the slot number is the ordinal plus one, and the cursor
 * column is the offset plus the ordinal. The table has no primary key, so readKey, getKey and
 * updateKeyAfterInsert return null, hasKey returns false, and greenDAO sees each Course as
 * keyless.
 */
package com.valtetro.ets.wikidue.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.valtetro.ets.wikidue.database.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class CourseDao extends AbstractDao<Course, Void> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "COURSE";

    /**
     * Properties of entity Course.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal used for binding and reading, and the false flag marks
         * _id as an ordinary column rather than the primary key.
         */
        public final static Property _id = new Property(0, long.class, "_id", false, "_ID");
        public final static Property UserId = new Property(1, long.class, "userId", false, "USER_ID");
        public final static Property Index = new Property(2, String.class, "index", false, "INDEX");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property Course_hash = new Property(4, String.class, "course_hash", false, "COURSE_HASH");
        public final static Property Course_icon = new Property(5, String.class, "course_icon", false, "COURSE_ICON");
        public final static Property Course_permission = new Property(6, String.class, "course_permission", false, "COURSE_PERMISSION");
        public final static Property Course_name = new Property(7, String.class, "course_name", false, "COURSE_NAME");
        public final static Property Course_index = new Property(8, String.class, "course_index", false, "COURSE_INDEX");
        public final static Property Course_md5 = new Property(9, String.class, "course_md5", false, "COURSE_MD5");
        public final static Property Expire = new Property(10, String.class, "expire", false, "EXPIRE");
    }


    public CourseDao(DaoConfig config) {
        super(config);
    }

    public CourseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists set, calling this on a database that already has the table does nothing
        // instead of raising an SQL error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Every column name is double-quoted, which lets INDEX, an SQL keyword, be used as a
        // column name. Only _ID and USER_ID are NOT NULL, and no column is declared as the primary
        // key.
        db.execSQL("CREATE TABLE " + constraint + "\"COURSE\" (" + //
                "\"_ID\" INTEGER NOT NULL ," + // 0: _id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userId
                "\"INDEX\" TEXT," + // 2: index
                "\"URL\" TEXT," + // 3: url
                "\"COURSE_HASH\" TEXT," + // 4: course_hash
                "\"COURSE_ICON\" TEXT," + // 5: course_icon
                "\"COURSE_PERMISSION\" TEXT," + // 6: course_permission
                "\"COURSE_NAME\" TEXT," + // 7: course_name
                "\"COURSE_INDEX\" TEXT," + // 8: course_index
                "\"COURSE_MD5\" TEXT," + // 9: course_md5
                "\"EXPIRE\" TEXT);"); // 10: expire
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(Database db, boolean ifExists) {
        // For example, dropTable(db, true) runs DROP TABLE IF EXISTS "COURSE", which succeeds even
        // when the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COURSE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Course entity) {
        // Clearing comes first because a null string below gets no bind call. Without it, a reused
        // statement would keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();
        // Slots are 1-based, so _id goes to slot 1 and userId to slot 2; both are primitives and
        // are always bound.
        stmt.bindLong(1, entity.get_id());
        stmt.bindLong(2, entity.getUserId());

        String index = entity.getIndex();
        // A null string is skipped and so is written as NULL; the same pattern repeats for slots 4
        // to 11.
        if (index != null) {
            stmt.bindString(3, index);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String course_hash = entity.getCourse_hash();
        if (course_hash != null) {
            stmt.bindString(5, course_hash);
        }

        String course_icon = entity.getCourse_icon();
        if (course_icon != null) {
            stmt.bindString(6, course_icon);
        }

        String course_permission = entity.getCourse_permission();
        if (course_permission != null) {
            stmt.bindString(7, course_permission);
        }

        String course_name = entity.getCourse_name();
        if (course_name != null) {
            stmt.bindString(8, course_name);
        }

        String course_index = entity.getCourse_index();
        if (course_index != null) {
            stmt.bindString(9, course_index);
        }

        String course_md5 = entity.getCourse_md5();
        if (course_md5 != null) {
            stmt.bindString(10, course_md5);
        }

        String expire = entity.getExpire();
        if (expire != null) {
            stmt.bindString(11, expire);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Course entity) {
        // Makes the same bindings as the DatabaseStatement overload, but for Android's
        // SQLiteStatement. The two must be changed together, or rows will differ depending on
        // which statement type is used.
        stmt.clearBindings();
        stmt.bindLong(1, entity.get_id());
        stmt.bindLong(2, entity.getUserId());

        String index = entity.getIndex();
        if (index != null) {
            stmt.bindString(3, index);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        String course_hash = entity.getCourse_hash();
        if (course_hash != null) {
            stmt.bindString(5, course_hash);
        }

        String course_icon = entity.getCourse_icon();
        if (course_icon != null) {
            stmt.bindString(6, course_icon);
        }

        String course_permission = entity.getCourse_permission();
        if (course_permission != null) {
            stmt.bindString(7, course_permission);
        }

        String course_name = entity.getCourse_name();
        if (course_name != null) {
            stmt.bindString(8, course_name);
        }

        String course_index = entity.getCourse_index();
        if (course_index != null) {
            stmt.bindString(9, course_index);
        }

        String course_md5 = entity.getCourse_md5();
        if (course_md5 != null) {
            stmt.bindString(10, course_md5);
        }

        String expire = entity.getExpire();
        if (expire != null) {
            stmt.bindString(11, expire);
        }
    }

    @Override
    public Void readKey(Cursor cursor, int offset) {
        // Course has no key, so there is nothing to read from the cursor.
        return null;
    }

    /** @inheritdoc */
    @Override
    public Course readEntity(Cursor cursor, int offset) {
        // Each column is read at the offset plus its property ordinal; for example, with offset 3
        // the course name comes from cursor column 10. The two longs are read directly because
        // their columns are NOT NULL.
        Course entity = new Course( //
                cursor.getLong(offset + 0), // _id
                cursor.getLong(offset + 1), // userId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // index
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // course_hash
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // course_icon
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // course_permission
                cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // course_name
                cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // course_index
                cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // course_md5
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // expire
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Course entity, int offset) {
        // Overwrites every field of an existing instance with the same column mapping as the
        // constructor-based readEntity, setting strings back to null for NULL columns.
        entity.set_id(cursor.getLong(offset + 0));
        entity.setUserId(cursor.getLong(offset + 1));
        entity.setIndex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourse_hash(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCourse_icon(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCourse_permission(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCourse_name(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCourse_index(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCourse_md5(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setExpire(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
    }

    /** @inheritdoc */
    @Override
    protected final Void updateKeyAfterInsert(Course entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }

    /** @inheritdoc */
    @Override
    public Void getKey(Course entity) {
        // Together with hasKey returning false, this means greenDAO cannot identify a stored
        // Course by key.
        return null;
    }

    @Override
    public boolean hasKey(Course entity) {
        return false;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }

}
