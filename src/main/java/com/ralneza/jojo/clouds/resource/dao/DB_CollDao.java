/*
 * Converts between DB_Coll objects and rows of the DB__COLL table on top of greenDAO's
 * AbstractDao, which drives insert, load and query and calls the overrides here. Thirty-three
 * columns sit in one fixed order that Properties, createTable, bindValues and both readEntity
 * methods share: a column at cursor offset n has Property ordinal n and SQLite bind index n + 1.
 * On insert the base class fills a statement through bindValues, then stores SQLite's row id in
 * the entity through updateKeyAfterInsert. On load, readEntity builds the object and attachEntity
 * hands it the session given to the two-argument constructor. _queryDB_Coll_Colls compiles one
 * shared query on first use and runs a per-thread copy of it for each parent id.
 */
package com.ralneza.jojo.clouds.resource.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralneza.jojo.clouds.resource.bean.DB_Coll;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "DB__COLL" (albums). Sub-albums point at their parent through HIGHER_COLL_ID,
 * which backs DB_Coll#getColls().
 */
public class DB_CollDao extends AbstractDao<DB_Coll, Long> {

    /**
     * The same table name is written out again inside createTable and dropTable, so renaming the
     * table means editing all three places together.
     */
    public static final String TABLENAME = "DB__COLL";

