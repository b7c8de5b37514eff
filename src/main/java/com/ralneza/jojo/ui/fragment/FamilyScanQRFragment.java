/*
 * Reads a family id from a QR code, either from live camera preview frames or from one image file,
 * then looks it up on the server before opening role selection. Frames are asked for one at a time
 * with one-shot preview callbacks; each goes to a single-thread decoder, and its result comes back
 * through handler to the main thread, which either asks for the next frame or starts findFamily.
 * The busy flag, shared by these steps, stops a new frame from being taken while a decode or
 * lookup runs. The camera is open only while a surface exists, the fragment is resumed and it is
 * top of its container; onPause, surfaceDestroyed, the back stack listener and openImageList close
 * it.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.family.helper.FamilyHelper;
import com.ralneza.jojo.family.helper.FamilyResponseStatusHelper;
import com.ralneza.jojo.family.helper.FamilyTag;
import com.ralneza.jojo.family.model.BaseResult;
import com.ralneza.jojo.family.model.FamilyInfoResult;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.ralneza.jojo.ui.dialog.LoadingDialog;
import com.brinovel.JoJoStory.R;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 扫描家庭圈二维码
 * The QR code holds just the family id (Utils.Create2DCode / genFamilyQR). Without arguments this
 * scans with the camera, and the title's "相册" opens the image list (come "qr"), whose pick adds
 * this fragment again with argument "path": that image is decoded instead. A found id is looked
 * up with familyBaseInfo, then FamilyJoinSelectRoleFragment opens with familyID, familyName and
 * isqr, like FamilyJoinHasIDFragment does for a typed id.
 */
