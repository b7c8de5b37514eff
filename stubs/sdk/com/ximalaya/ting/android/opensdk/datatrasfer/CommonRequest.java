// Stand-in for the Ximalaya open SDK's CommonRequest (com.ximalaya.ting.android.opensdk.datatrasfer):
// answers the app's catalogue queries from the small file stubs/sdk/ximalaya-catalogue.json on the class
// path instead of the Ximalaya servers. Written from the app's callers only.
package com.ximalaya.ting.android.opensdk.datatrasfer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Request keys honoured (all values are strings): category_id (getTags, getAlbums; required),
 * type (getTags: "0" album tags, "1" track tags, of which the catalogue has none; default "0"),
 * tag_name (getAlbums; absent or empty means every tag), album_id (getTracks; required),
 * sort (getTracks: "asc" album order or "desc" reversed; default "asc"), page (from 1; default 1),
 * count (page size; default the value of setDefaultPagesize, at first 20).
 * An unknown category, tag or album answers an empty list; a missing or malformed value answers
 * onError(ERROR_BAD_PARAMETER, ...), an unreadable catalogue onError(ERROR_CATALOGUE, ...).
 * The answer is computed at call time (so the page size then in force applies) and posted to
 * the main looper, as a network SDK would deliver it.
 */
public final class CommonRequest {
    private static final String CATALOGUE = "/ximalaya-catalogue.json";
    private static final int ERROR_BAD_PARAMETER = 1007;
    private static final int ERROR_CATALOGUE = 1008;
    private static final Gson GSON = new Gson();
    private static final CommonRequest INSTANCE = new CommonRequest();
    private static JsonObject catalogue;

    private Context context;
    private String appSecret;
    private volatile int defaultPageSize = 20;

    private CommonRequest() {
    }

    public static CommonRequest getInstanse() {
        return INSTANCE;
    }

    /** Kept only for the record: the stand-in needs neither the context nor the secret. */
    public void init(Context context, String appSecret) {
        this.context = context == null ? null : context.getApplicationContext();
        this.appSecret = appSecret;
    }

    /** Page size for requests without "count"; values below 1 are ignored. */
    public void setDefaultPagesize(int size) {
        if (size > 0) {
            defaultPageSize = size;
        }
    }

    public static void getCategories(Map<String, String> params, IDataCallBack<CategoryList> callBack) {
        answer(params, callBack, CategoryList.class, p -> new JsonObject());
    }

