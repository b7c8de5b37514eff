/*
 * Wraps the content server's HTTP endpoints in one singleton. Each public method builds a
 * parameter map or a URL and hands it to a request method inherited from V3FMBaseController. The
 * reply goes to a caller-supplied listener. Most replies are parsed by the inherited gson into a
 * BaseResult of the wanted type. Status 200 goes to onSuccess, any other status to onFailure with
 * that status, a parse exception to -1003, and a transport error to the code VolleyErrorHelper
 * gives. Some calls also write results into the story and collection DAOs, StoryListManager,
 * UserLoginHelper or mCurrentCourse, and getContentByUrl keeps a file cache under cachePath.
 */
package com.ralneza.jojo.resource.helper;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.Poi;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.AppDeviceInfoUtil;
import com.ralneza.jojo.app.util.FileItem;
import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.app.util.FileUploadHttpUtils;
import com.ralneza.jojo.app.util.ImageDownLoadThreadPool;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.V3FMBaseUrl;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.base.WadBaseUrl;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_CollDao;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.device.controller.IRequestListener;
import com.ralneza.jojo.device.model.wifidevice.Channel;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.resource.model.BookList;
import com.ralneza.jojo.resource.model.BookListBanner;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.CommonCourseCatalogList;
import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.resource.model.SearchResult;
import com.ralneza.jojo.resource.model.SearchResultPager;
import com.ralneza.jojo.resource.model.StatusResult;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.resource.model.RalnezaSourseUserInfo;
import com.ralneza.jojo.resource.model.TypeResultDeserializer;
import com.ralneza.jojo.resource.model.UserCourseCatalogList;
import com.ralneza.jojo.resource.model.UserDeviceInfo;
import com.ralneza.jojo.resource.model.UserFolder_StoryList;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.resource.model.courseInfoList;
import com.ralneza.jojo.resource.model.sheremodel;
import com.ralneza.jojo.resource.model.userMedalResult;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The gson instance and the newString* request methods come from V3FMBaseController. Every call
 * here is asynchronous, and results reach the caller only through the listener passed in.
 */
public class V3FMHelper extends V3FMBaseController {
	/**
	 * Built lazily by the first getInstance call and reused after that, so the mCurrentCourse it
	 * holds is shared by all callers.
	 */
	private static V3FMHelper _instance;
	/**
	 * Cache directory used by getContentByUrl: the app cache dir plus /maincontent. It is static
	 * and set only when the singleton is first built, so it stays null until getInstance has run
	 * once. After that it is fixed for the life of the process.
	 */
	private static String cachePath;
	/**
	 * Holds the last course that getCourse received with status 200, or whatever setmCurrentCourse
	 * stored. A failed getCourse leaves the old value in place.
	 */
	private Course mCurrentCourse;
	/**
	 * Bind action values. clearUserBind, setUserBind and the device-relation calls send the same
	 * numbers as the literal strings "0" and "1".
	 */
	public static final int ACTION_BOUND = 1;//绑定
	public static final int ACTION_UNBOUND = 0;//解绑

	/**
	 * Returns the existing instance when there is one. Otherwise it creates the instance and fixes
	 * cachePath from the current application's cache directory.
	 */
	public static V3FMHelper getInstance() {
		if (_instance != null) {
			return _instance;
		}
		_instance = new V3FMHelper();
		// This runs only on the creating branch, so later calls never recompute the path even if
		// the cache directory changes.
		cachePath=JojoApplication.currentApplication.getCacheDir()+"/maincontent";
		return _instance;
	}

	/**
	 * The constructor is protected, so code outside the package and its subclasses obtains the
	 * object through getInstance.
	 */
	protected V3FMHelper() {
	}
	
	/**
	 * Callback for calls that return a parsed BaseResult. onFailure receives one of three values:
	 * the server's non-200 status, -1003 when the reply could not be parsed, or the code
	 * VolleyErrorHelper derives from a transport error. Most methods here check the listener for
	 * null before each call.
	 */
	public interface IBaseListener<T> {
		public void onSuccess(BaseResult<T> result);
		public void onFailure(int errorCode);
	}
	
	/**
	 * Maps a list type to an endpoint: 1 to 4 each pick one collection-list path. Any other value
	 * leaves url null, so nothing is sent and the listener is never called. For example, type 5
	 * returns silently.
	 */
	public void getCollList(int type, final IBaseListener<List<Coll>> listener, Object tag) {
		String url = null;
		switch (type) {
		case 1:
			url = "http://api.content.example/ContentSource/V1/getClassifiedList";
			break;
		case 2:
			url = "http://api.content.example/ContentSource/V1/getThemeList";
			break;
		case 3:
			url = "http://api.content.example/ContentSource/V1/getSerializeList";
			break;
		case 4:
			url = "http://api.content.example/ContentSource/V1/getEmceeList";
			break;
		default:
			break;
		}
		// This guard is the only place an unknown type is handled, which is why there is no
		// failure callback for it.
		if (url != null) {
			this.getCollList(url, listener, tag);
		}
	}
	
	/**
	 * Works like getCollList, but types 8, 9 and 10 pick the hot, new and random story paths.
	 * Other values send nothing and never call the listener. Type 10 reaches the same endpoint as
	 * getRandStoryListById when no parameters are sent.
	 */
	public void getStoryList(int type, final IBaseListener<List<Story>> listener, Object tag) {
		String url = null;
		switch (type) {
		case 8:
			url = "http://api.content.example/ContentSource/V1/getHotStoryList";
			break;
		case 9:
			url = "http://api.content.example/ContentSource/V1/getNewStoryList";
			break;
		case 10:
			url = "http://api.content.example/ContentSource/V1/getRandStoryList";
			break;
		default:
			break;
		}
		if (url != null) {
			this.getStoryList(url, listener, tag);
		}
	}
	
