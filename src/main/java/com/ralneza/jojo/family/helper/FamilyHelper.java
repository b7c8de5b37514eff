/*
 * Wraps the family and account network calls of FamilyController behind one shared instance and
 * turns each raw BaseResult into a success or failure on a caller-supplied callback. Most methods
 * first read the stored token from UserLoginHelper and fail locally with -1 or -2 when it is
 * empty. Otherwise they dispatch on the returned status: 200 goes to onSuccess, 401 starts
 * UserLoginHelper.autoLogin and then reports failure, and any other status goes to onFailure. The
 * instance also caches the family data, which JojoConfig persists under "familyinfo", along with
 * the current member's id and role, the family's toy ids and an avatar map; familyInfo() fills all
 * of these. A Handler loop repeats a status check every five seconds until it sees status 492.
 */
package com.ralneza.jojo.family.helper;

import android.content.Intent;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.model.appupdate.newAppInfo;
import com.ralneza.jojo.app.model.appupdate.newToyRomInfo;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.family.controller.FamilyController;
import com.ralneza.jojo.family.controller.FamilyController.IBaseListener;
import com.ralneza.jojo.family.model.ApplyJoinResult;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.NewFamilyResult;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.family.model.UserInfo;
import com.ralneza.jojo.family.model.UserInfo_;
import com.ralneza.jojo.family.model.customdata_record;
import com.ralneza.jojo.family.model.unreadMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every controller callback writes into this single instance, so the cached fields below hold
 * whatever the most recent successful request stored.
 */
public class FamilyHelper {
	private static FamilyHelper _instance;
	private FamilyController controller;
	private UserLoginHelper userHelper;
	private JojoConfig config;
	private FamilyInfoResult familyInfo;
	private UserInfo_ userinfo;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first builds the singleton,
	 * so the 5000 ms status poll and the 2000 ms dissolve delay run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Stays null until familyInfo() finds the member whose id equals the family result's user id,
	 * or until setCurrentUserId is called.
	 */
	private String current_user_id;
    /**
     * Holds the member's family role taken from getFamilyRole, not a login name, and starts as an
     * empty string.
     */
    private String current_user_name = "";
    /**
     * familyInfo() clears and refills this list on each successful lookup, and the getter hands
     * out this same object, so callers holding it see those updates.
     */
    private List<String> family_toy_list = new ArrayList<String>();
    /**
     * Written only by newFamily on status 200, using the toy name passed to that call.
     */
    private String create_jojo_name = "";
	/**
	 * onFailure receives a server status, a transport error code from the controller, or a local
	 * -1 or -2 when no token is stored.
	 */
	public interface IBaseCallBack<T> {
		void onSuccess(BaseResult<T> result);
		void onFailure(int errorCode);
	}
	
	/**
	 * The map passed to onSuccess goes from user id to the avatar value parsed in userAvatar.
	 */
	public interface IUserAvatarCallBack {
		void onSuccess(Map<String,String> avatar);
		void onFailure(int code);
	}
	
	/**
	 * Filled by familyInfo() through putAll. Entries are only added or overwritten, never removed,
	 * so avatars of former members stay in the map.
	 */
	private Map<String, String> userAvatarMap = new HashMap<String, String>();
	
	/**
	 * Returns null for any id that no avatar lookup has returned yet.
	 */
	public String userAvatarUrlByID(String userID) {
		return userAvatarMap.get(userID);
	}
	
	/**
	 * onFailure carries the server result for non-200 statuses and null for local or transport
	 * failures, so implementations must handle a null result.
	 */
	public interface IUnreadMessageCallback {
		void onSuccess(BaseResult<unreadMessages> result);
		void onFailure(int errorCode, BaseResult<unreadMessages> result);
	}
	/**
	 * Created lazily on first use, and later calls return the same object along with its cached
	 * family state.
	 */
	public static FamilyHelper getInstance(){
		if(_instance!=null){
			return _instance;
		}
		_instance=new FamilyHelper();
		return _instance;
	}
	
