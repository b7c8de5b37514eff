/*
 * Lets the user pick a source of stories for one of three callers, chosen by the "flag" extra:
 * binding a folder to a device channel, choosing an alarm ringtone, or adding songs in bulk to a
 * folder being edited. onCreate reads the caller's extras, then builds the title and a list. The
 * list's header holds a search box and a favourites entry, plus a downloaded entry outside channel
 * mode. onCreate then fetches the user's folders into the shared folderList. Each tap on the
 * header or on a folder opens StoryBaseActivity, or ToyChannelEditFavActivity for channel
 * favourites, with a derived flag such as "search_alarm" and the extras that mode needs. Only
 * alarm mode waits for a result, which onActivityResult copies into
 * ToySetAlarmActivity.customRingtone before closing.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.adapter.V2OmnibusListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择资源，简单的列表，利用ListView的HeaderView实现搜索的EditText,Alarm，Omnibus都用这个
 */
public class StorySelectResourseActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Header inflated in initView and added to the list, so it takes list position 0 ahead of the
     * folders.
     */
    private View view_header;
    private ListView listview;
    private EditText et_search;
    private View view_search, view_download, view_fav;
    private TextView tv_tips, tv_fav_count;// tv_tips: 绑定到我的专辑/从已有专辑中添加

    /**
     * Holds a reference to folderList, so folders appended by the fetch callback show up after
     * notifyDataSetChanged.
     */
    private V2OmnibusListAdapter adapter;
    private List<UserOmnibus.UserFolder> folderList = new ArrayList<UserOmnibus.UserFolder>();

    /**
     * Expected to be "channel", "alarm" or "omnibus". Any other value leaves the title and header
     * texts unset, and no tap starts an activity.
     */
    private String flag;

    /**
     * Set only in channel mode. Forwarded with channelID to every channel-mode destination.
     */
    private String deviceUUID;
    /**
     * Defaults to 1 when the caller passes no "channelID" extra.
     */
    private int channelID;

    // 用于Omnibus
    private UserOmnibus.UserFolder userFolder;

    // 用于Channel
    private UserOmnibus.UserFolder defaultUserFolder;

    /**
     * Order matters here. flag must be read before initTitleView and initView, which branch on it.
     * initView must also create the adapter before the folder callback calls notifyDataSetChanged
     * on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JojoApplication.getInstance().addTempActivitys(StorySelectResourseActivity.this);
        setContentView(R.layout.jojotoy_channel_edit_activity);

        // The "flag" extra is required, since every later branch calls equals on it.
        flag = getIntent().getStringExtra("flag");
        // 区分来自哪里，修改Channel绑定Folder， 设置Story闹钟， 在Omibnus下添加新Omnibus
        if (flag.equals("channel")) {
            channelID = getIntent().getIntExtra("channelID", 1);
            deviceUUID = getIntent().getStringExtra("deviceUUID");

        } else if (flag.equals("alarm")) {
        } else if (flag.equals("omnibus")) {
            // The folder being edited in omnibus mode. It is forwarded as "base_omnibus_omnibus"
            // so the next screen knows where to add songs.
            userFolder = (UserOmnibus.UserFolder) getIntent().getSerializableExtra(StartMode.OMNIBUS_INFO);
        }

        initTitleView();
        initView();

        V3FMHelper.getInstance().userKeepGetFolderList(new V3FMHelper.IBaseListener<UserOmnibus>() {

            @Override
            public void onSuccess(BaseResult<UserOmnibus> data) {
                // Splits the folders by name. One named exactly "default" is kept as
                // defaultUserFolder for the channel favourites entry and is never listed. All
                // others are appended, and if several are named "default" the last one wins. The
                // list is never cleared, which relies on this fetch running once per onCreate.
                for (UserOmnibus.UserFolder folder : data.getData().getFolderList()) {
                    if (folder.getFolderName().equals("default")) {
                        defaultUserFolder = folder;
                    } else {
                        folderList.add(folder);
                    }
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int errorcode) {
                // On failure the list stays empty and defaultUserFolder stays null, so the channel
                // favourites entry then does nothing.
                JojoApplication.getInstance().showToast("获取专辑失败");
            }

        }, StorySelectResourseActivity.this);
    }

    /**
     * Sets a fixed title per mode. The channel title embeds the number, so channelID 3 gives
     * "修改频道3绑定的专辑".
     */
    private void initTitleView() {
        MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
        jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
        jojo_list_title.setTitleTextColor("#ff333333");
        if (flag.equals("channel")) {
            jojo_list_title.SetTitleText("修改频道" + channelID + "绑定的专辑");
        } else if (flag.equals("alarm")) {
            jojo_list_title.SetTitleText("设置闹钟铃声");
        } else if (flag.equals("omnibus")) {
            jojo_list_title.SetTitleText("批量添加歌曲");
        }
        jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
                finish();
            }
        });
    }

    private void initView() {
        listview = (ListView) findViewById(R.id.listview);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition accounts for the header. The header row yields no UserFolder,
                // so the instanceof check makes header taps fall through here.
                Object object = parent.getItemAtPosition(position);
                if (object instanceof UserOmnibus.UserFolder) {
                    // 判断是从哪里过来的
                    if (flag.equals("channel")) {
                        // The channel destination starts without a result and gets the channel
                        // identity plus the tapped folder.
                        Intent intent = new Intent(StorySelectResourseActivity.this, StoryBaseActivity.class);
                        // 回来设置到Channel
                        intent.putExtra("flag", "omnibus_channel");
                        // channel
                        intent.putExtra("channelID", channelID);
                        intent.putExtra("deviceUUID", deviceUUID);
                        // to get data
                        intent.putExtra(StartMode.OMNIBUS_INFO, (UserOmnibus.UserFolder) object);
                        startActivity(intent);
                    } else if (flag.equals("alarm")) {
                        Intent intent = new Intent(StorySelectResourseActivity.this, StoryBaseActivity.class);
                        intent.putExtra("flag", "omnibus_alarm");
                        // to get data
                        intent.putExtra(StartMode.OMNIBUS_INFO, (UserOmnibus.UserFolder) object);
                        // Request code 100; the chosen ringtone comes back through
                        // onActivityResult.
                        startActivityForResult(intent, 100);
                    } else if (flag.equals("omnibus")) {
                        // 在编辑状态批量添加单曲到专辑
                        Intent intent = new Intent(StorySelectResourseActivity.this, StoryBaseActivity.class);
                        // Omnibus mode passes two folders: the one being edited and the tapped
                        // source folder.
                        intent.putExtra("flag", "omnibus_omibus");
                        // to get data
                        intent.putExtra("base_omnibus_omnibus", userFolder);
                        intent.putExtra(StartMode.OMNIBUS_INFO, (UserOmnibus.UserFolder) object);
                        startActivity(intent);
                    }
                }
            }
        });
        view_header = LayoutInflater.from(this).inflate(R.layout.jojotoy_channel_edit_header, null);
        et_search = (EditText) view_header.findViewById(R.id.et_search);
        view_search = view_header.findViewById(R.id.view_search);
        view_search.setOnClickListener(this);
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled. Returning false for other actions
                // leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Hides the soft keyboard only when some view holds focus, since a window
                    // token is needed.
                    if (getCurrentFocus() != null)
                        ((InputMethodManager) et_search.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                                getCurrentFocus().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    // The trimmed text is used only for the emptiness check. The query sent on is
                    // the raw text, so "  cat " passes and is sent as "  cat ".
                    String searchVal = et_search.getText().toString().trim();
                    if (Utils.isEmpty(searchVal)) {
                        JojoApplication.getInstance().showToast("请输入您需要搜索的关键词");
                        // Returning true consumes the action even when nothing is searched.
                        return true;
                    }

                    // Builds the same per-mode search intent as the view_search branch of onClick.
                    Intent intent = new Intent(StorySelectResourseActivity.this, StoryBaseActivity.class);
                    intent.putExtra("queryStr", et_search.getText().toString());
                    if (flag.equals("channel")) {
                        intent.putExtra("flag", "search_channel");
                        intent.putExtra("channelID", channelID);
                        intent.putExtra("deviceUUID", deviceUUID);
                        startActivity(intent);
                    } else if (flag.equals("alarm")) {
                        intent.putExtra("flag", "search_alarm");
                        startActivityForResult(intent, 100);
                    } else if (flag.equals("omnibus")) {
                        intent.putExtra("flag", "search_omnibus");
                        intent.putExtra("base_omnibus_omnibus", userFolder);
                        startActivity(intent);
                    }

                    return true;
                }

                return false;
            }
        });

        tv_tips = (TextView) view_header.findViewById(R.id.tv_tips);
        view_fav = view_header.findViewById(R.id.view_fav);
        view_fav.setOnClickListener(this);

        tv_fav_count = (TextView) view_header.findViewById(R.id.tv_fav_count);
        // The favourites counter shows how many local DB_Story rows have IsDownloaded true,
        // computed once when the screen is built. For example, 12 rows display as "12首".
        QueryBuilder<DB_Story> qb = JojoApplication.mStoryDao.queryBuilder();
        qb.where(DB_StoryDao.Properties.IsDownloaded.eq(true));
        long count = qb.count();
        tv_fav_count.setText(new StringBuilder(String.valueOf(count)).append("首").toString());

        // Channel mode hides the downloaded entry and gives it no click listener.
        if (flag.equals("channel")) {
            et_search.setHint("搜索你想绑定的专辑");
            tv_tips.setText("绑定到我的专辑");

            view_download = view_header.findViewById(R.id.view_download);
            view_download.setVisibility(View.GONE);
        } else if (flag.equals("alarm")) {
            et_search.setHint("搜索你想添加的专辑或单曲");
            tv_tips.setText("从已有专辑中添加");

            view_download = view_header.findViewById(R.id.view_download);
            view_download.setVisibility(View.VISIBLE);
            view_download.setOnClickListener(this);
        } else if (flag.equals("omnibus")) {
            et_search.setHint("搜索你想添加的专辑或单曲");
            tv_tips.setText("从已有专辑中添加");

            view_download = view_header.findViewById(R.id.view_download);
            view_download.setVisibility(View.VISIBLE);
            view_download.setOnClickListener(this);
        }

        // The header is added before setAdapter, an order that ListView on older platform releases
        // requires for header views.
        listview.addHeaderView(view_header);

        adapter = new V2OmnibusListAdapter(this, folderList);
        listview.setAdapter(adapter);
    }

    /**
     * Dispatches on the three header views. Every branch that starts an activity in alarm mode
     * uses request code 100.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.view_search:
            // The same empty-keyword check as the keyboard search path.
            String searchVal = et_search.getText().toString().trim();
            if (Utils.isEmpty(searchVal)) {
                JojoApplication.getInstance().showToast("请输入您需要搜索的关键词");
                return;
            }

            Intent intent = new Intent(StorySelectResourseActivity.this, StoryBaseActivity.class);
            intent.putExtra("queryStr", et_search.getText().toString());
            if (flag.equals("channel")) {
                intent.putExtra("flag", "search_channel");
                intent.putExtra("channelID", channelID);
                intent.putExtra("deviceUUID", deviceUUID);
                startActivity(intent);
            } else if (flag.equals("alarm")) {
                intent.putExtra("flag", "search_alarm");
                startActivityForResult(intent, 100);
            } else if (flag.equals("omnibus")) {
                intent.putExtra("flag", "search_omnibus");
                intent.putExtra("base_omnibus_omnibus", userFolder);
                startActivity(intent);
            }

            break;
        case R.id.view_fav:

            // In channel mode the favourites entry works only once the "default" folder has been
            // loaded. Before the fetch returns, or after it fails, a tap does nothing.
            if (flag.equals("channel")) {
                if (defaultUserFolder != null) {
                    Intent intent_fav = new Intent(StorySelectResourseActivity.this, ToyChannelEditFavActivity.class);
                    // 回来设置到Channel
                    // channel
                    intent_fav.putExtra("channelID", channelID);
                    intent_fav.putExtra("deviceUUID", deviceUUID);
                    // to get data
                    intent_fav.putExtra(StartMode.OMNIBUS_INFO, defaultUserFolder);
                    startActivity(intent_fav);
                }
            } else {
                Intent intent_fav = new Intent(StorySelectResourseActivity.this, StoryBaseActivity.class);
                if (flag.equals("alarm")) {
                    intent_fav.putExtra("flag", "favorite_alarm");
                    startActivityForResult(intent_fav, 100);
                } else if (flag.equals("omnibus")) {
                    intent_fav.putExtra("flag", "favorite_omnibus");
                    intent_fav.putExtra("base_omnibus_omnibus", userFolder);
                    startActivity(intent_fav);
                }
            }
            break;
        case R.id.view_download:
            // Reached only in alarm and omnibus modes, because channel mode hides this view and
            // sets no listener.
            Intent intent_down = new Intent(StorySelectResourseActivity.this, StoryBaseActivity.class);
            if (flag.equals("alarm")) {
                intent_down.putExtra("flag", "downloaded_alarm");
                startActivityForResult(intent_down, 100);
            } else if (flag.equals("omnibus")) {
                intent_down.putExtra("flag", "downloaded_omnibus");
                intent_down.putExtra("base_omnibus_omnibus", userFolder);
                startActivity(intent_down);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Any result that carries an Intent is treated as a ringtone choice, whatever the request or
     * result code. Its "alarmname" extra is stored in the static
     * ToySetAlarmActivity.customRingtone and this screen closes. A result without an Intent keeps
     * the screen open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("Alarm", " selectactivity result code:" + resultCode);
        if (data != null) {
            ToySetAlarmActivity.customRingtone = data.getStringExtra("alarmname");
            StorySelectResourseActivity.this.finish();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
