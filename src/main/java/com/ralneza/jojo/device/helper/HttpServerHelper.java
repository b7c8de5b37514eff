/*
 * Runs a small embedded HTTP server and routes each request by its URL path to one of two kinds of
 * handling. One kind serves a JSON or audio file the app keeps in a fixed folder on external
 * storage; the other accepts an uploaded file or form value and reports it to the app.
 * startHttpServer creates the server and installs a listener that sends every request through
 * processRequest, which drives a RequestParser: onParseHeader picks where uploaded files are saved
 * before the body is read, and onParseFinished writes the response. Upload results and parse
 * progress are posted as Messages to a MyHandler, which calls the IWadServerCallback registered
 * through setWadServerCallBack. The getUrl_ methods build the addresses a client should request,
 * and the getPath_ methods build and prepare the matching storage paths used when serving.
 */
package com.ralneza.jojo.device.helper;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.device.helper.HttpServer.WebServerListener;
import com.ralneza.jojo.device.helper.RequestParser.IRequestParseListener;
import com.ralneza.jojo.device.helper.RequestParser.IRequestParseProgressListener;
import com.ralneza.jojo.device.helper.RequestParser.RequestData;
import com.ralneza.jojo.device.helper.RequestParser.RequestParam;
import com.ralneza.jojo.device.helper.RequestParser.RequestParamType;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;

/**
 * Single shared helper reached through getInstance; the server, callback and handler live in
 * instance fields, while the custom alarm name is a static field shared by every caller.
 */
public class HttpServerHelper {

    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call.
     */
    public static HttpServerHelper getInstance() {
        if (_instance != null) {
            return _instance;
        }
        _instance = new HttpServerHelper();
        return _instance;
    }

    /**
     * Null whenever no server is running; every getUrl_ method checks it and returns null in that
     * case.
     */
    private HttpServer _httpServer = null;
    /**
     * Assigned together with handler in setWadServerCallBack, so a non-null value here means
     * handler has been built as well.
     */
    private IWadServerCallback _listener = null;

    /**
     * Starts a new server on a fixed port and routes every incoming request to processRequest,
     * returning true on success. On an exception it logs, tries to stop the partly started server,
     * leaves _httpServer null and returns false.
     */
    public boolean startHttpServer() {
        try {
            _httpServer = new HttpServer();
            _httpServer.startServer(12345);
            _httpServer.setRequestListener(new WebServerListener() {
                @Override
                public void onRequest(HttpRequest request,
                        HttpResponse response) {
                    processRequest(request, response);
                }
            });
            return true;
        } catch (Exception e) {
            Log.e("HttpServer", "start server error" + e);
            try {
                _httpServer.stopServer();
            } finally {
                // Clearing the field in finally makes every getUrl_ method return null after a
                // failed start.
                _httpServer = null;
            }
        }
        return false;
    }

    /**
     * Does nothing when no server is running; otherwise stops it and clears the field so later URL
     * getters return null.
     */
    public void stopHttpServer() {
        if (_httpServer != null) {
            _httpServer.stopServer();
            _httpServer = null;
        }
    }

    // ///////////////////////////////////////////////////////////
    // Set Alarm
    // /////////////////////////////////////////////////////////

    public String getUrl_setAlarm_1() {
        // Appends the route constant, which already starts with a slash, to the server base
        // address, e.g. base + "/alarm1.mp3"; null while stopped.
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + SET_ALARM_URL_1 : null;
    }

    public String getUrl_setAlarm_2() {
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + SET_ALARM_URL_2 : null;
    }

    public String getUrl_setAlarm_custom() {
        // The custom name is kept without a leading slash, so one is inserted here: with the
        // default "alarm3.amr" the result is base + "/alarm3.amr". It reflects whatever name
        // getPath_setAlarm_Custom stored last.
        return (_httpServer != null) ? _httpServer.getServerUrl() + "/"
                + SET_ALARM_URL_CUSTOM : null;
    }

