/*
 * Loads a story list from the server through V3FMHelper each time onGetData runs and shows it.
 * Failures are passed to the base class's error display under the top-story tag, and its menus and
 * title fit a plain list with no collections.
 */
package com.ralneza.jojo.ui.fragment;

import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.resource.helper.FMTag;
import com.ralneza.jojo.resource.helper.V3FMHelper;
import com.ralneza.jojo.resource.model.Story;
import com.ralneza.jojo.ui.adapter.DialogItem;
import com.ralneza.jojo.ui.dialog.StoryMoreOperationDialog_2;

import java.util.ArrayList;
import java.util.List;

public class StoryHotListFragment extends StoryListFragment {
	@Override
	protected void onGetData() {
		// Nothing is cached here: every call sends a new request, and the adapter only changes
		// once the callback runs.
		V3FMHelper.getInstance().getStoryList(8,new V3FMHelper.IBaseListener<List<Story>>() {
			@Override
			public void onSuccess(BaseResult<List<Story>> result) {
				showSuccessView(result.getData(), null);
			}
			@Override
			public void onFailure(int errorcode) {
				// The failure goes to the base error view tagged TOP_STORY_LIST, so error-code
				// handling can tell this list apart from others.
				showGetDataFailed(FMTag.TOP_STORY_LIST, errorcode);
			}
		}, this);
	}
	@Override
	protected StoryMoreOperationDialog_2.DialogType getDialogType() {
		return StoryMoreOperationDialog_2.DialogType.Normal_NoColl;
	}
	@Override
	protected List<DialogItem> getPlayAllMoreDialogItems() {
		List<DialogItem> list = new ArrayList<DialogItem>();
		list.add(new DialogItem(DialogItem.DialogItemType.ADD_OMNIBUS));
		list.add(new DialogItem(DialogItem.DialogItemType.CHECK_DEVICE));
		list.add(new DialogItem(DialogItem.DialogItemType.DOWNLOAD_PHONE));
		return list;
	}
	@Override
	protected String getPlayAllDialogTitle() {
		return "热门";
	}
}
