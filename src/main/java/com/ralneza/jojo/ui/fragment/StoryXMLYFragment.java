/*
 * Lists the tags that the Ximalaya open SDK returns for category "6", and on a tap replaces the
 * container_ fragment with a StoryXMLYAlbumFragment for that tag. onCreateView builds a plain
 * ListView backed by listData through XMLYTagsAdapter. It then starts the tag request, whose
 * callback refills listData and refreshes the adapter.
 */
package com.ralneza.jojo.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.ui.adapter.XMLYTagsAdapter;
import com.brinovel.JoJoStory.R;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.category.CategoryList;
import com.ximalaya.ting.android.opensdk.model.tag.Tag;
import com.ximalaya.ting.android.opensdk.model.tag.TagList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 喜马拉雅-按标签筛选专辑
 */
public class StoryXMLYFragment extends BaseFragment {

    private XMLYTagsAdapter adapter;
    /**
     * Shared with the adapter by reference and refilled in place when the tag request succeeds.
     */
    private List<Tag> listData = new ArrayList<Tag>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listview = new ListView(getActivity());
        adapter = new XMLYTagsAdapter(listData, getActivity());
        listview.setAdapter(adapter);

        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header, so each position maps directly to a Tag.
                Tag tag = (Tag) parent.getItemAtPosition(position);
                StoryXMLYAlbumFragment fragment = new StoryXMLYAlbumFragment();
                Bundle bundle = new Bundle();
                bundle.putString("tagname", tag.getTagName());
                fragment.setArguments(bundle);

                // Commits without addToBackStack, so the tag list is not kept on the fragment back
                // stack.
                getFragmentManager().beginTransaction().replace(R.id.container_, fragment).commit();

                // Echoes the chosen tag name as a toast.
                JojoApplication.getInstance().showToast(tag.getTagName());
            }
        });

        // 获取喜马拉雅的标签
        getChildTags();
        return listview;
    }

    /**
     * Requests the SDK's category list with no parameters. Both callbacks discard the outcome.
     */
    private void getXimaCategories() {
        Map<String, String> map = new HashMap<String, String>();
        CommonRequest.getCategories(map, new IDataCallBack<CategoryList>() {
            @Override
            public void onSuccess(CategoryList object) {
            };

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    /**
     * Asks for tags of category "6" with type "0". The results land in listData.
     */
    private void getChildTags() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("category_id", "6");
        map.put("type", "0");
        CommonRequest.getTags(map, new IDataCallBack<TagList>() {
            @Override
            public void onSuccess(TagList object) {
                // Clears before adding, so a repeated successful request replaces the tags instead
                // of duplicating them.
                listData.clear();
                List<Tag> list = object.getTagList();
                listData.addAll(list);
                adapter.notifyDataSetChanged();
            };

            @Override
            public void onError(int code, String message) {
                // On failure only a toast is shown, and listData keeps whatever it held before.
                JojoApplication.getInstance().showToast("获取标签失败");
            }
        });
    }

}
