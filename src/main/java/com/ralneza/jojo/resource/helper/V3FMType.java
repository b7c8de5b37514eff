/*
 * Integer codes 1 to 14, one per kind of catalogue query or result. They are kept as distinct
 * public constants so callers can compare or switch on them.
 */
package com.ralneza.jojo.resource.helper;

public class V3FMType {
    public static final int CLASSIFICATION = 1;        // 分类
    public static final int THEME = 2;                 // 栏目
    public static final int SERIALIZE = 3;             // 合辑
    public static final int EMCEE = 4;
    public static final int COLLINFO = 5;              // 系列详情
    public static final int COLLLOWER = 6;             // 系列下片段
    public static final int STORYINFO = 7;             // 故事信息
    public static final int HOTSTORY = 8;              // 热门故事
    public static final int NEWSTORY = 9;              // 最新故事
    public static final int RANDSTORY = 10;            // 随机故事
    public static final int BANNER = 11;               // Banner
    public static final int SERACH = 12;               // 搜索
    public static final int HOTWORD = 13;              // 热搜词汇
    public static final int GUESSLIKE = 14;            // 猜你喜欢
}
