/*
 * Builds server addresses as fixed strings and static methods that append query parameters.
 * Account-center addresses are spelled out in full and carry an app_package_name parameter.
 * Family, auth, upload and message addresses are built from the jojoclouds base. Arguments are
 * concatenated as given, without URL encoding, so callers must pass values already fit for a query
 * string.
 */
package com.ralneza.jojo.family.controller;

/**
 * Every member is static; the class is only a holder of addresses.
 */
public class FamilyBaseUrl {
	
	
	/**
	 * 版本更新
	 */
	public static final String get_new_app = "http://ads.example/AppVersionV1/get_latest_version?platform=android&package=com.example.storyapp";
	
	/**
	 * romGet
	 */
	public static final String get_new_rom (String type,String lastver) {return "http://cloud.example/admin/ServiceV1/get_new_rom?pid="+type+"&lastver="+lastver;}
	
	/**
	 * 注册--邮箱
	 */
	public static final String reg_email = "http://accounts.example/rest/v1/account/reg_email_v2?app_package_name=com.example.toyapp";

	/**
	 * 注册--手机
	 */
	public static final String reg_phone = "http://accounts.example/rest/v1/account/reg_phone?app_package_name=com.example.toyapp";
	
	/**
	 * 找回密码　--　邮箱
	 */
	public static final String reset_password_email_by_code = "http://accounts.example/rest/v1/account/reset_password_email_by_code?app_package_name=com.example.toyapp";
	
	/**
	 * 找回密码　--　手机
	 */
	public static final String reset_password_phone = "http://accounts.example/rest/v1/account/reset_password_phone?app_package_name=com.example.toyapp";
	
	/**
	 * 注册时获取发送验证码
	 */
	public static final String reg_verify_message = "http://accounts.example/rest/v1/account/reg_verify_message?app_package_name=com.example.toyapp";
	
	/**
	 * 找回密码时获取发送验证码
	 */
	public static final String reset_password_verify_message = "http://accounts.example/rest/v1/account/reset_password_verify_message?app_package_name=com.example.toyapp";
	
	/**
	 * 邮箱验证
	 */
	public static final String validate_email_verify_code = "http://accounts.example/rest/v1/account/validate_email_verify_code?app_package_name=com.example.toyapp";
	
	/**
	 * 校验手机验证码是否正确
	 */
	public static final String validate_phone_verify_code = "http://accounts.example/rest/v1/account/validate_phone_verify_code?app_package_name=com.example.toyapp";
	
	/**
	 * 账号是否存在
	 */
	public static final String account_exists(String account_type,String account){
		// For example, account_type "phone" and account "123" add &account_type=phone&account=123
		// after the package parameter.
		String url = "http://accounts.example/rest/v1/query/account_exists?app_package_name=com.example.toyapp"+"&account_type="+account_type+"&account="+account;
		return url;
	}
	
	/**
	 * 获取用户各种信息
	 */
	public static final String get_user_info(String authToken){
		// Account-center methods pass the token as auth_token, while jojoclouds ones below name it
		// authToken.
		String url = "http://accounts.example/rest/v1/user/get_user_info?app_package_name=com.example.toyapp"+"&auth_token="+authToken;
		return url;
	}
	
	/**
	 * 修改密码
	 */
	public static final String change_password(String authToken){
		// Follows the same pattern as get_user_info, differing only in path.
		String url = "http://accounts.example/rest/v1/account/change_password?app_package_name=com.example.toyapp"+"&auth_token="+authToken;
		return url;
	}
	
	/**
	 * 修改宝宝信息
	 */
	public static final String update_baby_info(String authToken){
		// Only the path differs from the other token methods.
		String url = "http://accounts.example/rest/v1/user/update_baby_info?app_package_name=com.example.toyapp"+"&auth_token="+authToken;
		return url;
	}
	
	/**
	 * 增加宝宝
	 */
	public static final String add_new_baby(String authToken){
		String url = "http://accounts.example/rest/v1/user/add_new_baby?app_package_name=com.example.toyapp"+"&auth_token="+authToken;
		return url;
	}
	
	/**
	 * 修改用户信息
	 */
	public static final String update_user_info(String authToken){
		// Returned directly rather than through a local, but built the same way.
		return "http://accounts.example/rest/v1/user/update_user_info?app_package_name=com.example.toyapp"+"&auth_token="+authToken;
	}
	
	/**
	 * checkIn
	 */
	public static final String check_in(String authToken){
		// Same token pattern, under the UserAction path.
		String url = "http://accounts.example/rest/v1/UserAction/check_in?app_package_name=com.example.toyapp"+"&auth_token="+authToken;
		return url;
	}
	
	/**
	 * checkInInfo
	 */
	public static final String check_in_info(String authToken){
		String url = "http://accounts.example/rest/v1/UserAction/check_in_info?app_package_name=com.example.toyapp"+"&auth_token="+authToken;
		return url;
	}
	
	public static final String tinmanbase = "http://users.example";
	public static final String jojoclouds = "http://cloud.example";
	/**
	 * This is the host the account-center addresses above write out in full.
	 */
	public static final String v2_tinmanbase = "http://accounts.example";//用户账户中心
	
