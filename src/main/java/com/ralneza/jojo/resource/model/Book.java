/*
 * Holds the book metadata that Gson fills through the @Expose fields, and downloads and unpacks
 * the book archive with progress reported to one listener. startDownload first looks for an
 * already unpacked folder under cacheDir and reports unzip success if it is complete. Otherwise it
 * checks the network and queues a pool task that calls download. download streams the archive into
 * cacheDir and unpacks it with FileSizeUtil.unzip, then its finally block calls stopDownload to
 * close the stream fields. Those stream fields and the status flags are shared with stopDownload,
 * which can run on another thread; the volatile cancel flag carries the stop request into the read
 * loop.
 */
package com.ralneza.jojo.resource.model;

import android.os.Environment;

import com.google.gson.annotations.Expose;
import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.app.util.ImageDownLoadThreadPool;
import com.ralneza.jojo.app.util.Log;
import com.ralneza.jojo.app.util.NetWorkTypeUtil;
import com.ralneza.jojo.app.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @Description: id       书籍id
 * @Description：customid 书籍编号
 * */
public class Book implements Serializable{
	private static final long serialVersionUID = 1L; 
	/**解压缓存的地址*/
	public static String cacheDir = Environment.getExternalStorageDirectory().getPath()+"/jojostory/bookcache";
	/**id*/
	@Expose
	private int id;
	/**书籍编号*/
	@Expose
	private String customId;
	/**书名*/
	@Expose
	private String title;
	/**文件大小*/
	@Expose
	private int fileSize;
	/**出版社*/
	@Expose
	private String publish;
	/**图标地址*/
	@Expose
	private String icon;
	/**图片地址*/
	@Expose
	private String img;
	/**书籍文件地址*/
	@Expose
	private String fileUrl;
	/**商城地址*/
	@Expose
	private String mallUrl;
	/**简介*/
	@Expose
	private String introduce;
	
	/**是否正在下载*/
	private boolean isDownloading = false;
	/**是否正在解压缩*/
	private boolean isUnZipping = false;
	
	/**是否取消下载*/
	private volatile boolean isCancelDownloading = false;
	/**下载进度*/
	private int downloadProgress = -1;
	/**解压缩进度*/
	private int unZipProgress = -1;
	/**下载标示*/
	public static final int DOWN_FOR_AR = 1,DOWN_FOR_ECT = 2;
	/**下载为ar扫描图，还是电子书,默认为电子书*/
	private int downForFlag = DOWN_FOR_ECT;
	
	
	/**输出流*/
	private FileOutputStream os = null;
	/**缓冲流*/
	private BufferedInputStream bis = null;
	/**输入流*/
	private InputStream input;
	/**文件下载连接*/
	private HttpURLConnection conn = null;
	
	/**监听*/
	private onFileDownLoadProgressListener listener;
	/**解压缩之后的路径*/
	private String cacheFizePath;
	
	
	
	public int getId() {
		return id;
	}



	public void setId(int id) {
		this.id = id;
	}



	public String getCustomId() {
		return customId;
	}



	public void setCustomId(String customId) {
		this.customId = customId;
	}



	public String getTitle() {
		return title;
	}



	public void setTitle(String title) {
		this.title = title;
	}



	public String getPublish() {
		return publish;
	}



	public void setPublish(String publish) {
		this.publish = publish;
	}



	public String getIcon() {
		return icon;
	}



	public void setIcon(String icon) {
		this.icon = icon;
	}



	public String getImg() {
		return img;
	}



	public void setImg(String img) {
		this.img = img;
	}



