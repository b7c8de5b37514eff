/*
 * Shows a reset password screen that displays the email address passed in the "email" argument.
 * The title bar's back button returns by popping the host activity's fragment back stack.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class UserReSetPasswordEmailFragment extends BaseFragment {

	private MyLanucherTitleViewWidget titleView;

	private TextView tv_email;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.v2_user_fragment_changepwd_email, container, false);
		initTitleView(view);
		initView(view);
		return view;
	}

	private void initTitleView(View view) {
		titleView = (MyLanucherTitleViewWidget) view.findViewById(R.id.title);
		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("重置密码");
		titleView.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
			@Override
			public void onClick(View button) {
				// Pops the most recent entry of the host activity's fragment manager, which brings
				// back the previous fragment.
				getActivity().getSupportFragmentManager().popBackStack();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initView(View view) {
		tv_email = (TextView) view.findViewById(R.id.tv_email);
		// Without arguments, the email view keeps the text from the layout.
		if (getArguments() !=null) {
		String userName = getArguments().getString("email");
		tv_email.setText(userName);
		}
	}
}
