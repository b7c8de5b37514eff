/*
 * Lazily created singleton that forwards account-registration and password requests to
 * UserRegisterController. It turns each reply into an IRegisterCallBack call. A result with status
 * 200 goes to onSuccess whole; any other status goes to onFailure with that status as the error
 * code. Controller-level failures pass their code straight through. The owner object goes along
 * with every request, so cancelAllByTag can later cancel by it. change_password also stores the
 * new password in JojoConfig on success.
 */
package com.ralneza.jojo.family.helper;

import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.family.controller.UserRegisterController;
import com.ralneza.jojo.family.model.BaseResult;

public class UserRegisterHelper {

	/**
	 * Plain string constants. This class does not use them itself; callers can pass them as type
	 * or purpose arguments.
	 */
	public static final String EMAIL="email";
	public static final String PHONE="phone";
	public static final String REGISTER="reg";
	public static final String RESETPASSWORD = "reset_password";


	public interface IRegisterCallBack{
		void onSuccess(BaseResult<Object> object);
		void onFailure(int errorCode);
	}
	
	private static UserRegisterHelper _instance;
	private UserRegisterController controller;
	/**
	 * The controller is fetched once here, and the same instance is reused for the life of the
	 * singleton.
	 */
	private UserRegisterHelper() {
		controller = UserRegisterController.getInstance();
	}
	
	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static UserRegisterHelper getInstance() {
		if (_instance != null) {
			return _instance;
		} else {
			_instance = new UserRegisterHelper();
			return _instance;
		}
	}

	/**
	 * For example, a result with status 200 reaches listener.onSuccess, and one with status 409
	 * reaches listener.onFailure(409).
	 */
	public void account_exists(String account_type,final String account,
			final IRegisterCallBack listener, Object owner) {
		controller.account_exists(account_type,account, new UserRegisterController.IRegisterListener() {

			@Override
			public void onSuccess(BaseResult<Object> result) {
				int errorCode = result.getStatus();
				switch (errorCode) {
				case 200:
					listener.onSuccess(result);
					break;
				default:
					listener.onFailure(errorCode);
					break;
				}
			}
			@Override
			public void onFailure(int errorCode) {
				listener.onFailure(errorCode);
			}
		}, owner);
	}

	/**
	 * Same status mapping as account_exists: only 200 counts as success.
	 */
	public void reg_verify_message(String account_type, String account,
			final IRegisterCallBack listener, Object owner) {
		controller.reg_verify_message(account_type,account, new UserRegisterController.IRegisterListener() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
				int errorCode = result.getStatus();
				switch (errorCode) {
					case 200:
						listener.onSuccess(result);
						break;
					default:
						listener.onFailure(errorCode);
						break;
				}
			}
			@Override
			public void onFailure(int errorCode) {
				listener.onFailure(errorCode);
				
			}
		}, owner);
		
	}
	
	/**
	 * The verify_purpose and verify_code go to the controller unchanged; any status other than 200
	 * becomes onFailure with that status.
	 */
	public void validate_verify_code(String account, String verify_purpose, 
			String verify_code,final IRegisterCallBack listener, Object owner) {
		controller.validate_verify_code(account, verify_purpose,
				verify_code,  new UserRegisterController.IRegisterListener() {
					@Override
					public void onSuccess(BaseResult<Object> result) {
                        int errorCode = result.getStatus();
						switch (errorCode){
							case 200:
								listener.onSuccess(result);
								break;
							default:
								listener.onFailure(errorCode);
						}
						
					}
					@Override
					public void onFailure(int errorCode) {
						listener.onFailure(errorCode);
						
					}
				}, owner);			
	}
	
	/**
	 * The account, password and verify code go through unchanged, with the same 200-only success
	 * mapping.
	 */
	public void reg(String account, String password,
			String verify_code,final IRegisterCallBack listener,
			Object owner) {
		controller.reg(account, password, verify_code, new UserRegisterController.IRegisterListener() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
                int errorCode = result.getStatus();
				switch (errorCode){
					case 200:
						listener.onSuccess(result);
						break;
					default:
						listener.onFailure(errorCode);
						break;
				}
			}	
			@Override
			public void onFailure(int errorCode) {
				listener.onFailure(errorCode);
				
			}
		}, owner);
		
	}
	
	/**
	 * Mirrors reg_verify_message, using the controller's reset-password request instead.
	 */
	public void reset_password_verify_message(String account_type, String account,
			final IRegisterCallBack listener, Object owner) {
		controller.reset_password_verify_message(account_type,account, new UserRegisterController.IRegisterListener() {

			@Override
			public void onSuccess(BaseResult<Object> result) {
                int errorCode = result.getStatus();
				switch (errorCode){
					case 200:
						listener.onSuccess(result);
						break;
					default:
						listener.onFailure(errorCode);
						break;
				}
				
			}
			@Override
			public void onFailure(int errorCode) {
				listener.onFailure(errorCode);
				
			}
		}, owner);
		
	}
	
	/**
	 * The new password is not saved locally here, unlike change_password.
	 */
	public void reset_password(String account, String new_password, String verify_code,
			final IRegisterCallBack listener, Object owner) {
		controller.reset_password(account, new_password, verify_code, new UserRegisterController.IRegisterListener() {

			@Override
			public void onSuccess(BaseResult<Object> result) {
                int errorCode = result.getStatus();
				switch (errorCode){
					case 200:
						listener.onSuccess(result);
						break;
					default:
						listener.onFailure(errorCode);
						break;
				}
			}
			@Override
			public void onFailure(int errorCode) {
				listener.onFailure(errorCode);
				
			}
		}, owner);
	}
	
	/**
	 * new_password is final so the success branch can save it.
	 */
	public void change_password(String old_password, final String new_password,
			final IRegisterCallBack listener, Object owner) {
		controller.change_password(old_password, new_password, new UserRegisterController.IRegisterListener() {
			@Override
			public void onSuccess(BaseResult<Object> result) {
                int errorCode = result.getStatus();
				switch (errorCode){
					case 200:
						// The stored password is updated before the listener runs, so the listener
						// already sees the new value.
						JojoConfig.getInstance().setPassword(new_password);
						listener.onSuccess(result);
						break;
					default:
						listener.onFailure(errorCode);
						break;
				}
			}

			@Override
			public void onFailure(int errorCode) {
				listener.onFailure(errorCode);
				
			}
		}, owner);
	}
	
	/**
	 * Pass the same object given as owner to the request methods to cancel the requests still
	 * pending for it.
	 */
	public void cancelAllByTag(Object tag) {
		controller.cancelRequest(tag);
	}
}
