/*
 * Lets the user record a short alarm ringtone by holding a button, then play it back, redo it, or
 * confirm it. Touch events drive the recorder through a SoundMeter and an int flag, where 1 means
 * idle and 2 means recording. A one-second Timer counts recLen and redraws the recording panel, up
 * to a 60-second cap. Playback goes through a single MediaPlayer prepared by playMusic, and
 * playrunnable polls its progress every 500 ms on mHandler. Confirming returns the file name under
 * the "alarmname" extra with result code 30, and the three show methods switch which panels are
 * visible.
 */
package com.ralneza.jojo.ui.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.SoundMeter;
import com.ralneza.jojo.ui.customwidget.MyLanucherTitleViewWidget;
import com.brinovel.JoJoStory.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Timer;
import java.util.TimerTask;

public class ToysetAlarmRecordActivity extends BaseActivity implements View.OnClickListener,
		View.OnTouchListener
{

	private MyLanucherTitleViewWidget titleView;
	private View v2_view_no_record, v2_view_recording, v2_view_playing,v2_view_btn_hasrecord;
	private Button v2_btn_ok, btn_record_reset, btn_record_play;
	private TextView v2_tv_record_duration_1, v2_tv_record_duration_2;
	private ProgressBar v2_progreddbar_recording, v2_progreddbar_playing;
	private Button v2_btn_start_record;
	/**
	 * ispause marks a paused player. isStartPlay is true from prepare-and-start until completion
	 * or reset, and it decides whether a play press starts the file or toggles pause and resume.
	 */
	private boolean ispause = false, isStartPlay = false;
	private SoundMeter mSensor;
	private long startVoiceT, endVoiceT;
	/**
	 * 1 means idle and 2 means a press-and-hold recording is in progress; onTouch, onPause and the
	 * timer task all read and reset it.
	 */
	private int flag = 1;
	/**
	 * Bare file name made of "rec", the press time in milliseconds and ".amr"; getPath resolves it
	 * against the jojotoy folder on external storage.
	 */
	private String recordName = "";
	/**
	 * Stays true until OK is pressed or after a reset; the back paths only set a result when it is
	 * false.
	 */
	private boolean iscancel = true;
	/**
	 * Whole seconds counted by MyTimeTask ticks rather than by the wall clock; it is shown as the
	 * recording length.
	 */
	int recLen = 0;
	Timer timer;
	/**
	 * Created on the UI thread, so the delayed runnables posted here run on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v2_toy_set_alarm_record_activiy);

		initTitleView();
		initView();
		mSensor = new SoundMeter();

		// Ringtone of the alarm being edited. When it names an existing recording, the player is
		// prepared without starting, so only its duration is shown.
		recordName = getIntent().getStringExtra("alarminfo_ringtone");
		if (null == recordName || recordName.equals(""))
		{
			showNoRecord();
		} else
		{
			if (isRecExit(recordName))
			{
				playMusic(getPath(recordName), false);
			} else
			{
				showNoRecord();
			}
		}

	}

	private void initTitleView()
	{
		titleView = (MyLanucherTitleViewWidget) findViewById(R.id.add_alarm_title);

		titleView.setTitleBackGround(R.drawable.bg_titlebar);
		titleView.setTitleTextColor("#ff333333");
		titleView.SetTitleText("录音铃声");

		titleView.SetLeftButton(R.drawable.btn_back_story,
				new MyLanucherTitleViewWidget.OnLeftButtonClickListener()
				{

					@Override
					public void onClick(View button)
					{
						Intent data = new Intent();

						// Same rule as onBackPressed: leaving without OK returns no result data.
						if (!iscancel)
						{
							data.putExtra("alarmname", recordName);
							setResult(30, data);
						}

						finish();
					}
				});
	}

	/**
	 * One player serves the activity's whole lifetime; playMusic resets it for each new source and
	 * onDestroy releases it.
	 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/**
	 * Length of the prepared file as "mm:ss". It is filled in onPrepared and reused by every
	 * redraw of the playing panel.
	 */
	private String duration = "00:00";

	private void initView()
	{
		v2_view_no_record = findViewById(R.id.v2_view_no_record);
		v2_view_recording = findViewById(R.id.v2_view_recording);
		v2_view_playing = findViewById(R.id.v2_view_playing);
		v2_view_btn_hasrecord = findViewById(R.id.v2_view_btn_hasrecord);

		v2_btn_ok = (Button) findViewById(R.id.v2_btn_ok);
		btn_record_reset = (Button) findViewById(R.id.btn_record_reset);
		btn_record_play = (Button) findViewById(R.id.btn_record_play);

		v2_tv_record_duration_1 = (TextView) findViewById(R.id.v2_tv_record_duration_1);

		v2_progreddbar_recording = (ProgressBar) findViewById(R.id.v2_progreddbar_recording);
		v2_tv_record_duration_2 = (TextView) findViewById(R.id.v2_tv_record_duration_2);
		v2_progreddbar_playing = (ProgressBar) findViewById(R.id.v2_progreddbar_playing);
		v2_btn_start_record = (Button) findViewById(R.id.v2_btn_start_record);
		v2_btn_start_record.setOnTouchListener(this);
		v2_btn_ok.setOnClickListener(this);
		btn_record_reset.setOnClickListener(this);
		btn_record_play.setOnClickListener(this);
	}

	private void showNoRecord()
	{
		v2_view_no_record.setVisibility(View.VISIBLE);
		v2_btn_start_record.setVisibility(View.VISIBLE);
		v2_view_recording.setVisibility(View.GONE);
		v2_view_playing.setVisibility(View.GONE);
		v2_view_btn_hasrecord.setVisibility(View.GONE);
	}

	private void showHasRecord(String duration, int progress)
	{

		v2_view_no_record.setVisibility(View.GONE);
		v2_btn_start_record.setVisibility(View.GONE);
		v2_view_recording.setVisibility(View.GONE);
		v2_view_playing.setVisibility(View.VISIBLE);
		v2_view_btn_hasrecord.setVisibility(View.VISIBLE);

		v2_tv_record_duration_2.setText("录音时长 " + duration);

		// The pause label shows only while progress is nonzero and playback is not paused. The
		// zero progress sent on preparation and completion shows the play label.
		if (progress != 0 && !ispause)
		{
			btn_record_play.setText("暂停");
		} else
		{
			btn_record_play.setText("播放");
		}

		v2_progreddbar_playing.setProgress(progress);
	}

	private void showRecording(String duration, int progress)
	{
		v2_view_no_record.setVisibility(View.GONE);
		v2_btn_start_record.setVisibility(View.VISIBLE);
		v2_view_recording.setVisibility(View.VISIBLE);
		v2_view_playing.setVisibility(View.GONE);
		v2_view_btn_hasrecord.setVisibility(View.GONE);

		v2_tv_record_duration_1.setText("正在录音... \n" + duration);

		v2_progreddbar_recording.setProgress(progress);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.v2_btn_ok:

			iscancel = false;
			Intent data = new Intent();
			data.putExtra("alarmname", recordName);
			setResult(30, data);
			finish();
			break;
		case R.id.btn_record_play:

			// The first press prepares the file and starts it from onPrepared; later presses only
			// toggle pause and resume on the started player.
			if (!isStartPlay)
			{
				playMusic(getPath(recordName), true);
			} else
			{
				if (ispause)
				{
					mMediaPlayer.start();
					ispause = false;
					btn_record_play.setText("暂停");
				} else
				{
					mMediaPlayer.pause();
					ispause = true;
					btn_record_play.setText("播放");
				}
			}
			break;
		case R.id.btn_record_reset:

			// Clears play state and sets iscancel, so backing out afterwards returns no name;
			// mSensor.cancel receives the current recordName.
			ispause = false;
			isStartPlay = false;
			iscancel = true;
			mSensor.cancel(recordName);

			if (null != mMediaPlayer)
			{
				if (mMediaPlayer.isPlaying())
				{
					mMediaPlayer.stop();
				}
			}
			// Stops the progress poll, whose showHasRecord calls would otherwise bring the playing
			// panel back over the no-record view.
			mHandler.removeCallbacks(playrunnable);
			showNoRecord();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed()
	{
		Intent data = new Intent();
		if (!iscancel)
		{
			data.putExtra("alarmname", recordName);
			setResult(30, data);
		}
		finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Any exception from the timer, recorder or player is printed and ignored, so the rest of
		// the cleanup still runs.
		try
		{
			recLen = 0;
			if (null != timer)
			{
				timer.cancel();
			}
			// A flag other than 1 means a recording was interrupted, so the UI returns to the
			// no-record view.
			if (flag != 1)
			{
				showNoRecord();
			}
			flag = 1;
			stop();

			if (null != mMediaPlayer)
			{
				mMediaPlayer.pause();
				ispause = true;
				btn_record_play.setText("播放");
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removing the poll before release stops playrunnable from querying a released player.
		mHandler.removeCallbacks(playrunnable);
		if (null != mMediaPlayer)
		{
			mMediaPlayer.release();
		}
		super.onDestroy();
	}

	private void start(String name)
	{
		// Amplitude callbacks are ignored; updateMicStatus is called once, after the recording
		// starts.
		mSensor.startRecordAlarm(name);
		mSensor.setAmplitudeListener(new SoundMeter.AmplitudeListener()
		{
			@Override
			public void onAmplitude(final int amplitude)
			{
			}
		});

		mSensor.updateMicStatus();
	}

	private void stop()
	{
		mSensor.stop();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// Every touch is refused with a toast when the external storage root does not exist;
		// returning false leaves the event unconsumed.
		if (!Environment.getExternalStorageDirectory().exists())
		{
			JojoApplication.getInstance().showToast("没有内存卡");
			return false;
		}

		int[] location = new int[2];
		v2_btn_start_record.getLocationInWindow(location);
		int btn_rc_Y = location[1];
		int btn_rc_X = location[0];
		if ((event.getAction() == MotionEvent.ACTION_DOWN) && (flag == 1))
		{
			if (!Environment.getExternalStorageDirectory().exists())
			{
				JojoApplication.getInstance().showToast("没有内存卡");
				return false;
			}

			// Raw screen coordinates are compared with the button's window position, so a press
			// starts recording only below and right of its top-left corner.
			if ((event.getRawY() > btn_rc_Y) && (event.getRawX() > btn_rc_X))
			{
				flag = 2;
				startVoiceT = System.currentTimeMillis();
				// The name comes from the press time: a press at millisecond 1234 records
				// "rec1234.amr".
				recordName = "rec" + startVoiceT + ".amr";
				start(recordName);
				timer = new Timer();
				MyTimeTask mytask = new MyTimeTask();
				// The first tick comes after one second and then one every second; each tick adds
				// one to recLen.
				timer.schedule(mytask, 1000, 1000);
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP && (flag == 2))
		{
			endVoiceT = System.currentTimeMillis();
			v2_btn_start_record.setEnabled(false);
			if (timer != null)
			{
				timer.cancel();
			}
			flag = 1;

			// Held time comes from the wall clock, truncated to seconds: a 900 ms hold gives ss 0
			// and is discarded as too short.
			int ss = (int) ((endVoiceT - startVoiceT) / 1000);
			if (ss < 1)
			{
				v2_btn_start_record.setEnabled(false);
				recLen = 0;
				mSensor.cancel(recordName);
				showNoRecord();
				// The recorder is stopped and the button re-enabled only after 1500 ms, together
				// with the too-short toast.
				mHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						stop();
						v2_btn_start_record.setEnabled(true);
						JojoApplication.getInstance().showToast("录音时间太短");
					}
				}, 1500);
				return false;
			}

			// The recorder stops 500 ms after release and the button is re-enabled after 1000 ms,
			// so a new press cannot start during the stop.
			mHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					stop();
				}
			}, 500);

			mHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					v2_btn_start_record.setEnabled(true);

				}
			}, 1000);

			// A recLen of 7 formats as "00:07"; 60 or more shows "01:00", matching the cap in
			// MyTimeTask.
			DecimalFormat decimalFormat = new DecimalFormat("00");
			String Sec = decimalFormat.format(recLen);
			if (recLen >= 60)
			{
				showHasRecord("01:00", 0);
			} else
			{
				showHasRecord("00:" + Sec, 0);
			}
		}
		// This branch is also reached right after a normal release above, because that branch set
		// flag back to 1. It zeroes recLen, calls stop at once, and re-enables the button after a
		// second.
		if (event.getAction() == MotionEvent.ACTION_UP && (flag == 1))
		{
			recLen = 0;
			v2_btn_start_record.setEnabled(false);
			if (timer != null)
			{
				timer.cancel();
			}
			stop();
			mHandler.postDelayed(new Runnable()
			{

				@Override
				public void run()
				{
					v2_btn_start_record.setEnabled(true);

				}
			}, 1000);

		}

		// While recording, any event whose raw point leaves the button's measured bounds, such as
		// a drag off it, discards the recording and returns to the no-record view.
		if (flag == 2)
		{
			if (event.getRawY() < btn_rc_Y || event.getRawX() < btn_rc_X
					|| event.getRawY() > btn_rc_Y + v2_btn_start_record.getMeasuredHeight()
					|| event.getRawX() > btn_rc_X + v2_btn_start_record.getMeasuredWidth())
			{
				v2_btn_start_record.setEnabled(false);
				if (null != timer)
				{
					timer.cancel();
				}
				mHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						v2_btn_start_record.setEnabled(true);
					}
				}, 1000);
				flag = 1;
				recLen = 0;
				showNoRecord();
				stop();
				mSensor.cancel(recordName);

			}
		}
		return false;
	}

	private void playMusic(String name, final boolean isplay)
	{
		try
		{
			// Pauses current playback and its progress poll before the player is reset for the new
			// source.
			stopplay();
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(name);
			// Preparation is asynchronous, so the duration display and the optional start happen
			// in onPrepared.
			mMediaPlayer.prepareAsync();
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(MediaPlayer mp)
				{
					// 获取音频文件的时长
					int time = mMediaPlayer.getDuration();
					// Milliseconds become minutes and seconds: 75000 ms gives 1 and 15, shown as
					// "01:15".
					int total_min = time / 1000 / 60;
					int total_sec = time / 1000 % 60;
					DecimalFormat f = new DecimalFormat("00");
					String str_total_min = f.format(total_min);
					String str_total_sec = f.format(total_sec);
					duration = str_total_min + ":" + str_total_sec;
					showHasRecord(duration, 0);
					if (isplay)
					{
						mp.start();
						isStartPlay = true;
						// Progress polling starts half a second after playback begins and reposts
						// itself until completion, reset or destroy.
						mHandler.postDelayed(playrunnable, 500);
					}
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
			{

				@Override
				public void onCompletion(MediaPlayer mp)
				{
					// Clearing isStartPlay makes the next play press prepare the file again from
					// the start.
					isStartPlay = false;
					showHasRecord(duration, 0);
					mHandler.removeCallbacks(playrunnable);
				}
			});
		} catch (IOException e)
		{
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void stopplay()
	{

		try
		{
			if (mMediaPlayer.isPlaying())
			{
				showHasRecord(duration, 0);
				mMediaPlayer.pause();
				mHandler.removeCallbacks(playrunnable);
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Runnable playrunnable = new Runnable()
	{

		@Override
		public void run()
		{

			// Redraws the playing panel with the current progress, then reposts itself for 500 ms
			// later.
			showHasRecord(duration, getCurrentPlayProgress());
			mHandler.postDelayed(this, 500);
		}
	};

	private int getCurrentPlayProgress()
	{
		int currentTime = 0;
		int max = v2_progreddbar_playing.getMax();
		// falls back to the full progress when the position can't be computed
		int i = max;
		try
		{
			currentTime = mMediaPlayer.getCurrentPosition();
			int time = mMediaPlayer.getDuration();
			currentTime = currentTime / 1000;
			time = time / 1000;
			// Whole seconds keep the ratio integral: at 3500 ms of 10000 ms with a max of 100, 3
			// of 10 gives 30. A file under one second makes time 0, and the caught exception
			// leaves the full value.
			i = max * currentTime / time;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * True only for a non-empty name containing "rec" whose file exists under the jojotoy folder
	 * on external storage.
	 */
	private boolean isRecExit(String recName)
	{
		boolean b = false;
		if (null == recName || recName.equals(""))
		{
			b = false;
		} else
		{
			if (recName.contains("rec"))
			{
				String filepath = Environment.getExternalStorageDirectory().getPath() + "/ralneza/jojotoy/" + recName;
				File file = new File(filepath);
				b = file.exists();
			} else
			{
				b = false;
			}
		}

		return b;
	}

	private String getPath(String recName)
	{
		return Environment.getExternalStorageDirectory().getPath() + "/ralneza/jojotoy/" + recName;
	}

	private class MyTimeTask extends TimerTask
	{

		@Override
		public void run()
		{
			// The timer runs on its own thread, so each tick hops to the UI thread before touching
			// recLen and the views.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{

					recLen++;
					DecimalFormat decimalFormat = new DecimalFormat("00");
					String Sec = decimalFormat.format(recLen);
					showRecording("00:" + Sec, recLen);
					// Sixty ticks end the recording: the timer is cancelled, flag goes back to
					// idle, the playback panel is shown, and the recorder stops after 500 ms.
					if (recLen >= 60)
					{
						timer.cancel();
						flag = 1;
						showHasRecord("01:00", 0);
						mHandler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								stop();
							}
						}, 500);
					}
				}
			});

		}
	}
}
