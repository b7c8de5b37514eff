package com.ralneza.jojotoy.localimage.scan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.brinovel.JoJoStory.R;

import java.util.List;

/**
 * Square cells of one folder's images; getItem is the image path. Thumbnails load in the
 * background and are put in the cell that still shows that path, found in gridView by the
 * ImageView's tag.
 */
public class ChildAdapter extends BaseAdapter
{
	private final List<String> list;
	private final GridView mGridView;
	private final LayoutInflater mInflater;
	// Thumbnail size when the grid has not measured its columns yet
	private final int mDefaultSize;

	public ChildAdapter(Context context, List<String> list, GridView gridView)
	{
		this.list = list;
		this.mGridView = gridView;
		this.mInflater = LayoutInflater.from(context);
		mDefaultSize = (int) (100 * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public int getCount()
	{
		return list == null ? 0 : list.size();
	}

	@Override
	public String getItem(int position)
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
		ImageView mImageView;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.localimage_child_item, parent, false);
			mImageView = (ImageView) convertView.findViewById(R.id.localimage_child_image);
			convertView.setTag(mImageView);
		}
		else
		{
			mImageView = (ImageView) convertView.getTag();
		}

		// As tall as the column is wide, once the grid knows its column width.
		int size = mDefaultSize;
		int columnWidth = mGridView.getColumnWidth();
		if (columnWidth > 0)
		{
			size = Math.max(1, columnWidth - convertView.getPaddingLeft() - convertView.getPaddingRight());
			ViewGroup.LayoutParams lp = mImageView.getLayoutParams();
			if (lp.height != size)
			{
				lp.height = size;
				mImageView.setLayoutParams(lp);
			}
		}

		String path = getItem(position);
		mImageView.setTag(path);
		Bitmap bitmap = LocalImageLoader.getInstance().loadNativeImage(path, new Point(size, size),
				new LocalImageLoader.NativeImageCallBack()
				{
					@Override
					public void onImageLoader(Bitmap bitmap, String path)
					{
						// The cell may show another image by now, or be off screen.
						ImageView imageView = (ImageView) mGridView.findViewWithTag(path);
						if (imageView != null)
							imageView.setImageBitmap(bitmap);
					}
				});
		// Until it is loaded the cell shows the grey background.
		mImageView.setImageBitmap(bitmap);
		return convertView;
	}
}
