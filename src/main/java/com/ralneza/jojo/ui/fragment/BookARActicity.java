/*
 * Runs the AR picture-book reader. It reads a JSON book description from the directory passed as
 * the "bookinfo" extra, shows a first-run guide or the scanning overlay, and starts the AR
 * session. When initialization reports back, it adds the GL camera view and starts the camera.
 * Each tracking update then switches the overlay between its scanning and recognized looks, maps a
 * detected target name to a page by page id or AR id, and asks BookPlayManager to play that page.
 * mCurrentBookPage keeps a page from restarting, and isStarted holds updates back until the
 * overlay views exist.
 */
package com.ralneza.jojo.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.ralneza.ar.vuforia.sdk.ARControl;
import com.ralneza.ar.vuforia.sdk.ARException;
import com.ralneza.ar.vuforia.sdk.ARSession;
import com.ralneza.ar.vuforia.sdk.utils.VuforiaGLView;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.JojoConfig;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.play.helper.BookPlayManager;
import com.ralneza.jojo.play.helper.IBookPlayListener;
import com.ralneza.jojo.resource.model.ARTbook;
import com.brinovel.JoJoStory.R;
import com.vuforia.CameraDevice;
import com.vuforia.State;
import com.vuforia.Trackable;
import com.vuforia.TrackableResult;
import com.vuforia.Vuforia;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BookARActicity extends Activity implements ARControl,
		IBookPlayListener {

	private static final String LOGTAG = "ImageTargetsActivity";

	ARSession vuforiaAppSession;

	private BookARRenderer mRenderer;

	/**
	 * Pages parsed from Tbook.conf. A page's index in this list is the position passed to
	 * playPage, and the whole list is handed to playBook.
	 */
	List<ARTbook.BookPageInfo> bookPages = new ArrayList();
	private GestureDetector mGestureDetector;

	boolean mIsDroidDevice = false;

	private RelativeLayout mUILayout;
	private VuforiaGLView mGlView;

	private ImageView img_overlay;

	private ImageView img_overlay_sanning;

	private TextView tv_overlay_tips_1;

	private TextView tv_overlay_tips_2;

	private View guidView;

	private ImageButton btn_shutdown;

	AlphaAnimation alphaAnimation;
	TranslateAnimation translate;
	AlphaAnimation alphaAnimation2;
	AnimationSet animationSet;

	private AlertDialog mErrorDialog;
	public static final int CMD_BACK = -1;
	public static final int CMD_EXTENDED_TRACKING = 1;
	public static final int CMD_AUTOFOCUS = 2;
	public static final int CMD_FLASH = 3;
	public static final int CMD_CAMERA_FRONT = 4;
	public static final int CMD_CAMERA_REAR = 5;
	public static final int CMD_DATASET_START_INDEX = 6;

	private String bookinfo;

	private BookPlayManager bookPlayManager;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Pauses the application-wide player if it is playing, before this screen's own
		// BookPlayManager starts playing pages.
		if (JojoApplication.getInstance().getPlayManager().isPlaying())
			JojoApplication.getInstance().getPlayManager().pause();

		bookinfo = getIntent().getStringExtra("bookinfo");
		// Needs bookinfo to be read first, because it builds the config path from that directory.
		// On failure it shows the error dialog and leaves tbook null and bookPages empty.
		genTestBookInfo();

		// On the first AR visit the guide is shown and isStarted stays false, so onVuforiaUpdate
		// ignores frames until the guide's OK button creates the overlay views that method
		// updates.
		if (JojoConfig.getInstance().getBookARIsFirst()) {
			isStarted = false;
			addGuidView();
		} else {
			isStarted = true;
			startLoadingAnimation();
		}

		// Do application initialization
		vuforiaAppSession = new ARSession(this, null);
		// The result arrives later through onInitARDone, and the GL view and renderer are only
		// created there.
		vuforiaAppSession.initAR(this, 0);

		mGestureDetector = new GestureDetector(this, new GestureListener());

		mIsDroidDevice = Build.MODEL.toLowerCase().startsWith("droid");

		bookPlayManager = new BookPlayManager();
		// Registers this activity as a playback listener; onDestroy removes it before releasing
		// the manager.
		bookPlayManager.addIBookPlayListener(this);

	}

	// Process Single Tap event to trigger autofocus
	private class GestureListener extends
			GestureDetector.SimpleOnGestureListener {
		// Used to trigger autofocus one second after a tap
		private final Handler autofocusHandler = new Handler();

		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true from onDown lets the detector keep receiving the gesture, so
			// onSingleTapUp can fire.
			return true;
		}

		// Process a single tap event to trigger autofocus
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// Each tap posts a one-shot autofocus trigger 1000 ms later; nothing here sets the
			// continuous mode from onInitARDone back.
			autofocusHandler.postDelayed(new Runnable() {
				public void run() {
					boolean result = CameraDevice.getInstance().setFocusMode(
							CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO);

					if (!result)
						Log.e("SingleTapUp",
								"Unable to trigger focus");
				}
			}, 1000L);

			return true;
		}
	}

	@Override
	protected void onResume() {
		Log.d(LOGTAG, "onResume");
		super.onResume();

		try {
			vuforiaAppSession.resumeAR();
		} catch (ARException e) {
			// Errors are only logged, and the activity stays open.
			Log.e(LOGTAG, e.getString());
		}

		// Resume the GL view:
		if (mGlView != null) {
			// mGlView stays null until AR initialization succeeds, so a resume before that skips
			// this block.
			mGlView.setVisibility(View.VISIBLE);
			mGlView.onResume();
		}
	}

	// Callback for configuration changes the activity handles itself
	@Override
	public void onConfigurationChanged(Configuration config) {
		Log.d(LOGTAG, "onConfigurationChanged");
		super.onConfigurationChanged(config);

		vuforiaAppSession.onConfigurationChanged();
	}

	@Override
	@SuppressLint("NewApi")
	protected void onPause() {
		Log.d(LOGTAG, "onPause");
		super.onPause();
		// Forgetting the current page means the same target seen after resuming starts its page
		// again instead of being skipped.
		mCurrentBookPage = null;
		bookPlayManager.stop();

		if (mGlView != null) {
			mGlView.setVisibility(View.INVISIBLE);
			mGlView.onPause();
		}

		try {
			vuforiaAppSession.pauseAR();
		} catch (ARException e) {
			Log.e(LOGTAG, e.getString());
		}
	}

	@Override
	protected void onDestroy() {
		Log.d(LOGTAG, "onDestroy");
		super.onDestroy();

		try {
			vuforiaAppSession.stopAR();
		} catch (ARException e) {
			Log.e(LOGTAG, e.getString());
		}

		bookPlayManager.removeBookPlayListener(this);
		bookPlayManager.release();
		// Emptied and nulled after the session is stopped and playback released.
		bookPages.clear();
		bookPages = null;

		System.gc();
	}

	// Initializes AR application components.
	private void initApplicationAR() {
		// Create OpenGL ES view:
		int depthSize = 16;
		int stencilSize = 0;
		// The surface is made translucent only when Vuforia reports it needs an alpha channel; a
		// 16-bit depth buffer and no stencil buffer are requested.
		boolean translucent = Vuforia.requiresAlpha();

		mGlView = new VuforiaGLView(this);
		mGlView.init(translucent, depthSize, stencilSize);

		mRenderer = new BookARRenderer(this, vuforiaAppSession);

		mGlView.setRenderer(mRenderer);

	}

	private void addGuidView() {

		guidView = View.inflate(BookARActicity.this, R.layout.book_guid_view,
				null);
		guidView.findViewById(R.id.btn_ok).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clears the first-run flag, so later visits skip the guide and go
						// straight to the scanning overlay.
						JojoConfig.getInstance().setBookARIsFirst(false);
						((ViewGroup) (guidView.getParent())).removeView(guidView);
						guidView = null;

						// Only from here on may onVuforiaUpdate touch the overlay views, which
						// startLoadingAnimation creates.
						isStarted = true;
						startLoadingAnimation();

					}
				});
		addContentView(guidView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

	}

	private void startLoadingAnimation() {
		mUILayout = (RelativeLayout) View.inflate(this,
				R.layout.book_ar_camera_overlay, null);

		mUILayout.setVisibility(View.VISIBLE);

		img_overlay = (ImageView) mUILayout.findViewById(R.id.img_overlay);
		img_overlay_sanning = (ImageView) mUILayout.findViewById(R.id.img_overlay_sanning);
		btn_shutdown = (ImageButton) mUILayout.findViewById(R.id.btn_shutdown);
		btn_shutdown.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();

			}
		});
		tv_overlay_tips_1 = (TextView) mUILayout.findViewById(R.id.tv_overlay_tips_1);
		tv_overlay_tips_2 = (TextView) mUILayout.findViewById(R.id.tv_overlay_tips_2);
		tv_overlay_tips_2.setVisibility(View.INVISIBLE);
		img_overlay.setImageResource(R.drawable.fg_book_scanning);
		// One 3000 ms cycle: the scan line fades in over the first 1500 ms and fades out over the
		// next 1500 ms. Meanwhile it slides down from half to three times its own height. The set
		// restarts indefinitely.
		animationSet = new AnimationSet(true);
        alphaAnimation = new AlphaAnimation(0f, 1.0f);
        alphaAnimation.setDuration(1500);

        animationSet.addAnimation(alphaAnimation);

         alphaAnimation2 = new AlphaAnimation(1.0f, 0f); // Change alpha from fully visible to invisible
        alphaAnimation2.setDuration(1500);
        animationSet.addAnimation(alphaAnimation2);

        alphaAnimation2.setStartOffset(1500);

         translate = new TranslateAnimation(
	            Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
	            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 3.0f);
	        translate.setDuration(3000);


	        animationSet.addAnimation(translate);
	        animationSet.setRepeatCount(-1);
	        animationSet.setRepeatMode(Animation.RESTART);

	        // Keeps the scan line visible while the set runs and repeats, and hides it when the
	        // set ends.
	        animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					img_overlay_sanning.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					img_overlay_sanning.setVisibility(View.VISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					img_overlay_sanning.setVisibility(View.GONE);
				}
			});
	        img_overlay_sanning.startAnimation(animationSet);

		// Added as a full-screen layer; onInitARDone later raises it above the GL view.
		addContentView(mUILayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public boolean doLoadTrackersData() {
		Log.i("AR", bookinfo + File.separator + "Tbook.xml");
		// Loads the Tbook.xml target dataset from the book directory and then activates it. If
		// either step fails, false goes back to the session.
		if (!vuforiaAppSession.loadObjectTrackerData(bookinfo + File.separator
				+ "Tbook.xml", 2))
			return false;

		if (!vuforiaAppSession.activeObjectTrackerData(bookinfo
				+ File.separator + "Tbook.xml"))
			return false;

		return true;
	}

	@Override
	public boolean doUnloadTrackersData() {
		// Indicate if the trackers were unloaded correctly

		return vuforiaAppSession.unloadObjectTrackerData();
	}

	@Override
	public void onInitARDone(ARException e) {

		if (e == null) {
			initApplicationAR();

			// Lets the renderer draw; until then onDrawFrame returns without drawing.
			mRenderer.mIsActive = true;

			// Now add the GL surface view. It is important
			// that the OpenGL ES surface view gets added
			// BEFORE the camera is started and video
			// background is configured.
			addContentView(mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));

			// Sets the UILayout to be drawn in front of the camera
			if (mUILayout != null) {
				// addContentView stacks the GL view last, so the overlay and any guide still shown
				// must be raised above it.
				mUILayout.bringToFront();
				mUILayout.setBackgroundColor(Color.TRANSPARENT);
			}
			if (guidView != null) {
				guidView.bringToFront();
				// Gives the guide a half-opaque black backdrop over the camera image.
				guidView.setBackgroundColor(0x7f000000);
			}

			try {
				vuforiaAppSession
						.startAR(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT);
			} catch (ARException ex) {
				Log.e(LOGTAG, ex.getString());
			}

			// Continuous autofocus is set after the camera start attempt, even if that attempt
			// threw and was only logged.
			CameraDevice.getInstance().setFocusMode(
					CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
		} else {
			Log.e(LOGTAG, e.getString());
			// Initialization failure goes to a blocking dialog whose OK button closes the
			// activity.
			showInitializationErrorMessage(e.getString());
		}
	}

	public void showInitializationErrorMessage(String message) {
		final String errorMessage = message;
		// Posts to the UI thread, so it works from callbacks as well as from onCreate. Any earlier
		// dialog is dismissed, so only one is shown. Because the dialog cannot be cancelled, OK is
		// the only way out, and it finishes the activity.
		runOnUiThread(new Runnable() {
			public void run() {
				if (mErrorDialog != null) {
					mErrorDialog.dismiss();
				}

				// Generates an Alert Dialog to show the error message
				AlertDialog.Builder builder = new AlertDialog.Builder(
						BookARActicity.this);
				builder.setMessage(errorMessage)
						.setTitle(getString(R.string.INIT_ERROR))
						.setCancelable(false).setIcon(0)
						.setPositiveButton(getString(R.string.button_OK),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										finish();
									}
								});

				mErrorDialog = builder.create();
				mErrorDialog.show();
			}
		});
	}

	@Override
	public void onVuforiaUpdate(State state) {
		// Frames are ignored until the overlay exists, because the views below are created by
		// startLoadingAnimation.
		if (!isStarted)
			return;
		// No target in view: switch to the scanning look. The scan animation restarts only if an
		// earlier recognized frame cleared it, so it is not reset on every frame.
		if (state==null||state.getNumTrackableResults() == 0){
			tv_overlay_tips_2.setVisibility(View.INVISIBLE);
			tv_overlay_tips_1.setTextColor(getResources().getColor(R.color.common_content_secondary_white_color));
			img_overlay.setImageResource(R.drawable.fg_book_scanning);
			img_overlay_sanning.setVisibility(View.VISIBLE);
			if (img_overlay_sanning.getAnimation()==null) {
				animationSet.reset();
				img_overlay_sanning.startAnimation(animationSet);
			}
			// The prompt text is set only when the book config parsed; otherwise the layout's own
			// text stays.
			if(tbook!=null&&tbook.getTbook()!=null&&tbook.getTbook().getBookInfo()!=null)
				tv_overlay_tips_1.setText( "请将绘本放入框内等待识别");

			return;
		}
		// A target is in view: stop the scan line and show the recognized frame, the green tip and
		// the book name.
		img_overlay_sanning.setVisibility(View.GONE);
		if (img_overlay_sanning.getAnimation()!=null) {
			img_overlay_sanning.clearAnimation();
		}
		img_overlay.setImageResource(R.drawable.fg_book_scaned);
		tv_overlay_tips_2.setVisibility(View.VISIBLE);
		tv_overlay_tips_1
				.setTextColor(getResources().getColor(R.color.green));
		if(tbook!=null&&tbook.getTbook()!=null&&tbook.getTbook().getBookInfo()!=null)
			tv_overlay_tips_1
				.setText("正在伴读《" + tbook.getTbook().getBookInfo().getBookName()
						+ "》");
		int numResults = state.getNumTrackableResults();

		for (int i = 0; i < numResults; ++i) {
			TrackableResult result = state.getTrackableResult(i);
			Trackable trackable = result.getTrackable();
			String picId = trackable.getName();
			// If any reported target equals the page already started, the whole update returns. A
			// page held in view therefore plays once rather than restarting on each frame.
			if (!Utils.isEmpty(mCurrentBookPage)&&picId.equals(mCurrentBookPage)) {
				return;
			}

			// A target matches a page by the page id or by any non-empty AR id of that page.
			// Example: pages p1 and p2, where p2 has AR id x. A frame reporting x sets
			// mCurrentBookPage to x and calls playBook, then playPage(1).
			for (int j = 0; j < bookPages.size(); j++) {
				ARTbook.BookPageInfo bookPageInfo = bookPages.get(j);
				if (bookPageInfo.getId().equals(picId)) {
					Log.d("AR", "match a picture: " + picId);
					mCurrentBookPage = bookPageInfo.getId();
					// playBook gets the whole page list each time, before playPage selects the
					// index.
					bookPlayManager.playBook(bookinfo, bookPages);
					bookPlayManager.playPage(j);
					// break leaves only the page loop; the remaining results in the same frame are
					// still checked.
					break;
				}else{
					if (bookPageInfo.getARIds() != null) {
						boolean findIt=false;
						for (ARTbook.ARIds arIds : bookPageInfo.getARIds()) {
							if (!Utils.isEmpty(arIds.getARId()) && arIds.getARId().equals(picId) ) {
								findIt=true;
								// Stores the AR id that matched, the name later frames report.
								mCurrentBookPage = picId;
								bookPlayManager.playBook(bookinfo, bookPages);
								bookPlayManager.playPage(j);
								break;
							}
						}
						if(findIt)
							break;
					}
				}

			}// end for bookPage

		}// end for result
	}// end onVuforiaUpdate

	/**
	 * The tracker lifecycle callbacks delegate to ARSession's static object-tracker methods and
	 * pass their success back to the session.
	 */
	@Override
	public boolean doInitTrackers() {
		// Indicate if the trackers were initialized correctly
		return ARSession.initObjectTracker();
	}

	@Override
	public boolean doStartTrackers() {
		// Indicate if the trackers were started correctly
		return ARSession.startObjectTracker();
	}

	@Override
	public boolean doStopTrackers() {
		return ARSession.stopObjectTracker();
	}

	@Override
	public boolean doDeinitTrackers() {
		// Indicate if the trackers were deinitialized correctly

		return ARSession.deinitObjectTracker();
	}

	/**
	 * Every touch goes to the gesture detector, which turns single taps into delayed autofocus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Process the Gestures
		return mGestureDetector.onTouchEvent(event);

	}

	private ARTbook tbook;
/**
 * False while the first-run guide is up; set true once the scanning overlay has been inflated.
 */
