/*
 * Lets the user type a story search and opens StoryBaseActivity with the chosen query. Below the
 * box it shows saved history, hot words from the server or live suggestions. query_list backs the
 * visible list and is refilled by initData, getHotWord and getSimpleWords. history_list is kept
 * separately: it is read from JojoConfig in initData and written back in onPause. Typing drives
 * the TextWatcher, which cancels this fragment's pending requests and then fetches hot words for
 * an empty box or suggestions otherwise. The search button, the keyboard search action and a list
 * tap all launch the same search and move the query to the front of history.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Coll;
import com.ralneza.jojo.resource.model.SearchResult;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.JojoFMSearchQueryListAdapter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StorySearchFragment extends Fragment{
	/**
	 * 搜索
	 */
	private ImageButton search_button;

	private LoadingDialog dialog;
	/**
	 * 输入搜索的关键字
	 */
	private EditText et_search;
	private TextView tv_history_tips;



	/**
	 * 联想词
	 */
	private List<String> query_list = new ArrayList<>();
	
	private ListView listview_search_query;
	private JojoFMSearchQueryListAdapter queryAdapter;

	/**
	 * Index 0 is the most recent search, and no entry appears twice. While history is on screen,
	 * query_list holds the same words, but a search reorders only this list, so a deleted row is
	 * removed from here by its word, not by its position.
	 */
	private List<String> history_list = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater,  ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.jojo_radio_search_list, container, false);
		initView(view);
		initTitleView(view);
		
		MobclickAgent.onEvent(getActivity(), "browser_Search");
		dialog = LoadingDialog.createDialog(getActivity());
		// Runs after initView, because it writes to queryAdapter, tv_history_tips and
		// listview_search_query, which initView creates.
		initData();
		return view;
	}
	
	private void initTitleView(View view){
		MyLanucherTitleViewWidget jojo_list_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.title);
		jojo_list_title.setTitleBackGround(R.drawable.bg_titlebar);
		jojo_list_title.setTitleTextColor("#ff333333");
		jojo_list_title.SetTitleText("搜索");
		jojo_list_title.SetLeftButton(R.drawable.btn_back_story, new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
            @Override
            public void onClick(View button) {
				// The keyboard is hidden only when some view holds focus; with no focused view
				// there is no window token to pass.
				if (getActivity().getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow( getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// With an empty back stack there is nothing to pop, so the activity is finished
				// instead.
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0) {
					getActivity().finish();
				} else
					getActivity().getSupportFragmentManager().popBackStack();
            }
		});

	}

	private void initData()
	{
		String  history_str = JojoConfig.getInstance().getFMSearchHistory();

		// An empty stored string means no history, and onPause writes exactly that when
		// history_list is empty. For example, "a,b" yields history ["a","b"], shown as the same
		// two rows.
		if (history_str != null && !history_str.equals(""))
		{
			String[] words = history_str.split(",");
			List<String> list = Arrays.asList(words);
			history_list.addAll(list);

			query_list.addAll(list);
			queryAdapter.notifyDataChanged(true);
		}

		// With no history the list stays hidden until hot words arrive; otherwise history is shown
		// under the history label.
		if(history_list.size() <= 0) {

			getHotWord();

		}else{
			tv_history_tips.setVisibility(View.VISIBLE);
			tv_history_tips.setText("历史记录：");

			listview_search_query.setVisibility(View.VISIBLE);
			queryAdapter.notifyDataChanged(true);
		}

	}

	private Handler handler = new Handler();

	@Override
	public void onPause() {
		super.onPause();

		StringBuffer s = new StringBuffer();

		// Joins entries with commas and no trailing separator, e.g. [b, a, c] becomes "b,a,c", the
		// format initData splits. Saving on every pause keeps reorderings and deletions.
		for (int i = 0; i < history_list.size(); i++)
		{
			s.append(history_list.get(i));

			if (i < history_list.size() - 1)
				s.append(",");

		}
		JojoConfig.getInstance().setFMSearchHistory(s.toString());

	}

	private void initView(View v){

		search_button = (ImageButton) v.findViewById(R.id.search_button);
		search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (getActivity().getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(
							getActivity().getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}

				// Both checks use the trimmed text, so all-space input counts as empty. The limit
				// applies to Utils.getWordCount, and anything above 32 is rejected.
				String query = et_search.getText().toString().trim();
				if (Utils.getWordCount(query.trim()) > 32) {
					JojoApplication.getInstance()
							.showToast("您输入的关键词太长了");
				} else if (Utils.isEmpty(query.trim())) {
					JojoApplication.getInstance().showToast(
							"请输入您想要搜索的关键词");
				} else {

					Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
					intent.putExtra("flag", "search_normal");
					intent.putExtra("queryStr", query);
					startActivity(intent);

					// Moves the query to index 0 without duplicating it: history [a, b, c] with
					// query "b" gives [b, a, c], and a new query "d" gives [d, a, b, c].
					// query_list is left untouched, so the visible rows don't reorder.
					if (!history_list.contains(query.trim())) {
						history_list.add(0, query.trim());
					} else {
						history_list.remove(query.trim());
						history_list.add(0, query.trim());
					}
				}

			}
		});
		et_search = (EditText) v.findViewById(R.id.et_search);
		tv_history_tips = (TextView) v.findViewById(R.id.tv_history_tips);

		listview_search_query = (ListView) v.findViewById(R.id.listview_search_query);

		tv_history_tips.setVisibility(View.GONE);
		listview_search_query.setVisibility(View.GONE);

		// The adapter reports a deletion by its row position in query_list.
		queryAdapter = new JojoFMSearchQueryListAdapter(getActivity(), query_list,true);
		queryAdapter.setWordDeleteListener(new JojoFMSearchQueryListAdapter.onHistoryWordDeleteListener() {
			@Override
			public void wordsdeleted(int position) {
				try{
					// Removes by position from query_list, then the same word from history_list,
					// because their orders can differ after a search. An out-of-range position is
					// caught and printed. Once the last history word is gone the list switches to
					// hot words.
					String word = query_list.remove(position);
					history_list.remove(word);
					queryAdapter.notifyDataSetChanged();

					if (history_list.size() <= 0)
						getHotWord();

				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		listview_search_query.setAdapter(queryAdapter);
		listview_search_query.setOnItemClickListener(query_click_listener);
		
		et_search.addTextChangedListener(et_watch);
		
		et_search.setOnEditorActionListener(new OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				// Only the keyboard's search action is handled and consumed; returning false for
				// any other action leaves the default handling in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					if (getActivity().getCurrentFocus() != null) {
						InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(
								getActivity().getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}

					String query = et_search.getText().toString().trim();
					if (Utils.getWordCount(query.trim()) > 32) {
						JojoApplication.getInstance()
								.showToast("您输入的关键词太长了");
					} else if (Utils.isEmpty(query.trim())) {
						JojoApplication.getInstance().showToast(
								"请输入您想要搜索的关键词");
					} else {

						Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
						intent.putExtra("flag", "search_normal");
						intent.putExtra("queryStr", query);
						startActivity(intent);

						// Same move-to-front of the query as the search button does.
						if (!history_list.contains(query.trim()) && !query.isEmpty()) {
							history_list.add(0, query.trim());
						} else {
							history_list.remove(query.trim());
							history_list.add(0, query.trim());
						}
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Set only while an item click writes its text into et_search, so the TextWatcher skips
	 * fetching suggestions for that change made by code.
	 */
	private boolean isAuto = false;
	private OnItemClickListener query_click_listener = new OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			if (getActivity().getCurrentFocus() != null) {
				InputMethodManager imm = (InputMethodManager) et_search.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(
						getActivity().getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
			// The tapped row may be a history word, a hot word or a suggestion title. It is
			// searched without the length and empty checks the button applies.
			final String query = ((String) parent.getItemAtPosition(position)).trim();
			isAuto = true;
			et_search.setText(query);
			isAuto = false;

			Intent intent = new Intent(getActivity(), StoryBaseActivity.class);
			intent.putExtra("flag", "search_normal");
			intent.putExtra("queryStr", query);
			startActivity(intent);
			if (!history_list.contains(query.trim()) && !query.isEmpty()) {
				history_list.add(0, query.trim());
			} else {
				history_list.remove(query.trim());
				history_list.add(0, query.trim());
			}
		}
	};

	
	private TextWatcher et_watch = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Runs before the isAuto check, so even a filled-in click cancels requests this
			// fragment started (it passes itself in getHotWord and getSimpleWords). This stops an
			// older response from replacing the list for newer text.
			V3FMHelper.getInstance().cancelRequest(StorySearchFragment.this);

			if (!isAuto) {
				// Clearing the box returns to hot words, not to history.
				if (s.toString().equals("")) {
					getHotWord();
				}else
					getSimpleWords(s.toString());
			}
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};
	private void getHotWord() {
		V3FMHelper.getInstance().getHotWordList(new V3FMHelper.IBaseListener<List<String>>() {
			@Override
			public void onSuccess(BaseResult<List<String>> result) {
				// Replaces whatever was shown, history rows included, while history_list itself
				// stays intact. On failure nothing changes.
				query_list.clear();
				query_list.addAll(result.getData());
				queryAdapter.notifyDataSetChanged();

				tv_history_tips.setVisibility(View.VISIBLE);
				tv_history_tips.setText("热门搜索：");

				listview_search_query.setVisibility(View.VISIBLE);
				queryAdapter.notifyDataChanged(false);
			}

			@Override
			public void onFailure(int errorcode) {

			}
		}, this);
	}
	private void getSimpleWords(String str) {
		V3FMHelper.getInstance().search(str, new V3FMHelper.IBaseListener<SearchResult>() {
			@Override
			public void onSuccess(BaseResult<SearchResult> result) {
				// Suggestions list story titles first, then collection titles, and a null list in
				// either group is skipped. For example, two stories and one collection give three
				// rows in that order.
				query_list.clear();

				List<Story> list_story = result.getData().getStory().getListData();
				List<Coll> list_coll = result.getData().getColl().getListData();
				if (list_story != null) {
					for (int i = 0; i < list_story.size(); i++) {
						query_list.add(list_story.get(i).getTitle());
					}
				}
				if (list_coll != null) {
					for (int i = 0; i < list_coll.size(); i++) {
						query_list.add(list_coll.get(i).getTitle());
					}
				}
				queryAdapter.notifyDataSetChanged();
				//进入搜索状态
				tv_history_tips.setVisibility(View.GONE);
				listview_search_query.setVisibility(View.VISIBLE);
				queryAdapter.notifyDataChanged(false);
			}

			@Override
			public void onFailure(int errorcode) {

			}
		}, this);
	}
}