    /** Tags of the category category_id, in catalogue order. */
    public static void getTags(Map<String, String> params, IDataCallBack<TagList> callBack) {
        answer(params, callBack, TagList.class, p -> {
            JsonObject category = findById(load().getAsJsonArray("categories"), requireLong(p, "category_id"));
            String type = p.getOrDefault("type", "0");
            if (!type.equals("0") && !type.equals("1")) {
                throw new BadParameter("type must be 0 or 1: " + type);
            }
            JsonArray tags = new JsonArray();
            if (category != null && type.equals("0")) {
                for (JsonElement name : category.getAsJsonArray("tags")) {
                    JsonObject tag = new JsonObject();
                    tag.add("tagName", name);
                    tags.add(tag);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("tagList", tags);
            return answer;
        });
    }

    /** One page of the albums of category_id carrying tag_name, in catalogue order. */
    public static void getAlbums(Map<String, String> params, IDataCallBack<AlbumList> callBack) {
        final int pageSize = INSTANCE.defaultPageSize;
        answer(params, callBack, AlbumList.class, p -> {
            long categoryId = requireLong(p, "category_id");
            String tagName = p.get("tag_name");
            int page = optionalInt(p, "page", 1);
            int count = optionalInt(p, "count", pageSize);
            JsonArray found = new JsonArray();
            for (JsonElement e : load().getAsJsonArray("albums")) {
                JsonObject album = e.getAsJsonObject();
                boolean tagged = tagName == null || tagName.isEmpty();
                for (JsonElement name : album.getAsJsonArray("tagNames")) {
                    tagged |= name.getAsString().equals(tagName);
                }
                if (album.get("categoryId").getAsLong() == categoryId && tagged) {
                    JsonObject model = album.deepCopy();
                    model.addProperty("includeTrackCount", album.getAsJsonArray("tracks").size());
                    model.remove("tracks");
                    found.add(model);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("albums", page(found, page, count));
            return answer;
        });
    }

    /** One page of the tracks of album_id, in album order ("asc") or reversed ("desc"). */
    public static void getTracks(Map<String, String> params, IDataCallBack<TrackList> callBack) {
        final int pageSize = INSTANCE.defaultPageSize;
        answer(params, callBack, TrackList.class, p -> {
            JsonObject album = findById(load().getAsJsonArray("albums"), requireLong(p, "album_id"));
            String sort = p.getOrDefault("sort", "asc");
            if (!sort.equals("asc") && !sort.equals("desc")) {
                throw new BadParameter("sort must be asc or desc: " + sort);
            }
            int page = optionalInt(p, "page", 1);
            int count = optionalInt(p, "count", pageSize);
            JsonArray found = new JsonArray();
            if (album != null) {
                JsonObject owner = new JsonObject();
                owner.add("albumId", album.get("id"));
                owner.add("albumTitle", album.get("albumTitle"));
                owner.add("coverUrlMiddle", album.get("coverUrlMiddle"));
                for (JsonElement e : album.getAsJsonArray("tracks")) {
                    JsonObject track = e.getAsJsonObject().deepCopy();
                    for (String cover : new String[] {"coverUrlSmall", "coverUrlMiddle", "coverUrlLarge"}) {
                        if (!track.has(cover) && album.has(cover)) {
                            track.add(cover, album.get(cover));
                        }
                    }
                    track.add("album", owner);
                    found.add(track);
                }
            }
            if (sort.equals("desc")) {
                JsonArray reversed = new JsonArray();
                for (int i = found.size() - 1; i >= 0; i--) {
                    reversed.add(found.get(i));
                }
                found = reversed;
            }
            JsonObject answer = new JsonObject();
            answer.add("tracks", page(found, page, count));
            return answer;
        });
    }

    private interface Query {
        JsonObject run(Map<String, String> params) throws IOException, BadParameter;
    }

    private static final class BadParameter extends Exception {
        BadParameter(String message) {
            super(message);
        }
    }

    private static <T> void answer(Map<String, String> params, final IDataCallBack<T> callBack,
            Class<T> type, Query query) {
        if (callBack == null) {
            return;
        }
        Map<String, String> p = new HashMap<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    p.put(e.getKey(), e.getValue().trim());
                }
            }
        }
        T result = null;
        int code = 0;
        String message = null;
        try {
            result = GSON.fromJson(query.run(p), type);
        } catch (BadParameter e) {
            code = ERROR_BAD_PARAMETER;
            message = e.getMessage();
        } catch (IOException | RuntimeException e) {
            code = ERROR_CATALOGUE;
            message = "catalogue " + CATALOGUE + " unreadable: " + e;
        }
        final T answer = result;
        final int errorCode = code;
        final String errorMessage = message;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (errorCode == 0) {
                callBack.onSuccess(answer);
            } else {
                callBack.onError(errorCode, errorMessage);
            }
        });
    }

    private static synchronized JsonObject load() throws IOException {
        if (catalogue == null) {
            try (InputStream in = CommonRequest.class.getResourceAsStream(CATALOGUE)) {
                if (in == null) {
                    throw new IOException("not on the class path");
                }
                catalogue = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject();
            }
        }
        return catalogue;
    }

    private static JsonObject findById(JsonArray items, long id) {
        for (JsonElement e : items) {
            if (e.getAsJsonObject().get("id").getAsLong() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Items ((page-1)*count, page*count]; empty past the end. */
    private static JsonArray page(JsonArray items, int page, int count) {
        JsonArray out = new JsonArray();
        long from = (long) (page - 1) * count;
        for (long i = from; i < Math.min(items.size(), from + count); i++) {
            out.add(items.get((int) i));
        }
        return out;
    }

    private static long requireLong(Map<String, String> p, String key) throws BadParameter {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new BadParameter("missing " + key);
        }
        try {
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new BadParameter(key + " is not a number: " + value);
        }
    }

    private static int optionalInt(Map<String, String> p, String key, int fallback) throws BadParameter {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            int n = Integer.parseInt(value);
            if (n >= 1) {
                return n;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new BadParameter(key + " must be a whole number from 1: " + value);
    }
}
