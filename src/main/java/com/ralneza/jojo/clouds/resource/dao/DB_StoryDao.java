/*
 * Converts between DB_Story objects and rows of the DB__STORY table for greenDAO's AbstractDao,
 * which calls the overrides here when it inserts, loads and queries. The table's 45 columns keep
 * one order shared by Properties, createTable, bindValues and both readEntity methods, so a column
 * at cursor offset n has ordinal n and bind index n + 1. An insert binds every non-null field, and
 * the row id SQLite hands back is copied into the entity by updateKeyAfterInsert. Both
 * constructors pass the session only to the base class. _queryDB_Coll_Storys lazily compiles one
 * shared query that lists the stories whose HIGHER_COLL_ID equals a given id.
 */
package com.ralneza.jojo.clouds.resource.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.ralneza.jojo.clouds.resource.bean.DB_Story;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "DB__STORY". Stories point at their album through HIGHER_COLL_ID, which backs
 * DB_Coll#getStorys(). DB_Story is not an active entity, so no session is attached to loaded rows.
 */
public class DB_StoryDao extends AbstractDao<DB_Story, Long> {

    /**
     * The name is repeated literally in createTable and dropTable, so a rename has to change all
     * three places.
     */
    public static final String TABLENAME = "DB__STORY";

    /**
     * Properties of entity DB_Story.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * the ordinal is the column's position, so bindValues uses ordinal + 1 and readEntity uses
         * offset + ordinal. For example AudioFile_url has ordinal 19, bind index 20 and cursor
         * position offset + 19.
         */
        public final static Property _className = new Property(0, String.class, "_className", false, "_CLASS_NAME");
        /**
         * The only primary-key Property; "_id" is at position 1, after _CLASS_NAME, which readKey
         * depends on.
         */
        public final static Property Id = new Property(1, Long.class, "id", true, "_id");
        public final static Property CustomId = new Property(2, String.class, "customId", false, "CUSTOM_ID");
        public final static Property Title = new Property(3, String.class, "title", false, "TITLE");
        public final static Property ShortTitle = new Property(4, String.class, "shortTitle", false, "SHORT_TITLE");
        /**
         * Gender and the other Integer properties are widened to long for bindLong and read back
         * with getInt.
         */
        public final static Property Gender = new Property(5, Integer.class, "gender", false, "GENDER");
        public final static Property Age_str = new Property(6, String.class, "age_str", false, "AGE_STR");
        public final static Property Icon_url = new Property(7, String.class, "icon_url", false, "ICON_URL");
        public final static Property Icon_formatName = new Property(8, String.class, "icon_formatName", false, "ICON_FORMAT_NAME");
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
        /**
         * Columns 19 to 27 describe the audio file and mix Integer and String types, so each one's
         * bind and read calls must follow the type given here.
         */
        public final static Property AudioFile_url = new Property(19, String.class, "audioFile_url", false, "AUDIO_FILE_URL");
        public final static Property AudioFile_voiceGender = new Property(20, Integer.class, "audioFile_voiceGender", false, "AUDIO_FILE_VOICE_GENDER");
        public final static Property AudioFile_playerLines = new Property(21, String.class, "audioFile_playerLines", false, "AUDIO_FILE_PLAYER_LINES");
        public final static Property AudioFile_tracks = new Property(22, String.class, "audioFile_tracks", false, "AUDIO_FILE_TRACKS");
        public final static Property AudioFile_bitRate = new Property(23, String.class, "audioFile_bitRate", false, "AUDIO_FILE_BIT_RATE");
        public final static Property AudioFile_duration = new Property(24, Integer.class, "audioFile_duration", false, "AUDIO_FILE_DURATION");
        public final static Property AudioFile_formatName = new Property(25, String.class, "audioFile_formatName", false, "AUDIO_FILE_FORMAT_NAME");
        /**
         * Unlike the Integer file sizes of the icon and banner, this size is a String stored as
         * TEXT, bound with bindString and read with getString; making it numeric would mean
         * changing the column type, bindValues and both readEntity methods together.
         */
        public final static Property AudioFile_fileSize = new Property(26, String.class, "audioFile_fileSize", false, "AUDIO_FILE_FILE_SIZE");
        public final static Property AudioFile_typesof = new Property(27, String.class, "audioFile_typesof", false, "AUDIO_FILE_TYPESOF");
        /**
         * The four DAILY_* counters are Long and go through bindLong and getLong unchanged.
         */
        public final static Property Daily_downloadNumber = new Property(28, Long.class, "daily_downloadNumber", false, "DAILY_DOWNLOAD_NUMBER");
        public final static Property Daily_playerNumber = new Property(29, Long.class, "daily_playerNumber", false, "DAILY_PLAYER_NUMBER");
        public final static Property Daily_shareNumber = new Property(30, Long.class, "daily_shareNumber", false, "DAILY_SHARE_NUMBER");
        public final static Property Daily_collectNumber = new Property(31, Long.class, "daily_collectNumber", false, "DAILY_COLLECT_NUMBER");
        public final static Property Copyright_title = new Property(32, String.class, "copyright_title", false, "COPYRIGHT_TITLE");
        public final static Property Copyright_link = new Property(33, String.class, "copyright_link", false, "COPYRIGHT_LINK");
        /**
         * The five flags at positions 34 to 38 are Boolean stored as INTEGER 1 or 0, since SQLite
         * has no boolean type; a null flag stays NULL.
         */
        public final static Property IsFavorited = new Property(34, Boolean.class, "isFavorited", false, "IS_FAVORITED");
        public final static Property IsHistory = new Property(35, Boolean.class, "isHistory", false, "IS_HISTORY");
        public final static Property IsDownloaded = new Property(36, Boolean.class, "isDownloaded", false, "IS_DOWNLOADED");
        public final static Property IsLastPlay = new Property(37, Boolean.class, "isLastPlay", false, "IS_LAST_PLAY");
        public final static Property IsPlaying = new Property(38, Boolean.class, "isPlaying", false, "IS_PLAYING");
        /**
         * The five dates at positions 39 to 43 are stored as INTEGER milliseconds from
         * Date.getTime() and rebuilt with new Date(long).
         */
        public final static Property Date_favorite = new Property(39, java.util.Date.class, "date_favorite", false, "DATE_FAVORITE");
        public final static Property Date_history = new Property(40, java.util.Date.class, "date_history", false, "DATE_HISTORY");
        public final static Property Date_download = new Property(41, java.util.Date.class, "date_download", false, "DATE_DOWNLOAD");
        public final static Property Date_lastplay = new Property(42, java.util.Date.class, "date_lastplay", false, "DATE_LASTPLAY");
        public final static Property Date_insert = new Property(43, java.util.Date.class, "date_insert", false, "DATE_INSERT");
        /**
         * Id of the owning DB_Coll row; _queryDB_Coll_Storys matches on it by equality, so a story
         * with NULL here is never in its results.
         */
        public final static Property Higher_coll_id = new Property(44, Long.class, "higher_coll_id", false, "HIGHER_COLL_ID");
    };

    /**
     * Compiled on the first _queryDB_Coll_Storys call and reused afterwards; each call runs a
     * per-thread copy rather than this instance.
     */
    private Query<DB_Story> dB_Coll_StorysQuery;

    public DB_StoryDao(DaoConfig config) {
        super(config);
    }

    /**
     * No field keeps the session and there is no attachEntity override here, so the session
     * reaches only AbstractDao.
     */
    public DB_StoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, turning creation over an existing table into a
        // no-op; false makes that case an error from execSQL.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here fixes positions 0 to 44 used by bindValues, readKey and both
        // readEntity methods; any added, removed or moved column needs matching edits in
        // Properties and those methods. "_id" INTEGER PRIMARY KEY is SQLite's row id, so an insert
        // with NULL there receives a new id.
        db.execSQL("CREATE TABLE " + constraint + "\"DB__STORY\" (" + //
                "\"_CLASS_NAME\" TEXT," + // 0: _className
                "\"_id\" INTEGER PRIMARY KEY ," + // 1: id
                "\"CUSTOM_ID\" TEXT," + // 2: customId
                "\"TITLE\" TEXT," + // 3: title
                "\"SHORT_TITLE\" TEXT," + // 4: shortTitle
                "\"GENDER\" INTEGER," + // 5: gender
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
                "\"AUDIO_FILE_URL\" TEXT," + // 19: audioFile_url
                "\"AUDIO_FILE_VOICE_GENDER\" INTEGER," + // 20: audioFile_voiceGender
                "\"AUDIO_FILE_PLAYER_LINES\" TEXT," + // 21: audioFile_playerLines
                "\"AUDIO_FILE_TRACKS\" TEXT," + // 22: audioFile_tracks
                "\"AUDIO_FILE_BIT_RATE\" TEXT," + // 23: audioFile_bitRate
                "\"AUDIO_FILE_DURATION\" INTEGER," + // 24: audioFile_duration
                "\"AUDIO_FILE_FORMAT_NAME\" TEXT," + // 25: audioFile_formatName
                "\"AUDIO_FILE_FILE_SIZE\" TEXT," + // 26: audioFile_fileSize
                "\"AUDIO_FILE_TYPESOF\" TEXT," + // 27: audioFile_typesof
                "\"DAILY_DOWNLOAD_NUMBER\" INTEGER," + // 28: daily_downloadNumber
                "\"DAILY_PLAYER_NUMBER\" INTEGER," + // 29: daily_playerNumber
                "\"DAILY_SHARE_NUMBER\" INTEGER," + // 30: daily_shareNumber
                "\"DAILY_COLLECT_NUMBER\" INTEGER," + // 31: daily_collectNumber
                "\"COPYRIGHT_TITLE\" TEXT," + // 32: copyright_title
                "\"COPYRIGHT_LINK\" TEXT," + // 33: copyright_link
                "\"IS_FAVORITED\" INTEGER," + // 34: isFavorited
                "\"IS_HISTORY\" INTEGER," + // 35: isHistory
                "\"IS_DOWNLOADED\" INTEGER," + // 36: isDownloaded
                "\"IS_LAST_PLAY\" INTEGER," + // 37: isLastPlay
                "\"IS_PLAYING\" INTEGER," + // 38: isPlaying
                "\"DATE_FAVORITE\" INTEGER," + // 39: date_favorite
                "\"DATE_HISTORY\" INTEGER," + // 40: date_history
                "\"DATE_DOWNLOAD\" INTEGER," + // 41: date_download
                "\"DATE_LASTPLAY\" INTEGER," + // 42: date_lastplay
                "\"DATE_INSERT\" INTEGER," + // 43: date_insert
                "\"HIGHER_COLL_ID\" INTEGER);"); // 44: higher_coll_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true drops quietly when the table is absent; false makes a missing table an
        // error from execSQL.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DB__STORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DB_Story entity) {
        // Needed because the compiled statement is reused and null fields are skipped, not bound:
        // clearing resets every parameter to NULL, so a null field cannot inherit the value bound
        // for the previous story.
        stmt.clearBindings();

        String _className = entity.get_className();
        if (_className != null) {
            // Bind index is the Property ordinal plus one because SQLite parameters start at 1;
            // the last field, higher_coll_id, lands at 45.
            stmt.bindString(1, _className);
        }

        Long id = entity.getId();
        if (id != null) {
            // When id is null it stays unbound and SQLite picks the row id, which
            // updateKeyAfterInsert writes back into the entity.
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

        Integer gender = entity.getGender();
        if (gender != null) {
            // bindLong takes a long, so the Integer is unboxed and widened; getInt reads it back
            // in readEntity.
            stmt.bindLong(6, gender);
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

        String audioFile_url = entity.getAudioFile_url();
        if (audioFile_url != null) {
            stmt.bindString(20, audioFile_url);
        }

        Integer audioFile_voiceGender = entity.getAudioFile_voiceGender();
        if (audioFile_voiceGender != null) {
            stmt.bindLong(21, audioFile_voiceGender);
        }

        String audioFile_playerLines = entity.getAudioFile_playerLines();
        if (audioFile_playerLines != null) {
            stmt.bindString(22, audioFile_playerLines);
        }

        String audioFile_tracks = entity.getAudioFile_tracks();
        if (audioFile_tracks != null) {
            stmt.bindString(23, audioFile_tracks);
        }

        String audioFile_bitRate = entity.getAudioFile_bitRate();
        if (audioFile_bitRate != null) {
            stmt.bindString(24, audioFile_bitRate);
        }

        Integer audioFile_duration = entity.getAudioFile_duration();
        if (audioFile_duration != null) {
            stmt.bindLong(25, audioFile_duration);
        }

        String audioFile_formatName = entity.getAudioFile_formatName();
        if (audioFile_formatName != null) {
            stmt.bindString(26, audioFile_formatName);
        }

        String audioFile_fileSize = entity.getAudioFile_fileSize();
        if (audioFile_fileSize != null) {
            // Bound as text to match the TEXT column; a value such as "2048" is stored as a
            // string, not a number.
            stmt.bindString(27, audioFile_fileSize);
        }

        String audioFile_typesof = entity.getAudioFile_typesof();
        if (audioFile_typesof != null) {
            stmt.bindString(28, audioFile_typesof);
        }

        Long daily_downloadNumber = entity.getDaily_downloadNumber();
        if (daily_downloadNumber != null) {
            stmt.bindLong(29, daily_downloadNumber);
        }

        Long daily_playerNumber = entity.getDaily_playerNumber();
        if (daily_playerNumber != null) {
            stmt.bindLong(30, daily_playerNumber);
        }

        Long daily_shareNumber = entity.getDaily_shareNumber();
        if (daily_shareNumber != null) {
            stmt.bindLong(31, daily_shareNumber);
        }

        Long daily_collectNumber = entity.getDaily_collectNumber();
        if (daily_collectNumber != null) {
            stmt.bindLong(32, daily_collectNumber);
        }

        String copyright_title = entity.getCopyright_title();
        if (copyright_title != null) {
            stmt.bindString(33, copyright_title);
        }

        String copyright_link = entity.getCopyright_link();
        if (copyright_link != null) {
            stmt.bindString(34, copyright_link);
        }

        Boolean isFavorited = entity.getIsFavorited();
        if (isFavorited != null) {
            // true becomes 1 and false 0; when read back, any non-zero value means true.
            stmt.bindLong(35, isFavorited ? 1L: 0L);
        }

        Boolean isHistory = entity.getIsHistory();
        if (isHistory != null) {
            stmt.bindLong(36, isHistory ? 1L: 0L);
        }

        Boolean isDownloaded = entity.getIsDownloaded();
        if (isDownloaded != null) {
            stmt.bindLong(37, isDownloaded ? 1L: 0L);
        }

        Boolean isLastPlay = entity.getIsLastPlay();
        if (isLastPlay != null) {
            stmt.bindLong(38, isLastPlay ? 1L: 0L);
        }

        Boolean isPlaying = entity.getIsPlaying();
        if (isPlaying != null) {
            stmt.bindLong(39, isPlaying ? 1L: 0L);
        }

        java.util.Date date_favorite = entity.getDate_favorite();
        if (date_favorite != null) {
            // Stored as milliseconds since the epoch; new Date(long) in readEntity gives back an
            // equal Date.
            stmt.bindLong(40, date_favorite.getTime());
        }

        java.util.Date date_history = entity.getDate_history();
        if (date_history != null) {
            stmt.bindLong(41, date_history.getTime());
        }

        java.util.Date date_download = entity.getDate_download();
        if (date_download != null) {
            stmt.bindLong(42, date_download.getTime());
        }

        java.util.Date date_lastplay = entity.getDate_lastplay();
        if (date_lastplay != null) {
            stmt.bindLong(43, date_lastplay.getTime());
        }

        java.util.Date date_insert = entity.getDate_insert();
        if (date_insert != null) {
            stmt.bindLong(44, date_insert.getTime());
        }

        Long higher_coll_id = entity.getHigher_coll_id();
        if (higher_coll_id != null) {
            // Left NULL when higher_coll_id is null, which keeps the story out of every
            // _queryDB_Coll_Storys result.
            stmt.bindLong(45, higher_coll_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only column 1, where "_id" sits, and maps NULL to null so a missing key is not
        // mistaken for a number.
        return cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1);
    }

    /** @inheritdoc */
    @Override
    public DB_Story readEntity(Cursor cursor, int offset) {
        // Passes columns offset + 0 to offset + 44 in column order, so the DB_Story constructor's
        // parameters must follow that same order. offset is the position of this entity's first
        // column in the cursor; a row read from column 0 uses offset 0. Booleans come from
        // getShort compared with 0, dates from new Date(millis), and each NULL column becomes null
        // through its isNull test.
        DB_Story entity = new DB_Story( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // _className
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // customId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // shortTitle
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // gender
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
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // audioFile_url
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // audioFile_voiceGender
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // audioFile_playerLines
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // audioFile_tracks
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // audioFile_bitRate
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // audioFile_duration
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // audioFile_formatName
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // audioFile_fileSize
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // audioFile_typesof
            cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28), // daily_downloadNumber
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29), // daily_playerNumber
            cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30), // daily_shareNumber
            cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31), // daily_collectNumber
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // copyright_title
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // copyright_link
            cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0, // isFavorited
            cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0, // isHistory
            cursor.isNull(offset + 36) ? null : cursor.getShort(offset + 36) != 0, // isDownloaded
            cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0, // isLastPlay
            cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0, // isPlaying
            cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)), // date_favorite
            cursor.isNull(offset + 40) ? null : new java.util.Date(cursor.getLong(offset + 40)), // date_history
            cursor.isNull(offset + 41) ? null : new java.util.Date(cursor.getLong(offset + 41)), // date_download
            cursor.isNull(offset + 42) ? null : new java.util.Date(cursor.getLong(offset + 42)), // date_lastplay
            cursor.isNull(offset + 43) ? null : new java.util.Date(cursor.getLong(offset + 43)), // date_insert
            cursor.isNull(offset + 44) ? null : cursor.getLong(offset + 44) // higher_coll_id
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DB_Story entity, int offset) {
        // Refills an existing DB_Story with the same mapping as the constructor form; all 45
        // fields are overwritten, so a NULL column clears the old value.
        entity.set_className(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCustomId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setShortTitle(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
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
        entity.setAudioFile_url(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setAudioFile_voiceGender(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setAudioFile_playerLines(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setAudioFile_tracks(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setAudioFile_bitRate(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setAudioFile_duration(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setAudioFile_formatName(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Read with getString to match the TEXT column and the String type of the property.
        entity.setAudioFile_fileSize(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setAudioFile_typesof(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setDaily_downloadNumber(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        entity.setDaily_playerNumber(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
        entity.setDaily_shareNumber(cursor.isNull(offset + 30) ? null : cursor.getLong(offset + 30));
        entity.setDaily_collectNumber(cursor.isNull(offset + 31) ? null : cursor.getLong(offset + 31));
        entity.setCopyright_title(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setCopyright_link(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        // The five flag setters use getShort != 0, so 1, 2 or any other non-zero value gives true,
        // 0 gives false and NULL gives null.
        entity.setIsFavorited(cursor.isNull(offset + 34) ? null : cursor.getShort(offset + 34) != 0);
        entity.setIsHistory(cursor.isNull(offset + 35) ? null : cursor.getShort(offset + 35) != 0);
        entity.setIsDownloaded(cursor.isNull(offset + 36) ? null : cursor.getShort(offset + 36) != 0);
        entity.setIsLastPlay(cursor.isNull(offset + 37) ? null : cursor.getShort(offset + 37) != 0);
        entity.setIsPlaying(cursor.isNull(offset + 38) ? null : cursor.getShort(offset + 38) != 0);
        // Dates are rebuilt from their stored milliseconds; a NULL column gives a null Date.
        entity.setDate_favorite(cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)));
        entity.setDate_history(cursor.isNull(offset + 40) ? null : new java.util.Date(cursor.getLong(offset + 40)));
        entity.setDate_download(cursor.isNull(offset + 41) ? null : new java.util.Date(cursor.getLong(offset + 41)));
        entity.setDate_lastplay(cursor.isNull(offset + 42) ? null : new java.util.Date(cursor.getLong(offset + 42)));
        entity.setDate_insert(cursor.isNull(offset + 43) ? null : new java.util.Date(cursor.getLong(offset + 43)));
        // The owning album id is the final column of this entity, read at offset + 44.
        entity.setHigher_coll_id(cursor.isNull(offset + 44) ? null : cursor.getLong(offset + 44));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(DB_Story entity, long rowId) {
        // Copies the row id from the insert into the entity and returns it as the key; an insert
        // that receives row id 12 leaves getId() at 12.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(DB_Story entity) {
        // A null entity and an entity whose id is still null, as before its first insert, both
        // give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // true marks DB_Story objects as changeable in place, as the setters used by
        // updateKeyAfterInsert and the three-argument readEntity require.
        return true;
    }

    /** Internal query to resolve the "storys" to-many relationship of DB_Coll. */
    public List<DB_Story> _queryDB_Coll_Storys(Long higher_coll_id) {
        // The lock covers only the one-time build, so concurrent first calls cannot both compile
        // the query; running it happens outside the lock.
        synchronized (this) {
            if (dB_Coll_StorysQuery == null) {
                QueryBuilder<DB_Story> queryBuilder = queryBuilder();
                // eq(null) only creates parameter slot 0 in the WHERE clause; each call fills that
                // slot with the real album id.
                queryBuilder.where(Properties.Higher_coll_id.eq(null));
                dB_Coll_StorysQuery = queryBuilder.build();
            }
        }
        // Each thread gets its own copy of the compiled query, so the parameter set next is not
        // seen by other threads.
        Query<DB_Story> query = dB_Coll_StorysQuery.forCurrentThread();
        // Sets the HIGHER_COLL_ID value to match; with a null id the SQL comparison with NULL is
        // never true, so no stories come back.
        query.setParameter(0, higher_coll_id);
        // Loads all matching rows into a list right away; an album with no stories yields an empty
        // list.
        return query.list();
    }

}
