/*
 * Holds one story row as a plain data object: three constructors and a getter and setter for each
 * field. It has no DAO session, relation cache or active delete, update or refresh methods, so
 * loading and saving it happen outside this class. Each field is a nullable wrapper or String, and
 * each setter stores its argument without checking or converting it.
 */
package com.ralneza.jojo.clouds.resource.bean;

public class DB_Story {

    /**
     * Stored as given and never compared with the object's actual class.
     */
    private String _className;
    /**
     * Null until set by the key constructor, the full constructor or setId; nothing here generates
     * a value.
     */
    private Long id;
    private String customId;
    private String title;
    private String shortTitle;
    /**
     * Nullable Integer with no range check. Unboxing it while unset throws NullPointerException.
     */
    private Integer gender;
    private String age_str;
    private String icon_url;
    private String icon_formatName;
    /**
     * An Integer, unlike audioFile_fileSize, which is held as a String.
     */
    private Integer icon_fileSize;
    private Integer icon_height;
    private Integer icon_width;
    private String icon_typesof;
    private String banner_url;
    private String banner_formatName;
    private Integer banner_fileSize;
    private Integer banner_height;
    private Integer banner_width;
    private String banner_typesof;
    private String audioFile_url;
    /**
     * Separate from gender; setting either one leaves the other unchanged.
     */
    private Integer audioFile_voiceGender;
    private String audioFile_playerLines;
    /**
     * Track and bit-rate values are kept as text, so callers must parse them before doing
     * arithmetic.
     */
    private String audioFile_tracks;
    private String audioFile_bitRate;
    /**
     * An Integer, while the bit rate beside it is a String, so the two cannot be combined without
     * a conversion.
     */
    private Integer audioFile_duration;
    private String audioFile_formatName;
    /**
     * Kept as text, so string ordering differs from numeric ordering. For example,
     * "10".compareTo("9") is negative because '1' sorts before '9'. Parse the value before
     * comparing sizes.
     */
    private String audioFile_fileSize;
    private String audioFile_typesof;
    /**
     * The four daily counters are Longs stored as set; nothing in this class increments them.
     */
    private Long daily_downloadNumber;
    private Long daily_playerNumber;
    private Long daily_shareNumber;
    private Long daily_collectNumber;
    private String copyright_title;
    private String copyright_link;
    /**
     * The five flags are independent. Setting isPlaying to true does not clear isLastPlay or any
     * flag on this or another story, and null is distinct from false.
     */
    private Boolean isFavorited;
    private Boolean isHistory;
    private Boolean isDownloaded;
    private Boolean isLastPlay;
    private Boolean isPlaying;
    /**
     * Dates are held by reference, and none is set automatically when its matching flag changes.
     * For example, setIsHistory(true) leaves date_history as it was.
     */
    private java.util.Date date_favorite;
    private java.util.Date date_history;
    private java.util.Date date_download;
    private java.util.Date date_lastplay;
    private java.util.Date date_insert;
    /**
     * A plain Long with no navigation to a DB_Coll. Changing it does not alter any story list
     * already cached by a DB_Coll.
     */
    private Long higher_coll_id;

    /**
     * Leaves every field null.
     */
    public DB_Story() {
    }

    /**
     * Sets only the key; every other field stays null.
     */
    public DB_Story(Long id) {
        this.id = id;
    }

