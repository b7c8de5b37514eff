/*
 * Shows the current playlist in a one-column grid within a bottom-anchored dialog sized to half
 * the screen height. The list is raw and can hold Story or StoryItem entries; notifyPlaying marks
 * exactly one of them as playing by clearing the flag on every entry of either type and then
 * setting it on the chosen index. The adapter is built over the dialog's own list, which
 * setPlayList refills in place. Row taps dismiss the dialog and pass the position to the
 * onItemClickListener, and the close button dismisses before calling the optional cancel listener.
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
import android.widget.TextView;

import com.ralneza.jojo.device.model.smartdevice.StoryItem;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.V2MusicPlayListAdapter;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class PlayingListDialog extends Dialog implements android.view.View.OnClickListener ,AdapterView.OnItemClickListener{

	private TextView tv_title;
	private GridView gridview;
	private Button btn_shutdown;
	private String title;
	/**
	 * Raw list shared by reference with the adapter; entries of any other type are kept but left
	 * untouched by notifyPlaying.
	 */
	private List storyList=new ArrayList();
	private Context mContext;
	LinearLayout root;
	
	private View.OnClickListener cancelClickListener;
	private V2MusicPlayListAdapter adapter;

	public PlayingListDialog(Context context,List list) {
		super(context,R.style.Theme_CustomDialog);
		mContext=context;
		storyList.addAll(list);
		adapter=new V2MusicPlayListAdapter(mContext,storyList);
		getWindow().setGravity(Gravity.BOTTOM);
	}
	public V2MusicPlayListAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(V2MusicPlayListAdapter adapter) {
		this.adapter = adapter;
	}
	/**
	 * Clears, copies the new entries and refreshes the adapter, so rows redraw from the same list
	 * object the adapter already holds.
	 */
	public void setPlayList(List  list){
		storyList.clear();	
		storyList.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	public void notifyPlaying(int index){ 
		// An out-of-range index throws from get after every flag has been cleared; the exception
		// is caught below and only printed, so no entry stays marked and the adapter is not
		// refreshed. E.g. index 5 on a 3-item list leaves all three unmarked.
		try {
			for (int i = 0; i < storyList.size(); i++) {
				if(storyList.get(i) instanceof Story){
					((Story) storyList.get(i)).setPlaying(false);
				}else if(storyList.get(i) instanceof StoryItem){
					((StoryItem) storyList.get(i)).setPlaying(false);
				}
			}
			if(storyList.get(index) instanceof Story){
				((Story) storyList.get(index)).setPlaying(true);
			}else if(storyList.get(index) instanceof StoryItem){
				((StoryItem) storyList.get(index)).setPlaying(true);
			}
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
 
	/**
	 * Runs on every focus change and resizes the root to the full width and half the display
	 * height; root is assigned in onCreate.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int hight = mContext.getResources().getDisplayMetrics().heightPixels;
		int px=hight/2;
		int width = mContext.getResources().getDisplayMetrics().widthPixels;
		root.setLayoutParams(new LinearLayout.LayoutParams(width,px));
		
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_story_more);
		
		root=(LinearLayout) findViewById(R.id.root);		
		tv_title=(TextView) findViewById(R.id.tv_title);
		gridview=(GridView) findViewById(R.id.gridview);
		gridview.setNumColumns(1);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(this);
		btn_shutdown=(Button) findViewById(R.id.btn_shutdown);
		tv_title.setText("播放列表");
		tv_title.setGravity(Gravity.CENTER);
		btn_shutdown.setOnClickListener(this);
		
	}
	public void setDialogTitle(String title) {
		this.title = title;
	}
	public void setOnCancelClickListener(  View.OnClickListener  cancelListener) {
		cancelClickListener = cancelListener;
	}
	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.btn_shutdown:
		
			dismiss();
			if (cancelClickListener != null) {
				cancelClickListener.onClick(view);
			}
			break;
		default:
			break;		
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View view, int position,
			long arg3) {
		dismiss();
		if(listener!=null)
			listener.onItemClick(position);
		
	}
    private onItemClickListener listener;
	public onItemClickListener getListener() {
		return listener;
	}
	public void setListener(onItemClickListener listener) {
		this.listener = listener;
	}




	public interface onItemClickListener {
		void onItemClick(int position);
	}
}
