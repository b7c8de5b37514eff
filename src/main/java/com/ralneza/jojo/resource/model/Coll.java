package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 集合对象
 *
 */
public class Coll extends BaseModel {
    /**
     * Stamped by both SDK converters, so get_className reports "ximalaya_coll" for those
     * collections instead of the "coll" fallback.
     */
    public static final String ClassName_xm = "ximalaya_coll";

    private static final long serialVersionUID = 1L;

    /**
     * Id of the parent collection; 0 stands for no parent, which is why toDBColl writes it only
     * when nonzero and getFromDBColl copies it only when the column is non-null and nonzero.
     */
    public long getHigh_coll_id() {
        return high_coll_id;
    }

    public void setHigh_coll_id(long high_coll_id) {
        this.high_coll_id = high_coll_id;
    }

    private long high_coll_id;

    public Coll() {
    }

    /**
     * Hands title and id to the BaseModel constructor; no class name is set, so get_className
     * returns "coll" until one is assigned.
     */
    public Coll(String _title, int _id) {
        super(_title, _id);
    }

    @Expose
    private Copyright copyright;
    @Expose
    private Daily daily;
    @Expose
    private String introduce;
    @Expose
    private Preface preface;

    public String getIntroduce() {
        return introduce;
    }

    public void setIntroduce(String introduce) {
        this.introduce = introduce;
    }

    public Preface getPreface() {
        return preface;
    }

    public void setPreface(Preface preface) {
        this.preface = preface;
    }

    public Daily getDaily() {
        return daily;
    }

    public void setDaily(Daily daily) {
        this.daily = daily;
    }


    public Copyright getCopyright() {
        return copyright;
    }

    public void setCopyright(Copyright copyright) {
        this.copyright = copyright;
    }

    /**
     * Falls back to the literal "coll" when Utils.isEmpty judges _className empty; for example, a
     * Coll made with new Coll() and never given a class name reports "coll", while one from
     * getFromXimalay reports "ximalaya_coll".
     */
    @Override
    public String get_className() {
        if (Utils.isEmpty(_className))
            return "coll";
        else return super.get_className();
    }

    /**
     * Maps one SDK Album onto a new Coll. The middle cover URL serves as both icon and banner, the
     * track count fills both lowerNumber and lowerStoryNumber, the play count fills
     * lowerStoryPlayerNumber, and lowerCollNumber stays 0. A null album throws on the first
     * getter, because nothing here catches it.
     */
    public static Coll getFromXimalay(Album album) {
        Coll coll = new Coll();
        coll.set_className(ClassName_xm);
        coll.setId(album.getId());
        coll.setIntroduce(album.getAlbumIntro());
        coll.setTitle(album.getAlbumTitle());

        // The one-element icon list and icon_single hold the same BaseImage instance, so a change
        // made through either one shows up in both.
        List<BaseImage> iconlist = new ArrayList<BaseImage>();
        BaseImage icon = new BaseImage();
        icon.setUrl(album.getCoverUrlMiddle());
        iconlist.add(icon);
        coll.setIcon(iconlist);
        coll.setIcon_single(icon);

        // The banner is a separate BaseImage with the same URL, so editing the banner leaves the
        // icon untouched.
        List<BaseImage> bannerlist = new ArrayList<BaseImage>();
        BaseImage banner = new BaseImage();
        banner.setUrl(album.getCoverUrlMiddle());
        bannerlist.add(banner);
        coll.setBanner(bannerlist);
        coll.setBanner_single(banner);

        Coll.Daily daily = new Coll.Daily();
        daily.setLowerNumber(album.getIncludeTrackCount());
        daily.setLowerStoryNumber(album.getIncludeTrackCount());
        daily.setLowerStoryPlayerNumber(album.getPlayCount());
        coll.setDaily(daily);

        return coll;
    }

