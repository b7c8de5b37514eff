package com.ralneza.jojotoy.localimage.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * Rows of image folders: each shows its first image, its name and how many images it holds.
 * Thumbnails load in the background and are put in the row that still shows that folder, found
 * in listView by the image path set as the ImageView's tag.
 */
public class LocalImageListAdapter extends BaseAdapter
{
	private final List<LocalImageBean> list;
	private final ListView mListView;
	private final LayoutInflater mInflater;
	private final Point mPoint;

	public LocalImageListAdapter(Context context, List<LocalImageBean> list, ListView listView)
	{
		this.list = list;
		this.mListView = listView;
		this.mInflater = LayoutInflater.from(context);
		// The 72dp thumbnail of localimage_group_item.
		int size = (int) (72 * context.getResources().getDisplayMetrics().density + 0.5f);
		mPoint = new Point(size, size);
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public LocalImageBean getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.localimage_group_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.localimage_group_image);
			viewHolder.mTextViewTitle = (TextView) convertView.findViewById(R.id.localimage_group_title);
			viewHolder.mTextViewCounts = (TextView) convertView.findViewById(R.id.localimage_group_count);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		LocalImageBean mImageBean = getItem(position);
		String path = mImageBean.getTopImagePath();
		viewHolder.mTextViewTitle.setText(mImageBean.getFolderName());
		viewHolder.mTextViewCounts.setText(mImageBean.getImageCounts() + "张");
		viewHolder.mImageView.setTag(path);

		Bitmap bitmap = LocalImageLoader.getInstance().loadNativeImage(path, mPoint,
				new LocalImageLoader.NativeImageCallBack()
				{
					@Override
					public void onImageLoader(Bitmap bitmap, String path)
					{
						// The row may show another folder by now, or be off screen.
						ImageView mImageView = (ImageView) mListView.findViewWithTag(path);
						if (mImageView != null)
							mImageView.setImageBitmap(bitmap);
					}
				});
		// Until it is loaded the row shows the grey background.
		viewHolder.mImageView.setImageBitmap(bitmap);
		return convertView;
	}

	private static class ViewHolder
	{
		ImageView mImageView;
		TextView mTextViewTitle;
		TextView mTextViewCounts;
	}
}