    /**
     * Properties of entity DB_Coll.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal must equal the column's position in createTable, because bindValues binds at
         * ordinal + 1 and readEntity reads at offset + ordinal; for example Title has ordinal 3,
         * is bound at index 4 and is read from offset + 3.
         */
        public final static Property _className = new Property(0, String.class, "_className", false, "_CLASS_NAME");
        /**
         * Id is the only Property flagged as primary key; its column "_id" sits at position 1
         * behind _CLASS_NAME, which is why readKey reads offset + 1 rather than offset.
         */
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property CustomId = new Property(2, String.class, "customId", false, "CUSTOM_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property ShortTitle = new Property(4, String.class, "shortTitle", false, "SHORT_TITLE");
        public final static Property Introduce = new Property(5, String.class, "introduce", false, "INTRODUCE");
        public final static Property Age_str = new Property(6, String.class, "age_str", false, "AGE_STR");
        public final static Property Icon_url = new Property(7, String.class, "icon_url", false, "ICON_URL");
        public final static Property Icon_formatName = new Property(8, String.class, "icon_formatName", false, "ICON_FORMAT_NAME");
        /**
         * The Integer properties from here on are widened to long for bindLong and read back with
         * getInt.
         */
        public final static Property Icon_fileSize = new Property(9, Integer.class, "icon_fileSize", false, "ICON_FILE_SIZE");
        public final static Property Icon_height = new Property(10, Integer.class, "icon_height", false, "ICON_HEIGHT");
        public final static Property Icon_width = new Property(11, Integer.class, "icon_width", false, "ICON_WIDTH");
        public final static Property Icon_typesof = new Property(12, String.class, "icon_typesof", false, "ICON_TYPESOF");
        public final static Property Banner_url = new Property(13, String.class, "banner_url", false, "BANNER_URL");
        public final static Property Banner_formatName = new Property(14, String.class, "banner_formatName", false, "BANNER_FORMAT_NAME");
        public final static Property Banner_fileSize = new Property(15, Integer.class, "banner_fileSize", false, "BANNER_FILE_SIZE");
        public final static Property Banner_height = new Property(16, Integer.class, "banner_height", false, "BANNER_HEIGHT");
        public final static Property Banner_width = new Property(17, Integer.class, "banner_width", false, "BANNER_WIDTH");
        public final static Property Banner_typesof = new Property(18, String.class, "banner_typesof", false, "BANNER_TYPESOF");
        public final static Property Preface_iconUrl = new Property(19, String.class, "preface_iconUrl", false, "PREFACE_ICON_URL");
        public final static Property Preface_audioUrl = new Property(20, String.class, "preface_audioUrl", false, "PREFACE_AUDIO_URL");
        public final static Property Preface_audioDuration = new Property(21, Integer.class, "preface_audioDuration", false, "PREFACE_AUDIO_DURATION");
        /**
         * The four DAILY_* counters are Long, so they are bound and read as 64-bit values with no
         * narrowing.
         */
        public final static Property Daily_lowerNumber = new Property(22, Long.class, "daily_lowerNumber", false, "DAILY_LOWER_NUMBER");
        public final static Property Daily_lowerCollNumber = new Property(23, Long.class, "daily_lowerCollNumber", false, "DAILY_LOWER_COLL_NUMBER");
        public final static Property Daily_lowerStoryNumber = new Property(24, Long.class, "daily_lowerStoryNumber", false, "DAILY_LOWER_STORY_NUMBER");
        public final static Property Daily_lowerStoryPlayerNumber = new Property(25, Long.class, "daily_lowerStoryPlayerNumber", false, "DAILY_LOWER_STORY_PLAYER_NUMBER");
        public final static Property Copyright_title = new Property(26, String.class, "copyright_title", false, "COPYRIGHT_TITLE");
        public final static Property Copyright_link = new Property(27, String.class, "copyright_link", false, "COPYRIGHT_LINK");
        /**
         * SQLite has no boolean or date type: IsFavorited is stored as INTEGER 1 or 0, and the two
         * Date properties that follow as INTEGER milliseconds from Date.getTime().
         */
        public final static Property IsFavorited = new Property(28, Boolean.class, "isFavorited", false, "IS_FAVORITED");
        public final static Property Date_favorited = new Property(29, java.util.Date.class, "date_favorited", false, "DATE_FAVORITED");
        public final static Property Date_insert = new Property(30, java.util.Date.class, "date_insert", false, "DATE_INSERT");
        public final static Property Category_type = new Property(31, Integer.class, "category_type", false, "CATEGORY_TYPE");
        /**
         * Holds the id of the parent DB_Coll row; _queryDB_Coll_Colls selects children by equality
         * on this column, so rows with NULL here are never in its results.
         */
        public final static Property Higher_coll_id = new Property(32, Long.class, "higher_coll_id", false, "HIGHER_COLL_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null to
     * every loaded entity.
     */
    private DaoSession daoSession;

    /**
     * Compiled once by _queryDB_Coll_Colls and then shared by all threads; that method runs it
     * only through forCurrentThread copies.
     */
    private Query<DB_Coll> dB_Coll_CollsQuery;

    public DB_CollDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session in a field as well as passing it to the base class, because attachEntity
     * needs it for each loaded entity.
     */
    public DB_CollDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS, which does
        // nothing when the table is already there; false gives a plain CREATE TABLE that makes
        // execSQL fail on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes the positions used by bindValues, readKey and both
        // readEntity methods, so adding, removing or reordering a column needs the same change in
        // Properties and those methods. Declaring "_id" INTEGER PRIMARY KEY makes it SQLite's row
        // id, so an insert that leaves it NULL gets a new id assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"DB__COLL\" (" + //
                "\"_CLASS_NAME\" TEXT," + // 0: _className
                "\"_id\" INTEGER PRIMARY KEY ," + // 1: id
                "\"CUSTOM_ID\" TEXT," + // 2: customId
                "\"TITLE\" TEXT," + // 3: title
                "\"SHORT_TITLE\" TEXT," + // 4: shortTitle
                "\"INTRODUCE\" TEXT," + // 5: introduce
                "\"AGE_STR\" TEXT," + // 6: age_str
                "\"ICON_URL\" TEXT," + // 7: icon_url
                "\"ICON_FORMAT_NAME\" TEXT," + // 8: icon_formatName
                "\"ICON_FILE_SIZE\" INTEGER," + // 9: icon_fileSize
                "\"ICON_HEIGHT\" INTEGER," + // 10: icon_height
                "\"ICON_WIDTH\" INTEGER," + // 11: icon_width
                "\"ICON_TYPESOF\" TEXT," + // 12: icon_typesof
                "\"BANNER_URL\" TEXT," + // 13: banner_url
                "\"BANNER_FORMAT_NAME\" TEXT," + // 14: banner_formatName
                "\"BANNER_FILE_SIZE\" INTEGER," + // 15: banner_fileSize
                "\"BANNER_HEIGHT\" INTEGER," + // 16: banner_height
                "\"BANNER_WIDTH\" INTEGER," + // 17: banner_width
                "\"BANNER_TYPESOF\" TEXT," + // 18: banner_typesof
                "\"PREFACE_ICON_URL\" TEXT," + // 19: preface_iconUrl
                "\"PREFACE_AUDIO_URL\" TEXT," + // 20: preface_audioUrl
                "\"PREFACE_AUDIO_DURATION\" INTEGER," + // 21: preface_audioDuration
                "\"DAILY_LOWER_NUMBER\" INTEGER," + // 22: daily_lowerNumber
                "\"DAILY_LOWER_COLL_NUMBER\" INTEGER," + // 23: daily_lowerCollNumber
                "\"DAILY_LOWER_STORY_NUMBER\" INTEGER," + // 24: daily_lowerStoryNumber
                "\"DAILY_LOWER_STORY_PLAYER_NUMBER\" INTEGER," + // 25: daily_lowerStoryPlayerNumber
                "\"COPYRIGHT_TITLE\" TEXT," + // 26: copyright_title
                "\"COPYRIGHT_LINK\" TEXT," + // 27: copyright_link
                "\"IS_FAVORITED\" INTEGER," + // 28: isFavorited
                "\"DATE_FAVORITED\" INTEGER," + // 29: date_favorited
                "\"DATE_INSERT\" INTEGER," + // 30: date_insert
                "\"CATEGORY_TYPE\" INTEGER," + // 31: category_type
                "\"HIGHER_COLL_ID\" INTEGER);"); // 32: higher_coll_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the SQL is DROP TABLE "DB__COLL" and execSQL throws if the table is
        // missing; true adds IF EXISTS so a missing table is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB__COLL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DB_Coll entity) {
        // The compiled statement is reused from one entity to the next and null fields below are
        // skipped instead of bound, so clearing first is what makes a skipped field NULL; without
        // it the previous entity's value would be written.
        stmt.clearBindings();

        String _className = entity.get_className();
        if (_className != null) {
            // Bind indexes are 1-based: Property ordinal 0 goes to index 1, and every later field
            // keeps the same ordinal + 1 shift up to higher_coll_id at 33.
            stmt.bindString(1, _className);
        }

        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so the insert stores NULL in "_id" and SQLite assigns the
            // row id that updateKeyAfterInsert then copies back.
            stmt.bindLong(2, id);
        }

