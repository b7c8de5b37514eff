/*
 * Wraps the family backend's account, profile, baby, check-in, medal and point calls. Each public
 * method builds either a POST form map or a URL from FamilyBaseUrl and passes it, with an
 * anonymous IRequestListener, to the inherited newStringPostRequest or newStringRequest. The
 * callback parses the reply text with the inherited gson into a BaseResult of the payload type
 * that method expects. Transport errors reach the caller as a VolleyErrorHelper code, and replies
 * that fail to parse reach it as -1003. Callers share one instance through getInstance, and no
 * method stores per-call state on it, so calls can be issued in any order.
 */
package com.ralneza.jojo.family.controller;

import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.LoginResult;
import com.ralneza.jojo.family.model.UserInfo_;
import com.ralneza.jojo.family.model.baby_info_result;
import com.ralneza.jojo.family.model.medal_info;
import com.ralneza.jojo.family.model.point_rule;
import com.ralneza.jojo.resource.model.bind_info_result;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserLoginController extends FamilyBaseController {
	
	/**
	 * Callback for doLogin: onFailure gets either a VolleyErrorHelper code or -1003 when the reply
	 * cannot be parsed.
	 */
	public interface ILoginListener{
		void onSuccess(BaseResult<LoginResult> result);
		void onFailure(int error);
	}
	
	/**
	 * Callback for doLogout, with the same two failure sources as ILoginListener.
	 */
	public interface ILogoutListener{
		void onSuccess(BaseResult<Object> result);
		void onFailure(int error);
	}
	
	/**
	 * Callback for updateAuthTokenExpireTime, with the same two failure sources as ILoginListener.
	 */
	public interface IUupdateAuthTokenListener{
		void onSuccess(BaseResult<Object> result);
		void onFailure(int error);
	}

	/**
	 * Created on the first getInstance call and returned unchanged by every later call.
	 */
	private static UserLoginController _instance = null;
	
	/**
	 * Protected, so instances come from getInstance or from subclasses rather than from outside
	 * callers.
	 */
	protected UserLoginController() {
		super();
	}
	
	/**
	 * The first call finds _instance null, creates the controller and stores it; every later call
	 * takes the first branch and gets that same object back.
	 */
	public static UserLoginController getInstance(){
		if(_instance != null){
			return _instance;
		}else{
			_instance = new UserLoginController();
			return _instance;
		}
	}
	
	/**
	 * Posts every credential and device argument as a form field. HashMap accepts null values, so
	 * a null argument still becomes a key in the map.
	 */
	public void doLogin(String userType, String loginType,
			String loginKey, String loginPassword, String deviceName,
			String deviceType, String deviceUDID, String devicePushToken,
			String devicePushTokenStatus, final ILoginListener listener, Object owner){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userType", userType);
		params.put("loginType", loginType);
		params.put("loginKey", loginKey);
		params.put("loginPassword", loginPassword);
		params.put("deviceName", deviceName);
		params.put("deviceType", deviceType);
		params.put("deviceUDID", deviceUDID);
		params.put("devicePushToken", devicePushToken);
		params.put("devicePushTokenStatus", devicePushTokenStatus);
		// The push token type is fixed here rather than taken from the caller, so every login
		// reports the same type.
		params.put("devicePushTokenType", "umeng");
		String url = "http://cloud.example/rest/auth/doLogin";
		newStringPostRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				// The try also wraps listener.onSuccess, so an exception thrown inside the
				// caller's handler is caught and followed by onFailure(-1003) after onSuccess has
				// already run.
				try {
					// The anonymous TypeToken subclass keeps LoginResult as a runtime type
					// argument, so gson builds a LoginResult for the payload instead of generic
					// maps.
					BaseResult<LoginResult> result = gson.fromJson(content, new TypeToken<BaseResult<LoginResult>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				// Network and HTTP errors skip parsing entirely and are turned into an integer
				// code by VolleyErrorHelper.
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, params, owner);
		
	}
	
	/**
	 * Posts only the token being ended. The payload type is Object, so gson leaves any returned
	 * data as its default maps, lists, strings or numbers.
	 */
	public void doLogout(String authToken, final ILogoutListener listener, Object owner){
		Map<String, String> params = new HashMap<String, String>();
		params.put("authToken", authToken); 
		String url = "http://cloud.example/rest/auth/doLogout";
		newStringPostRequest(url, new IRequestListener() {

			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(-1003);
				}
			}

			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, params, owner);
	}
	
	/**
	 * Posts the token whose expiry the server should extend. The reply is parsed the same way as
	 * in doLogout.
	 */
	public void updateAuthTokenExpireTime(String authToken, final IUupdateAuthTokenListener listener, Object owner){
		Map<String, String> params = new HashMap<String, String>();
		params.put("authToken", authToken);
		String url = "http://cloud.example/rest/auth/updateAuthTokenExpireTime";
		newStringPostRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, params, owner);
	}
	
	/**
	 * Sends the same device fields and fixed push token type as doLogin, without the user or
	 * credential fields, and reports through the shared IBaseListener type.
	 */
	public void unjoinProjectUserDeviceInfo(String deviceName, String deviceType, String deviceUDID, String devicePushToken, String devicePushTokenStatus, final FamilyController.IBaseListener<Object> listener, Object owner){
		Map<String, String> params = new HashMap<String, String>();
		params.put("deviceName", deviceName);
		params.put("deviceType", deviceType);
		params.put("deviceUDID", deviceUDID);
		params.put("devicePushToken", devicePushToken);
		params.put("devicePushTokenStatus", devicePushTokenStatus);
		params.put("devicePushTokenType", "umeng");
		String url = "http://cloud.example/rest/auth/unjoinProjectUserDeviceInfo";
		newStringPostRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {
					e.printStackTrace();
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, params, owner);
	}

	/**
	 * Fetches the profile with a GET whose URL carries the token. The reply's data is mapped onto
	 * UserInfo_.
	 */
	public void get_user_info(String authToken, final FamilyController.IBaseListener<UserInfo_> listener, Object owner){
		String url = FamilyBaseUrl.get_user_info(authToken);
		// Only this GET passes the tag "userInfo" and true to newStringRequest; the other GET
		// methods here pass "" and false.
		newStringRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					// The raw body is logged before parsing, so it is still visible when parsing
					// fails.
					Log.i("UserInfo","userinfo content:"+content);
					BaseResult<UserInfo_> result = gson.fromJson(content, new TypeToken<BaseResult<UserInfo_>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {
					// Unlike the auth calls above, this catch prints no stack trace and only
					// reports -1003.
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner, "userInfo", true);
	}
	
	
	/**
	 * baby_id is always sent, while each other field is added only when Utils.isEmpty rejects it.
	 * For example, with nickname "Tom" and the rest empty, the form becomes {baby_id, nickname},
	 * and only those two fields are updated.
	 */
	public void update_baby_info(String authToken, String baby_id, String nickname, String birthday, String gender,
			String header, final FamilyController.IBaseListener<baby_info_result> listener, Object owner){
		String url = FamilyBaseUrl.update_baby_info(authToken);
		Map<String, String> map = new HashMap<String, String>();
		map.put("baby_id", baby_id);
		if (!Utils.isEmpty(nickname)) {
			map.put("nickname", nickname);
		}
		if (!Utils.isEmpty(birthday)) {
			map.put("birthday", birthday);
		}
		if (!Utils.isEmpty(gender)) {
			map.put("gender", gender);
		}
		if (!Utils.isEmpty(header)) {
			map.put("header", header);
		}
		// Logs the form map after the optional fields have been filtered, showing exactly what is
		// posted.
		Log.i("updatedaby", map.toString());
		newStringPostRequest(url, new IRequestListener() {

			@Override
			public void onSuccess(String content) {
				try {
					Log.i("UserInfo","userinfo content:"+content);
					BaseResult<baby_info_result> result = gson.fromJson(content, new TypeToken<BaseResult<baby_info_result>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, map, owner);
	}
	
	/**
	 * Builds the same optional-field form as update_baby_info but without baby_id. If every field
	 * is empty, an empty form is posted.
	 */
	public void add_new_baby(String authToken, String nickname, String birthday, String gender,
			String header, final FamilyController.IBaseListener<baby_info_result> listener, Object owner){
		
		String url = FamilyBaseUrl.add_new_baby(authToken);
		Map<String, String> map = new HashMap<String, String>();
		if (!Utils.isEmpty(nickname)) {
			map.put("nickname", nickname);
		}
		if (!Utils.isEmpty(birthday)) {
			map.put("birthday", birthday);
		}
		if (!Utils.isEmpty(gender)) {
			map.put("gender", gender);
		}
		if (!Utils.isEmpty(header)) {
			map.put("header", header);
		}
		
		newStringPostRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("UserInfo","userinfo content:"+content);
					BaseResult<baby_info_result> result = gson.fromJson(content, new TypeToken<BaseResult<baby_info_result>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {

					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, map, owner);
	}
	
	/**
	 * Sends only the non-empty profile fields. The reply payload is untyped because only its
	 * status is used here.
	 */
	public void update_user_info(String authToken, String nickname, String gender, String header,
		final FamilyController.IBaseListener<Object> listener, Object owner){
		
		String url = FamilyBaseUrl.update_user_info(authToken);
		Map<String, String> map = new HashMap<String, String>();
		if (!Utils.isEmpty(nickname)) {
			map.put("nickname", nickname);
		}
		if (!Utils.isEmpty(gender)) {
			map.put("gender", gender);
		}
		if (!Utils.isEmpty(header)) {
			map.put("header", header);
		}
		
		newStringPostRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("UserInfo","userinfo content:"+content);
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {

					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, map, owner);
	}
	
	
	/**
	 * A GET with the token in the URL. The reply carries no typed payload.
	 */
	public void check_in(String authToken, final FamilyController.IBaseListener<Object> listener, Object owner){
		
		String url = FamilyBaseUrl.check_in(authToken);
	
		newStringRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("checkin","checkin content:"+content);
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {

					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner, "", false);
	}
	
	/**
	 * Reads the payload as a string-to-string map. A nested object or array value makes gson
	 * throw, and that reaches the caller as -1003.
	 */
	public void check_in_info(String authToken, final FamilyController.IBaseListener<Map<String,String>> listener, Object owner){
		
		String url = FamilyBaseUrl.check_in_info(authToken);
	
		newStringRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("checkin","checkin content:"+content);
					BaseResult<Map<String, String>> result = gson.fromJson(content, new TypeToken<BaseResult<Map<String, String>>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {

					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner, "", false);
	}
	
	/**
	 * Keyed by account type and account rather than by token, so it can query any account the
	 * caller names.
	 */
	public void medal_list(String account_type, String account, final FamilyController.IBaseListener<List<medal_info>> listener, Object owner){
		
		String url = FamilyBaseUrl.medal_list(account_type, account);
	
		newStringRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("medal_list","medal_list content:"+content);
					BaseResult<List<medal_info>> result = gson.fromJson(content, new TypeToken<BaseResult<List<medal_info>>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {

					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner, "", false);
	}
	
	
	/**
	 * Takes no input besides the listener; the URL from FamilyBaseUrl has no parameters.
	 */
	public void point_rule_list(final FamilyController.IBaseListener<List<point_rule>> listener, Object owner){
		
		String url = FamilyBaseUrl.point_rule_list();
	
		newStringRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("medal_list","medal_list content:"+content);
					BaseResult<List<point_rule>> result = gson.fromJson(content, new TypeToken<BaseResult<List<point_rule>>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {

					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner, "", false);
	}
	
	/**
	 * Posts a fixed update type, the token as update_value, a fixed rule code, and the id as
	 * decimal text; for example, id 42 is sent as "42".
	 */
	public void update_by_condition(int id, String authToken,  final FamilyController.IBaseListener<Object> listener, Object owner){
		
		String url = FamilyBaseUrl.update_by_condition();
		Map<String, String> params = new HashMap<String, String>();
		params.put("update_type", "auth_token");
		params.put("update_value", authToken);
		params.put("rule_code", "69CsEEpv");
		params.put("target_id", String.valueOf(id));
		
		newStringPostRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("medal_list","medal_list content:"+content);
					BaseResult<Object> result = gson.fromJson(content, new TypeToken<BaseResult<Object>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {

					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, params, owner);
	}
	
	/**
	 * Reads the payload as an Integer. A data value gson cannot read as an int throws, and that is
	 * reported as -1003.
	 */
	public void get_user_point(String authToken,  final FamilyController.IBaseListener<Integer> listener, Object owner){
		
		String url = FamilyBaseUrl.get_user_point(authToken);
	
		newStringRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					Log.i("medal_list","medal_list content:"+content);
					BaseResult<Integer> result = gson.fromJson(content, new TypeToken<BaseResult<Integer>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {

					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner, "", false);
	}
	
	/**
	 * Same GET-and-parse flow as the other token queries, with the payload mapped onto
	 * bind_info_result and no logging.
	 */
	public void get_weixin_bind_info(String authToken, final FamilyController.IBaseListener<bind_info_result> listener, Object owner){
		
		String url = FamilyBaseUrl.get_weixin_bind_info(authToken);
		
		newStringRequest(url , new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
					BaseResult<bind_info_result> result = gson.fromJson(content, new TypeToken<BaseResult<bind_info_result>>(){}.getType());
					listener.onSuccess(result);
				} catch (Exception e) {
					listener.onFailure(-1003);
				}
			}
			
			@Override
			public void onFailure(Throwable error) {
				listener.onFailure(VolleyErrorHelper.getErrorCode(error));
			}
		}, owner, "", false);
	}
}
