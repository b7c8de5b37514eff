/*
 * Shows one group of local image paths, passed in the "data" string list argument, in a grid and
 * routes a tapped image onward. When the "come" argument is "qr", the tapped path goes to a QR
 * scan fragment added over this one. Otherwise it goes to the avatar cropper, which replaces this
 * fragment and inherits the "isupload" flag. The title follows the same "come" check, and the back
 * button pops the fragment stack or finishes the activity when the stack is empty.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojotoy.localimage.scan.ChildAdapter;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ClassName:UserAvartarLocalImageGroupFragment Function: 修改头像 分组图片

 */
public class UserAvartarLocalImageGroupFragment extends Fragment {

	private GridView mGridView;
	private List<String> list = new ArrayList<String>();
	private ChildAdapter adapter;
	private MyLanucherTitleViewWidget titleView;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.control_localimage_grid, container, false);
		initTitleView(view);
		mGridView = (GridView) view.findViewById(R.id.child_grid);
		
		
		
		// Cleared before refilling so a recreated view does not show the paths twice.
		list.clear();
		list.addAll(getArguments().getStringArrayList("data"));
		adapter = new ChildAdapter(getActivity(), list, mGridView);
		mGridView.setAdapter(adapter);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id){
            	
            if(getArguments().getString("come")!=null&&getArguments().getString("come").equals("qr")){
            	
            	final String path=(String) parent.getItemAtPosition(position);
            	Fragment fragment = new FamilyScanQRFragment();
				Bundle bundel = new Bundle();
				bundel.putString("path",path);
				fragment.setArguments(bundel);
				
				// Added rather than replaced, under the back-stack name "scan", so this grid stays
				// underneath the scanner.
				getActivity().getSupportFragmentManager().beginTransaction()
				.addToBackStack("scan")
				.add(R.id.v2_main_container, fragment)
				.commit();
				
            }else{
            	
                String path=(String) parent.getItemAtPosition(position);
				Fragment fragment = new UserAvatarCropperImageFragment();
			    Bundle bundel = new Bundle();
			    // An absent flag defaults to true, the same default the hosting activity uses.
			    bundel.putBoolean("isupload", getArguments().getBoolean("isupload", true));
				bundel.putString("path", path);
				fragment.setArguments(bundel);
				
				getActivity().getSupportFragmentManager().beginTransaction()
					.addToBackStack(null)
					.replace(R.id.v2_main_container, fragment)
					.commit();
            	
            }
            }
        });
		
		
		
		
		
		return view;
	}

	private void initTitleView(View view) {
		titleView = (MyLanucherTitleViewWidget) view
				.findViewById(R.id.control_setting_tite);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		if(getArguments().getString("come")!=null&&getArguments().getString("come").equals("qr")){
			 titleView.SetTitleText("扫描家庭圈二维码");
		}else{
			 titleView.SetTitleText("修改头像");
		}
		titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {

			@Override
			public void onClick(View button) {

				// With nothing on the back stack this is the activity's first fragment, so the
				// activity is closed instead.
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
					getActivity().finish();
				} else {
					getActivity().getSupportFragmentManager().popBackStack();
				}

			}
		});
	}
}
