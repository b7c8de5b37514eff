/*
 * Holds a file to upload and a MIME type that can be set after construction; the name and type
 * getters fall back to defaults instead of returning null.
 */
package com.ralneza.jojo.app.util;

import java.io.File;

/**
 * 上传的文件项：文件和它的MIME类型（FileUploadHttpUtils 使用）。
 */
public class FileItem
{
	private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

	private final File file;
	private String mimeType;

	public FileItem(File file)
	{
		this.file = file;
	}

	public File getFile()
	{
		return file;
	}

	// 上传时的文件名
	public String getFileName()
	{
		// A null file yields an empty name instead of a NullPointerException.
		return file != null ? file.getName() : "";
	}

	// 未设置时为 application/octet-stream
	public String getMimeType()
	{
		return mimeType == null || mimeType.length() == 0 ? DEFAULT_MIME_TYPE : mimeType;
	}

	public void setMimeType(String mimeType)
	{
		this.mimeType = mimeType;
	}
}