    /**
     * Arguments map by position. The five Booleans run consecutively, as do the five Dates, so an
     * ordering mistake at a call site compiles and silently swaps values.
     */
    public DB_Story(String _className, Long id, String customId, String title, String shortTitle, Integer gender, String age_str, String icon_url, String icon_formatName, Integer icon_fileSize, Integer icon_height, Integer icon_width, String icon_typesof, String banner_url, String banner_formatName, Integer banner_fileSize, Integer banner_height, Integer banner_width, String banner_typesof, String audioFile_url, Integer audioFile_voiceGender, String audioFile_playerLines, String audioFile_tracks, String audioFile_bitRate, Integer audioFile_duration, String audioFile_formatName, String audioFile_fileSize, String audioFile_typesof, Long daily_downloadNumber, Long daily_playerNumber, Long daily_shareNumber, Long daily_collectNumber, String copyright_title, String copyright_link, Boolean isFavorited, Boolean isHistory, Boolean isDownloaded, Boolean isLastPlay, Boolean isPlaying, java.util.Date date_favorite, java.util.Date date_history, java.util.Date date_download, java.util.Date date_lastplay, java.util.Date date_insert, Long higher_coll_id) {
        this._className = _className;
        this.id = id;
        this.customId = customId;
        this.title = title;
        this.shortTitle = shortTitle;
        this.gender = gender;
        this.age_str = age_str;
        this.icon_url = icon_url;
        this.icon_formatName = icon_formatName;
        this.icon_fileSize = icon_fileSize;
        this.icon_height = icon_height;
        this.icon_width = icon_width;
        this.icon_typesof = icon_typesof;
        this.banner_url = banner_url;
        this.banner_formatName = banner_formatName;
        this.banner_fileSize = banner_fileSize;
        this.banner_height = banner_height;
        this.banner_width = banner_width;
        this.banner_typesof = banner_typesof;
        this.audioFile_url = audioFile_url;
        this.audioFile_voiceGender = audioFile_voiceGender;
        this.audioFile_playerLines = audioFile_playerLines;
        this.audioFile_tracks = audioFile_tracks;
        this.audioFile_bitRate = audioFile_bitRate;
        this.audioFile_duration = audioFile_duration;
        this.audioFile_formatName = audioFile_formatName;
        this.audioFile_fileSize = audioFile_fileSize;
        this.audioFile_typesof = audioFile_typesof;
        this.daily_downloadNumber = daily_downloadNumber;
        this.daily_playerNumber = daily_playerNumber;
        this.daily_shareNumber = daily_shareNumber;
        this.daily_collectNumber = daily_collectNumber;
        this.copyright_title = copyright_title;
        this.copyright_link = copyright_link;
        this.isFavorited = isFavorited;
        this.isHistory = isHistory;
        this.isDownloaded = isDownloaded;
        this.isLastPlay = isLastPlay;
        this.isPlaying = isPlaying;
        this.date_favorite = date_favorite;
        this.date_history = date_history;
        this.date_download = date_download;
        this.date_lastplay = date_lastplay;
        this.date_insert = date_insert;
        this.higher_coll_id = higher_coll_id;
    }

    public String get_className() {
        // Returns whatever string was last stored, or null.
        return _className;
    }

    public void set_className(String _className) {
        this._className = _className;
    }

    public Long getId() {
        // Returns null for an object that has not been given a key.
        return id;
    }

