package com.ralrovex.thumbup.util;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Makes a picture smaller before it is uploaded.
 */
public class GraphicsBitmapUtils {

	private static final int MAX_SIDE = 800;
	private static final int MAX_KB = 100;

	/** Scales the picture down so that its longer side is at most MAX_SIDE. */
	public static Bitmap comp(Bitmap image) {
		int longer = Math.max(image.getWidth(), image.getHeight());
		if (longer <= MAX_SIDE) {
			return image;
		}
		float scale = (float) MAX_SIDE / longer;
		return Bitmap.createScaledBitmap(image, Math.round(image.getWidth() * scale),
				Math.round(image.getHeight() * scale), true);
	}

	/** Lowers the JPEG quality until the picture takes at most MAX_KB. */
	public static Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() / 1024 > MAX_KB && quality > 10) {
			out.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}
}
