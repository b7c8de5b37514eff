/*
 * Shows a source image in a crop view locked to a square and, on confirm, saves a 300 by 300
 * scaled copy of the crop as test.png in the avatar cache directory. The source is the "photo"
 * bitmap argument or, failing that, the "path" argument loaded through LocalImageLoader. After a
 * successful save, the "isupload" argument (default true) chooses between opening
 * UserAvatarImageScanFragment with the saved file's path and finishing the activity. The back
 * button pops the fragment back stack, or finishes the activity when the stack is empty.
 */
package com.ralneza.jojo.ui.fragment;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.ralneza.jojo.app.util.BitmapUtil;
import com.ralneza.jojotoy.localimage.cropper.CropImageView;
import com.ralneza.jojotoy.localimage.scan.LocalImageLoader;
import com.brinovel.JoJoStory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class UserAvatarCropperImageFragment extends Fragment
{

	private CropImageView CropImageView;
	private ImageButton left_button;
	private Button right_button;
	Bitmap bitmap;
	/**
	 * Filled with the screen width and height in initView and handed to loadBigImage as the target
	 * size.
	 */
	private Point mPoint = new Point(0, 0);
    private Bitmap croppedImage;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.control_localimage_avatar_cropper, container, false);
		initTitleView(view);
		initView(view);
		return view;
	}

	private void initTitleView(View view)
	{
		left_button = (ImageButton) view.findViewById(R.id.left_button);
		right_button = (Button) view.findViewById(R.id.right_button);

		left_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// An empty back stack means this fragment is the activity's first screen, so
				// leaving it closes the activity.
				if (getActivity().getSupportFragmentManager().getBackStackEntryCount() == 0)
				{
					getActivity().finish();
				}
				else
				{
					getActivity().getSupportFragmentManager().popBackStack();
				}

			}
		});

		right_button.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The crop is scaled to 300 by 300 before saving, so the saved avatar has that
				// size whatever area was selected.
				croppedImage = CropImageView.getCroppedImage();
				Bitmap bitmap=BitmapUtil.zoomImage_2(croppedImage, 300, 300);
				saveMyBitmap("test", bitmap);
				// saveMyBitmap deletes the file on an IO error, so a missing file here means the
				// save failed and the flow stops.
				if (!new File(getAvatarCachePath() + "/test.png").exists())
				{
					return;
				}

				// With no arguments at all, the file is saved but the screen stays open and
				// nothing else happens.
				if (getArguments() != null)
				{
					boolean isupload=getArguments().getBoolean("isupload", true);
					if (isupload)
					{
						Fragment fragment=new UserAvatarImageScanFragment();
						Bundle bundel=new Bundle();
						bundel.putString("path", getAvatarCachePath()+"/test.png");
						fragment.setArguments(bundel);
						getActivity().getSupportFragmentManager().beginTransaction()
						.addToBackStack(null)
						.replace(R.id.v2_main_container, fragment).commit();
					}
					else
					{
						getActivity().finish();
					}
				
				}

			}
		});

	}

	private void initView(View view)
	{
		int width = this.getActivity().getWindowManager().getDefaultDisplay().getWidth();
		int hight = this.getActivity().getWindowManager().getDefaultDisplay().getHeight();
		mPoint.set(width, hight);
		CropImageView = (CropImageView) view.findViewById(R.id.CropImageView);

		CropImageView.setFixedAspectRatio(true);
		if (getArguments() != null
				&& getArguments().getParcelable("photo") != null)
		{
			bitmap=getArguments().getParcelable("photo");
			CropImageView.setImageBitmap(bitmap);
		}
		else if (getArguments() != null
				&& getArguments().getString("path") != null)
		{
			// The key given to the loader is the path argument with "xbig" appended as it stands.
			String path = getArguments().getString("path") + "xbig";
			bitmap = LocalImageLoader.getInstance()
					.loadBigImage(path, mPoint, new LocalImageLoader.NativeImageCallBack()
					{

						@Override
						public void onImageLoader(Bitmap bitmap, String path)
						{
							// A bitmap delivered later through this callback replaces whatever was
							// set below, including the placeholder.
							CropImageView.setImageBitmap(bitmap);
						}
					});
			// A null or recycled immediate result shows the "no picture" drawable until the
			// callback delivers an image.
			if (bitmap == null || bitmap.isRecycled())
			{
				CropImageView.setImageResource(R.drawable.friends_sends_pictures_no);
			}
			else
			{
				CropImageView.setImageBitmap(bitmap);
			}
		}

		// A 10:10 ratio with the fixed ratio set above keeps the crop frame square.
		CropImageView.setAspectRatio(10, 10);

	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Only the source image in `bitmap` is recycled here, and not one passed in as "photo".
		// `croppedImage` is left alone.
		if (bitmap!=null&&!bitmap.isRecycled()
				&&(getArguments()==null||bitmap!=getArguments().getParcelable("photo")))
		{
			bitmap.recycle();
			bitmap=null;
		}
		// Runs after the recycle step so the released source bitmap can be collected.
		System.gc();
		
	}
	
	/**
	 * Creates ralneza/jojotoy/avatar under external storage one level at a time. mkdir results are
	 * ignored, so the path is returned even if creation failed.
	 */
	public String getAvatarCachePath()
	{
		String companypath = Environment.getExternalStorageDirectory()
				.getPath() + "/ralneza";
		File dir = new File(companypath);
		if (!dir.exists())
			dir.mkdir();

		String purepath = companypath + "/jojotoy";
		File pureir = new File(purepath);
		if (!pureir.exists())
			pureir.mkdir();

		String path = purepath + "/avatar";
		File file = new File(path);
		if (!file.exists())
			file.mkdir();
		return path;
	}

	/**
	 * Any existing file is replaced. The quality value does not matter for PNG. On an IO error the
	 * file is removed, so the caller can check whether it exists.
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap)
	{
		File f = new File(getAvatarCachePath() + "/" + bitName + ".png");
		try
		{
			if (f.exists())
			{
				f.delete();
			}
			f.createNewFile();
			FileOutputStream fOut = new FileOutputStream(f);
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			f.delete();
		}
	}


}