public class FamilyScanQRFragment extends BaseFragment implements
		SurfaceHolder.Callback, Camera.PreviewCallback {

	/** Longer image sides are scaled down before decoding, to bound memory. */
	private static final int MAX_IMAGE_SIDE = 1024;

	private MyLanucherTitleViewWidget v2_family_title;
	private SurfaceView sv_scan_preview;
	private TextView tv_scan_tips;
	private LoadingDialog dialog;
	/** Image to decode; null or empty means camera mode. */
	private String path;

	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	/**
	 * True only when FOCUS_MODE_AUTO was chosen; it drives the focus loop and cancelAutoFocus on
	 * close.
	 */
	private boolean autoFocus;
	/**
	 * Set by the surface callbacks; openCamera needs the surface for setPreviewDisplay.
	 */
	private boolean hasSurface = false;
	/** True while a frame is decoded or a found id is looked up, so no new frame is asked for. */
	private boolean busy = false;
	/** Last id the server did not know, so the camera does not look it up again and again. */
	private String lastFailedId;

	/**
	 * Reused for every decode on the decoder thread and reset after each.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
	/** Decoding runs here, one image or frame at a time. */
	private ExecutorService decoder;
	/**
	 * Bound to the looper of the thread that creates the fragment; decode results and focus
	 * retries are posted through it so views are touched there.
	 */
	private Handler handler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_family_scan_qr, container, false);
		// No "path" argument leaves path null, which selects camera mode.
		if (getArguments() != null) {
			path = getArguments().getString("path");
		}
		// Restricts decoding to QR codes, reads their text as UTF-8, searches harder, and also
		// accepts light-on-dark codes.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.ALSO_INVERTED, Boolean.TRUE);
		reader.setHints(hints);
		// A new executor for each view, because onDestroyView shuts the previous one down and a
		// shut-down executor rejects new tasks.
		decoder = Executors.newSingleThreadExecutor();
		// Fields survive when the view is recreated from the back stack, so a flag left set by an
		// interrupted decode is cleared here.
		busy = false;

		dialog = LoadingDialog.createDialog(getActivity());
		// The user cannot dismiss it; the decode and lookup callbacks do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		tv_scan_tips = (TextView) view.findViewById(R.id.tv_scan_tips);
		sv_scan_preview = (SurfaceView) view.findViewById(R.id.sv_scan_preview);
		initTitleView(view);

		if (isCameraMode()) {
			tv_scan_tips.setText("将家庭圈二维码放入取景框内，即可自动扫描");
			sv_scan_preview.getHolder().addCallback(this);
			// Screens added over or popped from this one turn the camera off or on; removed again
			// in onDestroyView.
			getActivity().getSupportFragmentManager().addOnBackStackChangedListener(backStackListener);
		} else {
			sv_scan_preview.setVisibility(View.GONE);
			// Image mode needs no surface or camera, so decoding starts at once.
			decodeImage(path);
		}
		return view;
	}

	private void initTitleView(View view) {
		v2_family_title = (MyLanucherTitleViewWidget) view.findViewById(R.id.v2_family_title);
		v2_family_title.setTitleBackGround(R.drawable.bg_titlebar);
		v2_family_title.setTitleTextColor("#ff333333");
		v2_family_title.SetTitleText("扫描家庭圈二维码");
		v2_family_title.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener() {
					@Override
					public void onClick(View button) {
						// With nothing on the back stack this is the activity's first screen, so
						// back closes the activity.
						if (getActivity().getSupportFragmentManager()
								.getBackStackEntryCount() == 0) {
							getActivity().finish();
						} else {
							getActivity().getSupportFragmentManager().popBackStack();
						}
					}
				});
		if (isCameraMode()) {
			v2_family_title.SetRightButton("相册",
					new MyLanucherTitleViewWidget.OnRightButtonClickListener() {
						@Override
						public void onClick(View button) {
							openImageList();
						}
					});
		}
	}

	private boolean isCameraMode() {
		return Utils.isEmpty(path);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isCameraMode())
			updateCamera();
	}

	@Override
	public void onPause() {
		// The camera is released as soon as the fragment stops being in front, so it is free for
		// other users.
		closeCamera();
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		closeCamera();
		if (isCameraMode() && getActivity() != null) {
			getActivity().getSupportFragmentManager().removeOnBackStackChangedListener(backStackListener);
		}
		// Drops a pending focus retry and any decode result not yet delivered.
		handler.removeCallbacksAndMessages(null);
		// Interrupts a running decode; its result would be ignored anyway because getView() is
		// null by then.
		decoder.shutdownNow();
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// findFamily passes this fragment as the request tag, so this cancels its outstanding
		// lookups.
		FamilyHelper.getInstance().cancelAllByTag(this);
	}

	// ---------------相册--------------//

	/**
	 * Its group grid adds a new FamilyScanQRFragment with the picked "path". The camera stays off
	 * while those screens lie on top of this one.
	 */
	private void openImageList() {
		closeCamera();
		// The preview is hidden while the image list lies on top.
		sv_scan_preview.setVisibility(View.GONE);
		Fragment fragment = new UserAvatarLocalImageListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("come", "qr");
		fragment.setArguments(bundle);
		// Added rather than replaced, so this fragment and its view stay beneath the list; the
		// named back stack entry returns here on back, which fires backStackListener.
		getActivity().getSupportFragmentManager().beginTransaction()
				.addToBackStack("scan")
				.add(R.id.v2_main_container, fragment)
				.commit();
	}

	private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			// The listener can fire while the view is gone, when there is no preview to show.
			if (isAdded() && getView() != null)
				updateCamera();
		}
	};

	/**
	 * Screens are added on top of each other in v2_main_container, so the camera runs only while
	 * this fragment is the top one there and resumed.
	 */
	private void updateCamera() {
		if (isResumed() && isTopFragment()) {
			sv_scan_preview.setVisibility(View.VISIBLE);
			// Otherwise surfaceCreated opens it.
			if (hasSurface)
				openCamera();
		} else {
			closeCamera();
			sv_scan_preview.setVisibility(View.GONE);
		}
	}

	private boolean isTopFragment() {
		// The last added fragment in the list that sits in this fragment's container is taken as
		// the top one; an image list added over this scanner makes the result false.
		List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
		for (int i = fragments.size() - 1; i >= 0; i--) {
			Fragment fragment = fragments.get(i);
			if (fragment != null && fragment.isAdded() && fragment.getId() == getId())
				return fragment == this;
		}
		return false;
	}

	// ---------------相机--------------//

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Recorded even when the camera may not open yet, so updateCamera can open it later.
		hasSurface = true;
		if (isResumed() && isTopFragment())
			openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		// The camera must stop drawing into the surface before the surface goes.
		closeCamera();
	}

	private void openCamera() {
		// surfaceCreated, updateCamera and onResume can each call this; a second call is a no-op.
		if (camera != null)
			return;
		try {
			int count = Camera.getNumberOfCameras();
			if (count <= 0) {
				tv_scan_tips.setText("没有找到相机，请从相册选择二维码图片");
				return;
			}
			// The first back camera, else the first one.
			int cameraId = 0;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < count; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
					cameraId = i;
					break;
				}
			}
			// Read again for the chosen id, because when no back camera exists the loop leaves
			// info holding the last camera, not camera 0.
			Camera.getCameraInfo(cameraId, info);
			camera = Camera.open(cameraId);
			camera.setDisplayOrientation(getDisplayOrientation(info));
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Reset on each open, since the next camera may support different modes.
			autoFocus = false;
			// Continuous focus needs no help; plain auto focus needs the repeating focusRunnable.
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			} else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				autoFocus = true;
			}
			camera.setParameters(parameters);
			// Read back after setParameters, since frames are decoded with exactly these
			// dimensions.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
			camera.setPreviewDisplay(sv_scan_preview.getHolder());
			camera.startPreview();
			if (autoFocus)
				handler.post(focusRunnable);
			// Starts the frame loop; each decoded frame asks for the next.
			requestFrame();
		} catch (Exception e) {
			Log.e("FamilyScanQRFragment", "open camera failed", e);
			// Releases whatever part of the camera was opened before the failure.
			closeCamera();
			tv_scan_tips.setText("无法打开相机，请从相册选择二维码图片");
		}
	}

	private void closeCamera() {
		handler.removeCallbacks(focusRunnable);
		if (camera != null) {
			try {
				// Cleared before stopping so no frame is delivered to a closed camera.
				camera.setOneShotPreviewCallback(null);
				if (autoFocus)
					camera.cancelAutoFocus();
				camera.stopPreview();
			} catch (RuntimeException e) {
				Log.e("FamilyScanQRFragment", "stop camera failed", e);
			}
			// Released even when stopping failed, so the camera is never left held.
			camera.release();
			camera = null;
		}
	}

	/** Camera rotation relative to the screen, so the preview shows upright. */
	private int getDisplayOrientation(Camera.CameraInfo info) {
		int degrees = 0;
		switch (getActivity().getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// Example: a front camera mounted at 270 with the screen at 0 gives (360 - 270) % 360
			// = 90; a back camera at 90 with the screen at 90 gives 0.
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		return (info.orientation - degrees + 360) % 360;
	}

	/** Without continuous focus, focus again every 2 s. */
	private Runnable focusRunnable = new Runnable() {
		@Override
		public void run() {
			if (camera == null)
				return;
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera cam) {
						// The next focus is scheduled only after this one ends, so focus calls
						// never overlap; the loop stops once run finds no camera.
						handler.postDelayed(focusRunnable, 2000);
					}
				});
			} catch (RuntimeException e) {
				// autoFocus can throw while the camera is busy; it is simply tried again later.
				handler.postDelayed(focusRunnable, 2000);
			}
		}
	};

	private void requestFrame() {
		// A one-shot callback delivers a single frame, so nothing more arrives until this is
		// called again.
		if (camera != null && !busy)
			camera.setOneShotPreviewCallback(this);
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera cam) {
		if (data == null || camera == null || busy)
			return;
		// Set before handing off, so frames arriving meanwhile are dropped.
		busy = true;
		// Copied now, so a camera reopened with another size does not change what this frame is
		// decoded with.
		final int width = previewWidth;
		final int height = previewHeight;
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				String text = null;
				try {
					// QR codes read at any rotation, so the frame is used as it comes.
					text = decode(new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false));
				} catch (IllegalArgumentException e) {
					Log.e("FamilyScanQRFragment", "bad preview frame", e);
				}
				final String result = text;
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Cleared first so the requestFrame calls that follow are not blocked.
						busy = false;
						// With the view gone or the camera closed, no frame is asked for;
						// openCamera asks again when it reopens.
						if (getView() == null || camera == null)
							return;
						String familyID = result == null ? null : result.trim();
						// Example: a code holding an id the server reported unknown sets
						// lastFailedId to it, so seeing the same code again only asks for another
						// frame.
						if (Utils.isEmpty(familyID) || familyID.equals(lastFailedId)) {
							requestFrame();
						} else {
							findFamily(familyID);
						}
					}
				});
			}
		});
	}

	// ---------------图片--------------//

	private void decodeImage(final String imagePath) {
		tv_scan_tips.setText("正在识别二维码...");
		// Blocks camera frame requests while the image is decoded.
		busy = true;
		dialog.show();
		decoder.execute(new Runnable() {
			@Override
			public void run() {
				final String result = decodeFile(imagePath);
				handler.post(new Runnable() {
					@Override
					public void run() {
						busy = false;
						if (getView() == null)
							return;
						dialog.dismiss();
						String familyID = result == null ? null : result.trim();
						if (Utils.isEmpty(familyID)) {
							tv_scan_tips.setText("未识别到家庭圈二维码，请重新选择图片");
							// The tip stays on screen and the toast gives immediate notice.
							JojoApplication.getInstance().showToast("未识别到家庭圈二维码");
						} else {
							findFamily(familyID);
						}
					}
				});
			}
		});
	}

	/** Runs on the decoder thread. Null when the file is no image or holds no QR code. */
	private String decodeFile(String imagePath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// Reads only the size; outWidth stays 0 or below when the file is no decodable image.
			BitmapFactory.decodeFile(imagePath, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
				return null;
			int sample = 1;
			// Example: a 4000x3000 image gives 4000, then 2000, then 1000, so sample is 4 and the
			// bitmap is about 1000x750.
			while (Math.max(options.outWidth, options.outHeight) / sample > MAX_IMAGE_SIDE)
				sample *= 2;
			// Fresh options so this decode returns pixels, not just bounds.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
			if (bitmap == null)
				return null;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// RGBLuminanceSource takes one packed ARGB int per pixel.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			// The bitmap is no longer needed once its pixels are copied.
			bitmap.recycle();
			return decode(new RGBLuminanceSource(width, height, pixels));
		} catch (OutOfMemoryError e) {
			Log.e("FamilyScanQRFragment", "image too large: " + e);
			return null;
		} catch (RuntimeException e) {
			Log.e("FamilyScanQRFragment", "decode image failed", e);
			return null;
		}
	}

	/** Runs on the decoder thread; tries the second binarizer when the first finds nothing. */
	private String decode(LuminanceSource source) {
		try {
			// HybridBinarizer thresholds by local blocks; GlobalHistogramBinarizer uses one
			// threshold for the image and can succeed where the first fails.
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
		} catch (NotFoundException e) {
			try {
				return reader.decode(new BinaryBitmap(new GlobalHistogramBinarizer(source)), hints).getText();
			} catch (NotFoundException e2) {
				return null;
			}
		} finally {
			// Runs on success and failure alike, since the same reader is used for the next
			// decode.
			reader.reset();
		}
	}

	// ---------------家庭圈--------------//

	private void findFamily(final String familyID) {
		busy = true;
		tv_scan_tips.setText("正在查找家庭圈...");
		dialog.show();
		FamilyHelper.getInstance().familyBaseInfo(familyID,
				new FamilyHelper.IBaseCallBack<FamilyInfoResult>() {
					@Override
					public void onSuccess(BaseResult<FamilyInfoResult> result) {
						busy = false;
						if (getView() == null)
							return;
						dialog.dismiss();
						// A reply with no id is handled exactly as an unknown family, including
						// remembering the id.
						if (result.getData() == null || Utils.isEmpty(result.getData().getId())) {
							onFailure(FamilyResponseStatusHelper.NO_FAMILY_INFO);
							return;
						}
						openSelectRole(result.getData().getId(), result.getData().getName());
					}

					@Override
					public void onFailure(int errorcode) {
						busy = false;
						if (getView() == null)
							return;
						dialog.dismiss();
						// Only an unknown-family error remembers the id; any other error clears
						// it, so the same code is looked up again.
						lastFailedId = errorcode == FamilyResponseStatusHelper.NO_FAMILY_INFO ? familyID : null;
						FamilyResponseStatusHelper handle = new FamilyResponseStatusHelper(getActivity());
						handle.handleInfoByTextView(tv_scan_tips, FamilyTag.familyInfo, errorcode);
						// The camera goes on scanning for another code.
						requestFrame();
					}
				}, this);
	}

	/**
	 * The server's id and name go on, as from FamilyJoinHasIDFragment; a non-empty "isqr" marks
	 * the join as made by QR code.
	 */
	private void openSelectRole(String familyID, String familyName) {
		// Closed before leaving, as this fragment no longer shows the preview.
		closeCamera();
		Fragment fragment = new FamilyJoinSelectRoleFragment();
		Bundle bundle = new Bundle();
		bundle.putString("familyID", familyID);
		bundle.putString("familyName", familyName);
		// Any non-empty value marks a QR join.
		bundle.putString("isqr", "true");
		fragment.setArguments(bundle);
		// A lookup can finish after the activity has saved its state, where a plain commit would
		// throw.
		getActivity().getSupportFragmentManager()
				.beginTransaction().addToBackStack(null)
				.replace(R.id.v2_main_container, fragment).commitAllowingStateLoss();
	}
}