    public void setId(Long id) {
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

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public Integer getGender() {
        // Returns the boxed value. Comparing two results with == tests identity, not value, so use
        // equals.
        return gender;
    }

    public void setGender(Integer gender) {
        this.gender = gender;
    }

    public String getAge_str() {
        return age_str;
    }

    public void setAge_str(String age_str) {
        this.age_str = age_str;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getIcon_formatName() {
        return icon_formatName;
    }

    public void setIcon_formatName(String icon_formatName) {
        this.icon_formatName = icon_formatName;
    }

    public Integer getIcon_fileSize() {
        return icon_fileSize;
    }

    public void setIcon_fileSize(Integer icon_fileSize) {
        this.icon_fileSize = icon_fileSize;
    }

    public Integer getIcon_height() {
        return icon_height;
    }

    public void setIcon_height(Integer icon_height) {
        this.icon_height = icon_height;
    }

    public Integer getIcon_width() {
        return icon_width;
    }

    public void setIcon_width(Integer icon_width) {
        this.icon_width = icon_width;
    }

    public String getIcon_typesof() {
        return icon_typesof;
    }

    public void setIcon_typesof(String icon_typesof) {
        this.icon_typesof = icon_typesof;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getBanner_formatName() {
        return banner_formatName;
    }

    public void setBanner_formatName(String banner_formatName) {
        this.banner_formatName = banner_formatName;
    }

    public Integer getBanner_fileSize() {
        return banner_fileSize;
    }

    public void setBanner_fileSize(Integer banner_fileSize) {
        this.banner_fileSize = banner_fileSize;
    }

    public Integer getBanner_height() {
        return banner_height;
    }

    public void setBanner_height(Integer banner_height) {
        this.banner_height = banner_height;
    }

    public Integer getBanner_width() {
        return banner_width;
    }

    public void setBanner_width(Integer banner_width) {
        this.banner_width = banner_width;
    }

    public String getBanner_typesof() {
        return banner_typesof;
    }

    public void setBanner_typesof(String banner_typesof) {
        this.banner_typesof = banner_typesof;
    }

    public String getAudioFile_url() {
        return audioFile_url;
    }

    public void setAudioFile_url(String audioFile_url) {
        this.audioFile_url = audioFile_url;
    }

    public Integer getAudioFile_voiceGender() {
        // Independent of getGender; both may be null.
        return audioFile_voiceGender;
    }

    public void setAudioFile_voiceGender(Integer audioFile_voiceGender) {
        this.audioFile_voiceGender = audioFile_voiceGender;
    }

    public String getAudioFile_playerLines() {
        return audioFile_playerLines;
    }

    public void setAudioFile_playerLines(String audioFile_playerLines) {
        this.audioFile_playerLines = audioFile_playerLines;
    }

    public String getAudioFile_tracks() {
        return audioFile_tracks;
    }

    public void setAudioFile_tracks(String audioFile_tracks) {
        this.audioFile_tracks = audioFile_tracks;
    }

    public String getAudioFile_bitRate() {
        return audioFile_bitRate;
    }

    public void setAudioFile_bitRate(String audioFile_bitRate) {
        this.audioFile_bitRate = audioFile_bitRate;
    }

    public Integer getAudioFile_duration() {
        // Nullable, so a sum of durations over many stories must skip or default the unset ones.
        return audioFile_duration;
    }

    public void setAudioFile_duration(Integer audioFile_duration) {
        this.audioFile_duration = audioFile_duration;
    }

    public String getAudioFile_formatName() {
        return audioFile_formatName;
    }

    public void setAudioFile_formatName(String audioFile_formatName) {
        this.audioFile_formatName = audioFile_formatName;
    }

    public String getAudioFile_fileSize() {
        // Returns the raw text. Long.parseLong throws NumberFormatException for null or
        // non-numeric content.
        return audioFile_fileSize;
    }

    public void setAudioFile_fileSize(String audioFile_fileSize) {
        this.audioFile_fileSize = audioFile_fileSize;
    }

    public String getAudioFile_typesof() {
        return audioFile_typesof;
    }

    public void setAudioFile_typesof(String audioFile_typesof) {
        this.audioFile_typesof = audioFile_typesof;
    }

    public Long getDaily_downloadNumber() {
        return daily_downloadNumber;
    }

    public void setDaily_downloadNumber(Long daily_downloadNumber) {
        this.daily_downloadNumber = daily_downloadNumber;
    }

    public Long getDaily_playerNumber() {
        return daily_playerNumber;
    }

    public void setDaily_playerNumber(Long daily_playerNumber) {
        this.daily_playerNumber = daily_playerNumber;
    }

    public Long getDaily_shareNumber() {
        return daily_shareNumber;
    }

    public void setDaily_shareNumber(Long daily_shareNumber) {
        this.daily_shareNumber = daily_shareNumber;
    }

    public Long getDaily_collectNumber() {
        return daily_collectNumber;
    }

    public void setDaily_collectNumber(Long daily_collectNumber) {
        this.daily_collectNumber = daily_collectNumber;
    }

    public String getCopyright_title() {
        return copyright_title;
    }

    public void setCopyright_title(String copyright_title) {
        this.copyright_title = copyright_title;
    }

    public String getCopyright_link() {
        return copyright_link;
    }

    public void setCopyright_link(String copyright_link) {
        this.copyright_link = copyright_link;
    }

    public Boolean getIsFavorited() {
        // May return null. Boolean.TRUE.equals(getIsFavorited()) treats an unset value as false.
        return isFavorited;
    }

    public void setIsFavorited(Boolean isFavorited) {
        this.isFavorited = isFavorited;
    }

    public Boolean getIsHistory() {
        return isHistory;
    }

    public void setIsHistory(Boolean isHistory) {
        this.isHistory = isHistory;
    }

    public Boolean getIsDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(Boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public Boolean getIsLastPlay() {
        return isLastPlay;
    }

    public void setIsLastPlay(Boolean isLastPlay) {
        this.isLastPlay = isLastPlay;
    }

    public Boolean getIsPlaying() {
        // Reflects only the last value stored here; nothing in this class keeps it consistent with
        // other stories.
        return isPlaying;
    }

    public void setIsPlaying(Boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public java.util.Date getDate_favorite() {
        // Returns the stored Date instance itself, so mutating the result changes this object.
        return date_favorite;
    }

    public void setDate_favorite(java.util.Date date_favorite) {
        // Keeps the caller's reference. Later changes the caller makes to that Date show through
        // getDate_favorite.
        this.date_favorite = date_favorite;
    }

    public java.util.Date getDate_history() {
        return date_history;
    }

    public void setDate_history(java.util.Date date_history) {
        this.date_history = date_history;
    }

    public java.util.Date getDate_download() {
        return date_download;
    }

    public void setDate_download(java.util.Date date_download) {
        this.date_download = date_download;
    }

    public java.util.Date getDate_lastplay() {
        return date_lastplay;
    }

    public void setDate_lastplay(java.util.Date date_lastplay) {
        this.date_lastplay = date_lastplay;
    }

    public java.util.Date getDate_insert() {
        // Same reference sharing as the other Date getters; null if never set.
        return date_insert;
    }

    public void setDate_insert(java.util.Date date_insert) {
        this.date_insert = date_insert;
    }

    public Long getHigher_coll_id() {
        // Returns null when the story was built without a parent id.
        return higher_coll_id;
    }

    public void setHigher_coll_id(Long higher_coll_id) {
        // Replaces only this field; no DB_Coll is notified or reloaded.
        this.higher_coll_id = higher_coll_id;
    }

}
