/*
 * Passes the file to FileUploadingPost.upload with no extra fields, swapping the order: the path
 * comes first here and the url first there.
 */
package classes.server;

import java.util.HashMap;

import com.etsy.common.FileUploadingPost;

/**
 * Uploads one image file to the server as a multipart POST.
 */
public class UploadImageFile {

	public String uploadFile(String path, String url) {
		return FileUploadingPost.upload(url, path, new HashMap<String, String>());
	}
}
