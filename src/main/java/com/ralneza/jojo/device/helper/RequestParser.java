/*
 * Turns an HttpCore request into a RequestData holding the upper-cased method, the path and a map
 * of named parameters. parseRequest calls the listener after the request line is read, passing the
 * parser so a listener can call setFileSavePath before any upload is written. It then dispatches
 * on method: GET reads the query string, and POST picks a body parser from the Content-Type
 * header. Multipart bodies are walked line by line through a small state machine that stores text
 * fields as values, streams file parts to disk under fileSavePath and reports percent progress.
 */
package com.ralneza.jojo.device.helper;

import android.os.Environment;

import com.ralneza.jojo.app.util.FileSizeUtil;
import com.ralneza.jojo.app.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.FormattedHeader;
import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderValueParser;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.HeaderValueParser;
import org.apache.http.message.ParserCursor;
import org.apache.http.util.CharArrayBuffer;

import primitive.collection.ByteList;

public class RequestParser {
	/**
	 * Callbacks around one parseRequest call: onParseHeader after method and URL are set,
	 * onParseFinished after all parameters are stored.
	 */
	public interface IRequestParseListener {
		public void onParseHeader(RequestData reqData, RequestParser parser);

		public void onParseFinished(RequestData reqData);
	}

	/**
	 * Receives the upload percentage during multipart parsing, computed as bytes read over the
	 * entity's declared content length.
	 */
	public interface IRequestParseProgressListener {
		public void onRequestProgress(int progress);
	}

	public enum RequestParamType {
		Value, File
	}

	/**
	 * A non-static inner class, so instances need an enclosing parser; params is keyed by
	 * parameter name.
	 */
	public class RequestData {
		public String method;
		public String url;
		public HashMap<String, RequestParam> params;

		public RequestData() {
			params = new HashMap<String, RequestParam>();
		}
	}

	/**
	 * Defaults to a Value param with every other field null; a File param fills fileName and
	 * fileSavePath, where fileSavePath is the folder and not the full file path.
	 */
	public class RequestParam {
		public String paramName;
		public RequestParamType type;
		public String value; // type=Value
		public String fileName; // type=File
		public String contentType; // type=File
		public String fileSavePath; // type=File

		public RequestParam() {
			paramName = null;
			type = RequestParamType.Value;
			value = null;
			fileName = null;
			contentType = null;
			fileSavePath = null;
		}
	}

	/**
	 * Directory prefix for written uploads; file names are appended directly, so it must end with
	 * a separator, as the default does.
	 */
	private String fileSavePath;

	public String getFileSavePath() {
		return fileSavePath;
	}

	public void setFileSavePath(String fileSavePath) {
		this.fileSavePath = fileSavePath;
	}

	private IRequestParseListener _listener = null;
	private IRequestParseProgressListener _progressListener = null;

	public RequestParser() {
		fileSavePath = Environment.getExternalStorageDirectory().getPath() + "/";
	}

	public void setListener(IRequestParseListener listener) {
		_listener = listener;
	}

	public void setProgressListener(IRequestParseProgressListener listener) {
		_progressListener = listener;
	}

	/**
	 * POST requests must be BasicHttpEntityEnclosingRequest instances or the cast throws; methods
	 * other than GET and POST return with an empty map.
	 */
	public RequestData parseRequest(HttpRequest request) {
		RequestData reqData = new RequestData();

		reqData.method = request.getRequestLine().getMethod()
				.toUpperCase(Locale.ENGLISH);
		reqData.url = request.getRequestLine().getUri();

		// Called before any parameter is parsed, so the listener sees an empty map but can still
		// change the save path.
		if (_listener != null) {
			_listener.onParseHeader(reqData, this);
		}

		if (reqData.method.equals("GET")) {
			// The URL is only split when it has a query, and the split also trims reqData.url down
			// to the path.
			if (reqData.url.indexOf("?") >= 0) {
				parseGetParams(reqData.url, reqData);
			}
		} else if (reqData.method.equals("POST")) {
			HttpEntity entity = ((BasicHttpEntityEnclosingRequest) request)
					.getEntity();

			parsePostParams(entity, reqData);
		}

		Map<String, RequestParam> map = reqData.params;
		for (String key : map.keySet()) {
			Log.i("SERVER", key + ":" + map.get(key).type);
		}

		if (_listener != null) {
			_listener.onParseFinished(reqData);
		}

		return reqData;
	}

