/*
 * Shows a bottom-anchored dialog that lists the connected devices for the user to pick, optionally
 * with a leading phone entry, under a title taken from a story or collection. onCreate copies the
 * device manager's current list, adds an animated loading footer, and binds V2ToyListAdapter.
 * onWindowFocusChanged then caps the root at half the screen height, so it depends on root being
 * set in onCreate. Picking any row except the footer dismisses the dialog and passes that row's
 * item to the listener as an IDevice.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.device.IDevice;
import com.ralneza.jojo.device.JojoDeviceManager;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.V2ToyListAdapter;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class StoryMoreToyListDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private onItemClickListener listener;
	private TextView tv_title;
	private Button btn_shutdown;
	private ListView listview;
	/**
	 * A leading null entry stands for the phone when isNeedPhone is set; the rest are the devices
	 * copied at creation.
	 */
	private List<IDevice> deviceList = new ArrayList<IDevice>();
	private Context mContext;
	private Object object;
	private String title;
	private View.OnClickListener cancelClickListener;
	/**
	 * Set in onCreate; onWindowFocusChanged resizes root, and onItemClick compares rows against
	 * foot.
	 */
	View root;
	View foot;
	private boolean isNeedPhone = false;
	/**
	 * Passed through to V2ToyListAdapter.
	 */
	private boolean isDownload = false;

    /**
     * Title given here is shown centred; the other constructor leaves title null so it is derived
     * from object.
     */
    public StoryMoreToyListDialog(Context mContext, Object object, String title , boolean isNeedPhone , boolean isDownLoad ) {
        super(mContext, R.style.Theme_CustomDialog);
        this.mContext = mContext;
        this.object = object;
        this.isNeedPhone = isNeedPhone;
        this.title = title;
        this.isDownload = isDownLoad;
        getWindow().setGravity(Gravity.BOTTOM);
    }

	/** @param isNeedPhone 是否需要添加移动设备 */
	public StoryMoreToyListDialog(Context mContext, Object object, boolean isNeedPhone) {
		super(mContext, R.style.Theme_CustomDialog);
		this.mContext = mContext;
		this.object = object;
		this.isNeedPhone = isNeedPhone;
		// No title is set, so onCreate derives it from a Story or Coll object.
		getWindow().setGravity(Gravity.BOTTOM);
	}
	
	// Limit the dialog to half the screen height
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Example: on a 1920 px tall screen, a root of 960 px or more is fixed at 960 px;
		// otherwise it wraps its content. This runs on every focus change and needs root from
		// onCreate.
		int hight = mContext.getResources().getDisplayMetrics().heightPixels;
		if (root.getHeight() >= hight / 2) {
			int px = hight / 2;
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(width,
					px);
			root.setLayoutParams(ps);
		} else {
			int width = mContext.getResources().getDisplayMetrics().widthPixels;
			LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(width,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			root.setLayoutParams(ps);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_story_toylist);
		root = (View) findViewById(R.id.root);
		tv_title = (TextView) findViewById(R.id.tv_title);
		listview = (ListView) findViewById(R.id.listView);
		// Inflated with no parent, then attached as the list footer below.
		foot = LayoutInflater.from(mContext).inflate(
				R.layout.toylist_loading, null);
		View img_animation = foot.findViewById(R.id.img_animation);
		// The footer's background must be an AnimationDrawable for this cast to succeed.
		AnimationDrawable aniDraw = (AnimationDrawable) img_animation.getBackground();
		aniDraw.start();
		listview.addFooterView(foot);
		// A null placeholder goes first so the adapter can render the phone row ahead of the
		// devices.
		if (isNeedPhone) {
			deviceList.add(null);
		}
		// A one-time copy of the device manager's list; later device changes don't reach this
		// dialog.
		deviceList.addAll(JojoDeviceManager.getInstance().getJojoDeviceList_List());
		listview.setAdapter(new V2ToyListAdapter(mContext,deviceList,isDownload));
		listview.setOnItemClickListener(this);
		btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
		// An explicit title is centred; derived titles keep the layout's own gravity.
		if (title != null) {
			tv_title.setText(title);
			tv_title.setGravity(Gravity.CENTER);
		} else if (object != null) {
			if (object instanceof Story) {
				if (((Story) object).getColl() != null
						&& !Utils.isEmpty(((Story) object).getColl().getTitle())) {
					tv_title.setText("单曲："
							+ ((Story) object).getTitle()
							+ "-《"
							+ ((Story) object).getColl().getTitle()
							+ "》");
				} else {
					tv_title.setText("单曲："
							+ ((Story) object).getTitle());
				}
			}else if(object instanceof Coll){
				tv_title.setText("专辑：《"+((Coll) object).getTitle()+"》");
			}
		}
		btn_shutdown.setOnClickListener(this);
	}

	/**
	 * Only stores the value, so it affects the dialog only when called before onCreate runs.
	 */
	public void setDialogTitle(String title) {
		this.title = title;
	}
	
	public void setOnCancelClickListener(View.OnClickListener cancel){
		this.cancelClickListener = cancel;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// Clicks on the loading footer are ignored
		if(arg1!=foot){
			// Dismisses first, then hands the row's item to the listener, cast to IDevice.
			dismiss();
			if (listener != null) {
				listener.onItemClick((IDevice) arg0.getItemAtPosition(arg2));
			}
		}
		
	}

	public onItemClickListener getListener() {
		return listener;
	}

	public void setListener(onItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives the chosen row's item as an IDevice.
	 */
	public interface onItemClickListener {
		void onItemClick(IDevice device);
	}

}
