/*
 * Custom view that draws a round info badge: a soft shadow disc, then a stroked and filled circle
 * with two lines of text, or a Qibla compass in place of the text. Sizes are not fixed. onLayout
 * records the view size in ovalRect, and setDimensions then derives four concentric bounds from an
 * edge length, so setDimensions must run after a layout. Each onDraw picks between the larger
 * "lifted" bounds and the smaller pressed bounds, so the circle and its shadow shrink while the
 * view is pressed. Colours come from AppPreferences at runtime and from dark colour resources in
 * the layout editor.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.CircleElement;
import com.lorsatix.sajed.ptimes.model.Coordinates;
import com.lorsatix.sajed.ptimes.model.TextDisplay;

public class TimeTextDisplay extends View {
    /**
     * View-local size, set by onLayout only when the layout changed; setDimensions centres
     * everything on it.
     */
    private RectF ovalRect;

    private PointF center;

    private TextDisplay textInfoDisplay;
    private CircleElement infoCircle;
    private CircleElement infoCircleShadow;

    /**
     * Pressed circle bounds; TYPE_QIBLA also sizes the compass from these whatever the press
     * state.
     */
    private RectF infoCircleBounds = new RectF();
    /**
     * Unpressed circle bounds, slightly larger than infoCircleBounds so the circle looks raised.
     */
    private RectF infoCircleBoundsLifted = new RectF();
    private RectF infoCircleShadowBounds;
    private RectF infoCircleShadowBoundsLifted;

    private QiblaCompass qiblaCompassDisplay;

    private int infoCircleStrokeColor;
    private int infoCircleFillColor;
    private int textHiContrastColor;
    private int textLoContrastColor;

    /**
     * Shadow paints whose radial gradients are built in setDimensions, one per shadow size.
     */
    private Paint shadowFillLifted;
    private Paint shadowFill;

    private boolean isMini;
    private DisplayType displayMode;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Mini mode skips the circle and the shadow and draws only the content chosen below.
        if (!isMini) {
            // Shadow goes first so the circle is painted over it; the text width follows the
            // chosen circle.
            if (!isPressed()) {
                infoCircle.setParameters(infoCircleBoundsLifted);
                textInfoDisplay.setContainerRadius(infoCircleBoundsLifted.width());
                infoCircleShadow.setFill(shadowFillLifted);
                infoCircleShadow.setParameters(infoCircleShadowBoundsLifted);
            }
            else {
                infoCircle.setParameters(infoCircleBounds);
                textInfoDisplay.setContainerRadius(infoCircleBounds.width());
                infoCircleShadow.setFill(shadowFill);
                infoCircleShadow.setParameters(infoCircleShadowBounds);
            }
            infoCircleShadow.draw(canvas);
            // Stroke and fill paints are rebuilt on every draw with a one pixel stroke.
            infoCircle.setStroke(DisplayElementsFactory.makeStroke(infoCircleStrokeColor, 1f));
            infoCircle.setFill(DisplayElementsFactory.makeFill(infoCircleFillColor));
            infoCircle.draw(canvas);
        }

        switch (displayMode) {
            case TYPE_NORMAL:
                textInfoDisplay.setHiText(DisplayElementsFactory.makeTextPaint(textHiContrastColor, Paint.Align.CENTER, 12f));
                textInfoDisplay.setLoText(DisplayElementsFactory.makeTextPaint(textLoContrastColor, Paint.Align.CENTER, 12f));
                textInfoDisplay.draw(canvas);
                break;
            case TYPE_NAVIGATION:
                // Draws the circle a second time here, so it appears even in mini mode.
                infoCircle.draw(canvas);
                textInfoDisplay.setHiText(DisplayElementsFactory.makeTextPaint(textHiContrastColor, Paint.Align.CENTER, 12f));
                textInfoDisplay.setLoText(DisplayElementsFactory.makeTextPaint(textLoContrastColor, Paint.Align.CENTER, 12f));
                textInfoDisplay.draw(canvas);
                break;
            case TYPE_QIBLA:
                // The compass gets half the width, a true radius, unlike the text, which gets the
                // full width.
                qiblaCompassDisplay.setContainerRadius(infoCircleBounds.width() / 2f);
                qiblaCompassDisplay.setCenter(center);
                qiblaCompassDisplay.setActive(true);
                qiblaCompassDisplay.draw(canvas);
                break;
            // Any other mode draws no content, only the circle when not mini.
            default:
                break;
        }
    }

    public void setDimensions(float edge) {
        // Both axes use half the width, which is the middle of a square view. If no layout has
        // happened yet, ovalRect is empty and the centre lands at 0,0.
        center = new PointF(ovalRect.width() / 2, ovalRect.width() / 2);

        // Radii scale with edge; for edge 100 they are 64.2, 66, 72 and 80, so the bounds are
        // 128.4, 132, 144 and 160 wide.
        float circleRadius = edge * 0.642f;
        infoCircleBounds = new RectF(center.x - circleRadius, center.y - circleRadius, center.x + circleRadius, center.y + circleRadius);

        circleRadius = edge * 0.660f;
        infoCircleBoundsLifted = new RectF(center.x - circleRadius, center.y - circleRadius, center.x + circleRadius, center.y + circleRadius);

        circleRadius = edge * 0.720f;
        infoCircleShadowBounds = new RectF(center.x - circleRadius, center.y - circleRadius, center.x + circleRadius, center.y + circleRadius);

        circleRadius = edge * 0.800f;
        infoCircleShadowBoundsLifted = new RectF(center.x - circleRadius, center.y - circleRadius, center.x + circleRadius, center.y + circleRadius);


        textInfoDisplay.setPosition(center.x, center.y);
        textInfoDisplay.setContainerRadius(infoCircleBounds.width());

        infoCircle.setParameters(infoCircleBounds);
        // Starts in the unpressed look; onDraw switches the bounds again on every frame.
        infoCircleShadow.setParameters(infoCircleShadowBoundsLifted);

        // Each gradient runs from black at the centre to transparent at its circle's edge, 80 px
        // out for edge 100 in the lifted case.
        shadowFillLifted.setShader(new RadialGradient(center.x, center.y, infoCircleShadowBoundsLifted.width() / 2f, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
        shadowFill.setShader(new RadialGradient(center.x, center.y, infoCircleShadowBounds.width() / 2f, Color.BLACK, Color.TRANSPARENT, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if(changed) ovalRect.set(0, 0, right - left, bottom - top);
    }

    public TimeTextDisplay(Context context) {
        super(context);

        // Pixels per dp, used to give the compass stroke a width of 2.5 dp.
        final float scale = context.getResources().getDisplayMetrics().density;

        shadowFillLifted = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowFillLifted.setStyle(Paint.Style.FILL);
        shadowFill = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowFill.setStyle(Paint.Style.FILL);

        textInfoDisplay = new TextDisplay();
        // These bounds are only placeholders; setDimensions and onDraw replace them before
        // anything is drawn.
        infoCircle = new CircleElement(infoCircleBoundsLifted);
        infoCircleShadow = new CircleElement(infoCircleShadowBounds);
        ovalRect = new RectF();

        // In the layout editor no preferences are read and no compass is created; fixed dark theme
        // colours are used instead.
        if (!isInEditMode()) {
            AppPreferences prefs = new AppPreferences(context);
            qiblaCompassDisplay = new QiblaCompass(context, new Coordinates(prefs.latitude, prefs.longitude));
            qiblaCompassDisplay.setQiblaIndicatorColor(AppPreferences.getQiblaIndicatorColor(context));
            qiblaCompassDisplay.setGreenStroke(DisplayElementsFactory.makeStroke(AppPreferences.getQiblaIndicatorColor(context), 2.5f * scale));
            qiblaCompassDisplay.setOrientation(0);
            infoCircleStrokeColor = AppPreferences.getInfoCircleStrokeColor(context);
            infoCircleFillColor = AppPreferences.getInfoCircleFillColor(context);
            textHiContrastColor = AppPreferences.getTextHiContrastColor(context);
            textLoContrastColor = AppPreferences.getTextLoContrastColor(context);


        }
        else {
            infoCircleStrokeColor = ContextCompat.getColor(context, R.color.info_circle_stroke_dark);
            infoCircleFillColor = ContextCompat.getColor(context, R.color.info_circle_dark);
            textHiContrastColor = ContextCompat.getColor(context, R.color.text_high_contrast_dark);
            textLoContrastColor = ContextCompat.getColor(context, R.color.text_low_contrast_dark);
        }

        isMini = false;
        displayMode = DisplayType.TYPE_NORMAL;
    }

    /**
     * Does not invalidate, so the new mode shows on the next redraw.
     */
    public void setDisplayMode(DisplayType displayMode) {
        this.displayMode = displayMode;
    }


}