	/**
	 * Concatenation with a constant keeps this a compile-time constant.
	 */
	public static final String doLogin = jojoclouds+"/rest/auth/doLogin";
	
	
	/**
	 * 媒体上传
	 */
	public static final String doUpload(String fileType,int voiceLength,String authToken){
		// Called on the argument, so a null fileType throws NullPointerException.
		if(fileType.equals("pic")){
			return jojoclouds+"/rest/upload/doUpload?fileType="+fileType+"&authToken="+authToken;
		}else if(fileType.equals("voice")){
			// Only voice uploads carry voiceLength; for example ("voice", 12, "t") ends in
			// fileType=voice&voiceLength=12&authToken=t.
			return jojoclouds+"/rest/upload/doUpload?fileType="+fileType+"&voiceLength="+voiceLength+"&authToken="+authToken;
		}
		// Any other fileType yields null, which callers must check before use.
		return null;
	}
	public static final String doLogout = jojoclouds+"/rest/auth/doLogout";
	/**
	 * These family and auth addresses have no query part; any parameters travel separately.
	 */
	public static final String newFamily = jojoclouds+"/rest/family/newFamily";//创建家庭
	public static final String applyJoinFamily = jojoclouds+"/rest/family/applyJoinFamily";//发送家庭请求
	public static final String dealWithApply = jojoclouds+"/rest/family/dealWithApply";
	public static final String revokeApply = jojoclouds+"/rest/family/revokeApply";
	public static final String kickFamilyMember = jojoclouds+"/rest/family/kickFamilyMember";
	public static final String quitFromFamily = jojoclouds+"/rest/family/quitFromFamily";
	public static final String changeFamilyRole = jojoclouds+"/rest/family/changeFamilyRole";
	public static final String addJojoToyToFamily = jojoclouds+"/rest/family/addJojoToyToFamily";
	public static final String changeFamilyName = jojoclouds+"/rest/family/changeFamilyName";
	public static final String unreadMessages(String authToken){
		// The token goes in the query as authToken.
		return jojoclouds+"/rest/message/unreadMessages?authToken="+authToken;
	}
	
	//通过属性获取家庭信息
	public static final String familyBaseInfo(String keyWord,String value){
		// keyWord names the field to look up by and value is matched against it.
		String url = jojoclouds+"/rest/family/familyBaseInfo?keyWord="+keyWord+"&value="+value;
		return url;
	}
	//通过userId获取伴友们的头像
	public static final String userAvatar (String userIdList){
		// userIdList is appended as one string; how the IDs are joined is left to the caller.
		String url = jojoclouds+"/rest/user/userAvatar?userIdList="+userIdList;
		return url;
	}
	/**
	 * Another family path with no query part.
	 */
	public static final String dissolveFamily = jojoclouds+"/rest/family/dissolveFamily";
	//通过属性获取用户基本信息
	public static final String userInfo(String keyWord,String value){
		// Same keyWord and value pairing as familyBaseInfo, but looks up users.
		String url = jojoclouds+"/rest/user/userInfo?keyWord="+keyWord+"&value="+value;
		return url;
	}
	/**
	 * Plain user and family paths on jojoclouds with no query part.
	 */
	public static final String updateUserHeader = jojoclouds+"/rest/user/updateUserHeader";
	public static final String updateJojotoyInfo = jojoclouds+"/rest/user/updateJojotoyInfo";
	public static final String familyInfo = jojoclouds+"/rest/family/familyInfo";
	public static final String anonymousUserBindFamilyInfo = jojoclouds+"/rest/family/anonymousUserBindFamilyInfo";
	/**
	 * Auth path with no query part.
	 */
	public static final String unjoinProjectUserDeviceInfo = jojoclouds+"/rest/auth/unjoinProjectUserDeviceInfo";
	/**
	 * 更新authtoken的过期时间
	 */
	public static final String updateAuthTokenExpireTime = jojoclouds+"/rest/auth/updateAuthTokenExpireTime";
	
	/**
	 * 上传错误文件
	 */
	public static final String uploaderrorfile = jojoclouds+"/rest/error/uploaderrorfile";
	
	
	public static String createCustomData(){
		// Takes no arguments and returns the same string on every call.
		return "http://accounts.example/rest/v1/UserCustomData/save?app_package_name=com.example.toyapp";
	}
	
	/**
	 * 勋章墙
	 */
	public static final String medal_list(String account_type,String account){
		// Unlike the other account-center methods, the package parameter comes last here.
		String url = "http://accounts.example/rest/v1/query/medal_list?account_type="+account_type+"&account="+account+"&app_package_name=com.example.toyapp";
		return url;
	}
	
	/**
	 * 获得积分规则列表
	 */
	public static final String point_rule_list(){
		// Needs no token; only the package parameter is sent.
		String url = "http://accounts.example/rest/v1/query/point_rule_list?app_package_name=com.example.toyapp";
		return url;
	}
	
	/**
	 * 按条件更新用户积分
	 */
	public static final String update_by_condition(){
		// Needs no token; only the package parameter is sent.
		String url = "http://accounts.example/rest/v1/UserPoint/update_by_condition?app_package_name=com.example.toyapp";
		return url;
	}
	
	
	/**
	 * 获得用户积分
	 */
	public static final String get_user_point(String authToken){
		// The token is the second query parameter, after the package name.
		String url = "http://accounts.example/rest/v1/UserPoint/get?app_package_name=com.example.toyapp&auth_token="+authToken;
		return url;
	}
	
	/**
	 * 获得微信账号绑定信息
	 */
	public static final String get_weixin_bind_info(String authToken){
		// query_type is fixed to auth_token, so query_value must be a token; wechat_app_id is
		// fixed.
		String url = "http://accounts.example/rest/v1/UserOpenAuth/get_weixin_bind_info?app_package_name=com.example.toyapp&query_type=auth_token&query_value="+authToken+"&wechat_app_id=2";
		return url;
	}
	
	
	
}
