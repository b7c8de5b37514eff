/*
 * Wraps the app's family and user REST calls for a single shared controller. Most methods put
 * their arguments into a form-field map or a URL and hand it, with an anonymous IRequestListener,
 * to the inherited newStringPostRequest or newStringRequest. When the body arrives, the gson
 * instance from FamilyBaseController turns the JSON into a BaseResult of the caller's type, which
 * goes to the caller's IBaseListener. Errors reach that listener as an int: Volley errors are
 * mapped through VolleyErrorHelper, and any exception while parsing or inside the listener's
 * onSuccess becomes -1003. The two file uploads instead call FileUploadHttpUtils.doPost on a new
 * thread, sending the file as a multipart part.
 */
package com.ralneza.jojo.family.controller;

import android.annotation.SuppressLint;

import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.model.appupdate.newAppInfo;
import com.ralneza.jojo.app.model.appupdate.newToyRomInfo;
import com.ralneza.jojo.app.util.FileItem;
import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.app.util.FileUploadHttpUtils;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.family.model.ApplyJoinResult;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.NewFamilyResult;
import com.ralneza.jojo.family.model.UpLoadFileResult;
import com.ralneza.jojo.family.model.UserInfo;
import com.ralneza.jojo.family.model.unreadMessages;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FamilyController extends FamilyBaseController {

	/**
	 * The one shared controller; it stays null until the first getInstance call creates it.
	 */
	private static FamilyController _instance;

	/**
	 * Protected, so getInstance is the usual way in, though subclasses and classes in this package
	 * can still construct their own instances.
	 */
	protected FamilyController() {
	}

	/**
	 * Lazy creation: the first call builds the instance and stores it, and every later call
	 * returns that same object.
	 */
	public static FamilyController getInstance() {
		if (_instance != null) {
			return _instance;
		} else {
			_instance = new FamilyController();
			return _instance;
		}
	}

	/**
	 * 申请加入家庭
	 * @param userType
	 * @param authToken
	 * @param familyId
	 * @param familyRole
	 * @param applyContent
	 * @param listener
	 * @param owner
	 */
	public void applyJoinFamily(String userType,String authToken,String familyId,String familyRole,String applyContent,
			final IBaseListener<ApplyJoinResult> listener,Object owner) {
		// Form fields for the POST. HashMap keeps no order, so the order of the put calls does not
		// matter.
		Map<String, String> params = new HashMap<>();
		params.put("userType", userType);
		// authToken is optional here: the key is left out when it is null, while the other three
		// values are put as given, even if null.
		if(authToken!=null){
			params.put("authToken", authToken);
		}
		params.put("familyId", familyId);
		params.put("familyRole", familyRole);
		params.put("applyContent", applyContent);
		// The anonymous listener adapts the raw string callback to the typed IBaseListener; its
		// two methods are the only places where the caller's listener is called for this request.
		newStringPostRequest("http://cloud.example/rest/family/applyJoinFamily", new IRequestListener() {

			@Override
			public void onSuccess(String content) {
				try{
				// The anonymous TypeToken subclass keeps the full generic type
				// BaseResult<ApplyJoinResult>, which a plain class literal loses to erasure;
				// without it Gson would not know to build the inner data as ApplyJoinResult.
				TypeToken<BaseResult<ApplyJoinResult>> typeToken = new TypeToken<BaseResult<ApplyJoinResult>>() {
				};
				BaseResult<ApplyJoinResult> result = gson.fromJson(content, typeToken.getType());
				// This call sits inside the try, so an exception thrown by the caller's own
				// onSuccess is also caught and reported as onFailure(-1003) after onSuccess has
				// already run.
				listener.onSuccess(result);
				}catch(Exception e){
					// Any exception is caught here, such as a Gson syntax error on a body that is
					// not JSON, and all of them collapse to the same code, -1003.
					listener.onFailure(-1003);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				// VolleyErrorHelper turns the Throwable into an int, so network failures and parse
				// failures reach the listener through the same onFailure(int).
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}

	/**
	 * 撤回申请
	 * @param userType
	 * @param authToken
	 * @param listener
	 * @param owner
	 */
	public void revokeApply(String userType,String authToken,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("userType", userType);
		// Unlike applyJoinFamily, the token is put unconditionally, so a null token is stored
		// under the key rather than left out.
		params.put("authToken", authToken);
		newStringPostRequest("http://cloud.example/rest/family/revokeApply", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				// With Object as the data type, Gson builds the data part in its untyped form,
				// such as maps, lists, strings or doubles, and the caller must inspect it.
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	/**
	 * 通知申请结果
	 * @param authToken
	 * @param applyId
	 * @param result
	 * @param listener
	 * @param owner
	 */
	public void dealWithApply(String authToken,String applyId,String result,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("applyId", applyId);
		// The String parameter named result is posted as given; inside onSuccess below, a local
		// BaseResult variable with the same name shadows it, which is harmless because the
		// parameter has already been put into params.
		params.put("result", result);
		newStringPostRequest("http://cloud.example/rest/family/dealWithApply", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	
	/**
	 * 获取家庭信息
	 * @param authToken
	 * @param listener
	 * @param owner
	 * @param name
	 * @param iscache
	 */
	public void familyInfo(String authToken, final IBaseListener<FamilyInfoResult> listener,Object owner,String name,boolean iscache) {
		// The token is appended to the query string as given. This is the only method here that
		// forwards the caller's name and iscache to newStringRequest; the other GET-style calls
		// pass fixed values.
		newStringRequest("http://cloud.example/rest/family/familyInfo?authToken="+authToken, new IRequestListener() {

			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<FamilyInfoResult>> typeToken = new TypeToken<BaseResult<FamilyInfoResult>>() {
				};
				BaseResult<FamilyInfoResult> result = gson.fromJson(content, typeToken.getType());
				// Both familyInfo and familyBaseInfo hand the caller a
				// BaseResult<FamilyInfoResult>, so one listener type can serve both lookups.
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},owner,name,iscache);
	}
	
	
	/**
	 * 踢人
	 * @param authToken
	 * @param kickedUserId
	 * @param listener
	 * @param owner
	 */
	public void kickFamilyMember(String authToken,String kickedUserId,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		// The member to remove is named by kickedUserId, and the token identifies who is asking.
		params.put("kickedUserId", kickedUserId);
		newStringPostRequest("http://cloud.example/rest/family/kickFamilyMember", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	
	/**
	 * 退出
	 * @param authToken
	 * @param listener
	 * @param owner
	 */
	public void quitFromFamily(String authToken,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		// Only the token is sent; the server works out which family to leave from it.
		newStringPostRequest("http://cloud.example/rest/family/quitFromFamily", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	
	/**
	 * 匿名用户绑定家庭信息
	 * @param anonymousUserAuthToken
	 * @param ralnezaUserAuthToken
	 * @param listener
	 * @param owner
	 */
	public void anonymousUserBindFamilyInfo(String anonymousUserAuthToken,String ralnezaUserAuthToken,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("anonymousUserAuthToken", anonymousUserAuthToken);
		params.put("ralnezaUserAuthToken", ralnezaUserAuthToken);
		// Both tokens travel in one request under the exact keys shown; renaming either key
		// changes what the server receives.
		newStringPostRequest("http://cloud.example/rest/family/anonymousUserBindFamilyInfo", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	
	/**
	 * 解散家庭
	 * @param authToken
	 * @param listener
	 * @param owner
	 */
	public void dissolveFamily(String authToken,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		// Like quitFromFamily, this posts only the token, but to the dissolveFamily endpoint.
		newStringPostRequest("http://cloud.example/rest/family/dissolveFamily", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	/**
	 * 新建家庭
	 * @param authToken
	 * @param jojoToyId
	 * @param familyRole
	 * @param familyName
	 * @param jojotoyName
	 * @param listener
	 * @param owner
	 */
	public void newFamily(String authToken,String jojoToyId,String familyRole,String familyName,String jojotoyName,
			final IBaseListener<NewFamilyResult> listener,Object owner) {
		// All five fields are put even when null; the listener gets NewFamilyResult data, not the
		// untyped Object used by most calls here.
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("jojoToyId", jojoToyId);
		params.put("familyRole", familyRole);
		params.put("familyName", familyName);
		params.put("jojotoyName", jojotoyName);
		newStringPostRequest("http://cloud.example/rest/family/newFamily", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<NewFamilyResult>> typeToken = new TypeToken<BaseResult<NewFamilyResult>>() {
				};
				BaseResult<NewFamilyResult> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	/**
	 * 获取未读消息
	 * @param authToken
	 * @param listener
	 * @param owner
	 */
	public void unreadMessages(String authToken,
			final IBaseListener<unreadMessages> listener,Object owner) {
		// FamilyBaseUrl builds the URL from the token. An empty name and false are passed as the
		// last two arguments, as in get_new_app and get_new_rom.
		newStringRequest(FamilyBaseUrl.unreadMessages(authToken), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
					TypeToken<BaseResult<unreadMessages>> typeToken = new TypeToken<BaseResult<unreadMessages>>() {
					};
					BaseResult<unreadMessages> result = gson.fromJson(content, typeToken.getType());
					listener.onSuccess(result);
					}catch(Exception e){
						listener.onFailure(-1003);
					}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},owner,"",false);
	}
	
	/**
	 * 大眼睛 查询家庭信息
	 * @param value
	 * @param listener
	 * @param owner
	 */
	@SuppressLint("DefaultLocale")
	public void familyBaseInfo(String value,final IBaseListener<FamilyInfoResult> listener,Object owner) {
		// value must be non-null, or toUpperCase throws before any request is made. Locale.ROOT
		// gives the same result on every device, for example "ab12" becomes "AB12" even under a
		// Turkish locale, and it is why the DefaultLocale lint warning is suppressed.
		newStringRequest(FamilyBaseUrl.familyBaseInfo("familyId", value.toUpperCase(Locale.ROOT)),new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<FamilyInfoResult>> typeToken = new TypeToken<BaseResult<FamilyInfoResult>>() {
				};
				BaseResult<FamilyInfoResult> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},owner,"familyBaseInfo",false);
	}
	
	/**
	 * 添加jojotoy
	 * @param authToken
	 * @param jojotoyId
	 * @param jojotoyName
	 * @param listener
	 * @param owner
	 */
	public void addJojoToyToFamily(String authToken,String jojotoyId,String jojotoyName,
			final IBaseListener<Object> listener,Object owner) {
		// Note that the key here is spelled jojotoyId, while newFamily uses jojoToyId; the keys
		// are sent exactly as written.
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("jojotoyName", jojotoyName);
		params.put("jojotoyId", jojotoyId);
		newStringPostRequest("http://cloud.example/rest/family/addJojoToyToFamily", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	/**
	 * 更改家庭名称
	 * @param authToken
	 * @param newFamilyName
	 * @param listener
	 * @param owner
	 */
	public void changeFamilyName(String authToken,String newFamilyName,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("newFamilyName", newFamilyName);
		// The new name is posted as given; any length or content check is left to the server.
		newStringPostRequest("http://cloud.example/rest/family/changeFamilyName", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	/**
	 * 修改家庭角色
	 * @param authToken
	 * @param newFamilyRole
	 * @param listener
	 * @param owner
	 */
	public void changeFamilyRole(String authToken,String newFamilyRole,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("newFamilyRole", newFamilyRole);
		// Same pattern as changeFamilyName, with newFamilyRole as the only changed field.
		newStringPostRequest("http://cloud.example/rest/family/changeFamilyRole", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
					TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
					};
					BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
					listener.onSuccess(result);
					}catch(Exception e){
						listener.onFailure(-1003);
					}			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	
	/**
	 * 获取用户头像
	 * @param userIdList
	 * @param listener
	 * @param name
	 * @param owner
	 */
	public void userAvatar(String userIdList,
			final IBaseListener<Object> listener,String name,Object owner) {
		// The whole id list goes to FamilyBaseUrl.userAvatar as one string; the caller's name and
		// true are forwarded, as userInfo also passes true.
		newStringRequest(FamilyBaseUrl.userAvatar(userIdList), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},owner,name,true);
	}
	
	public void updateUserHeader(String authToken,String newUserHeader,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("newUserHeader", newUserHeader);
		// This endpoint is under the user path rather than the family path, but the parsing and
		// error mapping are the same.
		newStringPostRequest("http://cloud.example/rest/user/updateUserHeader", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
					TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
					};
					BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
					listener.onSuccess(result);
					}catch(Exception e){
						listener.onFailure(-1003);
					}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	/**
	 * 获取 用户信息
	 * @param keyWord
	 * @param value
	 * @param listener
	 * @param owner
	 */
	public void userInfo(String keyWord,String value,
			final IBaseListener<UserInfo> listener,Object owner) {
		// keyWord and value are both handed to FamilyBaseUrl.userInfo, so one method can look a
		// user up by whichever field keyWord names.
		newStringRequest(FamilyBaseUrl.userInfo(keyWord,value), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<UserInfo>> typeToken = new TypeToken<BaseResult<UserInfo>>() {
				};
				BaseResult<UserInfo> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},owner,"userInfo",true);
	}
	
	
	public void updateJojotoyInfo(String authToken,String jojotoyId,String jojotoyName,String jojotoyBirthday,
			String jojotoyGender,
			final IBaseListener<Object> listener,Object owner) {
		// authToken and jojotoyId are always sent; the other three are optional. For example, a
		// call with only a new name sends exactly authToken, jojotoyId and jojotoyName, so fields
		// passed as null are left out.
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("jojotoyId", jojotoyId);
		if(jojotoyName!=null)
		params.put("jojotoyName", jojotoyName);
		if(jojotoyBirthday!=null)
		params.put("jojotoyBirthday", jojotoyBirthday);
		if(jojotoyGender!=null)
		params.put("jojotoyGender", jojotoyGender);
		newStringPostRequest("http://cloud.example/rest/user/updateJojotoyInfo", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	/**
	 * Posts to the same updateJojotoyInfo endpoint as the method above, but sends only the
	 * jojotoyHeader field next to the token and id.
	 */
	public void updateJojotoyAvatar(String authToken,String jojotoyId,String jojotoyHeader,
			final IBaseListener<Object> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("authToken", authToken);
		params.put("jojotoyId", jojotoyId);
		params.put("jojotoyHeader", jojotoyHeader);
		newStringPostRequest("http://cloud.example/rest/user/updateJojotoyInfo", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
				};
				BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}
	
	public void get_new_app(final IBaseListener<newAppInfo> listener,Object owner) {
		// A fixed URL that already carries the platform and package query values; no caller input
		// goes into it.
		newStringRequest("http://ads.example/AppVersionV1/get_latest_version?platform=android&package=com.example.app", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<newAppInfo>> typeToken = new TypeToken<BaseResult<newAppInfo>>() {
				};
				BaseResult<newAppInfo> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner,"",false);
	}
	
	public void get_new_rom(final String type,final String lastver,final IBaseListener<newToyRomInfo> listener,Object owner) {
		// FamilyBaseUrl.get_new_rom builds the query from type and lastver.
		newStringRequest(FamilyBaseUrl.get_new_rom(type, lastver), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
					// dashes are stripped from the response before parsing
					String temp = content.replace("-", "");
				TypeToken<BaseResult<newToyRomInfo>> typeToken = new TypeToken<BaseResult<newToyRomInfo>>() {
				};
				// Gson parses temp, the dash-free text, not the raw content.
				BaseResult<newToyRomInfo> result = gson.fromJson(temp, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner,"",false);
	}
	
	
	
	/**
	 * Uploads a local file. The caller returns at once; the upload and all listener calls happen
	 * from the new thread or from whatever thread FileUploadHttpUtils uses, not from the caller's
	 * thread.
	 */
	public void doUpload(final String filepath,final String fileType,final int voiceLength,final String authToken,
            final IBaseListener<UpLoadFileResult> listener,Object owner){
		
		
		// A fresh thread is started for every call; there is no pooling or queue, so parallel
		// calls upload in parallel.
		new Thread(new Runnable(){

			@Override
			public void run() {
				
				File userFile  = new File(filepath);   
				FileItem fileItem = new FileItem(userFile);
				// The MIME type comes from FileSizeUtil, based on the path, and is stored on the
				// FileItem so that doPost can send it with the part.
				String mimeType = FileSizeUtil.getFileMimeType(filepath);
				fileItem.setMimeType(mimeType);
				Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
				// The file goes up as the multipart part named userFile.
				fileParams.put("userFile", fileItem);
				try {
					// fileType, voiceLength and the token travel in the URL built by
					// FamilyBaseUrl.doUpload; null is passed where text form fields would go.
					FileUploadHttpUtils.doPost(FamilyBaseUrl.doUpload(fileType, voiceLength, authToken),
							null, fileParams, new FileUploadHttpUtils.FileUploadListener(){

								@Override
								public void onSuccess(String content) {
									
									try{

									TypeToken<BaseResult<UpLoadFileResult>> typeToken = new TypeToken<BaseResult<UpLoadFileResult>>() {
									};
									// Same parse pattern as the Volley calls, so a body that will
									// not parse, or an exception in the caller's onSuccess,
									// becomes onFailure(-1003).
									BaseResult<UpLoadFileResult> result = gson.fromJson(content, typeToken.getType());
									listener.onSuccess(result);
									}catch(Exception e){
										listener.onFailure(-1003);
									}
								
								}

								@Override
								public void onFailure(int errorcode) {
									
									// FileUploadHttpUtils already reports an int code, so it is
									// passed on without the VolleyErrorHelper mapping.
									listener.onFailure(errorcode);
								}

								// Progress reports from the upload are ignored and never reach the
								// listener.
								@Override
								public void OnProgress(int progress) {
									
									
								}});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}).start();
		
		
	}
	
	/**
	 * Same background-thread upload as doUpload, but the file goes to a fixed error endpoint and
	 * the name travels as a text field.
	 */
	public void uploaderrorfile(final String filepath,final String fileName,final IBaseListener<Object> listener,Object owner){
new Thread(new Runnable(){
			
			@Override
			public void run() {
				
				File userFile  = new File(filepath);   
				FileItem fileItem = new FileItem(userFile);
				String mimeType = FileSizeUtil.getFileMimeType(filepath);
				fileItem.setMimeType(mimeType);
				Map<String, FileItem> fileParams = new HashMap<String, FileItem>();
				// The file part is named errorfile here, not userFile as in doUpload.
				fileParams.put("errorfile", fileItem);
				Map<String, String> txtParams = new HashMap<String, String>();
				// fileName is sent as the text field fname, apart from the file part, so the name
				// the server sees need not match the file on disk.
				txtParams.put("fname",fileName);
				try {
					FileUploadHttpUtils.doPost("http://cloud.example/rest/error/uploaderrorfile",
							txtParams, fileParams, new FileUploadHttpUtils.FileUploadListener(){
								// The listener gets the untyped BaseResult<Object>, parsed in the
								// same way as the other calls.
								@Override
								public void onSuccess(String content) {
									
									try{
									TypeToken<BaseResult<Object>> typeToken = new TypeToken<BaseResult<Object>>() {
									};
									BaseResult<Object> result = gson.fromJson(content, typeToken.getType());
									listener.onSuccess(result);
									}catch(Exception e){
										listener.onFailure(-1003);
									}
								}

								@Override
								public void onFailure(int errorcode) {
									
									listener.onFailure(errorcode);
								}

								@Override
								public void OnProgress(int progress) {
									
									
								}});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}).start();
	}
	
	/**
	 * Posts one field, data_row, to the URL from FamilyBaseUrl.createCustomData; the data part is
	 * read as a String.
	 */
	public void createCustomData(String data_row, 
			final IBaseListener<String> listener,Object owner) {
		Map<String, String> params = new HashMap<>();
		params.put("data_row", data_row);
		newStringPostRequest(FamilyBaseUrl.createCustomData(), new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try{
				TypeToken<BaseResult<String>> typeToken = new TypeToken<BaseResult<String>>() {
				};
				BaseResult<String> result = gson.fromJson(content, typeToken.getType());
				listener.onSuccess(result);
				}catch(Exception e){
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		},params, owner);
	}


	/**
	 * Callback shared by every method here. The type parameter is literally named Object, so
	 * inside this interface Object means the caller's type argument, not java.lang.Object: an
	 * IBaseListener<FamilyInfoResult> receives a BaseResult<FamilyInfoResult>.
	 */
	public interface IBaseListener<Object> {
		/**
		 * Called with the whole parsed envelope; the typed data is inside result and is not
		 * unwrapped here.
		 */
		void onSuccess(BaseResult<Object> result);

		/**
		 * Gets -1003 for a parse failure, the VolleyErrorHelper code for request errors, or the
		 * upload utility's own code for file uploads.
		 */
		void onFailure(int errorCode);
	}

}
