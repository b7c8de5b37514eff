/*
 * Base course catalog model: Gson-mapped fields for identity, artwork, text, point prices, counts,
 * speaker and age group. isBuy always returns false here, and CommonCourseCatalog overrides it to
 * read its own purchase flag. isNew has no @Expose, unlike the other fields, and is changed only
 * through setNew.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CourseCatalog implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * YES is the value the subclass compares limitFlag and buyFlag against; the praise values
     * mirror those in Course.
     */
    public static int YES = 1;
    public static int NO = 0;
    public static int GOOD_PRAISE = 1;
    public static int BAD_PRAISE = -1;
    public static int NO_PRAISE = 0;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Expose
    private int id;
    @Expose
    private String icon;
    @Expose
    private String hrefUrl;
    @Expose
    private String title;
    @Expose
    private String description;
    /**
     * singlePoints and fullPoints are plain ints set from JSON; nothing in this class derives or
     * checks them.
     */
    @Expose
    private int singlePoints;
    @Expose
    private int fullPoints;
    @Expose
    private int totalCourseNum;
    @Expose
    private String speaker;
    @Expose
    private int studyPeopleNum;
    @Expose
    private String ageGroup;
    @Expose
    private String banner;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHrefUrl() {
        return hrefUrl;
    }

    public void setHrefUrl(String hrefUrl) {
        this.hrefUrl = hrefUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSinglePoints() {
        return singlePoints;
    }

    public void setSinglePoints(int singlePoints) {
        this.singlePoints = singlePoints;
    }

    public int getFullPoints() {
        return fullPoints;
    }

    public void setFullPoints(int fullPoints) {
        this.fullPoints = fullPoints;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public int getStudyPeopleNum() {
        return studyPeopleNum;
    }

    public void setStudyPeopleNum(int studyPeopleNum) {
        this.studyPeopleNum = studyPeopleNum;
    }

    public String getAgeGroup() {
        return ageGroup;
    }

    public void setAgeGroup(String ageGroup) {
        this.ageGroup = ageGroup;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }


    /**
     * A plain catalog is never reported as bought; the subclass replaces this with a check on
     * buyFlag.
     */
    public boolean isBuy() {
        return false;
    }

    public int getTotalCourseNum() {
        return totalCourseNum;
    }

    public void setTotalCourseNum(int totalCourseNum) {
        this.totalCourseNum = totalCourseNum;
    }

    /**
     * Follows bean naming for a boolean called isNew, so the getter is isNew() and the setter is
     * setNew().
     */
    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    private boolean isNew;
}
