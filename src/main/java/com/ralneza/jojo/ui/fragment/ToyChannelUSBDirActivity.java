/*
 * Shows one folder level of a WiFi toy's storage under /mnt/sdcard/ as a list of folder and file
 * rows, with a storage-usage header. On create it takes the currently selected device, registers a
 * listener, requests device status and, when the storage sizes are not negative, asks the device
 * for its favorites. The list comes back either through onGetFavList or as a file delivered to the
 * HttpServerHelper callback; both keep only /mnt/sdcard/ entries and hand them to parseList, which
 * builds the rows for the current dirName. Tapping a folder opens another instance of this
 * activity one level deeper, while tapping a file toggles it in edit mode or otherwise pushes this
 * folder's files to the device to play. Each delete or play request registers a one-shot listener
 * before sending, and that listener removes itself on the reply.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.device.helper.DeviceMessageListenerImp;
import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.device.model.DeviceBaseInfo;
import com.ralneza.jojo.device.model.smartdevice.FavStoryList;
import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.ui.adapter.StoryDirListAdapter;
import com.ralneza.jojo.ui.adapter.StoryDirListAdapter.onDeleteButtonClickListener;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.FamilySettingDialog;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class ToyChannelUSBDirActivity extends BaseActivity implements OnClickListener{

	private StoryDirListAdapter adapter;
	private ProgressBar progreddbar_storge;

	private TextView v2_tv_jojo_storge;

	private View view_usb;

	MyLanucherTitleViewWidget jojo_list_title;

	private WiFiJojoDevice device;

	/**玩具音乐库列表*/
	private List<StoryItem> storyList = new ArrayList<StoryItem>();
	
	/**
	 * Groups the stories that lie below the current folder by the name of their first sub-folder;
	 * parseList rebuilds it on every call.
	 */
	private Map<String, List<StoryItem>> map = new HashMap<String, List<StoryItem>>();

	/**
	 * Rows shown by the adapter, which holds this same list object, so every change must be
	 * followed by notifyDataSetChanged.
	 */
	private List<DirItem> mDirList = new ArrayList<DirItem>();
	/**当前目录中的文件列表*/
	private List<StoryItem> playStoryList = new ArrayList<StoryItem>();

	/**
	 * Stories picked in edit mode; the batch delete sends exactly this list to the device.
	 */
	private List<StoryItem> selectStoryList = new ArrayList<StoryItem>();

	boolean isEditStatus=false;

	private ListView listview;

	FamilySettingDialog dialog_success;
	/**
	 * Path below /mnt/sdcard/ without leading or trailing slash, for example "a/b"; null or empty
	 * means the storage root.
	 */
	private String dirName;

	View view_delete;
	private View view_usb_enable;
	private View view_usb_disable;
	/**
	 * Built in a field initializer during activity creation, so it posts its runnables to the main
	 * thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Keeps only items with a non-empty URL containing /mnt/sdcard/ and rebuilds the rows; a null
	 * list leaves both the data and the rows unchanged.
	 */
	@SuppressWarnings("unchecked")
	private void handleGetFavList(List<StoryItem> storyList) {
		if (storyList != null) {
			this.storyList.clear();
			for (StoryItem storyitem : storyList) {
				if (storyitem != null && !Utils.isEmpty(storyitem.getStoryUrl())) {
					if (storyitem.getStoryUrl().contains("/mnt/sdcard/")) {
						this.storyList.add(storyitem);
					}
				}
			}
			parseList();
			// Posted, not called directly, so the scroll back to the top runs as a later message
			// on the main thread.
			handler.post(new Runnable(){
				@Override
				public void run() {
					listview.setSelection(0);
				}
			});  
			adapter.notifyDataSetChanged();
		}
	}
	
	private DeviceMessageListenerImp deviceMsg = new DeviceMessageListenerImp() {
		
		@Override
		public void onGetFavList(List<StoryItem> storyList, int errorCode) {
			// Only a 200 reply updates the list; any other code leaves the current rows as they
			// were.
			if (errorCode == 200) {
				handleGetFavList(storyList);
			}
		}

		@Override
		public void onDeviceStatus(int errorCode, DeviceBaseInfo deviceInfo) {
		}
	};
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jojotoy_channel_usb_list_activity);
		dialog_success = new FamilySettingDialog(this, "推送成功，即将开始播放", null);
		dialog_success.setOkBtn("知道了",Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, null);
		// The device must be resolved before initView and getUSBContent, because both read
		// device.device_base_info.
		if (JojoDeviceManager.getInstance().getCurrentSelectDevice() instanceof WiFiJojoDevice) {
			device = (WiFiJojoDevice) JojoDeviceManager.getInstance().getCurrentSelectDevice();
		}
		// A missing extra gives null, which parseList and the path builders treat as the storage
		// root.
		dirName = (String) getIntent().getStringExtra("dirname");
		initTitleView();
		initView();
		// Registered before getUSBContent requests favorites, so an onGetFavList reply to that
		// request reaches deviceMsg.
		device.addDeviceMessageListener(deviceMsg);
		getDeviceStatus();
		getUSBContent();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate, so the device stops calling into this
		// finished activity.
		device.removeDeviceMessageListener(deviceMsg);
	}

	
	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initTitleView() {
		jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);
		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		jojo_list_title.SetTitleText("USB目录管理");
		jojo_list_title.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						finish();
					}
				});
		// The right button toggles edit mode: entering it shows the delete bar and the selected
		// count, and leaving it hides the bar and empties selectStoryList.
		jojo_list_title.SetRightButton("编辑",
				new MyLanucherTitleViewWidget.OnRightButtonClickListener() {

					@Override
					public void onClick(View button) {
						if (isEditStatus) {
							jojo_list_title.SetRightButton("编辑");
							jojo_list_title.SetTitleText("USB目录管理");
							view_delete.setVisibility(View.GONE);
							selectStoryList.clear();
							isEditStatus=false;
							if (adapter!=null) {
								adapter.notifyEditStatusChanged(false);
							}
						}else {
							jojo_list_title.SetRightButton("完成");
							jojo_list_title.SetTitleText("已选择" + selectStoryList.size()+ "个文件");
							view_delete.setVisibility(View.VISIBLE);
							isEditStatus=true;
							if (adapter!=null) {
								adapter.notifyEditStatusChanged(true);
							}
						}
					}
				});
	}

	private void initView() {
		view_usb_enable=findViewById(R.id.view_usb_enable);
		view_usb_disable=findViewById(R.id.view_usb_disable);
		view_delete = findViewById(R.id.view_delete);
		view_delete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing selected only a toast is shown; otherwise a confirmation dialog
				// runs the batch delete.
				if (selectStoryList.size() <= 0) {
					JojoApplication.getInstance().showToast("还没有选中任何内容哦");
				} else {
					final FamilySettingDialog isSureDeleteDialog = new FamilySettingDialog(ToyChannelUSBDirActivity.this, "确认要删除选中的内容吗？", null);
					isSureDeleteDialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener() {

						@Override
						public void onClick(View v) {
							
							if (!device.isSupportBatch()) {
								JojoApplication.getInstance().showToast("后续支持此功能");
							} else {
								final LoadingDialog dialog = LoadingDialog.createDialog(ToyChannelUSBDirActivity.this);
								dialog.show();
								// The listener is added before deleteFavorateList is sent, so the
								// reply cannot arrive unheard, and it unregisters itself on that
								// first reply.
								device.addDeviceMessageListener(new DeviceMessageListenerImp() {
									@Override
									public void onDeleteFavorateList(int errorCode) {
										super.onDeleteFavorateList(errorCode);
										device.removeDeviceMessageListener(this);
										if (errorCode == 200) {
											// After a 1000 ms delay it drops the selected file
											// rows (folder rows carry no StoryItem and are
											// skipped), refreshes the list and calls getUSBContent
											// to fetch the folder contents again.
											handler.postDelayed(new Runnable() {
												
												@Override
												public void run() {
													dialog.dismiss();
													selectStoryList.clear();
													List<DirItem> tempList = new ArrayList<ToyChannelUSBDirActivity.DirItem>();
													for (int i = 0; i < mDirList.size(); i++) {
														// 目录项没有 StoryItem
														if (mDirList.get(i).getStoryItem() != null
																&& mDirList.get(i).getStoryItem().isSelected()) {
															tempList.add(mDirList.get(i));
														}
													}
													mDirList.removeAll(tempList);
													if (adapter!=null) {
														adapter.notifyDataSetChanged();
													}
													JojoApplication.getInstance().showToast("删除成功");
													getUSBContent();
												}
											}, 1000);
										} else {
											dialog.dismiss();
											JojoApplication.getInstance().showToast("删除失败，请稍后再试");
										}
									}
								});
								device.deleteFavorateList(selectStoryList);
							}
						}
					});
					isSureDeleteDialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
					isSureDeleteDialog.show();
				}
			}
		});
		listview = (ListView) findViewById(R.id.listview);
		listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// getItemAtPosition counts the header view, so it returns the DirItem for this
				// position.
				DirItem item = (DirItem) arg0.getItemAtPosition(arg2);
				if (item != null) {
					// A folder opens another instance of this activity for the sub-folder's path
					// below the storage root. parseList there filters by that path again.
					if (item.getType() == DirItem.FOLDER) {
						Intent intent = new Intent(ToyChannelUSBDirActivity.this, ToyChannelUSBDirActivity.class);
						intent.putExtra("storylist", (Serializable)item.getListItem());
						// Appends the folder name to the current path, for example dirName "a" and
						// folder "b" give "a/b".
						intent.putExtra("dirname", Utils.isEmpty(dirName) ? item.getDirName() : dirName + "/" + item.getDirName());
						startActivity(intent);
					} else {
						if (isEditStatus) {
							// mDirList holds no header, so the header count is subtracted: with
							// one header, list position 3 is mDirList index 2.
							int index = arg2 - listview.getHeaderViewsCount();
							if (mDirList.get(index).getStoryItem().isSelected()) {
								mDirList.get(index).getStoryItem().setSelected(false);
								selectStoryList.remove(item.getStoryItem());
							} else {
								mDirList.get(index).getStoryItem().setSelected(true);
								selectStoryList.add(item.getStoryItem());
							}
							jojo_list_title.SetTitleText("已选择" + selectStoryList.size() + "个文件");
				    		adapter.notifyEditStatusChanged(isEditStatus);
						} else {
							// playStoryList holds this folder's files in row order; the story ID
							// match finds the tapped file's index i, and the device gets the whole
							// list with i as the start, so each match sends one request.
							for (int i = 0; i < playStoryList.size(); i++) {
								if (playStoryList.get(i).getStoryID().equals(item.getStoryItem().getStoryID())) {
									device.addDeviceMessageListener(new DeviceMessageListenerImp() {
										@Override
										public void onAddFavorateList(int errorCode) {
											super.onDeleteFavorateList(errorCode);
											device.removeDeviceMessageListener(this);
											if (errorCode == 200) {
												dialog_success.show();
											} else {
												JojoApplication.getInstance().showToast("推送给玩具播放失败");
											}
										}
									});
									device.setStoryItemPlayList(playStoryList, i);
								}
							}
						}
					}
				}
				
			}
		});
		View view = LayoutInflater.from(this).inflate(R.layout.jojotoy_channel_usb_list_headerview, null);
		progreddbar_storge=(ProgressBar) view.findViewById(R.id.progreddbar_storge);
		v2_tv_jojo_storge = ((TextView) view.findViewById(R.id.v2_tv_jojo_storge));
		view_usb=view.findViewById(R.id.view_usb);
		view_usb.setVisibility(View.GONE);
		

		// The sizes arrive as strings and Integer.valueOf throws NumberFormatException on text
		// that is not a number.
		int freesize = Integer.valueOf(device.device_base_info.getFreesize());
		int total = Integer.valueOf(device.device_base_info.getStoragesize());
		int sys_freesize = Integer.valueOf(device.device_base_info.getSys_freesize());
		Integer.valueOf(device.device_base_info.getSys_storagesize());
		int progress = 0;
		if (total != 0) {
			// Used share in percent, with the multiplication done in long to avoid int overflow:
			// total 8000000 and freesize 2000000 give 6000000 * 100 / 8000000 = 75; a zero total
			// keeps the progress at 0.
			progress = (int) ((long) (total - freesize) * 100 / total);
		}

		v2_tv_jojo_storge.setText(Utils.kbToString_1000(freesize
				+ sys_freesize) + "可用");
		progreddbar_storge.setProgress(progress);
		adapter = new StoryDirListAdapter(this, mDirList);
		// Deletes a single row after confirmation; index is the mDirList position supplied by the
		// adapter and is removed on success.
		adapter.setDeleteClickListener(new onDeleteButtonClickListener() {
			
			@Override
			public void onOperationClick(final int index, final DirItem item) {
				final FamilySettingDialog isSureDeleteDialog = new FamilySettingDialog(ToyChannelUSBDirActivity.this, "确认要删除" + item.getDirName() + "吗？", null);
				isSureDeleteDialog.setOkBtn("确认", Color.parseColor("#ffffffff"), R.drawable.v2_diag_btn_yes, new OnClickListener() {

					@Override
					public void onClick(View v) {
																
						final LoadingDialog dialog = LoadingDialog.createDialog(ToyChannelUSBDirActivity.this);
						dialog.show();
						device.addDeviceMessageListener(new DeviceMessageListenerImp() {
							@Override
							public void onDelFavorate(int errorCode) {
								super.onDelFavorate(errorCode);
								device.removeDeviceMessageListener(this);
								dialog.dismiss();
								if (errorCode == 200) {
									mDirList.remove(index);
									adapter.notifyDataSetChanged();
								} else {
									dialog.dismiss();
									JojoApplication.getInstance().showToast("删除失败，请稍后再试");
								}
							}
						});
						// File rows are deleted through their StoryItem; folder rows through their
						// full path, for example dirName "a" and folder "b" give
						// "/mnt/sdcard/a/b".
						if (item.getType() == DirItem.FILE) {
							device.delFavorate(item.getStoryItem());
						} else {
							device.delDirPath("/mnt/sdcard/" + (Utils.isEmpty(dirName) ? "" : dirName + "/") + item.getDirName());
						}
					}
				});
				isSureDeleteDialog.setCancelBtn("取消", Color.parseColor("#ff999999"), R.drawable.v2_diag_btn_cancel, null);
				isSureDeleteDialog.show();
			
			}
		});
		// The header is added before setAdapter, and from then on it shifts every list position by
		// one.
		listview.addHeaderView(view);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * Each story URL has the current folder prefix removed and is split on "/": one part means a
	 * file directly in this folder, more parts mean it lies in sub-folder s[0]. With dirName
	 * "music", "/mnt/sdcard/music/b.mp3" becomes file "b.mp3" and "/mnt/sdcard/music/kids/a.mp3"
	 * becomes folder "kids".
	 */
	private void parseList() {
		if (storyList != null) {
			mDirList.clear();
			playStoryList.clear();
			map.clear();
			for (StoryItem item : storyList) {
				
				String itempath = item.getStoryUrl();
				String dir;
				if (Utils.isEmpty(dirName)) {
					dir = "/mnt/sdcard/";
				} else {
					dir = "/mnt/sdcard/" + dirName + "/";
				}
				
				Log.i("FavList", "itempath==" + itempath);
				Log.i("FavList", "dir==" + dir);
				
				// Stories whose URL does not contain the current folder prefix belong elsewhere
				// and get no row.
				if (!itempath.contains(dir)) {
					continue;
				} else {
					
					// replace removes every occurrence of the prefix in the URL, not only the
					// leading one.
					itempath = itempath.replace(dir, "");
					String[] s = itempath.split("/");

					if (s.length == 1) {
						Log.i("FavList", "file==" + item.getStoryName());
						DirItem dirItem = new DirItem(item.getStoryName(), DirItem.FILE, item);
						mDirList.add(dirItem);
						playStoryList.add(item);
					} else {
						if (!map.containsKey(s[0])) {
							map.put(s[0], new ArrayList<StoryItem>());
						}
						map.get(s[0]).add(item);
						Log.i("FavList", "folder==" + s[0]);
					}
				}
			}
			
			// Each folder row is inserted at index 0, so all folders come before the files, in
			// reverse of the HashMap's unspecified iteration order.
			for (Entry<String, List<StoryItem>> entry : map.entrySet()) {
				DirItem dirItem = new DirItem(entry.getKey(), DirItem.FOLDER, entry.getValue());
				mDirList.add(0, dirItem);
			}
			adapter.notifyDataSetChanged();
		}
	}
	
	private void getDeviceStatus() {
		// Sends no status request when no WiFi device was resolved.
		if (device != null) {
			device.getDeviceStatus();
		}
	}

    private void getUSBContent() {
    	final int freesize = Integer.valueOf(device.device_base_info.getFreesize());
    	int total = Integer.valueOf(device.device_base_info.getStoragesize());
		// A negative free or total size shows the no-USB view and skips the favorites request.
		if (freesize < 0 || total < 0) {
			view_usb_disable.setVisibility(View.VISIBLE);
			view_usb_enable.setVisibility(View.GONE);
		} else {
			int sys_freesize = Integer
					.valueOf(device.device_base_info.getSys_freesize());
			int sys_storagesize = Integer.valueOf(device.device_base_info
					.getSys_storagesize());
			v2_tv_jojo_storge.setText(Utils.kbToString_1000(freesize
					+ sys_freesize) + "可用");
			view_usb_enable.setVisibility(View.VISIBLE);
			view_usb_disable.setVisibility(View.GONE);
			// Requests favorites from the device; the callback installed next receives the
			// returned list as a file.
			device.getFavorates();
			HttpServerHelper.getInstance().setWadServerCallBack(
					new HttpServerHelper.IWadServerCallback() {

						@Override
						public void onReceiveFavoriteList(String filePath) {
							InputStream inputStream = null;
							try {
								// Cleared first, so a failure after this point leaves storyList
								// empty while the rows on screen stay as they were.
								storyList.clear();
								
								StringBuffer sb = new StringBuffer();
								byte[] bt;
								inputStream = new FileInputStream(filePath);
								// 得到文件的大小  
								int lenth = inputStream.available();  
								bt = new byte[lenth]; 
								inputStream.read(bt);
								
								String json = new String(bt, "UTF-8");  
								// The device's own parser is tried first; when it returns null the
								// JSON is parsed with Gson as a FavStoryList.
								List<StoryItem> list=device.parse_story_list(json);
								Gson gson =new Gson();
								if(list == null){
									FavStoryList favList=gson.fromJson(json, new TypeToken<FavStoryList>() {}.getType());
									if(null != favList.getList()){
										for(StoryItem storyitem : favList.getList()){
											if (storyitem.getStoryUrl().contains("/mnt/sdcard/")) {
												storyList.add(storyitem);
											}
										}
									}
								} else {
									for (StoryItem storyitem : list) {
										if (storyitem.getStoryUrl().contains("/mnt/sdcard/")) {
											storyList.add(storyitem);
										}
									}
								}
								// The filtered list then goes through the same row building as
								// onGetFavList.
								parseList();
								inputStream.close();
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (inputStream != null) {
									try {
										inputStream.close();
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
							}
						}

						@Override
						public void onEasyLinkInfo(String data) {
						}
						@Override
						public void onReceiveRecordList(String filePath) {}
						@Override
						public void onReceiveRecord(String filePath) {}
						@Override
						public void onReceiveProgress(int current) {}
						@Override
						public void onReceivePlayList(String filePath) {}
					});
		
		}
    }

    /**
     * A list row: FILE rows carry the StoryItem they play or delete, FOLDER rows carry the stories
     * below that folder, and the other field stays null. The adapter and the click handlers tell
     * the two kinds apart by type.
     */
    public class DirItem implements Serializable {
    	private static final long serialVersionUID = 1L;
		public static final int FILE = 1;
    	public static final int FOLDER = 2;
    	public String dirName;
    	public int type;
    	public StoryItem storyItem;
    	public List<StoryItem> listItem;
    	
    	public DirItem(String dirName, int type, List<StoryItem> listItem) {
    		this.dirName = dirName;
    		this.type = type;
    		this.listItem = listItem;
    	}
    	
    	public DirItem(String dirName, int type, StoryItem storyItem) {
    		this.dirName = dirName;
    		this.type = type;
    		this.storyItem = storyItem;
    	}
    	
    	
    	public String getDirName() {
    		return dirName;
    	}
    	public void setDirName(String dirName) {
    		this.dirName = dirName;
    	}
    	public int getType() {
    		return type;
    	}
    	public void setType(int type) {
    		this.type = type;
    	}
    	public List<StoryItem> getListItem() {
    		return listItem;
    	}
    	public void setListItem(List<StoryItem> listItem) {
    		this.listItem = listItem;
    	}
    	public StoryItem getStoryItem() {
    		return storyItem;
    	}
    	public void setStoryItem(StoryItem storyItem) {
    		this.storyItem = storyItem;
    	}
    	
    }
}