	/**
	 * Captures the controller, login helper and config singletons once, so every later call goes
	 * through these same instances.
	 */
	private FamilyHelper(){
		controller=FamilyController.getInstance();
		userHelper=UserLoginHelper.getInstance();
		config=JojoConfig.getInstance();
	}
	/**
	 * Unlike most methods here, this does not check for an empty token. The stored token is sent
	 * as is, together with the fixed "ralneza" string.
	 */
	public void applyJoinFamily(final String family_id,
			 String user_role,
			 String apply_msg,
				final IBaseCallBack<ApplyJoinResult> callback,
				final Object tag){
		final String store_user_token=userHelper.getUserToken();
		controller.applyJoinFamily("ralneza", store_user_token, family_id, user_role, apply_msg, new IBaseListener<ApplyJoinResult>() {
			@Override
			public void onSuccess(BaseResult<ApplyJoinResult> result) {
				int resultCode = result.getStatus();
				switch(resultCode){
				case 200:
					//申请加入新的家庭，停止TCP，重新连接TCP
					FamilyConnectHelper.getInstance().stopFamilyConnect();
					FamilyConnectHelper.getInstance().startFamilyConnect();
					if(callback!=null){
						callback.onSuccess(result);
					}
					break;
				case 401:
					//登陆失败，重新登陆
					UserLoginHelper.getInstance().autoLogin(null, tag);
					if(callback!=null){
						callback.onFailure(resultCode);
					}
					break;
				default:
					Log.d("TCP", "join apply fail, error code: "+resultCode);
					if(callback!=null){
						callback.onFailure(resultCode);
					}
					break;
				}
			}
			@Override
			public void onFailure(int errorcode) {
				Log.d("TCP", "join apply fail, error code: "+errorcode);
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag);
	}
	
	/**
	 * Fails with -2 before any network call when no token is stored. Otherwise it follows the
	 * 200/401/other status dispatch used throughout this class.
	 */
	public void revokeApply(final IBaseCallBack<Object> callback,final Object tag){
		String user_token=userHelper.getUserToken();
		if(user_token.equals("")){
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.revokeApply("ralneza", userHelper.getUserToken(), new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
					
				}
				
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * The ifagree string is forwarded unchanged to the controller. Any interpretation of it
	 * happens server-side or in the controller.
	 */
	public void dealWithApply(final  String apply_id,
			 			final String ifagree,
			 			final IBaseCallBack<Object> callback,
			 			final Object tag){
		String current_user_token=userHelper.getUserToken();
		if(current_user_token.equals("")){
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.dealWithApply(current_user_token, apply_id, ifagree, new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
					
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	
	/**
	 * A null or empty toy id makes this return without calling the callback at all, so a caller
	 * waiting on it gets no response. Unlike familyInfo(), a successful result is passed on but
	 * not stored in familyInfo.
	 */
	public void getToyFamilyInfo(String jojotoy_id,
			 final IBaseCallBack<FamilyInfoResult> callback,
			 final Object tag){
		if(jojotoy_id==null||jojotoy_id.equals("")){
			return;
		}else{
			controller.familyInfo(jojotoy_id, new IBaseListener<FamilyInfoResult>() {
				@Override
				public void onSuccess(BaseResult<FamilyInfoResult> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null)
							callback.onSuccess(result);
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag, "", false);
		}
	}
	/**
	 * With no token this returns silently, with no callback. On 200 it replaces the cached
	 * familyInfo, but it does not rebuild the member id, role, toy list or avatars the way
	 * familyInfo() does.
	 */
	public void familyInfoForTCP(final IBaseCallBack<FamilyInfoResult> callback,final Object tag){
		String user_token=this.userHelper.getUserToken();
		if(user_token.equals("")){
			return;
		}
		controller.familyInfo(userHelper.getUserToken(), new IBaseListener<FamilyInfoResult>() {
			@Override
			public void onSuccess(BaseResult<FamilyInfoResult> result) {
				int resultCode = result.getStatus();
				switch(resultCode){
				case 200:
					familyInfo=result.getData();
					if(callback!=null)
						callback.onSuccess(result);
					break;
				case 401:
					UserLoginHelper.getInstance().autoLogin(null,tag);
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
					break;
				default:
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
					// The callback runs before the clear, so a getFamilyInfo call made inside it
					// still returns the previous family data.
					if(result.getStatus() == 414)//这个用户不存在家庭信息，清掉家庭数据缓存
					{
						JojoConfig.getInstance().setCustomInfo("familyinfo", null);
						familyInfo = null;
					}
					break;
				}
			}
			
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag, "familyinfo", true);
	}

	
	/**
	 * This is the full refresh. It stores the family data, works out the current member's id and
	 * role, rebuilds the toy id list, and then fetches avatars for all members before reporting
	 * success.
	 */
	public void familyInfo(final IBaseCallBack<FamilyInfoResult> callback,final Object tag){
		Log.i("TCP", "get family info: "+userHelper.getUserToken());
		if(userHelper.getUserToken().equals("")){
			if(callback!=null){
				// This path reports -1 for a missing token, where most other methods here use -2.
				callback.onFailure(-1);
			}
			return;
		}else{
			controller.familyInfo(userHelper.getUserToken(), new IBaseListener<FamilyInfoResult>() {
				@Override
				public void onSuccess(BaseResult<FamilyInfoResult> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						familyInfo=result.getData();
						// Ids are appended with a leading comma. For example, members A and B give
						// ",A,B", and that whole string goes to userAvatar.
						String user_ids="";
						// The family result's own user id picks out which member entry is the
						// signed-in user.
						String current_id = familyInfo.getUserId();
						// The list is cleared before the loop, so toys no longer in the family
						// disappear. If members is null, the list stays empty.
						family_toy_list.clear();
						if(familyInfo.getMembers()!=null){
							for(int i=0;i<familyInfo.getMembers().size();i++){
								user_ids+=","+familyInfo.getMembers().get(i).getUserId();
								String user_id = familyInfo.getMembers().get(i).getUserId();
								String user_type = familyInfo.getMembers().get(i).getUserType();
								if(user_id.equals(current_id)){
									current_user_name=familyInfo.getMembers().get(i).getFamilyRole();
									current_user_id=user_id;
								}
								// The list is rebuilt from this family's members.
								if(user_type.equals("jojotoy")){//获取家庭内定的所有jojotoy id号
									family_toy_list.add(user_id);
								}
							}
							// The success callback waits until the avatar request returns, so
							// callers see the avatar map already merged when onSuccess fires.
							userAvatar(user_ids, new IUserAvatarCallBack(){

								@Override
								public void onSuccess(Map<String, String> avatar) {
									// putAll merges the new avatars, overwriting older values for
									// the same ids.
									userAvatarMap.putAll(avatar);
									if(callback!=null){
										callback.onSuccess(result);
									}
								}

								@Override
								public void onFailure(int code) {
									// A failed avatar lookup still reports the family request as a
									// success, with the same family result.
									if(callback!=null){
										callback.onSuccess(result);
									}
								}
								
							}, tag);
						}else{
							// When there are no members, the avatar lookup is skipped and success
							// is reported right away.
							if(callback!=null)
								callback.onSuccess(result);
						}
						
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(result.getStatus());
						}
						if(resultCode == 414)//这个用户不存在家庭信息，清掉家庭数据缓存
						{
							JojoConfig.getInstance().setCustomInfo("familyinfo", null);
							familyInfo = null;
						}
						break;
					}
				}
				
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag, "familyinfo", true);
		}
	}
	/**
	 * Clearing any queued copy before polling keeps a single pending instance of this runnable,
	 * even if startGetUserLoginStatus was also called.
	 */
	private Runnable getUserLoginStatusRunnable=new Runnable(){
		@Override
		public void run() {
			handler.removeCallbacks(getUserLoginStatusRunnable);
			getUserLoginStatus();
		}
	};
	/**
	 * A status of 492 stops the family connection, marks the user as logged out, logs out and
	 * broadcasts. Any other status, or a request failure, schedules another check 5000 ms later.
	 * An empty token ends the loop, because nothing is rescheduled.
	 */
	private void getUserLoginStatus(){
		String user_token=this.userHelper.getUserToken();
		if(user_token.equals("")){
			return;
		}
		controller.familyInfo(userHelper.getUserToken(), new IBaseListener<FamilyInfoResult>() {
			@Override
			public void onSuccess(BaseResult<FamilyInfoResult> result) {
				if(result.getStatus()==492){
					FamilyConnectHelper.getInstance().stopFamilyConnect();
					UserLoginHelper.getInstance().setLogined(false);
					UserLoginHelper.getInstance().logout(false, null, "");
					Intent intent = new Intent("com.ralneza.jojotoy.userlogined");
					// The broadcast goes through the application context, so any receiver of this
					// action can react once logout has run.
					JojoApplication.currentApplication.sendBroadcast(intent);
				}else{
					handler.postDelayed(getUserLoginStatusRunnable, 5000);	
				}
				
			}
			
			@Override
			public void onFailure(int errorcode) {
				handler.postDelayed(getUserLoginStatusRunnable, 5000);
			}
		}, "", "", false);
	}
	
	/**
	 * The first check runs 5000 ms after this call, and after that the loop reschedules itself.
	 */
	public void startGetUserLoginStatus(){
		handler.postDelayed(getUserLoginStatusRunnable, 5000);
	}
	
	/**
	 * Removes only the pending run. A request that is already in flight will still reschedule the
	 * loop when it returns.
	 */
	public void stopGetUserLoginStatus(){
		handler.removeCallbacks(getUserLoginStatusRunnable);
	}
	
	/**
	 * The kicked member's id is sent with the caller's token. Cached family data is not changed
	 * here, so a later familyInfo() call is needed to refresh it.
	 */
	public void kickFamilyMember(final String kickedUserId,
			final IBaseCallBack<Object> callback,
			final Object tag){
		if(userHelper.getUserToken().equals("")){
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.kickFamilyMember(this.userHelper.getUserToken(), kickedUserId, new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * On 200 both the persisted and the in-memory family data are cleared before the callback, so
	 * getFamilyInfo returns null inside it.
	 */
	public void quitFromFamily(final IBaseCallBack<Object> callback,
			final Object tag){
		if(userHelper.getUserToken().equals("")){
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.quitFromFamily(this.userHelper.getUserToken(), new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						JojoConfig.getInstance().setCustomInfo("familyinfo", null);
						familyInfo = null;
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * On 200 the persisted copy is cleared at once, but the in-memory data and the callback wait
	 * 2000 ms. During that window getFamilyInfo still returns the old object.
	 */
	public void dissolveFamily(final IBaseCallBack<Object> callback,
			final Object tag){
		if(userHelper.getUserToken().equals("")){
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.dissolveFamily(this.userHelper.getUserToken(), new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						JojoConfig.getInstance().setCustomInfo("familyinfo", null);
						handler.postDelayed(new Runnable(){
							@Override
							public void run() {
								familyInfo = null;
								if(callback!=null){
									callback.onSuccess(result);
								}
							}
						}, 2000);
						
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				
				
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * A missing token gives -1 here. On 200 the toy name is remembered and the family connection
	 * is restarted before the caller is notified.
	 */
	public void newFamily(String jojotoy_id,String role,String family_name,String jojotoy_name,
			final IBaseCallBack<NewFamilyResult> callback,
			 final Object tag){
		if(userHelper.getUserToken().equals("")){
			//需要登录
			if(callback!=null){
				callback.onFailure(-1);
			}
			return;
		}else{
			controller.newFamily(this.userHelper.getUserToken(), jojotoy_id, role, family_name, jojotoy_name, new IBaseListener<NewFamilyResult>() {
				
				@Override
				public void onSuccess(BaseResult<NewFamilyResult> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						setCreate_jojo_name(jojotoy_name);
						//修改家庭的时候，停止TCP，重新连接
						FamilyConnectHelper.getInstance().stopFamilyConnect();
						FamilyConnectHelper.getInstance().startFamilyConnect();
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * For server statuses the result object is passed to onFailure alongside the code. Local and
	 * transport failures pass null.
	 */
	public void unreadMessages(final IUnreadMessageCallback callback, final Object tag){
		if(userHelper.getUserToken().equals("")){
			//需要登录
			if(callback!=null){
				callback.onFailure(-2,null);
			}
			return;
		}else{
			controller.unreadMessages(this.userHelper.getUserToken(), new IBaseListener<unreadMessages>() {
				@Override
				public void onSuccess(BaseResult<unreadMessages> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode,result);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode,result);
						}
						break;
					}
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode,null);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * Uploads as type "voice" with the caller's length value.
	 */
	public void fileUpLoad(String filepath, int length, final IBaseCallBack<UpLoadFileResult> callback, final Object tag){
		if(userHelper.getUserToken().equals("")){
			//需要登录
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.doUpload(filepath,"voice", length, this.userHelper.getUserToken(), new IBaseListener<UpLoadFileResult>() {
				@Override
				public void onSuccess(BaseResult<UpLoadFileResult> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * Uploads as type "pic" and passes -1 in the length slot that fileUpLoad fills with a real
	 * length.
	 */
	public void imgFileUpLoad(String filepath, final IBaseCallBack<UpLoadFileResult> callback, final Object tag){
		if(userHelper.getUserToken().equals("")){
			//需要登录
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.doUpload(filepath,"pic", -1, this.userHelper.getUserToken(), new IBaseListener<UpLoadFileResult>() {
				@Override
				public void onSuccess(BaseResult<UpLoadFileResult> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * Falls back to the string persisted under "familyinfo" and parses it as the whole BaseResult
	 * wrapper, keeping only getData(). Parsing does not set the member id, role or toy list. The
	 * method returns null when nothing is cached in memory or stored.
	 */
	public FamilyInfoResult getFamilyInfo(){
		if(familyInfo==null){
			String family_info_str=JojoConfig.getInstance().getCustomInfo("familyinfo");
			if(family_info_str!=null&&!family_info_str.equals("")){
				Gson gson = new Gson();
				BaseResult<FamilyInfoResult> result = gson.fromJson(family_info_str,
						new TypeToken<BaseResult<FamilyInfoResult>>() {
				}.getType());
				familyInfo = result.getData();
			}
		}
		return familyInfo;
	}
	
	/**
	 * A null argument also erases the persisted copy, while a non-null one is kept only in memory.
	 */
	public void setFamilyInfo(FamilyInfoResult familyInfo) {
		if(familyInfo==null)
			JojoConfig.getInstance().setCustomInfo("familyinfo", null);
		this.familyInfo = familyInfo;
	}
	
	public String getCurrentUserName(){
		return this.current_user_name;
	}
	
	public String getCurrentUserId(){
		return this.current_user_id;
	}
	
	public void setCurrentUserName(String userName){
		this.current_user_name = userName;
	}
	
	public void setCurrentUserId(String current_user_id) {
		this.current_user_id = current_user_id;
	}
	
	/**
	 * The toy id and name go to the controller with the caller's token. The local toy list is not
	 * updated, so a later familyInfo() call brings it up to date.
	 */
	public void addJojoToyToFamily(final String jojotoy_id,String jojotoy_name, 
			final IBaseCallBack<Object> callback,
			 final Object tag){
		if(userHelper.getUserToken().equals("")){
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.addJojoToyToFamily(this.userHelper.getUserToken(), jojotoy_id,jojotoy_name, new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * No token is needed and 401 gets no special handling, so every non-200 status, 401 included,
	 * goes straight to onFailure.
	 */
	public void familyBaseInfo(String familyNum, final IBaseCallBack<FamilyInfoResult> callback,
			 final Object tag){
		controller.familyBaseInfo(familyNum, new IBaseListener<FamilyInfoResult>() {
			@Override
			public void onSuccess(BaseResult<FamilyInfoResult> result) {
				int resultCode = result.getStatus();
				switch(resultCode){
				case 200:
					if(callback!=null){
						callback.onSuccess(result);
					}
					break;
				default:
					if(callback!=null){
						callback.onFailure(resultCode);
					}
					break;
				}
			}
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag);
	}
	
	/**
	 * Sends the new family name with the caller's token. The cached family data keeps the old name
	 * until the next familyInfo() call.
	 */
	public void changeFamilyName(String newFamilyName,
			 final IBaseCallBack<Object> callback,
			 final Object tag){
		if(userHelper.getUserToken().equals("")){
			//需要登录
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.changeFamilyName(this.userHelper.getUserToken(),newFamilyName, new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * Sends the new role with the caller's token. current_user_name is not changed here.
	 */
	public void changeFamilyRole(String newFamilyRole,
			 final IBaseCallBack<Object> callback,
			 final Object tag){
		if(userHelper.getUserToken().equals("")){
			//需要登录
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.changeFamilyRole(this.userHelper.getUserToken(),newFamilyRole, new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * Parses the data's toString() form instead of a typed model. For example, "{u1=a.png,
	 * u2=b.png}" loses its braces, splits on commas into "u1=a.png" and " u2=b.png", and then each
	 * piece splits on "=" into a trimmed key and a value. Pieces with no "=" are skipped.
	 */
	public void userAvatar(String userIDS,final IUserAvatarCallBack callback,final Object tag){
		controller.userAvatar(userIDS, new IBaseListener<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				int resultCode = result.getStatus();
				switch(resultCode){
				case 200:
					Map<String,String> map = new HashMap<String,String>();
					Object avatar = result.getData();
					String[] avatar_str = avatar.toString().replace("{", "").replace("}", "").split(",");
					for(int i=0;i<avatar_str.length;i++){
						String[] avatar_str_item = avatar_str[i].split("=");
						if(avatar_str_item.length>=2){
							map.put(avatar_str_item[0].trim(), avatar_str_item[1]);
						}
					}
					if(callback!=null){
						callback.onSuccess(map);
					}
				break;
				default:
					if(callback!=null){
						callback.onFailure(resultCode);
					}
					break;
				}
			}
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, "userAvatar", tag);
	}
	
	/**
	 * On 200 the new header is also written into the logged-in user's cached info, so later reads
	 * of that info see it without a new request.
	 */
	public void updateUserHeader(final String newUserHeader,
			 final IBaseCallBack<Object> callback,
			 final Object tag){
		if(userHelper.getUserToken().equals("")){
			//需要登录
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			controller.updateUserHeader(this.userHelper.getUserToken(),newUserHeader, new IBaseListener<Object>() {
				@Override
				public void onSuccess(BaseResult<Object> result) {
					int resultCode = result.getStatus();
					switch(resultCode){
					case 200:
						UserLoginHelper.getInstance().getUser_info().setHeader(newUserHeader);
						if(callback!=null){
							callback.onSuccess(result);
						}
						break;
					case 401:
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					default:
						if(callback!=null){
							callback.onFailure(resultCode);
						}
						break;
					}
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * Cancels, through the controller, the requests registered under this tag. Delayed Handler
	 * work posted by this class is not affected.
	 */
	public void cancelAllByTag(Object tag){
		controller.cancelRequest(tag);
	}
	public List<String> getFamily_toy_list() {
		return family_toy_list;
	}
	/**
	 * Replaces the list reference. The next successful familyInfo() then clears and refills the
	 * list passed in.
	 */
	public void setFamily_toy_list(List<String> family_toy_list) {
		this.family_toy_list = family_toy_list;
	}
	
	public String getCreate_jojo_name() {
		return create_jojo_name;
	}
	public void setCreate_jojo_name(String create_jojo_name) {
		this.create_jojo_name = create_jojo_name;
	}
	
	/**
	 * No token is needed and 401 gets no special handling. The lookup key and value are passed
	 * through unchanged.
	 */
	public void userInfo(String keyWord,String value,
			 final IBaseCallBack<UserInfo> callback,
			 final Object tag){
		controller.userInfo(keyWord,value, new IBaseListener<UserInfo>() {
			@Override
			public void onSuccess(BaseResult<UserInfo> result) {
				int resultCode = result.getStatus();
				switch(resultCode){
				case 200:
					if(callback!=null){
						callback.onSuccess(result);
					}
					break;
				default:
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
					break;
				}
			}
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag);
	}
	
	/**
	 * No empty-token check is made, so the stored token is sent as is. A 401 status still starts
	 * autoLogin before failure is reported.
	 */
	public void updateToyBaseInfo(String new_toy_id,String new_toy_nickname,String new_toy_birthday,String new_toy_gender,
			 final IBaseCallBack<Object> callback,
			 final Object tag){
		controller.updateJojotoyInfo(userHelper.getUserToken(),new_toy_id,new_toy_nickname, new_toy_birthday, new_toy_gender, new IBaseListener<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				int resultCode = result.getStatus();
				if(resultCode==200){
					if(callback!=null){
						callback.onSuccess(result);
					}
				}else if(resultCode==401){
					UserLoginHelper.getInstance().autoLogin(null,tag);
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
				}else{
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
				}
			}
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag);
	}
	
	/**
	 * Works in two steps. First the image is uploaded through imgFileUpLoad, then the returned URL
	 * is sent as the toy's avatar. A failure in either step goes to the same callback.
	 */
	public void updateToyAvatar(final String new_toy_id,String filepath,
			 final IBaseCallBack<Object> callback,
			 final Object tag){
		if(userHelper.getUserToken().equals("")){
			//需要登录
			if(callback!=null){
				callback.onFailure(-2);
			}
			return;
		}else{
			imgFileUpLoad(filepath, new IBaseCallBack<UpLoadFileResult>(){
				@Override
				public void onSuccess(BaseResult<UpLoadFileResult> result) {
					// The avatar update is sent only after the upload reports 200, and it uses the
					// URL from that upload's data.
					if(result.getStatus()==200){
						controller.updateJojotoyAvatar(userHelper.getUserToken(),new_toy_id,result.getData().getUrl(), new IBaseListener<Object>() {
								@Override
								public void onSuccess(BaseResult<Object> result2) {
									if(result2.getStatus()==200){
										if(callback!=null){
											callback.onSuccess(result2);
										}
									}else{
										if(result2.getStatus()==401){
											UserLoginHelper.getInstance().autoLogin(null,tag);
										}
										if(callback!=null){
											callback.onFailure(result2.getStatus());
										}
									}
								}
								@Override
								public void onFailure(int errorcode) {
									if(callback!=null){
										callback.onFailure(errorcode);
									}
								}
							}, tag);
					}else if(result.getStatus()==401){
						UserLoginHelper.getInstance().autoLogin(null,tag);
						if(callback!=null){
							callback.onFailure(result.getStatus());
						}
					}else{
						if(callback!=null){
							callback.onFailure(result.getStatus());
						}
					}
				}
				@Override
				public void onFailure(int errorcode) {
					if(callback!=null){
						callback.onFailure(errorcode);
					}
				}
			}, tag);
		}
	}
	
	/**
	 * Needs no token. Every non-200 status is a failure, with no login retry.
	 */
	public void get_new_app(final IBaseCallBack<newAppInfo> callback,
			 final Object tag){
		controller.get_new_app(new IBaseListener<newAppInfo>() {
			@Override
			public void onSuccess(BaseResult<newAppInfo> result) {
				int resultCode = result.getStatus();
				if(resultCode==200){
					if(callback!=null){
						callback.onSuccess(result);
					}
				}else{
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
				}
			}
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag);
	}
	
	/**
	 * type and lastver are forwarded unchanged. Non-200 statuses fail without any login retry.
	 */
	public void get_new_rom(String type,String lastver,
			 final IBaseCallBack<newToyRomInfo> callback,
			 final Object tag){
		controller.get_new_rom(type,lastver, new IBaseListener<newToyRomInfo>() {
			@Override
			public void onSuccess(BaseResult<newToyRomInfo> result) {
				int resultCode = result.getStatus();
				if(resultCode==200){
					if(callback!=null){
						callback.onSuccess(result);
					}
				}else{
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
				}
			}
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag);
	}
	
	/**
	 * Needs no token. The file path and name go to the controller as given.
	 */
	public void uploaderrorfile(String filepath,String filename,
			 final IBaseCallBack<Object> callback,
			 final Object tag){
		controller.uploaderrorfile(filepath, filename, new IBaseListener<Object>() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				int resultCode = result.getStatus();
				switch(resultCode){
				case 200:
					if(callback!=null){
						callback.onSuccess(result);
					}
					break;
				default:
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
					break;
				}
			}
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag);
	}
	
	/**
	 * The record is serialized to a JSON string with Gson before sending, so what the server
	 * receives is exactly Gson's field mapping of customdata_record.
	 */
	public void createCustomData(customdata_record data,final IBaseCallBack<String> callback, Object tag)
	{
		Gson gson = new Gson();
		String str_data = gson.toJson(data);
		controller.createCustomData(str_data, new IBaseListener<String>() {
			@Override
			public void onSuccess(BaseResult<String> result) {
				int resultCode = result.getStatus();
				if(resultCode==200){
					if(callback!=null){
						callback.onSuccess(result);
					}
				}else{
					if(callback!=null){
						callback.onFailure(result.getStatus());
					}
				}
			}
			@Override
			public void onFailure(int errorcode) {
				if(callback!=null){
					callback.onFailure(errorcode);
				}
			}
		}, tag);
	}
}
