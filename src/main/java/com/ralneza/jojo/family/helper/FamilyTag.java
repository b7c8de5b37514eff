/*
 * Names each kind of request. The response helper switches on these values to word codes 414 and
 * 415 for the request that failed.
 */
package com.ralneza.jojo.family.helper;

public enum FamilyTag {
	doRegister, 
	getRegisterVerificationCode,
	verifyRegisterVerificationCode,
	getResetPasswordVerificationCode,
	verifyResetPasswordVerificationCode,
	doResetPassword,
	changePassword,
	newFamily,
	applyJoinFamily,
	revokeApply,
	dealWithApply,
	familyInfo,
	kickFamilyMember,
	quitFromFamily,
	dissolveFamily,
	unreadMessages,
	familyBaseInfo,
	addJojoToyToFamily,
	changeFamilyName,
	changeFamilyRole,
	userAvatar,
	updateUserHeader,
	userInfo,
	updateJojotoyInfo,
	doLogin, doLogout, updateAuthTokenExpireTime, doUpload;
}