	/**
	 * Example: "/set?a=1&b&c=x=y" leaves url "/set" and stores a="1", b with a null value, and
	 * c="x=y", since only the first '=' splits. Values are not URL-decoded here, unlike the
	 * form-encoded POST path.
	 */
	private void parseGetParams(String strUrl, RequestData reqData) {
		String[] parts = strUrl.split("\\?", 2);
		if (parts.length > 1) {
			reqData.url = parts[0];
			String[] strParams = parts[1].split("&");

			for (String strParam : strParams) {
				RequestParam param = this.new RequestParam();
				param.type = RequestParamType.Value;

				String[] items = strParam.split("=", 2);
				if (items.length == 1) {
					param.paramName = items[0];
				} else if (items.length > 1) {
					param.paramName = items[0];
					param.value = items[1];
				}
				// A later parameter with the same name replaces the earlier one.
				reqData.params.put(param.paramName, param);
			}
		}
	}

	/**
	 * Multipart states: inBoundary after a boundary line, inDisposition while reading part
	 * headers, inText or inFile after the blank line that ends them.
	 */
	enum FormDataParseStatus {
		inBoundary, inDisposition, inText, inFile
	};

	/**
	 * Only headers that expose a FormattedHeader buffer are examined. The value after the colon is
	 * upper-cased, so both the type checks and the extracted boundary are upper case. Without a
	 * boundary parameter the whole body is saved as one file, and any other content type leaves
	 * params empty.
	 */
	private void parsePostParams(HttpEntity entity, RequestData reqData) {
		Header contentTypeHeader = entity.getContentType();

		if (contentTypeHeader instanceof FormattedHeader) {
			CharArrayBuffer buf = ((FormattedHeader) contentTypeHeader)
					.getBuffer();
			int i = buf.indexOf(':');
			String header = buf.substringTrimmed(i + 1, buf.length())
					.toUpperCase();
		    Log.i("HttpServer", "header: " + header);
			
			if (header.startsWith("multipart/form-data".toUpperCase())) {
				int i2 = header.indexOf("boundary=".toUpperCase());
				if (i2 < 0) {
					parseFileParams(entity, reqData);
				} else {
					// The offset of 9 skips "BOUNDARY=" itself.
					String boundaryStr = header.substring(i2 + 9).trim();
					parseMultipartParams(entity, reqData, boundaryStr);
				}
			} else if (header.contains("x-www-form-urlencoded".toUpperCase())) {
				parseUrlEncodedParams(entity, reqData);
			}
		}
	}

	/**
	 * Decodes as UTF-8, then strips one trailing "\n" and then one "\r" before it, but only when
	 * each is the first occurrence in the string. For example, "a\r\n" becomes "a", while "a\nb\n"
	 * is kept whole because its first newline is not at the end.
	 */
	private String byteListToString(ByteList list) {
		byte[] bt = list.toArray();
		String strValue = "";
		try {
			strValue = new String(bt, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		int idx = strValue.indexOf("\n");
		if (idx == strValue.length() - 1 && strValue.length() > 0) {
			strValue = strValue.substring(0, strValue.length() - 1);

			idx = strValue.indexOf("\r");
			if (idx == strValue.length() - 1 && strValue.length() > 0) {
				strValue = strValue.substring(0, strValue.length() - 1);
			}
		}
		return strValue;
	}

	/**
	 * Copies the whole body in 8 KB reads to fileSavePath plus "file" and records one File param
	 * named "file". If an I/O error occurs, nothing is added to params.
	 */
	private void parseFileParams(HttpEntity entity, RequestData reqData) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = entity.getContent();
			fos = new FileOutputStream(getFileSavePath()
					+ "file");
                byte data[] = new byte[8192];
			int size = is.read(data);
			while (size >= 0) {
			    Log.i("HttpServer", "read size: " + Integer.toString(size));
				fos.write(data, 0, size);
				size = is.read(data);
				Log.i(size+"====================bbbbbbbbbb======size   size");
			}
			fos.flush();
			fos.close();
			RequestParam param = this.new RequestParam();
			param.type = RequestParamType.File;
			param.fileName = "file";
			param.paramName = "file";
			param.fileSavePath = getFileSavePath();

			reqData.params.put(param.fileName, param);
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			FileSizeUtil.closeQuietly(fos);
			FileSizeUtil.closeQuietly(is);
		}
	}

