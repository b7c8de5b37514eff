/*
 * Switches the course page between a store list and a my-courses list, both held as child
 * fragments in one container and chosen by two radio buttons. A customized FragmentPagerAdapter is
 * driven by hand rather than by a ViewPager. Each newly checked button calls instantiateItem,
 * setPrimaryItem and finishUpdate in that order, which adds or reattaches the chosen fragment,
 * hides the previous one and commits at once. The static JojoApplication.isNeedSwitchToMyCourse
 * flag and the turn-to-my-course listener, registered between onResume and onPause, let other code
 * force the my-courses tab.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import com.ralneza.jojo.app.ITurnToMyCourseListener;
import com.ralneza.jojo.app.JojoApplication;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

/**
 * 课程主页面
 */
public class MainCourseFragment extends BaseFragment implements ITurnToMyCourseListener{
	
	private FrameLayout mContainer;
	private RadioButton rb_course_store;//课程商店
	private RadioButton rb_course_mine;//我的课程
	
	private FragmentManager mFragmentManager;
    /**
     * Pending transaction shared by the adapter overrides. instantiateItem or destroyItem creates
     * it lazily, and only finishUpdate commits and clears it, so setPrimaryItem relies on one of
     * the first two having run before it.
     */
    private FragmentTransaction mCurTransaction = null;
	/**
	 * Fragment currently shown. It starts as a fresh store fragment that is never added, and
	 * setPrimaryItem replaces it with the fragment actually placed in the container.
	 */
	private Fragment mCurrentPrimaryItem = new CourseTypeStoreListFragment();
	/**
	 * 适配器
	 */
	private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getFragmentManager()) {
		
		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment;
			switch (position) {
			case R.id.rb_course_store:
				fragment = new CourseTypeStoreListFragment();
				break;
			case R.id.rb_course_mine:
				fragment = new CourseTypeMineListFragment();
				break;
			default:
				fragment = new CourseTypeStoreListFragment();
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 2;
		}

        // Looks up the fragment by its tag. If the child manager still has it, it is reattached;
        // otherwise getItem creates it and it is added under that tag, so each button gets at most
        // one instance. The default getItemId returns the position, so the tag is the container
        // id, a colon and the button id. The previous primary is hidden and the new one shown
        // here, but only setPrimaryItem updates mCurrentPrimaryItem.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            final long itemId = getItemId(position);

            // Do we already have this fragment?
            String name = makeFragmentName(container.getId(), itemId);
            Fragment fragment =  mFragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                mCurTransaction.attach(fragment);
            } else {
            	fragment = getItem(position);
                mCurTransaction.add(container.getId(), fragment,
                        makeFragmentName(container.getId(), itemId));
            }
            if (fragment != mCurrentPrimaryItem) {
                mCurrentPrimaryItem.setUserVisibleHint(false);
                mCurTransaction.hide(mCurrentPrimaryItem);
                mCurTransaction.show(fragment);
            }

            return fragment;
        }

        // Queues a detach in the same pending transaction; the fragment stays in the manager under
        // its tag, so instantiateItem can reattach it.
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            mCurTransaction.detach((Fragment)object);
        }

        // The position argument is ignored; callers pass 0. When the fragment differs from the
        // current primary, the old one is hidden, the new one is shown and then recorded as
        // primary; a repeated call with the same fragment does nothing.
        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        	Fragment fragment = (Fragment)object;
            if (fragment != mCurrentPrimaryItem) {
                if (mCurrentPrimaryItem != null) {
                	mCurTransaction.hide(mCurrentPrimaryItem);
                	mCurTransaction.show(fragment);
                }
                if (fragment != null) {
                	mCurTransaction.show(fragment);
                }
                mCurrentPrimaryItem = fragment;
            }
        }

        // Commits and then executes the pending transaction at once, so the swap is done before
        // the checked-change callback returns; clearing the field makes the next switch begin a
        // new transaction.
        @Override
        public void finishUpdate(ViewGroup container) {
            if (mCurTransaction != null) {
                mCurTransaction.commit();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }
    };
	
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
    		@Nullable Bundle savedInstanceState) {
    	View view = inflater.inflate(R.layout.main_course_base_fragment, container,false);
    	// Must be set before initView, because initView checks a button, and that can start a
    	// fragment swap through this manager.
    	mFragmentManager = getChildFragmentManager();

    	initView(view);

    	return view;
    }

    @Override
    public void onResume() {
    	super.onResume();
    	// A pending request from elsewhere selects my courses; the flag is cleared right after so
    	// it applies to one resume only.
    	if(JojoApplication.isNeedSwitchToMyCourse){
    		rb_course_mine.setChecked(true);
    	}
    	//用完立刻置为否
    	JojoApplication.isNeedSwitchToMyCourse=false;
    	// Registered only while resumed; onPause removes it.
    	JojoApplication.getInstance().addTurnToMyCourseListener(this);
    }

	@Override
	public void onPause() {
		super.onPause();
		JojoApplication.getInstance().removeTurnToMyCourseListener(this);
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    }
    
    private void initView(View view) {
    	mContainer=(FrameLayout)view.findViewById(R.id.container);
    	rb_course_store = (RadioButton) view.findViewById(R.id.rb_course_store);
    	rb_course_mine = (RadioButton) view.findViewById(R.id.rb_course_mine);
    	rb_course_store.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked button acts, and the unchecked callback is ignored. It
				// records a Umeng event, then runs the three adapter steps in the order the
				// adapter needs.
				if(isChecked){
					MobclickAgent.onEvent(getActivity(), "Store_count");
					Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, rb_course_store.getId());
	            	mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
	            	mFragmentPagerAdapter.finishUpdate(mContainer);
				}
			}
		});
    	rb_course_mine.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					MobclickAgent.onEvent(getActivity(), "Course_count");
					Fragment fragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainer, rb_course_mine.getId());
	            	mFragmentPagerAdapter.setPrimaryItem(mContainer, 0, fragment);
	            	mFragmentPagerAdapter.finishUpdate(mContainer);
				}
			}
		});
    	
    	// Selects the store tab at start. CompoundButton calls the listener only on a state
    	// change, so this adds the store fragment only when the layout leaves the button
    	// unchecked.
    	rb_course_store.setChecked(true);
    }
    
    /**
     * Builds tags of the form container id, colon, button id, so instantiateItem can find a
     * fragment it added earlier.
     */
    private String makeFragmentName(int viewId, Long id) {
        return viewId + ":" + id;
    }

	/**
	 * Reads the same static flag as onResume but does not clear it; true selects my courses and
	 * false selects the store.
	 */
	@Override
	public void onTurnToMyCourse() {
		if(JojoApplication.isNeedSwitchToMyCourse){
    		rb_course_mine.setChecked(true);
    	}else{
    		rb_course_store.setChecked(true);
    	}
	}
}
