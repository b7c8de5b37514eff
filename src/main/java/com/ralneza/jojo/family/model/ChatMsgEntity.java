/*
 * Gson-mapped wire form of a chat message: top-level id, type, send time, subtype and ack, with
 * sender, message and apply details nested in their own objects. ChatMsgDBEntity converts to and
 * from it, and unreadMessages carries a list of them.
 */
package com.ralneza.jojo.family.model;

import com.google.gson.annotations.Expose;

public class ChatMsgEntity {
    private static final String TAG = ChatMsgEntity.class.getSimpleName();

    @Expose
    private String id;
    @Expose
    private String type;
    @Expose
    private String send_time;
    @Expose
    private sender_info sender_info;
    @Expose
    private message_info message_info;
    
    @Expose
    private apply_info apply_info;
    @Expose
    private String subtype;
    @Expose
    private String ack;
    
    public ChatMsgEntity() {

    }

    /**
     * Nested objects are stored by reference, not copied, so later changes made through the
     * caller's references show up here.
     */
    public ChatMsgEntity(String ack, String id, String type, String send_time,
			com.ralneza.jojo.family.model.sender_info sender_info,
			com.ralneza.jojo.family.model.message_info message_info,
			com.ralneza.jojo.family.model.apply_info apply_info, int comMsgType,String subtype) {
		super();
		this.ack = ack;
		this.id = id;
		this.type = type;
		this.send_time = send_time;
		this.sender_info = sender_info;
		this.message_info = message_info;
		this.apply_info = apply_info;
		this.subtype = subtype;
	}



	public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }
    public String getSend_time() {
        return send_time;
    }
    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }
    public sender_info getSender_info() {
        return sender_info;
    }
    public void setSender_info(sender_info sender_info) {
        this.sender_info = sender_info;
    }
    public message_info getMessage_info() {
        return message_info;
    }
    public void setMessage_info(message_info message_info) {
        this.message_info = message_info;
    }
	public static String getTag() {
		return TAG;
	}
	public apply_info getApply_info() {
		return apply_info;
	}
	public void setApply_info(apply_info apply_info) {
		this.apply_info = apply_info;
	}
	/**
	 * Lower-case getack/setack, unlike getAck in ChatMsgDBEntity. Gson binds the field itself, so
	 * the JSON key stays "ack" either way.
	 */
	public String getack(){
		return ack;
	}
	
	public void setack(String ack){
		this.ack=ack;
	}
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}

}
