/*
 * Represents one story: its Gson-exposed fields, conversion from a Ximalaya Track and to and from
 * the DB_Story row, and download of its audio to local storage. Lazy getters pick the story's
 * collection from higher and its audio entry from audioFile, and both download paths and the cache
 * check build on that audio entry. startDown and startDownForAlarm queue work on
 * ImageDownLoadThreadPool under the MD5 of the audio URL, and the private download methods stream
 * the audio into a file, reporting through onFileDownLoadProgressListener. The open streams are
 * instance fields, so stopDownload can close them and end a transfer. isStoryCacheExist rebuilds
 * the key and file name that startDown uses, so it finds only finished cached files.
 */
package com.ralneza.jojo.resource.model;

import android.os.Environment;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.JojoApplication;
import com.ralneza.jojo.app.util.ImageDownLoadThreadPool;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.NetWorkTypeUtil;
import com.ralneza.jojo.app.util.Utils;
import com.ralneza.jojo.clouds.resource.bean.DB_Coll;
import com.ralneza.jojo.clouds.resource.bean.DB_Story;
import com.ralneza.jojo.device.helper.HttpServerHelper;
import com.ralneza.jojo.resource.helper.StoryListManager;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Story extends BaseModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	
	@Expose
	protected int	gender ;//性别 
	
	@Expose
	private Daily daily;
	@Expose
	private List<AudioFile> audioFile;

	@Expose
	private List<Coll> higher; //更高的分类目录（这里指向的是Coll）

	/**
	 * Collection this story belongs to. getColl fills it lazily from higher; getFromXimalaya and
	 * getFromStoryDB set it directly.
	 */
	private Coll coll;
	
	/**
	 * Audio entry used for playback, download, caching and the DB row. getAudioFileSingle fills it
	 * lazily from audioFile when it is still null.
	 */
	private AudioFile audioFileSingle;
	



	public List<AudioFile> getAudioFile() {
		return audioFile;
	}

	public void setAudioFile(List<AudioFile> audioFile) {
		this.audioFile = audioFile;
	}

	public Daily getDaily() {
		return daily;
	}

	public void setDaily(Daily daily) {
		this.daily = daily;
	}


	public List<Coll> getHigher() {
		return higher;
	}

	public void setHigher(List<Coll> higher) {
		this.higher = higher;
	}


	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
	}
	
	
	/**
	 * Falls back to "story" when no class name was set; getFromXimalaya sets "ximalaya_story", so
	 * those objects keep their own name.
	 */
	@Override
	public String get_className() {
		return Utils.isEmpty(_className) ? "story" : super.get_className();
	}

	/**
	 * Caches the first non-null entry of higher on the first call. After that the cached value is
	 * returned even if setHigher later supplies a different list; only setColl replaces it.
	 */
	public Coll getColl() {
		if (coll == null && higher != null) {
			for (Coll temp : higher) {
				if (temp != null) {
					coll = temp;
					break;
				}
			}
		}
		
		return coll;
	}

	public void setColl(Coll coll) {
		this.coll = coll;
	}
	
	
	

	/**
	 * Unlike getColl, the loop does not stop early, so it caches the last non-null entry. For
	 * example, [a, null, b] gives b. A null or all-null list leaves the field null, and the next
	 * call scans again.
	 */
	public AudioFile getAudioFileSingle() {
		if (audioFileSingle == null) {
			if (audioFile != null) {
				for (int i = 0; i < audioFile.size(); i++) {
					if (audioFile.get(i) != null) {
						audioFileSingle = audioFile.get(i);	
					}
				}	
			}
		}
		return audioFileSingle;
	}

	//延伸属性
	private boolean isAlreadyDown = false;
	/**
	 * Download state comes from StoryListManager's map of downloaded stories keyed by id, not from
	 * the isAlreadyDown field.
	 */
	public boolean isAlreadyDown() {
		return StoryListManager.getInstance().getDownloadStoryMap().containsKey(this.id);
	}

	public void setAlreadyDown(boolean isAlreadyDown) {
		this.isAlreadyDown = isAlreadyDown;
	}

	private boolean isAddedToOmnibus = false;
	public boolean isAddedToOmnibus() {
		return isAddedToOmnibus;
	}

	public void setAddedToOmnibus(boolean isAddedToOmnibus) {
		this.isAddedToOmnibus = isAddedToOmnibus;
	}
	private boolean isPlaying = false;
	
	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	/**
	 * Local path of the audio. getFromXimalaya sets it from the track's saved file path, and the
	 * directory download sets it after a successful transfer.
	 */
	private String storyCacheUrl;

	public String getStoryCacheUrl() {
		return storyCacheUrl;
	}

	public void setStoryCacheUrl(String storyCacheUrl) {
		this.storyCacheUrl = storyCacheUrl;
	}

	public void setAudioFileSingle(AudioFile audioFileSingle) {
		this.audioFileSingle = audioFileSingle;
	}

	/**
	 * Builds a Story from a Ximalaya track, keeping one icon, one banner and one audio entry. Each
	 * is also stored as its "single" value, so the lazy getters never need to scan.
	 */
	static public Story getFromXimalaya (Track track,Coll coll) {
		Story out = new Story();
		out.set_className("ximalaya_story");
		out.setId(track.getDataId());
		out.setTitle(track.getTrackTitle());
		List<BaseImage> iconlist = new ArrayList<BaseModel.BaseImage>();
		BaseImage baseIcon = new BaseImage();

		// Cover preference is middle, then large, then small. If all three are empty, the icon is
		// still added with a null URL.
		if (!Utils.isEmpty(track.getCoverUrlMiddle())) {
			baseIcon.setUrl(track.getCoverUrlMiddle());
		}else if (!Utils.isEmpty(track.getCoverUrlLarge())) {
			baseIcon.setUrl(track.getCoverUrlLarge());
		}else if (!Utils.isEmpty(track.getCoverUrlSmall())) {
			baseIcon.setUrl(track.getCoverUrlSmall());
		}
		iconlist.add(baseIcon);
		out.setIcon(iconlist);
		out.setIcon_single(baseIcon);

		List<BaseImage> bannerlist = new ArrayList<BaseModel.BaseImage>();
		BaseImage baseBanner = new BaseImage();
		// The banner always takes the middle cover, even when it is empty, with no fallback.
		baseBanner.setUrl(track.getCoverUrlMiddle());
		bannerlist.add(baseBanner);
		out.setBanner(bannerlist);
		out.setBanner_single(baseBanner);
		
		
		if (!Utils.isEmpty(track.getDownloadedSaveFilePath())) {
			out.setStoryCacheUrl(track.getDownloadedSaveFilePath());
		}
		
		
		
		// The share count is left at 0 because it is not filled from the track.
		Daily daily = new Daily();
		daily.setDownloadNumber(track.getDownloadCount());
		daily.setCollectNumber(track.getFavoriteCount());
		daily.setPlayerNumber(track.getPlayCount());
		out.setDaily(daily);

		List<AudioFile> audioFileList = new ArrayList<>();
		AudioFile audioFile = new AudioFile();
		audioFile.setDuration(track.getDuration());
		// Play URL preference is 64 kbps m4a, then 64, then 32, then 24 m4a. If all four are
		// empty, the audio entry keeps a null URL, and download later rejects it with " no
		// resource".
		if (!Utils.isEmpty(track.getPlayUrl64M4a())) {
			audioFile.setUrl(track.getPlayUrl64M4a());
		}else if (!Utils.isEmpty(track.getPlayUrl64())) {
			audioFile.setUrl(track.getPlayUrl64());
		}else if (!Utils.isEmpty(track.getPlayUrl32())) {
			audioFile.setUrl(track.getPlayUrl32());
		}else if (!Utils.isEmpty(track.getPlayUrl24M4a())) {
			audioFile.setUrl(track.getPlayUrl24M4a());
		}
		audioFileList.add(audioFile);
		out.setAudioFile(audioFileList);
		out.setAudioFileSingle(audioFile);
		// With no collection passed in, one is built from the track's album.
		if (coll == null) {
			out.setColl(Coll.getFromXimalaySubordinated(track.getAlbum()));	
		}else {
			out.setColl(coll);
		}
		return out;
	}
	
	/**
	 * Downloads the audio to the alarm directory instead of cacheDir. There is no network-type
	 * check, unlike startDown.
	 */
	public void startDownForAlarm(final onFileDownLoadProgressListener listener) {
		// The key is the MD5 of the audio URL. The story must already have an audio entry, because
		// the key is built before download's own null check runs.
		final String cachekey = getCacheUrl(getAudioFileSingle().getUrl());
		
		ImageDownLoadThreadPool.getInstance().addRunnable(cachekey, new Runnable() {
			
			@Override
			public void run() {
				// The file is named from the story id, so id 42 gives "42.mp3".
				final String finishCacheUrl = String.valueOf(getId())+".mp3";

				download(HttpServerHelper.getInstance().getPath_setAlarm_Custom(finishCacheUrl), listener);
				
				// Runs after download returns by any path, so isCaching stops reporting this key
				// once the transfer ends.
				ImageDownLoadThreadPool.getInstance().removeRunnable(cachekey);
			}
		});
	}
	
	/**
	 * Returns without calling the listener when NetWorkTypeUtil rejects the current network.
	 */
	public void startDown(final onFileDownLoadProgressListener listener) {
		if(!NetWorkTypeUtil.isCanAcceptNetWork())
			return;
		final String cachekey = getCacheUrl(getAudioFileSingle().getUrl());
		ImageDownLoadThreadPool.getInstance().addRunnable(cachekey, new Runnable() {
			@Override
			public void run() {
				// For id 42 and an audio URL ending in "a/b/tale.m4a", the name is "42&&tale.m4a".
				// isStoryCacheExist rebuilds exactly this name.
				String fileName = String.valueOf(getId()) + "&&" + getAudioFileSingle().getSouceName();
				Log.i("DownLoadStory", "fileName==>" + fileName);
				download(cacheDir,fileName, listener);
				
				ImageDownLoadThreadPool.getInstance().removeRunnable(cachekey);
			}
		});
	}
	
	/**
	 * Sets the cancel flag and then closes whatever stream or connection is still open. download
	 * calls it from finally, so the flag is left true after every run until the next download
	 * resets it.
	 */
	public void stopDownload(){//主动停止下载
		setIscancelDownLoad(true);
		try{
			if (os != null) {
				os.close();
			}
			if (bis != null) {
				bis.close();
			}
			if (input != null) {
				input.close();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	/**
	 * Evaluated once when the class loads, from the external storage root.
	 */
	static public String cacheDir = Environment.getExternalStorageDirectory().getPath() + "/jojostory/storycache";

	
	/**
	 * Held per instance so stopDownload can reach them. As a result, one Story runs one transfer
	 * at a time.
	 */
	private FileOutputStream os = null;
	private BufferedInputStream bis = null;
	private HttpURLConnection conn = null;
	private InputStream input;

	/**
	 * Progress is a percentage computed from Content-Length. Success passes the file's absolute
	 * path. Failure passes " no resource" or " download failed".
	 */
	public  interface onFileDownLoadProgressListener {
		public void onDownloadProgress(int process);
		public void onDownLoadSuccess(String path);
		public void onDownLoadFailed(String msg);
	}
	
	/**
	 * Streams the audio URL into path/fileName, creating the directory first.
	 */
	private void download(String path, String fileName, final onFileDownLoadProgressListener listener) {
		Log.i("DownLoadStory", "startDownload==>" + fileName);
		// Clears any cancel flag left by an earlier stopDownload. Without this, the first chunk
		// read would abort the transfer.
		iscancelDownLoad = false;
		if (this.getAudioFileSingle() == null || Utils.isEmpty(getAudioFileSingle().getUrl())) {
			if (listener != null) {
				listener.onDownLoadFailed(" no resource");
			}
			return;
		}
		// When external storage is not mounted, it returns without calling any listener method.
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			return;
		}

		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File mp3File = null;
		try {

			mp3File = new File(file, fileName);
			// An existing file counts as finished, and success is reported without any network
			// access.
			if (mp3File.exists()) {
				Log.e("DownLoadStory", "fileExist==>" + fileName);
				if (listener != null) {
					listener.onDownLoadSuccess(mp3File.getAbsolutePath());
				}
				return;
			}
			mp3File.createNewFile();
			Log.e("DownLoadStory", "创建新的文件==>" + fileName);
			os = new FileOutputStream(mp3File);

			URL url = new URL(getAudioFileSingle().getUrl());
			conn = (HttpURLConnection) url.openConnection();
			input = conn.getInputStream();
			bis = new BufferedInputStream(input);
			int maxLength = conn.getContentLength();//获取总长度
			int length;// 每次读取的长度
			float temp = 0;//已读取的总长度
			// Reads 8 KB at a time. Progress is the running byte count over Content-Length:
			// 512000 of 1024000 bytes reports 50, and a reply without one (-1) reports none.
			byte[] buffer = new byte[8192];// 缓存数组
			while ((length = bis.read(buffer)) != -1) {
				// Cancellation is checked once per 8 KB chunk. The partial file is deleted, so a
				// later run does not mistake it for a finished download.
				if(isIscancelDownLoad()){
					Log.e("DownLoadStory", "停止下载==>" + fileName);
					if (mp3File != null) {
						mp3File.delete();
					}
					stopDownload();
					return;
				}
				os.write(buffer, 0, length);// 写入文件中
				
				
				
				if (listener != null) {
					temp += length;
					float tempProcess = Float.valueOf(temp)/ Float.valueOf(maxLength);
					int process = (int)((float)100 * tempProcess);
					if (maxLength > 0) {
						listener.onDownloadProgress(process);
					}
				}
				
			}
			// Only this variant records the path on the story. The alarm variant leaves
			// storyCacheUrl unchanged.
			storyCacheUrl = mp3File.getAbsolutePath();
			if (listener != null) {
				Log.e("DownLoadStory", "下载成功==>" + temp);
				listener.onDownLoadSuccess(mp3File.getAbsolutePath());
			}

			return;
		} catch (Exception e) {
			Log.e("DownLoadStory", "下载出错==>" + e.getLocalizedMessage());
			if (listener != null) {
				listener.onDownLoadFailed(" download failed");
			}
			if (mp3File != null) {
				mp3File.delete();
			}
			e.printStackTrace();
		} finally {
			stopDownload();
		}
	}
	/**
	 * Same flow as the directory variant, but the caller supplies the full file path. It does not
	 * set storyCacheUrl.
	 */
	private void download(String cacheUrl, final onFileDownLoadProgressListener listener) {
		Log.i("DownLoadStory", "startDownload==>" + cacheUrl);
		iscancelDownLoad = false;
		if (this.getAudioFileSingle() == null || Utils.isEmpty(getAudioFileSingle().getUrl())) {
			if (listener != null) {
				listener.onDownLoadFailed(" no resource");
			}
			return;
		}
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED);
		if (!sdCardExist) {
			return;
		}

		File mp3File = null;
		try {

			mp3File = new File(cacheUrl);
			if (mp3File.exists()) {
				Log.i("DownLoadStory", "fileExist==>" + cacheUrl);
				if (listener != null) {
					listener.onDownLoadSuccess(mp3File.getAbsolutePath());
				}
				return;
			}
			mp3File.createNewFile();
			Log.i("DownLoadStory", "创建新的文件==>" + cacheUrl);
			os = new FileOutputStream(mp3File);

			URL url = new URL(getAudioFileSingle().getUrl());
			conn = (HttpURLConnection) url.openConnection();
			input = conn.getInputStream();
			bis = new BufferedInputStream(input);
			int maxLength = conn.getContentLength();//获取总长度
			int length;// 每次读取的长度
			float temp = 0;//已读取的总长度
			byte[] buffer = new byte[8192];// 缓存数组
			while ((length = bis.read(buffer)) != -1) {
				if(isIscancelDownLoad()){
					if (mp3File.exists()) {
						mp3File.delete();
					}
					Log.i("DownLoadStory", "停止下载==>" + cacheUrl);
					stopDownload();
					return;
				}
				os.write(buffer, 0, length);// 写入文件中
				
				
				
				// Unlike the directory variant, this reports progress without checking for a
				// positive Content-Length.
				if (listener != null) {
					temp += length;
					float tempProcess = Float.valueOf(temp)/ Float.valueOf(maxLength);
					int process = (int)((float)100 * tempProcess);
					listener.onDownloadProgress(process);
				}
				
			}
			if (listener != null) {
				Log.i("DownLoadStory", "下载成功==>" + temp);
				listener.onDownLoadSuccess(mp3File.getAbsolutePath());
			}
			return;
		} catch (Exception e) {
			Log.e("DownLoadStory", "下载出错==>" + e.getLocalizedMessage());
			if (listener != null) {
				listener.onDownLoadFailed(" download failed");
			}
			if (mp3File != null) {
				mp3File.delete();
			}
			e.printStackTrace();
		} finally {
			stopDownload();
		}
	}

	/**
	 * Returns the cached file path for startDown's layout, or null. Null is returned when there is
	 * no audio URL, when a download for that URL is still queued or running, or when the file is
	 * absent.
	 */
	public String isStoryCacheExist() {
		if (this.getAudioFileSingle() == null || Utils.isEmpty(getAudioFileSingle().getUrl())) {
			return null;
		}	
		
		// A file still being written exists on disk, so the pool check keeps a partial file from
		// being reported as cached.
		if(ImageDownLoadThreadPool.getInstance().isCaching(getCacheUrl(getAudioFileSingle().getUrl()))){
			return null;
		}
		
		String targetPathUrl = cacheDir + "/" + String.valueOf(getId()) + "&&" + getAudioFileSingle().getSouceName();
		File file = new File(targetPathUrl);
		if (file.exists()) {
			return targetPathUrl;
		}else {
			return null;
		}
	}

	/**
	 * Used as the thread-pool key, so two stories with the same audio URL share one key.
	 */
	private String getCacheUrl(String url) {
		return Utils.MD5(url);
	}
	/**
	 * 使用本标志位描述用户是否取消了下载这个story
	 */
	
	private boolean iscancelDownLoad = false;

	public boolean isIscancelDownLoad() {
		return iscancelDownLoad;
	}

	public void setIscancelDownLoad(boolean iscancelDownLoad) {
		this.iscancelDownLoad = iscancelDownLoad;
	}
	
	/**
	 * Explicit collection id set from the DB row; 0 means unset.
	 */
	private long Coll_ID;
	

	/**
	 * An explicit id wins over the collection's own id. For example, Coll_ID 0 with a coll whose
	 * id is 7 gives 7. The coll field is read directly, so higher is not consulted when getColl
	 * has not run yet.
	 */
	public long getColl_ID() {
		long out = 0;
		if (Coll_ID != 0) {
			out = Coll_ID;
		}else if (coll != null) {
			out = coll.getId();
		}
		return out;
	}

	public void setColl_ID(long coll_ID) {
		Coll_ID = coll_ID;
	}

	/**
	 * One audio rendition. Its url is both the download source and the input to the cache key.
	 */
	public static class AudioFile implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		private String url;//资源地址(音频对应url)
		@Expose
		private int voiceGender;
		@Expose
		private String playerLines;
		@Expose
		private String tracks;
		@Expose
		private String bitRate;
		@Expose
		private int duration;
		@Expose
		private String formatName;
		@Expose
		private String fileSize;
		@Expose
		private String typesof;//资源类型

		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public int getVoiceGender() {
			return voiceGender;
		}
		public void setVoiceGender(int voiceGender) {
			this.voiceGender = voiceGender;
		}
		public String getPlayerLines() {
			return playerLines;
		}
		public void setPlayerLines(String playerLines) {
			this.playerLines = playerLines;
		}
		public String getTracks() {
			return tracks;
		}
		public void setTracks(String tracks) {
			this.tracks = tracks;
		}
		public String getBitRate() {
			return bitRate;
		}
		public void setBitRate(String bitRate) {
			this.bitRate = bitRate;
		}
		public int getDuration() {
			return duration;
		}
		public void setDuration(int duration) {
			this.duration = duration;
		}
		public String getFormatName() {
			return formatName;
		}
		public void setFormatName(String formatName) {
			this.formatName = formatName;
		}
		public String getFileSize() {
			return fileSize;
		}
		public void setFileSize(String fileSize) {
			this.fileSize = fileSize;
		}
		public String getTypesof() {
			return typesof;
		}
		public void setTypesof(String typesof) {
			this.typesof = typesof;
		}

		/**
		 * Explicit file name. When it is empty, getSouceName derives one from the URL.
		 */
		private String souceName;

		/**
		 * Derives the name from the last URL segment, so "a/b/tale.m4a" gives "tale.m4a".
		 * String.split drops trailing empty parts, so "a/b/" gives "b".
		 */
		public String getSouceName() {

			if (Utils.isEmpty(souceName) && !Utils.isEmpty(url) ) {

				String[] temp = url.split("/");
				return temp[temp.length-1];
			}
			return souceName;
		}

		public void setSouceName(String souceName) {
			this.souceName = souceName;
		}

		
	}
	
	/**
	 * Counters for downloads, plays, shares and favorites, stored as flat columns in the DB row.
	 */
	public static class Daily implements Serializable{
		private static final long serialVersionUID = 1L;
		@Expose
		private long downloadNumber;
		@Expose
		private long playerNumber;
		@Expose
		private long shareNumber;
		@Expose
		private long collectNumber;
		public long getDownloadNumber() {
			return downloadNumber;
		}
		public void setDownloadNumber(long downloadNumber) {
			this.downloadNumber = downloadNumber;
		}
		public long getPlayerNumber() {
			return playerNumber;
		}
		public void setPlayerNumber(long playerNumber) {
			this.playerNumber = playerNumber;
		}
		public long getShareNumber() {
			return shareNumber;
		}
		public void setShareNumber(long shareNumber) {
			this.shareNumber = shareNumber;
		}
		public long getCollectNumber() {
			return collectNumber;
		}
		public void setCollectNumber(long collectNumber) {
			this.collectNumber = collectNumber;
		}
	}
	
	/**
	 * Flattens the icon, banner, audio entry and counters into individual DB_Story columns.
	 * Missing parts leave their columns unset.
	 */
	public DB_Story toDBStory () {
		DB_Story out = new DB_Story();
		out.set_className(this._className);
		out.setId(this.id);
		out.setCustomId(this.customId);
		out.setTitle(this.title);
		out.setShortTitle(this.shortTitle);
		out.setGender(gender);
		out.setAge_str(getStr_age());
		if(getIcon_single() != null){
			BaseImage temp = getIcon_single();
			out.setIcon_url(temp.getUrl());
			out.setIcon_fileSize(temp.getFileSize());
			out.setIcon_formatName(temp.getFormatName());
			out.setIcon_height(temp.getHeight());
			out.setIcon_width(temp.getWidth());
			out.setIcon_typesof(temp.getTypesof());
		}

		if(getBanner_single() != null){
			BaseImage temp = getBanner_single();
			out.setBanner_url(temp.getUrl());
			out.setBanner_fileSize(temp.getFileSize());
			out.setBanner_formatName(temp.getFormatName());
			out.setBanner_height(temp.getHeight());
			out.setBanner_width(temp.getWidth());
			out.setBanner_typesof(temp.getTypesof());
		}
		
		// Going through the getter can fill audioFileSingle from audioFile as a side effect.
		if(getAudioFileSingle() != null){
			AudioFile temp = getAudioFileSingle();
			out.setAudioFile_bitRate(temp.getBitRate());
			out.setAudioFile_duration(temp.getDuration());
			out.setAudioFile_fileSize(temp.getFileSize());
			out.setAudioFile_formatName(temp.getFormatName());
			out.setAudioFile_playerLines(temp.getPlayerLines());
			out.setAudioFile_tracks(temp.getTracks());
			out.setAudioFile_typesof(temp.getTypesof());
			out.setAudioFile_url(temp.getUrl());
			out.setAudioFile_voiceGender(temp.getVoiceGender());
		}
		
		if(getDaily()!=null){
			Daily temp = getDaily();
			out.setDaily_collectNumber(temp.getCollectNumber());
			out.setDaily_downloadNumber(temp.getDownloadNumber());
			out.setDaily_playerNumber(temp.getPlayerNumber());
			out.setDaily_shareNumber(temp.getShareNumber());
		}
		
		// Download and history flags come from StoryListManager's maps at the moment of
		// conversion, not from this object's fields.
		out.setIsFavorited(this.isFavorite());
		out.setIsDownloaded(this.isAlreadyDown());
		out.setIsHistory(this.isHistory());
		
		if (date_download != null) {
			out.setDate_download(date_download);	
		}
		if (date_favorite != null) {
			out.setDate_favorite(date_favorite);
		}
		if (date_history != null) {
			out.setDate_history(date_history);
		}
		if (date_insert != null) {
			out.setDate_insert(date_insert);
		}
		// A collection id of 0 is not written, matching getFromStoryDB, which treats null or 0 as
		// no collection.
		if (getColl_ID() != 0) {
			out.setHigher_coll_id(getColl_ID());
		}
		return out;
	}
	
	/**
	 * Rebuilds a Story from its DB row, undoing toDBStory. Each image and the audio entry become
	 * one-element lists plus their "single" values.
	 */
	static public Story getFromStoryDB (DB_Story dbstory) {
		Story out = new Story();
		out.set_className(dbstory.get_className());
		out.setId(dbstory.getId());
		out.setCustomId(dbstory.getCustomId());
		out.setTitle(dbstory.getTitle());
		out.setShortTitle(dbstory.getShortTitle());
		out.setGender(dbstory.getGender());
		
		// The age list is derived from the stored age string, and the string itself is also kept.
		String age_str = dbstory.getAge_str();
		out.setAge(getAgeListFromStr_Age(age_str));
		out.setStr_age(age_str);
		List<BaseImage> iconlist = new ArrayList<BaseModel.BaseImage>();
		BaseImage baseIcon = new BaseImage();
		baseIcon.setUrl(dbstory.getIcon_url());
		// Boxed columns are copied only when non-null. Otherwise the numeric fields keep their
		// default of 0.
		if (dbstory.getIcon_formatName() != null) {
			baseIcon.setFormatName(dbstory.getIcon_formatName());
		}
		if (dbstory.getIcon_fileSize() != null) {
			baseIcon.setFileSize(dbstory.getIcon_fileSize());
		}
		if (dbstory.getIcon_height() != null) {
			baseIcon.setHeight(dbstory.getIcon_height());
		}
		if (dbstory.getIcon_width() != null) {
			baseIcon.setWidth(dbstory.getIcon_width());
		}
		if (dbstory.getIcon_typesof() != null) {
			baseIcon.setTypesof(dbstory.getIcon_typesof());
		}
		iconlist.add(baseIcon);
		out.setIcon(iconlist);
		out.setIcon_single(baseIcon);
		
		List<BaseImage> bannerlist = new ArrayList<BaseModel.BaseImage>();
		BaseImage baseBanner = new BaseImage();
		baseBanner.setUrl(dbstory.getBanner_url());
		if (dbstory.getBanner_formatName() != null) {
			baseBanner.setFormatName(dbstory.getBanner_formatName());
		}
		if (dbstory.getBanner_fileSize() != null) {
			baseBanner.setFileSize(dbstory.getBanner_fileSize());
		}
		if (dbstory.getBanner_height() != null) {
			baseBanner.setHeight(dbstory.getBanner_height());
		}
		if (dbstory.getBanner_width() != null) {
			baseBanner.setWidth(dbstory.getBanner_width());
		}
		if (dbstory.getBanner_typesof() != null) {
			baseBanner.setTypesof(dbstory.getBanner_typesof());
		}
		bannerlist.add(baseBanner);
		out.setBanner(bannerlist);
		out.setBanner_single(baseBanner);

		List<AudioFile> audioFileList = new ArrayList<>();
		AudioFile audioFile = new AudioFile();
		audioFile.setBitRate(dbstory.getAudioFile_bitRate());
		if (dbstory.getAudioFile_duration() != null) {
			audioFile.setDuration(dbstory.getAudioFile_duration());
		}
		audioFile.setFileSize(dbstory.getAudioFile_fileSize());
		audioFile.setFormatName(dbstory.getAudioFile_formatName());
		audioFile.setPlayerLines(dbstory.getAudioFile_playerLines());
		audioFile.setTracks(dbstory.getAudioFile_tracks());
		audioFile.setTypesof(dbstory.getAudioFile_typesof());
		audioFile.setUrl(dbstory.getAudioFile_url());
		if (dbstory.getAudioFile_voiceGender() != null) {
			audioFile.setVoiceGender(dbstory.getAudioFile_voiceGender());
		}
		audioFileList.add(audioFile);
		out.setAudioFile(audioFileList);
		out.setAudioFileSingle(audioFile);
		
		Daily daily = new Daily();
		if (dbstory.getDaily_collectNumber() != null) {
			daily.setCollectNumber(dbstory.getDaily_collectNumber());
		}
		if (dbstory.getDaily_downloadNumber() != null) {
			daily.setDownloadNumber(dbstory.getDaily_downloadNumber());
		}
		if (dbstory.getDaily_playerNumber() != null) {
			daily.setPlayerNumber(dbstory.getDaily_playerNumber());
		}
		if (dbstory.getDaily_shareNumber() != null) {
			daily.setShareNumber(dbstory.getDaily_shareNumber());
		}
		out.setDaily(daily);
		
		// Loads the collection row through JojoApplication.mCollDao by the stored id and converts
		// it, so the story gets both Coll_ID and coll.
		if (dbstory.getHigher_coll_id() != null && dbstory.getHigher_coll_id() != 0) {
			out.setColl_ID(dbstory.getHigher_coll_id());
			
			//获取Coll_DB
			DB_Coll tempColl_db = JojoApplication.mCollDao.load(dbstory.getHigher_coll_id());
			Coll tempColl = Coll.getFromDBColl(tempColl_db);
			
			out.setColl(tempColl);
		}
		
		if (dbstory.getDate_download() != null) {
			out.setDate_download(dbstory.getDate_download());
		}
		if (dbstory.getDate_favorite() != null) {
			out.setDate_favorite(dbstory.getDate_favorite());
		}
		if (dbstory.getDate_history() != null) {
			out.setDate_history(dbstory.getDate_history());
		}
		if (dbstory.getDate_insert() != null) {
			out.setDate_insert(dbstory.getDate_insert());
		}
		return out;
	}
	/**
     * 是否已经在播放历史中
     */
	
	private boolean isHistory = false;
	
	/**
	 * Reads StoryListManager's history map keyed by id, so the value follows the manager's state
	 * rather than the isHistory field.
	 */
	public boolean isHistory() {
		return StoryListManager.getInstance().getHistoryStoryMap().containsKey(this.id);
	}

	public void setHistory(boolean isHistory) {
		this.isHistory = isHistory;
	}
	
	
	/**
	 * Like the three other date fields below, this is copied by toDBStory and getFromStoryDB only
	 * when it is non-null.
	 */
	private Date date_insert;

	public Date getDate_insert() {
		return date_insert;
	}

	public void setDate_insert(Date date_insert) {
		this.date_insert = date_insert;
	}
	
	private Date date_download;
	
	public Date getDate_download() {
		return date_download;
	}

	public void setDate_download(Date date_download) {
		this.date_download = date_download;
	}
	
    private Date date_history;

	public Date getDate_history() {
		return date_history;
	}

	public void setDate_history(Date date_history) {
		this.date_history = date_history;
	}
	
	private Date date_favorite;
	
	public Date getDate_favorite() {
		return date_favorite;
	}

	public void setDate_favorite(Date date_favorite) {
		this.date_favorite = date_favorite;
	}
	
	
}
