/*
 * Holds one collection row as a greenDAO entity. The constructors and setters fill plain fields,
 * and __setDaoSession attaches the object to a DaoSession. Attachment is needed by the two lazy
 * relation getters and by the delete, update and refresh shortcuts. getColls and getStorys query
 * related rows through the session's DAOs on first call, passing this entity's id, and cache each
 * list until resetColls or resetStorys clears it. Calling an active method, or a relation getter
 * whose list is not cached, before a session is attached or after null is passed in throws
 * DaoException.
 */
package com.ralneza.jojo.clouds.resource.bean;

import com.ralneza.jojo.clouds.resource.dao.DB_CollDao;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.clouds.resource.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class DB_Coll {

    /**
     * Every data field is a wrapper type or String, so any of them may be null when unset. A
     * caller that unboxes one into an int, long or boolean gets a NullPointerException.
     */
    private String _className;
    /**
     * Passed as the key to both relation queries. It stays null for objects built with the
     * no-argument constructor until setId is called.
     */
    private Long id;
    private String customId;
    private String title;
    private String shortTitle;
    private String introduce;
    private String age_str;
    private String icon_url;
    private String icon_formatName;
    /**
     * Icon size and dimensions are separate nullable Integers, with no check that width and height
     * are both present or positive.
     */
    private Integer icon_fileSize;
    private Integer icon_height;
    private Integer icon_width;
    private String icon_typesof;
    private String banner_url;
    private String banner_formatName;
    private Integer banner_fileSize;
    private Integer banner_height;
    private Integer banner_width;
    private String banner_typesof;
    private String preface_iconUrl;
    private String preface_audioUrl;
    private Integer preface_audioDuration;
    /**
     * The daily_ counters are stored exactly as set. Nothing in this class changes them when
     * getColls or getStorys loads rows.
     */
    private Long daily_lowerNumber;
    private Long daily_lowerCollNumber;
    private Long daily_lowerStoryNumber;
    private Long daily_lowerStoryPlayerNumber;
    private String copyright_title;
    private String copyright_link;
    /**
     * Null is distinct from false here, so if (getIsFavorited()) throws for a value never set,
     * while Boolean.TRUE.equals(getIsFavorited()) treats null as false.
     */
    private Boolean isFavorited;
    private Date date_favorited;
    /**
     * Dates are stored and returned by reference. Changing a Date obtained from a getter changes
     * this entity's value without any setter call.
     */
    private Date date_insert;
    private Integer category_type;
    /**
     * Setting this Long only replaces the field. Lists already cached in colls or storys, on this
     * or any other object, keep their old contents until reset.
     */
    private Long higher_coll_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DB_CollDao myDao;

    /**
     * Cache for getColls. Null means not yet loaded or reset, and null is the only state in which
     * the getter runs a query.
     */
    private List<DB_Coll> colls;
    /**
     * Cache for getStorys, loaded and reset independently of colls.
     */
    private List<DB_Story> storys;

    /**
     * Leaves every field, the session and both caches null, so the entity starts detached.
     */
    public DB_Coll() {
    }

    /**
     * Sets only the key. The object stays detached until __setDaoSession is called.
     */
    public DB_Coll(Long id) {
        this.id = id;
    }

    /**
     * Assigns each argument to the field of the same name, in declaration order. Many neighbouring
     * parameters share a type, so swapping icon_height and icon_width at a call site compiles but
     * stores them crossed. The session and relation caches are left null.
     */
    public DB_Coll(String _className, Long id, String customId, String title, String shortTitle, String introduce, String age_str, String icon_url, String icon_formatName, Integer icon_fileSize, Integer icon_height, Integer icon_width, String icon_typesof, String banner_url, String banner_formatName, Integer banner_fileSize, Integer banner_height, Integer banner_width, String banner_typesof, String preface_iconUrl, String preface_audioUrl, Integer preface_audioDuration, Long daily_lowerNumber, Long daily_lowerCollNumber, Long daily_lowerStoryNumber, Long daily_lowerStoryPlayerNumber, String copyright_title, String copyright_link, Boolean isFavorited, Date date_favorited, Date date_insert, Integer category_type, Long higher_coll_id) {
        this._className = _className;
        this.id = id;
        this.customId = customId;
        this.title = title;
        this.shortTitle = shortTitle;
        this.introduce = introduce;
        this.age_str = age_str;
        this.icon_url = icon_url;
        this.icon_formatName = icon_formatName;
        this.icon_fileSize = icon_fileSize;
        this.icon_height = icon_height;
        this.icon_width = icon_width;
        this.icon_typesof = icon_typesof;
        this.banner_url = banner_url;
        this.banner_formatName = banner_formatName;
        this.banner_fileSize = banner_fileSize;
        this.banner_height = banner_height;
        this.banner_width = banner_width;
        this.banner_typesof = banner_typesof;
        this.preface_iconUrl = preface_iconUrl;
        this.preface_audioUrl = preface_audioUrl;
        this.preface_audioDuration = preface_audioDuration;
        this.daily_lowerNumber = daily_lowerNumber;
        this.daily_lowerCollNumber = daily_lowerCollNumber;
        this.daily_lowerStoryNumber = daily_lowerStoryNumber;
        this.daily_lowerStoryPlayerNumber = daily_lowerStoryPlayerNumber;
        this.copyright_title = copyright_title;
        this.copyright_link = copyright_link;
        this.isFavorited = isFavorited;
        this.date_favorited = date_favorited;
        this.date_insert = date_insert;
        this.category_type = category_type;
        this.higher_coll_id = higher_coll_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Both references are set together, so the active methods (which test myDao) and the
        // relation getters (which test daoSession) agree on whether the entity is attached; null
        // detaches it for both. Cached lists are not cleared here, so lists loaded under an
        // earlier session remain.
        myDao = daoSession != null ? daoSession.getDB_CollDao() : null;
    }

    public String get_className() {
        return _className;
    }

    public void set_className(String _className) {
        this._className = _className;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getAge_str() {
        return age_str;
    }

    public void setAge_str(String age_str) {
        this.age_str = age_str;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getIcon_formatName() {
        return icon_formatName;
    }

    public void setIcon_formatName(String icon_formatName) {
        this.icon_formatName = icon_formatName;
    }

    public Integer getIcon_fileSize() {
        return icon_fileSize;
    }

    public void setIcon_fileSize(Integer icon_fileSize) {
        this.icon_fileSize = icon_fileSize;
    }

    public Integer getIcon_height() {
        return icon_height;
    }

    public void setIcon_height(Integer icon_height) {
        this.icon_height = icon_height;
    }

    public Integer getIcon_width() {
        return icon_width;
    }

    public void setIcon_width(Integer icon_width) {
        this.icon_width = icon_width;
    }

    public String getIcon_typesof() {
        return icon_typesof;
    }

    public void setIcon_typesof(String icon_typesof) {
        this.icon_typesof = icon_typesof;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getBanner_formatName() {
        return banner_formatName;
    }

    public void setBanner_formatName(String banner_formatName) {
        this.banner_formatName = banner_formatName;
    }

    public Integer getBanner_fileSize() {
        return banner_fileSize;
    }

    public void setBanner_fileSize(Integer banner_fileSize) {
        this.banner_fileSize = banner_fileSize;
    }

    public Integer getBanner_height() {
        return banner_height;
    }

    public void setBanner_height(Integer banner_height) {
        this.banner_height = banner_height;
    }

    public Integer getBanner_width() {
        return banner_width;
    }

    public void setBanner_width(Integer banner_width) {
        this.banner_width = banner_width;
    }

    public String getBanner_typesof() {
        return banner_typesof;
    }

    public void setBanner_typesof(String banner_typesof) {
        this.banner_typesof = banner_typesof;
    }

    public String getPreface_iconUrl() {
        return preface_iconUrl;
    }

    public void setPreface_iconUrl(String preface_iconUrl) {
        this.preface_iconUrl = preface_iconUrl;
    }

    public String getPreface_audioUrl() {
        return preface_audioUrl;
    }

    public void setPreface_audioUrl(String preface_audioUrl) {
        this.preface_audioUrl = preface_audioUrl;
    }

    public Integer getPreface_audioDuration() {
        return preface_audioDuration;
    }

    public void setPreface_audioDuration(Integer preface_audioDuration) {
        this.preface_audioDuration = preface_audioDuration;
    }

    public Long getDaily_lowerNumber() {
        return daily_lowerNumber;
    }

    public void setDaily_lowerNumber(Long daily_lowerNumber) {
        this.daily_lowerNumber = daily_lowerNumber;
    }

    public Long getDaily_lowerCollNumber() {
        return daily_lowerCollNumber;
    }

    public void setDaily_lowerCollNumber(Long daily_lowerCollNumber) {
        this.daily_lowerCollNumber = daily_lowerCollNumber;
    }

    public Long getDaily_lowerStoryNumber() {
        return daily_lowerStoryNumber;
    }

    public void setDaily_lowerStoryNumber(Long daily_lowerStoryNumber) {
        this.daily_lowerStoryNumber = daily_lowerStoryNumber;
    }

    public Long getDaily_lowerStoryPlayerNumber() {
        return daily_lowerStoryPlayerNumber;
    }

    public void setDaily_lowerStoryPlayerNumber(Long daily_lowerStoryPlayerNumber) {
        this.daily_lowerStoryPlayerNumber = daily_lowerStoryPlayerNumber;
    }

    public String getCopyright_title() {
        return copyright_title;
    }

    public void setCopyright_title(String copyright_title) {
        this.copyright_title = copyright_title;
    }

    public String getCopyright_link() {
        return copyright_link;
    }

    public void setCopyright_link(String copyright_link) {
        this.copyright_link = copyright_link;
    }

    public Boolean getIsFavorited() {
        return isFavorited;
    }

    public void setIsFavorited(Boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public Date getDate_favorited() {
        return date_favorited;
    }

    public void setDate_favorited(Date date_favorited) {
        this.date_favorited = date_favorited;
    }

    public Date getDate_insert() {
        return date_insert;
    }

    public void setDate_insert(Date date_insert) {
        this.date_insert = date_insert;
    }

    public Integer getCategory_type() {
        return category_type;
    }

    public void setCategory_type(Integer category_type) {
        this.category_type = category_type;
    }

    public Long getHigher_coll_id() {
        return higher_coll_id;
    }

    public void setHigher_coll_id(Long higher_coll_id) {
        this.higher_coll_id = higher_coll_id;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DB_Coll> getColls() {
        // Unlocked fast path. Once a list is stored it is returned even if the session has since
        // been set to null.
        if (colls == null) {
            // The session is checked only on the loading path, so a detached entity fails only
            // when the list must be queried.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DB_CollDao targetDao = daoSession.getDB_CollDao();
            // The query runs outside the lock. If two threads both see null, both query, for
            // example thread A gets list L1 and thread B gets L2.
            List<DB_Coll> collsNew = targetDao._queryDB_Coll_Colls(id);
            synchronized (this) {
                // Re-checked under the lock so that only the first stored list survives. In the
                // example, if A stores L1 first, B discards L2 and both return L1.
                if(colls == null) {
                    colls = collsNew;
                }
            }
        }
        // Returns the cached list itself rather than a copy, so every caller shares one instance
        // until resetColls.
        return colls;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetColls() {
        // Synchronized so that the null write takes the same lock as the store in getColls. The
        // next getColls call queries again through the current session.
        colls = null;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<DB_Story> getStorys() {
        // Follows the same lazy, double-checked steps as getColls, using the story DAO and the
        // storys cache.
        if (storys == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            DB_StoryDao targetDao = daoSession.getDB_StoryDao();
            // Queried by this entity's id outside the lock, so concurrent first calls may each run
            // the query.
            List<DB_Story> storysNew = targetDao._queryDB_Coll_Storys(id);
            synchronized (this) {
                if(storys == null) {
                    // Only the first finished query's list is kept; a thread whose list arrives
                    // later returns the stored one.
                    storys = storysNew;
                }
            }
        }
        return storys;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetStorys() {
        // Clears only the story cache; colls stays loaded.
        storys = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Tests myDao rather than daoSession. __setDaoSession keeps the two in step.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Passes this object itself, so the DAO acts on its current id.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // Writes the current field values through the DAO. It does not touch the colls or storys
        // caches.
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        // This method does not clear colls or storys, so relation lists loaded earlier stay until
        // resetColls or resetStorys is called.
        myDao.refresh(this);
    }

}
