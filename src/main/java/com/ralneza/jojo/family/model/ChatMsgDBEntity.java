/*
 * Holds one chat message in a flat, Serializable form, with local state such as the read flag,
 * send status, local voice path, owning user and family. fromChatMsgEntity flattens the nested
 * ChatMsgEntity (sender, message and apply sub-objects) into these fields. toChatMsgEntity
 * rebuilds nested sub-objects from them. Neither conversion touches the local fields, so those
 * keep whatever was set through the constructor or setters.
 */
package com.ralneza.jojo.family.model;

import java.io.Serializable;

public class ChatMsgDBEntity implements Serializable{

	/**
	 * A fixed serial version id keeps Java serialization from deriving one from the class shape,
	 * so serialized copies stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;
    /**
     * Set only through the constructor or setter; neither conversion reads or writes it.
     */
    private long key_id;
    private String id;
    private String sender_id;
    private String sender_name;
    private String type;
    private String voice;
    private int voice_len;
    private String text;
    private String send_time;
    private String apply_id;
    private String apply_role;
    private String ack;//接收确认
    /**
     * Set only by the constructor or setter; fromChatMsgEntity leaves it unchanged.
     */
    private int ComMsgType;
    private String user;//发送或接收到消息的用户id
    private String voice_local;//本地发送录音文件
    private String familyID;//所属家族
    private boolean readed;//消息已读
    private int send_status;//消息发送状态
    private String subtype;
    
    public static final int MSGTYP_SYSTEM_FIRST = 11;
    public static final int MSGTYP_SYSTEM_AGREED = 12;
    public static final int MSGTYP_SYSTEM_CONFIRM = 13;
    public static final int MSGTYP_SYSTEM_NOTCE = 14;
    public static final int MSGTYP_COME = 21;
    public static final int MSGTYP_TO = 22;
    public long getKey_id() {
		return key_id;
	}
	public void setKey_id(long key_id) {
		this.key_id = key_id;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSender_id() {
		return sender_id;
	}
	public void setSender_id(String sender_id) {
		this.sender_id = sender_id;
	}
	public String getSender_name() {
		return sender_name;
	}
	public void setSender_name(String sender_name) {
		this.sender_name = sender_name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getVoice() {
		return voice;
	}
	public void setVoice(String voice) {
		this.voice = voice;
	}
	/**
	 * Returns the int length as text by concatenation, so it never returns null. For example, 15
	 * gives "15" and an unset length gives "0". The setter takes an int.
	 */
	public String getVoice_len() {
		return voice_len + "";
	}
	public void setVoice_len(int voice_len) {
		this.voice_len = voice_len;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getSend_time() {
		return send_time;
	}
	public void setSend_time(String send_time) {
		this.send_time = send_time;
	}
	public String getApply_id() {
		return apply_id;
	}
	public void setApply_id(String apply_id) {
		this.apply_id = apply_id;
	}
	public String getApply_role() {
		return apply_role;
	}
	public void setApply_role(String apply_role) {
		this.apply_role = apply_role;
	}


	public String getAck(){
		return ack;
	}
	
	public void setAck(String ack){
		this.ack=ack;
	}
	
	public int getComMsgType() {
		return ComMsgType;
	}
	public void setComMsgType(int comMsgType) {
		ComMsgType = comMsgType;
	}
	
	public String getVoice_local() {
		return voice_local;
	}
	public void setVoice_local(String voice_local) {
		this.voice_local = voice_local;
	}
	public boolean isReaded() {
		return readed;
	}
	public void setReaded(boolean readed) {
		this.readed = readed;
	}
	public int getSend_status() {
		return send_status;
	}
	public void setSend_status(int send_status) {
		this.send_status = send_status;
	}
	
	/**
	 * Leaves numbers at 0, readed false and references null. A fresh instance later filled by
	 * fromChatMsgEntity therefore keeps key_id 0 and send_status 0.
	 */
	public ChatMsgDBEntity() {

	}

	/**
	 * Takes every field except user and familyID, which stay null until their setters run.
	 */
	public ChatMsgDBEntity(long key_id, String id, String sender_id,
			String sender_name, String type, String voice, int voice_len,
			String text, String send_time, String apply_id, String apply_role,
			String ack, int ComMsgType, String voice_local,
			boolean readed, int send_status,String subtype) {
		super();
		this.key_id = key_id;
		this.id = id;
		this.sender_id = sender_id;
		this.sender_name = sender_name;
		this.type = type;
		this.voice = voice;
		this.voice_len = voice_len;
		this.text = text;
		this.send_time = send_time;
		this.apply_id = apply_id;
		this.apply_role = apply_role;
		this.ack = ack;
		this.ComMsgType = ComMsgType;
		this.voice_local = voice_local;
		this.readed = readed;
		this.send_status = send_status;
		this.subtype = subtype;
	}
	/**
	 * Overwrites this object's fields rather than building a new one. Each nested group is copied
	 * only when its sub-object is non-null, so a message without apply_info keeps the apply_id and
	 * apply_role already held here. Subtype is likewise overwritten only when non-null, while id,
	 * send_time and type are always copied, null included. A null argument throws
	 * NullPointerException on the first call.
	 */
	public void fromChatMsgEntity(ChatMsgEntity chatmsgEntity){
    	this.ack = chatmsgEntity.getack();
    	if(chatmsgEntity.getApply_info() != null){
    		this.apply_role = chatmsgEntity.getApply_info().getApply_familyRole();
    		this.apply_id = chatmsgEntity.getApply_info().getApply_id();
    	}
    	if(chatmsgEntity.getMessage_info() != null){
    		this.text = chatmsgEntity.getMessage_info().getText();
    		this.voice = chatmsgEntity.getMessage_info().getVoice();
    		this.voice_len = Integer.valueOf(chatmsgEntity.getMessage_info().getVoice_len());
    	}
    	if(chatmsgEntity.getSender_info() != null){
    		this.sender_id = chatmsgEntity.getSender_info().getSender_id();
    		this.sender_name = chatmsgEntity.getSender_info().getSender_name();
    	}
    	if(chatmsgEntity.getSubtype() != null){
    		this.subtype = chatmsgEntity.getSubtype();
    	}
    	this.id = chatmsgEntity.getId();
    	this.send_time = chatmsgEntity.getSend_time();
    	this.type = chatmsgEntity.getType();
	}
	/**
	 * Builds all three sub-objects unconditionally, so the result has non-null sender, message and
	 * apply parts even when their fields are null. key_id, readed, send_status, voice_local, user
	 * and familyID are not carried over.
	 */
	public ChatMsgEntity toChatMsgEntity() {
		sender_info sender = new sender_info(sender_id, sender_name);
		message_info msg = new message_info(voice, voice_len, text);
		apply_info apply = new apply_info(apply_id, apply_role);
		ChatMsgEntity chatEntity = new ChatMsgEntity(ack, id, type, send_time, sender, msg, apply, ComMsgType,subtype);
		return chatEntity;
	}
	
	public String getSubtype() {
		return subtype;
	}
	public void setSubtype(String subtype) {
		this.subtype = subtype;
	}
	public String getUser() {
		return user;
	}
	public void setUser(String user) {
		this.user = user;
	}
	public String getFamilyID() {
		return familyID;
	}
	public void setFamilyID(String familyID) {
		this.familyID = familyID;
	}
	
	
}