	/**
	 * Overload that takes the already chosen URL. It posts with no parameters and passes the body
	 * to handleCollListReponse, so all four collection types share one parsing path.
	 */
	private void getCollList(final String url, final IBaseListener<List<Coll>> listener, Object tag) {
		this.newStringPostRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				handleCollListReponse(content, listener);
			}
			@Override
			public void onFailure(Throwable error) {
				// A transport error never reaches the parser. Only the mapped error code is
				// forwarded.
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * Story counterpart of the private getCollList overload. It sends a bare POST and passes the
	 * body to handleStoryListReponse.
	 */
	private void getStoryList(final String url, final IBaseListener<List<Story>> listener, Object tag) {
		this.newStringPostRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				handleStoryListReponse(content, listener);
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * The anonymous TypeToken subclass keeps the full BaseResult<List<Coll>> type at runtime, so
	 * gson builds Coll elements instead of generic maps. Malformed JSON throws inside fromJson. A
	 * JSON null makes fromJson return null, and getStatus then throws. Both cases land in the
	 * catch and report -1003.
	 */
	private void handleCollListReponse(String content, final IBaseListener<List<Coll>> listener) {
		try {
			BaseResult<List<Coll>> result = gson.fromJson(content, new TypeToken<BaseResult<List<Coll>>>(){}.getType());
			// Only status 200 counts as success. Any other value, such as 401 or 500, is passed
			// through unchanged as the failure code.
			if (result.getStatus() == 200) {
				if (listener != null) {
					listener.onSuccess(result);
				}
			} else {
				if (listener != null) {
					listener.onFailure(result.getStatus());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(-1003);
			}
		}
	}
	
	/**
	 * Story version of the collection handler. getStoryList and getRandStoryListById both use it,
	 * so the two random-story routes report errors identically.
	 */
	private void handleStoryListReponse(String content, final IBaseListener<List<Story>> listener) {
		try {
			BaseResult<List<Story>> result = gson.fromJson(content, new TypeToken<BaseResult<List<Story>>>(){}.getType());
			if (result.getStatus() == 200) {
				if (listener != null) {
					listener.onSuccess(result);
				}
			} else {
				if (listener != null) {
					listener.onFailure(result.getStatus());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(-1003);
			}
		}
	}
	
	/**
	 * The app=1 query value is fixed in the URL. The reply carries stories and collections
	 * together in one StoryAndColl.
	 */
	public void getGuessLikeStoryList(final IBaseListener<StoryAndColl> iBaseListener, Object tag) {
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/getGuessUserLikeStoryList?app=1", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<StoryAndColl> result = gson.fromJson(content, new TypeToken<BaseResult<StoryAndColl>>(){}.getType());
					if (result.getStatus() == 200) {
						if (iBaseListener != null) {
							iBaseListener.onSuccess(result);
						}
					} else {
						if (iBaseListener != null) {
							iBaseListener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (iBaseListener != null) {
						iBaseListener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (iBaseListener != null) {
					iBaseListener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * Fetches one collection by id. The id is sent as the decimal string of the long; for example,
	 * 42 is sent as "42".
	 */
	public void getCollInfo(long coll_id, final IBaseListener<Coll> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(coll_id));
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/getCollInfo", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Coll> result = gson.fromJson(content, new TypeToken<BaseResult<Coll>>(){}.getType());
					if (result.getStatus() == 200) {
					    // The collection is cached with insertOrReplace before the listener runs,
					    // on the same callback thread, so a listener that reads mCollDao already
					    // sees the row. If the reply has no data object, toDBColl throws, and the
					    // caller gets -1003 instead of onSuccess.
					    DB_Coll db_coll=result.getData().toDBColl();
						JojoApplication.mCollDao.insertOrReplace(db_coll);
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	
	/**
	 * Fetches the stories and sub-collections under one collection and caches them with the
	 * collection as their parent.
	 */
	public void getCollLower(final long coll_id, final IBaseListener<StoryAndColl> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(coll_id));
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/getCollLower", new IRequestListener() {
			
			@Override
			public void onSuccess(final String content) {
				try {
					final BaseResult<StoryAndColl> result = gson.fromJson(content, new TypeToken<BaseResult<StoryAndColl>>(){}.getType());
					if (result.getStatus() == 200) {
						// Persisting is queued on ImageDownLoadThreadPool under a key built from
						// "colllower" and the collection id. The pool runs it separately from this
						// callback.
						ImageDownLoadThreadPool.getInstance().addRunnable(Utils.MD5("colllower"+coll_id) , new Runnable() {
							
							@Override
							public void run() {
								//处理数据
								for (Story story : result.getData().getStory()) {
									DB_Story db_story=story.toDBStory();
									db_story.setHigher_coll_id(coll_id);
									db_story.setDate_insert(new Date());
									JojoApplication.mStoryDao.insertOrReplace(db_story);
								}
								// Sub-collections get the same parent tag and timestamp as the
								// stories above.
								for (Coll coll : result.getData().getColl()) {
									DB_Coll db_coll=coll.toDBColl();
									db_coll.setHigher_coll_id(coll_id);
									db_coll.setDate_insert(new Date());
									JojoApplication.mCollDao.insertOrReplace(db_coll);
								}
							}
						});
						
						// Called right after the task is queued, not after the writes finish. A
						// listener that reads the DAOs at once may not see the new rows yet.
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	
	/**
	 * Fetches one story by id. Unlike getCollInfo, it writes nothing to the local database.
	 */
	public void getStoryInfo(long story_id, final IBaseListener<Story> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", String.valueOf(story_id));
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/getStoryInfo", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Story> result = gson.fromJson(content, new TypeToken<BaseResult<Story>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	
	/**
	 * The payload type is a raw List, so the element types depend on the deserializer registered
	 * below and on gson defaults.
	 */
	public void getMainHeaderViewBannerList(final IBaseListener<List> listener, Object tag) {
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/getMainHeaderViewBannerList", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					// A fresh Gson is built for each reply with TypeResultDeserializer registered
					// for BaseResult, and it is used instead of the shared gson. Its local
					// variable shadows the inherited field inside this method only.
					final GsonBuilder gsonb  = new GsonBuilder();
					gsonb.registerTypeAdapter(BaseResult.class, new TypeResultDeserializer());
					gsonb.serializeNulls();
					Gson gson = gsonb.create();
					BaseResult<List> result = gson.fromJson(content, new TypeToken<BaseResult<List>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * The location id only shapes the URL, through V3FMBaseUrl.getBanner. No body parameters are
	 * sent.
	 */
	public void getBannerList(int locationId, final IBaseListener<BookListBanner> listener, Object tag) {
		this.newStringPostRequest(V3FMBaseUrl.getBanner(locationId), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<BookListBanner> result = gson.fromJson(content, new TypeToken<BaseResult<BookListBanner>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * Uses newStringRequest, the variant without a parameter map. The keywords reach the server
	 * only through the URL that V3FMBaseUrl.search builds.
	 */
	public void search(String keywords, final IBaseListener<SearchResult> listener, Object tag) {
		this.newStringRequest(V3FMBaseUrl.search(keywords), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<SearchResult> result = gson.fromJson(content, new TypeToken<BaseResult<SearchResult>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, tag);
	}
	
	/**
	 * Searches stories and collections by title. The reply is a StoryAndColl, like getCollLower's.
	 */
	public void searchAll(String title, final IBaseListener<StoryAndColl> listener, Object tag) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			// The title is URL-encoded as UTF-8 before it is put in the POST map. For example, "a
			// b" is stored as "a+b". A null title makes URLEncoder.encode throw, and the outer
			// catch then reports -1003 at once, before any request exists.
			params.put("title", URLEncoder.encode(title, "utf-8"));
			this.newStringPostRequest("http://api.content.example/ContentSource/V1/searchAll", new IRequestListener() {
				
				@Override
				public void onSuccess(String content) {
					try {
						BaseResult<StoryAndColl> result = gson.fromJson(content, new TypeToken<BaseResult<StoryAndColl>>(){}.getType());
						if (result.getStatus() == 200) {
							if (listener != null) {
								listener.onSuccess(result);
							}
						} else {
							if (listener != null) {
								listener.onFailure(result.getStatus());
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (listener != null) {
							listener.onFailure(-1003);
						}
					}
					
				}
				@Override
				public void onFailure(Throwable error) {
					if (listener != null) {
						listener.onFailure(VolleyErrorHelper.getErrorCode(error));
					}
				}
			}, params, tag);
		} catch (Exception e) {
			// Only failures while building the request reach this catch. Reply and transport
			// errors go through the listener's own handlers.
			e.printStackTrace();
			if (listener != null) {
				listener.onFailure(-1003);
			}
		}
	}
	
	/**
	 * Random stories for one collection. The reply is parsed by handleStoryListReponse, so error
	 * codes match getStoryList.
	 */
	public void getRandStoryListById(long id, int num, final IBaseListener<List<Story>> listener, Object tag) {
		Map<String, String> params = null;
		// Parameters are sent only when both id and num are non-zero. For example, id 5 with num 0
		// sends a bare POST with null params, the same request getStoryList sends for type 10.
		if (id != 0 && num != 0) {
			params = new HashMap<String, String>();
			params.put("collId", String.valueOf(id));
			params.put("num", String.valueOf(num));
		}
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/getRandStoryList", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				handleStoryListReponse(content, listener);
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	
	/**
	 * The hot words come back as a plain list of strings inside BaseResult.
	 */
	public void getHotWordList(final IBaseListener<List<String>> listener, Object tag) {
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/getHotWordList", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<List<String>> result = gson.fromJson(content, new TypeToken<BaseResult<List<String>>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * The folder name is put in the map as given, with no encoding step here, unlike searchAll's
	 * title. The reply describes the folder as a UserOmnibus.
	 */
	public void userKeepCreateFolder(String name, final IBaseListener<UserOmnibus> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("folderName", name);
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/userKeepCreateFolder", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<UserOmnibus> result = gson.fromJson(content, new TypeToken<BaseResult<UserOmnibus>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	
	/**
	 * Lists the user's folders. It sends no parameters, so the server must identify the user from
	 * whatever the request layer adds.
	 */
	public void userKeepGetFolderList(final IBaseListener<UserOmnibus> listener, Object tag) {
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/userKeepGetFolderList", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<UserOmnibus> result = gson.fromJson(content, new TypeToken<BaseResult<UserOmnibus>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * The folder id goes into the URL through V3FMBaseUrl.userKeepGetFolderInfo. The reply pairs
	 * the folder with its stories.
	 */
	public void userKeepGetFolderInfo(long folderId, final IBaseListener<UserFolder_StoryList> listener, Object tag) {
		this.newStringPostRequest(V3FMBaseUrl.userKeepGetFolderInfo(folderId), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<UserFolder_StoryList> result = gson.fromJson(content, new TypeToken<BaseResult<UserFolder_StoryList>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * Posts to the update-folder endpoint. folderId and folderStatus are always sent. Name and
	 * icon are left out when Utils.isEmpty reports them empty, so passing null for both changes
	 * only the status.
	 */
	public void userKeepEditFolder(long folder_id,
								   String folder_name, 
								   int folder_status, 
								   String folderIco,
								   final IBaseListener<Object> listener, 
								   Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("folderId", String.valueOf(folder_id));
		if (!Utils.isEmpty(folder_name)) {
			params.put("folderName", folder_name);
		}
		// folderStatus is sent as its decimal text. For example, 0 is sent as "0".
		params.put("folderStatus", folder_status+"");
		if (!Utils.isEmpty(folderIco)) {
			params.put("folderIco", folderIco);
		}
		
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/userKeepUpdateFolder", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	/**
	 * Adds one or more items to a folder. Whether they count as stories or custom items is decided
	 * from the first id.
	 */
	public void userKeepAddStory(String story_id, long folderId, final IBaseListener<Object> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("folderId", String.valueOf(folderId));
		// Only the first comma-separated piece decides the key, but the whole string is sent.
		// "12,34" goes out as storyId=12,34 and "abc,12" as customId=abc,12. A string of commas
		// only, such as ",", splits to no parts, so neither id key is sent. A null story_id throws
		// here, before any request.
		String[] parts=story_id.split(",");
		if(parts.length>0){
			String first=parts[0];
			if(Utils.isNumeric(first)){
				params.put("storyId", String.valueOf(story_id));
			}
			else{
				params.put("customId", String.valueOf(story_id));
			}
		}
		// entrance is fixed at "2" here and in the three log calls near the end of the class.
		params.put("entrance", "2");
		// Logs the full parameter map, ids included, before sending.
		Log.i("addtoomnibus", "omnibus_id==>>"+params.toString());
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/userKeepAddStory", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	
	/**
	 * Removes one numeric story from one folder by posting both ids. Custom ids are not handled by
	 * this overload.
	 */
	public void userKeepRemoveStory(long story_id, long folderId, final IBaseListener<StoryAndColl> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("folderId", String.valueOf(folderId));
		params.put("storyId", String.valueOf(story_id));
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/userKeepRemoveStory", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<StoryAndColl> result = gson.fromJson(content, new TypeToken<BaseResult<StoryAndColl>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	
	/**
	 * Lists the contents of one folder. Unlike the no-argument overload, it does not touch the
	 * favourite flags in the local database.
	 */
	public void userKeepGetList(long folder_id, final IBaseListener<StoryAndColl> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("folderId", String.valueOf(folder_id));
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/userKeepGetList", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<StoryAndColl> result = gson.fromJson(content, new TypeToken<BaseResult<StoryAndColl>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, tag);
	}
	
	/**
	 * Adds a collection to the favourites list. The id is carried in the URL from
	 * V3FMBaseUrl.userKeepAddColl, and no body parameters are sent.
	 */
	public void userKeepAddColl(String collId, final IBaseListener<Object> listener, Object tag) {
		this.newStringPostRequest(V3FMBaseUrl.userKeepAddColl(collId), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
			
	/**
	 * Single-argument overload that adds a story to the favourites list through a URL builder,
	 * instead of posting a folder id and entrance like the overload above.
	 */
	public void userKeepAddStory(String story_id, final IBaseListener<Object> listener, Object tag) {
		this.newStringPostRequest(V3FMBaseUrl.userKeepAddStory(story_id), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * Removes a collection from the favourites list. The id is carried in the URL and the reply
	 * data is left untyped.
	 */
	public void userKeepRemoveColl(long coll_id, final IBaseListener<Object> listener, Object tag) {
		this.newStringPostRequest(V3FMBaseUrl.userKeepRemoveColl(coll_id), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
			
	/**
	 * Removes a story from the favourites list using the URL from V3FMBaseUrl.userKeepRemoveStory.
	 * It does not update the local favourite flags; only userKeepGetList with no arguments does
	 * that.
	 */
	public void userKeepRemoveStory(String story_id, final IBaseListener<Object> listener, Object tag) {
		this.newStringPostRequest(V3FMBaseUrl.userKeepRemoveStory(story_id), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * Fetches the whole favourites list and resyncs the in-memory favourite maps and the
	 * IsFavorited columns with it.
	 */
	public void userKeepGetList(final IBaseListener<StoryAndColl> listener, Object tag) {
		this.newStringPostRequest(V3FMBaseUrl.userKeepGetList(), new IRequestListener() {
			
			@Override
			public void onSuccess(final String content) {
				
				try {
					final BaseResult<StoryAndColl> result = gson.fromJson(content, new TypeToken<BaseResult<StoryAndColl>>(){}.getType());
					if (result.getStatus() == 200) {
						// The resync is queued on the pool under a fixed key derived from
						// "favorite". The listener is called right after queuing, without waiting
						// for the resync.
						ImageDownLoadThreadPool.getInstance().addRunnable(Utils.MD5("favorite") , new Runnable() {
							
							@Override
							public void run() {
								try {
									// The order matters. Both in-memory maps are emptied and
									// IsFavorited is reset in both tables first, so items no
									// longer favourited lose the flag. The current favourites are
									// then written back with the flag set.
									StoryListManager.getInstance().getFavStoryMap().clear();
									StoryListManager.getInstance().getFavCollMap().clear();
									
									ContentValues cv = new ContentValues();  
									cv.put(DB_StoryDao.Properties.IsFavorited.columnName, false);
									// An update with a null where clause and null arguments
									// touches every row of the table, not just the rows that were
									// favourited.
									JojoApplication.mStoryDao.getSession().getDatabase().update(JojoApplication.mStoryDao.getTablename(), cv, null, null);
									
									ContentValues cv_coll = new ContentValues();  
									cv_coll.put(DB_CollDao.Properties.IsFavorited.columnName, false);
									JojoApplication.mCollDao.getSession().getDatabase().update(JojoApplication.mCollDao.getTablename(), cv_coll, null, null);
									//添加收藏的故事
									for (Story story : result.getData().getStory()) {
										// The story goes back into StoryListManager's map and is
										// saved with insertOrReplace, flagged and stamped with the
										// time of this resync.
										StoryListManager.getInstance().putFavStory(story);
										DB_Story db_story=story.toDBStory();
										db_story.setIsFavorited(true);
										db_story.setDate_favorite(new Date());
										JojoApplication.mStoryDao.insertOrReplace(db_story);
									}
									//添加收藏的专辑
									for (Coll coll : result.getData().getColl()) {
										// Collections get the same treatment as stories. The date
										// setter name differs from the story one, so take care
										// when renaming.
										StoryListManager.getInstance().putFavColl(coll);
										DB_Coll db_coll=coll.toDBColl();
										db_coll.setIsFavorited(true);
										db_coll.setDate_favorited(new Date());
										JojoApplication.mCollDao.insertOrReplace(db_coll);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	
	/**
	 * The day window, count and paging values are fixed in the query string, so callers cannot
	 * change them. The reply is a SearchResultPager of collections.
	 */
	public void getNewCollList(final IBaseListener<SearchResultPager<Coll>> listener, Object tag) {
		this.newStringPostRequest("http://api.content.example/ContentSource/V3/getNewCollList?days=7&count=30&pageNo=1&pageNum=100", new IRequestListener() {
			
			@Override
			public void onSuccess(final String content) {
				
				try {
					final BaseResult<SearchResultPager<Coll>> result = gson.fromJson(content, new TypeToken<BaseResult<SearchResultPager<Coll>>>(){}.getType());
					if (result.getStatus() == 200) {
						
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * The reply pages plain Integer ids rather than catalog objects. The day window is fixed in
	 * the query string.
	 */
	public void getNewCourseCatalogIdList(final IBaseListener<SearchResultPager<Integer>> listener, Object tag) {
		this.newStringPostRequest("http://api.content.example/ContentSource/V3/getNewCourseCatalogIdList?days=7", new IRequestListener() {
			
			@Override
			public void onSuccess(final String content) {
				
				try {
					final BaseResult<SearchResultPager<Integer>> result = gson.fromJson(content, new TypeToken<BaseResult<SearchResultPager<Integer>>>(){}.getType());
					if (result.getStatus() == 200) {
						
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, tag);
	}
	
	/**
	 * Unbinds a device by posting uuid with action "0" to the same endpoint setUserBind uses.
	 */
	public void clearUserBind(String uuid, final IBaseListener<Object> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("action", "0");
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/setUserBind", 
				new IRequestListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
							if (result.getStatus() == 200) {
								if (listener != null) {
									listener.onSuccess(result);
								}
							}else {
								if (listener != null) {
									listener.onFailure(result.getStatus());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFailure(-1003);
							}
						}
					}
					@Override
					public void onFailure(Throwable error) {
						if (listener != null) {
							listener.onFailure(VolleyErrorHelper.getErrorCode(error));
						}
					}
		}, 
		params, 
		tag);
	}
	/**
	 * Binds a device with action "1" and sends nickname, hardware version and firmware version as
	 * given. Null values are put into the map as null.
	 */
	public void setUserBind(String uuid,String nickName,String hardwareVer,String firmwareVer, final IBaseListener<Object> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("action", "1");
		params.put("nickName", nickName);
		params.put("hardwareVer", hardwareVer);
		params.put("firmwareVer", firmwareVer);
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/setUserBind", 
				new IRequestListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
							if (result.getStatus() == 200) {
								if (listener != null) {
									listener.onSuccess(result);
								}
							}else {
								if (listener != null) {
									listener.onFailure(result.getStatus());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFailure(-1003);
							}
						}
					}
					@Override
					public void onFailure(Throwable error) {
						if (listener != null) {
							listener.onFailure(VolleyErrorHelper.getErrorCode(error));
						}
					}
		}, 
		params, 
		tag);
	}
	
	/**
	 * Posts to the URL in V3FMBaseUrl.setUserRelDevice with action "1". clearUserRelDevice sends
	 * the same map with action "0".
	 */
	public void setUserRelDevice(String uuid,
								 final IBaseListener<Object> listener, 
								 Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("action", "1");
		this.newStringPostRequest(V3FMBaseUrl.setUserRelDevice, 
								  new IRequestListener() {
									@Override
									public void onSuccess(String content) {
											try {
												BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
												if (result.getStatus() == 200) {
													if (listener != null) {
														listener.onSuccess(result);
													}
												}else {
													if (listener != null) {
														listener.onFailure(result.getStatus());
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												if (listener != null) {
													listener.onFailure(-1003);
												}
											}
										}
									@Override
									public void onFailure(Throwable error) {
										if (listener != null) {
											listener.onFailure(VolleyErrorHelper.getErrorCode(error));
										}
									}
								}, 
								  params, 
								  tag);
	}
	/**
	 * Removes the device relation. It shares its endpoint and result handling with
	 * setUserRelDevice.
	 */
	public void clearUserRelDevice(String uuid,final IBaseListener<Object> listener, Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("action", "0");
		this.newStringPostRequest(V3FMBaseUrl.setUserRelDevice, 
								  new IRequestListener() {
									@Override
									public void onSuccess(String content) {
											try {
												BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
												if (result.getStatus() == 200) {
													if (listener != null) {
														listener.onSuccess(result);
													}
												}else {
													if (listener != null) {
														listener.onFailure(result.getStatus());
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												if (listener != null) {
													listener.onFailure(-1003);
												}
											}
										}
									@Override
									public void onFailure(Throwable error) {
										if (listener != null) {
											listener.onFailure(VolleyErrorHelper.getErrorCode(error));
										}
									}
								}, 
								  params, 
								  tag);
	}
	
	/**
	 * Logs the raw reply under the Course tag before parsing, so the whole body appears in the log
	 * even when parsing fails.
	 */
	public void getCourseCatalog(final IBaseListener<List<CourseCatalog>> listener, Object tag) {
		this.newStringRequest(V3FMBaseUrl.getCourseCatalog(), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("Course", content);
					BaseResult<List<CourseCatalog>> result = gson.fromJson(content, new TypeToken<BaseResult<List<CourseCatalog>>>(){}.getType());
					if (result.getStatus() == 200) {
						Log.i("Course", "getCourseList success");
						if (listener != null) {
							// This log line runs only when a listener is present and success is
							// about to be reported.
							Log.i("Course", "listener");
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
				
			}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, tag);
	}
	
	/**
	 * Lists the user's courses in one catalog. The catalog id is sent as decimal text.
	 */
	public void getUserCourseList(int course_catalog_id,
								  final IBaseListener<courseInfoList> listener, 
								  Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseCatalogId", course_catalog_id+"");
		this.newStringPostRequest(V3FMBaseUrl.getUserCourseList,
								  new IRequestListener() {
							
									@Override
									public void onSuccess(String content) {
										try {
											Log.i("Course", content);
											BaseResult<courseInfoList> result = gson.fromJson(content, new TypeToken<BaseResult<courseInfoList>>(){}.getType());
											if (result.getStatus() == 200) {
												Log.i("Course", "getCourseList success");
												if (listener != null) {
													Log.i("Course", "listener");
													listener.onSuccess(result);
												}
											} else {
												if (listener != null) {
													listener.onFailure(result.getStatus());
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
											if (listener != null) {
												listener.onFailure(-1003);
											}
										}
										
									}
									@Override
									public void onFailure(Throwable error) {
										if (listener != null) {
											listener.onFailure(VolleyErrorHelper.getErrorCode(error));
										}
									}
								}, params, tag);
	}
	
	/**
	 * Both values are turned into strings by concatenation, so a null comment is sent as the text
	 * "null" rather than being left out.
	 */
	public void setCourseComment(int courseId,String comment,
			final IBaseListener<Object> listener, 
			Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId",courseId+"");
		params.put("comment",comment+"");
		this.newStringPostRequest(V3FMBaseUrl.setCourseComment,
			new IRequestListener() {
				
				@Override
				public void onSuccess(String content) {
				try {
					Log.i("Course", content);
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
					
				}
				@Override
				public void onFailure(Throwable error) {
					if (listener != null) {
						listener.onFailure(VolleyErrorHelper.getErrorCode(error));
					}
				}
			}, params, tag);
	}
	
	/**
	 * Sends a single int id under the key courseIds. The reply data is left untyped.
	 */
	public void setBuyCourse(int courseIds,
			final IBaseListener<Object> listener, 
			Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseIds",courseIds+"");
		this.newStringPostRequest(V3FMBaseUrl.setBuyCourse,
			new IRequestListener() {
				
				@Override
				public void onSuccess(String content) {
				try {
					Log.i("Course", content);
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
					
				}
				
				@Override
				public void onFailure(Throwable error) {
					if (listener != null) {
						listener.onFailure(VolleyErrorHelper.getErrorCode(error));
					}
				}
			}, params, tag);
	}
	
	/**
	 * Same request shape as setBuyCourse, but the id is a catalog id under courseCatalogId and
	 * goes to a different endpoint.
	 */
	public void setBuyCourseCatalog(int coursecatalogId,
			final IBaseListener<Object> listener, 
			Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseCatalogId",coursecatalogId+"");
		this.newStringPostRequest(V3FMBaseUrl.setBuyCourseCatalog,
			new IRequestListener() {
				
				@Override
				public void onSuccess(String content) {
				try {
					Log.i("Course", content);
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(result);
						}
					} else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
					
				}
				
				@Override
				public void onFailure(Throwable error) {
					if (listener != null) {
						listener.onFailure(VolleyErrorHelper.getErrorCode(error));
					}
				}
			}, params, tag);
	}
	
	/**
	 * Redeems an exchange code for a course catalog. The code is sent exactly as given.
	 */
	public void setExchangeCourseCatalog(String exchangeCode,
										 final IBaseListener<Object> listener, 
										 Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("exchangeCode", exchangeCode);
		this.newStringPostRequest(V3FMBaseUrl.setExchangeCourseCatalog,
								  new IRequestListener() {
							
									@Override
									public void onSuccess(String content) {
										try {
											BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
											if (result.getStatus() == 200) {
												if (listener != null) {
													listener.onSuccess(result);
												}
											} else {
												if (listener != null) {
													listener.onFailure(result.getStatus());
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
											if (listener != null) {
												listener.onFailure(-1003);
											}
										}
										
									}
									
									@Override
									public void onFailure(Throwable error) {
										// Only this failure handler wraps the listener call in
										// try. An exception thrown by the listener is printed here
										// instead of leaving onFailure.
										try {
											if (listener != null) {
												listener.onFailure(VolleyErrorHelper.getErrorCode(error));
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, params, tag);
	}
	
	/**
	 * Returns the course held in the singleton. It is null until getCourse succeeds or
	 * setmCurrentCourse is called.
	 */
	public Course getmCurrentCourse() {
		return mCurrentCourse;
	}

	/**
	 * Replaces the shared course directly. getCourse overwrites it again on its next successful
	 * reply.
	 */
	public void setmCurrentCourse(Course mCurrentCourse) {
		this.mCurrentCourse = mCurrentCourse;
	}

	/**
	 * Uses newStringRequest with the course id in the URL built by V3FMBaseUrl.getCourseForApp.
	 */
	public void getCourse(int courseId,
						  final IBaseListener<Course> listener, 
						  Object tag) {
		this.newStringRequest(V3FMBaseUrl.getCourseForApp(courseId),
								new IRequestListener() {
									
									@Override
									public void onSuccess(String content) {
										try {
										Log.i("Course", content);
										BaseResult<Course> result = gson.fromJson(content, new TypeToken<BaseResult<Course>>(){}.getType());
										if (result.getStatus() == 200) {
											Log.i("Course", "getCourse success");
											// Stored before the listener runs, so the listener can
											// read it through getmCurrentCourse. It may be null if
											// the reply carried no data.
											mCurrentCourse=result.getData();
											if (listener != null) {
												Log.i("Course", "listener");
												listener.onSuccess(result);
											}
										} else {
											if (listener != null) {
												listener.onFailure(result.getStatus());
											}
										}
										} catch (Exception e) {
											e.printStackTrace();
											if (listener != null) {
												listener.onFailure(-1003);
											}
										}
									}
									@Override
									public void onFailure(Throwable error) {
										if (listener != null) {
											listener.onFailure(VolleyErrorHelper.getErrorCode(error));
										}
									}
								}, tag);
	}
	/**
	 * Sends version "2" as a fixed parameter to the V1 endpoint. The overload that takes a catalog
	 * id and a uuid posts to the V3 endpoint instead.
	 */
	public void setCurrentCourse(int courseId,
									  final IBaseListener<Object> listener, 
									  Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId+"");
		params.put("version", "2");
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/setCurrentCourse",
									  new IRequestListener() {
										
										@Override
										public void onSuccess(String content) {
											try {
												BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
												if (result.getStatus() == 200) {
													if (listener != null) {
														listener.onSuccess(result);
													}
												} else {
													if (listener != null) {
														listener.onFailure(result.getStatus());
													}
												}
											} catch (Exception e) {
												e.printStackTrace();
												if (listener != null) {
													listener.onFailure(-1003);
												}
											}
											
										}
										
										@Override
										public void onFailure(Throwable error) {
											if (listener != null) {
												listener.onFailure(VolleyErrorHelper.getErrorCode(error));
											}
										}
									}, params, tag);
	}
	
	/**
	 * Reports plays of one story within a course. All three numbers are sent as decimal text; for
	 * example, playTimes 3 is sent as "3".
	 */
	public void setCoursePlayLog(int courseId,long storyId,int playTimes,
								 final IBaseListener<Object> listener, 
								 Object tag) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseId+"");
		params.put("storyId", storyId+"");
		params.put("playTimes", playTimes+"");
		this.newStringPostRequest("http://api.content.example/ContentSource/V3/setCoursePlayLog",
								  new IRequestListener() {
									
									@Override
									public void onSuccess(String content) {
										try {
											BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
											if (result.getStatus() == 200) {
												if (listener != null) {
													listener.onSuccess(result);
												}
											} else {
												if (listener != null) {
													listener.onFailure(result.getStatus());
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
											if (listener != null) {
												listener.onFailure(-1003);
											}
										}
										
									}
									
									@Override
									public void onFailure(Throwable error) {
										if (listener != null) {
											listener.onFailure(VolleyErrorHelper.getErrorCode(error));
										}
									}
								}, params, tag);
	}
	
	/**
	 * All four arguments go into the URL. The data is typed as Object, so the listener receives
	 * gson's generic maps and lists rather than model classes.
	 */
	public void getChannelStoryList(String uuid,int channelNo,
			 int pageNo,int pageSize,
			 final IBaseListener<Object> listener, 
			 Object tag) {
		this.newStringRequest(V3FMBaseUrl.getChannelStoryList(uuid,channelNo,pageNo,pageSize),
				  new IRequestListener() {
					
					@Override
					public void onSuccess(String content) {
						try {
							BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
							if (result.getStatus() == 200) {
								if (listener != null) {
									listener.onSuccess(result);
								}
							} else {
								if (listener != null) {
									listener.onFailure(result.getStatus());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFailure(-1003);
							}
						}
						
					}
					
					@Override
					public void onFailure(Throwable error) {
						if (listener != null) {
							listener.onFailure(VolleyErrorHelper.getErrorCode(error));
						}
					}
				}, tag);
		
	}
	
	/**
	 * The bind data is parsed as a map of string keys and string values, so nested objects in the
	 * reply would make parsing fail with -1003.
	 */
	public void getUserBind(String uuid,
							final IBaseListener<Map<String,String>> listener, 
							Object tag) {
		this.newStringRequest(V3FMBaseUrl.getUserBind(uuid),
							  new IRequestListener() {
				
							  @Override
							  public void onSuccess(String content) {
							  try {
								  BaseResult<Map<String,String>> result = gson.fromJson(content, new TypeToken<BaseResult<Map<String,String>>>(){}.getType());
								  if (result.getStatus() == 200) {
									  if (listener != null) {
										  listener.onSuccess(result);
									  }
								  } else {
									  if (listener != null) {
										  listener.onFailure(result.getStatus());
								      }
								  }
			     	               } catch (Exception e) {
									  e.printStackTrace();
									  if (listener != null) {
										  listener.onFailure(-1003);
									  }
								  }
				
							  }
			     	          @Override
				              public void onFailure(Throwable error) {
					              // Only this method shows a toast on a transport failure. It
					              // shows the toast before the listener call, whether or not a
					              // listener was given.
					              JojoApplication.getInstance().showToast("网络访问出错");	
								  if (listener != null) {
									  listener.onFailure(VolleyErrorHelper.getErrorCode(error));
								  }
							  }
						  }, tag);
	}
	
	/**
	 * Lists the user's hardware as UserDeviceInfo records. The URL comes from
	 * V3FMBaseUrl.getHardware with no parameters.
	 */
	public void getHardware(
			final IBaseListener<List<UserDeviceInfo>> listener, 
			Object tag) {
		this.newStringRequest(V3FMBaseUrl.getHardware(),
						      new IRequestListener() {
			
						      @Override
						      public void onSuccess(String content) {
							      try {
									  BaseResult<List<UserDeviceInfo>> result = gson.fromJson(content, new TypeToken<BaseResult<List<UserDeviceInfo>>>(){}.getType());
									  if (result.getStatus() == 200) {
										  if (listener != null) {
											  listener.onSuccess(result);
										  }
									  } else {
										  if (listener != null) {
											  listener.onFailure(result.getStatus());
										  }
									  }
								  } catch (Exception e) {
									  e.printStackTrace();
									  if (listener != null) {
										  listener.onFailure(-1003);
									  }
								  }
							  
						      }
						      @Override
						      public void onFailure(Throwable error) {
							      if (listener != null) {
								  	listener.onFailure(VolleyErrorHelper.getErrorCode(error));
							      }
						      }
					}, tag);
	}
	
	/**
	 * Looks up one device by the given id, which is placed in the URL by
	 * V3FMBaseUrl.getInfoByAkID.
	 */
	public void getInfoByAkID(String akID, 
							  final IBaseListener<UserDeviceInfo> listener, 
							  Object tag) {
		this.newStringRequest(V3FMBaseUrl.getInfoByAkID(akID),
							  new IRequestListener() {
				
							  @Override
							  public void onSuccess(String content) {
							   try {
								   BaseResult<UserDeviceInfo> result = gson.fromJson(content, new TypeToken<BaseResult<UserDeviceInfo>>(){}.getType());
								   if (result.getStatus() == 200) {
									   if (listener != null) {
										  listener.onSuccess(result);
									  }
								  } else {
									  if (listener != null) {
										  listener.onFailure(result.getStatus());
								          }
							          }
							  } catch (Exception e) {
								  e.printStackTrace();
								  if (listener != null) {
									  listener.onFailure(-1003);
								  }
							     }
				
						      }
						      @Override
						      public void onFailure(Throwable error) {
							      if (listener != null) {
								      listener.onFailure(VolleyErrorHelper.getErrorCode(error));
							      }
						      }
					}, tag);
	}
	
	/**
	 * Fetches the profile with newStringRequest and no parameters.
	 */
	public void getUserInfo(final IBaseListener<RalnezaSourseUserInfo> listener,Object tag){
		this.newStringRequest("http://api.content.example/ContentSource/V1/getUserInfo", new IRequestListener() {
					@Override
					public void onSuccess(String content) {
						try {
							BaseResult<RalnezaSourseUserInfo> result = gson.fromJson(content, new TypeToken<BaseResult<RalnezaSourseUserInfo>>(){}.getType());
							if (result.getStatus() == 200) {
								// The profile is stored in UserLoginHelper before the listener
								// runs, so it is kept even when the listener is null.
								UserLoginHelper.getInstance().setSourceUserInfo(result.getData());
								if (listener != null) {
									listener.onSuccess(result);
								}
							}else {
								if (listener != null) {
									listener.onFailure(result.getStatus());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFailure(-1003);
							}
						}
					}
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		},tag);
	}
	
	/**
	 * Updates the profile's gender and birthday.
	 */
	public void setUserInfo(int gender,String birthday,final IBaseListener<Object> listener,Object tag){
		Map<String, String> params = new HashMap<String, String>();
		// A gender of -1 means gender is left out. birthday is always put, even when null, and the
		// whole map is logged first.
		if (gender != -1)
			params.put("gender", String.valueOf(gender));
		params.put("birthday", birthday);
		Log.i("uploaduserInfo", "map===>>"+params.toString());
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/setUserInfo", 
								  new IRequestListener() {

									@Override
									public void onSuccess(String content) {
										Log.i("uploaduserInfo", "result===>>"+content);
										try {
											BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
											if (result.getStatus() == 200) {
												if (listener != null) {
													listener.onSuccess(result);
												}
											}else {
												if (listener != null) {
													listener.onFailure(result.getStatus());
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
											if (listener != null) {
												listener.onFailure(-1003);
											}
										}
									}

									@Override
									public void onFailure(Throwable error) {
										if (listener != null) {
											listener.onFailure(VolleyErrorHelper.getErrorCode(error));
										}
									}
								  },
								  params,
								  tag);
	}
	
	/**
	 * The channel numbers, set ids and flags arrive as already-joined strings and go out
	 * unchanged. The endpoint comes from WadBaseUrl, not V3FMBaseUrl.
	 */
	public void setChannels(String uuid,
						    String channelNos,
						    String setIds,
						    String flags,
							final IBaseListener<Object> callback,
							Object tag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("uuid", uuid);
		params.put("channelNos", channelNos);
		params.put("setIds", setIds);
		params.put("flags", flags);
		// Logs the channel string and the full map under the Bound tag before sending.
		Log.i("Bound", channelNos);
		Log.i("Bound", params.toString());
		this.newStringPostRequest(WadBaseUrl.setChannel(),
								  new IRequestListener() {
			
									@Override
							        public void onSuccess(String content) {
					
									   try {
										   BaseResult<Object> channle = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
								           if (channle.getStatus() == 200) {
										       if (callback!= null) {
											       callback.onSuccess(channle);
										   }
								           } else { 
									           if (callback != null) {
										           callback.onFailure(channle.getStatus());
									          }
								          }
							         } catch (Exception e) {
		            		    	    if (callback != null) {
							  	    	    callback.onFailure(-1003);
						    		    }
							            e.printStackTrace();
						           }
			
						     }
				
					         @Override
					         public void onFailure(Throwable error) {
						         if (callback != null) {
							 	     callback.onFailure(VolleyErrorHelper.getErrorCode(error));
						         }
					         }
					}, params, tag);
	}
	
	/**
	 * Sends the caller's flag and action for a course as decimal text.
	 * setCourseCatalogPraiseRecord fixes both values at 1 instead.
	 */
	public void setCoursePraiseRecord(int courseid,int flag,int action,
									  final IBaseListener<Object> callback,
									  Object tag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("courseId", courseid+"");
		params.put("flag", flag+"");
		params.put("action", action+"");
		Log.i("setCoursePraiseRecord", params.toString());
		this.newStringPostRequest(V3FMBaseUrl.setCoursePraiseRecord,
									  new IRequestListener() {
				
										@Override
								        public void onSuccess(String content) {
						
										   try {
											   BaseResult<Object> channle = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
									           if (channle.getStatus() == 200) {
												   if (callback!= null) {
													   callback.onSuccess(channle);
												   }
									           } else { 
										           if (callback != null) {
											           callback.onFailure(channle.getStatus());
										          }
										         }
									         } catch (Exception e) {
					            		    	    if (callback != null) {
										  	    	    callback.onFailure(-1003);
									    		    }
										            e.printStackTrace();
									           }
						
									     }
						
								         @Override
								         public void onFailure(Throwable error) {
									         if (callback != null) {
										 	     callback.onFailure(VolleyErrorHelper.getErrorCode(error));
									         }
								          }
										}, params, tag);
		
	}
	/**
	 * Reads the device's channel list from the URL built by WadBaseUrl.getChannel. The raw reply
	 * is logged under the Channel tag first.
	 */
	public void getChannels(String uuid,final IBaseListener<List<Channel>> callback,Object tag){
		this.newStringRequest(WadBaseUrl.getChannel(uuid), new IRequestListener() {
							      @Override
							      public void onSuccess(String content) {
								    Log.i("Channel", content);
								    try {
									BaseResult<List<Channel>> channle = gson.fromJson(content, new TypeToken<BaseResult<List<Channel>>>(){}.getType());
									if (channle.getStatus() == 200) {
										if (callback!= null) {
											callback.onSuccess(channle);
										}
									} else {
										if (callback != null) {
											callback.onFailure(channle.getStatus());
										}
									}
								    } catch (Exception e) {
									  e.printStackTrace();
									  if (callback != null) {
										  callback.onFailure(-1003);
									  }
								    }
							      }
				      @Override
				      public void onFailure(Throwable error) {
					      if (callback != null) {
						  callback.onFailure(VolleyErrorHelper.getErrorCode(error));
					      }
				      }
		}, tag);
	}
	
	/**
	 * Logs how long a story was played. Story id, collection id and seconds are sent as decimal
	 * text, with entrance fixed at "2".
	 */
	public void logAddStoryPlayer(long story_id, long collID, int play_second,
			final IBaseListener<Object> callback,
			Object tag){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("storyId", story_id+"");
		params.put("collId", collID+"");
		params.put("entrance", "2");
		params.put("playerSecond", String.valueOf(play_second));
		
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/logAddStoryPlayer", 
								  new IRequestListener() {
									
									@Override
									public void onSuccess(String content) {
										
										try {
											BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
											if (result.getStatus() == 200) {
												if (callback != null) {
													callback.onSuccess(result);
												}
											} else {
												if (callback != null) {
													callback.onFailure(result.getStatus());
												}											}
										} catch (Exception e) {
											if (callback != null) {
												callback.onFailure(-1003);
											}		
											e.printStackTrace();
										}
									}
									
									@Override
									public void onFailure(Throwable error) {
										if (callback != null) {
											callback.onFailure(VolleyErrorHelper.getErrorCode(error));
										}								
									}
								  }, params, tag);
	} 
	
	/**
	 * Logs a click on a story within a collection. It sends the same id pair as logAddStoryPlayer
	 * but no duration.
	 */
	public void logAddStoryClick(long storyID, long collID,
							     final IBaseListener<Object> callback,
							     Object tag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("storyId", storyID+"");
		params.put("collId", collID+"");
		params.put("entrance", "2");
		
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/logAddStoryClick",
								  new IRequestListener() {
								  
									@Override
									public void onSuccess(String content) {
										
										try {
											BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
											if (result.getStatus() == 200) {
												if (callback != null) {
													callback.onSuccess(result);
												}
											} else {
												if (callback != null) {
													callback.onFailure(result.getStatus());
												}											}
										} catch (Exception e) {
											if (callback != null) {
												callback.onFailure(-1003);
											}		
											e.printStackTrace();
										}
									}
									
									@Override
									public void onFailure(Throwable error) {
										if (callback != null) {
											callback.onFailure(VolleyErrorHelper.getErrorCode(error));
										}								
									}
								  }, params, tag);
	}
	
	/**
	 * Logs a click on a collection. Only the collection id and the fixed entrance are sent.
	 */
	public void logAddCollClick(long collID,
							    final IBaseListener<Object> callback,
							    Object tag){
		Map<String, String> params = new HashMap<String, String>();
		params.put("collId", collID+"");
		params.put("entrance", "2");
		
		this.newStringPostRequest("http://api.content.example/ContentSource/V1/logAddCollClick",
								  new IRequestListener() {
								  
									@Override
									public void onSuccess(String content) {
										
										try {
											BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
											if (result.getStatus() == 200) {
												if (callback != null) {
													callback.onSuccess(result);
												}
											} else {
												if (callback != null) {
													callback.onFailure(result.getStatus());
												}											}
										} catch (Exception e) {
											if (callback != null) {
												callback.onFailure(-1003);
											}		
											e.printStackTrace();
										}
									}
									
									@Override
									public void onFailure(Throwable error) {
										if (callback != null) {
											callback.onFailure(VolleyErrorHelper.getErrorCode(error));
										}								
									}
								  }, params, tag);
	}
	/**
	 * Callback for calls that hand back the raw reply text instead of a parsed BaseResult. The
	 * text is still parsed internally to check its status before onSuccess is called.
	 */
	public interface IBaseStringListener {
		public void onSuccess(String content);
		public void onFailure(int errorCode);
	}
	
	/**
	 * Fetches any URL and can serve a cached copy of an earlier good reply while the network
	 * request is in flight. Caching is used only when isNeedCache is true.
	 */
	public void getContentByUrl(final String url,final IBaseStringListener listener,final boolean isNeedCache,Object tag){
		// Set when the network answer is handed on; a cached answer read later is then dropped.
		final boolean[] isNetworkAnswered = {false};
		if (isNeedCache) {
			//读取缓存
			if (ImageDownLoadThreadPool.getInstance().isCaching(Utils.MD5(url))) {
				Log.i("weburl", "正在缓存数据");
			} else {
				Log.i("weburl", "开始读取缓存数据11");
				// The read is queued under a different key, MD5 of the URL plus "read", so it
				// never clashes with the write task for the same URL.
				ImageDownLoadThreadPool.getInstance().addRunnable(Utils.MD5(url+"read"), new Runnable() {
					@Override
					public void run() {
						Log.i("weburl", "开始读取缓存数据");
						// The cache file name is Utils.MD5(url) plus .txt, the same name the write
						// task uses, so each URL maps to one file. A missing or empty file only
						// logs.
						String content=FileSizeUtil.readFile(cachePath+File.separator+Utils.MD5(url)+".txt");
						if(!Utils.isEmpty(content)){
							Log.i("weburl", "缓存数据存在");
							if(listener!=null){
								// Handed on on the main thread, as the network answer is.
								new Handler(Looper.getMainLooper()).post(new Runnable() {
									@Override
									public void run() {
										if (!isNetworkAnswered[0])
											listener.onSuccess(content);
									}
								});
							}
						}
						else{
							Log.i("weburl", "缓存数据不存在");

						}
						// removeRunnable is called with the key the read was added under, after
						// both the found and the not-found branches.
						ImageDownLoadThreadPool.getInstance().removeRunnable(Utils.MD5(url+"read"));
					}
				});
			}
		}
		// The network request is sent whether or not a cached read was queued. With caching on,
		// the listener may therefore get onSuccess twice: first the cached text, then the fresh
		// reply. If the network reply arrives first, the later cached one is dropped.
		this.newStringRequest(url, new IRequestListener() {
			@Override
			public void onSuccess(final String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (isNeedCache) {
							//写入缓存
							ImageDownLoadThreadPool.getInstance().addRunnable(Utils.MD5(url), new Runnable() {
								@Override
								public void run() {
									FileSizeUtil.saveStringToSD(cachePath, content, Utils.MD5(url)+".txt");
									// The write task removes its own key after saving, using the
									// same MD5 value it was added under.
									ImageDownLoadThreadPool.getInstance().removeRunnable(Utils.MD5(url));
									Log.i("weburl", "缓存网络数据成功"+url);
								}
							});	
						}
						if (listener != null) {
							Log.i("weburl","获取网络数据成功");
							isNetworkAnswered[0] = true;
							listener.onSuccess(content);
						}
					}else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, tag);
		
		
	}
	
	
	
	/**
	 * Sends the device's location and nearby places.
	 */
	public void setHeartbeat(BDLocation location,final IBaseStringListener listener){
		// A null location returns at once, with no request and no callback.
		if (location==null) {
			return;
		}
		Map<String, String> params=new HashMap<String, String>();
		// Coordinates are sent as the decimal text of the doubles. The text fields are put as the
		// location object returns them, null included.
		params.put("longitude", location.getLongitude()+"");
		params.put("latitude", location.getLatitude()+"");
		params.put("country", location.getCountry());
		params.put("citycode", location.getCityCode());
		params.put("city", location.getCity());
		params.put("district", location.getDistrict());
		params.put("street", location.getStreet());
		params.put("addr", location.getAddrStr());
		params.put("describe", location.getLocationDescribe());
		StringBuffer sb = new StringBuffer();
		// Place names are joined with a semicolon after each one. Two places named A and B give
		// "A;B;", and a missing or empty list gives an empty value.
		if (location.getPoiList() != null && !location.getPoiList().isEmpty()) {
			for (int i=0; i< location.getPoiList().size(); i++) {
						Poi poi = (Poi) location.getPoiList().get(i);
						sb.append(poi.getName() + ";");
		     }
		}
		params.put("poi", sb.toString());
		Log.i("BaiduLocationApiDem",params.toString());
		// Uses the Comm request variant with an empty tag. On status 200 the listener receives the
		// raw reply text.
		this.newStringPostRequestComm("http://api.content.example/CommonServices/V1/setHeartbeat", new IRequestListener() {
					@Override
					public void onSuccess(String content) {
						try {
							BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
							if (result.getStatus() == 200) {
								if (listener != null) {
									listener.onSuccess(content);
								}
							}else {
								if (listener != null) {
									listener.onFailure(result.getStatus());
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							if (listener != null) {
								listener.onFailure(-1003);
							}
						}
					}

			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, params, "");
		
	}
	
	/**
	 * Records an access to a module and object with a duration. All values are placed in the URL
	 * built by V3FMBaseUrl.addAccessLogJsonp.
	 */
	public void addAccessLogJsonp(String moduleName,String objectName,int duration,final IBaseStringListener listener){
		String uuid=null;
		// uuid stays null when no user is logged in, and is passed to the URL builder as null.
		if(UserLoginHelper.getInstance().isLogined()){
			uuid=UserLoginHelper.getInstance().getUser_info().getId();
		}
		String url=V3FMBaseUrl.addAccessLogJsonp(uuid, moduleName, objectName, duration);
		// Goes through newStringPostRequest_NoHeader with null parameters and an empty tag.
		newStringPostRequest_NoHeader(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (listener != null) {
							listener.onSuccess(content);
						}
					}else {
						if (listener != null) {
							listener.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (listener != null) {
					listener.onFailure(VolleyErrorHelper.getErrorCode(error));
				}
			}
		}, null, "");
	}
	
	/**
	 * In this handler and the ones after it, the onSuccess parameter is named url but holds the
	 * reply body that gson parses.
	 */
	public void getBookList(final IBaseListener<BookList> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V1/getBookList";
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<BookList> result = gson.fromJson(url, new TypeToken<BaseResult<BookList>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1003);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, null, tag);
	}
	/**
	 * Lists course catalogs with a bare POST to the V3 endpoint. The reply is a
	 * CommonCourseCatalogList.
	 */
	public void getCourseCatalogList(final IBaseListener<CommonCourseCatalogList> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/getCourseCatalogList";
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<CommonCourseCatalogList> result = gson.fromJson(url, new TypeToken<BaseResult<CommonCourseCatalogList>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1003);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, null, tag);
	}
	/**
	 * Lists the user's own course catalogs. Like getCourseCatalogList, it sends no parameters.
	 */
	public void getUserCourseCatalogList(final IBaseListener<UserCourseCatalogList> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/getUserCourseCatalogList";
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<UserCourseCatalogList> result = gson.fromJson(url, new TypeToken<BaseResult<UserCourseCatalogList>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1003);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, null, tag);
	}
	/**
	 * Catalog details looked up by uuid. The uuid key is omitted when Utils.isEmpty reports it
	 * empty, so an empty map is posted in that case.
	 */
	public void getCourseCatalogInfo(String uuid,final IBaseListener<CourseCatalogForDatial> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/getCourseCatalogInfo";
		Map<String, String> params=new HashMap<String, String>();
		if(!Utils.isEmpty(uuid)){
			params.put("uuid", uuid);
		}
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<CourseCatalogForDatial> result = gson.fromJson(url, new TypeToken<BaseResult<CourseCatalogForDatial>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1003);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
	}
	
	/**
	 * Same endpoint as the uuid overload, but it always sends a catalog id instead.
	 */
	public void getCourseCatalogInfo(int courseCatalogId,final IBaseListener<CourseCatalogForDatial> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/getCourseCatalogInfo";
		Map<String, String> params=new HashMap<String, String>();
		params.put("courseCatalogId", String.valueOf(courseCatalogId));
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<CourseCatalogForDatial> result = gson.fromJson(url, new TypeToken<BaseResult<CourseCatalogForDatial>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1003);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
	}
	
	/**
	 * Asks the V3 endpoint for the current course of the given uuid. The uuid is put even when
	 * null.
	 */
	public void getCurrentCourse(String uuid,final IBaseListener<Course> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/getCurrentCourse";
		Map<String, String> params=new HashMap<String, String>();
		params.put("uuid", uuid);
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<Course> result = gson.fromJson(url, new TypeToken<BaseResult<Course>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1003);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
	}
	/**
	 * Posts a catalog id and a uuid to the V3 endpoint. The int overload above instead sends a
	 * course id with version 2 to V1.
	 */
	public void setCurrentCourse(int courseCatalogId,String uuid,final IBaseListener<Object> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/setCurrentCourse";
		Map<String, String> params=new HashMap<String, String>();
		params.put("courseCatalogId", String.valueOf(courseCatalogId));
		params.put("uuid", uuid);
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<Object> result = gson.fromJson(url, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1003);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
	}
	
	/**
	 * Looks up which catalogs an exchange code unlocks, without redeeming it. Redeeming is done by
	 * setExchangeCourseCatalog.
	 */
	public void getCodeCourseCatalog(String exchangeCode,final IBaseListener<CommonCourseCatalogList> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/getCodeCourseCatalog";
		Map<String, String> params=new HashMap<String, String>();
		params.put("exchangeCode", exchangeCode);
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<CommonCourseCatalogList> result = gson.fromJson(url, new TypeToken<BaseResult<CommonCourseCatalogList>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					if (callback != null) {
						callback.onFailure(-1003);
					}
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
	}
	
	/**
	 * Starts a paid order for a course catalog through the wechatApp endpoint. buyType is fixed to
	 * courseCatalog.
	 */
	public void wechatApp(String buyTargetId,int  payPoint,float payFee,final IBaseListener<Map<String,String>> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/pay/wechatApp";
		Map<String, String> params=new HashMap<String, String>();
		params.put("buyType", "courseCatalog");
		params.put("buyTargetId", buyTargetId);
		params.put("payPoint", String.valueOf(payPoint));
		// payFee is turned into text by String.valueOf(float): 10f goes out as "10.0" and 9.9f as
		// "9.9". packageName comes from AppDeviceInfoUtil.
		params.put("payFee", String.valueOf(payFee));
		params.put("packageName",AppDeviceInfoUtil.getInstance().getRealAppPackage());
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					// The order data comes back as a map of string keys and string values, handed
					// to the caller unchanged on status 200.
					BaseResult<Map<String,String>> result = gson.fromJson(url, new TypeToken<BaseResult<Map<String,String>>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(-1003);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
		
	}
	/**
	 * Builds the same purchase map as wechatApp but without payFee and packageName, and posts it
	 * to the exchange endpoint.
	 */
	public void exchange(String buyTargetId,int  payPoint,final IBaseListener<Map<String,String>> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/pay/exchange";
		Map<String, String> params=new HashMap<String, String>();
		params.put("buyType", "courseCatalog");
		params.put("buyTargetId", buyTargetId);
		params.put("payPoint", String.valueOf(payPoint));
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<Map<String,String>> result = gson.fromJson(url, new TypeToken<BaseResult<Map<String,String>>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(-1003);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
		
	}
	
	/**
	 * Polls one order by its number. The reply is parsed into StatusResult.
	 */
	public void getOrderStatus(String orderNo,final IBaseListener<StatusResult> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/pay/getOrderStatus";
		Map<String, String> params=new HashMap<String, String>();
		params.put("orderNo", orderNo);
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<StatusResult> result = gson.fromJson(url, new TypeToken<BaseResult<StatusResult>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(-1003);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
	}
	
	/**
	 * flag and action are both fixed at "1" here, whereas setCoursePraiseRecord lets the caller
	 * choose them.
	 */
	public void setCourseCatalogPraiseRecord(int courseCatalogId,final IBaseListener<Object> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/setCourseCatalogPraiseRecord";
		Map<String, String> params=new HashMap<String, String>();
		params.put("courseCatalogId", String.valueOf(courseCatalogId));
		params.put("flag", "1");
		params.put("action", "1");
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<Object> result = gson.fromJson(url, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(-1003);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
	}
	
	/**
	 * Cancels one order by its number. The reply data is left untyped.
	 */
	public void cancelOrder(String orderNo,final IBaseListener<Object> callback,Object tag){
		String url1="http://api.content.example/ContentSource/V3/pay/cancelOrder";
		Map<String, String> params=new HashMap<String, String>();
		params.put("orderNo", orderNo);
		newStringPostRequest(url1, new IRequestListener() {
			
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<Object> result = gson.fromJson(url, new TypeToken<BaseResult<Object>>(){}.getType());
					if (result.getStatus() == 200) {
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(-1003);
					}
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, params, tag);
	}
	
	/**
	 * Fetches the user's medals with a bare POST.
	 */
	public void getUserMedal(final IBaseListener<userMedalResult> callback,Object tag){
		newStringPostRequest("http://api.content.example/ContentSource/V3/getUserMedal", new IRequestListener() {
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<userMedalResult> result = gson.fromJson(url, new TypeToken<BaseResult<userMedalResult>>(){}.getType());
					if (result.getStatus() == 200) {
						// The medal count is stored in UserLoginHelper only when the data and its
						// userMedal are both present. Otherwise the stored count is left as it was
						// and the callback still runs.
						if(result!=null&&result.getData()!=null&&result.getData().getUserMedal()!=null)
						UserLoginHelper.getInstance().setMedalTotleCount(result.getData().getUserMedal().getMedalNum());
						if (callback!= null) {
							callback.onSuccess(result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(result.getStatus());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (callback != null) {
						callback.onFailure(-1003);
					}
				}
			}
			@Override
			public void onFailure(Throwable error) {
				if (callback != null) {
					callback.onFailure(VolleyErrorHelper.getErrorCode(error));	
				}
			}
		}, null, tag);
	}
	
	/**
	 * Posts a hashed voice key with an auth token and a toy token, without the usual headers.
	 * owner is used as the request tag.
	 */
	public void toy_voice(String authToken,String key,String toyToken,Object owner,final IBaseListener<sheremodel> listener){
		// The key is hashed with the local md5 and sent with ".rec" appended. A null authToken is
		// sent as an empty value. All spaces are removed from toyToken, which must not be null.
		String keyHash=md5(key);
		Map<String, String> params=new HashMap<String, String>();
		params.put("authToken", authToken==null?"":authToken);
		params.put("key", keyHash+".rec");
		params.put("toyToken", toyToken.replace(" ", ""));
		 newStringPostRequest_NoHeader(V3FMBaseUrl.toy_voice(), new IRequestListener() {
			@Override
			public void onSuccess(String url) {
				try {
					BaseResult<sheremodel> result = gson.fromJson(url, new TypeToken<BaseResult<sheremodel>>(){}.getType());
					// There is no status check here: any reply that parses is passed to onSuccess,
					// so the listener has to read getStatus itself.
					listener.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
					if (listener != null) {
						listener.onFailure(-1003);
					}
				}
			}
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));	
			  }
			 }, params, owner);
	}
	
	/**
	 * Checks for a voice by hashing the key into the URL, using the no-header request variant with
	 * object as the tag.
	 */
	public void has_voice(String key,Object object,final IBaseListener<String> listener){
		String newkey;
		try {
			// The key is URL-encoded before hashing, so "a b" is hashed as "a+b". The hash then
			// goes into the URL from V3FMBaseUrl.has_voice.
			newkey = md5(URLEncoder.encode(key, "utf-8"));
			String url = V3FMBaseUrl.has_voice(newkey);
			newStringRequest_Noheader(url, new IRequestListener() {
						@Override
						public void onSuccess(String url) {
							try {
								BaseResult<String> result = gson.fromJson(url, new TypeToken<BaseResult<String>>(){}.getType());
								// As in toy_voice, any reply that parses goes to onSuccess
								// whatever its status.
								listener.onSuccess(result);
							} catch (Exception e) {
								e.printStackTrace();
								if (listener != null) {
									listener.onFailure(-1003);
								}
							}
						}
						@Override
						public void onFailure(Throwable error) {
							listener.onFailure(VolleyErrorHelper.getErrorCode(error));	
						}
					}, object);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
	}
	
	/**
	 * Uploads a voice file from a new thread, with progress reported through
	 * IProgressBaseCommBack.
	 */
	public void upload_voice(final String filepath,final IProgressBaseCommBack<UpLoadFileResult> listener,Object owner){
		new Thread(new Runnable() {
			@Override
			public void run() {
				File userFile = new File(filepath);
				FileItem fileItem = new FileItem(userFile);
				// The MIME type is taken from the file path, and the part is sent under the field
				// name voice.
				fileItem.setMimeType(FileSizeUtil.getFileMimeType(filepath));
				Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
				fileParams.put("voice", fileItem);
				Map<String, String> txtParams = new HashMap<String, String>();
				// The upload key is the md5 of the part before the first dot plus the part after
				// it. "rec.amr" becomes md5("rec") + ".amr", and "a.b.c" keeps only ".b".
				String[] s = userFile.getName().split("\\.");
				String file_name = md5(s[0]) + "." + s[1];
				txtParams.put("key", file_name);
				try {
					// doPost is called on the new thread, so the upload stays off the caller's
					// thread. An IOException it throws is printed in the catch below.
					FileUploadHttpUtils.doPost(V3FMBaseUrl.upload_voice(), txtParams, fileParams,
							new FileUploadHttpUtils.FileUploadListener() {

								@Override
								public void onSuccess(String content) {
									try {
										BaseResult<UpLoadFileResult> result = gson.fromJson(content, new TypeToken<BaseResult<UpLoadFileResult>>() {}.getType());
										// This result handler reads status like the others, but it
										// calls the listener without a null check.
										if (result.getStatus() == 200) {
											listener.onSuccess(result);
										} else {
											listener.onFailure(result.getStatus());
										}
									} catch (Exception e) {
										e.printStackTrace();
										listener.onFailure(-1003);
									}
								}

								@Override
								public void onFailure(int errorcode) {
									listener.onFailure(errorcode);
								}

								@Override
								public void OnProgress(int progress) {
									// Progress values are passed through exactly as
									// FileUploadHttpUtils reports them.
									listener.onProgress(progress);
								}
							});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	/**
	 * Listener for upload_voice. It takes the same success and failure values as IBaseListener,
	 * plus progress updates.
	 */
	public interface IProgressBaseCommBack<T> {
		public void onSuccess(BaseResult<T> result);

		public void onFailure(int coded);

		public void onProgress(int progress);// 上传进度
	}	
	
	/**
	 * Hex MD5 of the UTF-8 bytes of the input. It is used for voice keys and upload names, while
	 * getContentByUrl uses Utils.MD5.
	 */
	private String md5(String string) {
	    byte[] hash;
	    try {
	        hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
	
	        StringBuilder hex = new StringBuilder(hash.length * 2);
	        for (byte b : hash) {
	            // Each byte is masked to 0–255 and padded to two hex digits: 0x0a gives "0a" and
	            // -1 gives "ff". The 16 digest bytes therefore give 32 lowercase characters.
	            if ((b & 0xFF) < 0x10)
	                hex.append("0");
	            hex.append(Integer.toHexString(b & 0xFF));
	        }
	        return hex.toString();
	    } catch (NoSuchAlgorithmException e) {
	        e.printStackTrace();
	    } catch (UnsupportedEncodingException e) {
	        e.printStackTrace();
	    }
	    // Reached only when one of the two caught exceptions occurred, and the callers then use
	    // this empty result as the hash.
	    return "";
	}
}