	public String getFileUrl() {
		return fileUrl;
	}



	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}



	public String getMallUrl() {
		return mallUrl;
	}



	public void setMallUrl(String mallUrl) {
		this.mallUrl = mallUrl;
	}



	public String getIntroduce() {
		return introduce;
	}



	public void setIntroduce(String introduce) {
		this.introduce = introduce;
	}



	public int getFileSize() {
		return fileSize;
	}



	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}



	public boolean isDownloading() {
		return isDownloading;
	}



	public void setDownloading(boolean isDownloading) {
		this.isDownloading = isDownloading;
	}
	
	public int getDownloadProgress() {
		return downloadProgress;
	}



	public void setDownloadProgress(int downloadProgress) {
		this.downloadProgress = downloadProgress;
	}



	/**
	 * Nothing here throws to the caller: each early exit and each setup error is reported through
	 * the listener, and the download itself runs later on a pool thread.
	 */
	public void startDownload(){
		try {
			
			if(Utils.isEmpty(fileUrl)){
				if(listener!=null)listener.onDownLoadFailed("no resource");
				return ;
			}
			
			//判断缓存地址是否存在 Tbook.conf   Tbook.dat   Tbook.xml
			String[] temp = fileUrl.split("/");
			// The cache name is the last path segment of the URL, and the folder name is its text
			// before the first dot. For example, ".../books/story1.zip" gives "story1.zip" and
			// then "story1".
			String cacheFileName =  temp[temp.length-1];
			Log.e("Book", "获取名称"+cacheFileName);
			String fileName = cacheFileName.split("\\.")[0];
			
			// A segment that starts with a dot gives an empty folder name, so the cache check is
			// skipped and the book is fetched again.
			if(!Utils.isEmpty(fileName)){
				File fileExist = new File(cacheDir+File.separator+fileName);
				if(fileExist.exists() && fileExist.isDirectory()){
					Log.e("Book", "解压包 fileExist==>"+fileExist.getAbsolutePath());
					cacheFizePath = fileExist.getAbsolutePath();
					//判断解压包是否能使用
					File dat = new File(cacheFizePath+File.separator+"Tbook.conf");
					File xml = new File(cacheFizePath+File.separator+"Tbook.dat");
					File plist = new File(cacheFizePath+File.separator+"Tbook.xml");
					// The unpacked folder counts as usable only when all three files exist. A
					// folder missing any of them falls through to a fresh download.
					if(dat.exists()&&xml.exists()&&plist.exists()){
						if(listener!=null)listener.onUnZipSuccess();
						return ;
					}
				}
			}
			
			
			// The network is checked only after a cache miss, so a book that is already unpacked
			// opens offline.
			if(!NetWorkTypeUtil.isCanAcceptNetWork()){
				if(listener!=null)listener.onDownLoadFailed("no network");
				return ;
			}
			//添加下载任务
			final String cachekey = getCacheUrl(getFileUrl());
			// The task is registered under the key from getCacheUrl and removed by itself when
			// download returns.
			ImageDownLoadThreadPool.getInstance().addRunnable(cachekey, new Runnable() {
				@Override
				public void run() {
					// Unlike the cache check, the task keeps the full last segment with its
					// extension, so the archive is saved as "story1.zip" beside the unpacked
					// folder.
					String fileName = getFileUrl();
					if(!Utils.isEmpty(fileName)){
						String temp[] = fileName.split("/");
						fileName = temp[temp.length-1];
					}
					Log.i("Book", "fileName==>"+fileName);
					download( cacheDir, fileName);
					ImageDownLoadThreadPool.getInstance().removeRunnable(cachekey);
				}
			});
		}catch (Exception e) {
			// This catches only errors raised while queueing. Failures inside the task happen
			// later and are handled in download.
			if(listener!=null)listener.onDownLoadFailed("failed");
			e.printStackTrace();
		}
	}
	
	
	
	/**下载并解压书籍文件*/
	private void download(String path,String filename){
		Log.i("Book", "startDownload==>"+path);
		// The previous run's finally block called stopDownload, which left this flag true. Without
		// this reset, the read loop would cancel at the first chunk of every download after the
		// first.
		isCancelDownloading = false;
		if(Utils.isEmpty(getFileUrl())){
			if(listener!=null)listener.onDownLoadFailed(" no resource");
			return ;
		}
		// When external storage is not mounted, the method returns without calling the listener.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			
			File pathFile = new File(path);
			if(!pathFile.exists()){
				pathFile.mkdirs();
			}
			File file = null;
			try {
				//如果已经下载完成,直接通知解压缩
				file = new File(pathFile,filename);
				// Any existing archive is treated as complete and is unpacked again. The cancel
				// and error paths delete the partial file so that it is not mistaken for a
				// finished one.
				if(file.exists()){
					Log.e("Book", "fileExist==>"+filename);
					if(listener!=null)listener.onDownLoadSuccess(file.getAbsolutePath());
					
                    cacheFizePath = FileSizeUtil.unzip(file.getAbsolutePath(), path,true);
					// An empty path from unzip marks failure, which is reported through
					// onDownLoadFailed because the listener has no separate unzip-failure
					// callback.
					if(Utils.isEmpty(cacheFizePath)){
						if(listener!=null)listener.onDownLoadFailed("解压出错");
					}else{
						if(listener!=null)listener.onUnZipSuccess();
					}
					
					// Returning inside the try still runs the finally block, so stopDownload runs
					// on this path too.
					return ;
				}
				file.createNewFile();
				Log.e("Book", "创建新的文件==>"+filename);
				isDownloading = true;
				os = new FileOutputStream(file);
				URL url = new URL(getFileUrl());
				conn = (HttpURLConnection) url.openConnection();
				input = conn.getInputStream();
				bis = new BufferedInputStream(input);
				// getContentLength gives -1 when the server sends no length. In that case no
				// progress is reported below.
				int fileLenght = conn.getContentLength();
				byte[] b = new byte[8192];
				int len;
				int fileDownCompleted = 0;
				while ((len = bis.read(b)) != -1) {
					// Cancellation is checked after each read, so it takes effect at the next
					// chunk of up to 8192 bytes. If stopDownload closes the streams first, read
					// throws instead and the catch handles it.
					if(isCancelDownloading){
						Log.e("Book", "停止下载==>"+filename);
						if(file!=null)file.delete();
						stopDownload();
						return ;
					}
					os.write(b, 0, len);
					if(listener!=null){
						fileDownCompleted += len;
						// Float division keeps the fraction: 4096 of 8192 bytes gives 0.5, so
						// progress is 50. Bytes are counted only while a listener is set.
						// Progress is reported only when the server gives a content length.
						if(fileLenght > 0){
							float tempLength = Float.valueOf(fileDownCompleted)/Float.valueOf(fileLenght);
							downloadProgress = (int)(tempLength*100);
							listener.onDownloadProgress(fileDownCompleted, fileLenght, downloadProgress);
						}
					}
				}
				Log.e("Book", "下载成功==>"+fileDownCompleted);
				// The archive is unpacked on the same pool thread right after the last chunk is
				// written. The listener sees onDownLoadSuccess before the unzip outcome.
				isDownloading = false;
				//通知结束下载
				if(listener!=null){
					listener.onDownLoadSuccess(file.getAbsolutePath());
				}
				
				//文件下载完成,解压缩文件
				cacheFizePath = FileSizeUtil.unzip(file.getAbsolutePath(), path,true);
				if(Utils.isEmpty(cacheFizePath)){
					if(listener!=null)listener.onDownLoadFailed("解压文件出错");
				}else{
					if(listener!=null)listener.onUnZipSuccess();
				}
			} catch (Exception e) {
				Log.e("Book", "下载出错==>"+e.getLocalizedMessage());
				// A failure that follows a cancel is not reported, because closing the streams
				// during cancellation is expected to break the read.
				if(listener!=null && !isCancelDownloading)listener.onDownLoadFailed(" download failed");
				if(file!=null)file.delete();
			    e.printStackTrace();
			}finally{
				// This sets the cancel flag to true after every run, which is why download clears
				// it at the start.
				stopDownload();
			}
		}
		
	}
	
	/**
	 * This may be called from the UI while download runs on the pool thread. A single try wraps
	 * all four closes, so an exception from one ends the method before the later closes run. The
	 * fields are not cleared, so they still refer to the last run's objects.
	 */
	public void stopDownload(){
		isCancelDownloading = true;
		isDownloading = false;
		try {
			if(os!=null)
			  os.close();
			if(bis!=null)
			  bis.close();
			if(input!=null)
			  input.close();
			if(conn!=null)
			  conn.disconnect();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String getCacheUrl(String url){
		// The same file URL always yields the same pool key, which is used to add and later remove
		// the task.
		return Utils.MD5(url);
	}
	
	public boolean isUnZipping() {
		return isUnZipping;
	}
	public void setUnZipping(boolean isUnZipping) {
		this.isUnZipping = isUnZipping;
	}
	public int getUnZipProgress() {
		return unZipProgress;
	}
	public void setUnZipProgress(int unZipProgress) {
		this.unZipProgress = unZipProgress;
	}
	
	public boolean isCancelDownloading() {
		return isCancelDownloading;
	}

	/**
	 * Setting this to true stops the read loop at its next chunk and deletes the partial file.
	 * Unlike stopDownload, it does not close the streams directly, although the loop calls
	 * stopDownload as it exits.
	 */
	public void setCancelDownloading(boolean isCancelDownloading) {
		this.isCancelDownloading = isCancelDownloading;
	}

	public onFileDownLoadProgressListener getListener() {
		return listener;
	}



	public void setListener(onFileDownLoadProgressListener listener) {
		this.listener = listener;
	}



	public String getCacheFizePath() {
		return cacheFizePath;
	}



	public void setCacheFizePath(String cacheFizePath) {
		this.cacheFizePath = cacheFizePath;
	}



	public int getDownForFlag() {
		return downForFlag;
	}



	public void setDownForFlag(int downForFlag) {
		this.downForFlag = downForFlag;
	}



	/**
	 * @Description 下载进度监听
	* */
	public interface onFileDownLoadProgressListener{
		/**下载成功*/
		void onDownLoadSuccess(String filePath);
		/**开始解压缩*/
		void onUnZip(int position);
		/**解压缩成功*/
		void onUnZipSuccess();
		/**下载失败*/
		void onDownLoadFailed(String reason);
		/**下载进度*/
		void onDownloadProgress(int current,int max,int progress);
	}
}
