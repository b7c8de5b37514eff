/*
 * Holds in-memory caches of favourite stories and collections, downloaded stories, listening
 * history and theme collections, keyed by database id. initData fills them once from the greenDAO
 * tables through JojoApplication's DAOs. After that the put, delete and clear methods change only
 * these maps, never the database. The getters hand out the live maps, so callers see and can
 * change the shared state. All access goes through the single instance from getInstance.
 */
package com.ralneza.jojo.resource.helper;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_CollDao;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StoryListManager {

	/**
	 * Created lazily on the first getInstance call and then reused, so every caller shares the
	 * same maps.
	 */
	private static StoryListManager intance;

	/**
	 * LinkedHashMap keeps insertion order, so lists built from these maps follow the query order
	 * from initData, then the order of later puts.
	 */
	private Map<Long, Story> favStoryMap = new LinkedHashMap<Long, Story>();
	private Map<Long, Coll> favCollMap = new LinkedHashMap<Long, Coll>();
	private Map<Long, Story> downloadStoryMap = new LinkedHashMap<Long, Story>();
	private Map<Long, Story> historyStoryMap = new LinkedHashMap<Long, Story>();
	/**
	 * Holds the theme collection map despite the field name; setThemeCollMap can replace the whole
	 * map.
	 */
	private LinkedHashMap<Long, Coll> themeCollList = new LinkedHashMap<Long, Coll>();
	public static StoryListManager getInstance() {
		if (StoryListManager.intance == null) {
			StoryListManager.intance = new StoryListManager();
		}
		return StoryListManager.intance;
	}
	/**
	 * Runs five separate queries and converts each row into a model object. It adds to the maps
	 * without clearing them, so a second call re-puts the same ids and brings back entries that
	 * were deleted only in memory but are still flagged in the database.
	 */
	public void initData()
	{
		   QueryBuilder<DB_Story> qb_story_history = JojoApplication.mStoryDao.queryBuilder();
	        qb_story_history.where(DB_StoryDao.Properties.IsHistory.eq(true));
	        List<DB_Story> list_story_db_history = qb_story_history.list();
	        for(DB_Story db_story : list_story_db_history)
	        {
	        	historyStoryMap.put(db_story.getId(), Story.getFromStoryDB(db_story));
	        }
	        QueryBuilder<DB_Story> qb_story_download = JojoApplication.mStoryDao.queryBuilder();
	        qb_story_download.where(DB_StoryDao.Properties.IsDownloaded.eq(true));
	        List<DB_Story> list_story_db_download = qb_story_download.list();
	        for(DB_Story db_story : list_story_db_download)
	        {
	        	downloadStoryMap.put(db_story.getId(), Story.getFromStoryDB(db_story));
	        }
	        QueryBuilder<DB_Story> qb_story_favorite = JojoApplication.mStoryDao.queryBuilder();
	        qb_story_favorite.where(DB_StoryDao.Properties.IsFavorited.eq(true));
	        List<DB_Story> list_story_db_favorite = qb_story_favorite.list();
	        for(DB_Story db_story : list_story_db_favorite)
	        {
	        	favStoryMap.put(db_story.getId(), Story.getFromStoryDB(db_story));
	        }
	        QueryBuilder<DB_Coll> qb_coll_favorite = JojoApplication.mCollDao.queryBuilder();
	        qb_coll_favorite.where(DB_CollDao.Properties.IsFavorited.eq(true));
	        List<DB_Coll> list_coll_db_favorite = qb_coll_favorite.list();
	        for(DB_Coll db_coll : list_coll_db_favorite)
	        {
	        	favCollMap.put(db_coll.getId(), Coll.getFromDBColl(db_coll));
	        }
	        
	        QueryBuilder<DB_Coll> qb_coll_theme = JojoApplication.mCollDao.queryBuilder();
	        // Theme collections are selected by Category_type equal to 2, not by a flag column.
	        qb_coll_theme.where(DB_CollDao.Properties.Category_type.eq(2));
	        List<DB_Coll> list_coll_db_theme = qb_coll_theme.list();
	        for(DB_Coll db_coll : list_coll_db_theme)
	        {
	        	themeCollList.put(db_coll.getId(), Coll.getFromDBColl(db_coll));
	        	// Logs inside the loop, so the list size is printed once per row.
	        	Log.d("timer", "初始化   有本地的主题列表==名称："+db_coll.getTitle()+"=====大小："+list_coll_db_theme.size());
	        }
	     
	}

	/**
	 * Returns the live map, not a copy; changes by the caller alter the shared cache.
	 */
	public Map<Long, Story> getFavStoryMap() {
		return favStoryMap;
	}

	/**
	 * A story whose id is already present replaces the old value but keeps its original position
	 * in iteration order.
	 */
	public void putFavStory(Story story) {
		favStoryMap.put(story.getId(), story);
	}

	public void deleteFavStory(Story story) {
		// Removing an id that is not present leaves the map unchanged.
		favStoryMap.remove(story.getId());
	}

	
	public Map<Long, Coll> getFavCollMap() {
		return favCollMap;
	}

	public void putFavColl(Coll coll) {
		favCollMap.put(coll.getId(), coll);
	}

	public void deleteFavColl(Coll coll) {
		favCollMap.remove(coll.getId());
	}

	public Map<Long, Story> getDownloadStoryMap() {
		return downloadStoryMap;
	}

	public Map<Long, Story> getHistoryStoryMap() {
		return historyStoryMap;
	}

	public void putHistoryStory(Story story) {
		historyStoryMap.put(story.getId(), story);
	}

	public void deleteHistoryStory(Story story) {
		historyStoryMap.remove(story.getId());
	}
	
	/**
	 * Clears only the in-memory history; rows flagged in the database return on the next initData.
	 */
	public void clearHistoryStory() {
		historyStoryMap.clear();
	}
	
	public void putDownloadedStory(Story story) {
		downloadStoryMap.put(story.getId(), story);
	}

	public void deleteDownloadedStory(Story story) {
		downloadStoryMap.remove(story.getId());
	}
	
	public void clearDownloadedStory() {
		downloadStoryMap.clear();
	}

	/**
	 * Logs the current size on every call, then returns the live map.
	 */
	public LinkedHashMap<Long, Coll> getThemeCollMap() {
		Log.i("timer", "获取大小==》"+themeCollList.size());
		return themeCollList;
	}

	public void setThemeCollMap(LinkedHashMap<Long, Coll> themeCollMap) {
		// Stores the given map itself, so later changes the caller makes to it show up here too.
		this.themeCollList = themeCollMap;
	}
}