	/**
	 * Writes one line of file data but holds back its trailing "\n" or "\r\n", returning it so the
	 * next call writes it first. The line break before the closing boundary belongs to the
	 * multipart framing and is never written. For example, lines "ab\r\n" and "cd\r\n" followed by
	 * a boundary put "ab\r\ncd" in the file.
	 */
	private static byte[] writeFileLine(FileOutputStream fos, byte[] bt,
			byte[] pendingEol) throws IOException {
		if (pendingEol != null) {
			fos.write(pendingEol);
		}
		int end = bt.length;
		if (end > 0 && bt[end - 1] == '\n') {
			end--;
			if (end > 0 && bt[end - 1] == '\r') {
				end--;
			}
		}
		fos.write(bt, 0, end);
		return Arrays.copyOfRange(bt, end, bt.length);
	}

	/**
	 * Reads the body line by line through an InputStreamBuffer sized from the declared content
	 * length. A Content-Disposition line starts a new param, a blank line ends its headers, and
	 * later lines are text or file data until the next boundary. Every exception is caught and
	 * printed, keeping whatever params were stored so far.
	 */
	private void parseMultipartParams(HttpEntity entity, RequestData reqData,
			String strBoundary) {
		float tempsize=0;
		int length=new Long(entity.getContentLength()).intValue();
		InputStreamBuffer minbuffer = new InputStreamBuffer(length);
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = entity.getContent();

			minbuffer.bind(is);
			// Progress example: after 5000 of 20000 declared bytes the listener receives 25.
			float totalsize=entity.getContentLength();
			byte[] pendingEol = null;

			FormDataParseStatus status = FormDataParseStatus.inBoundary;
			RequestParam param = null;

			while (true) {
				// A fresh ByteList for each line; linebuf supplies the bytes for file writes and
				// header parsing, while lineStr is the decoded text with its trailing line break
				// removed.
				ByteList linebuf = new ByteList();
				int size = minbuffer.readLine(linebuf);
				String lineStr = byteListToString(linebuf);

                            // A negative size marks end of input; an open file part is closed
                            // before leaving the loop.
                            if (size < 0) {
                            	if(status == FormDataParseStatus.inFile){
                            		fos.flush();
            				        fos.close();
                            		}
                                      break;
                                  }
				tempsize+=size;

				Log.i("HttpServer", "read size: " + Integer.toString(size));
				Log.i("HttpServer", "read content: " +"  test  " + lineStr);

				if(_progressListener!=null){
				    _progressListener.onRequestProgress((int)((tempsize)/totalsize*100));
				}
				// Compared ignoring case because strBoundary was upper-cased with the header; any
				// open file is closed and the next part starts with no param.
				if (lineStr.equalsIgnoreCase("--" + strBoundary)) {//other boundary
					if (status == FormDataParseStatus.inFile) {
						fos.flush();
						fos.close();
					}

					status = FormDataParseStatus.inBoundary;
					param=null;
				}
				
				else if (lineStr.toUpperCase().equals(
						"--" + strBoundary + "--")) { //end boundary
					// Closing boundary: finish any open file and stop reading, even if bytes
					// remain.
					if (status == FormDataParseStatus.inFile) {
						fos.flush();
						fos.close();
					}
					break;

				} else if (lineStr.toLowerCase().startsWith("Content-Disposition".toLowerCase())) {
					// Each Content-Disposition line starts a fresh param, using HttpCore's header
					// value parser to read name and filename; a filename makes it a File param.
					status = FormDataParseStatus.inDisposition;
					param = this.new RequestParam();

					HeaderValueParser parser = new BasicHeaderValueParser();
					CharArrayBuffer charline=new CharArrayBuffer(1024);
					charline.append(linebuf.toArray(), 0, linebuf.size());
					ParserCursor cursor = new ParserCursor(0, charline.length());
					HeaderElement[] headerElements = parser.parseElements(charline, cursor);
					for (HeaderElement he : headerElements) {
						for (NameValuePair nvp : he.getParameters()) {
							if (nvp.getName().equalsIgnoreCase("name")) {
								param.paramName = nvp.getValue();
							} else if (nvp.getName()
											.equalsIgnoreCase("filename")) {
								// keep only the last path segment so the upload stays in the save folder
								param.fileName = nvp.getValue() != null ? new File(nvp.getValue()).getName() : null;
								param.type = RequestParamType.File;
								param.fileSavePath=getFileSavePath();
							}
						}
					}
					// Parts without a name are parsed but not stored; a repeated name replaces the
					// earlier part.
					if (param.paramName != null &&!param.paramName.isEmpty()){
						reqData.params.put(param.paramName, param);
					}
				}else if (lineStr.toLowerCase().startsWith("Content-Type".toLowerCase())) {

					status = FormDataParseStatus.inDisposition;
					// The content type is taken from after the first colon, and the state stays in
					// the header section.
					String type=lineStr.substring(lineStr.indexOf(':')+1,lineStr.length()).trim();
					if(param!=null){
					    param.contentType=type;
					}
				}else if(lineStr == null ||lineStr.isEmpty()){
					
					// The first blank line after the headers picks the body mode. For files it
					// opens fileSavePath plus the file name, replacing any existing file.
					if(status == FormDataParseStatus.inDisposition){

						if(param.type==RequestParamType.Value){
							status = FormDataParseStatus.inText;
							}else if(param.type==RequestParamType.File){
								status = FormDataParseStatus.inFile;
								fos = new FileOutputStream(getFileSavePath()
										+ param.fileName);
								// Resets held-back line endings so none carry over from a previous
								// file.
								pendingEol = null;
								}
						}else if(status == FormDataParseStatus.inFile ||status == FormDataParseStatus.inText){
							
							// A blank line inside a body is data: a file receives its line break,
							// and a text value gains a newline.
							if (status == FormDataParseStatus.inFile) {
								byte[] bt = linebuf.toArray();
								pendingEol = writeFileLine(fos, bt, pendingEol);
								}else if(status == FormDataParseStatus.inText){
									if(param!=null){
										// A leading blank line yields "" instead of a newline, so
										// text lines "a", blank, "b" become "a\n\nb".
										param.value = param.value == null ? "" : param.value
								+  "\n";
									}
								
					}
					
				}
				}else if(lineStr.equals("\n")){
					continue;
				}
				else {

					// Other lines are body data: file lines go through writeFileLine and text
					// lines join the value with "\n". Lines that arrive in the inBoundary or
					// inDisposition state are ignored.
					if (status == FormDataParseStatus.inFile) {
						byte[] bt = linebuf.toArray();
						pendingEol = writeFileLine(fos, bt, pendingEol);
					}else if(status == FormDataParseStatus.inText){
						if(param!=null){
							param.value = param.value == null ? lineStr : param.value + "\n" + lineStr;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			FileSizeUtil.closeQuietly(fos);
			FileSizeUtil.closeQuietly(is);
		}
	}


	/**
	 * Reads the whole body into memory and decodes it as UTF-8, then splits on '&' and on the
	 * first '='. Only values are URL-decoded, so "a%20b=c%20d" stores the name "a%20b" with the
	 * value "c d".
	 */
	private void parseUrlEncodedParams(HttpEntity entity, RequestData reqData) {
		try {
			InputStream is = entity.getContent();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte data[] = new byte[8192];
			int size;
			while ((size = is.read(data)) >= 0) {
				bos.write(data, 0, size);
			}
			String postContent = new String(bos.toByteArray(), "UTF-8");
			Log.i("HttpServer", postContent);
			String[] strParams = postContent.split("&");

			for (String strParam : strParams) {
				RequestParam param = this.new RequestParam();
				param.type = RequestParamType.Value;

				String[] items = strParam.split("=", 2);
				if (items.length == 1) {
					param.paramName = items[0];
				} else if (items.length > 1) {
					param.paramName = items[0];
					param.value = URLDecoder.decode(items[1], "UTF-8");
				}
				reqData.params.put(param.paramName, param);
		        Log.i("EASYLINK", param.paramName+"=====>> "+ param.value);
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
