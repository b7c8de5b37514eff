/*
 * Builds Apache HttpCore request objects by hand and passes them to RequestParser.parseRequest,
 * which returns a RequestData with the path and a map of named params. A multipart POST with a
 * boundary-delimited body yields value fields and file fields. The file is written under the
 * folder set with setFileSavePath before parsing. A GET takes its params from the query string.
 * The temporary folder rule gives each test a fresh, empty save folder.
 */
package com.ralneza.jojo.device.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralneza.jojo.device.helper.RequestParser.RequestData;
import com.ralneza.jojo.device.helper.RequestParser.RequestParamType;

import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BufferedHeader;
import org.apache.http.util.CharArrayBuffer;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The phone's little HTTP server reading what a toy posts: form fields and an uploaded recording. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RequestParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void multipartUploadGivesItsFieldsAndSavesTheFileInTheSaveFolder() throws Exception {
		// Lines end in CRLF, and the closing boundary carries the trailing dashes. The file part's
		// name includes ../../ to check where the file ends up.
		String body = "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"deviceId\"\r\n\r\n"
				+ "toy-7\r\n"
				+ "--XyZ\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\"../../rec1.amr\"\r\n"
				+ "Content-Type: audio/amr\r\n\r\n"
				+ "#!AMR voice\r\n"
				+ "--XyZ--\r\n";
		ByteArrayEntity entity = new ByteArrayEntity(body.getBytes(StandardCharsets.UTF_8));
		CharArrayBuffer header = new CharArrayBuffer(64);
		// The boundary in this header must match the one in the body, or the parts cannot be
		// split.
		header.append("Content-Type: multipart/form-data; boundary=XyZ");
		entity.setContentType(new BufferedHeader(header));
		BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "/upload");
		request.setEntity(entity);

		RequestParser parser = new RequestParser();
		// The path is given with a trailing slash.
		parser.setFileSavePath(folder.getRoot().getPath() + "/");
		RequestData data = parser.parseRequest(request);

		assertEquals("/upload", data.url);
		assertEquals("toy-7", data.params.get("deviceId").value);
		assertEquals(RequestParamType.File, data.params.get("file").type);
		// The ../../ prefix is dropped, so both the name and the saved file stay inside the save
		// folder.
		assertEquals("rec1.amr", data.params.get("file").fileName);
		File saved = new File(folder.getRoot(), "rec1.amr");
		// Only the start of the saved content is compared.
		assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).startsWith("#!AMR voice"));
	}

	@Test
	public void getQueryBecomesValueParams() {
		RequestData data = new RequestParser().parseRequest(
				new BasicHttpEntityEnclosingRequest("GET", "/easylink?ip=192.0.2.9&flag"));
		assertEquals("/easylink", data.url);
		assertEquals("192.0.2.9", data.params.get("ip").value);
		// A query key with no equals sign is still present in the map, with a null value.
		assertEquals(null, data.params.get("flag").value);
	}
}