    /**
     * Same mapping as getFromXimalay, but the id comes from getAlbumId, introduce is the empty
     * string rather than null, and Daily keeps all four counters at 0.
     */
    public static Coll getFromXimalaySubordinated(SubordinatedAlbum album) {
        Coll coll = new Coll();
        coll.set_className(ClassName_xm);
        coll.setId(album.getAlbumId());
        coll.setIntroduce("");
        coll.setTitle(album.getAlbumTitle());

        List<BaseImage> iconlist = new ArrayList<BaseImage>();
        BaseImage icon = new BaseImage();
        icon.setUrl(album.getCoverUrlMiddle());
        iconlist.add(icon);
        coll.setIcon(iconlist);
        coll.setIcon_single(icon);

        List<BaseImage> bannerlist = new ArrayList<BaseImage>();
        BaseImage banner = new BaseImage();
        banner.setUrl(album.getCoverUrlMiddle());
        bannerlist.add(banner);
        coll.setBanner(bannerlist);
        coll.setBanner_single(banner);

        // An all-zero Daily is still attached, so daily is non-null and toDBColl writes zeros into
        // the daily columns instead of leaving them unset.
        Coll.Daily daily = new Coll.Daily();
        coll.setDaily(daily);

        return coll;
    }

    /**
     * Converts an album list; returns null when it is empty or conversion fails.
     */
    public List<Coll> getFromXimalaya(AlbumList albumlist) {
        try {
            List<Album> list = null;
            List<Coll> listcoll = null;
            // A null AlbumList, a null album list or an empty album list all leave listcoll null;
            // otherwise each Album is converted in list order.
            if (albumlist != null && albumlist.getAlbums() != null && albumlist.getAlbums().size() > 0) {
                listcoll = new ArrayList<Coll>();
                list = albumlist.getAlbums();
                for (Album album : list) {
                    listcoll.add(getFromXimalay(album));
                }
            }
            return listcoll;
        } catch (Exception ex) {
            // Any exception thrown during conversion is printed and null is returned, discarding
            // the elements already converted; for example, a null element in the list makes
            // getFromXimalay throw, so the whole call yields null.
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Intro material for a collection: an icon URL, an audio URL and that audio's duration, stored
     * in DB_Coll as the preface_* columns.
     */
    public static class Preface implements Serializable {

        private static final long serialVersionUID = 1L;
        @Expose
        private String iconUrl;
        @Expose
        private String audioUrl;
        @Expose
        private int audioDuration;

        public String getIconUrl() {
            return iconUrl;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getAudioUrl() {
            return audioUrl;
        }

        public void setAudioUrl(String audioUrl) {
            this.audioUrl = audioUrl;
        }

        public int getAudioDuration() {
            return audioDuration;
        }

        public void setAudioDuration(int audioDuration) {
            this.audioDuration = audioDuration;
        }

    }

    /**
     * Counters for a collection. getFromXimalay fills lowerNumber, lowerStoryNumber and
     * lowerStoryPlayerNumber, and the DB round trip carries all four.
     */
    public static class Daily implements Serializable {
        private static final long serialVersionUID = 1L;

        public long getLowerNumber() {
            return lowerNumber;
        }

        public void setLowerNumber(long lowerNumber) {
            this.lowerNumber = lowerNumber;
        }

        public long getLowerCollNumber() {
            return lowerCollNumber;
        }

        public void setLowerCollNumber(long lowerCollNumber) {
            this.lowerCollNumber = lowerCollNumber;
        }

        public long getLowerStoryNumber() {
            return lowerStoryNumber;
        }

        public void setLowerStoryNumber(long lowerStoryNumber) {
            this.lowerStoryNumber = lowerStoryNumber;
        }

        public long getLowerStoryPlayerNumber() {
            return lowerStoryPlayerNumber;
        }

        public void setLowerStoryPlayerNumber(long lowerStoryPlayerNumber) {
            this.lowerStoryPlayerNumber = lowerStoryPlayerNumber;
        }

        @Expose
        private long lowerNumber;//子集数目
        @Expose
        private long lowerCollNumber;//子集数目
        @Expose
        private long lowerStoryNumber;//故事数目
        @Expose
        private long lowerStoryPlayerNumber;//播放数
    }

    public static class Copyright implements Serializable {
        private static final long serialVersionUID = 1L;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getLink() {
            return link;
        }

        public void setLink(String link) {
            this.link = link;
        }

        @Expose
        private String title;
        @Expose
        private String link;
    }

    public DB_Coll toDBColl() {
        DB_Coll db_coll = new DB_Coll();
        db_coll.set_className(_className);
        db_coll.setAge_str(getStr_age());
        if (getBanner_single() != null) {
            db_coll.setBanner_fileSize(banner_single.getFileSize());
            db_coll.setBanner_formatName(banner_single.getFormatName());
            db_coll.setBanner_height(banner_single.getHeight());
            db_coll.setBanner_typesof(banner_single.getTypesof());
            db_coll.setBanner_url(banner_single.getUrl());
            db_coll.setBanner_width(banner_single.getWidth());
        }
        if (copyright != null) {
            db_coll.setCopyright_link(copyright.getLink());
            db_coll.setCopyright_title(copyright.getTitle());
        }
        db_coll.setCustomId(customId);
        if (daily != null) {
            db_coll.setDaily_lowerCollNumber(daily.getLowerCollNumber());
            db_coll.setDaily_lowerNumber(daily.getLowerNumber());
            db_coll.setDaily_lowerStoryNumber(daily.getLowerStoryNumber());
            db_coll.setDaily_lowerStoryPlayerNumber(daily.getLowerStoryPlayerNumber());
        }
        if (getIcon_single() != null) {
            db_coll.setIcon_fileSize(icon_single.getFileSize());
            db_coll.setIcon_formatName(icon_single.getFormatName());
            db_coll.setIcon_height(icon_single.getHeight());
            db_coll.setIcon_typesof(icon_single.getTypesof());
            db_coll.setIcon_url(icon_single.getUrl());
            db_coll.setIcon_width(icon_single.getWidth());
        }
        db_coll.setId(id);
        db_coll.setIntroduce(introduce);
        if (preface != null) {
            db_coll.setPreface_audioDuration(preface.getAudioDuration());
            db_coll.setPreface_audioUrl(preface.getAudioUrl());
            db_coll.setPreface_iconUrl(preface.getIconUrl());
        }
        db_coll.setShortTitle(shortTitle);
        db_coll.setTitle(title);
        // As in Story.toDBStory, the flag comes from StoryListManager's favourite map.
        db_coll.setIsFavorited(isFavorite());
        // A value of 0 means no parent, so the column is left unset rather than holding 0.
        if (high_coll_id != 0)
            db_coll.setHigher_coll_id(high_coll_id);
        if (date_favorite != null)
            db_coll.setDate_favorited(date_favorite);
        if (date_insert != null)
            db_coll.setDate_insert(date_insert);
        return db_coll;
    }


    public static Coll getFromDBColl(DB_Coll db_coll) {
        Coll coll = new Coll();
        try {
            coll.set_className(db_coll.get_className());
            coll.setId(db_coll.getId());
            coll.setIntroduce(db_coll.getIntroduce());
            coll.setTitle(db_coll.getTitle());
            coll.setShortTitle(db_coll.getShortTitle());

            List<BaseImage> iconlist = new ArrayList<BaseImage>();
            BaseImage icon = new BaseImage();
            if (db_coll.getIcon_url() != null)
                icon.setUrl(db_coll.getIcon_url());
            if (db_coll.getIcon_fileSize() != null)
                icon.setFileSize(db_coll.getIcon_fileSize());
            if (db_coll.getIcon_formatName() != null)
                icon.setFormatName(db_coll.getIcon_formatName());
            if (db_coll.getIcon_height() != null)
                icon.setHeight(db_coll.getIcon_height());
            if (db_coll.getIcon_typesof() != null)
                icon.setTypesof(db_coll.getIcon_typesof());
            if (db_coll.getIcon_width() != null)
                icon.setWidth(db_coll.getIcon_width());
            iconlist.add(icon);
            coll.setIcon(iconlist);
            coll.setIcon_single(icon);

            List<BaseImage> bannerlist = new ArrayList<BaseImage>();
            BaseImage banner = new BaseImage();
            if (db_coll.getBanner_url() != null)
                banner.setUrl(db_coll.getBanner_url());
            if (db_coll.getBanner_fileSize() != null)
                banner.setFileSize(db_coll.getBanner_fileSize());
            if (db_coll.getBanner_formatName() != null)
                banner.setFormatName(db_coll.getBanner_formatName());
            if (db_coll.getBanner_height() != null)
                banner.setHeight(db_coll.getBanner_height());
            if (db_coll.getBanner_typesof() != null)
                banner.setTypesof(db_coll.getBanner_typesof());
            if (db_coll.getBanner_width() != null)
                banner.setWidth(db_coll.getBanner_width());
            bannerlist.add(banner);
            coll.setBanner(bannerlist);
            coll.setBanner_single(banner);

            Coll.Daily daily = new Coll.Daily();
            daily.setLowerNumber(db_coll.getDaily_lowerNumber());
            daily.setLowerStoryNumber(db_coll.getDaily_lowerStoryNumber());
            daily.setLowerStoryPlayerNumber(db_coll.getDaily_lowerStoryPlayerNumber());
            daily.setLowerCollNumber(db_coll.getDaily_lowerCollNumber());
            coll.setDaily(daily);
            coll.setStr_age(db_coll.getAge_str());
            // Keeps str_age and the parsed age list consistent by deriving the list from the
            // stored string.
            coll.setAge(getAgeListFromStr_Age(db_coll.getAge_str()));

            Coll.Copyright copyright = new Coll.Copyright();
            copyright.setTitle(db_coll.getCopyright_title());
            copyright.setLink(db_coll.getCopyright_link());
            coll.setCopyright(copyright);
            if (db_coll.getIsFavorited() != null)
                coll.setFavorite(db_coll.getIsFavorited());

            Coll.Preface preface = new Coll.Preface();
            if (db_coll.getPreface_audioDuration() != null)
                preface.setAudioDuration(db_coll.getPreface_audioDuration());
            if (db_coll.getPreface_audioUrl() != null)
                preface.setAudioUrl(db_coll.getPreface_audioUrl());
            if (db_coll.getPreface_iconUrl() != null)
                preface.setIconUrl(db_coll.getPreface_iconUrl());
            coll.setPreface(preface);

            // Both a null column and 0 mean no parent, and high_coll_id stays at its default 0 in
            // either case.
            if (db_coll.getHigher_coll_id() != null && db_coll.getHigher_coll_id() != 0)
                coll.setHigh_coll_id(db_coll.getHigher_coll_id());

            if (db_coll.getDate_favorited() != null)
                coll.setDate_favorite(db_coll.getDate_favorited());

            if (db_coll.getDate_insert() != null)
                coll.setDate_insert(db_coll.getDate_insert());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return coll;
    }

    private Date date_insert;

    public Date getDate_insert() {
        return date_insert;
    }

    public void setDate_insert(Date date_insert) {
        this.date_insert = date_insert;
    }

    public Date getDate_favorite() {
        return date_favorite;
    }

    public void setDate_favorite(Date date_favorite) {
        this.date_favorite = date_favorite;
    }

    /**
     * Like date_insert, set only from DB_Coll or a setter and written back only when non-null.
     */
    private Date date_favorite;

    /**
     * 控制红点
     */
    @Expose
    private int showRedDot;

    public int getShowRedDot() {
        return showRedDot;
    }

    public void setShowRedDot(int showRedDot) {
        this.showRedDot = showRedDot;
    }

    /**
     * Only the value 1 counts as showing the dot; 0, 2 or a negative value all return false.
     */
    public boolean isShowRedDot() {
        return showRedDot == 1;
    }

    private boolean isShowRedDot;

}
