/*
 * Shows the confirmation screen after a course purchase. It reads the course passed in the
 * "CourseCatalog" extra and shows its title. Its button is the only way out, since back is
 * disabled. The button sets the application-wide switch flag, notifies every registered my-course
 * listener, calls removeTempActivityList and finishes.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralneza.jojo.app.ITurnToMyCourseListener;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.resource.model.CommonCourseCatalog;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

public class CoursePaySuccessActivity extends BaseActivity {

	private Button btn_to_mycourse;
	private TextView tv_course_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_catalog_pay_success);
		// The extra must be present, because its title is read without a null check a few lines
		// below.
		CommonCourseCatalog courseCataLog = (CommonCourseCatalog)getIntent().getSerializableExtra("CourseCatalog");
		tv_course_name = (TextView)findViewById(R.id.tv_course_name);
		
		tv_course_name.setText("《" + courseCataLog.getTitle() + "》" + "\n已添加至你的课程");

		btn_to_mycourse = (Button)findViewById(R.id.btn_to_mycourse);
		btn_to_mycourse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {				
				// The flag is set to true before the listeners run, so they see it while handling
				// the call. The empty-list panel in the course list sets it to false instead.
				JojoApplication.isNeedSwitchToMyCourse = true;
				for(ITurnToMyCourseListener listener: JojoApplication.getInstance().getTurnToMyCourseListenerList()){
					listener.onTurnToMyCourse();
				}
				JojoApplication.getInstance().removeTempActivityList();
				finish();		
			}
		});
		
		initTitleView();
	}
	
	
	// back navigation is disabled on this screen
	@Override
	public void onBackPressed() {
	}
	
	private void initTitleView() {

		MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) findViewById(R.id.title);

		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		jojo_list_title.SetTitleText("购买课程");
		
	}

}
