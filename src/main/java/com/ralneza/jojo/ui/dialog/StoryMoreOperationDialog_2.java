/*
 * Shows a bottom-anchored menu for one item of type T (a story, a collection, a user folder or
 * anything else), as a grid of operations under either a title line or a volume seek bar. The
 * constructors only store state. onCreate inflates the layout, chooses the grid's data source, and
 * builds the title from the object's type. Taps on the close button or on a grid item dismiss the
 * dialog first and then call the registered callback. Seek bar events go unchanged to the outside
 * listener. Title, progress and maximum are kept in fields, so their setters work before or after
 * onCreate.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.resource.model.UserOmnibus;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.adapter.OpertionDialogAdapter;
import com.brinovel.JoJoStory.R;

import java.util.List;

public class StoryMoreOperationDialog_2<T> extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener,android.widget.SeekBar.OnSeekBarChangeListener {
	private List<DialogItem> mItemList;
	private onItemClickListener listener;
	private TextView tv_title;
	private Button btn_shutdown;
	private GridView gridview;
	private OpertionDialogAdapter<T> adapter;
	private Context mContext;
	private T object;
	private String title;
	private DialogType mDialogType;
	private SeekBar v2_seekbar_volum;
	private View view_volum;
	private View.OnClickListener cancelClickListener;
	private SeekBar.OnSeekBarChangeListener seekChangeListener;
	
	/**
	 * Progress kept for onCreate, so setProgress can be called before the seek bar exists.
	 */
	private int volum;
	/**
	 * Seek bar maximum, 100 unless setMaxProgress changes it, applied in onCreate.
	 */
	private int maxVolum = 100;

	/**
	 * With this constructor mItemList stays null, so the adapter builds its own items from
	 * dialogType, and notifyDataChange cannot be used.
	 */
	public StoryMoreOperationDialog_2(Context mContext, T object,
			DialogType dialogType) {
		super(mContext, R.style.Theme_CustomDialog);
		this.mContext = mContext;
		mDialogType = dialogType;
		this.object = object;
		// Anchors the window to the bottom of the screen so it opens as a bottom sheet.
		getWindow().setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * The list is kept by reference; notifyDataChange later clears and refills this same list
	 * object.
	 */
	public StoryMoreOperationDialog_2(Context mContext, T object,List<DialogItem> mItemList,String title,
			DialogType dialogType) {
		super(mContext, R.style.Theme_CustomDialog);
		this.mContext = mContext;
		this.mItemList = mItemList;
		this.object = object;
		this.mDialogType = dialogType;
		this.title = title;
		getWindow().setGravity(Gravity.BOTTOM);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_story_more);
		View root = (View) findViewById(R.id.root);
		// Stretches the root to the full screen width, with wrapped height.
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		LinearLayout.LayoutParams ps = new LinearLayout.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(ps);

		tv_title = (TextView) findViewById(R.id.tv_title);
		v2_seekbar_volum = (SeekBar)findViewById(R.id.v2_seekbar_volum);
		v2_seekbar_volum.setOnSeekBarChangeListener(this);
		view_volum = (View)findViewById(R.id.view_volum);
		gridview = (GridView) findViewById(R.id.gridview);
		// The volume bar replaces the title while something is playing
		switch (mDialogType) {
		case Playing_Phone:
		case Playing_Toy:
			view_volum.setVisibility(View.VISIBLE);
			tv_title.setVisibility(View.GONE);
			break;

		default:
			view_volum.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			break;
		}
		// An explicit item list takes precedence; otherwise the adapter derives its items from the
		// dialog type.
		if (mItemList != null) {
			adapter = new OpertionDialogAdapter<T>(mContext,object,mItemList);
		}else{
			adapter = new OpertionDialogAdapter<T>(mContext, object,mDialogType);
		}
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
		v2_seekbar_volum.setProgress(volum);
		v2_seekbar_volum.setMax(maxVolum);
		// An explicit title wins. Otherwise the title comes from the object: a Story titled A in a
		// collection titled B gives "单曲：A-《B》", and with no collection or an empty collection
		// title it gives "单曲：A". A type not listed leaves the layout's default text.
		if (title != null) {
			tv_title.setText(title);
		} else if (object instanceof Story) {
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
		}else if (object instanceof UserOmnibus.UserFolder){
			tv_title.setText("宝宝专辑：《" + ((UserOmnibus.UserFolder) object).getFolderName() + "》");
		}
		btn_shutdown.setOnClickListener(this);
	}
	
	/**
	 * Also updates the view when called after onCreate; before it, onCreate picks up the stored
	 * title.
	 */
	public void setDialogTitle(String title) {
		this.title = title;
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	public void setOnCancelClickListener(View.OnClickListener cancel) {
		this.cancelClickListener = cancel;
	}

	public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener seekChangeListener) {
		this.seekChangeListener = seekChangeListener;
	}

	/**
	 * Stored as well, so a value set before onCreate is applied when the seek bar is created.
	 */
	public void setProgress(int progress) {
		volum = progress;
		if (v2_seekbar_volum != null) {
			v2_seekbar_volum.setProgress(progress);
		}
	}
	
	public void setMaxProgress(int max){
		maxVolum = max;
		if (v2_seekbar_volum != null) {
			v2_seekbar_volum.setMax(max);
		}
	}

	/**
	 * Dismisses before calling cancelClickListener, so the callback runs with the dialog already
	 * closing.
	 */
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only a non-null item dismisses the dialog and reaches the listener; a null item leaves
		// it open.
		DialogItem item = (DialogItem)parent.getItemAtPosition(position);
		if (item != null) {
			dismiss();
			if (listener != null) {
				listener.onItemClick(parent, view, position, id);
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
	 * Chooses the header in onCreate and, without an explicit list, the grid's items.
	 */
	public static enum DialogType {
		Normal, Favorite, download, ximalaya, Omnibus, UserFolder,Normal_NoColl,Playing_Toy,Playing_Phone; 
	}

	/**
	 * Gets the raw grid click; the receiver reads the item from parent by position.
	 */
	public interface onItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * Forwards every progress change, including the one from setProgress, with fromUser telling
	 * them apart.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		if (this.seekChangeListener != null) {
			this.seekChangeListener.onProgressChanged(seekBar, progress,
					fromUser);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		if (this.seekChangeListener != null) {
			this.seekChangeListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (this.seekChangeListener != null) {
			this.seekChangeListener.onStopTrackingTouch(seekBar);
		}
	}
	
	/**
	 * Needs the list constructor, because mItemList is null otherwise. The contents are replaced
	 * in place and then the adapter is asked to redraw.
	 */
	public void notifyDataChange(List<DialogItem> ItemList) {
		mItemList.clear();
		mItemList.addAll(ItemList);
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

}
