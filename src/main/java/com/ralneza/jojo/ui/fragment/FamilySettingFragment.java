/*
 * Runs the family circle settings screen. Each resume fetches the family info through FamilyHelper
 * and rebuilds the member list, then decides from the current user's entry whether they are admin
 * or normal. It then inflates the matching layout, with a member grid, into simplelinear. Rename,
 * kick, quit and dissolve requests share one loading dialog and send failures to
 * FamilyResponseStatusHelper with a FamilyTag. Clearing the cache first measures the voice cache
 * in a cancellable dialog, then, once confirmed, deletes the family's chat rows and voice files on
 * a background AsyncTask.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.family.helper.FamilyChatDBHelper;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyHelper.IBaseCallBack;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.family.model.Members;
import com.ralneza.jojo.ui.adapter.FamilyMemberAdapter;
import com.ralneza.jojo.ui.customwidget.TouchOutSideGridView;
import com.ralneza.jojo.ui.dialog.FamilyQRDialog;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭圈设置
 */
public class FamilySettingFragment extends BaseFragment implements OnClickListener {

    /**
     * Values held by mUserType: set in getFamilyInfo, then read by initAdminView, the member
     * adapter and the rename click check.
     */
    public static final int ADMIN = 0;//管理员
    public static final int NORMAL = 1;//普通成员

    private Button btn_join_ralneza;
    private Button right_button_edit;
    private Button right_button_finish;
    /**
     * Rename dialog, built fresh each time the rename item is tapped, so its text field starts
     * from the current familyInfo name.
     */
    private FamilySettingDialog inputDialog;
    /**
     * Confirmation for clearing talk records; it is shown only after the size count finishes, with
     * the freeable size as its second message.
     */
    private FamilySettingDialog dialog_clear;
    /**
     * Shown while FileSizeUtil measures the voice cache; its cancel button asks FileSizeUtil to
     * stop counting.
     */
    private FamilySettingDialog dialog_clear_countsize;

    /**
     * Single loading dialog shared by every request: shown before a call and dismissed in that
     * call's callbacks, or later by the refetch.
     */
    private LoadingDialog dialog;
    private TextView v2_tv_family_name;
    private TextView v2_tv_family_id;
    private TextView admin_setting_addjojo;
    private TextView admin_setting_family_update;
    private TextView admin_setting_family_dissolve;
    private TextView setting_family_qr;
    private TextView setting_personal_update;
    private TextView setting_clear_cache;
    private TextView setting_quit_family;

