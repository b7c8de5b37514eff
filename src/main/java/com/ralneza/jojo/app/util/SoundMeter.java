/*
 * Records the microphone to AMR narrow-band files and measures loudness while recording. A single
 * MediaRecorder is held at a time. start(name) writes into the voice cache folder,
 * startRecordAlarm writes to the alarm path from HttpServerHelper, and stop releases the recorder
 * so either can start again. pause and the no-argument start pause and resume it. getAmplitudeEMA
 * smooths getAmplitude, while updateMicStatus reports a decibel figure to the AmplitudeListener
 * every 200 ms until the recorder is gone.
 */
package com.ralneza.jojo.app.util;

import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;

import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.family.helper.FamilyMessageHelper;

import java.io.File;
import java.io.IOException;

public class SoundMeter implements MediaRecorder.OnErrorListener {
	/**
	 * Weight of the newest sample. With a previous average of 1.0 and a new amplitude of 2.0, the
	 * result is 0.6*2.0 + 0.4*1.0 = 1.6.
	 */
	static final private double EMA_FILTER = 0.6;

	private MediaRecorder mRecorder = null;
	private double mEMA = 0.0;
	/**
	 * Created when the class loads, so FamilyMessageHelper must be usable by then. start(name)
	 * creates the folder if it is missing.
	 */
	public static File file = new File(FamilyMessageHelper.getInstance().getVoiceCachePath());
	/**
	 * Holds the file from the latest startRecordAlarm call, even if that recording then failed to
	 * start.
	 */
	public static File alarmRecordFile;

	public void start(String name) {
		Log.i(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) + "======================是否存在SD卡");
		// A call made while a recorder already exists is ignored. If prepare or start fails, the
		// recorder is released, so a later start tries again.
		if (mRecorder == null) {
			// MediaRecorder needs the source, then the format, then the encoder, and the output
			// file before prepare. Reordering these calls throws IllegalStateException.
			mRecorder = new MediaRecorder();
			// 音频来源：麦克风
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 输出格式：AMR_NB
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 音频编码：AMR_NB
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOnErrorListener(this);
			if (!file.exists()) {
				file.mkdirs();
			}
			mRecorder.setOutputFile(file+File.separator +name);
			try {
				mRecorder.prepare();
				mRecorder.start();
				// Each new recording starts smoothing from zero.
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				Log.i(e.getMessage());
				mRecorder.release();
				mRecorder = null;
			} catch (IOException e) {
				Log.i(e.getMessage());
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	public void startRecordAlarm(String recordname) {
		if (mRecorder == null) {
			mRecorder = new MediaRecorder();
			// 音频来源：麦克风
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			// 输出格式：AMR_NB
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			// 音频编码：AMR_NB
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOnErrorListener(this);
			
			alarmRecordFile=new File(HttpServerHelper.getInstance().getPath_setAlarm_Custom(recordname));
			Log.i(alarmRecordFile.getAbsolutePath()+"====start record==============kkkkkkkk");
			mRecorder.setOutputFile(alarmRecordFile.getAbsolutePath());
			try {
				mRecorder.prepare();
				mRecorder.start();
				mEMA = 0.0;
			} catch (IllegalStateException e) {
				
				Log.i(e.getMessage());
				mRecorder.release();
				mRecorder = null;
			} catch (IOException e) {
				
				Log.i(e.getMessage());
				mRecorder.release();
				mRecorder = null;
			}
		}
	}
	/**
	 * Deletes the alarm file for this name without stopping the recorder.
	 */
	public void cancel(String recordname){
		File recordfile=new File(HttpServerHelper.getInstance().getPath_setAlarm_Custom(recordname));
		if (recordfile.exists()) {
			recordfile.delete();
		}
	}
	public void stop() {
		try {
			if (mRecorder != null) {
				mRecorder.stop();
				mRecorder.release();
				mRecorder = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A stop with nothing recorded throws; the recorder is still released.
			mRecorder.release();
			mRecorder = null;
		}
	}

	public void pause() {
		if (mRecorder != null) {
			mRecorder.pause();
		}
	}

	public void start() {
		if (mRecorder != null) {
			mRecorder.resume();
		}
	}

	/**
	 * getMaxAmplitude reports the peak since its previous call and resets it, so this method and
	 * updateMicStatus each see only the peak since the other last read. The peak is divided by
	 * 2700, so 5400 gives 2.0.
	 */
	public double getAmplitude() {
		if (mRecorder != null)
			return (mRecorder.getMaxAmplitude() / 2700.0);
		else
			return 0;

	}

	public double getAmplitudeEMA() {
		double amp = getAmplitude();
		mEMA = EMA_FILTER * amp + (1.0 - EMA_FILTER) * mEMA;
		return mEMA;
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {

	}
	
	
	public static interface AmplitudeListener
	{
		void onAmplitude(int db);
	}
	
	private AmplitudeListener amplitudeListener;

	public AmplitudeListener getAmplitudeListener()
	{
		return amplitudeListener;
	}

	public void setAmplitudeListener(AmplitudeListener amplitudeListener)
	{
		this.amplitudeListener = amplitudeListener;
	}
	
	/**
	 * Bound to the Looper of the thread that constructs this object, so the polling runs on that
	 * thread.
	 */
	private final Handler mHandler = new Handler();
	private Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};

	private int BASE =600;
	private int SPACE = 200;
	
	public void updateMicStatus()
	{
		if (mRecorder != null)
		{
			// Uses integer division. A peak of 6000 gives ratio 10, then 20*log10(10) = 20 dB, and
			// the listener gets 20/4 = 5. Peaks below 1200 give a ratio of 0 or 1 and report 0.
			int ratio = mRecorder.getMaxAmplitude() / BASE;
			int db = 0;// 分贝  
			if (ratio > 1)
			{
				db = (int) (20 * Math.log10(ratio));
			}
			Log.i("分贝值："+(db/4)+"  ==========" + "hhhhh   " + Math.log10(ratio));
			if(amplitudeListener!=null){
				amplitudeListener.onAmplitude(db/4);
			}
			// Reschedules itself every SPACE milliseconds, and the loop ends at the first run
			// after mRecorder is null. Each extra outside call starts another loop.
			mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
		}
	}

}
