/*
 * Collects scale, rotation and translation steps in one Matrix over a fixed source bitmap. It then
 * either builds a new transformed bitmap from it or draws the source through it onto a canvas. The
 * post* calls compose in call order, so each later step applies on top of the earlier ones.
 */
package com.lorsatix.sajed.ptimes.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapMan {
   private Bitmap originalBmp;
   private int width;
   private int height;
   Matrix matrix;

   public BitmapMan(Bitmap bitmap) {
      originalBmp = bitmap;
      width = originalBmp.getWidth();
      height = originalBmp.getHeight();
      matrix = new Matrix();
   }

   public void scale(int newWidth, int newHeight) {
      // Factors are relative to the source size and multiply onto any earlier scale. For example,
      // 200 wide to 100 gives 0.5, and a second identical call leaves a total of 0.25.
      float scaleWidth = ((float) newWidth) / width;
      float scaleHeight = ((float) newHeight) / height;
      matrix.postScale(scaleWidth, scaleHeight);
   }

   public void rotateMe(float ang, float pivX, float pivY) {
      // Replaces the shared matrix with a fresh rotation about the bitmap centre, so earlier scale
      // and translate steps are dropped.
      Matrix mMatrix = new Matrix();
      mMatrix.postRotate(ang, width / 2, height / 2);
      matrix = mMatrix;
   }

   public void rotate(float ang) {
      matrix.postRotate(ang, width / 2, height / 2);
   }

   public void translate(float x, float y) {
      matrix.postTranslate(x, y);
   }

   public Bitmap getModifiedBmp() {

      return Bitmap.createBitmap(originalBmp, 0, 0, width, height, matrix, true);
   }

   public void draw(Canvas canvas) {
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      canvas.drawBitmap(originalBmp, matrix, paint);
   }
}
