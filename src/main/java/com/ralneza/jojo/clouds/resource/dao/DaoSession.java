/*
 * Builds one greenDAO session over a SQLiteDatabase that holds the DAOs for the DB_Coll and
 * DB_Story entities. The constructor takes each DAO's config from the shared map, gives it an
 * identity scope of the requested type, then creates the DAO and registers it under its entity
 * class. clear() empties both identity scopes, and the getters hand out the two DAOs.
 */
package com.ralneza.jojo.clouds.resource.dao;

import android.database.sqlite.SQLiteDatabase;

import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Master of DAO: knows all DAOs.
 */
public class DaoSession extends AbstractDaoSession {

    private final DaoConfig dB_CollDaoConfig;
    private final DaoConfig dB_StoryDaoConfig;

    private final DB_CollDao dB_CollDao;
    private final DB_StoryDao dB_StoryDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config from the shared map is cloned before its identity scope is set up, so the
        // scope belongs to this session's copy.
        dB_CollDaoConfig = daoConfigMap.get(DB_CollDao.class).clone();
        dB_CollDaoConfig.initIdentityScope(type);

        dB_StoryDaoConfig = daoConfigMap.get(DB_StoryDao.class).clone();
        dB_StoryDaoConfig.initIdentityScope(type);

        dB_CollDao = new DB_CollDao(dB_CollDaoConfig, this);
        dB_StoryDao = new DB_StoryDao(dB_StoryDaoConfig, this);

        registerDao(DB_Coll.class, dB_CollDao);
        registerDao(DB_Story.class, dB_StoryDao);
    }
    
    /**
     * Drops the entities cached in both identity scopes. Later loads then build new objects
     * instead of returning the cached instances; the database is not touched.
     */
    public void clear() {
        dB_CollDaoConfig.getIdentityScope().clear();
        dB_StoryDaoConfig.getIdentityScope().clear();
    }

    public DB_CollDao getDB_CollDao() {
        return dB_CollDao;
    }

    public DB_StoryDao getDB_StoryDao() {
        return dB_StoryDao;
    }

}
