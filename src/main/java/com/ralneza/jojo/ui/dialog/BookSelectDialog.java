/*
 * Shows a book's cover, title and publisher, and offers two download targets, an AR book and a
 * page-by-page electronic book, plus a store link. Tapping a target records the choice on the Book
 * with setDownForFlag (1 or 2) and starts its download. The dialog registers itself as the Book's
 * download listener, and every callback is posted through a Handler so view changes run on the
 * dialog's thread. Progress callbacks switch to the downloading panel. A successful download shows
 * a loading dialog. When unzipping finishes, the dialog starts the activity matching the stored
 * flag and closes.
 */
package com.ralneza.jojo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.RequestImageManager;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.resource.model.Book;
import com.ralneza.jojo.ui.fragment.BookARActicity;
import com.ralneza.jojo.ui.fragment.BookPagesActivity;
import com.brinovel.JoJoStory.R;

public class BookSelectDialog extends Dialog implements
		android.view.View.OnClickListener, Book.onFileDownLoadProgressListener {
	private Button btn_shutdown;
	private NetworkImageView img_book;
	private TextView tv_book_title;
	private TextView tv_book_publish;
	private TextView tv_download_prgress;
	private TextView tv_buy;
	// 正常界面
	private View view_normal;
	/**
	 * Panel shown in place of view_normal; showDownLoadView and showNormalView always flip both
	 * together, so only one of the two is visible at a time.
	 */
	private View view_downloading;

	private Button btn_ar_book;
	private Button btn_electronic_book;
	private Button btn_cancel_download;
	private ProgressBar progreddbar_download;
	private View.OnClickListener arClickListener;
	private View.OnClickListener electronicClickListener;
	private View.OnClickListener cancelClickListener;
	private View.OnClickListener buyBookClickListener;
	private View.OnClickListener shutDownClickListener;

	private Context mContext;
	private Book mBook;
	/**
	 * Read only in onUnZipSuccess; when true, the book activity is not started after unzipping,
	 * though the dialog still closes.
	 */
	private boolean isCancel = false;
	/**
	 * Bound to the Looper of the thread that constructs the dialog, so download callbacks from any
	 * thread are re-posted there before touching views.
	 */
	private Handler handler = new Handler();
	/**
	 * Shown after a download succeeds and dismissed when unzipping succeeds.
	 */
	LoadingDialog loadingdialog;

	public BookSelectDialog(Context context, Book book) {
		super(context, R.style.Theme_CustomDialog);
		mContext = context;
		mBook = book;
		loadingdialog = LoadingDialog.createDialog(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_book_select);
		btn_shutdown = (Button) findViewById(R.id.btn_shutdown);
		img_book = (NetworkImageView) findViewById(R.id.img_book);
		tv_book_title = (TextView) findViewById(R.id.tv_book_title);
		tv_book_publish = (TextView) findViewById(R.id.tv_book_publish);
		tv_download_prgress = (TextView) findViewById(R.id.tv_download_prgress);
		tv_buy = (TextView) findViewById(R.id.tv_buy);
		// Underlines the buy text so it reads as a link.
		tv_buy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_buy.getPaint().setAntiAlias(true);
		view_normal = findViewById(R.id.view_normal);
		view_downloading = findViewById(R.id.view_downloading);
		btn_ar_book = (Button) findViewById(R.id.btn_ar_book);
		btn_electronic_book = (Button) findViewById(R.id.btn_electronic_book);
		btn_cancel_download = (Button) findViewById(R.id.btn_cancel_download);
		progreddbar_download = (ProgressBar) findViewById(R.id.progreddbar_download);
		btn_ar_book.setOnClickListener(this);
		btn_electronic_book.setOnClickListener(this);
		btn_cancel_download.setOnClickListener(this);
		tv_buy.setOnClickListener(this);
		btn_shutdown.setOnClickListener(this);

		// Reopening the dialog for a book already downloading restores the progress panel; the
		// byte counts passed are 0, so the text shows zero over zero until the next progress
		// callback supplies real sizes.
		if (mBook.isDownloading()) {
			showDownLoadView(0, 0, mBook.getDownloadProgress() + 0);
		} else {
			showNormalView();
		}

		tv_book_title.setText(mBook.getTitle());
		tv_book_publish.setText(mBook.getPublish());
		img_book.setErrorImageResId(R.drawable.bc_jojo_1_1);
		img_book.setDefaultImageResId(R.drawable.bc_jojo_1_1);
		img_book.setImageUrl(mBook.getIcon(),
				RequestImageManager.getImageLoader());
		// Registered after all views are bound, so callbacks that arrive afterwards find them
		// non-null.
		mBook.setListener(this);
	}

	/**
	 * Switches to the downloading panel and shows current/total bytes formatted by
	 * Utils.bToString, with progress fed unchanged to the bar, whose range comes from the layout.
	 */
	public void showDownLoadView(int currentsize, int totlesize, int progress) {
		// Null checks let this run before onCreate has inflated the layout.
		if (view_downloading != null) {
			view_downloading.setVisibility(View.VISIBLE);
		}
		if (view_normal != null) {
			view_normal.setVisibility(View.GONE);
		}
		if (tv_download_prgress != null) {
			tv_download_prgress.setText("正在下载数据包："
					+ Utils.bToString(currentsize) + "/"
					+ Utils.bToString(totlesize));
		}
		if (progreddbar_download != null) {
			progreddbar_download.setProgress(0 + progress);
		}
	}

	/**
	 * 正常状态
	 */
	public void showNormalView() {
		if (view_downloading != null) {
			view_downloading.setVisibility(View.GONE);
		}
		if (view_normal != null) {
			view_normal.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Each external listener runs after the dialog's own handling of the same click, with the
	 * clicked view passed through.
	 */
	public void setARClickListener(View.OnClickListener ARListener) {
		this.arClickListener = ARListener;
	}

	public void setElectronicClickListener(View.OnClickListener listener) {
		this.electronicClickListener = listener;
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		this.cancelClickListener = listener;
	}

	public void setBuyBookClickListener(View.OnClickListener listener) {
		this.buyBookClickListener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 关闭
		case R.id.btn_shutdown:
			dismiss();
			break;
		case R.id.btn_ar_book:
			// With too little storage, a toast is shown and nothing else happens: no flag, no
			// download, no external listener.
			if(!Utils.isEnoughStorageSize()){
				JojoApplication.getInstance().showToast("手机存储空间不足");
				break;
			}
			// Flag 1 later selects BookARActicity in onUnZipSuccess; flag 2 selects
			// BookPagesActivity.
			mBook.setDownForFlag(1);
			mBook.startDownload();
			if (arClickListener != null) {
				arClickListener.onClick(v);
			}
			break;
		case R.id.btn_electronic_book:
			if(!Utils.isEnoughStorageSize()){
				JojoApplication.getInstance().showToast("手机存储空间不足");
				break;
			}
			mBook.setDownForFlag(2);
			mBook.startDownload();
			if (electronicClickListener != null) {
				electronicClickListener.onClick(v);
			}
			break;
		case R.id.btn_cancel_download:
			// Dismissing first makes isShowing false, so progress and success callbacks still
			// queued skip their view updates.
			dismiss();
			mBook.stopDownload();
			if (cancelClickListener != null) {
				cancelClickListener.onClick(v);
			}
			break;
		case R.id.tv_buy:
			dismiss();

			// Opens the store address through a generic ACTION_VIEW intent, leaving the choice of
			// handler to the system.
			Intent intent_store = new Intent();
			intent_store.setAction("android.intent.action.VIEW");
			Uri content_storeurl = Uri.parse("http://shop.example");
			intent_store.setData(content_storeurl);
			mContext.startActivity(intent_store);

			if (buyBookClickListener != null) {
				buyBookClickListener.onClick(v);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onDownLoadFailed(String msg) {
		// The failure message is ignored; returning to the normal panel lets the user pick a
		// target again.
		handler.post(new Runnable() {

			@Override
			public void run() {
				JojoApplication.getInstance().showToast("下载绘本失败");
				showNormalView();
			}
		});
	}

	@Override
	public void onDownloadProgress(final int currentsize, final int totlesize,
			final int progress) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Progress that arrives after the dialog is closed is dropped.
				if (isShowing()) {
					showDownLoadView(currentsize, totlesize, progress);
				}
			}
		});
	}

	@Override
	public void onDownLoadSuccess(String path) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (isShowing()) {

					showNormalView();
					// A second post queues the loading dialog behind the panel switch; the
					// isShowing check avoids showing it twice.
					handler.post(new Runnable() {

						@Override
						public void run() {
							if(!loadingdialog.isShowing()){
								loadingdialog.show();
							}
						}
					});

				}
			}
		});
	}

	/**
	 * Unzip progress is not displayed; the loading dialog covers this phase.
	 */
	@Override
	public void onUnZip(int progress) {

	}

	@Override
	public void onUnZipSuccess() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// The loading dialog is dismissed whether or not the dialog is still showing, so
				// it cannot outlive the flow.
				loadingdialog.dismiss();
				if (isShowing() && !isCancel ) {
					
					// A flag other than 1 or 2 starts no activity, but the dialog is still
					// dismissed below.
					if (mBook.getDownForFlag() == 1) {
						Intent intent = new Intent(mContext, BookARActicity.class);
						// The "bookinfo" extra carries the Book's cache file path to the reader
						// activity.
						intent.putExtra("bookinfo", mBook.getCacheFizePath());
						mContext.startActivity(intent);
					}else if (mBook.getDownForFlag() == 2) {
						Intent intent = new Intent(mContext, BookPagesActivity.class);
						intent.putExtra("bookinfo", mBook.getCacheFizePath());
						mContext.startActivity(intent);
					}
				}
				dismiss();
			}
		});
	}

	public boolean isCancel() {
		return isCancel;
	}

	public void setCancel(boolean isCancel) {
		this.isCancel = isCancel;
	}

}
