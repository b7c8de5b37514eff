/*
 * Serializable base for catalogue items. Gson-exposed fields hold the id, titles, age list, image
 * lists and class name, while the unexposed fields hold client-side state and values derived from
 * them. Several getters compute on demand: the age list is joined into a cached comma string, the
 * first usable icon or banner URL is picked, and the favourite flag is looked up by id in
 * StoryListManager's maps. BaseImage describes one entry of the icon and banner lists.
 */
package com.ralneza.jojo.resource.model;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.helper.StoryListManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;
    @Expose
    protected long id;
    @Expose
    protected String customId;
    @Expose
    protected String title;
    @Expose
    protected String shortTitle;
    @Expose
    protected List<Integer> age;
    @Expose
    protected List<BaseImage> icon;
    @Expose
    protected List<BaseImage> banner;
    @Expose
    protected String className;
    @Expose
    protected String _className;
    protected boolean isNew = false;
    protected boolean isFavorite = false;
    protected BaseImage icon_single;
    protected BaseImage banner_single;
    protected String str_age;
    protected String iconCacheUrl;
    protected String bannerCacheUrl;

    public BaseModel() {
        super();
    }

    /**
     * Sets only title and id; the int id widens to the long field.
     */
    public BaseModel(String _title, int _id) {
        super();
        this.title = _title;
        this.id = _id;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    /**
     * Returns className whenever _className is empty according to Utils.isEmpty, so _className
     * acts as an optional override.
     */
    public String get_className() {
        return Utils.isEmpty(_className) ? className : _className;
    }

    public void set_className(String _className) {
        this._className = _className;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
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

    public List<Integer> getAge() {
        return age;
    }

    public void setAge(List<Integer> age) {
        this.age = age;
    }

    public List<BaseImage> getIcon() {
        return icon;
    }

    public void setIcon(List<BaseImage> icon) {
        this.icon = icon;
    }

    public List<BaseImage> getBanner() {
        return banner;
    }

    public void setBanner(List<BaseImage> banner) {
        this.banner = banner;
    }

    public String getStr_age() {
        // Builds the string once from the age list and caches it in str_age, so later changes to
        // the list are not reflected until setStr_age clears the cache. Example: [3, 4, 6] gives
        // "3,4,6". An empty list leaves str_age as it was, usually null.
        if ((str_age == null || str_age.isEmpty()) && getAge() != null) {

            List<Integer> ageList = getAge();
            for (int _age : ageList) {
                if (str_age != null && !str_age.isEmpty()) {
                    str_age += "," + _age;
                } else {
                    str_age = String.valueOf(_age);
                }
            }
        }
        return str_age;
    }

    public void setStr_age(String str_age) {
        this.str_age = str_age;
    }

    /**
     * Inverse of getStr_age: "3,4,6" gives [3, 4, 6], and null or empty input gives an empty list.
     * Each part goes through Integer.valueOf, so an empty or non-numeric part, as in "3,,4" or "3,
     * 4", throws NumberFormatException.
     */
    public static List<Integer> getAgeListFromStr_Age(String str_age) {
        List<Integer> agelist = new ArrayList<Integer>();
        if (str_age != null && !str_age.isEmpty()) {
            String agearray[] = str_age.split(",");
            for (String age : agearray) {
                agelist.add(Integer.valueOf(age));
            }
        }
        return agelist;
    }

    /**
     * 获取第一个非空的图标URL
     */
    public String getIcon_img() {
        // Scans in list order and stops at the first non-empty URL. If none qualifies, the URL of
        // the last non-null entry is kept. Example: URLs "", "b" give "b"; URLs "a", "" give "a";
        // URLs "", null give null.
        String iconUrl = null;
        if (icon != null) {
            int size = icon.size();
            for (int i = 0; i < size; i++) {
                BaseImage info = icon.get(i);
                if (info != null) {
                    iconUrl = info.getUrl();
                    if (!Utils.isEmpty(iconUrl)) {
                        break;
                    }
                }
            }
        }
        return iconUrl;
    }

    /**
     * 获取第一个非空的bannerURL
     */
    public String getBanner_img() {
        // Same scan as getIcon_img, applied to the banner list.
        String bannerUrl = null;
        if (banner != null) {
            int size = banner.size();
            for (int i = 0; i < size; i++) {
                BaseImage info = banner.get(i);
                if (info != null) {
                    bannerUrl = info.getUrl();
                    if (!Utils.isEmpty(bannerUrl)) {
                        break;
                    }
                }
            }
        }
        return bannerUrl;
    }

    public BaseImage getIcon_single() {
        // The cached icon_single is refreshed from the first list entry whenever icon is
        // non-empty. A value passed to setIcon_single is therefore returned only while icon is
        // null or empty.
        if (icon != null && icon.size() > 0)
            icon_single = icon.get(0);

        return icon_single;
    }

    public void setIcon_single(BaseImage icon_single) {
        this.icon_single = icon_single;
    }

    public BaseImage getBanner_single() {
        // Same refresh rule as getIcon_single, using the banner list.
        if (banner != null && banner.size() > 0)
            banner_single = banner.get(0);
        return banner_single;
    }

    public void setBanner_single(BaseImage banner_single) {
        this.banner_single = banner_single;
    }

    public String getIconCacheUrl() {
        return iconCacheUrl;
    }

    public void setIconCacheUrl(String iconCacheUrl) {
        this.iconCacheUrl = iconCacheUrl;
    }

    public String getBannerCacheUrl() {
        return bannerCacheUrl;
    }

    public void setBannerCacheUrl(String bannerCacheUrl) {
        this.bannerCacheUrl = bannerCacheUrl;
    }

    public boolean isFavorite() {
        // The answer comes from StoryListManager's favourite map for a Story or a Coll, keyed by
        // id; any other type gets false. Because id autoboxes to Long, the map keys must be Long
        // for containsKey to match.
        if (this instanceof Story)
            return StoryListManager.getInstance().getFavStoryMap().containsKey(id);
        else if (this instanceof Coll)
            return StoryListManager.getInstance().getFavCollMap().containsKey(id);
        return false;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    /**
     * One image entry from the icon or banner lists. The selectors above read only its url; the
     * size and dimension ints stay 0 when absent.
     */
    public static class BaseImage implements Serializable {

        private static final long serialVersionUID = 1L;

        @Expose
        private String url;
        @Expose
        private String formatName;
        @Expose
        private String typesof;
        @Expose
        private int fileSize;
        @Expose
        private int height;
        @Expose
        private int width;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getFormatName() {
            return formatName;
        }

        public void setFormatName(String formatName) {
            this.formatName = formatName;
        }

        public String getTypesof() {
            return typesof;
        }

        public void setTypesof(String typesof) {
            this.typesof = typesof;
        }

        public int getFileSize() {
            return fileSize;
        }

        public void setFileSize(int fileSize) {
            this.fileSize = fileSize;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
