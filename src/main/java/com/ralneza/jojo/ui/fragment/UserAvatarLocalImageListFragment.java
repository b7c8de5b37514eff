/*
 * Lists local image folders for picking an avatar, or a QR image when the "come" argument is "qr",
 * and offers a camera capture. getImages queries MediaStore on a background thread for JPEG and
 * PNG images, groups their paths by parent folder name into mGruopMap, then signals mHandler,
 * which builds one LocalImageBean per folder and fills the list. Tapping a folder opens
 * UserAvartarLocalImageGroupFragment with that folder's paths, passing on the "come" and
 * "isupload" flags. A camera shot is written to photo.png in the avatar cache directory and, on a
 * successful result, decoded and handed as the "photo" bitmap to UserAvatarCropperImageFragment.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.util.BitmapUtil;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.ralneza.jojotoy.localimage.scan.LocalImageBean;
import com.ralneza.jojotoy.localimage.scan.LocalImageListAdapter;
import com.brinovel.JoJoStory.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserAvatarLocalImageListFragment extends Fragment
{

	private static final int SCAN_OK = 1;
	private MyLanucherTitleViewWidget titleView;
	private LocalImageListAdapter adapter;
	/**
	 * Keyed by the parent folder's name alone, so /sdcard/a/Camera/x.jpg and
	 * /sdcard/b/Camera/y.jpg end up in the single group "Camera".
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();
	/**
	 * Built from a HashMap's entries, so folder order follows the map's iteration and not the
	 * query's sort order.
	 */
	private List<LocalImageBean> list = new ArrayList<LocalImageBean>();
	private LoadingDialog mProgressDialog;
	private ListView mGroupGridView;
	private TextView tv_take_photo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.control_localimage_list,
				container, false);
		initTitleView(view);
		mGroupGridView = (ListView) view.findViewById(R.id.main_list);
		tv_take_photo = (TextView) view.findViewById(R.id.tv_take_photo);
		tv_take_photo.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");

				Uri uri = Uri.fromFile(new File(getAvatarCachePath()
						+ "/photo.png"));

				// The camera app writes the full image to this file, which onActivityResult reads
				// back from the same path.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent, 1);
			}
		});
		if (getArguments() != null
				&& getArguments().getString("come") != null
				&& getArguments().getString("come").equals("qr"))
		{
			// The QR flow needs an existing image, so the camera option is hidden.
			tv_take_photo.setVisibility(View.GONE);
		}
		else
		{
			tv_take_photo.setVisibility(View.VISIBLE);
		}
		getImages();

		mGroupGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// The position indexes the same list given to the adapter, and the folder name
				// looks up that folder's path list.
				List<String> childList = mGruopMap.get(list.get(position)
						.getFolderName());
				Fragment fragment = new UserAvartarLocalImageGroupFragment();
				Bundle mBundle = new Bundle();
				if (getArguments()!=null&&getArguments().getString("come") != null
						&& getArguments().getString("come").equals("qr"))
				{
					mBundle.putString("come", "qr");
				}
				if (UserAvatarLocalImageListFragment.this.getArguments()!=null)
				{
					// The flag is forwarded only when this fragment has arguments, keeping the
					// default of true if it was never set.
					mBundle.putBoolean("isupload",UserAvatarLocalImageListFragment.this.getArguments().getBoolean("isupload",true));
				}
				mBundle.putStringArrayList("data",
						(ArrayList<String>) childList);

				fragment.setArguments(mBundle);
				// add instead of replace keeps this list under the group fragment, and back
				// returns here by popping the "scan" entry.
				getActivity().getSupportFragmentManager().beginTransaction()
						.addToBackStack("scan").add(R.id.v2_main_container, fragment)
						.commit();

			}
		});

		return view;
	}
	
	private void initTitleView(View view)
	{
		titleView = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.control_setting_tite);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		if (getArguments()!=null&&getArguments().getString("come") != null
				&& getArguments().getString("come").equals("qr"))
		{
			titleView.SetTitleText("扫描家庭圈二维码");
		}
		else
		{
			titleView.SetTitleText("修改头像");
		}

		titleView
				.SetLeftButton(
						R.drawable.btn_back_story,
						new MyLanucherTitleViewWidget.OnLeftButtonClickListener()
						{

							@Override
							public void onClick(View button)
							{
								if (getActivity()
										.getSupportFragmentManager()
										.getBackStackEntryCount() == 0)
								{
									getActivity().finish();
								}
								else
								{
									getActivity().getSupportFragmentManager()
											.popBackStack();
								}
							}
						});

	}

	private void getImages()
	{
		mProgressDialog = LoadingDialog.createDialog(getActivity());
		mProgressDialog.show();
		new Thread(new Runnable()
		{

			@Override
			public void run()
			{
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getActivity()
						.getContentResolver();
				// The selection has one placeholder per MIME type, and rows come back in ascending
				// DATE_MODIFIED order, so each folder's list starts with its oldest image.
				Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE+"=? or "+MediaStore.Images.Media.MIME_TYPE+"=?", new String[] { "image/jpeg", "image/png" }, MediaStore.Images.ImageColumns.DATE_MODIFIED);
				if (mCursor != null)
				{
					// Cleared so a rescan does not append duplicate paths to existing groups.
					mGruopMap.clear();
					while (mCursor.moveToNext())
					{
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
						String parentname = new File(path).getParentFile()
								.getName();
						if (!mGruopMap.containsKey(parentname))
						{
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							mGruopMap.put(parentname, chileList);
						}
						else
						{
                            mGruopMap.get(parentname).add(path);
						}
					}
					// The message is sent only when the cursor is not null, so a failed query
					// leaves the loading dialog showing.
					mHandler.sendEmptyMessage(SCAN_OK);
					mCursor.close();
				}

			}
		}).start();
	}

	private Handler mHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			switch (msg.what)
			{
			case SCAN_OK:
				// Runs on the thread that created the handler, after the scan thread has finished
				// filling the map.
				mProgressDialog.dismiss();
				list.clear();
				// A null result means no images were found, so the list stays empty and the
				// adapter shows no rows.
				if (subGroupOfImage(mGruopMap) != null)
				{
					list.addAll(subGroupOfImage(mGruopMap));
				}
				adapter = new LocalImageListAdapter(UserAvatarLocalImageListFragment.this
						.getActivity(), list, mGroupGridView);
				mGroupGridView.setAdapter(adapter);
				break;
			}
		}
	};

	private List<LocalImageBean> subGroupOfImage(
			HashMap<String, List<String>> mGruopMap)
	{
		// Returning null instead of an empty list is what the null check in handleMessage expects.
		if (mGruopMap.size() == 0)
		{
			return null;
		}
		List<LocalImageBean> list = new ArrayList<LocalImageBean>();
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet()
				.iterator();
		while (it.hasNext())
		{
			Map.Entry<String, List<String>> entry = it.next();
			LocalImageBean mImageBean = new LocalImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			mImageBean.setFolderName(key);
			// The count is the number of paths grouped under this folder name, for example 2 for
			// the merged "Camera" case above.
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(value.get(0));// 获取该组的第一张图片
			list.add(mImageBean);
		}

		return list;
	}
	
	/**
	 * Creates ralneza/jojotoy/avatar under external storage one level at a time, the same
	 * directory the cropper saves into, and returns the path even if a mkdir fails.
	 */
	public String getAvatarCachePath()
	{
		String companypath = Environment.getExternalStorageDirectory()
				.getPath() + "/ralneza";
		File dir = new File(companypath);
		if (!dir.exists())
			dir.mkdir();

		String purepath = companypath + "/jojotoy";
		File pureir = new File(purepath);
		if (!pureir.exists())
			pureir.mkdir();

		String path = purepath + "/avatar";
		File file = new File(path);
		if (!file.exists())
			file.mkdir();
		return path;
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// -1 is Activity.RESULT_OK; requestCode is not checked, so any successful result reads
		// photo.png.
		if (resultCode == -1)
		{
			Fragment fragment = new UserAvatarCropperImageFragment();
			Bundle bundel = new Bundle();
			int width = this.getActivity().getWindowManager()
					.getDefaultDisplay().getWidth();
			int hight = this.getActivity().getWindowManager()
					.getDefaultDisplay().getHeight();
			// Decoded with the screen width and height as the size arguments; if decoding gives
			// null, nothing happens and the list stays shown.
			Bitmap bitmap2 = BitmapUtil.getBitmapFromFile(new File(
					getAvatarCachePath() + "/photo.png"), width, hight);
			if (bitmap2 != null)
			{

				// Passing the bitmap as "photo" makes the cropper use it directly and skip loading
				// by path.
				bundel.putParcelable("photo", bitmap2);
				fragment.setArguments(bundel);
				this.getActivity().getSupportFragmentManager()
						.beginTransaction().addToBackStack(null)
						.replace(R.id.v2_main_container, fragment).commit();
			}
		}
	}
}
