package com.brimenia.droidactivator.resources;

import android.graphics.drawable.Drawable;

/**
 * The info dialog's icon: a small blue circle, kept as the bytes of a PNG image.
 */
public abstract class InfoIcon {

	/**
	 * This must stay a whole PNG file. getDrawable passes these bytes on as they are, so a single
	 * changed byte can break the image.
	 */
	private static final byte[] PNG = {
		-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
		0, 0, 0, 16, 0, 0, 0, 16, 8, 6, 0, 0, 0, 31, -13, -1,
		97, 0, 0, 0, 48, 73, 68, 65, 84, 120, -38, 99, 96, -96, 54, 48,
		78, 59, -13, 31, 31, -90, 72, 51, 94, 67, -120, -43, -116, -43, 16, 82,
		53, 99, 24, 50, 106, -64, -80, 48, -128, -30, -124, 68, -107, -92, 76, -107,
		-52, 68, 14, 0, 0, 126, -110, -101, 64, 22, 75, 67, 3, 0, 0, 0,
		0, 73, 69, 78, 68, -82, 66, 96, -126,
	};

	public static Drawable getDrawable() {
		return ByteArrayDrawable.bytesToDrawable(PNG);
	}
}
