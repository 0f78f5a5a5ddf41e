/*
 * Turns encoded image bytes into a Drawable by wrapping them in a stream that BitmapDrawable
 * decodes; a null array throws NullPointerException.
 */
package com.brimenia.droidactivator.resources;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayInputStream;

public abstract class ByteArrayDrawable {

	// GENERATION
	public static Drawable bytesToDrawable(byte[] bytes) {

		ByteArrayInputStream inputStream = new ByteArrayInputStream(bytes);

		Drawable drawable = new BitmapDrawable(inputStream);

		return drawable;
	}
}
