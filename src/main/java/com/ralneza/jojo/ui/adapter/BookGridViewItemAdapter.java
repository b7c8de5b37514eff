/*
 * Drives a RecyclerView grid of books, with optional header and footer views around the book
 * cells. Positions run headers first, then one cell per book, then footers, and every index
 * calculation relies on the two counts kept beside the header and footer lists. getItemViewType
 * returns the position itself, so onCreateViewHolder receives the position as viewType. It uses
 * that value to pick the matching header or footer view, or else inflates a book cell. Book cells
 * load their cover through Volley and report clicks to the listener set with
 * setOnItemClickListener, as indices into the data list.
 */
package com.ralneza.jojo.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.resource.model.Book;
import com.brinovel.JoJoStory.R;

import java.util.ArrayList;
import java.util.List;

public class BookGridViewItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context mcontext;
	private List<Book> mDataList;

	private List<View> mHeaderList = new ArrayList<>();
	private List<View> mFooterList = new ArrayList<>();
    private onItemClickListener onItemClickListener;

	/**
	 * Each count stays equal to the size of its list. The add and remove methods change it only
	 * when the list actually changes, so null views and duplicates are ignored.
	 */
	private int mHeaderCount = 0;
	private int mFootCount = 0;

	public BookGridViewItemAdapter(Context context, List<Book> dataList) {
		mcontext = context;
		mDataList = dataList;
	}

	public void addHeaderView(View headerView) {
		if (headerView != null && !mHeaderList.contains(headerView)) {
			mHeaderList.add(headerView);
			mHeaderCount++;
		}
	}


	public void removeHeaderView(View headerView) {
		if (headerView != null && mHeaderList.contains(headerView)) {
			mHeaderList.remove(headerView);
			mHeaderCount--;
		}
	}

	public void addFootView(View footView) {
		if (footView != null && !mFooterList.contains(footView)) {
			mFooterList.add(footView);
			mFootCount++;
		}
	}

	public void removeFootView(View footView) {
		if (footView != null && mFooterList.contains(footView)) {
			mFooterList.remove(footView);
			mFootCount--;
		}
	}

	public boolean isHeaderView(int position) {
		return mHeaderCount != 0 && position < mHeaderCount;
	}

	public boolean isBottomView(int position) {
		// A position is a footer once it is past every header and book. For example, with 2
		// headers, 6 books and 1 footer, position 8 is the footer.
		return mFootCount != 0 && position >= (mHeaderCount + getContentItemCount());
	}


	public int getContentItemCount() {
		return mDataList.size();
	}

	@Override
	public int getItemCount() {
		return mHeaderCount + getContentItemCount()+ mFootCount;
	}

    @Override
    public int getItemViewType(int position) {
		// Every position is its own view type, so the pool never gives a holder made for one
		// position to another. onCreateViewHolder depends on this to read the position back from
		// viewType.
		return  position;
    }

    @Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// 如果是头部
		if (mHeaderCount != 0 && viewType < mHeaderCount) {
			holder = new HeaderViewHolder(mHeaderList.get(viewType));
		} else if (mFootCount != 0 && viewType >= (mHeaderCount+getContentItemCount())) {
			// The footer index is the position minus the headers and books. For example, with 1
			// header and 5 books, viewType 6 picks mFooterList.get(0).
			holder = new BottomViewHolder(mFooterList.get(viewType- (mHeaderCount+getContentItemCount())));
		} else {
			View view = LayoutInflater.from(mcontext).inflate(R.layout.gridview_story_classify_item, parent, false);
			holder = new MyViewHolder(view);
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof MyViewHolder) {
			// The book index leaves out the headers. It is captured by the click listener, so
			// clicks report the index into mDataList, not the adapter position.
			final int tempposition = position - mHeaderCount;
			final Book item = mDataList.get(tempposition);
			if (item != null) {
				((MyViewHolder)holder).img_item.setErrorImageResId(R.drawable.bc_jojo_1_1);
				((MyViewHolder)holder).img_item.setDefaultImageResId(R.drawable.bc_jojo_1_1);
				((MyViewHolder)holder).img_item.setImageUrl(mDataList.get(tempposition).getIcon(), RequestImageManager.getImageLoader());
				((MyViewHolder)holder).tv_item.setText(mDataList.get(tempposition).getTitle());
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onItemClickListener != null) {
							onItemClickListener.onItemClick(tempposition);
						}
					}
				});
			}
			// Book cells are handled in rows of three. The first cell of each row gets a left
			// margin, the third gets a right margin and a mirrored bookshelf image, and the middle
			// one stays as inflated. For example, book index 5 gives 5 % 3 = 2, a right-hand cell.
			if (tempposition % 3 == 0) {
				((MyViewHolder)holder).img_bookshelf.setScaleType(ImageView.ScaleType.MATRIX);
				// The cast requires the RecyclerView to be laid out by a GridLayoutManager; any
				// other layout manager makes it throw ClassCastException.
				GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) ((MyViewHolder)holder).itemView.getLayoutParams();
				lp.leftMargin = mcontext.getResources().getDimensionPixelSize(R.dimen.view_common_padding_small_10);
				((MyViewHolder)holder).itemView.setLayoutParams(lp);
			} else if (tempposition % 3 == 2) {
				((MyViewHolder)holder).img_bookshelf.setScaleType(ImageView.ScaleType.MATRIX);
				((MyViewHolder)holder).img_bookshelf.setRotationY(180);
				GridLayoutManager.LayoutParams lp = (GridLayoutManager.LayoutParams) ((MyViewHolder)holder).itemView.getLayoutParams();
				lp.rightMargin = mcontext.getResources().getDimensionPixelSize(R.dimen.view_common_padding_small_10);
				((MyViewHolder)holder).itemView.setLayoutParams(lp);
			}
		}
	}

	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	public static class BottomViewHolder extends RecyclerView.ViewHolder {
		public BottomViewHolder(View itemView) {
			super(itemView);
		}
	}

	public class MyViewHolder  extends RecyclerView.ViewHolder{
		public NetworkImageView img_item;
		public TextView tv_item;
		public ImageView img_bookshelf;

		public MyViewHolder(View view) {
			super(view);
			img_item = (NetworkImageView) view.findViewById(R.id.img_item);
			tv_item = (TextView) view.findViewById(R.id.tv_item);
			img_bookshelf = (ImageView)view.findViewById(R.id.img_bookshelf);

		}
	}

	/**
	 * Receives the index into the data list, with the headers already subtracted.
	 */
	public  interface onItemClickListener{
		public void onItemClick(int position);
	}

	/**
	 * 设置监听接口
	 */
	public void setOnItemClickListener(onItemClickListener listener){
		this.onItemClickListener = listener;
	}

	/**
	 * 得到点击接口
	 */
	public onItemClickListener getOnItemClickListener(){
	 return onItemClickListener;
	}
}
