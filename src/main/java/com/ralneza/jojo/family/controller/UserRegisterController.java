/*
 * Runs account signup, verification and password calls. Each method builds a form or URL, sends it
 * through the inherited request helpers, and parses the reply into a BaseResult<Object> for the
 * single IRegisterListener type. For some calls, the endpoint is chosen from the account string
 * itself with Utils.checkPhone or Utils.checkEmail. Passwords go through Utils.MD5 before they are
 * put into any form.
 */
package com.ralneza.jojo.family.controller;

import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.VolleyErrorHelper;
import com.ralneza.jojo.family.model.BaseResult;

import java.util.HashMap;
import java.util.Map;

public class UserRegisterController extends FamilyBaseController {
	/**
	 * Set on the first getInstance call and returned unchanged afterwards.
	 */
	private static UserRegisterController _instance = null;
	
	
	/**
	 * The one callback type for every method here: onFailure gets a VolleyErrorHelper code, or
	 * -1003 if parsing the reply, or the listener's own onSuccess, throws.
	 */
	public interface IRegisterListener {
		void onSuccess(BaseResult<Object> result);
		void onFailure(int error);
	}
	
	protected UserRegisterController() {
		super();
	}
	
	/**
	 * The first call creates and stores the controller; every later call returns that same object.
	 */
	public static UserRegisterController getInstance(){
		if (_instance != null) {
			return _instance;
		}else {
			_instance = new UserRegisterController();
			return _instance;
		}
	}
	
	
	
	/**
	 * A GET whose URL, built by FamilyBaseUrl, carries the account type and account.
	 */
	public void account_exists(String account_type,String account,final IRegisterListener listener,Object owner){
		String url = FamilyBaseUrl.account_exists(account_type, account);
		newStringRequest(url, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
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
	 * Posts the account and its type to a fixed endpoint that takes no token.
	 */
	public void reg_verify_message(String account_type, String account, final IRegisterListener listener, Object owner){
		Map<String, String> params = new HashMap<String, String>();
		params.put("account_type", account_type);
		params.put("account", account);
		newStringPostRequest("http://appcenter.example/rest/v1/account/reg_verify_message?app_package_name=com.example.app", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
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
	 * The endpoint is picked by testing the account as a phone number.
	 */
	public void validate_verify_code(String account, String verify_purpose, String verify_code, final IRegisterListener listener, Object owner){
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("account", account);
		params.put("verify_purpose", verify_purpose);
		params.put("verify_code",verify_code);
		String mBaseUrl ="";
		// Only a string that Utils.checkPhone accepts goes to the phone endpoint. Anything else,
		// whether an email or a malformed string, goes to the email endpoint.
		if (Utils.checkPhone(account)) {
			mBaseUrl = "http://appcenter.example/rest/v1/account/validate_phone_verify_code?app_package_name=com.example.app";
		}else {
			mBaseUrl = "http://appcenter.example/rest/v1/account/validate_email_verify_code?app_package_name=com.example.app";
		}
		
		newStringPostRequest(mBaseUrl, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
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
	 * The password is hashed before sending. The endpoint is picked by testing the account as an
	 * email, the reverse of the test in validate_verify_code.
	 */
	public void reg(String account, String password, String verify_code, final IRegisterListener listener, Object owner){
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("account", account);
		params.put("password", Utils.MD5(password));
		params.put("verify_code", verify_code);
		String mBaseUrl = "";
		// A string that Utils.checkEmail rejects, even one that is not a valid phone number, goes
		// to the phone endpoint.
		if(Utils.checkEmail(account)){ //邮箱
			mBaseUrl = "http://appcenter.example/rest/v1/account/reg_email_v2?app_package_name=com.example.app";
		}else {
			mBaseUrl = "http://appcenter.example/rest/v1/account/reg_phone?app_package_name=com.example.app";
		}
		
		newStringPostRequest(mBaseUrl, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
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
	
	public void reset_password_verify_message(String account_type, String account, final IRegisterListener listener, Object owner){
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("account", account);
		params.put("account_type", account_type);
		// The version field is fixed at "2" for every request.
		params.put("version", "2");
		
		newStringPostRequest("http://appcenter.example/rest/v1/account/reset_password_verify_message?app_package_name=com.example.app", new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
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
	 * Uses the same email-or-phone routing as reg, hashing the new password before it is posted.
	 */
	public void reset_password(String account, String new_password, String verify_code, final IRegisterListener listener, Object owner){
		
		Map<String, String> params = new HashMap<String, String>();
		
		params.put("account", account);
		params.put("new_password", Utils.MD5(new_password));
		params.put("verify_code", verify_code);
		
		String mBaseUrl = null;
		
		if(Utils.checkEmail(account)){ //邮箱
			mBaseUrl = "http://appcenter.example/rest/v1/account/reset_password_email_by_code?app_package_name=com.example.app";
		}else {
			mBaseUrl = "http://appcenter.example/rest/v1/account/reset_password_phone?app_package_name=com.example.app";
		}
		
		newStringPostRequest(mBaseUrl, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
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
	 * Takes no token argument; the URL is built from the token currently held by JojoConfig, which
	 * must be set before this call.
	 */
	public void change_password(String old_password, String new_password, final IRegisterListener listener, Object owner){
		
		Map<String, String> params = new HashMap<String, String>();
		
		// Both passwords are hashed the same way, so the server compares hashes rather than plain
		// text.
		params.put("old_password", Utils.MD5(old_password));
		params.put("new_password", Utils.MD5(new_password));
		
		String mBaseUrl = FamilyBaseUrl.change_password(JojoConfig.getInstance().getAuthToken());
		
		newStringPostRequest(mBaseUrl, new IRequestListener() {
			
			@Override
			public void onSuccess(String content) {
				try {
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

}
