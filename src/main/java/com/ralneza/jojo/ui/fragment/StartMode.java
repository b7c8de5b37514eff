/*
 * String constants that name start modes, list sources and keys, kept in one place so that the
 * same text is used wherever they are compared.
 */
package com.ralneza.jojo.ui.fragment;

public class StartMode {

	public static final String NORMAL="normal";//抓取云端故事
	public static final String TYPE="type";//类型
	public static final String MORE="more";//更多故事
	public static final String FLAG="flag";//正常播放的标志
	public static final String CHANNEL="channel";//频道播放
	public static final String history="history";//历史记录
	public static final String ALARM="alarm";//定时
	public static final String RECORD_LIST="record_list";//故事最后的推荐列表
	/**
	 * Not final, unlike most members here, so any code can reassign this value at runtime. The
	 * same holds for OMNIBUS_INFO, ALBUM_INFO, ALBUM_ID and TITLE.
	 */
	public static String STORYID="storyid";//故事id
	public static final String SEARCH="search";
	public static final String SEARCH_NORMAL="search_normal";//普通故事搜索
	public static final String SEARCH_CHANNEL="search_channel";//普通频道搜索
	public static final String OMNIBUS="omnibus";//抓取云端课程
	public static String OMNIBUS_INFO="omnibus_info";//抓取单个课程内容
	public static String ALBUM_INFO="album_info";
	/**
	 * Holds the same text as HOT, so a value comparison cannot tell the two apart.
	 */
	public static final String HOTLIST="hot";
	public static String ALBUM_ID="album_id";
	public static String TITLE="title";
	public static final String HOT="hot";
	public static final String ready="ready";
	public static final String downloaded="downloaded";
	public static final String downloaded_alarm="downloaded_alarm";
	public static final String downloaded_omnibus="downloaded_omnibus";
	public static final String favorite="favorite";
	public static final String favorite_alarm="favorite_alarm";
	public static final String favorite_omnibus="favorite_omnibus";
	public static final String ALBUM="album";
	public static final String lastUpdate="lastUpdate";
	public static final String OMNIBUS_CHANNEL="omnibus_channel";//频道播放课程
	public static final String OMNIBUS_ALARM="omnibus_alarm";//定时课程
	public static final String OMNIBUS_PLAYING="omnibus_playing";//播放课程
	public static final String OMNIBUS_LOCAL="omnibus_local";
	/**
	 * The field name differs from its value "omnibus_normal", which is the text that takes part in
	 * comparisons.
	 */
	public static final String OMNIBUD_NORMAL="omnibus_normal";
	public static final String SEARCH_ALARM="search_alarm";//课程搜索
	public static final String SEARCH_OMNIBUS="search_omnibus";//普通搜索
	/**
	 * The value is spelled "omnibus_omibus", so any string matched against it must use exactly
	 * that spelling.
	 */
	public static final String OMNIBUS_OMNIBUS="omnibus_omibus";//课程内的课程
	public static final String BASE_OMNIBUS_TO_OMNIBUS="base_omnibus_omnibus";//基础课程的课程
	public static final String OMNIBUS_ALBUMLIST="omnibus_albumlist";//回传课程列表
	public static final String guesslike="guesslike";//猜你喜欢
	public static final String OMNIBUS_STORY_LIST="omnibus_story_list";//直接选择(点击导航最下边按钮按钮)进入的课程基础列表
	public static final String   himalaya="himalaya";//喜马拉雅
	public static final String magiccourse = "magiccourse";//魔法课堂
	public static final String getThemeList="getThemeList";//专家说分类信息
	/**
	 * These get-prefixed values are spelled exactly like the field names, including case, so
	 * equals is case-sensitive against them.
	 */
	public static final String getSerializeList="getSerializeList";
	public static final String getCollLower="getCollLower";
	public static final String getHotStoryList="getHotStoryList";
	public static final String getEmceeList="getEmceeList";//主播故事列表
	public static final String getWebLinkCartoonList="getWebLinkCartoonList";
	
}
