/*
 * Builds a browser-compatible multipart body with one UTF-8 text part per map entry, followed by
 * the file. It posts the body through ServerRequest.execute, so that method's client handling and
 * error logging apply here too.
 */
package com.etsy.common;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import classes.server.ServerRequest;

/**
 * Posts form fields together with one file, sent as the part "image", and returns the server's
 * answer ("" when it can't be reached).
 */
public class FileUploadingPost {

	public static String upload(String url, String filePath, Map<String, String> fields) {
		MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
		try {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				// Parts follow the map's iteration order, and an empty map gives a body that holds
				// only the image part.
				entity.addPart(field.getKey(), new StringBody(field.getValue(), Charset.forName("UTF-8")));
			}
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		// The part name "image" is fixed, so only one file can go with each request.
		entity.addPart("image", new FileBody(new File(filePath)));
		HttpPost post = new HttpPost(url);
		post.setEntity(entity);
		return new ServerRequest().execute(post);
	}
}
