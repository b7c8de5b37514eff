/*
 * Lists Course items in a one-column grid inside a bottom-anchored dialog that takes half the
 * screen height. The dialog keeps its own copy of the courses, which the adapter reads, so
 * setPlayList refills that copy in place and notifies the adapter rather than swapping the list.
 * Tapping a row closes the dialog and reports only the row position to the onItemClickListener.
 * The close button dismisses the dialog and then calls the optional cancel listener.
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

import com.ralneza.jojo.resource.model.Course;
import com.ralneza.jojo.ui.adapter.CoursePlayListAdapter;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class PlayingCourseListDialog extends Dialog implements android.view.View.OnClickListener ,AdapterView.OnItemClickListener{

	private TextView tv_title;
	private GridView gridview;
	private Button btn_shutdown;
	private String title;
	/**
	 * Owned by the dialog and shared by reference with the adapter; it is only cleared and
	 * refilled, never reassigned, so the adapter keeps seeing current data.
	 */
	private List<Course> courseList=new ArrayList<Course>();
	private Context mContext;
	LinearLayout root;
	
	private View.OnClickListener cancelClickListener;
	private CoursePlayListAdapter adapter;

	public PlayingCourseListDialog(Context context,List<Course> list) {
		super(context,R.style.Theme_CustomDialog);
		mContext=context;
		// Copies the caller's entries, so later additions or removals in the caller's list do not
		// reach the dialog until setPlayList is called.
		courseList.addAll(list);
		adapter=new CoursePlayListAdapter(mContext,courseList);
		getWindow().setGravity(Gravity.BOTTOM);
	}
	public CoursePlayListAdapter getAdapter() {
		return adapter;
	}
	public void setAdapter(CoursePlayListAdapter adapter) {
		this.adapter = adapter;
	}
	public void setPlayList(List<Course>  list){
		courseList.clear();	
		// A null list just empties the playlist.
		if(list!=null){
		courseList.addAll(list);}
		adapter.notifyDataSetChanged();
	}
	


	
	public void notifyDataChanged(){
		adapter.notifyDataSetChanged();
	}

 
	/**
	 * Each focus change resizes the root to the full display width and half the display height,
	 * e.g. 1080 by 960 pixels on a 1080 by 1920 screen; integer division drops an odd pixel.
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
		tv_title.setText("播放课程列表");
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
