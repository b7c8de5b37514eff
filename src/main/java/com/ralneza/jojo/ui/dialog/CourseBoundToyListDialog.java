/*
 * Lists the device manager's devices so the user can pick one for binding. The list is copied once
 * in onCreate. Each WiFi device is then asked for its current course catalog, and the list redraws
 * when an answer arrives. Tapping a row dismisses the dialog and hands that IDevice to the
 * registered onItemClickListener. The root height is capped at half the screen on each focus
 * change, as in the bound-success dialog.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.device.WiFiJojoDevice;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.CourseCatalogForDatial;
import com.ralneza.jojo.ui.adapter.CourseBoundToyListAdapter;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class CourseBoundToyListDialog extends Dialog implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tv_title;
	private Button btn_shutdown;
	private View.OnClickListener cancelClickListener;
	private ListView listview;
	View root;
	private CourseBoundToyListAdapter adapter;
	private Context mContext;
	private String title;
	private onItemClickListener listener;
	/**
	 * Filled only once, in onCreate; devices added to the manager later do not appear while this
	 * dialog is open.
	 */
	private List<IDevice> deviceList = new ArrayList<IDevice>();

	public CourseBoundToyListDialog(Context context) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// 高度最多为屏幕的一半
		int hight = mContext.getResources().getDisplayMetrics().heightPixels;
		if (root.getHeight() >= hight / 2) {

			int px = hight / 2;
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			root.setLayoutParams(new LinearLayout.LayoutParams(width, px));
		} else {
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			root.setLayoutParams(new LinearLayout.LayoutParams(width,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_story_toylist);
		root = (View) findViewById(R.id.root);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setGravity(Gravity.CENTER);
		listview = (ListView) findViewById(R.id.listView);
		// Copies the manager's list into this dialog's own list, which then backs the adapter.
		deviceList.addAll(JojoDeviceManager.getInstance()
				.getJojoDeviceList_List());
		adapter = new CourseBoundToyListAdapter(mContext, deviceList);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Only WiFiJojoDevice entries get a catalog request; other devices are listed without one.
		for (IDevice device : deviceList) {
			if (device instanceof WiFiJojoDevice) {
				((WiFiJojoDevice) device)
						.getCurrentCourseCatalog(new V3FMHelper.IBaseListener<CourseCatalogForDatial>() {

							@Override
							public void onSuccess(
									BaseResult<CourseCatalogForDatial> result) {
								// Refreshes the whole list on each reply, so rows redraw as
								// catalogs arrive; failures leave the list as it is.
								adapter.notifyDataSetChanged();
							}

							@Override
							public void onFailure(int errorCode) {

							}
						});
			}
		}
		btn_shutdown = (Button) findViewById(R.id.btn_shutdown);

		// The title is read only here, so setDialogTitle takes effect only if called before the
		// dialog is first shown; without it, the default prompt is used.
		if (title != null) {
			tv_title.setText(title);
			tv_title.setGravity(Gravity.CENTER);
		} else {
			tv_title.setText("选择要绑定的幼教机");
		}
		btn_shutdown.setOnClickListener(this);
	}

	public void setDialogTitle(String title) {
		this.title = title;
	}

	public void setOnCancelClickListener(View.OnClickListener cancelListener) {
		this.cancelClickListener = cancelListener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 关闭
		case R.id.btn_shutdown:
			dismiss();
			if (cancelClickListener != null) {
				cancelClickListener.onClick(v);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The device comes from the adapter at the tapped position, and the dialog is dismissed
		// before the listener runs.
		dismiss();
		if (listener != null) {
			listener.onItemClick((IDevice) parent.getItemAtPosition(position));
		}
	}

	public onItemClickListener getListener() {
		return listener;
	}

	public void setListener(onItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Callback receiving the device picked from the list.
	 */
	public interface onItemClickListener {
		public void onItemClick(IDevice device);
	}

}