private	boolean isStarted=false;
	private void genTestBookInfo() {
		try {
			InputStream is = new FileInputStream(bookinfo + File.separator
					+ "Tbook.conf");
			// Sizes the buffer from available() and decodes the bytes with the platform default
			// charset.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			String txt = new String(buffer);
			Log.i("Book", txt);
			// Only @Expose fields are read, so ARTbook members must carry that annotation to be
			// filled from the JSON.
			Gson gson = new GsonBuilder().serializeNulls()
					.excludeFieldsWithoutExposeAnnotation().create();

			tbook = gson.fromJson(txt, new TypeToken<ARTbook>() {
			}.getType());

			// A missing Tbook or page list throws here and is handled below like a read error.
			bookPages.addAll(tbook.getTbook().getPages());

		} catch (Exception e) {
			e.printStackTrace();
			showInitializationErrorMessage(e.toString());
		}
	}

	/**
	 * Target name of the page last started; null when none, and reset on pause.
	 */
	private String mCurrentBookPage;

	/**
	 * Playback callbacks are received but leave the overlay unchanged.
	 */
	@Override
	public void onPlayStart() {

	}

	@Override
	public void onPlayComplete(int pagePos, ARTbook.BookPageInfo bookPageInfo) {

	}

	@Override
	public void onPlayStop() {

	}

	@Override
	public void onBookPlayComplete() {

	}

	@Override
	public void onPlayError(Exception e) {

	}

	@Override
	public void onPlayPause(ARTbook.BookPageInfo bookPageInfo) {

	}

	@Override
	public void onPlayResume(ARTbook.BookPageInfo bookPageInfo) {

	}

}
