/*
 * Turns numeric status codes into Chinese user-facing messages for family-circle, account and
 * login requests, keyed by the FamilyTag of the request. getInfoByCode switches on the code: most
 * codes map to fixed text, several extra five-digit literals share the text of a named code, two
 * codes (414 and 415) pick their text from the request tag through private helpers, and any code
 * not listed is passed to the base class. handleInfoByTextView runs the same lookup and shows the
 * result in a TextView.
 */
package com.ralneza.jojo.family.helper;

import android.content.Context;
import android.widget.TextView;

import com.ralneza.jojo.base.HandleResponseBaseErrorCode;

/**
 * Parameterised with FamilyTag, so the base class's lookup gets the request kind along with the
 * code.
 */
public class FamilyResponseStatusHelper extends
		HandleResponseBaseErrorCode<FamilyTag> {

	public FamilyResponseStatusHelper(Context context) {
		super(context);
	}

	/**
	 * The negative codes -100 to -102 sit apart from the positive status range, and each gets its
	 * own message about a missing token or a failed Gate or Push connection.
	 */
	public static final int CLIENT_NOTOKEN = -100;
	public static final int CLIENT_CONNECTGATEERR = -101;
	public static final int CLIENT_CONNECTPUSHERR = -102;
	public static final int SUCCESS = 200;
	/**
	 * No case in getInfoByCode matches this value, so its message comes from the base class.
	 */
	public static final int DEVICE_HAS_BOUND = -1010;
	public static final int USER_INTEGRAL_NOT_ENOUGH = -1012; // 用户积分不足
	/** 未登录 */
	public static final int NOT_LOGIN = -1;
	/**
	 * Shares the "not logged in, please log in" message with NOT_LOGIN.
	 */
	public static final int NO_TOKEN = -2;
	
	/** 登录 token 已经失效 */
	public static final int TOKEN_INVALID = 401;
	
	/** 帐号或者密码错误 */
	public static final int LOGIN_PASSWORD_ERROR = 402;
	
	/** 用户信息不存在 */
	public static final int NO_USER_INFO = 404;
	
	/** 用户已经在其他家庭圈 */
	public static final int USER_ALREADY_IN_FAMILY = 410;
	
	/** 玩具已经在其他家庭圈 */
	public static final int TOY_ALREADY_IN_FAMILY = 411;
	
	/** 住户已经申请加入某个家庭圈 */
	public static final int USER_ALREADY_APPLIED_FAMILY = 412;
	
	/** 家庭圈中至少需要一台神奇叫叫 */
	public static final int NO_TOY_ERROR = 413;
	
	/** 未找到此家庭圈 */
	public static final int NO_FAMILY_INFO = 414;
	
	/** 没有权限（不是家庭圈管理员） */
	public static final int ACCESS_ERROR = 415;
	
	/** 管理员不可删除自己，若需要请解散家庭圈 */
	public static final int ADMIN_KICKSELFT_ERROR = 416;
	
	/** 管理员不能退出家庭圈,若需要请解散家庭圈 */
	public static final int ADMIN_EXIT_ERROR = 417;
	
	/** 绑定的账号已经有家庭圈了，不能绑定 */
	public static final int USER_BIND_ERROR = 418;
	
	/** 用户已经退出家庭圈了 */
	public static final int USER_EXITED_ERROR = 419;
	
	/** 用户不能重复登陆 */
	public static final int USER_LOGIN_REPEAT_ERROR = 420;
	
	/** 用户未登陆或者登陆失败 */
	public static final int USER_LOGIN_ERROR = 421;
	
	/** 申请信息已过期 */
	public static final int APPLY_NOT_EXIST = 422;
	
	/** 用户已删除 */
	public static final int KICK_USER_NOT_IN_FAMILY = 423;
	
	/** 玩具未加入家庭圈 */
	public static final int TOY_NOT_IN_FAMILY = 424;
	
	
	/** 服务器内部错误 */
	public static final int SERVER_ERROR = 500;
	
	/** 当前服务不可用 */
	public static final int SERVER_DISABLE = 503;
	
	/** 上传文件云端失败 */
	public static final int UPLOAD_TO_CLOUD_ERROR = 469;
	
	/** 不支持的请求 */
	public static final int REQUEST_UNSUPPORT_ERROR = 470;
	
	/** 请求参数不完整 */
	public static final int REQUEST_PARAM_ERROR = 471;
	
	/** 不支持的文件格式 */
	public static final int FILE_ERROR = 460;

	/** 验证码错误 */
	public static final int VERIFYCODE_ERROR = 480;

	/** 当前手机号码已经注册 */
	public static final int REGISTER_PHONE_ERROR = 481;

	/** 当前手机号码还未注册 */
	public static final int REGISTER_PHONE_NOT_REGISTER = 482;
	/**
	 * Maps to the same "phone number not registered" message as 482.
	 */
	public static final int REGISTER_PHONE_NOT_REGISTER_1 = 40200;

	/** 获取验证码太频繁 */
	public static final int GET_VERFYCODE_TOO_OFEN = 483;

	/** 邮箱未注册 */
	public static final int EMAIL_NOT_REGISTER = 484;
	public static final int EMAIL_NOT_REGISTER_1 = 40201;

	/**
	 * No case names this constant, but the literal 40202 case in getInfoByCode matches it and
	 * gives the account-or-password-wrong message.
	 */
	public static final int PASSWORD_ERROR = 40202;

	public static final int NOT_KONWN_ERROR = 490;
	public static final int TCP_REQUEST_ERROR = 491;

	/** 您的账号在已在其它设备登陆 */
	public static final int USER_HAS_LOGINED = 492;

	/**
	 * Its message says one user socket channel may not send the login command twice.
	 */
	public static final int MORE_MESSAGE_SENDED = 493;
	public static final int AUTHORITY_FAILD = 499; // 权限认证失败

	
	/**
	 * Returns null when a tag-dependent helper returns null, so callers must accept a null
	 * message.
	 */
	@Override
	public String getInfoByCode(FamilyTag tag, int code) {
		String failMessage = null;
		switch (code) {
		case SUCCESS:
			failMessage = "请求成功";
			break;
		case TOKEN_INVALID:
		// 40600 falls through to the same message as TOKEN_INVALID (401).
		case 40600:
			failMessage = "登陆 已经失效";
			break;
		case LOGIN_PASSWORD_ERROR:
		case 40202:
		case 40801:
			failMessage = "帐号或者密码错误";
			break;
		case NO_USER_INFO:
			failMessage = "没有查询到该用户的相关信息";
			break;
		case USER_ALREADY_IN_FAMILY:
			failMessage = "你已在其他家庭圈中";
			break;
		case TOY_ALREADY_IN_FAMILY:
			failMessage = "该玩具已在其他家庭圈中";
			break;
		case USER_ALREADY_APPLIED_FAMILY:
			failMessage = "您已申请加入某个家庭圈";
			break;
		case NO_TOY_ERROR:
			failMessage = "家庭圈中至少需要一台神奇叫叫";
			break;
		case NO_FAMILY_INFO:
			// Example: with tag applyJoinFamily the text is "未找到此家庭圈", with any other tag the
			// generic "未找到家庭圈信息", and with a null tag null.
			failMessage = getNOFamilyInfoByTag(tag);
			break;
		case ACCESS_ERROR:
			// Only five tags have text here; for example, code 415 with tag newFamily gives null.
			failMessage = getNOAuthorityInfoByTag(tag);
			break;
		case ADMIN_KICKSELFT_ERROR:
			failMessage = "管理员不可删除自己，若需要请解散家庭圈";
			break;
		case ADMIN_EXIT_ERROR:
			failMessage = "管理员不能退出家庭圈，若需要请解散家庭圈";
			break;
		case USER_BIND_ERROR:
			failMessage = "您绑定的账号已经有家庭圈了，不能绑定";
			break;
		case USER_EXITED_ERROR:
			failMessage = "用户已经退出家庭圈了";
			break;
		case USER_LOGIN_ERROR:
			failMessage = "用户未登陆或者登陆失败";
			break;
		case USER_LOGIN_REPEAT_ERROR:
			failMessage = "用户不能重复登陆";
			break;
		case APPLY_NOT_EXIST:
			failMessage = "申请信息已过期";
			break;
		case KICK_USER_NOT_IN_FAMILY:
			failMessage = "用户已删除";
			break;
		case TOY_NOT_IN_FAMILY:
			failMessage = "玩具未加入家庭圈";
			break;
		case SERVER_ERROR:
			failMessage = "服务器内部错误";
			break;
		case SERVER_DISABLE:
			failMessage = "当前服务不可用";
			break;
		case FILE_ERROR:
			failMessage = "不支持的文件格式";
			break;
		case VERIFYCODE_ERROR:
		// These three literals share the verification-code-error text, while 40703 has its own
		// "code expired" message.
		case 40700:
		case 40701:
		case 40702:
			failMessage = "验证码错误";
			break;
		case REGISTER_PHONE_ERROR:
		case 40100:
			failMessage = "手机号码已经被注册";
			break;
		case 40101:
			failMessage = "邮箱已经被注册";
			break;
		case REGISTER_PHONE_NOT_REGISTER:
		case REGISTER_PHONE_NOT_REGISTER_1:
			failMessage = "该手机号码尚未注册";
			break;
		case GET_VERFYCODE_TOO_OFEN:
			failMessage = "获取验证码过于频繁，请稍后再试";
			break;
		case EMAIL_NOT_REGISTER:
		case EMAIL_NOT_REGISTER_1:
			failMessage = "该邮箱尚未注册";
			break;
		case NOT_KONWN_ERROR:
			failMessage = "未知错误";
			break;
		case TCP_REQUEST_ERROR:
			failMessage = "请求非法";
			break;
		case REQUEST_PARAM_ERROR:
			failMessage = "请求参数不完整";
			break;
		case REQUEST_UNSUPPORT_ERROR:
			failMessage = "请求中包含不被支持的操作";
			break;
		case AUTHORITY_FAILD:
			failMessage = "权限认证失败";
			break;
		case USER_HAS_LOGINED:
			failMessage = "您的账号在已在其他设备登陆";
			break;
		case NOT_LOGIN:
		case NO_TOKEN:
			failMessage = "您还未登录，请登录后再试";
			break;
		case USER_INTEGRAL_NOT_ENOUGH:
			failMessage = "积分不足";
			break;
		case UPLOAD_TO_CLOUD_ERROR:
			failMessage = "上传发生错误，请重新尝试";
			break;
		case MORE_MESSAGE_SENDED:
			failMessage = "同一条用户sock通道内部不允许发送两次登录命令";
			break;
		case 40800:
			failMessage = "新密码不能与旧密码相同";
			break;
		case CLIENT_NOTOKEN:
			failMessage = "未获取到用户token";
			break;
		case CLIENT_CONNECTGATEERR:
			failMessage = "连接到Gate服务器出错";// 连接gate服务器状态码
			break;
		case CLIENT_CONNECTPUSHERR:
			failMessage = "连接到Push服务器出错";
			break;
		case 40703:
			failMessage = "验证码已失效";
			break;
		default:
			// Any code without a case above, such as DEVICE_HAS_BOUND (-1010), is resolved by the
			// base class with the same tag and code.
			failMessage = super.getInfoByCode(tag, code);
			break;
		}
		return failMessage;
	}

	/**
	 * Starts from the generic text and overrides it only for applyJoinFamily; a null tag returns
	 * null before the switch.
	 */
	private String getNOFamilyInfoByTag(FamilyTag tag) {
		if (tag == null) {
			return null;
		}
		String info = "未找到家庭圈信息";
		switch (tag) {
		case applyJoinFamily:
			info = "未找到此家庭圈";
			break;
		}
		return info;
	}

	/**
	 * Starts from null, so any tag outside dealWithApply, kickFamilyMember, dissolveFamily,
	 * addJojoToyToFamily and changeFamilyName returns null.
	 */
	private String getNOAuthorityInfoByTag(FamilyTag tag) {
		if (tag == null) {
			return null;
		}
		String info = null;
		switch (tag) {
		case dealWithApply:
			info = "只有家庭圈管理员可以验证申请";
			break;
		case kickFamilyMember:
			info = "只有家庭圈管理员可以删除成员";
			break;
		case dissolveFamily:
			info = "只有管理员可以解散家庭圈";
			break;
		case addJojoToyToFamily:
			info = "只有管理员可以添加其他神奇叫叫";
			break;
		case changeFamilyName:
			info = "只有管理员可以修改家庭圈名称";
			break;
		}
		return info;
	}

	/**
	 * Sets the TextView's text to whatever getInfoByCode returns, including null when no message
	 * is found.
	 */
	public void handleInfoByTextView(TextView tv, FamilyTag requestTag,
			int errorCode) {
		tv.setText(getInfoByCode(requestTag, errorCode));
	}

}
