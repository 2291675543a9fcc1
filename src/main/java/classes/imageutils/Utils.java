/*
 * Stream copying: CopyStream moves data through a 1 KB buffer until read returns -1, writing only
 * the bytes each read filled.
 */
package classes.imageutils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/**
	 * Copies everything left in the input to the output; neither stream is closed.
	 */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[1024];
		int count;
		while ((count = is.read(bytes)) != -1) {
			os.write(bytes, 0, count);
		}
	}
}