        String customId = entity.getCustomId();
        if (customId != null) {
            stmt.bindString(3, customId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String shortTitle = entity.getShortTitle();
        if (shortTitle != null) {
            stmt.bindString(5, shortTitle);
        }

        String introduce = entity.getIntroduce();
        if (introduce != null) {
            stmt.bindString(6, introduce);
        }

        String age_str = entity.getAge_str();
        if (age_str != null) {
            stmt.bindString(7, age_str);
        }

        String icon_url = entity.getIcon_url();
        if (icon_url != null) {
            stmt.bindString(8, icon_url);
        }

        String icon_formatName = entity.getIcon_formatName();
        if (icon_formatName != null) {
            stmt.bindString(9, icon_formatName);
        }

        Integer icon_fileSize = entity.getIcon_fileSize();
        if (icon_fileSize != null) {
            stmt.bindLong(10, icon_fileSize);
        }

        Integer icon_height = entity.getIcon_height();
        if (icon_height != null) {
            stmt.bindLong(11, icon_height);
        }

        Integer icon_width = entity.getIcon_width();
        if (icon_width != null) {
            stmt.bindLong(12, icon_width);
        }

        String icon_typesof = entity.getIcon_typesof();
        if (icon_typesof != null) {
            stmt.bindString(13, icon_typesof);
        }

        String banner_url = entity.getBanner_url();
        if (banner_url != null) {
            stmt.bindString(14, banner_url);
        }

        String banner_formatName = entity.getBanner_formatName();
        if (banner_formatName != null) {
            stmt.bindString(15, banner_formatName);
        }

        Integer banner_fileSize = entity.getBanner_fileSize();
        if (banner_fileSize != null) {
            stmt.bindLong(16, banner_fileSize);
        }

        Integer banner_height = entity.getBanner_height();
        if (banner_height != null) {
            stmt.bindLong(17, banner_height);
        }

        Integer banner_width = entity.getBanner_width();
        if (banner_width != null) {
            stmt.bindLong(18, banner_width);
        }

        String banner_typesof = entity.getBanner_typesof();
        if (banner_typesof != null) {
            stmt.bindString(19, banner_typesof);
        }

        String preface_iconUrl = entity.getPreface_iconUrl();
        if (preface_iconUrl != null) {
            stmt.bindString(20, preface_iconUrl);
        }

        String preface_audioUrl = entity.getPreface_audioUrl();
        if (preface_audioUrl != null) {
            stmt.bindString(21, preface_audioUrl);
        }

        Integer preface_audioDuration = entity.getPreface_audioDuration();
        if (preface_audioDuration != null) {
            stmt.bindLong(22, preface_audioDuration);
        }

        Long daily_lowerNumber = entity.getDaily_lowerNumber();
        if (daily_lowerNumber != null) {
            stmt.bindLong(23, daily_lowerNumber);
        }

        Long daily_lowerCollNumber = entity.getDaily_lowerCollNumber();
        if (daily_lowerCollNumber != null) {
            stmt.bindLong(24, daily_lowerCollNumber);
        }

        Long daily_lowerStoryNumber = entity.getDaily_lowerStoryNumber();
        if (daily_lowerStoryNumber != null) {
            stmt.bindLong(25, daily_lowerStoryNumber);
        }

        Long daily_lowerStoryPlayerNumber = entity.getDaily_lowerStoryPlayerNumber();
        if (daily_lowerStoryPlayerNumber != null) {
            stmt.bindLong(26, daily_lowerStoryPlayerNumber);
        }

        String copyright_title = entity.getCopyright_title();
        if (copyright_title != null) {
            stmt.bindString(27, copyright_title);
        }

        String copyright_link = entity.getCopyright_link();
        if (copyright_link != null) {
            stmt.bindString(28, copyright_link);
        }

        Boolean isFavorited = entity.getIsFavorited();
        if (isFavorited != null) {
            // Stored as 1 for true and 0 for false; readEntity turns any non-zero value back into
            // true.
            stmt.bindLong(29, isFavorited ? 1L: 0L);
        }

        java.util.Date date_favorited = entity.getDate_favorited();
        if (date_favorited != null) {
            // Stored as milliseconds since the epoch from Date.getTime(); readEntity rebuilds an
            // equal Date with new Date(long), so time zone plays no part.
            stmt.bindLong(30, date_favorited.getTime());
        }

        java.util.Date date_insert = entity.getDate_insert();
        if (date_insert != null) {
            stmt.bindLong(31, date_insert.getTime());
        }

        Integer category_type = entity.getCategory_type();
        if (category_type != null) {
            stmt.bindLong(32, category_type);
        }

        Long higher_coll_id = entity.getHigher_coll_id();
        if (higher_coll_id != null) {
            stmt.bindLong(33, higher_coll_id);
        }
    }

    @Override
    protected void attachEntity(DB_Coll entity) {
        // Base-class attachment runs first, then the entity receives this DAO's session through
        // __setDaoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column 1 of the row, after _CLASS_NAME, so it is read at offset + 1; the
        // isNull test maps a NULL key to null instead of relying on getLong.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    /** @inheritdoc */
    @Override
    public DB_Coll readEntity(Cursor cursor, int offset) {
        // Reads columns offset + 0 to offset + 32 and passes them in that same order, so the
        // DB_Coll constructor's parameters must line up with the table's column order. offset is
        // where this entity's first column sits in the cursor, letting the same code read a row
        // whose columns start later. Each isNull test turns SQL NULL into Java null; IS_FAVORITED
        // is read with getShort and compared with 0, and the date columns become new Date(millis).
        DB_Coll entity = new DB_Coll( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // _className
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // customId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // shortTitle
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // introduce
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // age_str
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // icon_url
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // icon_formatName
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // icon_fileSize
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // icon_height
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // icon_width
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // icon_typesof
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // banner_url
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // banner_formatName
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // banner_fileSize
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // banner_height
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // banner_width
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // banner_typesof
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // preface_iconUrl
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // preface_audioUrl
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // preface_audioDuration
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // daily_lowerNumber
            cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23), // daily_lowerCollNumber
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // daily_lowerStoryNumber
            cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25), // daily_lowerStoryPlayerNumber
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // copyright_title
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // copyright_link
            cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0, // isFavorited
            cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)), // date_favorited
            cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)), // date_insert
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // category_type
            cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32) // higher_coll_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DB_Coll entity, int offset) {
        // Refills an existing entity with the same column mapping as the constructor form; every
        // field is overwritten, so a NULL column clears whatever value the object held.
        entity.set_className(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCustomId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShortTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIntroduce(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAge_str(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIcon_url(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIcon_formatName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setIcon_fileSize(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setIcon_height(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setIcon_width(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setIcon_typesof(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setBanner_url(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setBanner_formatName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBanner_fileSize(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setBanner_height(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setBanner_width(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setBanner_typesof(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setPreface_iconUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setPreface_audioUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPreface_audioDuration(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setDaily_lowerNumber(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setDaily_lowerCollNumber(cursor.isNull(offset + 23) ? null : cursor.getLong(offset + 23));
        entity.setDaily_lowerStoryNumber(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setDaily_lowerStoryPlayerNumber(cursor.isNull(offset + 25) ? null : cursor.getLong(offset + 25));
        entity.setCopyright_title(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCopyright_link(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        // Any non-zero value counts as true, for example 1 or 2; only 0 gives false and NULL gives
        // null.
        entity.setIsFavorited(cursor.isNull(offset + 28) ? null : cursor.getShort(offset + 28) != 0);
        entity.setDate_favorited(cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)));
        entity.setDate_insert(cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)));
        entity.setCategory_type(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setHigher_coll_id(cursor.isNull(offset + 32) ? null : cursor.getLong(offset + 32));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DB_Coll entity, long rowId) {
        // After SQLite returns the new row id, it is stored in the entity and returned as the key;
        // an insert that gets row id 7 leaves getId() equal to 7.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DB_Coll entity) {
        // Returns null for a null entity and also for an entity whose id is still null, as before
        // its first insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true declares that DB_Coll objects may be changed in place, which the setters
        // called by updateKeyAfterInsert and the three-argument readEntity rely on.
        return true;
    }

    /** Internal query to resolve the "colls" to-many relationship of DB_Coll. */
    public List<DB_Coll> _queryDB_Coll_Colls(Long higher_coll_id) {
        // Only building the shared query is locked, so two threads arriving at once do not both
        // build it; the steps after the block run outside the lock on per-thread copies.
        synchronized (this) {
            if (dB_Coll_CollsQuery == null) {
                QueryBuilder<DB_Coll> queryBuilder = queryBuilder();
                // The null passed to eq only reserves parameter 0 in the compiled WHERE clause;
                // the real parent id is set on each call below.
                queryBuilder.where(Properties.Higher_coll_id.eq(null));
                dB_Coll_CollsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting its parameter
        // cannot change the parameter another thread is using.
        Query<DB_Coll> query = dB_Coll_CollsQuery.forCurrentThread();
        // Parameter 0 is the HIGHER_COLL_ID value to match; a null id turns the condition into an
        // SQL comparison with NULL, which is never true, so the result is then an empty list.
        query.setParameter(0, higher_coll_id);
        // Runs the query at once and returns all matching rows as a list, empty when the album has
        // no children.
        return query.list();
    }

}
