/*
 * Shows the user's story albums in a pull-to-refresh list and lets the user create, rename or
 * delete them through a confirmation dialog. The story id in the arguments picks one of two modes.
 * With no id it adds a header of recent, favorite and download counts, and tapping an album opens
 * its stories. With an id it works as a picker: tapping an album adds that story to it and then
 * finishes the activity. Each resume counts downloaded and recent stories in the local greenDAO
 * tables, then requests the folder list from the server. The response fills omnibusList, sets
 * aside the folder named "default" in defaultFolder, and fills in missing album icons from each
 * folder's first story.
 */
package com.ralneza.jojo.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.clouds.resource.dao.DB_CollDao;
import com.ralneza.jojo.clouds.resource.dao.DB_StoryDao;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.FMResponseErrorCode;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.adapter.V2OmnibusListAdapter;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class MainStoryOmnibusListFragment extends BaseFragment implements
		View.OnClickListener {
	/**
	 * Dialog kinds chosen by the switch in getHandleOmnibusDialog; the title button passes the
	 * literal 1, which equals ADD_OMNIBUS_TYPE.
	 */
	private static final int ADD_OMNIBUS_TYPE = 1;
	private static final int EDIT_OMNIBUS_TYPE = 2;
	private static final int DELETE_OMNIBUS_TYPE = 3;

	private static final int GET_OMNIBUS_TYPE = 4;

	private ListView v2_list_omnibus_list;// 主界面ListView
	private View view_recent;// 头部-最近
	private View view_favorite;// 头部-收藏
	private View view_download;// 头部-下载

	private TextView tv_count_download;// 头部-下载-故事数
	private TextView tv_count_fav;// 头部-收藏-故事数
	private TextView tv_count_recent;// 头部-最近-故事数
	/**
	 * Static, so every instance shares it; this fragment only sets it back to false on each
	 * resume.
	 */
	public static boolean isBabyHeader = false;

	private V2OmnibusListAdapter adapter;
	// 数据
	private List<UserOmnibus.UserFolder> omnibusList = new ArrayList<UserOmnibus.UserFolder>();

	private FamilySettingDialog handleOmnibusDialog = null;
	private SwipeRefreshLayout swipe_container;
	private View view_omnubus_multiple;
	LoadingDialog dialog;
	/**
	 * The folder named "default", taken out of the visible list; it stays null until the first
	 * successful folder-list response.
	 */
	private UserOmnibus.UserFolder defaultFolder;
	/**
	 * When non-null the fragment is in picker mode: no header, and tapping an album adds this
	 * story to it.
	 */
	private String storyID;
	/**
	 * Used only to prefill the name field of the create-album dialog.
	 */
	String albumtitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without arguments both fields stay null, which means browse mode with an empty name
		// prefill.
		if (getArguments() != null) {
			storyID = getArguments().getString(StartMode.STORYID);
			albumtitle = getArguments().getString("albumtitle");
		}
		View view = inflater.inflate(
				R.layout.v2_story_fragment_clouds_personal_albums, container,
				false);
		initTitleView(view);
		initView(view);
		// Dismissed by either callback of the first folder-list request, so it covers the initial
		// load.
		dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		isBabyHeader = false;
		// Reloads on every resume so changes made in screens opened from here show up on return;
		// the favorite count is needed only when the header is present.
		getOmnibusList();
		if (storyID == null) {
			getUserKeep();
		}
		// Starts the stay-time analytics event; onPause and onHiddenChanged end it.
		MobclickAgent.onEventBegin(getActivity(), "MyAlbum_Staytime");
	}

	/**
	 * 初始化标题
	 * 
	 * @param v
	 */
	private void initTitleView(View v) {
		((TextView) v.findViewById(R.id.title_text)).setText("我的专辑");
		ImageButton right_button = (ImageButton) v
				.findViewById(R.id.right_button);
		right_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Creating an album needs a signed-in user; otherwise the login screen opens
				// instead of the dialog.
				if (!UserLoginHelper.getInstance().isLogined()) {

					Intent intent_login = new Intent(getActivity(),
							UserLoginActivity.class);
					startActivity(intent_login);
				} else {
					getHandleOmnibusDialog(null, 1).show();
				}

			}
		});
	}

	@SuppressLint({ "InlinedApi", "InflateParams" })
	private void initView(View view) {
		swipe_container = (SwipeRefreshLayout) view
				.findViewById(R.id.swipe_container);
		swipe_container.setColorSchemeResources(
				android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_green_light);
		// A pull reloads both the favorite count and the folder list; only the folder-list
		// callbacks stop the spinner.
		swipe_container.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				getUserKeep();
				getOmnibusList();
			}
		});
		view_omnubus_multiple = LayoutInflater.from(getActivity()).inflate(
				R.layout.view_omnibus_header_multiple, null);
		view_recent = view_omnubus_multiple.findViewById(R.id.view_recent);
		view_favorite = view_omnubus_multiple.findViewById(R.id.view_favorite);
		view_download = view_omnubus_multiple.findViewById(R.id.view_download);
		tv_count_download = (TextView) view_omnubus_multiple
				.findViewById(R.id.tv_count_download);
		tv_count_fav = (TextView) view_omnubus_multiple
				.findViewById(R.id.tv_count_fav);
		tv_count_recent = (TextView) view_omnubus_multiple
				.findViewById(R.id.tv_count_recent);
		view_recent.setOnClickListener(this);
		view_favorite.setOnClickListener(this);
		view_download.setOnClickListener(this);
		v2_list_omnibus_list = (ListView) view
				.findViewById(R.id.v2_list_omnibus_list);
		v2_list_omnibus_list
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView arg0, int arg1) {

					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

						// 只有列表滚动到顶部时才允许下拉刷新
						if (totalItemCount > 0) {
							// Allows pull-to-refresh only when the first row sits exactly at the
							// top edge. When totalItemCount is 0 the enabled state is left
							// unchanged, and in browse mode the header counts as that first row.
							if (firstVisibleItem == 0
									&& v2_list_omnibus_list.getChildAt(0)
											.getTop() == 0) {
								swipe_container.setEnabled(true);
							} else {
								swipe_container.setEnabled(false);
							}
						}

					}
				});
		v2_list_omnibus_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions include the header when it is present; getItemAtPosition accounts for
				// it, and the instanceof check ignores anything that is not a folder.
				Object obj = arg0.getItemAtPosition(arg2);
				if (obj instanceof UserOmnibus.UserFolder) {
					UserOmnibus.UserFolder item = (UserOmnibus.UserFolder) obj;
					if (storyID != null) {
						addStoryToOmnibus(storyID, item.getId());
					} else {
						Intent intent = new Intent(getActivity(),
								StoryBaseActivity.class);
						intent.putExtra("flag", "omnibus_story_list");
						intent.putExtra(StartMode.OMNIBUS_INFO, item);
						getActivity().startActivity(intent);
					}

				}
			}
		});
		if (storyID == null) {
			// The header is added only in browse mode, and before setAdapter, which older platform
			// versions require for header views.
			v2_list_omnibus_list.addHeaderView(view_omnubus_multiple);
		}

		adapter = new V2OmnibusListAdapter(getActivity(), omnibusList);
		v2_list_omnibus_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds a new dialog on every call and stores it in the field the OK listeners read the input
	 * from. Types 2 and 3 dereference omnibus, so they need a non-null folder; any other type gets
	 * both buttons but no OK action.
	 */
	private FamilySettingDialog getHandleOmnibusDialog(
			final UserOmnibus.UserFolder omnibus, final int type) {
		handleOmnibusDialog = new FamilySettingDialog(getActivity());
		handleOmnibusDialog.setCancelBtn("取消", Color.parseColor("#ff999999"),
				R.drawable.v2_diag_btn_cancel, null);

		handleOmnibusDialog.setOkBtn("确认", Color.parseColor("#ffffffff"),
				R.drawable.v2_diag_btn_yes);

		switch (type) {
		case ADD_OMNIBUS_TYPE:
			// The OK listener dismisses the dialog itself, and only after the input passes
			// validation.
			handleOmnibusDialog.setIsNeedDismiss(false);
			handleOmnibusDialog.setDialogMsg("请输入宝宝专辑的名称");
			if (!Utils.isEmpty(albumtitle)) {
				handleOmnibusDialog.setInputEditText("", albumtitle);
			} else
				handleOmnibusDialog.setInputEditText("", "");

			handleOmnibusDialog
					.setOkBtnOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Rejects blank names, names over 32 by Utils.getWordCount, and
							// "default" in any letter case, since the list treats a folder with
							// that name as the hidden default folder.
							if (handleOmnibusDialog.getInputText().trim()
									.equals("")) {
								JojoApplication.getInstance().showToast(
										"请输入宝宝专辑的名称");
								return;
							}
							if (Utils.getWordCount(handleOmnibusDialog
									.getInputText().trim()) > 32) {
								JojoApplication.getInstance().showToast(
										"专辑名称过长，请重新输入");
								return;
							}
							if (handleOmnibusDialog.getInputText().trim()
									.equalsIgnoreCase("default")) {
								JojoApplication.getInstance().showToast(
										"您输入的宝宝专辑有不合法，请重新输入");
								return;
							}
							// The dialog is dismissed before the request, and the untrimmed input
							// text is what gets sent.
							handleOmnibusDialog.dismiss();
							addOmnibus(handleOmnibusDialog.getInputText());
						}
					});
			break;
		case EDIT_OMNIBUS_TYPE:
			handleOmnibusDialog.setIsNeedDismiss(false);
			handleOmnibusDialog.setDialogMsg("请输入宝宝专辑的名称");
			handleOmnibusDialog.setInputEditText("", "");

			handleOmnibusDialog
					.setOkBtnOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (handleOmnibusDialog.getInputText().trim()
									.equals("")) {
								JojoApplication.getInstance().showToast(
										"请输入宝宝专辑的名称");
								return;
							}
							if (Utils.getWordCount(handleOmnibusDialog
									.getInputText().trim()) > 32) {
								JojoApplication.getInstance().showToast(
										"专辑名称过长，请重新输入");
								return;
							}
							handleOmnibusDialog.dismiss();
							// The new name is sent with a null icon URL, which is also how
							// editOmnibus's failure branch recognises a user rename.
							editOmnibus(omnibus.getId(),
									handleOmnibusDialog.getInputText(), null);
						}
					});
			break;
		case DELETE_OMNIBUS_TYPE:
			// Unlike the other two types, this branch keeps the dialog's default dismiss behaviour
			// and shows no input field.
			handleOmnibusDialog.setDialogMsg("确认要删除"
					+ omnibus.getFolderName() + "吗？");
			handleOmnibusDialog
					.setOkBtnOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteOmnibus(omnibus.getId());

						}
					});
			break;
		}

		return handleOmnibusDialog;
	}

	/**
	 * 获取归档
	 */
	private void getOmnibusList() {

		try {
			QueryBuilder<DB_Story> qb = JojoApplication.mStoryDao
					.queryBuilder();
			// Counts downloaded rows directly in the local store rather than asking the server.
			qb.where(DB_StoryDao.Properties.IsDownloaded.eq(true));
			long count_down = qb.count();
			tv_count_download.setText(new StringBuilder(String
					.valueOf(count_down)).append("首").toString());
			QueryBuilder<DB_Story> qb_recent = JojoApplication.mStoryDao
					.queryBuilder();
			qb_recent.where(DB_StoryDao.Properties.IsHistory.eq(true));
			long count_recent = qb_recent.count();
			// Caps the displayed recent count at 50; for example, 73 history rows show as "50首".
			if (count_recent > 50) {
				count_recent = 50;
			}
			tv_count_recent.setText(new StringBuilder(String
					.valueOf(count_recent)).append("首").toString());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Inside finally, so the folder list is still requested when a local count query
			// throws.
			V3FMHelper.getInstance().userKeepGetFolderList(
					userKeepGetFolderListResponse, this);
		}

	}

	private V3FMHelper.IBaseListener<UserOmnibus> userKeepGetFolderListResponse = new V3FMHelper.IBaseListener<UserOmnibus>() {
		@Override
		public void onSuccess(BaseResult<UserOmnibus> result) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			swipe_container.setRefreshing(false);
			// Each folder without an icon gets its own request for its stories. The loop stops at
			// the first null entry, and the list is shown right away, before any icon arrives.
			List<UserOmnibus.UserFolder> list=result.getData().getFolderList();
			for(UserOmnibus.UserFolder folder:list)
			{

				if (folder == null)
					break;
				if (Utils.isEmpty(folder.getIco())) {
					EditOmnibusIcon(folder);
				}
			}
			
			
			// Runs immediately; icons filled in by EditOmnibusIcon show up later, when editOmnibus
			// succeeds and patches the matching entry.
			showGetOmnibusSuccessView(result.getData().getFolderList());
		}

		@Override
		public void onFailure(int errorcode) {
			if (dialog != null) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
			swipe_container.setRefreshing(false);
			showGetOmnibusFialed(errorcode);
		}
	};

	/**
	 * 设置归档图标
	 * 
	 * @param folder
	 */
	private void EditOmnibusIcon(final UserOmnibus.UserFolder folder) {
		V3FMHelper.getInstance().userKeepGetList(folder.getId(),
				new V3FMHelper.IBaseListener<StoryAndColl>() {

					@Override
					public void onSuccess(BaseResult<StoryAndColl> result) {
						// Uses the first story's icon as the album cover; an empty album stays
						// without an icon, and failures are silent.
						if (result.getData().getStory() != null && result.getData().getStory()
								.size() > 0) {
							editOmnibus(folder.getId(), folder.getFolderName(), result
									.getData().getStory().get(0).getIcon_img());
						}
					}

					@Override
					public void onFailure(int errorcode) {
						
					}
				}, MainStoryOmnibusListFragment.this);
	}

	private void showGetOmnibusSuccessView(List<UserOmnibus.UserFolder> Omnibuslist) {
		omnibusList.clear();
		for (int i = 0; i < Omnibuslist.size(); i++) {
			// Splits the server list: folders named "default" go to defaultFolder (the last one
			// wins if there are several), and the rest keep their server order.
			if (!Omnibuslist.get(i).getFolderName().equals("default")) {
				omnibusList.add(Omnibuslist.get(i));
			} else {
				defaultFolder = Omnibuslist.get(i);
			}
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 失败信息
	 * 
	 * @param errorcode
	 */
	private void showGetOmnibusFialed(int errorcode) {
		FMResponseErrorCode handle = new FMResponseErrorCode(getActivity());
		// The OMNIUBUS_LIST tag lets the shared error handler pick messages for the list request.
		handle.handleInfoByCode(FMTag.OMNIUBUS_LIST, errorcode);
	}

	/**
	 * 增加故事到归档
	 * 
	 * @param storyID
	 * @param folderId
	 */
	private void addStoryToOmnibus(String storyID, long folderId) {
		// Both outcomes show a toast and then finish the hosting activity, so picker mode ends
		// after one attempt.
		final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		V3FMHelper.getInstance().userKeepAddStory(storyID, folderId,
				new V3FMHelper.IBaseListener<Object>() {

					@Override
					public void onSuccess(BaseResult<Object> result) {
						dialog.dismiss();
						JojoApplication.getInstance().showToast("添加成功");
						getActivity().finish();
					}

					@Override
					public void onFailure(int errorcode) {
						dialog.dismiss();
						JojoApplication.getInstance().showToast("添加失败");
						getActivity().finish();
					}
				}, MainStoryOmnibusListFragment.this);

	}

	/**
	 * 创建归档
	 * 
	 * @param title
	 */
	private void addOmnibus(String title) {
		// Records the create-album analytics event before the request.
		MobclickAgent.onEvent(getActivity(), "browser_CreateAlbum");
		final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		V3FMHelper.getInstance().userKeepCreateFolder(title,
				new V3FMHelper.IBaseListener<UserOmnibus>() {

					@Override
					public void onSuccess(BaseResult<UserOmnibus> result) {
						dialog.dismiss();

						// In picker mode, the new album is the id found by diffing the current
						// list against the server's list, less the "default" folder that the
						// current list leaves out. This must run before
						// showGetOmnibusSuccessView, which overwrites omnibusList.
						if (!Utils.isEmpty(storyID)) {
							List<Long> listdiff = Utils.getDiffrent(omnibusList,
									result.getData().getFolderList());
							if (defaultFolder != null)
								listdiff.remove(Long.valueOf(defaultFolder.getId()));
							if (listdiff.size() > 0) {
								addStoryToOmnibus(storyID, listdiff.get(0));
							}
						} else {
							JojoApplication.getInstance().showToast("添加宝宝专辑成功");
						}
						// The server response returned after creation replaces the local list, so
						// no separate reload is needed.
						showGetOmnibusSuccessView(result.getData()
								.getFolderList());
					}

					@Override
					public void onFailure(int errorcode) {
						dialog.dismiss();
						HandleResponseBaseErrorCode<FMTag> handle = new FMResponseErrorCode(
								getActivity());
						handle.handleInfoByCode(FMTag.OMNIBUS_CREATE, errorcode);
					}
				}, MainStoryOmnibusListFragment.this);

	}

	/**
	 * 删除归档
	 * 
	 * @param omnibus_id
	 */
	private void deleteOmnibus(final long omnibus_id) {
		final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		// Deleting goes through the edit call with 0, a null title and a null icon, where
		// editOmnibus passes 1.
		V3FMHelper.getInstance().userKeepEditFolder(omnibus_id, null,
				0, null,
				new V3FMHelper.IBaseListener<Object>() {

					@Override
					public void onSuccess(BaseResult<Object> result) {
						dialog.dismiss();
						JojoApplication.getInstance().showToast("删除宝宝专辑成功");

						// Removes only the first entry with a matching id and updates the list
						// locally without asking the server again.
						for (int i = 0; i < omnibusList.size(); i++) {
							if (omnibusList.get(i).getId() == omnibus_id) {
								omnibusList.remove(i);
								break;
							}
						}

						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int errorcode) {
						dialog.dismiss();

						HandleResponseBaseErrorCode<FMTag> handle = new FMResponseErrorCode(
								getActivity());
						handle.handleInfoByCode(FMTag.OMNIBUS_REMOVE, errorcode);
					}
				}, MainStoryOmnibusListFragment.this);
	}

	/**
	 * 编辑归档
	 * 
	 * @param omnibus_id
	 * @param title
	 * @param iconUrl
	 */
	private void editOmnibus(final long omnibus_id, final String title,
			final String iconUrl) {

		// Serves both user renames and icon backfill, and shows no loading dialog for either.
		V3FMHelper.getInstance().userKeepEditFolder(omnibus_id, title,
				1, iconUrl,
				new V3FMHelper.IBaseListener<Object>() {

					@Override
					public void onSuccess(BaseResult<Object> result) {
						// Patches the first entry with a matching id in place; if a reload has
						// since dropped that id, only the adapter refresh happens.
						for (int i = 0; i < omnibusList.size(); i++) {
							if (omnibusList.get(i).getId() == omnibus_id) {

								omnibusList.get(i).setFolderName(title);
								omnibusList.get(i).setIco(iconUrl);
								break;
							}
						}

						adapter.notifyDataSetChanged();
					}

					@Override
					public void onFailure(int errorcode) {
						// Only user renames, which pass a null iconUrl, show a failure toast;
						// icon-backfill failures stay silent.
						if (iconUrl == null) {
							JojoApplication.getInstance().showToast("修改宝宝专辑失败");
						}
					}
				}, MainStoryOmnibusListFragment.this);
	}

	private void getUserKeep() {
		V3FMHelper.getInstance().userKeepGetList(
				new V3FMHelper.IBaseListener<StoryAndColl>() {
					@Override
					public void onSuccess(BaseResult<StoryAndColl> result) {
						// The favorite count is collections plus stories from the server; for
						// example, 3 collections and 5 stories show "8首", and a null list counts
						// as 0.
						int collSize = 0;
						int storySize = 0;
						if (result.getData().getColl() != null)
							collSize = result.getData().getColl().size();
						if (result.getData().getStory() != null)
							storySize = result.getData().getStory().size();
						tv_count_fav.setText(new StringBuilder(String
								.valueOf(collSize + storySize)).append("首")
								.toString());
					}

					@Override
					public void onFailure(int errorcode) {
						// On failure it falls back to local rows flagged as favorited in both the
						// story and collection tables.
						QueryBuilder<DB_Story> qb = JojoApplication.mStoryDao.queryBuilder();
						qb.where(DB_StoryDao.Properties.IsFavorited.eq(true));
						long count_story_fav = qb.count();

						QueryBuilder<DB_Coll> qb_coll = JojoApplication.mCollDao.queryBuilder();
						qb_coll.where(DB_CollDao.Properties.IsFavorited.eq(true));
						long count_coll_fav = qb_coll.count();
						tv_count_fav.setText(new StringBuilder(String.valueOf(count_story_fav + count_coll_fav)).append("首").toString());
					}
				}, this);
	}

	@Override
	public void onClick(View v) {
		// Each header row opens the same activity, and the "flag" extra selects which list it
		// shows.
		switch (v.getId()) {

		case R.id.view_download:

			MobclickAgent.onEvent(getActivity(), "MyAlbum_Down");

			Intent intent_down = new Intent(getActivity(),
					StoryBaseActivity.class);
			intent_down.putExtra("flag", "downloaded");
			getActivity().startActivity(intent_down);
			break;
		case R.id.view_recent:

			MobclickAgent.onEvent(getActivity(), "MyAlbum_Recent");

			Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
			intent.putExtra("flag", "history");
			getActivity().startActivity(intent);

			break;
		case R.id.view_favorite:

			MobclickAgent.onEvent(getActivity(), "MyAlbum_Collect");

			Intent intent_fav = new Intent(getActivity(),
					StoryBaseActivity.class);
			intent_fav.putExtra("flag", "favorite");
			// Gives the favorites screen the hidden default folder, which is still null if no
			// folder list has loaded yet.
			intent_fav.putExtra(StartMode.OMNIBUS_INFO, defaultFolder);
			getActivity().startActivity(intent_fav);
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Hiding and showing the fragment ends and restarts the stay-time event, so time spent
		// while hidden is not counted.
		if (hidden) {
			MobclickAgent.onEventEnd(getActivity(), "MyAlbum_Staytime");
		} else {
			MobclickAgent.onEventBegin(getActivity(), "MyAlbum_Staytime");
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Ends the event that onResume began, so each begin is matched by an end.
		MobclickAgent.onEventEnd(getActivity(), "MyAlbum_Staytime");
	}
}