    /**
     * File.mkdir creates only one level, so the top folder and then its subfolder are each created
     * in turn before the file name is appended. The alarm file sits directly in the subfolder and
     * is not created here, so the /alarm1.mp3 route answers 404 until it exists.
     */
    public String getPath_setAlarm_1() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/examplecorp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + "/jojotoy";
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // The constant begins with a slash, so plain concatenation yields .../alarm1.mp3 with no
        // doubled separator.
        path = path + SET_ALARM_URL_1;
        return path;
    }

    /**
     * Same layout as getPath_setAlarm_1, ending in the second alarm file name instead.
     */
    public String getPath_setAlarm_2() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/examplecorp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + "/jojotoy";
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + SET_ALARM_URL_2;
        return path;
    }

    /**
     * Besides building the path, this stores url_customUrl in the static SET_ALARM_URL_CUSTOM,
     * which changes what getUrl_setAlarm_custom returns and which request URLs the custom alarm
     * branch in onParseFinished matches. The name is expected without a leading slash, because one
     * is added below.
     */
    public String getPath_setAlarm_Custom(String url_customUrl) {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/examplecorp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + "/jojotoy";
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        SET_ALARM_URL_CUSTOM = url_customUrl;
        path = path + "/" + SET_ALARM_URL_CUSTOM;
        return path;
    }

    // ///////////////////////////////////////////////////////////
    // Set PlayList
    // /////////////////////////////////////////////////////////

    public String getUrl_setPlayList() {
        // Same URL scheme as the alarm getters: base plus "/setpl".
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + SET_PLAYLIST_URL : null;
    }

    public String getUrl_getPlayList() {
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + GET_PLAYLIST_URL : null;
    }

    /**
     * Unlike the alarm paths, the route name becomes a directory of its own, created after the two
     * parent folders, and the JSON file name goes inside it, giving .../setpl/playlist.json. Only
     * the directories are created; the JSON file is not, so the /setpl route answers 404 until it
     * exists.
     */
    public String getPath_setPlayList() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/examplecorp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + "/jojotoy";
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        // The route constant starts with a slash, so this yields .../setpl, the directory made
        // just below.
        path = path + SET_PLAYLIST_URL;
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + FileName_PLAYLIST;
        return path;
    }

    // ///////////////////////////////////////////////////////////
    // Add FavoriteList
    // /////////////////////////////////////////////////////////

    public String getUrl_getFavorates() {
        // Clients upload their favorites file to this address; onParseHeader saves it under the
        // matching /getfv directory.
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + GET_FAVORITES_URL : null;
    }

    public String getUrl_addFavorate() {
        // Base plus "/addfv"; requests to it are answered with the file built by
        // getPath_addFavorate.
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + GET_ADDFAV_URL : null;
    }

    /**
     * Builds .../addfv/fav.json, creating each directory level first; the /addfv route serves this
     * file or answers 404 when it is absent.
     */
    public String getPath_addFavorate() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/examplecorp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + "/jojotoy";
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + GET_ADDFAV_URL;
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + FileName_ADDFAV;
        return path;
    }

    /**
     * Builds .../addfavlist/addfav.json the same way; the /addfavlist route serves this file.
     */
    public String getPath_addFavList() {
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/examplecorp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + "/jojotoy";
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + SET_ADDFAVLIST_RUL;
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + FileName_ADD_FAVLIST;
        return path;
    }

    /**
     * Base plus "/addfavlist", the route served from getPath_addFavList.
     */
    public String getUrl_addFavorateList() {
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + SET_ADDFAVLIST_RUL : null;
    }

    // ///////////////////////////////////////////////////////////
    // Delete FavoriteList
    // /////////////////////////////////////////////////////////
    public String getPath_deleteFavList() {
        // Builds .../deletefavlist/deletefavorite.json the same way; the /deletefavlist route
        // serves this file.
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/examplecorp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + "/jojotoy";
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + SET_DELETEFAVLIST_RUL;
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + FileName_DELETE_FAVLIST;
        return path;
    }

    /**
     * Base plus "/deletefavlist", the route served from getPath_deleteFavList.
     */
    public String getUrl_deleteFavorateList() {
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + SET_DELETEFAVLIST_RUL : null;
    }

    // ///////////////////////////////////////////////////////////
    // GetRecord
    // /////////////////////////////////////////////////////////
    public String getPath_record() {
        // Returns the /getrc directory itself with a trailing slash, ready to have a file name
        // appended, rather than a file path; it is the same directory onParseHeader sets as the
        // save path for /getrc uploads.
        String path = Environment.getExternalStorageDirectory().getPath()
                + "/examplecorp";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + "/jojotoy";
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        path = path + GET_RECORD_URL;
        file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }
        return path + "/";
    }

    /**
     * Address for uploading a record list, saved under the /getrl directory.
     */
    public String getUrl_getRecordList() {
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + GET_RECORDLIST_URL : null;
    }

    /**
     * Address for uploading a single record, saved under the /getrc directory.
     */
    public String getUrl_getRecord() {
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + GET_RECORD_URL : null;
    }

    // ///////////////////////////////////////////////////////////
    // EasyLink
    // /////////////////////////////////////////////////////////
    public String getUrl_EasyLink() {
        // Address clients post an EasyLink form value to; the value is expected as the "data"
        // parameter.
        return (_httpServer != null) ? _httpServer.getServerUrl()
                + GET_EASYLINK_URL : null;
    }

    // ///////////////////////////////////////////////////////////
    // CallBack
    // /////////////////////////////////////////////////////////

    public void setWadServerCallBack(IWadServerCallback listener) {
        // Rebuilding the handler here binds it to the Looper of the calling thread, so callbacks
        // later run on that thread, which must therefore have a Looper. Until this is called
        // handler is null, so progress messages are dropped and upload notices are skipped.
        _listener = listener;
        handler = new MyHandler(_listener);
    }

    /**
     * Builds a fresh RequestParser per request, attaches a header listener, a completion listener
     * and a progress listener, then parses. The listeners capture response, so the reply is built
     * from inside the parser callbacks. Routes are matched by exact URL, except the custom alarm,
     * which uses contains.
     */
    private void processRequest(HttpRequest request, HttpResponse response) {
        RequestParser parser = new RequestParser();
        parser.setListener(new IRequestParseListener() {

            // Runs once the headers are read and before the body, so the save directory set here
            // is where uploaded file parts land. Upload routes (/getpl, /getfv, /getrl, /getrc,
            // /easylink) each get their own directory, created level by level.
            @Override
            public void onParseHeader(RequestData data, RequestParser parser) {
                // /setpl only serves a file, so no save path is set for it; the other serving
                // routes match no branch and likewise set none.
                if (data.url.equals(SET_PLAYLIST_URL)) {

                } else if (data.url.equals(GET_PLAYLIST_URL)) {
                    String path = Environment.getExternalStorageDirectory()
                            .getPath() + "/examplecorp";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + "/jojotoy";
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + GET_PLAYLIST_URL;
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    // The trailing slash lets the parser place the uploaded file inside this
                    // directory, and the message path built in onParseFinished relies on it.
                    parser.setFileSavePath(path + "/");
                } else if (data.url.equals(GET_FAVORITES_URL)) {
                    String path = Environment.getExternalStorageDirectory()
                            .getPath() + "/examplecorp";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + "/jojotoy";
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + GET_FAVORITES_URL;
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    parser.setFileSavePath(path + "/");
                } else if (data.url.equals(GET_RECORDLIST_URL)) {
                    String path = Environment.getExternalStorageDirectory()
                            .getPath() + "/examplecorp";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + "/jojotoy";
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + GET_RECORDLIST_URL;
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    parser.setFileSavePath(path + "/");
                } else if (data.url.equals(GET_RECORD_URL)) {
                    String path = Environment.getExternalStorageDirectory()
                            .getPath() + "/examplecorp";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + "/jojotoy";
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + GET_RECORD_URL;
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    parser.setFileSavePath(path + "/");
                } else if (data.url.equals(GET_EASYLINK_URL)) {
                    String path = Environment.getExternalStorageDirectory()
                            .getPath() + "/examplecorp";
                    File file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + "/jojotoy";
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    path = path + GET_EASYLINK_URL;
                    file = new File(path);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    parser.setFileSavePath(path + "/");
                }

                // Logged for every parsed header, whatever the route.
                Log.i("easylinktag", "easylink success================vvvvvvvvv");
            }

            // Chooses the response by URL once the whole request is parsed. Serving routes stream
            // a stored file with status 200 or answer 404 with a short text body; upload routes
            // post the saved file path to the handler and answer 200 "OK", or 500 with no body
            // when the expected parameter is missing. A URL matching no branch gets no status or
            // entity from this method.
            @Override
            public void onParseFinished(RequestData data) {

                if (data.url.equals(SET_PLAYLIST_URL)) { // //////// Set
                                                         // PlayList
                    String fileName = getPath_setPlayList();
                    // getPath_setPlayList has already created the directories, so only the JSON
                    // file itself can be missing here.
                    File file = new File(fileName);
                    if (!file.exists()) {
                        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                        try {
                            // StringEntity declares UnsupportedEncodingException; the catch only
                            // prints it, and the 404 status set just above still stands.
                            StringEntity entity = new StringEntity(
                                    "File Not Found!");
                            response.setEntity(entity);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // FileEntity sends the file bytes unchanged, labelled as UTF-8 HTML
                        // whatever the file actually holds.
                        FileEntity entity = new FileEntity(file,
                                "text/html;charset=UTF-8");
                        response.setStatusCode(HttpStatus.SC_OK);
                        response.setEntity(entity);
                    }

                } else if (data.url.equals(GET_PLAYLIST_URL)) {// ////// Get
                                                               // PlayList
                    RequestParam param = data.params.get("userFile");
                    // Accepts the upload under either field name, preferring "userFile" and
                    // falling back to "file".
                    if (param == null) {
                        param = data.params.get("file");
                    }
                    // Only a parameter the parser stored as a file counts; a plain form value
                    // under the same name gets the 500 branch.
                    if (param != null
                            && param.type == RequestParamType.File) { // file
                                                                      // param
                        if (_listener != null) {
                            // The handler is used only when _listener is set, which guarantees
                            // setWadServerCallBack built it. The message carries the full saved
                            // path: fileSavePath from onParseHeader, ending in a slash, plus the
                            // uploaded name, e.g. ".../getpl/" + "list.json".
                            Message msg = new Message();
                            msg.what = MSG_GETPLAYLIST;
                            msg.obj = param.fileSavePath + param.fileName;
                            handler.sendMessage(msg);
                        }
                        // The client gets 200 even when no callback is registered and the notice
                        // is skipped.
                        response.setStatusCode(HttpStatus.SC_OK);
                        try {
                            response.setEntity(new StringEntity("OK"));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        // No entity is set for this error status.
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    }

                } else if (data.url.equals(GET_FAVORITES_URL)) {// ////// Get
                                                                // FavoriteList
                    RequestParam param = data.params.get("userFile");
                    if (param == null) {
                        param = data.params.get("file");
                    }
                    if (param != null
                            && param.type == RequestParamType.File) { // file
                                                                      // param
                        if (_listener != null) {
                            Message msg = new Message();
                            // Same field fallback and checks as the /getpl branch; only the
                            // message code differs, so the path reaches onReceiveFavoriteList.
                            msg.what = MSG_GETFAVORITE;
                            msg.obj = param.fileSavePath + param.fileName;
                            handler.sendMessage(msg);
                        }
                        response.setStatusCode(HttpStatus.SC_OK);
                        try {
                            response.setEntity(new StringEntity("OK"));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    }

                } else if (data.url.equals(GET_ADDFAV_URL)) { // ////// AddFavo
                    // Serves fav.json from the /addfv directory, with the same 404 or 200 handling
                    // as /setpl.
                    String fileName = getPath_addFavorate();
                    File file = new File(fileName);
                    if (!file.exists()) {
                        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                        try {
                            StringEntity entity = new StringEntity(
                                    "File Not Found!");
                            response.setEntity(entity);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        FileEntity entity = new FileEntity(file,
                                "text/html;charset=UTF-8");
                        response.setStatusCode(HttpStatus.SC_OK);
                        response.setEntity(entity);
                    }

                } else if (data.url.equals(SET_ADDFAVLIST_RUL)) {// //////
                                                                 // SetFavo
                    String fileName = getPath_addFavList();
                    // Serves addfav.json from the /addfavlist directory.
                    File file = new File(fileName);
                    if (!file.exists()) {
                        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                        try {
                            StringEntity entity = new StringEntity(
                                    "File Not Found!");
                            response.setEntity(entity);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        FileEntity entity = new FileEntity(file,
                                "text/html;charset=UTF-8");
                        response.setStatusCode(HttpStatus.SC_OK);
                        response.setEntity(entity);
                    }

                } else if (data.url.equals(SET_DELETEFAVLIST_RUL)) {// //////
                                                                    // DeleteFavo
                    String fileName = getPath_deleteFavList();
                    // Serves deletefavorite.json from the /deletefavlist directory.
                    File file = new File(fileName);
                    if (!file.exists()) {
                        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                        try {
                            StringEntity entity = new StringEntity(
                                    "File Not Found!");
                            response.setEntity(entity);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        FileEntity entity = new FileEntity(file,
                                "text/html;charset=UTF-8");
                        response.setStatusCode(HttpStatus.SC_OK);
                        response.setEntity(entity);
                    }

                } else if (data.url.equals(GET_RECORDLIST_URL)) {// ////// Get
                                                                 // RecordList
                    RequestParam param = data.params.get("userFile");
                    if (param == null) {
                        param = data.params.get("file");
                    }
                    if (param != null
                            && param.type == RequestParamType.File) { // file
                                                                      // param
                        if (_listener != null) {
                            Message msg = new Message();
                            // Delivered to onReceiveRecordList; the file lies in the /getrl
                            // directory set in onParseHeader.
                            msg.what = MSG_GETRECORDLIST;
                            msg.obj = param.fileSavePath + param.fileName;
                            handler.sendMessage(msg);
                        }
                        response.setStatusCode(HttpStatus.SC_OK);
                        try {
                            response.setEntity(new StringEntity("OK"));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    }

                } else if (data.url.equals(GET_RECORD_URL)) {// ////// Get
                                                             // RECORD
                    RequestParam param = data.params.get("userFile");
                    if (param == null) {
                        param = data.params.get("file");
                    }
                    if (param != null
                            && param.type == RequestParamType.File) { // file
                                                                      // param
                        if (_listener != null) {
                            Message msg = new Message();
                            // Delivered to onReceiveRecord; the file lies in the same /getrc
                            // directory that getPath_record returns.
                            msg.what = MSG_GETRECORD;
                            msg.obj = param.fileSavePath + param.fileName;
                            handler.sendMessage(msg);
                        }
                        response.setStatusCode(HttpStatus.SC_OK);
                        try {
                            response.setEntity(new StringEntity("OK"));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    }

                } else if (data.url.equals(GET_EASYLINK_URL)) { // //////////
                                                                // EASYLINK
                    RequestParam param = data.params.get("data");
                    // EasyLink expects a plain form value named "data", not a file; its string is
                    // passed to onEasyLinkInfo unchanged.
                    if (param != null
                            && param.type == RequestParamType.Value) {
                        if (_listener != null) {
                            Log.i("easylinktag", "easylink success================vvvvvvvvv");

                            Message msg = new Message();
                            msg.what = MSG_EASYLINK;
                            msg.obj = param.value;
                            handler.sendMessage(msg);
                        }
                        response.setStatusCode(HttpStatus.SC_OK);
                        try {
                            response.setEntity(new StringEntity("OK"));
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        response.setStatusCode(HttpStatus.SC_INTERNAL_SERVER_ERROR);
                    }

                }

                else if (data.url.equals(SET_ALARM_URL_1)) { // ////// SetAlarm
                                                             // 1
                    String fileName = getPath_setAlarm_1();
                    // Alarm files live directly in the subfolder, so only the two parent
                    // directories are prepared before the existence check.
                    File file = new File(fileName);
                    if (!file.exists()) {
                        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                        try {
                            StringEntity entity = new StringEntity(
                                    "File Not Found!");
                            response.setEntity(entity);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        FileEntity entity = new FileEntity(file,
                                "text/html;charset=UTF-8");
                        response.setStatusCode(HttpStatus.SC_OK);
                        response.setEntity(entity);
                    }

                } else if (data.url.equals(SET_ALARM_URL_2)) { // ////// SetAlarm
                                                               // 2
                    String fileName = getPath_setAlarm_2();
                    // Same handling as the first alarm, for the second fixed file name.
                    File file = new File(fileName);
                    if (!file.exists()) {
                        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                        try {
                            StringEntity entity = new StringEntity(
                                    "File Not Found!");
                            response.setEntity(entity);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        FileEntity entity = new FileEntity(file,
                                "text/html;charset=UTF-8");
                        response.setStatusCode(HttpStatus.SC_OK);
                        response.setEntity(entity);
                    }

                } else if (data.url.contains(SET_ALARM_URL_CUSTOM)) {// //////
                                                                     // SetAlarm
                                                                     // custom
                    String fileName = getPath_setAlarm_Custom(SET_ALARM_URL_CUSTOM);
                    // Checked after the two fixed alarm names and matched with contains, so any
                    // URL containing the current custom name, such as "/alarm3.amr" for the
                    // default, lands here. Passing the stored name back to getPath_setAlarm_Custom
                    // leaves it unchanged and only builds the path.
                    Log.i(fileName + "=========url=======fileName  ");
                    File file = new File(fileName);
                    if (!file.exists()) {
                        response.setStatusCode(HttpStatus.SC_NOT_FOUND);
                        try {
                            StringEntity entity = new StringEntity(
                                    "File Not Found!");
                            response.setEntity(entity);
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    } else {
                        FileEntity entity = new FileEntity(file,
                                "text/html;charset=UTF-8");
                        response.setStatusCode(HttpStatus.SC_OK);
                        response.setEntity(entity);
                    }

                }
            }
        });

        // Forwards each progress value from the parser; the int is boxed into msg.obj, and
        // handleMessage casts it back to Integer. Dropped while no handler has been built.
        parser.setProgressListener(new IRequestParseProgressListener() {

            @Override
            public void onRequestProgress(final int progress) {
                Message msg = new Message();
                msg.what = MSG_PROGRESS;
                msg.obj = progress;
                if (handler != null) {
                    handler.sendMessage(msg);
                }
            }
        });

        // Starts parsing, which invokes the header, completion and progress listeners set above.
        parser.parseRequest(request);
    }

    // Callback
    public interface IWadServerCallback {
        /**
         * Each upload method receives the full path of the file the parser saved; onEasyLinkInfo
         * gets the raw "data" value and onReceiveProgress the parser's progress value. All are
         * called on the thread whose Looper the handler was built on.
         */
        public void onReceivePlayList(String path);

        public void onReceiveFavoriteList(String path);

        public void onReceiveRecordList(String path);

        public void onReceiveRecord(String path);

        public void onEasyLinkInfo(String info);

        public void onReceiveProgress(int progress);
    }

    /**
     * Built in setWadServerCallBack; null until then.
     */
    private MyHandler handler;

    /**
     * Static nested class so it holds no reference to the helper; it keeps the callback only
     * through a WeakReference.
     */
    static class MyHandler extends Handler {

        WeakReference<IWadServerCallback> _listener = null;

        MyHandler(IWadServerCallback listener) {
            _listener = new WeakReference<IWadServerCallback>(listener);
        }

        /**
         * Dispatches by msg.what to the matching callback method, casting msg.obj to String or,
         * for progress, to Integer. A message is dropped when the referent is gone or the code is
         * unknown.
         */
        @Override
        public void handleMessage(Message msg) {

            if (_listener.get() != null) {
                switch (msg.what) {
                case MSG_GETPLAYLIST:
                    _listener.get().onReceivePlayList((String) msg.obj);
                    break;
                case MSG_GETFAVORITE:
                    _listener.get().onReceiveFavoriteList((String) msg.obj);
                    break;
                case MSG_GETRECORDLIST:
                    _listener.get().onReceiveRecordList((String) msg.obj);
                    break;
                case MSG_GETRECORD:
                    _listener.get().onReceiveRecord((String) msg.obj);
                    break;
                case MSG_PROGRESS:
                    _listener.get().onReceiveProgress((Integer) msg.obj);
                    break;
                case MSG_EASYLINK:
                    _listener.get().onEasyLinkInfo((String) msg.obj);
                    break;
                default:
                    break;
                }
            }
        }
    }

    // CONST Define
    private static final int MSG_GETPLAYLIST = 1;
    private static final int MSG_GETFAVORITE = 2;
    private static final int MSG_GETRECORDLIST = 3;
    private static final int MSG_GETRECORD = 4;
    private static final int MSG_PROGRESS = 5;
    private static final int MSG_EASYLINK = 6;
    /**
     * File names start with a slash because they are appended directly to a directory path.
     */
    private static final String FileName_PLAYLIST = "/playlist.json";
    private static final String FileName_ADDFAV = "/fav.json";
    private static final String FileName_ADD_FAVLIST = "/addfav.json";
    private static final String FileName_DELETE_FAVLIST = "/deletefavorite.json";
    /**
     * Route paths include the leading slash and are compared for equality with the parsed request
     * URL; most also serve as directory names under the app folder.
     */
    private static final String SET_PLAYLIST_URL = "/setpl";
    private static final String GET_PLAYLIST_URL = "/getpl";
    private static final String GET_FAVORITES_URL = "/getfv";
    private static final String SET_ADDFAVLIST_RUL = "/addfavlist";
    private static final String SET_DELETEFAVLIST_RUL = "/deletefavlist";
    private static final String GET_ADDFAV_URL = "/addfv";
    private static final String GET_RECORDLIST_URL = "/getrl";
    private static final String GET_RECORD_URL = "/getrc";
    private static final String GET_EASYLINK_URL = "/easylink";
    /**
     * Alarm routes name the files themselves, which live directly in the subfolder rather than in
     * a route directory.
     */
    private static final String SET_ALARM_URL_1 = "/alarm1.mp3";
    private static final String SET_ALARM_URL_2 = "/alarm2.mp3";
    /**
     * Mutable and without a leading slash; getPath_setAlarm_Custom overwrites it, and
     * onParseFinished matches it with contains rather than equals.
     */
    private static String SET_ALARM_URL_CUSTOM = "alarm3.amr";

    /**
     * Holds the single instance created by getInstance.
     */
    private static HttpServerHelper _instance = null;

}
