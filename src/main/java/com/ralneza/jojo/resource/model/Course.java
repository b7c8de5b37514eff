/*
 * Models a single course as Gson fills it. It carries descriptive text, opening and closing audio
 * URLs with their durations, a list of SimpleStory entries, counters and several int flags. The
 * is* methods turn the flags into booleans by comparing them with YES. Several of the flags have
 * no boolean view here: praiseFlag, showOrder and unLock are exposed only as raw ints.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class Course implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * GOOD_PRAISE, BAD_PRAISE and NO_PRAISE form a three-way scale (1, -1, 0), separate from the
     * YES/NO pair even though GOOD_PRAISE and YES share the value 1.
     */
    public static int GOOD_PRAISE = 1;
    public static int BAD_PRAISE = -1;
    public static int NO_PRAISE = 0;
    /**
     * YES is the only value the is* methods treat as true; NO is listed for callers, and no method
     * here compares against it.
     */
    public static int YES = 1;
    public static int NO = 0;

    public String getCourseCatalogName() {
        return courseCatalogName;
    }

    public void setCourseCatalogName(String courseCatalogName) {
        this.courseCatalogName = courseCatalogName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getBadNum() {
        return badNum;
    }

    public void setBadNum(int badNum) {
        this.badNum = badNum;
    }

    public int getGoodNum() {
        return goodNum;
    }

    public void setGoodNum(int goodNum) {
        this.goodNum = goodNum;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    /**
     * Returned as the raw int; no method in this class maps it onto the praise constants.
     */
    public int getPraiseFlag() {
        return praiseFlag;
    }

    public void setPraiseFlag(int praiseFlag) {
        this.praiseFlag = praiseFlag;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCustomId() {
        return customId;
    }

    public void setCustomId(String customId) {
        this.customId = customId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public String getIconImg() {
        return iconImg;
    }

    public void setIconImg(String iconImg) {
        this.iconImg = iconImg;
    }

    public String getFirstMp3() {
        return firstMp3;
    }

    public void setFirstMp3(String firstMp3) {
        this.firstMp3 = firstMp3;
    }

    public String getEndMp3() {
        return endMp3;
    }

    public void setEndMp3(String endMp3) {
        this.endMp3 = endMp3;
    }

    public int getFirstMp3Duration() {
        return firstMp3Duration;
    }

    public void setFirstMp3Duration(int firstMp3Duration) {
        this.firstMp3Duration = firstMp3Duration;
    }

    public int getEndMp3Duration() {
        return endMp3Duration;
    }

    public void setEndMp3Duration(int endMp3Duration) {
        this.endMp3Duration = endMp3Duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public List<SimpleStory> getStorySimples() {
        return storySimples;
    }

    public void setStorySimples(List<SimpleStory> storySimples) {
        this.storySimples = storySimples;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * A separate field from unLockFlag; isUnLocked reads unLockFlag, so setting this one does not
     * change its result.
     */
    public int getUnLock() {
        return unLock;
    }

    public void setUnLock(int unLock) {
        this.unLock = unLock;
    }

    public int getShowOrder() {
        return showOrder;
    }

    public void setShowOrder(int showOrder) {
        this.showOrder = showOrder;
    }

    public int getCurrentFlag() {
        return currentFlag;
    }

    public void setCurrentFlag(int currentFlag) {
        this.currentFlag = currentFlag;
    }

    public int getBuyFlag() {
        return buyFlag;
    }

    public void setBuyFlag(int buyFlag) {
        this.buyFlag = buyFlag;
    }

    public int getUnLockFlag() {
        return unLockFlag;
    }

    public void setUnLockFlag(int unLockFlag) {
        this.unLockFlag = unLockFlag;
    }

    public int getListenFlag() {
        return listenFlag;
    }

    public void setListenFlag(int listenFlag) {
        this.listenFlag = listenFlag;
    }

    @Expose
    private int id;
    @Expose
    private String customId;
    @Expose
    private String title;
    @Expose
    private String ageGroup;
    @Expose
    private String introduce;
    @Expose
    private String iconImg;
    @Expose
    private String firstMp3;
    @Expose
    private String endMp3;
    @Expose
    private int firstMp3Duration;
    @Expose
    private int endMp3Duration;
    @Expose
    private int duration;
    /**
     * Stays null when the JSON omits the key, so callers iterating it must check for null.
     */
    @Expose
    private List<SimpleStory> storySimples;
    @Expose
    private int percent;
    @Expose
    private int status;
    @Expose
    private int unLock;
    @Expose
    private int showOrder;
    @Expose
    private int currentFlag;
    @Expose
    private int buyFlag;
    @Expose
    private int unLockFlag;
    @Expose
    private int listenFlag;

    @Expose
    private int playNum;
    @Expose
    private int goodNum;
    @Expose
    private int badNum;
    @Expose
    private int praiseFlag;
    @Expose
    private String courseCatalogName;
    @Expose
    private String typeName;

    /**
     * True only when buyFlag is exactly 1; 0, 2 or -1 all count as not bought.
     */
    public boolean isBuy() {
        return buyFlag == YES;
    }

    /**
     * Reads unLockFlag, not the unLock field above.
     */
    public boolean isUnLocked() {
        return unLockFlag == YES;
    }

    /**
     * Treats status 1 as finished; every other status value reads as false.
     */
    public boolean isFinished() {
        return status == YES;
    }

    /**
     * True when currentFlag is 1.
     */
    public boolean isCurrentPlay() {
        return currentFlag == YES;
    }

    /**
     * True when listenFlag is 1.
     */
    public boolean isAudition() {
        return listenFlag == YES;
    }

}
