package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * The signed-in account's user record, part of LoginResult and UserInfo_. mqtt_client_id is the
 * client id used for the MQTT connection.
 */
public class user_info implements Serializable {
	private static final long serialVersionUID = 1L;
	//用户id
	@Expose
	private String id;
	@Expose
	private String mqtt_client_id;
	//头像地址
	@Expose
	private String header;
	//昵称
	@Expose
	private String nickname;
	@Expose
	private String phone;
	@Expose
	private String email;

	public String getId() {
		return id;
	}

	public String getMqtt_client_id() {
		return mqtt_client_id;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}
}
