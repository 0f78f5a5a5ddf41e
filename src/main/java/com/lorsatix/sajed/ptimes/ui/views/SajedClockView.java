/*
 * Draws a 24-hour ring clock of prayer times: a framed ring, a translucent arc and wedge per
 * visible event, a hand-like arc from the ring origin to the current time, and a raised info disc
 * in the centre with text about the selected event. The owner must call setEventsController first,
 * because it supplies the event list, the current time and the angles that setNavPosition,
 * updateTime and the touch handler read. Layout feeds setDimensions, which rebuilds every bounds
 * rectangle and pushes them into the indicators. onDraw then paints in a fixed back-to-front order
 * and finishes with mode-specific content.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.CircleElement;
import com.lorsatix.sajed.ptimes.model.Coordinates;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.model.RangeIndicator;
import com.lorsatix.sajed.ptimes.model.TextDisplay;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.ThemeHelper;
import com.lorsatix.sajed.ptimes.utils.location.MagneticFieldInterferenceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SajedClockView extends View {

	private static final String LOG_TAG = SajedClockView.class.getSimpleName();

	private RectF mLayoutBounds;
	private Context context;
	/**
	 * Chooses what onDraw paints over the centre disc. It is changed by setDisplayMode and by the
	 * tap-and-timeout logic in onTouchEvent.
	 */
	private DisplayType viewMode;

	/**
	 * Last requested navigation angle in degrees, stored before wrapping, so values up to 720
	 * reach getSelectedTimeValue.
	 */
	private double navPosition;
	private float timeNowHours;
	/**
	 * Sweep of the previous navigation animation; only the distance from it is used, to scale the
	 * next animation's length.
	 */
	private float prevSweep;

	// settings
	private boolean isMini;

	private int frameFillColor;
	private int frameStrokeColor;
	private int timeIndicatorColor;
	private int timeRangeColor;

	private int textLoContrastColor;
	private int textHiContrastColor;

	public static final float THIN_STROKE = 1.7f;
	public static final float HAIRLINE_STROKE = 0.25f;
	private float density;

	private Paint infoCircleFill;
	private Paint infoCircleStroke;

	private Paint shadowFillLifted;
	private Paint shadowFill;

	private RectF indicatorCircleBounds;
	private RectF mainCircleBounds;
	private RectF infoCircleBounds = new RectF();
	private RectF infoCircleBoundsLifted;
	private RectF indicatorNowCircleBounds;
	private RectF navigationRingBounds;

	private RectF infoCircleShadowBounds;
	private RectF infoCircleShadowBoundsLifted;

	private RangeIndicator timeIndicator;
	private RangeIndicator eventIndicator;
	private RangeIndicator selectedTimeIndicator;

	private TextDisplay textInfoDisplay;

	private List<Event> prayerEvents = new ArrayList<Event>();

	private CircleElement mainFrame;

	private CircleElement infoCircle;
	private CircleElement infoCircleShadow;

	private boolean infoCircleTouched;
	private TimerTask timerTask;
	private Timer timer;

	@Nullable
	private CompassView qiblaDirectionLayer;

	private EventsController eventsController;

	private PointF center;
	private boolean mQiblaActive;

	public SajedClockView(Context context) {
		super(context);
		initialize(context);
	}

	public SajedClockView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize(context);
	}

	/**
	 * Both constructors share this setup, which allocates every paint and bounds object once.
	 * setDimensions later replaces the rectangles and rebinds them, so the bounds passed to the
	 * elements here only matter until the first layout.
	 */
	private void initialize(Context context) {

		this.context = context;
		this.density = context.getResources().getDisplayMetrics().density;
		mLayoutBounds = new RectF();
		indicatorCircleBounds = new RectF();
		indicatorNowCircleBounds = new RectF();
		navigationRingBounds = new RectF();

		mainCircleBounds = new RectF();

		infoCircleBounds = new RectF();

		infoCircleBoundsLifted = new RectF();

		infoCircleStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		infoCircleStroke.setStyle(Paint.Style.STROKE);
		infoCircleStroke.setStrokeWidth(HAIRLINE_STROKE * density);

		infoCircleFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		infoCircleFill.setStyle(Paint.Style.FILL);

		shadowFillLifted = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowFillLifted.setStyle(Paint.Style.FILL);

		shadowFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		shadowFill.setStyle(Paint.Style.FILL);

		eventIndicator = new RangeIndicator(indicatorCircleBounds);
		timeIndicator = new RangeIndicator(indicatorNowCircleBounds);
		selectedTimeIndicator = new RangeIndicator(navigationRingBounds);

		textInfoDisplay = new TextDisplay();

		mainFrame = new CircleElement(mainCircleBounds);

		infoCircle = new CircleElement(infoCircleBoundsLifted);
		infoCircle.isClickable(true);
		infoCircleShadow = new CircleElement(infoCircleShadowBounds);

		// The layout preview has no Activity or stored preferences, so it gets fixed dark-theme
		// resource colours and no compass layer.
		if (isInEditMode()) {

			frameFillColor = ContextCompat.getColor(context,
					R.color.navigation_ring_dark);
			frameStrokeColor = ContextCompat.getColor(context,
					R.color.navigation_ring_stroke_dark);

			infoCircleStroke.setColor(ContextCompat.getColor(context,
					R.color.info_circle_stroke_dark));
			infoCircleFill.setColor(ContextCompat.getColor(context,
					R.color.info_circle_dark));

			textHiContrastColor = ContextCompat.getColor(context,
					R.color.text_high_contrast_dark);
			textLoContrastColor = ContextCompat.getColor(context,
					R.color.text_low_contrast_dark);
			timeRangeColor = ContextCompat.getColor(context,
					R.color.time_range_color_dark);

		} else {

			// Outside edit mode the context is cast to Activity to read the display rotation, so
			// the view must be created with an Activity context.
			AppPreferences settings = new AppPreferences(context);
			qiblaDirectionLayer = new CompassView(context, new Coordinates(
					settings.latitude, settings.longitude));
			qiblaDirectionLayer.setMagneticFieldInterference(false);
			qiblaDirectionLayer
					.setOrientation(((Activity) context).getWindowManager()
							.getDefaultDisplay().getRotation());
			qiblaDirectionLayer
					.setCompassChangeListener(new MagneticFieldInterferenceListener() {

						@Override
						public void onMagneticFieldInterference(
								boolean magneticFieldInterference) {
							if (magneticFieldInterference) {
								Log.i(LOG_TAG, "-- metals --");
							} else {
								Log.i(LOG_TAG, "-- normal --");
							}
							qiblaDirectionLayer
									.setMagneticFieldInterference(magneticFieldInterference);
							invalidate();
						}
					});

			frameFillColor = AppPreferences.getFrameFillColor(context);
			frameStrokeColor = AppPreferences.getFrameStrokeColor(context);

			infoCircleStroke
					.setColor(AppPreferences.getInfoCircleStrokeColor(context));
			infoCircleFill
					.setColor(AppPreferences.getInfoCircleFillColor(context));

			textHiContrastColor = AppPreferences.getTextHiContrastColor(context);
			textLoContrastColor = AppPreferences.getTextLoContrastColor(context);
			timeRangeColor = AppPreferences.getTimeRangeColor(context);
		}

		// The time indicator colour always comes from resources, whatever the theme settings.
		timeIndicatorColor = ContextCompat.getColor(context,
				R.color.time_indicator_color2);

		selectedTimeIndicator.setFill(DisplayElementsFactory
				.makeFill(timeRangeColor));
		selectedTimeIndicator.setFillColor(timeRangeColor);

		// Sample time and events for when no controller has been set yet; setEventsController
		// replaces both.
		timeNowHours = 7.5f;

		prayerEvents.add(new Event("Fajr", "2015-01-11T05:09:00"));
		prayerEvents.add(new Event("Dohur", "2015-01-11T11:49:00"));
		prayerEvents.add(new Event("Asr", "2015-01-11T14:38:00"));
		prayerEvents.add(new Event("Maghreb", "2015-01-11T16:67:00"));
		prayerEvents.add(new Event("Ishaa", "2015-01-11T18:18:00"));

		isMini = false;
		viewMode = DisplayType.TYPE_NORMAL;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		// Bounds are in the view's own coordinates, inset by padding. A 400x300 view with 10 px
		// padding on every side gives the rectangle (10, 10, 390, 290).
		mLayoutBounds.set(getPaddingLeft(), getPaddingTop(), right - left
				- getPaddingRight(), bottom - top - getPaddingBottom());

		setDimensions(mLayoutBounds);
	}

	/**
	 * Animates the highlighted range to run from the current time to the given angle, and
	 * recolours it for the display type. Each hour is 15 degrees, so 24 hours make a full turn,
	 * offset by 90. With timeNowHours 7.5 the start is 202.5; for degrees 100 the sweep is 360 -
	 * 112.5 - 100 = 147.5, while degrees 300 gives -52.5 and wraps to 307.5.
	 */
	public void setNavPosition(double degrees, DisplayType dtype) {

		this.navPosition = degrees;

		// updateTime refreshes the current time before the start angle is read, and it needs
		// eventsController to be set.
		updateTime();

		selectedTimeIndicator.setStart(timeNowHours * 15.0f + 90f);

		// This wrap changes only the local copy; navPosition keeps the raw value.
		if (degrees > 360) {
			degrees -= 360;
		}

		float sweep = 360.0f - (selectedTimeIndicator.getStart() - 90)
				- (float) degrees;

		if (sweep < 0) {
			sweep += 360.0f;
		}

		// ObjectAnimator finds "sweep" and the three colour properties below by name, so
		// RangeIndicator must keep setters that match these strings.
		ObjectAnimator sweepAnim = ObjectAnimator.ofFloat(
				selectedTimeIndicator, "sweep", sweep);

		// The length is two milliseconds per degree of change. The cast to int truncates before
		// abs, so moving from 0 to 147.5 gives 147 * 2 = 294 ms. Smaller moves are raised to at
		// least 100 ms.
		int animDuration = Math.abs((int) (sweep - prevSweep)) * 2;

		prevSweep = sweep;

		animDuration = (animDuration < 100) ? 100 : animDuration;

		sweepAnim.setDuration(animDuration);

		Log.v("View",
				"-->> duration: " + animDuration + ", sweep: " + sweep
						+ ", prevSweep: " + prevSweep);

		sweepAnim
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						invalidate();
					}
				});

		// Navigation mode shows the range colour, and every other mode shows the time indicator
		// colour.
		int color;
		if (dtype.equals(DisplayType.TYPE_NAVIGATION)) {
			color = timeRangeColor;
		} else {
			color = timeIndicatorColor;
		}

		AnimatorSet colorAnims = new AnimatorSet();

		// The colour is split into hue, saturation and value, and the three are animated together
		// toward the target rather than blending RGB.
		float hsv[] = new float[3];
		Color.colorToHSV(color, hsv);

		ObjectAnimator hueAnim = ObjectAnimator.ofFloat(selectedTimeIndicator,
				"fillColorHue", hsv[0]);

		ObjectAnimator satAnim = ObjectAnimator.ofFloat(selectedTimeIndicator,
				"fillColorSaturation", hsv[1]);

		ObjectAnimator brgtAnim = ObjectAnimator.ofFloat(
				selectedTimeIndicator, "fillColorBrightness", hsv[2]);

		colorAnims.play(hueAnim).with(satAnim).with(brgtAnim);

		colorAnims.setDuration(animDuration);

		// Sweep and colour share one duration and start together.
		AnimatorSet totalAnimSet = new AnimatorSet();
		totalAnimSet.play(sweepAnim).with(colorAnims);
		totalAnimSet.start();
	}

	/**
	 * Maps the surface's display state onto this view's mode. It does not redraw; the next
	 * invalidate shows the change.
	 */
	public void setDisplayMode(MainSurfaceView.DisplayState displayMode) {
		switch (displayMode) {
		case ViewMode:
			viewMode = DisplayType.TYPE_NORMAL;
			break;
		case QiblaMode:
			viewMode = DisplayType.TYPE_QIBLA;
			break;
		case ExploreMode:
			viewMode = DisplayType.TYPE_NAVIGATION;
			break;
		}
	}

	/**
	 * Adopts the controller's event list directly, sets the current time, and moves the highlight
	 * to now in the current mode, which triggers updateTime and an animation.
	 */
	public void setEventsController(EventsController eventsController) {
		this.prayerEvents = eventsController.getEventList();
		this.eventsController = eventsController;
		this.setTimeNowHours((float) eventsController.getTimeNowDouble());
		setNavPosition(
				eventsController.getAngleOfTime(eventsController
						.getTimeNowDouble()), viewMode);
	}

	public void setMini(boolean isMini) {
		this.isMini = isMini;
	}

	public void setTimeNowHours(float nowHours) {
		this.timeNowHours = nowHours;
	}

	/**
	 * Rebuilds every ring from one radius. Going outward they are pressed info disc 0.692, lifted
	 * disc 0.71, pressed shadow 0.77, lifted shadow 0.85, navigation ring and frame 0.95, now arc
	 * 0.952 and event arcs 0.97. For radius 150 the lifted disc is 106.5 px and its shadow 127.5
	 * px.
	 */
	public void setDimensions(PointF center, float radius) {

		this.center = center;

		float outerRimRadius = radius * 0.97f;
		indicatorCircleBounds = new RectF(center.x - outerRimRadius, center.y
				- outerRimRadius, center.x + outerRimRadius, center.y
				+ outerRimRadius);

		float indicatorRadius = radius * 0.952f;
		indicatorNowCircleBounds = new RectF(center.x - indicatorRadius,
				center.y - indicatorRadius, center.x + indicatorRadius, center.y
						+ indicatorRadius);

		float navigationRingRadius = radius * 0.95f;
		navigationRingBounds = new RectF(center.x - navigationRingRadius,
				center.y - navigationRingRadius, center.x + navigationRingRadius,
				center.y + navigationRingRadius);

		mainCircleBounds = new RectF(center.x - navigationRingRadius, center.y
				- navigationRingRadius, center.x + navigationRingRadius,
				center.y + navigationRingRadius);

		float infoCircleRadius = radius * 0.692f;
		infoCircleBounds = new RectF(center.x - infoCircleRadius, center.y
				- infoCircleRadius, center.x + infoCircleRadius, center.y
				+ infoCircleRadius);

		float infoCircleRadiusLifted = radius * 0.71f;
		infoCircleBoundsLifted = new RectF(center.x - infoCircleRadiusLifted,
				center.y - infoCircleRadiusLifted, center.x
						+ infoCircleRadiusLifted, center.y
						+ infoCircleRadiusLifted);

		float infoCircleShadowRadius = radius * 0.770f;
		infoCircleShadowBounds = new RectF(center.x - infoCircleShadowRadius,
				center.y - infoCircleShadowRadius, center.x
						+ infoCircleShadowRadius, center.y
						+ infoCircleShadowRadius);

		float infoCircleShadowRadiusLifted = radius * 0.850f;
		infoCircleShadowBoundsLifted = new RectF(center.x
				- infoCircleShadowRadiusLifted, center.y
				- infoCircleShadowRadiusLifted, center.x
				+ infoCircleShadowRadiusLifted, center.y
				+ infoCircleShadowRadiusLifted);

		// New RectF objects were made above, so the indicators are rebound explicitly.
		eventIndicator.setBounds(indicatorCircleBounds);
		timeIndicator.setBounds(indicatorNowCircleBounds);
		selectedTimeIndicator.setBounds(navigationRingBounds);
		textInfoDisplay.setPosition(center.x, center.y);
		// The container size passed here is the disc's full width, which onDraw also passes for
		// the pressed and lifted states.
		textInfoDisplay.setContainerRadius(infoCircleBounds.width());

		if (qiblaDirectionLayer != null) {
			qiblaDirectionLayer.setLayoutBounds(infoCircleBounds);
		}

		// update grouped elements

		mainFrame.setParameters(mainCircleBounds);

		infoCircle.setParameters(infoCircleBounds.width() / 2, center.x,
				center.y);

		infoCircleShadow.setParameters(infoCircleShadowBoundsLifted);

		// Both shadow gradients run from black at the centre to transparent at their own radius.
		// Both are rebuilt whenever the size changes because they are fixed to absolute
		// coordinates.
		shadowFillLifted.setShader(new RadialGradient(center.x, center.y,
				infoCircleShadowBoundsLifted.width() / 2, Color.BLACK,
				Color.TRANSPARENT, Shader.TileMode.CLAMP));

		shadowFill.setShader(new RadialGradient(center.x, center.y,
				infoCircleShadowBounds.width() / 2, Color.BLACK,
				Color.TRANSPARENT, Shader.TileMode.CLAMP));
	}

	/**
	 * Fits the largest circle inside the bounds. For (10, 10, 390, 290) the radius is min(380,
	 * 280) / 2 = 140 and the centre is (200, 150).
	 */
	public void setDimensions(RectF bounds) {
		float radius = Math.min(bounds.width(), bounds.height()) / 2;
		setDimensions(new PointF(bounds.width() / 2 + bounds.left,
				bounds.height() / 2 + bounds.top), radius);
	}

	/**
	 * Replaces the text element. It takes the stored centre when one exists; otherwise the next
	 * setDimensions positions it.
	 */
	public void setTextDisplay(TextDisplay textSelectedTimeDisplay) {
		this.textInfoDisplay = textSelectedTimeDisplay;
		if (center != null) {
			textInfoDisplay.setPosition(center.x, center.y);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Log.v("View", "TimeView>> SajedView --onDraw--");

		// The whole view is filled with the theme background first, so each frame starts clean.
		canvas.drawColor(ThemeHelper.getColor(context, R.attr.mainBgColor));

		// The compass is drawn behind the rings when the toggle is on, separately from the qibla
		// display mode.
		if (qiblaDirectionLayer != null && mQiblaActive) {
			qiblaDirectionLayer.draw(canvas);
		}

		// Mini mode skips every ring and disc element, and only the mode-specific content below is
		// drawn.
		if (!isMini) {
			mainFrame.setFill(DisplayElementsFactory.makeFill(frameFillColor));
			mainFrame.setStroke(DisplayElementsFactory.makeStroke(
					frameStrokeColor, density * 0.5f));
			mainFrame.setParameters(mainCircleBounds);

			mainFrame.draw(canvas);

			// The start is reset from the latest time on every frame, while the sweep comes from
			// the running animation.
			selectedTimeIndicator.setStart(timeNowHours * 15.0f + 90f);
			selectedTimeIndicator.draw(canvas);

			// Each visible event is drawn twice with the same indicator: a thick outline arc in
			// its colour, then a centre-anchored wedge in the same colour at alpha 35. The sweep
			// is duration / 4 degrees, so an event lasting 60 gives a 15-degree arc.
			for (Event event : prayerEvents) {

				if (event.isVisible()) {
					eventIndicator.setStart((float) (event.getTime() * 15.0 + 90.0));
					eventIndicator.setSweep(event.duration / 4.0f);
					eventIndicator.setStroke(DisplayElementsFactory.makeStroke(
							event.getColor(), density * 4.0f));
					eventIndicator.setFill(null);
					eventIndicator.setUseCenter(false);
					eventIndicator.draw(canvas);

					// Clearing the stroke stops the wedge pass from repeating the outline.
					eventIndicator.setStroke(null);
					eventIndicator
							.setFill(DisplayElementsFactory.makeFill(Color
									.argb(35, Color.red(event.getColor()),
											Color.green(event.getColor()),
											Color.blue(event.getColor()))));
					eventIndicator.setUseCenter(true);
					eventIndicator.draw(canvas);
				}
			}

			// Runs from the ring origin to now: at 7.5 hours it covers 112.5 degrees.
			timeIndicator.setStart(90);
			timeIndicator.setSweep(timeNowHours * 15.0f);
			timeIndicator.setStroke(DisplayElementsFactory.makeStroke(
					timeIndicatorColor, density * 1.0f));
			timeIndicator.setUseCenter(false);

			timeIndicator.draw(canvas);

			// The pressed state set in onTouchEvent shrinks the disc and its shadow so the disc
			// looks pushed down. At rest it uses the larger lifted sizes and the gradient that
			// updateTime may tint.
			if (!isPressed()) {
				infoCircle.setParameters(infoCircleBoundsLifted);
				textInfoDisplay.setContainerRadius(infoCircleBoundsLifted
						.width());
				infoCircleShadow.setFill(shadowFillLifted);
				infoCircleShadow.setParameters(infoCircleShadowBoundsLifted);
			} else {
				infoCircle.setParameters(infoCircleBounds);
				textInfoDisplay.setContainerRadius(infoCircleBounds.width());
				infoCircleShadow.setFill(shadowFill);
				infoCircleShadow.setParameters(infoCircleShadowBounds);
			}

			infoCircleShadow.draw(canvas);

			infoCircle.setStroke(infoCircleStroke);
			infoCircle.setFill(infoCircleFill);

			infoCircle.draw(canvas);
		}

		// Normal and navigation modes draw the text on top. Qibla mode draws the compass instead,
		// even when the toggle is off.
		switch (viewMode) {
		case TYPE_NORMAL:

			textInfoDisplay.setHiText(DisplayElementsFactory.makeTextPaint(
					textHiContrastColor, Paint.Align.CENTER, 12));
			textInfoDisplay.setLoText(DisplayElementsFactory.makeTextPaint(
					textLoContrastColor, Paint.Align.CENTER, 12));

			textInfoDisplay.draw(canvas);
			break;

		case TYPE_QIBLA:

			if (qiblaDirectionLayer != null) {
				qiblaDirectionLayer.draw(canvas);
			}

			break;

		case TYPE_NAVIGATION:
			// The disc is painted again here even in mini mode, so in mini mode the text still
			// sits on it.
			infoCircle.draw(canvas);
			textInfoDisplay.setHiText(DisplayElementsFactory.makeTextPaint(
					textHiContrastColor, Paint.Align.CENTER, 12));
			textInfoDisplay.setLoText(DisplayElementsFactory.makeTextPaint(
					textLoContrastColor, Paint.Align.CENTER, 12));

			textInfoDisplay.draw(canvas);
			break;
		}

	}

	/**
	 * Turns the navigation angle back into hours, counted back from 360 or from 720 for angles in
	 * the second turn. Angle 100 gives (360 - 100) / 15 = 17.33 hours; 400 gives (720 - 400) / 15
	 * = 21.33.
	 */
	public double getSelectedTimeValue() {
		double val;
		if (navPosition > 360) {
			val = (720.0 - navPosition) / 15;
		} else {
			val = (360.0 - navPosition) / 15;
		}
		Log.v("View", "time>> navPosition:" + navPosition + ", val:" + val);
		return val;
	}

	/**
	 * Refreshes the current time and looks up the event at the selected time. It styles the disc
	 * by whether one was found, then fills the text lines. Any event found, or the next event as a
	 * fallback, supplies the title, time and remaining time.
	 */
	public void updateTime() {
		setTimeNowHours((float) eventsController.getTimeNowDouble());

		Event selectedEvent = eventsController
				.getEventAtTime(getSelectedTimeValue());

		if (!isInEditMode()) {

			// Outside any event the disc falls back to the preference stroke colour, a hairline
			// and a black shadow, and shows the next upcoming event.
			if (selectedEvent == null) {

				selectedEvent = eventsController.getNextEvent();

				infoCircleStroke.setColor(AppPreferences
						.getInfoCircleStrokeColor(context));

				if (center != null) {
					shadowFillLifted
							.setShader(new RadialGradient(center.x, center.y,
									infoCircleShadowBoundsLifted.width() / 2,
									Color.BLACK, Color.TRANSPARENT,
									Shader.TileMode.CLAMP));
				}

				infoCircleStroke.setStrokeWidth(HAIRLINE_STROKE * density);

			} else {

				// Inside an event the outline takes the event colour at the thicker stroke, and
				// the lifted shadow becomes a glow in that colour.
				infoCircleStroke.setColor(selectedEvent.getColor());

				if (center != null) {
					shadowFillLifted
							.setShader(new RadialGradient(center.x, center.y,
									infoCircleShadowBoundsLifted.width() / 2,
									selectedEvent.getColor(),
									Color.TRANSPARENT, Shader.TileMode.CLAMP));
				}

				infoCircleStroke.setStrokeWidth(THIN_STROKE * density);
			}
		}

		// In edit mode the fallback is skipped, so the text stays unchanged when no event is
		// found.
		if (selectedEvent != null) {

			Log.i("View", "time>> next: " + selectedEvent.title);
			String timeTitle = selectedEvent.title;
			String timeRemaining = eventsController.makeRemainingTimeText(
					timeNowHours, selectedEvent.getTime());
			String timeValue = selectedEvent.getTimeFormatted();

			textInfoDisplay.setTitle(timeTitle);
			textInfoDisplay.setTime(timeValue);
			textInfoDisplay.setLine1(context.getResources().getString(
					R.string.ui_display_remaining_title));
			textInfoDisplay.setLine2(timeRemaining);
		}

		invalidate();
	}

	/**
	 * Down and move events only record whether the finger is over the disc. A tap that ends there
	 * switches to navigation and jumps to the next event after the selected time. Returning true
	 * keeps the rest of each gesture coming to this view.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:

			float x = event.getX();
			float y = event.getY();

			infoCircleTouched = infoCircle.inBounds(x, y);

			break;

		case MotionEvent.ACTION_UP:
			if (infoCircleTouched) {
				infoCircleTouched = false;

				// A second tap before the delay ends cancels the pending return, so only the
				// newest tap's timer can fire.
				if (timerTask != null) {
					timerTask.cancel();
					timer.cancel();
				}

				viewMode = DisplayType.TYPE_NAVIGATION;

				setNavPosition(eventsController
						.getAngleOfNextEvent(getSelectedTimeValue()), viewMode);

				// return to the current time after a short delay unless touched again
				timerTask = new TimerTask() {
					@Override
					public void run() {
						Log.v("View", "info>> -- TYPE_NORMAL-- run");
						// The timer task runs on the Timer's own thread, and view state must
						// change on the UI thread, so the work is posted back.
						post(new Runnable() {
							@Override
							public void run() {
								Log.v("View",
										"info>> -- TYPE_NORMAL-- run on ui");
								// If the disc is being held when the delay ends, the view stays in
								// navigation mode.
								if (!infoCircleTouched) {
									viewMode = DisplayType.TYPE_NORMAL;
									setNavPosition(
											eventsController
													.getAngleOfTime(eventsController
															.getTimeNowDouble()),
											viewMode);
								}
							}
						});
					}
				};

				// A new Timer thread is created for each tap, and the previous one is cancelled. The
				// view returns to the current time after 3000 ms.
				timer = new Timer();
				timer.schedule(timerTask, 3000);
			}
			break;
		}

		// The pressed state drives the disc's lifted or pushed look in onDraw.
		setPressed(infoCircleTouched);

		invalidate();

		return true;
	}

	/**
	 * Resumes and pauses the compass, which is never created in edit mode. The owner should pair
	 * these calls with its own lifecycle.
	 */
	public void startCompass() {

		if (qiblaDirectionLayer != null) {
			qiblaDirectionLayer.resume();
		}
	}

	public void stopCompass() {

		if (qiblaDirectionLayer != null) {
			qiblaDirectionLayer.pause();
		}
	}

	/**
	 * Only switches the compass layer drawn behind the rings; it does not redraw by itself.
	 */
	public void toggleQiblaDirection() {
		mQiblaActive = !mQiblaActive;
	}

}
