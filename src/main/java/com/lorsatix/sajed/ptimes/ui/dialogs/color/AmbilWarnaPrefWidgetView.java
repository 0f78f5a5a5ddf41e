package com.lorsatix.sajed.ptimes.ui.dialogs.color;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class AmbilWarnaPrefWidgetView extends View {
    float strokeWidth, rectSize;
    Paint pt;

    public AmbilWarnaPrefWidgetView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final float density = context.getResources().getDisplayMetrics().density;
        // The size is 48 dp converted to pixels and rounded half up. At density 2.0 it gives 96.
        rectSize = (float) Math.floor(48.f * density + .5f);
        // The stroke is 1 dp rounded half up, and is never less than 1 px when density is at least
        // 0.5.
        strokeWidth = (float) Math.floor(1.f * density + .5f);

        pt = new Paint();
        pt.setStyle(Paint.Style.STROKE);
        pt.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //gray out if not active
        if (isEnabled())
            pt.setColor(0xFF444444);
        else
            pt.setColor(0xFFBBBBBB);
        // The stroke is centred on the edges, so insetting each by half the stroke width keeps all
        // four lines whole inside the square.
        canvas.drawRect(strokeWidth / 2, strokeWidth / 2, rectSize - strokeWidth / 2, rectSize - strokeWidth / 2, pt);
    }
}
