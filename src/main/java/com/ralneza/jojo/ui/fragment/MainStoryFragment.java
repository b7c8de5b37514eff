/*
 * Hosts two WebViews that render bundled HTML pages, a recommendation page and a category page,
 * and links their script to native screens. Page script calls four bridge methods with URL-encoded
 * strings whose fields are separated by "{}". Each handler decodes and splits that string, then
 * either starts an activity or fetches a URL and feeds the response back to the page. Native data
 * reaches the pages through executeJS: the newest-collections summary goes to "lastUpdate" on
 * resume and after the main page loads, and a theme collection goes to "theme" after that load or
 * when a timer broadcast arrives. The receiver is registered in onCreateView, and onDestroy
 * unregisters it and cancels helper requests tagged with this fragment.
 */
package com.ralneza.jojo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.CollForNew;
import com.ralneza.jojo.resource.model.CollForNewList;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.ralneza.jojo.resource.model.CommonCourseCatalogList;
import com.ralneza.jojo.resource.model.CourseCatalog;
import com.ralneza.jojo.resource.model.SearchResultPager;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The host activity must be a MainToyControlActivity, because onResume and the main page's load
 * callback cast getActivity() to it to toggle the new-story tip.
 */
public class MainStoryFragment extends BaseFragment {
    private RadioButton rb_main;
    private RadioButton rb_category;
    private View view_cate;
    private View view_main;
    private View view_error_cate;
    private View view_error_main;
    /**
     * Set by the matching WebView's onReceivedError and cleared only by tapping its error view;
     * while set, onPageFinished leaves the error view visible, and for the main page it also skips
     * pushing data.
     */
    private boolean isMainFail = false;
    private boolean isCateFail = false;
    private ImageButton btn_search;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it;
     * executeJS and the magiccourse fallback use it to move work off the JavaScript bridge thread.
     */
    private Handler handler = new Handler();
    private WebView webview_main;
    private WebView webview_category;
    private LoadingDialog loadingdialog;
    /**
     * Cache of course catalogs, filled by getCourseCatalog and read by the magiccourse command,
     * which fetches it while it is empty.
     */
    private List<CommonCourseCatalog> courseCatalogList = new ArrayList<CommonCourseCatalog>();
    /**
     * Static, so it is shared by every instance of this fragment; each successful getNewCollList
     * response replaces its contents, and setNewCollList derives newCollListSimple from it.
     */
    public static List<Coll> newCollList = new ArrayList<Coll>();
    /**
     * Summary of the new collections that are not yet read; it is serialized and sent to the main
     * page as lastUpdate.
     */
    private CollForNewList newCollListSimple = new CollForNewList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_story_base_fragment, container, false);
        // Shown in initView before the pages load and dismissed by the first onPageFinished from
        // either WebView.
        loadingdialog = LoadingDialog.createDialog(getActivity());
        initView(view);
        IntentFilter filter = new IntentFilter();
        filter.addAction("org.long.action.setalarm");
        // Balanced by the unregisterReceiver call in onDestroy.
        getActivity().registerReceiver(receiver, filter);

        // The fragment is passed as the request tag that onDestroy cancels.
        V3FMHelper.getInstance().getNewCollList(new V3FMHelper.IBaseListener<SearchResultPager<Coll>>() {
            @Override
            public void onSuccess(BaseResult<SearchResultPager<Coll>> result) {
                // The list is cleared before the null checks, so a response without data leaves it
                // empty and setNewCollList does not run again until the next onResume.
                newCollList.clear();
                if (result.getData() != null
                        && result.getData().getListData() != null) {
                    newCollList.addAll(result.getData().getListData());
                    setNewCollList();
                }
            }

            @Override
            public void onFailure(int errorcode) {

            }
        }, this);

        return view;
    }

    /**
     * Rebuilds newCollListSimple from newCollList by dropping collections whose ID appears in the
     * saved comma-separated read list. Example: a saved list "12,15" and colls 12, 20 (red dot)
     * and 31 (no red dot) give a summary of 20 and 31 with count 1.
     */
    private void setNewCollList() {
        int count = 0;//未读数
        if (newCollListSimple.getList() == null) {
            newCollListSimple.setList(new ArrayList<CollForNew>());
        }
        newCollListSimple.getList().clear();
        String readnews = JojoConfig.getInstance().getNewCollList();
        // IDs stay strings after the split, so each Coll ID is compared through String.valueOf; a
        // matching ID means the collection is read and is left out of the summary entirely.
        String[] newCollID=readnews.split(",");
        List<String> collIDList = Arrays.asList(newCollID);
        for (Coll coll : newCollList) {
            if (coll == null || collIDList.contains(String.valueOf(coll.getId()))) {
                continue;
            }
            // Unread colls with the red-dot flag are marked new and counted; the others are kept
            // in the summary but marked not new and not counted.
            if (coll.isShowRedDot()) {
                coll.setNew(true);
                count++;
            } else {
                coll.setNew(false);
            }
            CollForNew newcoll = new CollForNew();
            newcoll.setIcon(coll.getIcon_img());
            newcoll.setTitle(coll.getTitle());
            newCollListSimple.getList().add(newcoll);
        }
        newCollListSimple.setCount(count);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the summary from the current saved read list on every resume, then pushes it to
        // the main page.
        setNewCollList();
        if (newCollListSimple != null && newCollListSimple.getList() != null) {
            // With nothing unread (empty summary or zero count), the first element of newCollList
            // is appended, because the loop exits after one pass, and the activity's new-story tip
            // is hidden; otherwise the tip is shown.
            if (newCollListSimple.getList().size() == 0 || newCollListSimple.getCount() == 0) {
                for (Coll coll : newCollList) {
                    CollForNew newcoll = new CollForNew();
                    newcoll.setIcon(coll.getIcon_img());
                    newcoll.setTitle(coll.getTitle());
                    newCollListSimple.getList().add(newcoll);
                    break;
                }
                ((MainToyControlActivity) getActivity()).showNewStoryTips(false);
            } else {
                ((MainToyControlActivity) getActivity()).showNewStoryTips(true);
            }
            // Only @Expose fields are written, and null fields are kept. The replace removes the
            // backslash-n sequence that Gson emits for a newline inside a string, so a title "a",
            // newline, "b" arrives as "ab".
            Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
            String newCollListJson = gson.toJson(newCollListSimple).replace("\\n", "");
            Log.d("json", newCollListJson);
            executeJS(webview_main, "lastUpdate", newCollListJson);
        }
        // Paired with the onEventEnd calls in onPause and onHiddenChanged, which bracket the
        // analytics stay-time event.
        MobclickAgent.onEventBegin(getActivity(), "Home_Staytime");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            MobclickAgent.onEventEnd(getActivity(), "Home_Staytime");
        } else {
            MobclickAgent.onEventBegin(getActivity(), "Home_Staytime");
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onEventEnd(getActivity(), "Home_Staytime");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreateView; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
        // Uses the same object passed as the last argument to each V3FMHelper call in this class.
        V3FMHelper.getInstance().cancelRequest(this);
    }

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void initView(View view) {
        view_error_cate = view.findViewById(R.id.view_error_cate);
        view_error_main = view.findViewById(R.id.view_error_main);
        view_cate = view.findViewById(R.id.view_cate);
        view_main = view.findViewById(R.id.view_main);
        webview_main = (WebView) view.findViewById(R.id.webview_main);
        webview_category = (WebView) view.findViewById(R.id.webview_category);
        webview_main.requestFocus();
        webview_main.getSettings().setDomStorageEnabled(true);
        webview_main.getSettings().setDatabaseEnabled(true);
        // The app cache directory serves as the page database path.
        String dir = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webview_main.getSettings().setDatabasePath(dir);
        webview_main.getSettings().setJavaScriptEnabled(true);
        webview_main.getSettings().setDefaultTextEncodingName("utf-8");

        // Remote inspection of page contents is turned on only on API 19 and up, and only when the
        // app is built debuggable.
        if (Build.VERSION.SDK_INT >= 19
                && (getActivity().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webview_main.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }


        // Exposes the bridge to page script as window.RalnezaBridgeAndroid; WebView runs its
        // methods on a background thread, not the UI thread.
        webview_main.addJavascriptInterface(getHtmlObject(), "RalnezaBridgeAndroid");
        webview_main.setWebChromeClient(new WebChromeClient() {
        });
        loadingdialog.show();
        webview_main.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isMainFail = true;
                view_error_main.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingdialog.dismiss();
                // On a clean load, hides the error view, pushes the saved timer theme collection,
                // and then pushes the lastUpdate summary.
                if (!isMainFail) {
                    view_error_main.setVisibility(View.GONE);
                    // The saved timer collection ID is looked up in StoryListManager's theme map;
                    // if no collection is found, the method returns before the lastUpdate push as
                    // well.
                    long collID = JojoConfig.getInstance().getTimerThemeCollID();
                    Coll coll = (Coll) StoryListManager.getInstance().getThemeCollMap().get(collID);
                    if (coll == null) {
                        Log.d("timer", "收到定时广播 coll 为null");
                        return;
                    }
                    Log.d("timer", "收到定时广播 coll " + coll.getId() + ":" + coll.getTitle());
                    Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                    String json = gson.toJson(coll).replace("\\n", "");
                    Log.d("timer", json);
                    executeJS(webview_main, "theme", json);
                    if (newCollListSimple != null && newCollListSimple.getList() != null) {
                        // Same summary handling as onResume, so a freshly loaded page gets the
                        // summary without waiting for the next resume.
                        if (newCollListSimple.getList().size() == 0 || newCollListSimple.getCount() == 0) {
                            for (Coll firstColl : newCollList) {
                                CollForNew newcoll = new CollForNew();
                                newcoll.setIcon(firstColl.getIcon_img());
                                newcoll.setTitle(firstColl.getTitle());
                                newCollListSimple.getList().add(newcoll);
                                break;
                            }
                            ((MainToyControlActivity) getActivity()).showNewStoryTips(false);
                        } else {
                            ((MainToyControlActivity) getActivity()).showNewStoryTips(true);
                        }
                        Gson gson2 = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                        String newCollListJson = gson2.toJson(newCollListSimple).replace("\\n", "");
                        Log.d("json", newCollListJson);
                        executeJS(webview_main, "lastUpdate", newCollListJson);
                    }
                }
            }
        });
        view_error_main.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingdialog.show();
                // Clearing the flag before reloading lets onPageFinished hide the error view when
                // the retry succeeds.
                isMainFail = false;
                webview_main.loadUrl("file:///android_asset/ralneza-jojostory-html/recommend.html");
            }
        });
        webview_main.loadUrl("file:///android_asset/ralneza-jojostory-html/recommend.html");

        // Configured like the main page but without content debugging or a chrome client; its load
        // callback only manages the error view and the dialog.
        webview_category.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webview_category.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        webview_category.getSettings().setDomStorageEnabled(true);
        webview_category.getSettings().setDatabaseEnabled(true);
        String dir2 = getActivity().getApplicationContext().getCacheDir().getAbsolutePath();
        webview_category.getSettings().setDatabasePath(dir2);
        webview_category.getSettings().setJavaScriptEnabled(true);
        webview_category.getSettings().setDefaultTextEncodingName("utf-8");


        webview_category.addJavascriptInterface(getHtmlObject(), "RalnezaBridgeAndroid");
        webview_category.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                isCateFail = true;
                view_error_cate.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingdialog.dismiss();
                if (!isCateFail) {
                    view_error_cate.setVisibility(View.GONE);
                }
            }
        });
        view_error_cate.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingdialog.show();
                isCateFail = false;
                webview_category.loadUrl("file:///android_asset/ralneza-jojostory-html/classify.html");
            }
        });
        webview_category.loadUrl("file:///android_asset/ralneza-jojostory-html/classify.html");

        rb_main = (RadioButton) view.findViewById(R.id.rb_main);
        rb_category = (RadioButton) view.findViewById(R.id.rb_category);
        btn_search = (ImageButton) view.findViewById(R.id.btn_search);
        // The two radio buttons switch which container is visible; only the newly checked button
        // acts, so the unchecked callback does nothing.
        rb_main.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    view_main.setVisibility(View.VISIBLE);
                    view_cate.setVisibility(View.GONE);
                }
            }
        });
        rb_category.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    view_main.setVisibility(View.GONE);
                    view_cate.setVisibility(View.VISIBLE);
                }
            }
        });
        btn_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the story screen in search mode.
                Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
                intent.putExtra("flag", "search");
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Each call returns a new bridge object, so the two WebViews get separate instances that share
     * this fragment's handlers. Each method logs, hands its first argument to a handler and
     * returns that argument prefixed with "method:"; the second argument is only logged, and only
     * by expandAll.
     */
    private Object getHtmlObject() {
        Object insertObj = new Object() {

            @SuppressLint("NewApi")
            @JavascriptInterface
            public String expandAll(String result, String s1) {
                // expandAll carries a command name as its first field, which handleJSResult
                // dispatches.
                handleJSResult(result);
                Log.e("jsLog", "result:" + result + "====" + s1);
                return "method:" + result;
            }

            @JavascriptInterface
            public String openUrl(String result, String s1) {
                Log.e("jsLog", "result:url===>>" + result);
                // openUrl carries a URL, an opening mode and a title.
                handleWebViewResult(result);
                return "method:" + result;
            }

            @JavascriptInterface
            public String openVideo(String result, String s1) {
                Log.e("jsLog", "result:cartoon===>>" + result);
                // openVideo carries a cartoon ID and title.
                handleCartoonResult(result);
                return "method:" + result;
            }

            @JavascriptInterface
            public String mainContent(String result, String s) {
                Log.e("jsLog", "result:http request===>>" + result);
                // mainContent asks native code to fetch a URL and pass the response text to a
                // named page function.
                handleHttpRequestUrl(result);
                return "method:" + result;
            }
        };
        return insertObj;
    }

    // Calls ralnezaAndroid.<function>('<js>') in the page on the UI thread
    @SuppressLint("NewApi")
    private void executeJS(final WebView webView, final String function, final String js) {
        // Escaping runs inside the posted runnable, and the result is wrapped in single quotes.
        // API 19 and up uses evaluateJavascript and ignores the returned value; older versions run
        // the call as a javascript: URL through loadUrl.
        handler.post(new Runnable() {
            @Override
            public void run() {
                String _js = escapeJsString(js);
                if (Build.VERSION.SDK_INT >= 19) {
                    webView.evaluateJavascript("javascript:ralnezaAndroid." + function + "('" + _js + "')", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                } else {
                    webView.loadUrl("javascript:ralnezaAndroid." + function + "('" + _js + "')");
                }
            }
        });
    }

    private static String escapeJsString(String s) {
        // Reserves 16 extra characters for escapes; the builder grows past that if needed.
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                        sb.append(String.format("\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
        return sb.toString();
    }

    /**
     * Expects the decoded payload url{}function. Example: list.json{}showList fetches list.json
     * and, on success, calls ralnezaAndroid.showList on the main page with the response text.
     * Without a second field nothing is fetched, and a failed request is dropped.
     */
    private void handleHttpRequestUrl(String result) {
        try {
            // The payload is URL-decoded as UTF-8 first, then split on the literal two-character
            // separator "{}", which must be regex-escaped.
            String data[] = URLDecoder.decode(result, "utf-8").split("\\{\\}");
            String url = "";
            if (data.length > 0) {
                url = data[0];
            }
            if (data.length > 1) {
                // The listener reads finalData[1] later, when the response arrives.
                final String[] finalData = data;
                V3FMHelper.getInstance().getContentByUrl(url, new V3FMHelper.IBaseStringListener() {

                    @Override
                    public void onSuccess(String response) {
                        String function = finalData[1];
                        Log.e("jsLog", "function===>>" + function);
                        // The response always goes to the main page, even though the category page
                        // installs the same bridge.
                        executeJS(webview_main, function, response);
                    }

                    @Override
                    public void onFailure(int errorcode) {

                    }
                }, true, this);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects url{}way{}title, and missing fields default to empty strings. A way of "webview"
     * opens the URL in JojoVedioActivity with the title. Any other way, including none, sends an
     * ACTION_VIEW intent for the URL; exceptions from decoding or starting it, such as
     * ActivityNotFoundException, are caught and printed.
     */
    public void handleWebViewResult(String result) {
        try {
            String data[] = URLDecoder.decode(result, "utf-8").split("\\{\\}");
            String url = "";
            String way = "";
            String title = "";
            if (data.length > 0) {
                url = data[0];
            }
            if (data.length > 1) {
                way = data[1];
            }
            if (data.length > 2) {
                title = data[2];
            }

            if (way.equals("webview")) {
                Intent intent_help = new Intent(getActivity(), JojoVedioActivity.class);
                intent_help.putExtra("helpuri", url);
                intent_help.putExtra("title", title);
                startActivity(intent_help);
            } else {
                Intent intent_store = new Intent();
                intent_store.setAction("android.intent.action.VIEW");
                Uri content_storeurl = Uri.parse(url);
                intent_store.setData(content_storeurl);
                startActivity(intent_store);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects id{}title and loads the bundled cartoon.html with the id unchanged and the title
     * encoded by Uri.encode. Example: 7{}My Show loads cartoon.html?id=7&title=My%20Show. A
     * payload without a title field shows a toast instead.
     */
    public void handleCartoonResult(String result) {
        try {
            String data[] = URLDecoder.decode(result, "utf-8").split("\\{\\}");
            if (data.length > 0) {
                String id = data[0];
                if (data.length > 1) {
                    String title = data[1];
                    Intent intent_help = new Intent(getActivity(), JojoVedioActivity.class);
                    intent_help.putExtra("helpuri", "file:///android_asset/ralneza-jojostory-html/cartoon.html?id=" + id + "&title=" + Uri.encode(title));
                    intent_help.putExtra("title", title);
                    startActivity(intent_help);
                    return;
                }
            }
            JojoApplication.getInstance().showToast("没有找到对应的资源");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The first decoded field selects the action; a name not listed falls through and does
     * nothing. Most names open StoryBaseActivity in "more" mode with the name as its type.
     */
    public void handleJSResult(String result) {
        Log.e("jsLog", "result:" + result);
        try {
            String data[] = URLDecoder.decode(result, "utf-8").split("\\{\\}");
            if (data.length > 0) {
                String type = data[0];
                switch (type) {
                    case "ready": {
                        Intent intent = new Intent(getActivity(), BookListActivity.class);
                        startActivity(intent);
                        return;
                    }

                    case "magiccourse": {
                        // With a cached catalog list, opens the catalog whose ID is 1, and opens
                        // nothing if none has that ID.
                        if (courseCatalogList != null && courseCatalogList.size() > 0) {
                            for (CommonCourseCatalog courseCatalog : courseCatalogList) {
                                if (courseCatalog.getId() == 1) {
                                    Intent intent = new Intent(getActivity(), CourseBaseActivity.class);
                                    intent.putExtra("CourseCatalog", (CourseCatalog) courseCatalog);
                                    getActivity().startActivity(intent);
                                    break;
                                }
                            }
                        } else {
                            // Posted to the handler because getCourseCatalog creates and shows a
                            // dialog, which must happen on the handler's thread rather than the
                            // bridge thread.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getCourseCatalog(1);
                                }
                            });
                        }

                        return;
                    }

                    case "getHotStoryList": {
                        startStoryActivity("getHotStoryList");
                        return;
                    }
                    case "getCollLower": {
                        // Expects a second field such as id=42 and an optional title. Example:
                        // getCollLower{}id=42{}Songs opens album 42 titled Songs. The number goes
                        // through Integer.parseInt, so it must fit in an int; a non-numeric value
                        // throws and the outer catch absorbs it. A second field without "=" opens
                        // nothing and shows no toast.
                        if (data.length > 1) {
                            String[] idStr = data[1].split("=");
                            if (idStr.length > 1) {
                                long albumID = Integer.parseInt(idStr[1]);
                                String title = null;
                                if (data.length > 2) {
                                    title = data[2];
                                }
                                startStoryActivity(albumID, title);
                            }
                        } else {
                            JojoApplication.getInstance().showToast("暂未获取到专辑信息");
                        }
                        return;
                    }
                    case "getEmceeList": {
                        startStoryActivity("getEmceeList");
                        return;
                    }
                    case "getWebLinkCartoonList": {
                        // Uses a fixed id and title and reads no further payload fields.
                        String title = "小毛球";
                        String id = "XMTI4Mzg3MTU2MA==";
                        Intent intent_help = new Intent(getActivity(), JojoVedioActivity.class);
                        intent_help.putExtra("helpuri", "file:///android_asset/ralneza-jojostory-html/cartoon.html?id=" + id + "&title=" + title);
                        intent_help.putExtra("title", title);
                        Log.e("jsLog", "http://web.example/jojostory/web/cartoon.html?id=" + id + "&title=" + title + "====i====hhhhhhhh");
                        startActivity(intent_help);
                        return;
                    }
                    case "guesslike": {
                        startStoryActivity("guesslike");
                        return;
                    }
                    case "getSerializeList": {
                        startStoryActivity("getSerializeList");
                        return;
                    }
                    case "getThemeList": {
                        startStoryActivity("getThemeList");
                        return;
                    }
                    case "himalaya": {
                        startStoryActivity("himalaya");
                        return;
                    }
                    case "lastUpdate": {
                        startStoryActivity("lastUpdate");
                        return;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Album mode carries the album ID and a title, which may be null, under the StartMode keys.
     */
    private void startStoryActivity(long albumId, String title) {
        Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
        intent.putExtra("flag", "album");
        intent.putExtra(StartMode.ALBUM_ID, albumId);
        intent.putExtra(StartMode.TITLE, title);
        getActivity().startActivity(intent);
    }

    /**
     * "More" mode carries the list type string that StoryBaseActivity receives as "type".
     */
    private void startStoryActivity(String type) {
        Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
        intent.putExtra("flag", "more");
        intent.putExtra("type", type);
        getActivity().startActivity(intent);
    }

    /**
     * Shows its own dialog rather than loadingdialog. On success, it replaces the cache with the
     * response and opens the catalog with ID 1, opening nothing if none matches; on failure, it
     * dismisses the dialog and shows a toast.
     */
    private void getCourseCatalog(final int flag) {
        final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
        dialog.show();
        V3FMHelper.getInstance().getCourseCatalogList(new V3FMHelper.IBaseListener<CommonCourseCatalogList>() {

            @Override
            public void onSuccess(BaseResult<CommonCourseCatalogList> result) {
                dialog.dismiss();
                courseCatalogList.clear();
                courseCatalogList.addAll(result.getData().getCourseCatalogList());
                for (CommonCourseCatalog courseCatalog : courseCatalogList) {
                    if (courseCatalog.getId() == 1) {
                        Intent intent = new Intent(getActivity(), CourseBaseActivity.class);
                        intent.putExtra("CourseCatalog", (CourseCatalog) courseCatalog);
                        getActivity().startActivity(intent);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(int errorcode) {
                dialog.dismiss();
                JojoApplication.getInstance().showToast("获取魔法课程列表失败");
            }
        }, this);
    }

    /**
     * Handles the timer broadcast by reading the Coll from the ALBUM_INFO extra and pushing it to
     * the main page as theme. Unlike onPageFinished, this JSON keeps its escaped newlines;
     * escapeJsString escapes their backslashes again, so the literal stays well-formed.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("org.long.action.setalarm".equals(intent.getAction())) {
                Log.d("timer", "收到定时广播");
                Coll coll = (Coll) intent.getSerializableExtra(StartMode.ALBUM_INFO);
                if (coll == null) {
                    Log.d("timer", "收到定时广播 coll 为null");
                    return;
                }
                Gson gson = new GsonBuilder().serializeNulls().excludeFieldsWithoutExposeAnnotation().create();
                executeJS(webview_main, "theme", gson.toJson(coll));
            }
        }
    };
}
