/*
 * Shows a list that can hold stories, albums or tags, using a mode string called flag from the
 * fragment arguments to decide what a tap, the title button and the play-all header do. Subclasses
 * start each load in onGetData and report back through showSuccessView or showGetDataFailed, which
 * pick the adapter, rebuild the header and close the loading dialog and refresh spinner. The story
 * list, the current selection and each story's addedToOmnibus flag are shared by every click path
 * and must be kept in step. onCreateView reads the arguments first, because the title and list
 * setup both read flag.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.base.HandleResponseBaseErrorCode;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.family.helper.UserLoginHelper;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.play.helper.IPlayLocalManager;
import com.ralneza.jojo.play.helper.PlayLocalManagerImp;
import com.ralneza.jojo.resource.helper.FMResponseErrorCode;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.helper.V3FMHelper.IBaseListener;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.Story.onFileDownLoadProgressListener;
import com.ralneza.jojo.resource.model.StoryAndColl;
import com.ralneza.jojo.resource.model.UserDeviceInfo;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.adapter.StoryListAdapter;
import com.ralneza.jojo.ui.adapter.V2MusicPackageListAdapter;
import com.ralneza.jojo.ui.adapter.XMLYTagsAdapter;
import com.ralneza.jojo.ui.dialog.DialogHelper;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2.DialogType;
import com.ralneza.jojo.ui.dialog.StoryMoreToyListDialog;
import com.ralneza.jojo.ui.dialog.UserBoundToyListDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Registers itself as the list's item click listener, so every row tap, including taps on header
 * rows, arrives in onItemClick and is routed by the type of the row object.
 */