    private LinearLayout simplelinear;
    /**
     * Scratch reference written by the getFamilyInfo loop and by the "add" placeholder; parameters
     * named member in the kick methods shadow it.
     */
    private Members member;
    /**
     * Null until the first successful fetch; the rename dialog and the QR item read it, and both
     * items exist only after that fetch has built the layout.
     */
    private FamilyInfoResult familyInfo;
    private FamilyMemberAdapter adapter;
    private TouchOutSideGridView gridView;
    /**
     * The same list object is handed to each new FamilyMemberAdapter, so clearing and refilling it
     * here changes what the grid shows.
     */
    private List<Members> mListName = new ArrayList<Members>();
    /**
     * Starts as NORMAL and changes only when a fetch finds the current user's entry; if no entry
     * matches, the value from the previous fetch stays.
     */
    private int mUserType = NORMAL;
    /**
     * True while the member grid is in edit mode, which the edit and finish title buttons toggle.
     */
    private boolean isEdit = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.family_setting_linearlayout,
                container, false);
        initTitleView(view);
        initView(view);
        // Created before onResume runs, since getFamilyInfo there calls show on it.
        dialog = LoadingDialog.createDialog(getActivity());

        dialog_clear_countsize = new FamilySettingDialog(getActivity(), "正在计算占用空间...", null);
        dialog_clear_countsize.setCancelable(false);
        dialog_clear_countsize.setCanceledOnTouchOutside(false);
        dialog_clear_countsize.setCancelBtn("取消", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_no, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count runs inside FileSizeUtil, so cancelling sets its shared flag rather
                // than closing anything here.
                FileSizeUtil.setIsCancelCount(true);
            }
        });

        dialog_clear = new FamilySettingDialog(getActivity(), "是否要清空对讲记录？", null);
        dialog_clear.setCancelable(false);
        dialog_clear.setCanceledOnTouchOutside(false);
        dialog_clear.setCancelBtn("取消", Color.parseColor("#FF999999"), R.drawable.v2_diag_btn_cancel, new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialog_clear.setOkBtn("清空", Color.parseColor("#FFFFFFFF"), R.drawable.v2_diag_btn_yes, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // Database and file deletion run off the main thread; onPostExecute runs on the
                // main thread, so the dialog and toast calls there are done on it.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        // Deletes stored messages for the logged-in user and the family id held by
                        // FamilyHelper, then the whole voice cache path.
                        FamilyChatDBHelper.getInstance().DeleteMessageByFamilyID(UserLoginHelper.getInstance().getCurrentUser(),
                                FamilyHelper.getInstance().getFamilyInfo().getId());
                        FileSizeUtil.deleteFileOrFiles(FamilyMessageHelper.getInstance().getVoiceCachePath());
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        dialog.dismiss();
                        JojoApplication.getInstance().showToast("清空对讲记录成功");
                    }
                }.execute();

            }
        });

        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume leaves edit mode and hides both title buttons; initAdminView shows the edit
        // button again only if the fetch below finds an admin.
        isEdit = false;
        right_button_finish.setVisibility(View.GONE);
        right_button_edit.setVisibility(View.GONE);
        // Adapter is null on the first resume, before any fetch has built the grid.
        if (adapter != null)
            adapter.notifyEditStatus(isEdit);
        getFamilyInfo();
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels requests tagged with this fragment so their callbacks do not touch the view
        // after it leaves the screen.
        FamilyHelper.getInstance().cancelAllByTag(this);
    }


    private void initTitleView(View view) {
        view.findViewById(R.id.left_button_back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back pops this fragment off the activity's back stack instead of finishing the
                // activity.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        ((TextView) view.findViewById(R.id.title_text_title)).setText("家庭圈设置");

        right_button_edit = (Button) view.findViewById(R.id.right_button_edit);
        right_button_edit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Edit and finish swap visibility, so only one of them is shown at a time; the
                // adapter is told the new mode so the grid can offer the kick action.
                isEdit = true;
                right_button_edit.setVisibility(View.GONE);
                right_button_finish.setVisibility(View.VISIBLE);
                if (adapter != null)
                    adapter.notifyEditStatus(isEdit);
            }
        });

        right_button_finish = (Button) view.findViewById(R.id.right_button_finish);
        right_button_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaves edit mode and restores the edit button.
                isEdit = false;
                right_button_finish.setVisibility(View.GONE);
                right_button_edit.setVisibility(View.VISIBLE);
                if (adapter != null)
                    adapter.notifyEditStatus(isEdit);
            }
        });

    }

    private void initView(View view) {
        simplelinear = (LinearLayout) view.findViewById(R.id.simplelinear);
    }

    /**
     * 不同的管理员 普通用户  不同的Item
     */
    private void initAdminView(FamilyInfoResult info) {
        // The adapter is cleared first; it is rebuilt at the end from mListName and the current
        // mUserType.
        View simpleView = null;
        adapter = null;
        switch (mUserType) {
            case ADMIN:
                // Admins get the edit button plus the rename, add and dissolve items; normal
                // members get only the quit item and no title buttons.
                right_button_finish.setVisibility(View.GONE);
                right_button_edit.setVisibility(View.VISIBLE);
                simpleView = LayoutInflater.from(getActivity()).inflate(R.layout.family_setting_admin, null, false);
                admin_setting_family_update = (TextView) simpleView.findViewById(R.id.admin_setting_family_update);
                admin_setting_addjojo = (TextView) simpleView.findViewById(R.id.admin_setting_addjojo);
                admin_setting_family_dissolve = (TextView) simpleView.findViewById(R.id.admin_setting_family_dissolve);

                admin_setting_family_update.setOnClickListener(this);
                admin_setting_addjojo.setOnClickListener(this);
                admin_setting_family_dissolve.setOnClickListener(this);
                break;
            case NORMAL:
                simpleView = LayoutInflater.from(getActivity()).inflate(R.layout.family_setting_normal, null, false);
                setting_quit_family = (TextView) simpleView.findViewById(R.id.setting_quit_family);
                setting_quit_family.setOnClickListener(this);
                right_button_finish.setVisibility(View.GONE);
                right_button_edit.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // Name, id, QR, member settings and clear cache views are looked up the same way in both
        // layouts, so both inflated layouts carry these ids.
        v2_tv_family_name = (TextView) simpleView.findViewById(R.id.v2_tv_family_name);
        v2_tv_family_id = (TextView) simpleView.findViewById(R.id.v2_tv_family_id);

        v2_tv_family_name.setText(info.getName());
        v2_tv_family_id.setText(info.getId());
        setting_family_qr = (TextView) simpleView.findViewById(R.id.setting_family_qr);
        setting_family_qr.setOnClickListener(this);
        setting_personal_update = (TextView) simpleView.findViewById(R.id.setting_personal_update);
        setting_personal_update.setOnClickListener(this);
        setting_clear_cache = (TextView) simpleView.findViewById(R.id.setting_clear_cache);
        setting_clear_cache.setOnClickListener(this);

        // Old content is removed first so that repeated fetches replace the section instead of
        // stacking copies.
        simplelinear.removeAllViews();
        simplelinear.addView(simpleView);

        // The grid is found only after addView, because it lives inside the layout just inflated.
        gridView = (TouchOutSideGridView) simplelinear.findViewById(R.id.gridview);
        // The adapter gets the role so it can tell admin from normal; its kick callback routes
        // through a confirmation dialog.
        adapter = new FamilyMemberAdapter(mListName, mUserType, getActivity());
        adapter.setOnTickUserListener(new FamilyMemberAdapter.TickUserListener() {
            @Override
            public void tickUser(final Members member, final int position) {
                showTickDialog(member, position);
            }
        });
        gridView.setAdapter(adapter);

    }

    private void showTickDialog(final Members member, final int position) {
        // The prompt names the member by family role; a new dialog is created on each kick
        // request.
        FamilySettingDialog dialog_tick = new FamilySettingDialog(getActivity(), "您确定要剔除" + member.getFamilyRole() + "吗?", null);

        // 取消按钮
        dialog_tick.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
        // 确认按钮
        dialog_tick.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener() {

            @Override
            public void onClick(View v) {
                tickUserById(member, position);
            }
        });

        dialog_tick.show();
    }

    private void tickUserById(final Members member, final int position) {
        // The kick is sent only when a login token exists; with an empty token, nothing happens
        // and no dialog appears.
        if (!UserLoginHelper.getInstance().getUserToken()
                .equals("")) {
            dialog.show();

            FamilyHelper.getInstance().kickFamilyMember(member.getUserId(),
                    new IBaseCallBack<Object>() {
                        @Override
                        public void onSuccess(BaseResult<Object> result) {
                            dialog.dismiss();
                            JojoApplication.getInstance().showToast("踢除成功!");
                            // Refetch rebuilds the list and grid; the next line puts the currently
                            // attached adapter back into edit mode while that refetch is still
                            // pending.
                            getFamilyInfo();

                            adapter.notifyEditStatus(true);
                        }

                        @Override
                        public void onFailure(int errorcode) {
                            dialog.dismiss();
                            // Error codes are turned into user feedback by
                            // FamilyResponseStatusHelper under the kickFamilyMember tag.
                            HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
                                    getActivity());
                            handle.handleInfoByCode(FamilyTag.kickFamilyMember, errorcode);
                        }
                    }, this);
        }

    }

    /**
     * 修改家庭圈名称
     */
    private void initInputDialog() {
        inputDialog = new FamilySettingDialog(getActivity(), "修改家庭圈名称", null);
        // Pre-filled with the current name from familyInfo.
        inputDialog.setInputEditText("", familyInfo.getName());
        inputDialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
        inputDialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs an analytics event before submitting the entered text.
                MobclickAgent.onEvent(getActivity(), "family_Modify_FamilyName");
                changeFamilyName(inputDialog.getInputText());
            }
        });
        inputDialog.show();
    }

    /**
     * 提交修改后的familyname
     */
    private void changeFamilyName(String family_name) {
        // Null or empty input only shows a prompt toast and sends nothing.
        if (family_name != null && !family_name.equals("")) {
            // A name with a word count over 20 is rejected locally, for example a count of 21
            // shows the too-long toast, and no request is made.
            if (Utils.getWordCount(family_name) > 20) {
                JojoApplication.getInstance().showToast("家庭圈名称过长，请重新输入");
            } else {
                dialog.show();
                FamilyHelper.getInstance().changeFamilyName(family_name, new IBaseCallBack<Object>() {
                    @Override
                    public void onSuccess(BaseResult<Object> result) {
                        // Success does not dismiss here; getFamilyInfo shows the same dialog again
                        // and dismisses it when the refetch ends.
                        JojoApplication.getInstance().showToast("修改家庭圈名字成功");
                        getFamilyInfo();
                    }

                    @Override
                    public void onFailure(int errorcode) {
                        dialog.dismiss();
                        HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
                                getActivity());
                        handle.handleInfoByCode(FamilyTag.changeFamilyName, errorcode);
                    }
                }, this);
            }
        } else {
            JojoApplication.getInstance().showToast("请输入您要更改的家庭圈名称");
        }
    }

    @Override
    public void onClick(View v) {
        // fragment and bundel are used by the navigation cases; the member settings case uses its
        // own local bundle.
        Fragment fragment = null;
        Bundle bundel = null;
        switch (v.getId()) {
            case R.id.admin_setting_family_update:  //更改家庭圈名称
                // The role is checked again before opening the rename dialog.
                if (mUserType == ADMIN) {
                    initInputDialog();
                }
                break;
            case R.id.setting_family_qr: //家庭圈二维码
                // Builds the QR dialog from the name and id of the last fetched family.
                FamilyQRDialog dialog = new FamilyQRDialog(getActivity(), familyInfo.getName(), familyInfo.getId());
                dialog.show();
                break;
            case R.id.setting_personal_update:  //成员设置
                // Opens the member manager with "come" = "family" and the current user id,
                // replacing the main container with a back stack entry; returning triggers
                // onResume and a fresh fetch.
                fragment = new FamilyMemberManagerFagment();
                Bundle bundle = new Bundle();
                fragment.setArguments(bundle);
                bundle.putString("come", "family");
                bundle.putString("userid", FamilyHelper.getInstance().getCurrentUserId());
                getActivity().getSupportFragmentManager()
                        .beginTransaction().addToBackStack(null)
                        .replace(R.id.v2_main_container, fragment)
                        .commit();

                break;
            case R.id.setting_clear_cache:   //清理缓存
                dialog_clear_countsize.show();
                // Progress and finish callbacks are wrapped in runOnUiThread so dialog updates
                // happen on the main thread, whatever thread FileSizeUtil reports from.
                FileSizeUtil.getAutoFileOrFilesSize(FamilyMessageHelper.getInstance().getVoiceCachePath(), new FileSizeUtil.onCountFileSizeListener() {
                    @Override
                    public void onCountSize(final String size) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shows the running size while counting.
                                dialog_clear_countsize.setSecondMsg(size);
                            }
                        });
                    }

                    @Override
                    public void onFinishSize(final String size) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When counting ends, the count dialog closes and the clear
                                // confirmation opens with the total, e.g. "可释放" + size + "存储空间".
                                dialog_clear_countsize.dismiss();
                                dialog_clear.setSecondMsg("可释放" + size + "存储空间");
                                dialog_clear.show();
                            }
                        });
                    }
                });
                break;
            case R.id.admin_setting_addjojo: //添加叫叫
                // Opens the JOJO selection screen with the "addjojo" argument, on the back stack
                // like the member settings screen.
                fragment = new FamilyCreatFamilySelectJOJOFragment();
                bundel = new Bundle();
                bundel.putString("addjojo", "addjojo");
                fragment.setArguments(bundel);
                getActivity().getSupportFragmentManager()
                        .beginTransaction().addToBackStack(null)
                        .replace(R.id.v2_main_container, fragment)
                        .commit();
                break;
            case R.id.admin_setting_family_dissolve: //解散家庭圈
                // Dissolving and quitting both ask first; only the OK button starts the request.
                FamilySettingDialog dialog_dissolve = new FamilySettingDialog(getActivity(), "您确定要解散家庭圈吗？", null);
                dialog_dissolve.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
                dialog_dissolve.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dissolveFamily();
                    }
                });
                dialog_dissolve.show();
                break;
            case R.id.setting_quit_family: //退出家庭圈
                FamilySettingDialog dialog_quit = new FamilySettingDialog(getActivity(), "您确定要退出家庭圈吗？", null);
                dialog_quit.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
                dialog_quit.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        quitFamily();
                    }
                });
                dialog_quit.show();
                break;
            default:
                break;
        }
    }


    /**
     * 获取家庭圈信息
     */
    private void getFamilyInfo() {
        // The list is cleared before the call and again in onSuccess, so it holds only the members
        // of the latest response.
        dialog.show();
        mListName.clear();
        FamilyHelper.getInstance().familyInfo(new IBaseCallBack<FamilyInfoResult>() {
            @Override
            public void onSuccess(
                    BaseResult<FamilyInfoResult> result) {

                mListName.clear();
                dialog.dismiss();
                familyInfo = result.getData();
                int i;
                //赋值成员列表
                if (familyInfo.getMembers() != null)
                    for (i = 0; i < familyInfo.getMembers().size(); i++) {
                        member = familyInfo.getMembers().get(i);
                        // The member whose id equals the creator id is marked "admin" whatever
                        // type the server sent.
                        if (member.getUserId().equals(familyInfo.getManager_info().getCreator_id())) {  //创建者改为管理员
                            member.setUserType("admin");
                        }
                        mListName.add(member);
                    }
                for (i = 0; i < mListName.size(); i++) {   //判断更新设置页面
                    // The first member whose id equals familyInfo's user id decides the role, and
                    // the loop then stops.
                    if (familyInfo.getUserId().equals(
                            mListName.get(i).getUserId())) {
                        String usertype = (mListName.get(i).getUserType());
                        if (usertype.equals("admin")) {
                            mUserType = ADMIN;
                            // Admins get one extra placeholder entry with type "addjojoo",
                            // appended after the real members, so the grid ends with an add cell.
                            member = new Members();  //添加+号
                            member.setFamilyRole("添加叫叫");
                            member.setUserType("addjojoo");
                            mListName.add(member);
                        } else if (usertype.equals("ralneza")) {
                            mUserType = NORMAL;
                        } else {
                            mUserType = NORMAL;
                        }
                        break;
                    }
                }
                // Rebuilds the role-specific layout and a new adapter over the refilled list.
                initAdminView(familyInfo);

            }

            @Override
            public void onFailure(int errorcode) {
                dialog.dismiss();
                HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
                        getActivity());
                // Failures skip the rebuild, so the previously shown section and list remain.
                handle.handleInfoByCode(FamilyTag.familyInfo, errorcode);
            }
        }, this);

    }


    private void quitFamily() {
        dialog.show();
        FamilyHelper.getInstance().quitFromFamily(new IBaseCallBack<Object>() {
            @Override
            public void onSuccess(BaseResult<Object> result) {
                dialog.dismiss();
                JojoApplication.getInstance().showToast(
                        "退出成功");
                // Leaving the family finishes the hosting activity instead of popping this
                // fragment.
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorcode) {
                dialog.dismiss();
                HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
                        getActivity());
                handle.handleInfoByCode(FamilyTag.quitFromFamily, errorcode);
            }
        }, this);
    }


    /**
     * Dissolving, like quitting, finishes the activity on success; unlike the other requests, it
     * is tagged with the hosting activity rather than the fragment.
     */
    private void dissolveFamily() {


        dialog.show();
        FamilyHelper.getInstance().dissolveFamily(new IBaseCallBack<Object>() {
            @Override
            public void onSuccess(BaseResult<Object> result) {
                dialog.dismiss();
                JojoApplication.getInstance().showToast("解散家庭圈成功");
                getActivity().finish();
            }

            @Override
            public void onFailure(int errorcode) {
                dialog.dismiss();
                HandleResponseBaseErrorCode<FamilyTag> handle = new FamilyResponseStatusHelper(
                        getActivity());
                handle.handleInfoByCode(FamilyTag.dissolveFamily, errorcode);

            }
        }, getActivity());

    }

}