public abstract class StoryListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Adapter over collList; it only becomes the list adapter when a load returns albums.
	 */
	protected V2MusicPackageListAdapter coll_adapter;

	/**
	 * Loading dialog opened by showLoadingView before the first request; the success and failure
	 * handlers dismiss it only if it is still showing.
	 */
	LoadingDialog dialog;

	TextView title;

	/**
	 * Target folder in the omnibus selection modes; the title bar button sends the selected story
	 * ids to this folder's id.
	 */
	protected UserOmnibus.UserFolder baseOmnibus;

	/**
	 * Album whose stories are listed, or null for lists not tied to one album. Playback,
	 * favoriting, sharing, channel binding and opening a story's album all read it.
	 */
	protected Coll album_info;

	/**
	 * Folder whose stories are listed; removing a story from it and sharing or binding it use its
	 * id.
	 */
	protected UserOmnibus.UserFolder omnibus;

	/**
	 * Stories currently selected. Every add or remove is paired with setting the same story's
	 * addedToOmnibus flag, and removal relies on the entry being the same object as in storyList.
	 */
	protected List<Story> list_story_toadd_omnibus = new ArrayList<Story>();

	private StoryListAdapter story_adapter;

	private XMLYTagsAdapter xmTags_adapter;

	/**
	 * Device id and channel number taken from the arguments; channelid stays 0 when the arguments
	 * hold no channel.
	 */
	protected String uuid;

	protected int channelid;

	/**
	 * Set by subclasses while a page is loading, so an idle scroll near the end does not start a
	 * second load.
	 */
	protected boolean isLoadingMore = false;

	private ImageButton left_button;

	/**
	 * Title bar button with two roles: in omnibus modes it submits the selection, in multi-select
	 * it leaves multi-select.
	 */
	Button right_button;

	/**
	 * Last title set through setTitle. During multi-select the title shows the selection count,
	 * and this value puts the original back when multi-select ends.
	 */
	private String str_title;

	ListView listview;

	SwipeRefreshLayout swipeview;

	/**
	 * This and the other play-all header views are looked up again each time addPlayAllHeaderView
	 * inflates a new header, so they stay null until the first header is built.
	 */
	CheckBox v2_btn_fav;

	ImageButton v2_btn_share_album;

	ImageButton v2_btn_selcet_more;

	TextView tv_empty_tips;

	TextView tv_toast;

	Button btn_fresh;

	ImageView imgview_loading;

	View list_title;

	View view_fav;

	View view_omnibus;

	View view_download;

	View view_list_more;

	private View playAllView;

	View view_empty;

	View view_list;

	ImageView v2_view_playall;

	ImageView btn_add_omnibus;

	TextView v2_tv_playall;

	/**
	 * The four backing lists are cleared and refilled in place, never replaced, so each adapter
	 * keeps reading the same list object.
	 */
	private List<Tag> xmTagList = new ArrayList<Tag>();

	protected List<Track> xmTrackList = new ArrayList<Track>();

	private List<Coll> collList = new ArrayList<Coll>();

	protected List<Story> storyList = new ArrayList<Story>();

	/**
	 * Mode string; initData replaces it with the "flag" argument whenever arguments exist.
	 */
	protected String flag = "normal";

	/**
	 * True while the user is picking several stories in a normal list; pull-to-refresh stays off
	 * for the whole time.
	 */
	boolean isMoreSelect = false;

	/**
	 * Handler on the main looper, used to post hideRunnable after a delay.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper());

	private boolean isCancel = false;

	/**
	 * Hides the inline tip again; scheduled by showAddSuccessTips.
	 */
	private Runnable hideRunnable = new Runnable() {
		@Override
		public void run() {
			if (tv_toast != null)
				tv_toast.setVisibility(View.GONE);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The success dialog is built once here and reused by every push-to-toy callback. initData
		// must run before initTitleView and initView, since both read flag and the story adapter
		// is created with it.
		View view = inflater.inflate(R.layout.fragment_story_list, container, false);
		dialog_success = new FamilySettingDialog(getActivity(),
				"\u63a8\u9001\u6210\u529f\uff0c\u5373\u5c06\u5f00\u59cb\u64ad\u653e", null);
		dialog_success.setOkBtn("\u77e5\u9053\u4e86", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, null);
		initData();
		initTitleView(view);

		initView(view);
		return view;
	}

	@Override
	public void onDestroy() {
		// When the first fragment in the manager is a favorites list, it is refreshed as this one
		// is destroyed, so favorite changes made here show up when the user returns to it.
		if (getFragmentManager().getFragments() != null && getFragmentManager().getFragments().size() > 0
				&& getFragmentManager().getFragments().get(0) != null) {
			Fragment fg = getFragmentManager().getFragments().get(0);
			if (fg != null && fg instanceof StoryFavoriteFragment) {
				((StoryFavoriteFragment) fg).refreshData();
			}
		}

		super.onDestroy();
	}

	/**
	 * Wires the title bar. The right button is shown in the omnibus modes, shown as a plain "more"
	 * icon without text in omnibus_story_list, and in other modes stays as laid out until
	 * multi-select turns it on.
	 */
	protected void initTitleView(View view) {
		list_title = view.findViewById(R.id.list_title);
		left_button = (ImageButton) view.findViewById(R.id.left_button);
		left_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// With nothing on the back stack this fragment is the activity's only page, so
				// back closes the activity; otherwise one fragment is popped.
				if (getFragmentManager().getBackStackEntryCount() == 0) {
					getActivity().finish();
				} else {
					getFragmentManager().popBackStack();
				}

			}
		});
		title = (TextView) view.findViewById(R.id.title);
		title.setVisibility(View.VISIBLE);

		right_button = (Button) view.findViewById(R.id.right_button);
		if (this.flag.equals("search_omnibus") || this.flag.equals("omnibus_omibus")
				|| this.flag.equals("favorite_omnibus") || this.flag.equals("downloaded_omnibus")) {
			right_button.setVisibility(View.VISIBLE);
		} else if (this.flag.equals("omnibus_story_list")) {
			right_button.setVisibility(View.VISIBLE);
			right_button.setBackgroundResource(R.drawable.btn_story_list_more);
			right_button.setText("");
		}
		right_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// In omnibus modes the click sends every selected story id, joined by getStoryIDS,
				// to the base folder.
				if (flag.equals("search_omnibus") || flag.equals("omnibus_omibus") || flag.equals("favorite_omnibus")
						|| flag.equals("downloaded_omnibus")) {

					String temp = getStoryIDS(list_story_toadd_omnibus);
					addStoryToOmnibus(baseOmnibus.getId(), temp);

				} else {
					// Leaving multi-select undoes everything entering it did: pull-to-refresh back
					// on, normal header, selection and every story's flag cleared, bottom bar and
					// title button hidden, floating button and select button shown, and the title
					// restored.
					if (isMoreSelect) {
						isMoreSelect = false;
						swipeview.setEnabled(true);
						showNormalPlayView();

						list_story_toadd_omnibus.clear();
						right_button.setVisibility(View.GONE);
						view_list_more.setVisibility(View.GONE);
						((StoryBaseActivity) getActivity()).showFabutton(true);
						v2_btn_selcet_more.setVisibility(View.VISIBLE);
						title.setText(str_title);

						for (Story story : storyList) {
							story.setAddedToOmnibus(false);
						}
						story_adapter.notifyisMoreSelect(false);

						// The scroll to the top is posted so it runs after the list has handled
						// the adapter change.
						listview.post(new Runnable() {
							@Override
							public void run() {
								listview.setSelection(0);
							}
						});
					}
				}
			}
		});
	}

	/**
	 * Joins story ids with commas and no trailing comma; for ids 12, 7 and 30 the loop yields
	 * "12,7,30". A null or empty list gives "", which callers treat as nothing selected.
	 */
	protected String getStoryIDS(List<Story> storyList) {
		String temp = "";
		if (storyList == null) {
			return temp;
		} else {
			for (int i = 0; i < storyList.size(); i++) {
				if (i == storyList.size() - 1) {// last id has no trailing comma
					temp = temp + storyList.get(i).getId();
				} else {
					temp = temp + storyList.get(i).getId() + ",";
				}
			}
			return temp;
		}
	}

	/**
	 * Removes the story from favorites, passing the album id when the list belongs to an album and
	 * 0 otherwise.
	 */
	protected void handleRemoveStory(Story story) {
		if (album_info != null) {
			userKeepRemoveStory(story, null, album_info.getId());
		} else {
			userKeepRemoveStory(story, null, 0);
		}

	}

	/**
	 * Wires the multi-select bottom bar, the empty view's retry button, pull-to-refresh, paging
	 * and the story adapter, then shows the loading dialog and starts the first load.
	 */
	void initView(View view) {
		swipeview = (SwipeRefreshLayout) view.findViewById(R.id.swipeview);
		swipeview.setEnabled(true);
		view_fav = view.findViewById(R.id.view_fav);
		view_fav.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Favorites every selected story in one request, through the list branch of
				// userKeepAddColl; an empty selection only shows a toast.
				if (list_story_toadd_omnibus.size() <= 0) {
					JojoApplication.getInstance().showToast("\u4f60\u8fd8\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u5185\u5bb9\u54e6");
				} else {
					userKeepAddColl(null, list_story_toadd_omnibus, album_info);
				}
			}
		});
		view_omnibus = view.findViewById(R.id.view_omnibus);
		view_omnibus.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding to a folder needs a logged-in user; otherwise the login screen opens
				// instead. The folder picker receives the selected ids as one comma-separated
				// string.
				if (list_story_toadd_omnibus.size() <= 0) {
					JojoApplication.getInstance().showToast("\u4f60\u8fd8\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u5185\u5bb9\u54e6");
				} else if (!UserLoginHelper.getInstance().isLogined()) {
					Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
					startActivity(intent_login);
				} else {

					Intent intent_omnibus = new Intent(getActivity(), StoryBaseActivity.class);
					intent_omnibus.putExtra("flag", "omnibus_albumlist");
					String ids = getStoryIDS(list_story_toadd_omnibus);
					intent_omnibus.putExtra(StartMode.STORYID, ids);
					startActivity(intent_omnibus);

				}
			}
		});
		view_download = view.findViewById(R.id.view_download);
		view_download.setOnClickListener(new OnClickListener() {// batch download

					@Override
					public void onClick(View v) {
						// Device picker for batch download; choosing the phone arrives as a null
						// device.
						StoryMoreToyListDialog dialog_device = new StoryMoreToyListDialog(getActivity(), null,
								"\u6279\u91cf\u4e0b\u8f7d\u5230...", true, true);
						dialog_device.setListener(new StoryMoreToyListDialog.onItemClickListener() {
							@Override
							public void onItemClick(IDevice device) {
								if (list_story_toadd_omnibus.size() <= 0) {
									JojoApplication.getInstance().showToast("\u4f60\u8fd8\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u5185\u5bb9\u54e6");
								} else {
									if (!Utils.isEnoughStorageSize()) {
										JojoApplication.getInstance().showToast("\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3");
									} else {
										if (device == null) {// download to the phone
											// The loop works on a copy, so changing the selection
											// while downloads are being queued does not change
											// what is downloaded.
											final List<Story> list_download = new ArrayList<Story>(list_story_toadd_omnibus);
											new AsyncTask<Void, Void, Void>() {
												@Override
												protected Void doInBackground(Void... params) {
													for (final Story story : list_download) {
														// Each finished download is recorded both in
														// StoryListManager and in the story table, with a
														// download date.
														story.startDown(new onFileDownLoadProgressListener() {
															@Override
															public void onDownloadProgress(int progress) {
															}

															@Override
															public void onDownLoadSuccess(String path) {
																StoryListManager.getInstance()
																		.putDownloadedStory(story);
																DB_Story db_story = story.toDBStory();
																db_story.setIsDownloaded(true);
																db_story.setDate_download(new Date());
																JojoApplication.mStoryDao.insertOrReplace(db_story);
															}

															@Override
															public void onDownLoadFailed(String msg) {
															}
														});
													}
													return null;
												}
											}.execute();
											// This toast is shown as soon as the task is started,
											// not when the downloads finish.
											JojoApplication.getInstance().showToast("\u5df2\u7ecf\u52a0\u5165\u5230\u4e0b\u8f7d\u961f\u5217");
										} else {
											if (list_story_toadd_omnibus.size() <= 0) {
												JojoApplication.getInstance().showToast("\u4f60\u8fd8\u6ca1\u6709\u9009\u4e2d\u4efb\u4f55\u5185\u5bb9\u54e6");
											} else {
												// Only WiFi devices that report batch support
												// receive the selection. The listener is added
												// before the request and removes itself on the first
												// result; error code 200 counts as success.
												if (device instanceof WiFiJojoDevice) {
													if (((WiFiJojoDevice) device).isSupportBatch()) {
														final LoadingDialog dialog = LoadingDialog
																.createDialog(getActivity());
														dialog.show();
														device.addDeviceMessageListener(new DeviceMessageListenerImp() {
															@Override
															public void onAddFavorateList(int errorCode) {
																super.onAddFavorateList(errorCode);
																device.removeDeviceMessageListener(this);
																dialog.dismiss();
																if (errorCode == 200) {
																	JojoApplication.getInstance().showToast("\u8bbe\u7f6e\u6210\u529f");
																} else {
																	JojoApplication.getInstance().showToast("\u8bbe\u7f6e\u5931\u8d25");
																}
															}
														});
														((WiFiJojoDevice) device)
																.addFavorateList(list_story_toadd_omnibus);
													} else {
														JojoApplication.getInstance().showToast("\u540e\u7eed\u652f\u6301\u6b64\u529f\u80fd");
													}

												} else {
													JojoApplication.getInstance().showToast("\u795e\u5947\u53eb\u53eb\u6682\u4e0d\u652f\u6301\u6279\u91cf\u4e0b\u8f7d");
												}

											}
										}

									}

								}
							}
						});
						dialog_device.show();
					}
				});
		view_list_more = view.findViewById(R.id.view_list_more);

		view_list = view.findViewById(R.id.view_list);

		listview = (ListView) view.findViewById(R.id.listview);
		view_empty = view.findViewById(R.id.view_empty);
		imgview_loading = (ImageView) view.findViewById(R.id.imgview_loading);
		btn_fresh = (Button) view.findViewById(R.id.btn_fresh);
		// Retry is disabled while the request runs; showGetDataFailed enables it again, so
		// repeated taps do not stack requests.
		btn_fresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeview.setRefreshing(true);
				btn_fresh.setEnabled(false);
				onGetData();
			}
		});
		tv_empty_tips = (TextView) view.findViewById(R.id.tv_empty_tips);
		tv_toast = (TextView) view.findViewById(R.id.tv_toast);

		swipeview.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
				android.R.color.holo_orange_light, android.R.color.holo_green_light);

		// Both refresh paths call onGetData, and the spinner is stopped by showSuccessView or
		// showGetDataFailed.
		swipeview.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				onGetData();
			}
		});
		listview.setOnScrollListener(listViewScrollerListener);
		listview.setOnItemClickListener(this);
		// The adapter holds the storyList object itself, so changes made to that list appear after
		// notifyDataSetChanged.
		story_adapter = new StoryListAdapter(getActivity(), storyList, null, this.flag, this.getDialogType());
		story_adapter.setOperationClickListener(new StoryListAdapter.onOperationButtonClickListener() {
			@Override
			public void onOperationClick(final int index, Story item) {
			}

			@Override
			public void onDialogItemClick(final int index, DialogItem item) {
				// index is the story's position in storyList, already without the header offset
				// that onItemClick subtracts.
				DialogItem.DialogItemType itemtype = item.getType();
				switch (itemtype) {
				case FAVORITE:
					MobclickAgent.onEvent(getActivity(), "SingleList_Collect");
					try {
						userKeepAddColl(storyList.get(index), null, album_info);
						story_adapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				break;
				case FAVORITED:
					handleRemoveStory(storyList.get(index));
					story_adapter.notifyDataSetChanged();

				break;
				case DOWNLOAD_PHONE:
					if (!Utils.isEnoughStorageSize()) {
						JojoApplication.getInstance().showToast("\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3");
					} else {
						// The success callback reads storyList.get(index) when the download ends,
						// then records the story in StoryListManager and the story table as
						// downloaded.
						storyList.get(index).startDown(new onFileDownLoadProgressListener() {
							@Override
							public void onDownloadProgress(int progress) {
							}

							@Override
							public void onDownLoadSuccess(String path) {
								StoryListManager.getInstance().putDownloadedStory(storyList.get(index));
								DB_Story db_story = storyList.get(index).toDBStory();
								db_story.setIsDownloaded(true);
								db_story.setDate_download(new Date());
								JojoApplication.mStoryDao.insertOrReplace(db_story);

							}

							@Override
							public void onDownLoadFailed(String msg) {

							}
						});
					}
				break;
				case ADD_OMNIBUS:

					MobclickAgent.onEvent(getActivity(), "SingleList_Baby");
					if (!UserLoginHelper.getInstance().isLogined()) {
						Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
						startActivity(intent_login);
					} else {
						Intent intent_omnibus = new Intent(getActivity(), StoryBaseActivity.class);
						intent_omnibus.putExtra("flag", "omnibus_albumlist");
						intent_omnibus.putExtra(StartMode.STORYID, storyList.get(index).getId() + "");
						startActivity(intent_omnibus);
					}
				break;
				case REMOVE_OMNIBUS:
					// Removal asks for confirmation first; removeStoryFromOmnibus then redraws the
					// list from the folder contents the server returns.
					final FamilySettingDialog dialog_logout = new FamilySettingDialog(getActivity(),
							"\u786e\u8ba4\u8981\u5220\u9664" + storyList.get(index).getTitle() + "\u5417\uff1f", null);
					dialog_logout.setCancelBtn("\u53d6\u6d88", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel,
							null);
					dialog_logout.setOkBtn("\u786e\u5b9a", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes,
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									removeStoryFromOmnibus(omnibus.getId(), storyList.get(index).getId());
								}
							});
					dialog_logout.show();
				break;
				case SHARE:
					MobclickAgent.onEvent(getActivity(), "SingleList_Share");
					DialogHelper helper = new DialogHelper();
					helper.createDialog(getActivity(), storyList.get(index), DialogHelper.DialogType.ShareStory)
							.show();
				break;
				case DELETE:
					// The cached audio file is deleted and the story marked not downloaded off the
					// main thread; onPostExecute then reloads the list on the main thread so the
					// row reflects the change.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected Void doInBackground(Void... params) {
							// remove the cached audio file, then mark the story as not downloaded
							try {
								if (storyList.get(index) != null
										&& !Utils.isEmpty(storyList.get(index).isStoryCacheExist())) {
									File file = new File(storyList.get(index).isStoryCacheExist());
									if (file.exists()) {
										file.delete();
									}
								}
								StoryListManager.getInstance().deleteDownloadedStory(storyList.get(index));
								DB_Story db_story = storyList.get(index).toDBStory();
								db_story.setIsDownloaded(false);
								JojoApplication.mStoryDao.insertOrReplace(db_story);
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Void result) {
							super.onPostExecute(result);
							onGetData();
						}
					}.execute();

				break;
				case VIEW_ALBUM:
					// Only offered when the list is not already an album. A full album object is
					// passed when the story has one, otherwise the album id; an id of 0 opens
					// nothing.
					if (album_info == null) {
						if (storyList.get(index).getColl() != null) {
							StoryAlbumFragment fragemnt = new StoryAlbumFragment();
							Bundle data = new Bundle();
							data.putSerializable(StartMode.ALBUM_INFO, storyList.get(index).getColl());
							data.putSerializable("flag", flag);
							fragemnt.setArguments(data);
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							transaction.addToBackStack(null);
							transaction.add(R.id.v2_story_main_container, fragemnt).commit();

						} else if (storyList.get(index).getColl_ID() != 0) {
							StoryAlbumFragment fragemnt = new StoryAlbumFragment();
							Bundle data = new Bundle();
							data.putSerializable(StartMode.ALBUM_ID, storyList.get(index).getColl_ID());
							data.putSerializable("flag", flag);
							fragemnt.setArguments(data);
							FragmentTransaction transaction = getFragmentManager().beginTransaction();
							transaction.addToBackStack(null);
							transaction.add(R.id.v2_story_main_container, fragemnt).commit();
						}
					}
				break;
				default:
				break;
				}
			}

			@Override
			public void onDialogDeviceClick(final int index, DialogItem item, final IDevice device) {
				DialogItem.DialogItemType itemtype = item.getType();
				switch (itemtype) {
				case DOWNLOAD:
					if (!Utils.isEnoughStorageSize()) {
						JojoApplication.getInstance().showToast("\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3");
					} else {

						if (device == null) {// download to the phone
							storyList.get(index).startDown(new onFileDownLoadProgressListener() {
								@Override
								public void onDownloadProgress(int progress) {
								}

								@Override
								public void onDownLoadSuccess(String path) {
									StoryListManager.getInstance().putDownloadedStory(storyList.get(index));
									DB_Story db_story = storyList.get(index).toDBStory();
									db_story.setIsDownloaded(true);
									db_story.setDate_download(new Date());
									JojoApplication.mStoryDao.insertOrReplace(db_story);
								}

								@Override
								public void onDownLoadFailed(String msg) {
								}
							});
						} else {
							// For a device, the story is sent to the toy with setFavoratePost
							// instead of being downloaded on the phone.
							device.setFavoratePost(storyList.get(index));
						}
					}

				break;

				case DOWNLOAD_TOY:
					device.setFavoratePost(storyList.get(index));
				break;
				case CHECK_DEVICE:
					// Phone playback makes the local play manager current, gives it the playable
					// list, album and start index, and clears the last device. Toy playback pushes
					// storyList and remembers the device.
					if (device == null) {// play on the phone
						JojoApplication.getInstance().setCurrentPlayManager(getPlayLocalManager());
						JojoApplication.getInstance().getPlayManager().setPlayList(getPlayAbleList(), album_info,
								index);
						JojoDeviceManager.getInstance().setLastSetPlayDevice(null);
					} else {
						// push the play list to the toy
						device.addDeviceMessageListener(new DeviceMessageListenerImp() {
							@Override
							public void onSetPlayList(int errorCode) {
								device.removeDeviceMessageListener(this);
								if (errorCode == 200) {
									dialog_success.show();
								} else {
									JojoApplication.getInstance().showToast("\u63a8\u9001\u7ed9\u73a9\u5177\u64ad\u653e\u5931\u8d25");
								}

							}

						});
						device.setPlayList(storyList, index);
						JojoDeviceManager.getInstance().setLastSetPlayDevice(device);
					}
					// The player screen opens only once, on the first play; the setting is stored
					// so it does not open again later.
					if (!JojoConfig.getInstance().isFirstPlaySuccess()) {
						JojoConfig.getInstance().setFirstPlaySuccess();
						Intent intent_play = new Intent(getActivity(), PlayActivity.class);
						startActivity(intent_play);
					}

				break;
				case BOUND_CHANNEL:
					JojoDeviceManager.getInstance().setCurrentSelectDevice(device);

					Intent intent = new Intent(getActivity(), ToyChannelActivity.class);
					intent.putExtra(StartMode.ALBUM_ID, album_info.getId());
					intent.putExtra("flag", flag);
					intent.putExtra("deviceUUID", device.device_base_info.getUuid());

					startActivity(intent);

				break;
				default:
				break;

				}
			}

		});

		// Album and tag adapters are created here but are only attached when a load returns albums
		// or tags.
		coll_adapter = new V2MusicPackageListAdapter(getActivity(), collList);

		xmTags_adapter = new XMLYTagsAdapter(xmTagList, getActivity());

		showLoadingView();
		onGetData();
	}

	/**
	 * In the channel modes the title is built from channelid, and only when arguments exist; it is
	 * not saved to str_title. In other modes the text is saved so multi-select can restore it.
	 */
	protected void setTitle(String titlestring) {
		if (this.flag.equals("search_channel") || this.flag.equals("omnibus_channel")) {
			if (getArguments() != null) {
				title.setText("\u4fee\u6539\u9891\u9053" + channelid + "\u7ed1\u5b9a\u7684\u4e13\u8f91");
			}
		} else {
			if (title != null) {
				str_title = titlestring;
				title.setText(titlestring);
			}
		}
	}

	/**
	 * Reads every argument the fragment uses. Missing serializable keys leave the fields null, and
	 * a missing channel number gives 0.
	 */
	private void initData() {
		if (getArguments() != null) {
			this.flag = getArguments().getString("flag");
			this.album_info = (Coll) getArguments().getSerializable(StartMode.ALBUM_INFO);
			this.omnibus = (UserOmnibus.UserFolder) getArguments().getSerializable(StartMode.OMNIBUS_INFO);
			this.baseOmnibus = (UserOmnibus.UserFolder) getArguments().getSerializable("base_omnibus_omnibus");
			uuid = getArguments().getString("deviceUUID");
			channelid = getArguments().getInt("channelID");
		}
	}

	protected void addHeaderView(View view) {
		if (view != null)
			listview.addHeaderView(view);
	}

	protected void removeHeader(View view) {
		if (view != null) {
			listview.removeHeaderView(view);
		}
	}

	/**
	 * Removes the header only if one was built.
	 */
	private void removePlayAllView() {
		if (this.playAllView != null) {
			listview.removeHeaderView(playAllView);
		}
	}

	/**
	 * Favorites the current album. The checkbox is already toggled when this runs. Success stores
	 * the album in StoryListManager and the album table; failure shows the error and resets the
	 * checkbox from album_info, so it matches the last confirmed state.
	 */
	private void userKeepAddColl() {
		final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		V3FMHelper.getInstance().userKeepAddColl(album_info.getId() + "", new IBaseListener<java.lang.Object>() {
			@Override
			public void onSuccess(BaseResult<java.lang.Object> data) {
				StoryListManager.getInstance().putFavColl(album_info);
				album_info.setFavorite(true);
				DB_Coll db_coll = album_info.toDBColl();
				db_coll.setIsFavorited(true);
				db_coll.setDate_favorited(new Date());
				JojoApplication.mCollDao.insertOrReplace(db_coll);
				dialog.dismiss();
			}

			@Override
			public void onFailure(int errorcode) {
				new FMResponseErrorCode(getActivity()).handleInfoByCode(FMTag.KEEP_FAV_COLL, errorcode);
				v2_btn_fav.setChecked(album_info.isFavorite());
				dialog.dismiss();
			}
		}, this);
	}

	/**
	 * Mirror of the add call; on success the album leaves the favorites in memory and in the album
	 * table, and on failure the checkbox is reset.
	 */
	private void userKeepRemoveColl() {
		final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		V3FMHelper.getInstance().userKeepRemoveColl(album_info.getId(), new IBaseListener<java.lang.Object>() {

			@Override
			public void onSuccess(BaseResult<java.lang.Object> data) {
				StoryListManager.getInstance().deleteFavColl(album_info);
				album_info.setFavorite(false);
				DB_Coll db_coll = album_info.toDBColl();
				db_coll.setIsFavorited(false);
				JojoApplication.mCollDao.insertOrReplace(db_coll);
				dialog.dismiss();
			}

			@Override
			public void onFailure(int errorcode) {
				new FMResponseErrorCode(getActivity()).handleInfoByCode(FMTag.REMOVE_FAV_COLL, errorcode);
				v2_btn_fav.setChecked(album_info.isFavorite());
				dialog.dismiss();
			}
		}, this);
	}

	/**
	 * Dialog type used by the story list adapter for its item dialogs.
	 */
	protected abstract StoryMoreOperationDialog_2.DialogType getDialogType();

	/**
	 * Play manager used for phone playback; subclasses may return a different one.
	 */
	protected IPlayLocalManager getPlayLocalManager() {
		return PlayLocalManagerImp.getInstance();
	}

	/**
	 * List handed to the phone player, by default the shown stories themselves.
	 */
	protected List getPlayAbleList() {
		return storyList;
	}

	/**
	 * Title of the play-all "more" dialog; when empty, the dialog is built from the omnibus or the album.
	 */
	protected abstract String getPlayAllDialogTitle();

	/**
	 * Title for sharing a folder; null unless a subclass supplies one.
	 */
	protected String getPlayAllShareTitle() {
		return null;
	}

	/**
	 * Items shown in the play-all "more" dialog.
	 */
	protected abstract List<DialogItem> getPlayAllMoreDialogItems();

	/**
	 * Handles items from the header's "more" dialog, acting on the whole list rather than one
	 * story.
	 */
	protected void handlePlayAllMoreDialogItemClick(DialogItem item) {
		switch (item.getType()) {
		case SHARE:
			MobclickAgent.onEvent(getActivity(), "AlbumList_Share");
			DialogHelper helper = new DialogHelper();
			// A folder is shared in preference to an album; when neither is set, nothing is shown.
			if (this.omnibus != null) {
				helper.createDialog(getActivity(), this.getPlayAllShareTitle(), omnibus, DialogHelper.DialogType.ShareOmnibus)
						.show();
			} else {
				if (album_info != null) {
					helper.createDialog(getActivity(), album_info, DialogHelper.DialogType.ShareAlbum).show();
				}
			}
		break;
		case CHECK_DEVICE:
			MobclickAgent.onEvent(getActivity(), "AlbumList_SLDevice");
			// Opens the device picker and starts playback at the first story.
			playList(0);
		break;
		case BOUND_CHANNEL:
			MobclickAgent.onEvent(getActivity(), "AlbumList_Bind");
			handleBoundChannel();
		break;
		case DOWNLOAD_PHONE:
			MobclickAgent.onEvent(getActivity(), "AlbumList_Down");

			if (!Utils.isEnoughStorageSize()) {
				JojoApplication.getInstance().showToast("\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3");
			} else {
				// Queues every story in storyList for download in a background task; as with the
				// other downloads, each success is recorded in StoryListManager and the story
				// table.
				new AsyncTask<Void, Void, Void>() {
					@Override
					protected Void doInBackground(Void... params) {
						for (final Story story : storyList) {
							story.startDown(new onFileDownLoadProgressListener() {
								@Override
								public void onDownloadProgress(int progress) {
								}

								@Override
								public void onDownLoadSuccess(String path) {
									StoryListManager.getInstance().putDownloadedStory(story);
									DB_Story db_story = story.toDBStory();
									db_story.setIsDownloaded(true);
									db_story.setDate_download(new Date());
									JojoApplication.mStoryDao.insertOrReplace(db_story);
								}

								@Override
								public void onDownLoadFailed(String msg) {
								}
							});
						}
						return null;
					}
				}.execute();

				JojoApplication.getInstance().showToast("\u5df2\u7ecf\u52a0\u5165\u5230\u4e0b\u8f7d\u961f\u5217");
			}
		break;

		case ADD_OMNIBUS:
			MobclickAgent.onEvent(getActivity(), "AlbumList_Baby");
			if (!UserLoginHelper.getInstance().isLogined()) {
				Intent intent_login = new Intent(getActivity(), UserLoginActivity.class);
				startActivity(intent_login);
			} else {
				// The folder picker gets the album or folder name under "albumtitle" and every
				// story id in the list, not just a selection.
				Intent intent_omnibus = new Intent(getActivity(), StoryBaseActivity.class);
				intent_omnibus.putExtra("flag", "omnibus_albumlist");
				if (album_info != null) {
					intent_omnibus.putExtra("albumtitle", album_info.getTitle());
				} else if (omnibus != null) {
					intent_omnibus.putExtra("albumtitle", omnibus.getFolderName());
				}

				String ids = getStoryIDS(storyList);
				intent_omnibus.putExtra(StartMode.STORYID, ids);
				startActivity(intent_omnibus);

			}
		break;

		default:
		break;
		}
	}

	/**
	 * Builds the play-all header. Alarm and channel modes get none. Any earlier header is removed
	 * first, so the list never holds two. Callers detach the adapter before calling, since older
	 * ListView versions accept header views only before an adapter is set.
	 */
	private void addPlayAllHeaderView() {
		if (getActivity() == null)
			return;
		if (flag.equals("alarm") || flag.equals("search_alarm") || flag.equals("omnibus_alarm")
				|| flag.equals("channel") || flag.equals("search_channel") || flag.equals("omnibus_channel")
				|| flag.equals("favorite_alarm") || flag.equals("downloaded_alarm")) {// no play-all header in these modes
			return;
		} else {
			if (playAllView != null) {
				listview.removeHeaderView(playAllView);
			}
			playAllView = LayoutInflater.from(getActivity()).inflate(R.layout.v2_music_list_play_all, null);

			v2_view_playall = (ImageView) playAllView.findViewById(R.id.btn_playall);

			v2_btn_fav = (CheckBox) playAllView.findViewById(R.id.v2_btn_fav);
			v2_tv_playall = (TextView) playAllView.findViewById(R.id.v2_tv_playall);
			v2_btn_share_album = (ImageButton) playAllView.findViewById(R.id.v2_btn_share_album);
			v2_btn_selcet_more = (ImageButton) playAllView.findViewById(R.id.v2_btn_selcet_more);
			btn_add_omnibus = (ImageView) playAllView.findViewById(R.id.btn_add_omnibus);
			// Omnibus modes and multi-select show the header as a "select all" row; other modes
			// show the play-all look.
			if (this.flag.equals("search_omnibus") || this.flag.equals("omnibus_omibus")
					|| this.flag.equals("favorite_omnibus") || this.flag.equals("downloaded_omnibus") || isMoreSelect) {
				showSelectedMorePlayAllView();
			} else {
				showNormalPlayView();
			}
			v2_btn_fav.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The checkbox has already changed state when the click arrives, so checked
					// means add and unchecked means remove.
					if (v2_btn_fav.isChecked()) {
						userKeepAddColl();
					} else {
						userKeepRemoveColl();
					}
				}
			});

			// Picks what the "more" dialog is built from: a subclass title if it is non-empty,
			// otherwise the folder, otherwise the album. Every variant sends item clicks to
			// handlePlayAllMoreDialogItemClick.
			v2_btn_share_album.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!Utils.isEmpty(getPlayAllDialogTitle())) {
								StoryMoreOperationDialog_2<java.lang.Object> dialog = new StoryMoreOperationDialog_2<java.lang.Object>(getActivity(),
										new java.lang.Object(), getPlayAllMoreDialogItems(), getPlayAllDialogTitle(),
										DialogType.Normal);
								dialog.setListener(new StoryMoreOperationDialog_2.onItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										DialogItem item = (DialogItem) parent.getItemAtPosition(position);
										handlePlayAllMoreDialogItemClick(item);
									}
								});
								dialog.show();
							} else if (omnibus != null) {
								StoryMoreOperationDialog_2<UserOmnibus.UserFolder> dialog = new StoryMoreOperationDialog_2<UserOmnibus.UserFolder>(getActivity(),
										omnibus, getPlayAllMoreDialogItems(), null,
										DialogType.UserFolder);
								dialog.setListener(new StoryMoreOperationDialog_2.onItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										DialogItem item = (DialogItem) parent.getItemAtPosition(position);
										handlePlayAllMoreDialogItemClick(item);
									}
								});
								dialog.show();
							} else if (album_info != null) {
								MobclickAgent.onEvent(getActivity(), "AlbumList_More");
								StoryMoreOperationDialog_2<Coll> dialog = new StoryMoreOperationDialog_2<Coll>(getActivity(),
										album_info, getPlayAllMoreDialogItems(), null,
										DialogType.Normal);
								dialog.setListener(new StoryMoreOperationDialog_2.onItemClickListener() {
									@Override
									public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
										DialogItem item = (DialogItem) parent.getItemAtPosition(position);
										handlePlayAllMoreDialogItemClick(item);
									}
								});
								dialog.show();
							}
						}
					});

			v2_btn_selcet_more.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Entering multi-select hides the select button and floating button, shows the
					// title button and bottom bar, turns off pull-to-refresh and switches rows and
					// header to selection mode, with the title showing the count.
					if (!isMoreSelect) {
						v2_btn_selcet_more.setVisibility(View.GONE);
						right_button.setVisibility(View.VISIBLE);
						view_list_more.setVisibility(View.VISIBLE);
						((StoryBaseActivity) getActivity()).showFabutton(false);
						isMoreSelect = true;
						swipeview.setEnabled(false);
						story_adapter.notifyisMoreSelect(true);
						title.setText("\u5df2\u9009\u62e9" + list_story_toadd_omnibus.size() + "\u9996");

						showSelectedMorePlayAllView();

						// Headers come first, so headerCount - 1 is the last header, the play-all
						// row; with one header the list scrolls to position 0.
						listview.post(new Runnable() {
							@Override
							public void run() {
								listview.setSelection(listview.getHeaderViewsCount() - 1);
							}
						});
					}
				}
			});

			// Mirrors the row's press state onto the play icon; returning false lets the click
			// listener still fire.
			playAllView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						v2_view_playall.setPressed(true);
					break;
					default:
						v2_view_playall.setPressed(false);
					break;
					}
					return false;
				}
			});

			playAllView.setOnClickListener(new OnClickListener() {// Play All
				@Override
				public void onClick(View v) {
					// In selection modes the row selects or clears all. With 3 of 5 selected every
					// story is added, giving 5; with 5 of 5 the selection is emptied and every
					// flag cleared.
					if (flag.equals("search_omnibus") || flag.equals("omnibus_omibus") || flag.equals("favorite_omnibus")
							|| flag.equals("downloaded_omnibus") || isMoreSelect) {
						// toggle selection of all stories
						if (list_story_toadd_omnibus.size() >= storyList.size()) {
							list_story_toadd_omnibus.clear();
							btn_add_omnibus.setImageResource(R.drawable.btn_check_normal);
							for (int i = 0; i < storyList.size(); i++) {
								storyList.get(i).setAddedToOmnibus(false);
							}

						} else {
							list_story_toadd_omnibus.clear();
							list_story_toadd_omnibus.addAll(storyList);
							btn_add_omnibus.setImageResource(R.drawable.btn_check_pressed);
							for (int i = 0; i < storyList.size(); i++) {
								storyList.get(i).setAddedToOmnibus(true);
							}
						}
						title.setText("\u5df2\u9009\u62e9" + list_story_toadd_omnibus.size() + "\u9996");
						story_adapter.notifyDataSetChanged();

					} else {
						// Playback goes to the selected toy when the phone is not the default, a
						// device is selected and its toystatus is not 2; in every other case it
						// plays on the phone from index 0.
						if (!JojoConfig.getInstance().isPhoneDefault() && JojoDeviceManager.getInstance().getCurrentSelectDevice() != null
								&& JojoDeviceManager.getInstance().getCurrentSelectDevice().getToystatus() != 2) {
							JojoDeviceManager.getInstance().getCurrentSelectDevice().addDeviceMessageListener(new DeviceMessageListenerImp() {
								@Override
								public void onSetPlayList(int errorCode) {
									JojoDeviceManager.getInstance().getCurrentSelectDevice().removeDeviceMessageListener(this);
									if (errorCode == 200) {
										dialog_success.show();
									} else {
										JojoApplication.getInstance().showToast("\u63a8\u9001\u7ed9\u73a9\u5177\u64ad\u653e\u5931\u8d25");
									}

								}

							});
							JojoDeviceManager.getInstance().getCurrentSelectDevice().setPlayList(storyList, 0);
							JojoDeviceManager.getInstance().setLastSetPlayDevice(JojoDeviceManager.getInstance().getCurrentSelectDevice());
						} else {
							// play on the phone
							JojoApplication.getInstance().setCurrentPlayManager(getPlayLocalManager());
							JojoApplication.getInstance().getPlayManager().setPlayList(getPlayAbleList(), album_info, 0);
							JojoDeviceManager.getInstance().setLastSetPlayDevice(null);
						}
						if (!JojoConfig.getInstance().isFirstPlaySuccess()) {
							JojoConfig.getInstance().setFirstPlaySuccess();
							Intent intent_play = new Intent(getActivity(), PlayActivity.class);
							startActivity(intent_play);
						}
					}
				}
			});
			// The header is added only after all its listeners are set.
			listview.addHeaderView(playAllView);
		}
	}

	/**
	 * Switches the header to "select all" with the story count. The check icon shows as pressed
	 * when the selection is at least as large as the list.
	 */
	private void showSelectedMorePlayAllView() {
		this.v2_view_playall.setVisibility(View.GONE);
		v2_tv_playall.setText("\u9009\u4e2d\u5168\u90e8 \uff08" + storyList.size() + "\u9996\uff09");
		btn_add_omnibus.setVisibility(View.VISIBLE);
		if (this.list_story_toadd_omnibus.size() >= this.storyList.size()) {
			btn_add_omnibus.setImageResource(R.drawable.btn_check_pressed);
		} else {
			btn_add_omnibus.setImageResource(R.drawable.btn_check_normal);
		}

		v2_btn_fav.setVisibility(View.GONE);
		v2_btn_share_album.setVisibility(View.GONE);
		v2_btn_selcet_more.setVisibility(View.GONE);
	}

	/**
	 * Switches the header to "play all" with the story count. The favorite box appears only for an
	 * album and follows its stored state, and the more button appears only when the subclass
	 * supplies dialog items.
	 */
	private void showNormalPlayView() {
		btn_add_omnibus.setVisibility(View.GONE);
		v2_view_playall.setVisibility(View.VISIBLE);
		v2_tv_playall.setText("\u64ad\u653e\u5168\u90e8 \uff08" + storyList.size() + "\u9996\uff09");
		if (album_info == null) {
			v2_btn_fav.setVisibility(View.GONE);
		} else {
			if (album_info.isFavorite()) {
				v2_btn_fav.setChecked(true);
			} else {
				v2_btn_fav.setChecked(false);
			}
			v2_btn_fav.setVisibility(View.VISIBLE);
		}
		if (album_info == null && omnibus == null) {
			v2_btn_fav.setVisibility(View.GONE);
		} else {
			// Albums whose _className contains this string hide both the favorite box and the
			// multi-select button.
			if (album_info != null && album_info.get_className().contains("ximalaya")) {
				v2_btn_fav.setVisibility(View.GONE);
				this.v2_btn_selcet_more.setVisibility(View.GONE);
			}
		}

		if (this.getPlayAllMoreDialogItems() != null && this.getPlayAllMoreDialogItems().size() > 0) {
			this.v2_btn_share_album.setVisibility(View.VISIBLE);
		} else {
			this.v2_btn_share_album.setVisibility(View.GONE);
		}
	}

	/**
	 * Kept in the dialog field so the success and failure handlers can close it.
	 */
	private void showLoadingView() {
		dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
	}

	/**
	 * Message shown when the list is empty.
	 */
	protected String getErrorMsg() {
		// Default empty-list message; subclasses may override it.
		return "\u8fd9\u4e2a\u9875\u9762\u5931\u8e2a\u4e86...";
	}

	/**
	 * Stops the spinner, closes the loading dialog and shows the retry button. When nothing has
	 * been loaded yet, the error goes into the empty view's image and text; otherwise it appears
	 * as a message chosen by tag. Exceptions are caught and printed.
	 */
	protected void showGetDataFailed(FMTag tag, int errorCode) {
		try {
			swipeview.setRefreshing(false);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			this.btn_fresh.setVisibility(View.VISIBLE);
			this.btn_fresh.setEnabled(true);
			if (storyList.size() == 0 && collList.size() == 0 && xmTagList.size() == 0) {
				// nothing loaded yet: show the error in the empty view
				FMResponseErrorCode handle = new FMResponseErrorCode(getActivity());
				handle.handleErrorByTextView(imgview_loading, tv_empty_tips, errorCode);
			} else {
				HandleResponseBaseErrorCode<FMTag> handle = new FMResponseErrorCode(getActivity());
				handle.handleInfoByCode(tag, errorCode);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/** Whether more data should be loaded when the list is scrolled near its end. */
	protected boolean isNeedLoadMore() {
		return false;
	}

	protected void LoadMore() {

	}

	/**
	 * Appends loaded stories to the list.
	 * 
	 * @param list
	 */
	protected void addStoryList(List<Story> list) {
		// Appends one page. Null or empty pages, or a call before the adapter exists, change
		// nothing. The header is rebuilt so its story count includes the new page, and the first
		// visible position is restored after the adapter is reattached.
		if (list != null && list.size() != 0 && story_adapter != null) {
			storyList.addAll(list);
			// re-adds the header so the play-all count stays correct; the adapter is detached
			// meanwhile, as in onGetStoryDataSuccess, and the scroll position is kept
			int position = listview.getFirstVisiblePosition();
			listview.setAdapter(null);
			addPlayAllHeaderView();
			listview.setAdapter(story_adapter);
			listview.setSelection(position);
			story_adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Replaces the list contents and skips null entries. The selection is rebuilt from each
	 * story's addedToOmnibus flag, so stories marked in the data start out selected. The header is
	 * rebuilt with the adapter detached.
	 */
	private void onGetStoryDataSuccess(List<Story> listStory) {
		storyList.clear();
		list_story_toadd_omnibus.clear();
		for (int i = 0; i < listStory.size(); i++) {
			if (listStory.get(i) != null) {
				storyList.add(listStory.get(i));
				if (listStory.get(i).isAddedToOmnibus()) {
					list_story_toadd_omnibus.add(listStory.get(i));
				}
			}
		}
		listview.setAdapter(null);
		addPlayAllHeaderView();
		listview.setAdapter(story_adapter);
		story_adapter.notifyDataSetChanged();
	}

	/**
	 * Albums use no play-all header, so it is removed before the album adapter takes over the
	 * list.
	 */
	private void onGetCollDataSuccess(List<Coll> listColl) {
		removePlayAllView();
		listview.setAdapter(coll_adapter);
		collList.clear();
		for (int i = 0; i < listColl.size(); i++) {
			if (listColl.get(i) != null) {
				collList.add(listColl.get(i));
			}
		}
		coll_adapter.notifyDataSetChanged();
	}

	/**
	 * Tags replace the list contents as given, with no null filtering.
	 */
	private void onGetXMTagsSuccess(List<Tag> listTag) {
		listview.setAdapter(xmTags_adapter);
		xmTagList.clear();
		xmTagList.addAll(listTag);
		xmTags_adapter.notifyDataSetChanged();
	}

	/**
	 * Subclasses start their load here and must end it with showSuccessView or showGetDataFailed,
	 * which close the loading dialog and the refresh spinner. It runs at first setup, on refresh,
	 * on retry and after a local delete.
	 */
	protected abstract void onGetData();

	/**
	 * Shows albums if any were loaded, otherwise stories, otherwise the empty view.
	 * 
	 * @param listStory
	 * @param listColl
	 */
	protected void showSuccessView(List<Story> listStory, List<Coll> listColl) {
		// Albums win over stories: when both lists are non-empty, only the albums are shown. When
		// both are null or empty, the empty view is shown. Exceptions are caught and printed.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			swipeview.setRefreshing(false);
			view_list.setVisibility(View.VISIBLE);
			view_empty.setVisibility(View.GONE);
			if (listColl != null && listColl.size() != 0) {
				onGetCollDataSuccess(listColl);

			} else if (listStory != null && listStory.size() != 0) {
				onGetStoryDataSuccess(listStory);
			} else {
				showEmptyView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the list and fills the empty view with getErrorMsg and the no-items picture.
	 */
	protected void showEmptyView() {
		view_list.setVisibility(View.GONE);
		view_empty.setVisibility(View.VISIBLE);
		FMResponseErrorCode handle = new FMResponseErrorCode(getActivity());
		handle.handleErrorByTextView(imgview_loading, tv_empty_tips, getErrorMsg(), R.drawable.pic_noitem);
	}

	/**
	 * Tag version of showSuccessView, with the same dialog, spinner and empty-view handling.
	 */
	protected void showSuccessView(List<Tag> listTag) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		swipeview.setRefreshing(false);

		view_list.setVisibility(View.VISIBLE);
		view_empty.setVisibility(View.GONE);
		if (listTag != null && listTag.size() != 0) {
			onGetXMTagsSuccess(listTag);
		} else {
			showEmptyView();
		}

	}

	/**
	 * Paging check, made only when scrolling stops. getCount includes header rows, so with a count
	 * of 20 a load starts once the last visible position reaches 17.
	 */
	private OnScrollListener listViewScrollerListener = new OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_IDLE:
				if (!isLoadingMore) {
					Log.i("LoadMore", view.getCount() + ":" + view.getFirstVisiblePosition() + ":"
							+ view.getLastVisiblePosition());
					if (view.getLastVisiblePosition() >= view.getCount() - 3) {// load more when within 3 items of the end
						if (isNeedLoadMore()) {
							Log.i("LoadMore", "start load more");
							LoadMore();
						}
					}
				} else {
					Log.i("LoadMore", "loading more");
				}
			break;
			default:
			break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Pull-to-refresh is allowed only when the first row is at the very top, and is left
			// alone during multi-select so it stays off there.
			if (view.getChildCount() > 0 && !isMoreSelect) {
				// pull-to-refresh only when the list is scrolled to the very top
				if (firstVisibleItem == 0 && view.getChildAt(0).getTop() == 0) {
					swipeview.setEnabled(true);
				} else {
					swipeview.setEnabled(false);
				}

			}
		}
	};

	/**
	 * Records the click on the server for stories in an album, except for stories whose _className
	 * contains "ximalaya_story". The action then depends on flag.
	 */
	private void handleStoryItemClick(Story storyItem, final int index) {
		if (storyItem != null) {
			if (!storyItem.get_className().contains("ximalaya_story")) {
				if (album_info != null) {
					long collid = album_info.getId();
					V3FMHelper.getInstance().logAddStoryClick(storyItem.getId(), collid, null, this);
				}
			}
			switch (this.flag) {
			// Channel modes do nothing on a story tap.
			case "search_channel":
			break;
			case "omnibus_channel":
			break;
			case "channel":
			break;
			// picking an alarm sound
			case "search_alarm":
			case "alarm":
			case "omnibus_alarm":
			case "downloaded_alarm":
			case "favorite_alarm":
				// Alarm modes need an audio URL, then ask whether the story should become the
				// alarm sound.
				if (storyItem.getAudioFileSingle() != null && storyItem.getAudioFileSingle().getUrl() != null) {
					showDialog(storyItem);
				} else {
					JojoApplication.getInstance().showToast("\u6ca1\u6709\u627e\u5230\u6545\u4e8b\u8d44\u6e90");
				}

			break;
			case "search_omnibus":
			case "omnibus":
			case "omnibus_omibus":
			case "favorite_omnibus":
			case "downloaded_omnibus":
				// Omnibus modes toggle the tapped story in and out of the selection, keeping its
				// flag in step, and update the select-all icon.
				if (storyItem.isAddedToOmnibus()) {
					storyList.get(index).setAddedToOmnibus(false);
					list_story_toadd_omnibus.remove(storyList.get(index));
				} else {
					list_story_toadd_omnibus.add(storyList.get(index));
					storyList.get(index).setAddedToOmnibus(true);
				}
				if (btn_add_omnibus != null) {
					if (list_story_toadd_omnibus.size() >= storyList.size()) {
						btn_add_omnibus.setImageResource(R.drawable.btn_check_pressed);
					} else {
						btn_add_omnibus.setImageResource(R.drawable.btn_check_normal);
					}
				}
				story_adapter.notifyDataSetChanged();
			break;
			case "normal":
			default:
				// In a normal list, multi-select toggles the story as in the omnibus modes and
				// also shows the new count in the title.
				if (isMoreSelect) {
					if (storyItem.isAddedToOmnibus()) {
						storyList.get(index).setAddedToOmnibus(false);
						list_story_toadd_omnibus.remove(storyList.get(index));
					} else {
						list_story_toadd_omnibus.add(storyList.get(index));
						storyList.get(index).setAddedToOmnibus(true);
					}
					if (btn_add_omnibus != null) {
						if (list_story_toadd_omnibus.size() >= storyList.size()) {
							btn_add_omnibus.setImageResource(R.drawable.btn_check_pressed);
						} else {
							btn_add_omnibus.setImageResource(R.drawable.btn_check_normal);
						}
					}
					story_adapter.notifyDataSetChanged();
					title.setText("\u5df2\u9009\u62e9" + list_story_toadd_omnibus.size() + "\u9996");
					break;
				} else {
					// Same device rule as the play-all row, but playback starts at the tapped
					// index.
					if (!JojoConfig.getInstance().isPhoneDefault() && JojoDeviceManager.getInstance().getCurrentSelectDevice() != null
							&& JojoDeviceManager.getInstance().getCurrentSelectDevice().getToystatus() != 2) {
						JojoDeviceManager.getInstance().getCurrentSelectDevice().addDeviceMessageListener(new DeviceMessageListenerImp() {
							@Override
							public void onSetPlayList(int errorCode) {
								JojoDeviceManager.getInstance().getCurrentSelectDevice().removeDeviceMessageListener(this);
								if (errorCode == 200) {
									dialog_success.show();
								} else {
									JojoApplication.getInstance().showToast("\u63a8\u9001\u7ed9\u73a9\u5177\u64ad\u653e\u5931\u8d25");
								}

							}

						});
						JojoDeviceManager.getInstance().getCurrentSelectDevice().setPlayList(storyList, index);
						JojoDeviceManager.getInstance().setLastSetPlayDevice(JojoDeviceManager.getInstance().getCurrentSelectDevice());
					} else {
						// play on the phone
						JojoApplication.getInstance().setCurrentPlayManager(getPlayLocalManager());
						JojoApplication.getInstance().getPlayManager().setPlayList(getPlayAbleList(), album_info, index);
						JojoDeviceManager.getInstance().setLastSetPlayDevice(null);
					}
					if (!JojoConfig.getInstance().isFirstPlaySuccess()) {
						JojoConfig.getInstance().setFirstPlaySuccess();
						Intent intent_play = new Intent(getActivity(), PlayActivity.class);
						startActivity(intent_play);
					}
				}
			break;
			}
		}
	}

	/**
	 * Opens an album on top of this fragment on the back stack and passes on the mode and folder
	 * fields. Channel data is passed only when channelID is neither 0 nor -1. Albums whose
	 * _className equals "ximalaya_coll" open in the tracks fragment, others in the album fragment.
	 */
	protected void handleCollItemClick(Coll collItem) {
		if (collItem != null) {
			Bundle data = new Bundle();
			data.putString("flag", flag);
			data.putSerializable(StartMode.ALBUM_INFO, collItem);
			if (this.getArguments() != null && this.getArguments().getInt("channelID") != 0
					&& this.getArguments().getInt("channelID") != -1) {
				data.putInt("channelID", this.getArguments().getInt("channelID"));
				data.putString("deviceUUID", this.getArguments().getString("deviceUUID"));
			}
			data.putSerializable(StartMode.OMNIBUS_INFO, omnibus);
			data.putSerializable("base_omnibus_omnibus", baseOmnibus);
			Fragment fragment = null;
			if (collItem.get_className().equals("ximalaya_coll")) {

				fragment = new StoryXMLYTracksFragment();
			} else {
				fragment = new StoryAlbumFragment();
			}

			fragment.setArguments(data);
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			transaction.addToBackStack(null);
			transaction.add(R.id.v2_story_main_container, fragment).commit();
		}
	}

	/**
	 * Opens the album list for the tapped tag, passing on the mode and the tag name.
	 */
	private void handleXMTagItemClick(Tag tag) {
		Fragment fragment = new StoryXMLYAlbumFragment();
		Bundle data = new Bundle();
		data.putString("flag", flag);
		data.putString("tagname", tag.getTagName());
		fragment.setArguments(data);
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.addToBackStack(null);
		transaction.add(R.id.v2_story_main_container, fragment).commit();

	}

	/**
	 * Confirming sets result code 30 with the story's audio URL under "alarmname" and closes the
	 * activity, returning the choice to whoever started it.
	 */
	private void showDialog(final Story storyItem) {
		if (storyItem.getAudioFileSingle() != null && storyItem.getAudioFileSingle().getUrl() != null) {
			isCancel = false;
			final FamilySettingDialog dialog = new FamilySettingDialog(getActivity(), "\u662f\u5426\u8981\u5c06"
					+ storyItem.getTitle() + "\u8bbe\u5b9a\u4e3a\u95f9\u949f\u94c3\u58f0\uff1f", null);
			dialog.setOkBtn("\u662f", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent data = new Intent();
					data.putExtra("alarmname", storyItem.getAudioFileSingle().getUrl());
					getActivity().setResult(30, data);
					getActivity().finish();
				}
			});
			dialog.setCancelBtn("\u5426", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_no, null);
			dialog.show();
		} else {
			JojoApplication.getInstance().showToast("\u6ca1\u6709\u627e\u5230\u6545\u4e8b\u8d44\u6e90");
		}

	}

	/**
	 * Dialog shown after a push to a toy succeeds; created in onCreateView.
	 */
	FamilySettingDialog dialog_success;

	/**
	 * The server replies with the folder's remaining stories, and the list is redrawn from them;
	 * if none remain, the empty view appears.
	 */
	private void removeStoryFromOmnibus(long omnibus_id, long story_id) {
		final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
		dialog.show();
		V3FMHelper.getInstance().userKeepRemoveStory(story_id, omnibus_id, new IBaseListener<StoryAndColl>() {

			@Override
			public void onSuccess(BaseResult<StoryAndColl> data) {
				dialog.dismiss();
				showSuccessView(data.getData().getStory(), null);
				story_adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int errorcode) {
				dialog.dismiss();
				HandleResponseBaseErrorCode<FMTag> handle = new FMResponseErrorCode(getActivity());
				handle.handleInfoByCode(FMTag.OMNIBUS_STORY_REMOVE, errorcode);
			}
		}, this);
	}

	/**
	 * An empty id string only shows a toast; no request is sent.
	 */
	private void addStoryToOmnibus(long omnibus_id, String story_id) {
		if (Utils.isEmpty(story_id)) {
			JojoApplication.getInstance().showToast("\u8bf7\u9009\u62e9\u60a8\u9700\u8981\u6dfb\u52a0\u7684\u6545\u4e8b");
		} else {
			final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
			dialog.show();
			V3FMHelper.getInstance().userKeepAddStory(story_id, omnibus_id, new IBaseListener<java.lang.Object>() {

				@Override
				public void onSuccess(BaseResult<java.lang.Object> data) {

					dialog.dismiss();
					JojoApplication.getInstance().showToast("\u6dfb\u52a0\u6210\u529f");
				}

				@Override
				public void onFailure(int errorcode) {
					dialog.dismiss();
					HandleResponseBaseErrorCode<FMTag> handle = new FMResponseErrorCode(getActivity());
					handle.handleInfoByCode(FMTag.OMNIBUS_STORY_ADD, errorcode);
				}
			}, this);
		}
	}

	/**
	 * Opens the device picker for the story at index; the phone comes back as a null device, and
	 * the choice is played like a row tap.
	 */
	private void playList(final int index) {
		StoryMoreToyListDialog dialog_device = new StoryMoreToyListDialog(getActivity(), storyList.get(index), true);
		dialog_device.setListener(new StoryMoreToyListDialog.onItemClickListener() {

			@Override
			public void onItemClick(IDevice device) {
				if (device == null) {// play on the phone
					JojoApplication.getInstance().setCurrentPlayManager(getPlayLocalManager());
					JojoApplication.getInstance().getPlayManager().setPlayList(getPlayAbleList(), album_info, index);
					JojoDeviceManager.getInstance().setLastSetPlayDevice(null);
				} else {// push to the toy
					device.addDeviceMessageListener(new DeviceMessageListenerImp() {
						@Override
						public void onSetPlayList(int errorCode) {
							device.removeDeviceMessageListener(this);
							if (errorCode == 200) {
								dialog_success.show();
							} else {
								JojoApplication.getInstance().showToast("\u63a8\u9001\u7ed9\u73a9\u5177\u64ad\u653e\u5931\u8d25");
							}

						}

					});
					device.setPlayList(storyList, index);
					JojoDeviceManager.getInstance().setLastSetPlayDevice(device);

				}
				if (!JojoConfig.getInstance().isFirstPlaySuccess()) {
					JojoConfig.getInstance().setFirstPlaySuccess();
					Intent intent_play = new Intent(getActivity(), PlayActivity.class);
					startActivity(intent_play);
				}
			}
		});
		dialog_device.show();
	}

	/**
	 * Removing a pending hide first means repeated calls restart the two-second timer instead of
	 * hiding early.
	 */
	private void showAddSuccessTips(String string) {
		handler.removeCallbacks(hideRunnable);
		tv_toast.setVisibility(View.VISIBLE);
		tv_toast.setText(string);
		handler.postDelayed(hideRunnable, 2000);
	}

	/**
	 * Title for the device picker used in channel binding; null unless a subclass supplies one.
	 */
	protected String getBoundToylistDialogTitle() {
		return null;
	}

	/**
	 * Binding needs a logged-in user. The album is bound in preference to the folder, and with
	 * neither only a toast is shown. The chosen device opens the channel screen with the album
	 * flag or "omnibus" and the matching id.
	 */
	private void handleBoundChannel() {
		if (!UserLoginHelper.getInstance().isLogined()) {
			JojoApplication.getInstance().showToast("\u767b\u5f55\u94c1\u76ae\u4eba\u8d26\u6237\u5e76\u7ed1\u5b9a\u9b54\u6cd5\u5e7c\u6559\u673a\u624d\u53ef\u4f7f\u7528");
		} else {
			java.lang.Object bind_info = null;
			if (this.album_info != null) {
				bind_info = this.album_info;
			} else {
				if (omnibus == null) {
					JojoApplication.getInstance().showToast("\u6ca1\u6709\u627e\u5230\u53ef\u7ed1\u5b9a\u7684\u5185\u5bb9");
					return;
				}
				bind_info = this.omnibus;
			}
			List<UserDeviceInfo> devices = JojoDeviceManager.getInstance().getUserDeviceList_List();

			// An empty device list shows the same toast as a missing login.
			if (devices == null || devices.size() == 0) {
				JojoApplication.getInstance().showToast("\u767b\u5f55\u94c1\u76ae\u4eba\u8d26\u6237\u5e76\u7ed1\u5b9a\u9b54\u6cd5\u5e7c\u6559\u673a\u624d\u53ef\u4f7f\u7528");

			} else {
				final UserBoundToyListDialog dialog = new UserBoundToyListDialog(getActivity(), devices, this.getBoundToylistDialogTitle(),
						bind_info);
				dialog.setListener(new UserBoundToyListDialog.onItemClickListener() {
					@Override
					public void onItemClick(UserDeviceInfo device) {
						Intent intent_channel = new Intent(getActivity(), ToyChannelActivity.class);
						intent_channel.putExtra("deviceUUID", device.getUuid());
						if (album_info != null) {
							intent_channel.putExtra("flag", StartMode.ALBUM_INFO);
							intent_channel.putExtra(StartMode.ALBUM_ID, album_info.getId());
						} else if (omnibus != null) {
							intent_channel.putExtra("flag", "omnibus");
							intent_channel.putExtra(StartMode.ALBUM_ID, omnibus.getId());
						}
						startActivity(intent_channel);
					}
				});
				dialog.show();
			}
		}
	}

	/**
	 * Pops every back-stack entry, or closes the activity when the stack is empty.
	 */
	private void finishCurrentFragment() {
		int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
		if (count == 0) {
			getActivity().finish();
		} else {
			for (int i = 0; i < count; i++) {

				getActivity().getSupportFragmentManager().popBackStack();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions count header rows, so a story's index is the position minus the header count;
		// with one header, a tap at position 3 selects storyList index 2. Albums and tags are
		// handed over as objects, so no offset is needed for them.
		java.lang.Object item_object = parent.getItemAtPosition(position);
		if (item_object instanceof Story) {
			int index = position - listview.getHeaderViewsCount();
			handleStoryItemClick((Story) item_object, index);
		} else if (item_object instanceof Coll) {
			handleCollItemClick((Coll) item_object);
		} else if (item_object instanceof Tag) {
			handleXMTagItemClick((Tag) item_object);
		}
	}

	/**
	 * Favorites one story when story is set, otherwise every story in the list. If no ids result,
	 * no request is sent. The single story is recorded on the main thread; a list is stored in a
	 * background task and the adapter is refreshed in onPostExecute.
	 */
	protected void userKeepAddColl(final Story story, final List<Story> storyList, final Coll coll) {
		String story_ids = "";
		if (story != null) {
			story_ids = story.getId() + "";
		} else {
			if (storyList != null && storyList.size() > 0) {
				story_ids = getStoryIDS(storyList);
			}
		}

		if (!Utils.isEmpty(story_ids)) {
			final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
			dialog.show();
			V3FMHelper.getInstance().userKeepAddStory(story_ids, new V3FMHelper.IBaseListener<java.lang.Object>() {
				@Override
				public void onSuccess(BaseResult<java.lang.Object> data) {
					if (story != null) {
						story.setFavorite(true);
						story_adapter.notifyDataSetChanged();
						StoryListManager.getInstance().putFavStory(story);
						DB_Story db_story = story.toDBStory();
						db_story.setIsFavorited(true);
						db_story.setDate_favorite(new Date());
						JojoApplication.mStoryDao.insertOrReplace(db_story);
					} else {// several stories: store them in the background
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								try {
									if (storyList != null && storyList.size() > 0) {
										for (Story story : storyList) {
											StoryListManager.getInstance().putFavStory(story);
											DB_Story db_story = story.toDBStory();
											db_story.setIsFavorited(true);
											db_story.setDate_favorite(new Date());
											JojoApplication.mStoryDao.insertOrReplace(db_story);
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								story_adapter.notifyDataSetChanged();
							}
						}.execute();
					}
					// The loading dialog closes as soon as the background task starts, not after
					// it finishes.
					dialog.dismiss();
				}

				@Override
				public void onFailure(int errorcode) {
					new FMResponseErrorCode(getActivity()).handleInfoByCode(FMTag.KEEP_FAV_STORY, errorcode);
					dialog.dismiss();
				}
			}, this);
		}
	}

	/**
	 * Mirror of userKeepAddColl for removing favorites. In the list branch each story's favorite
	 * flag is cleared inside the background task, and the adapter is refreshed afterwards in
	 * onPostExecute.
	 */
	protected void userKeepRemoveStory(final Story story, final List<Story> storyList, final long collID) {
		String story_ids = "";
		if (story != null) {
			story_ids = story.getId() + "";
		} else {
			if (storyList != null && storyList.size() > 0) {
				story_ids = getStoryIDS(storyList);
			}
		}
		if (!Utils.isEmpty(story_ids)) {
			final LoadingDialog dialog = LoadingDialog.createDialog(getActivity());
			dialog.show();
			V3FMHelper.getInstance().userKeepRemoveStory(story_ids, new V3FMHelper.IBaseListener<java.lang.Object>() {
				@Override
				public void onSuccess(BaseResult<java.lang.Object> data) {
					if (story != null) {
						story.setFavorite(false);
						StoryListManager.getInstance().deleteFavStory(story);
						DB_Story db_story = story.toDBStory();
						db_story.setIsFavorited(false);
						JojoApplication.mStoryDao.insertOrReplace(db_story);
						story_adapter.notifyDataSetChanged();
					} else {
						new AsyncTask<Void, Void, Void>() {
							@Override
							protected Void doInBackground(Void... params) {
								if (storyList != null && storyList.size() > 0) {
									for (Story story : storyList) {
										StoryListManager.getInstance().deleteFavStory(story);
										DB_Story db_story = story.toDBStory();
										db_story.setIsFavorited(false);
										JojoApplication.mStoryDao.insertOrReplace(db_story);
										story.setFavorite(false);
									}
								}
								return null;
							}

							@Override
							protected void onPostExecute(Void result) {
								super.onPostExecute(result);
								story_adapter.notifyDataSetChanged();
							}
						}.execute();
					}

					dialog.dismiss();
				}

				@Override
				public void onFailure(int errorcode) {
					new FMResponseErrorCode(getActivity()).handleInfoByCode(FMTag.REMOVE_FAV_STORY, errorcode);
					dialog.dismiss();
				}
			}, this);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Cancels the requests registered under this fragment; each V3FMHelper request here passes
		// the fragment as its last argument.
		V3FMHelper.getInstance().cancelRequest(this);
	}
}
