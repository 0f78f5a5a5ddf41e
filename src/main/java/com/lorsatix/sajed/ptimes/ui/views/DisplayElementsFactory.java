/*
 * Lays out and paints a circular prayer-times dial on an Android Canvas in several modes: current
 * time, Qibla compass, ring navigation, a landscape time list, a list view and a staged demo. It
 * also turns raw touch events into presses, clicks and long presses on the dial's circular
 * elements. Each frame starts with prepareCanvas, which stores the canvas and derives the centre,
 * radii and button positions that every draw method then reads. The selected time is kept in
 * navPosition as an angle, read as hours by (360 − angle) / 15, and is moved by the plus and minus
 * buttons, by long presses that jump between events, by an async event lookup and by ring drags in
 * the demo. The shared fill and stroke Paints are reset and reconfigured at most steps, and mode
 * changes are reported through the DisplayModeChangeListener, which must be set before a click
 * reaches the element handler.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;
import com.lorsatix.sajed.ptimes.model.CircleElement;
import com.lorsatix.sajed.ptimes.model.Coordinates;
import com.lorsatix.sajed.ptimes.model.Event;
import com.lorsatix.sajed.ptimes.model.SalaEvent;
import com.lorsatix.sajed.ptimes.model.TextDisplay;
import com.lorsatix.sajed.ptimes.utils.EventsController;
import com.lorsatix.sajed.ptimes.utils.HijriDate;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DisplayElementsFactory {
	private static final String MONO_INDICATOR_COLOR_1 = "#f0f0f0";
	private static final String MONO_INDICATOR_COLOR_2 = "#aaaaaa";
	/**
	 * Fractions of mainCircleRadius that size the dial's rings: 0.98 and 0.95 for the outer
	 * circles, and 0.648 for the info circle at the centre.
	 */
	private static final float CIRCLE1_RATIO = 0.98f;
	private static final float CIRCLE2_RATIO = 0.95f;
	private static final float CIRCLE4_RATIO = 0.648f;
	/**
	 * Touch sizes in density-independent pixels. Callers multiply them by dpiScale, so at density
	 * 2 the 48 dp action bar is 96 px tall.
	 */
	private static final float TOUCH_48_DP = 48;
	private static final float TOUCH_32_DP = 32;
	private static final float TOUCH_SPACE_DP = TOUCH_48_DP;

	private static final String LOG_TAG = "DisplayElementsFactory";

	private final AppPreferences appPrefs;

	/**
	 * Set by prepareCanvas. Every draw method paints onto it, so none may run before
	 * prepareCanvas.
	 */
	public Canvas canvas;
	public RectF indicatorCircleBounds;
	public float actionBarHeight;

	private final float dpiScale;
	/**
	 * Pixel height of the action bar, which is 0 until drawActionBar has run. prepareCanvas and
	 * the corner text shift the layout down by this amount.
	 */
	private int dpiHeight;

	private int canvasWidth;
	private int canvasHeight;

	private RectF indicatorNowCircleBounds;
	public RectF navigationRingBounds;
	private RectF mainCircleBounds;
	private CircleElement navOuterCircle;
	private CircleElement infoCircle;

	public CircleElement menuBtn;
	private CircleElement listButton;
	private CircleElement compassBtn;
	private CircleElement exploreBtnR;
	private CircleElement exploreBtnL;
	private CircleElement returnButton;
	private RingShape navRing;

	private float miniViewRadius;
	private float miniViewPosRadius;
	/**
	 * Degrees from the positive x axis. Because screen y grows downward, 305 degrees puts the
	 * compass and return button above and to the right of the centre.
	 */
	private double miniViewPosAngle;
	private float navBtnPosRadius;
	private float navBtnRadius;
	private int orientation;

    private boolean isLandscape;
    private boolean RTL_layout;

    private boolean isListView;
    private float leftPadding;
    private float qd;
    private float textWidth;
    private float rightPadding;
    /**
     * Angle in degrees for the selected time: hours = (360 − navPosition) / 15, or (720 −
     * navPosition) / 15 once the angle passes 360. For example, 157.5 means 13.5 h.
     */
    private double navPosition;
    private float textCenterY;
    private float textPadding;
    private float lineTop;
    private Paint bgHighlight;
    private float hw;
    private float fs;
	private EventsController eventsController;
	private Resources mResources;
	private final Context context;

    private float cY;
	private float cX;
	private float maxR;
	private float mainCircleRadius;
	private Paint qLowContrastTextPaint;
	private Paint qHighContrastTextPaint;
	private final Paint linePaint;
	private final Paint pLow;
	private final Paint textPaint;
	private final Paint timeText;
	private final Paint barBG;
	public final Paint stroke;
	public final Paint fill;
	/**
	 * Reused by drawMyText to measure the title before it picks the title size.
	 */
	Rect titleRect = new Rect();
	private final Paint markFill;
	private final Paint markStroke;
	private boolean hasActionBar;
	private final Paint arrowStroke;
	/**
	 * longPress is raised from outside through setLongPress. longPressAchieved marks that a nav
	 * button long press has fired during the current touch, so lifting the finger does not also
	 * click.
	 */
	private boolean longPress;
	private boolean longPressAchieved;
	public DisplayMetrics dm;
	private Rect dateTextBounds;
	/**
	 * Set to true in the constructor, so drawCornerText takes its "next" branch.
	 */
	private final boolean isNextView;

	private RectF demoMsgBoxRect;
	private boolean isDemoQiblaConfirm;
	/**
	 * Current step of the demo, from 1 to 15. drawDemoView restarts at 1 when it goes above 15,
	 * and the demo listener callbacks each add one.
	 */
	private int demoStage;
	private DemoTouchListeners demoTouchListener;
	private QiblaCompass qiblaCompass;
	private HijriDate hijri;
	private int dateModification;

	private DisplayModeChangeListener displayModeChangeListener;
	private ViewElementsOnClickListener elementTouch;
	private SajedClockView clockView;
	/**
	 * Non-null while an info circle lookup is running. A second click on the info circle is
	 * ignored until onTaskDone clears it.
	 */
	private AsyncTask<Void,Void,Double> taskevent;

	/**
	 * Builds the paints, elements and listeners. All geometry stays zero until prepareCanvas runs,
	 * and hijri must be supplied through setHijri before drawActionBar draws the date.
	 */
	public DisplayElementsFactory(Context context, AppPreferences prefs,
								  EventsController eventsController) {
		this.appPrefs = prefs;
		this.mResources = context.getResources();
		// get the DPI scale factor
		dpiScale = mResources.getDisplayMetrics().density;
		float xdpi = mResources.getDisplayMetrics().xdpi;
		float ydpi = mResources.getDisplayMetrics().ydpi;

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pLow = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeText = new Paint();
        markFill = new Paint(Paint.ANTI_ALIAS_FLAG);
		barBG = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        markStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

		this.eventsController = eventsController;
		// Starts the selection at the current time. At 6.0 h the angle is 360 − 6 × 15 = 270.
		navPosition = eventsController.getTimeNowDouble();
		navPosition = 360 - navPosition * 15;

		listButton = new CircleElement(null,null);
		this.context = context;
		qiblaCompass = new QiblaCompass(context,new Coordinates(prefs.latitude, prefs.longitude));
		qiblaCompass.setQiblaIndicatorColor(prefs.qiblaIndicatorColor);
		arrowStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		navOuterCircle = new CircleElement(fill, stroke);
		fill.reset();fill.setColor(appPrefs.infoCircleColor);
		stroke.reset();stroke.setColor(appPrefs.infoCircleStrokeColor);stroke.setStrokeWidth(dpiScale*mainCircleRadius*0.05f);
		infoCircle = new CircleElement(fill, stroke);
        qLowContrastTextPaint = new Paint();
        qHighContrastTextPaint=new Paint();

		// Central handler for element callbacks. Elements are told apart by identity, so each
		// branch compares against the element fields created in this constructor.
		elementTouch = new ViewElementsOnClickListener() {
			@Override
			public void onClick(CircleElement obj, View view) {
				Log.v(LOG_TAG, "clicked: " + obj);
				// A click only requests a mode or moves navPosition. The new mode's drawing
				// happens when the listener's owner next calls a draw method.
				if (obj == compassBtn)  displayModeChangeListener.onDisplayModeChanged(MainSurfaceView.DisplayState.QiblaMode);
				else if (obj == listButton) displayModeChangeListener.onDisplayModeChanged(MainSurfaceView.DisplayState.ListMode);
				else if (obj == exploreBtnR)  setNavPositionPlus();
				else if (obj == exploreBtnL)  setNavPositionMinus();
				else if (obj == returnButton)  displayModeChangeListener.onDisplayModeChanged(MainSurfaceView.DisplayState.ViewMode);
				else if (obj == infoCircle&& taskevent==null) {
					// Runs EventsController.AsyncGetEvent for the selected hour. When it finishes,
					// the returned double becomes navPosition and the display switches to explore
					// mode. Clearing taskevent then lets the next click start another lookup.
					taskevent = new EventsController.AsyncGetEvent(new EventsController.AsyncTaskDone() {
						@Override
						public void onTaskDone(double ep) {
							setNavPosition(ep);
							displayModeChangeListener.onDisplayModeChanged(MainSurfaceView.DisplayState.ExploreMode);
							taskevent = null;
						}
					}, eventsController,getSelectedTimeValue()).execute();
                }
                // Plays for every click handed here, including elements with no branch above, such
                // as the menu button and the nav ring.
                view.playSoundEffect(SoundEffectConstants.CLICK);
			}

			@Override
			public void onPress(CircleElement obj, float x, float y) {
				// Tints a pressed element faint red; onRelease sets fill and stroke back to
				// transparent. Pressing the info circle also switches to the explore press state.
				obj.setFillColor(Color.argb(20, 255, 50, 50));
                Log.v(LOG_TAG, "pressed: " + obj);
                if (obj == infoCircle) {
                    displayModeChangeListener.onDisplayModeChanged(MainSurfaceView.DisplayState.ExploreModePress);
                }
            }

			@Override
			public void onRelease(CircleElement obj) {
				Log.v(LOG_TAG, "released: " + obj);
				obj.setFillColor(Color.TRANSPARENT);
				obj.setStrokeColor(Color.TRANSPARENT);
			}

			@Override
			public void onLongPress(CircleElement obj) {
				Log.v(LOG_TAG, "longPressed: " + obj);
				// On the compass button a long press only clears the flag. On the plus or minus
				// button it jumps to the next or previous event and sets longPressAchieved, so the
				// following ACTION_UP skips its click and leaves the buttons tinted.
				if (obj == compassBtn) { longPress=false; }
				else if (obj == exploreBtnR) { setNavPositionNext(); longPressAchieved=true;  }
				else if (obj == exploreBtnL) { setNavPositionPrev(); longPressAchieved=true;  }
			}
		};

		//initialize display elements
		fill.reset();fill.setColor(appPrefs.infoCircleColor);
		stroke.reset();stroke.setColor(Color.rgb(80,80,80));stroke.setStrokeWidth(1);
		compassBtn = new CircleElement(fill, stroke);
		menuBtn = new CircleElement(null,null);
		stroke.reset();stroke.setAntiAlias(true);stroke.setStrokeWidth(1);stroke.setColor(Color.rgb(60,60,60));
		exploreBtnR = new CircleElement(null,stroke);
		stroke.reset();stroke.setAntiAlias(true);stroke.setStrokeWidth(1);stroke.setColor(Color.rgb(60,60,60));
		exploreBtnL = new CircleElement(null, stroke);

		fill.reset();fill.setAntiAlias(true);fill.setColor(appPrefs.infoCircleColor);
		stroke.reset();stroke.setAntiAlias(true);stroke.setColor(Color.rgb(80,80,80));stroke.setStrokeWidth(1);
		returnButton = new CircleElement(fill, stroke);

		navRing = new RingShape(null,null);
		// Day adjustment from the preferences, passed to writeIslamicDate when the date is drawn.
		dateModification = prefs.hijriModification;
		dm = mResources.getDisplayMetrics();
		dateTextBounds = new Rect();
		isNextView=true;
		isDemoQiblaConfirm = false;
		demoStage= 1;
		qLowContrastTextPaint.setColor(prefs.textLowContrast);
		qLowContrastTextPaint.setAntiAlias(true);
		qLowContrastTextPaint.setTextAlign(Paint.Align.LEFT);
		qHighContrastTextPaint.setColor(prefs.textHighContrast);
		qHighContrastTextPaint.setAntiAlias(true);

		// Demo callbacks. Each one advances demoStage by one, and the nav button callbacks first
		// replay the real click or long press, so the demo moves the selection through the same
		// handler as the buttons.
		demoTouchListener = new DemoTouchListeners() {
			@Override
			public void onDemoMessageTouch() { demoStage = demoStage+1; }

			@Override
			public void onDemoQiblaIconTouch() {
				demoStage = demoStage+1;
			}

			@Override
			public void onDemoQiblaConfirmed() {
				demoStage = demoStage+1;
			}

			@Override
			public void onDemoReturnTouch() {
				demoStage = demoStage+1;
			}

			@Override
			public void onDemoNavRelease() {
				demoStage = demoStage+1;
			}

			@Override
			public void onDemoNavButtonTouch(View view, int buttonId) {
				// Button id 0 is the plus button exploreBtnR (one minute later); id 1 is the minus
				// button exploreBtnL.
				switch (buttonId){
					case 0: elementTouch.onClick(exploreBtnR, view);
						break;
					case 1: elementTouch.onClick(exploreBtnL, view);
						break;
				}
				demoStage = demoStage+1;
			}

			@Override
			public void onDemoNavButtonLongPress(int buttonId) {
				switch (buttonId){
					case 0: elementTouch.onLongPress(exploreBtnR);
						break;
					case 1: elementTouch.onLongPress(exploreBtnL);
						break;
				}
			}
		};
		// No action bar exists until drawActionBar runs, so the layout is not shifted down before
		// then.
		dpiHeight = 0;
		hasActionBar=false;
		// The dial itself. clockView draws it from the text, time and mode that each draw method
		// passes in.
		clockView = new SajedClockView(context);
		clockView.setMini(false);
		clockView.setEventsController(eventsController);
	}

	public void setDisplayModeChangeListener(DisplayModeChangeListener lsn){
		displayModeChangeListener = lsn;
	}

	/**
	 * Must run first in every frame. In landscape the dial sits at 63% of the width, centred in
	 * the height below the bar, with maxR equal to half the canvas height; for 1920×1080 with no
	 * bar that gives cX 1209.6, cY 540, maxR 540 and mainCircleRadius ≈ 441.8. In portrait cX is
	 * half the width and cY is height / 1.78; for 1080×1920 that gives cY ≈ 1078.7, maxR ≈ 618.7
	 * and mainCircleRadius ≈ 506.2.
	 */
	public void prepareCanvas(Canvas canvas){
		this.canvas = canvas;
		canvasWidth = canvas.getWidth();
		canvasHeight = canvas.getHeight();
		isLandscape = canvasWidth > canvasHeight;

		// hasActionBar is set by drawActionBar, so this height reflects a bar drawn in an earlier
		// frame. On the very first frame it is 0.
		if (hasActionBar) actionBarHeight = dpiScale*TOUCH_48_DP;
		else actionBarHeight=0;
		if (isLandscape){
			cY=(canvasHeight-dpiHeight)/2f+dpiHeight;
			cX=0.63f*canvasWidth;
			maxR=canvasHeight/2f;
			mainCircleRadius=maxR*0.81812f;
		}else {
			cX=canvasWidth/2f;
			cY=canvasHeight/1.78f;
			maxR=canvasWidth/2f/0.872786f;
			mainCircleRadius=maxR*0.81812f;
		}
		clockView.setDimensions(new PointF(cX,cY),maxR*0.81812f);
		// The event indicators sit on a circle of 0.97 × mainCircleRadius; the now-arc and the
		// ring background sit on 0.952.
		indicatorCircleBounds = new RectF(cX - mainCircleRadius *0.97f, cY - mainCircleRadius *0.97f,
				cX + mainCircleRadius *0.97f, cY + mainCircleRadius *0.97f);
		indicatorNowCircleBounds = new RectF(cX - mainCircleRadius * 0.952f, cY - mainCircleRadius * 0.952f,
				cX + mainCircleRadius * 0.952f, cY + mainCircleRadius * 0.952f);

		navigationRingBounds = new RectF(cX - mainCircleRadius *CIRCLE2_RATIO, cY - mainCircleRadius *CIRCLE2_RATIO,
				cX + mainCircleRadius *CIRCLE2_RATIO, cY + mainCircleRadius *CIRCLE2_RATIO);
		mainCircleBounds = new RectF(cX - mainCircleRadius *CIRCLE2_RATIO, cY - mainCircleRadius *CIRCLE2_RATIO,
				cX + mainCircleRadius *CIRCLE2_RATIO, cY + mainCircleRadius *CIRCLE2_RATIO);
		RectF infoCircleBounds = new RectF(cX- mainCircleRadius * CIRCLE4_RATIO, cY- mainCircleRadius * CIRCLE4_RATIO,
				cX+ mainCircleRadius * CIRCLE4_RATIO, cY+ mainCircleRadius * CIRCLE4_RATIO);


		navOuterCircle.setParameters(mainCircleRadius*CIRCLE2_RATIO,cX,cY);
		// The radius is half the box width, so 0.648 × mainCircleRadius, centred on the dial.
		infoCircle.setParameters(infoCircleBounds.width()/2, cX+ 0, cY + 0);
		// Button sizes and positions scale with maxR. For maxR 618.7 the compass button has radius
		// ≈ 139 at distance ≈ 668, and the nav buttons have radius ≈ 78 at distance ≈ 595.
		miniViewRadius=maxR*0.225f;
		navBtnRadius=maxR*0.1265f;
		miniViewPosRadius=maxR*1.08f;
		if (isLandscape) miniViewPosAngle=330;
		else miniViewPosAngle=305;
		navBtnPosRadius=maxR*0.9625f;
		mainCircleRadius =maxR*0.81812f;

		// Clears the frame with the background color; everything else is painted over it.
		canvas.drawColor(appPrefs.backgroundColor);
		// List view exists only in landscape. Rotating to portrait leaves it and makes the list
		// button unclickable.
		if (!isLandscape && isListView) {
			isListView=false;
			listButton.isClickable(false);
		}
	}
	/**
	 * Sets the bar height to 48 dp and places the menu button, a circle of 24 dp radius, in the
	 * top left corner with the overflow icon centred on it. The icon is decoded from resources on
	 * each call. The Hijri date is drawn last, so hijri must already be set.
	 */
	public void drawActionBar() {
		hasActionBar = true;
		dpiHeight = (int) (dpiScale*TOUCH_48_DP);
		barBG.setColor(Color.argb(45, Color.red(appPrefs.actionBarColor), Color.green(appPrefs.actionBarColor), Color.blue(appPrefs.actionBarColor)));
		menuBtn.setParameters(dpiScale*TOUCH_48_DP/2,dpiHeight/2f,dpiHeight/2f);
		Bitmap icon = BitmapFactory.decodeResource(mResources, appPrefs.actionOverFlowIcon);
		float iconWidth = icon.getWidth();
		float iconHeight = icon.getHeight();
		menuBtn.draw(canvas);
		canvas.drawBitmap(icon, menuBtn.getCenterX()-iconWidth/2f,menuBtn.getCenterY()-iconHeight/2f, null);
		menuBtn.isClickable(true);
		dateText(appPrefs.textLowContrast);
	}

	/**
	 * Derives the list layout from the list width hw, which is 37% of the canvas width in
	 * landscape or the full width otherwise. For width 1920 in landscape: hw 710.4, tw ≈ 620.2,
	 * leftPadding ≈ 45.1, fs ≈ 67.7 and qd ≈ 132. textCenterY is reset to two rows above the dial
	 * centre, which is why drawTimesList calls this before each pass that advances it.
	 */
	private void prepareTimeList(){
		if (isLandscape) hw =0.37f*canvasWidth;
        else hw=canvasWidth;
		float tw = 0.87298f*hw;
		leftPadding=(hw-tw)/2f;
		//proportional font size
		fs=leftPadding*1.5f;
		//qd is the distance between each time
		qd = fs*1.7f + fs/4f;
		linePaint.reset();
		linePaint.setAntiAlias(true);
		linePaint.setStrokeWidth(dpiScale*2f);
		bgHighlight = new Paint();
		textCenterY =cY -qd*2;
		// The title's left edge: past the color line by a DPI-based gap plus 1% of maxR.
		textPadding=leftPadding+dm.xdpi/TOUCH_32_DP + maxR*0.01f;

	}
	
	public void setmResources(Resources mResources) {
		this.mResources = mResources;
	}

	public void setDemoStage(int value) { demoStage=value;	}

	public void setHijri(HijriDate hijri) {this.hijri = hijri;}
	public void setEventsController(EventsController eventsController){
		this.eventsController = eventsController;
	}

	public void setOrientation(int o) { orientation=o; }
	public void setNavPosition(double navPosition) {
		this.navPosition = navPosition;
	}

	public void setNavPositionPlus() {
		// One step is 0.25 degrees, which is 0.25 / 15 hours, or one minute. Lowering the angle
		// moves the selected time later. Below 0 the angle wraps to 360, past midnight.
		this.navPosition-=0.25d;
		if (this.navPosition<0) this.navPosition+=360;
	}
	/**
	 * Moves the selection one minute earlier. There is no wrap here, so values above 360 occur;
	 * getSelectedTimeValue reads them with its 720 formula, so 360.15 gives 23.99 h.
	 */
	public void setNavPositionMinus() {
		this.navPosition+=0.25d;
	}
	/**
	 * Both jumps hand the current selected hour to eventsController and store the angle it
	 * returns.
	 */
	public void setNavPositionNext() {
		this.navPosition = eventsController.getAngleOfNextEvent(getSelectedTimeValue());
	}

	public void setNavPositionPrev() {
		this.navPosition = eventsController.getNearestPrevEvent(getSelectedTimeValue());
	}

	/**
	 * Uses the SalaEvent getColor when the event is a SalaEvent. For any other Event the cast
	 * throws, the exception is ignored and the plain color is kept.
	 */
	private int getEventColor(Event event){
        int tempColor = event.getColor();
        try {
            tempColor =  ((SalaEvent)event).getColor();
        } catch (ClassCastException e) {}
        return tempColor;
    }

    /**
	 * Return the navigation arc time value in hours
	 * @return the hours time value that navPosition refers to
	 */
	public double getSelectedTimeValue(){
		// For example, 157.5 gives (360 − 157.5) / 15 = 13.5 h; 360 gives 0 h and 0 gives 24 h.
		if (navPosition > 360) return (720-navPosition)/15d;
		else return (360-navPosition)/15d;
	}

	/**
	 * Angle of a touch point around the dial centre in degrees: 0 straight below, 90 to the right,
	 * 180 above and 270 to the left, increasing counterclockwise on screen. Read through (360 −
	 * angle) / 15, this puts midnight at the bottom and noon at the top. At the centre itself dy /
	 * hypot is 0 / 0, so the result is NaN.
	 */
	public double getAngle(double x, double y) {
		double dx = x - cX;
		double dy = y - cY;
		double inRads;

		switch (getQuadrant(dx, dy)) {
			case 1:
				inRads = Math.asin(dy / Math.hypot(dx, dy));
				return 90 - inRads * 180 / Math.PI;
			case 4:
				inRads = Math.asin(dy / Math.hypot(dx, dy));
				return 90 - inRads * 180 / Math.PI;
			// On the left half asin is negative above the centre and positive below it, giving 180
			// to 270 above and 270 to 360 below.
			case 2:
			case 3:
				inRads = Math.asin(dy / Math.hypot(dx, dy));
				return 270 + inRads * 180 / Math.PI;
		}
		return 0;
	}

	/**
	 * Current-time mode. If now falls inside an event, the dial shows that event with "now" for
	 * its first five minutes and the elapsed minutes after that. Otherwise it shows the next event
	 * with a countdown string from eventsController. The compass is stopped, and in landscape the
	 * time list highlights the event around now.
	 */
	public void drawTimeView() {
        clockView.setDisplayMode(MainSurfaceView.DisplayState.ViewMode);
		Calendar now = Calendar.getInstance();
		Event event = eventsController.getEventAround(now);
		TextDisplay txtD = new TextDisplay();
		if (event != null) { // prayer time
			double timeNowDouble = eventsController.getTimeNowDouble();
			int elapsedMinutes= eventsController.timeElapsedMinutes(event.getTime(), timeNowDouble);
			txtD.setTitle(event.title);
			txtD.setTime(event.getTimeFormatted());
			txtD.setLine1("");
			if (elapsedMinutes<5) {
				txtD.setLine2(String.format("%s",context.getString(R.string.ui_now_text)));
			} else {
				// RTL puts the label first: with 12 elapsed minutes it reads label, 12, minute
				// symbol. LTR reads 12, minute symbol, label.
				if (RTL_layout) txtD.setLine2(String.format(Locale.getDefault(), "%s %d%s",context.getString(R.string.ui_display_elapsed),elapsedMinutes,
						context.getString(R.string.ui_minute_symbol)));
				else txtD.setLine2(String.format(Locale.getDefault(), "%d%s %s", elapsedMinutes, context.getString(R.string.ui_minute_symbol), context.getString(R.string.ui_display_elapsed)));

			}
		} else { // between prayer times
			Event ev = eventsController.getNextEvent();
			txtD.setTitle(ev.getTitle());
			txtD.setTime(ev.getTimeFormatted());
			txtD.setLine1("");
			txtD.setLine2(eventsController.currentTimePeriodStr("-h:m:s"));
		}
		clockView.setTextDisplay(txtD);
        clockView.setTimeNowHours((float) eventsController.getTimeNowDouble());
        clockView.draw(canvas);
		drawTimeViewButtons();

		// The ring's circles are refreshed each frame, so the touch tests in testObjectClick use
		// the geometry set by prepareCanvas.
		navRing.setOuterCircle(navOuterCircle);
		navRing.setInnerCircle(infoCircle);
		navRing.isClickable(true);
		clockView.stopCompass();
		if (isLandscape) drawTimesList(false);
	}

	public void drawQiblaView() {
        clockView.setDisplayMode(MainSurfaceView.DisplayState.QiblaMode);
        clockView.setTimeNowHours((float) eventsController.getTimeNowDouble());
		clockView.startCompass();
		clockView.draw(canvas);
		drawQiblaButtons();

		navRing.setOuterCircle(navOuterCircle);
		navRing.setInnerCircle(infoCircle);
		navRing.isClickable(true);
		if (isLandscape) { drawTimesList(false); }
	}

	/**
	 * Explore mode: describes the selected hour. If an event lies at that hour, the dial shows the
	 * event and the minutes from now until it. Otherwise it shows the selected clock time itself,
	 * with the remaining label only when timePeriodMinutes returns more than 0. touchDown is
	 * passed to the dial so it can draw its pressed state.
	 */
	public void drawNavigationView(boolean touchDown) {
		clockView.setDisplayMode(MainSurfaceView.DisplayState.ExploreMode);
		clockView.setTimeNowHours((float) eventsController.getTimeNowDouble());

		// Same angle-to-hours conversion as getSelectedTimeValue.
		double val = navPosition;
		if (val > 360) val = (720 - val) / 15;
        else val = (360 - val) / 15;
        Log.v("LOG", "navPosition: " + navPosition + ", val: " + val);
        Event event = eventsController.getEventAtTime(val);
		TextDisplay txtD = new TextDisplay();
		if(event != null) {
			txtD.setTitle(event.getTitle());
			txtD.setTime(event.getTimeFormatted());
			int remainingMinutes = eventsController.timePeriodMinutes(eventsController.getTimeNowDouble(), event.getTime());
			int elapsedMinutes= eventsController.timeElapsedMinutes(event.getTime(), eventsController.getTimeNowDouble());
			if (remainingMinutes > 0) txtD.setLine1(context.getResources().getString(R.string.ui_display_remaining_title));
            else txtD.setLine1("");
			txtD.setLine2(eventsController.makeRemainingTimeText(remainingMinutes));
		} else {
			// val hours becomes a millisecond offset from the epoch, read back in GMT to split it
			// into hour and minute, which are then set on today's date so that the time can be
			// formatted.
			Date date = new Date((long) (60 * 60 * 1000 * val));
			txtD.setTitle("");
			Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
			cal.setTime(date);
			int hour = cal.get(Calendar.HOUR_OF_DAY);
			int minute = cal.get(Calendar.MINUTE);
			// val drops any seconds: 13.758 h becomes 13:45 and val 13.75, while 24 h wraps to
			// 00:00 and val 0.
			val = hour+ (double) minute /60;
			cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			txtD.setTime(new SimpleDateFormat(AppPreferences.getTimeFormat(context), Locale.getDefault()).format(cal.getTime()));
			int remainingMinutes = eventsController.timePeriodMinutes(eventsController.getTimeNowDouble(), val);
			if (remainingMinutes > 0) txtD.setLine1(context.getResources().getString(R.string.ui_display_remaining_title));
            else txtD.setLine1("");
			txtD.setLine2(eventsController.makeRemainingTimeText(remainingMinutes));
		}
		clockView.setTextDisplay(txtD);
		navRing.setOuterCircle(navOuterCircle);
		navRing.setInnerCircle(infoCircle);
		navRing.isClickable(true);
		clockView.setNavPosition(navPosition, DisplayType.TYPE_NORMAL);
		clockView.stopCompass();
		clockView.setPressed(touchDown);
		clockView.draw(canvas);
		drawNavButtons();
		// In this mode the list highlight follows the selected time instead of now.
		if (isLandscape) { drawTimesList(true); }
	}
	/**
	 * Guided tour. Each stage paints a normal view, outlines the element being explained in an
	 * accent red ring, and lays a message box over the screen. The box's bounds are recorded in
	 * demoMsgBoxRect, which setTouchListeners uses to detect taps on the message.
	 */
	public void drawDemoView(){
		String text="";
		int heightDiv=-1;
		int scrim = Color.argb(180,0,0,0);
		int accentColor = Color.rgb(200,30,20);
		int textRectColor = Color.rgb(30,30,30);
		// Stage 15 falls to the default branch, where no view is drawn and the message is empty.
		if (demoStage>15)demoStage=1;
		int padding=canvasWidth/25;
		int textMargin=canvasWidth/20;
		// Defaults for full-width messages: the box spans the canvas width and is anchored to the
		// bottom once the text height is known.
		int boxWidth=canvasWidth,bY=canvasHeight/4,boxHeight=canvasHeight;
		switch (demoStage) {
			case 1:
				heightDiv=1;
				drawTimeView();
				text = mResources.getString(R.string.ui_demo_main_intro_message);
				break;
			case 2:
				heightDiv=1;
				drawTimeView();
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawRect(dateTextBounds,stroke);
				text = mResources.getString(R.string.ui_demo_main_hijri_message);
				break;
			case 3:
				heightDiv=1;
				drawTimeView();
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(compassBtn.getCenterX(),compassBtn.getCenterY(),compassBtn.getRadious()+5,stroke);
				text = mResources.getString(R.string.ui_demo_main_qibla_message);
				break;
			// Stages 4 and 5 switch back and forth on each frame as the device stops or starts
			// pointing to the Qibla. Leaving stage 5 takes a tap on the message box.
			case 4:
				heightDiv=1;
				text = mResources.getString(R.string.ui_demo_compass_description_message);
				drawQiblaView();
				qiblaDisplayMini(returnButton);
				isDemoQiblaConfirm = qiblaCompass.isPointingToQibla();
				if (isDemoQiblaConfirm) demoStage = 5;
				break;
			case 5:
				heightDiv=1;
				text = mResources.getString(R.string.ui_demo_compass_got_direction_message);
				drawQiblaView();
				qiblaDisplayMini(returnButton);
				isDemoQiblaConfirm = qiblaCompass.isPointingToQibla();
				if (!isDemoQiblaConfirm) demoStage = 4;
				break;
			case 6:
				heightDiv=1;
				drawQiblaView();
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(compassBtn.getCenterX(),compassBtn.getCenterY(),compassBtn.getRadious()+5,stroke);
				text = isLandscape?mResources.getString(R.string.ui_demo_compass_return_message_landscape):mResources.getString(R.string.ui_demo_compass_return_message);
				break;
			case 7:
				heightDiv=1;
				drawTimeView();
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(cX,cY,mainCircleRadius*CIRCLE1_RATIO,stroke);
				canvas.drawCircle(cX,cY,mainCircleRadius*CIRCLE2_RATIO,stroke);
				text = mResources.getString(R.string.ui_demo_main_prayer_times_message);
				break;
			case 8:
				heightDiv=1;
				drawTimeView();
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(cX,cY,mainCircleRadius*CIRCLE2_RATIO,stroke);
				canvas.drawCircle(cX,cY,mainCircleRadius*CIRCLE4_RATIO,stroke);
				text = mResources.getString(R.string.ui_demo_main_navigation_message);
				break;
			case 9:
				heightDiv=0;
				// Stages 9 to 12 use a narrower box, two-thirds of the width, with a fixed height
				// of two paddings plus one margin, so the text height does not move it.
				bY=canvasHeight-(int)cY;
				boxWidth=canvasWidth-canvasWidth/3;
				boxHeight=padding*2+textMargin;
				drawNavigationView(false);
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(cX,cY,mainCircleRadius*CIRCLE4_RATIO,stroke);
				text = mResources.getString(R.string.ui_demo_navigation_info_message);
				break;
			case 10:
				heightDiv=0;
				bY=canvasHeight-(int)cY;
				boxWidth=canvasWidth-canvasWidth/3;
				boxHeight=padding*2+textMargin;
				drawNavigationView(false);
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(exploreBtnR.getCenterX(), exploreBtnR.getCenterY(), exploreBtnR.getRadious() + 5, stroke);
				canvas.drawCircle(exploreBtnL.getCenterX(), exploreBtnL.getCenterY(), exploreBtnL.getRadious()+5,stroke);
				text = mResources.getString(R.string.ui_demo_navigation_buttons_message);
				break;
			case 11:
				heightDiv=0;
				bY=canvasHeight-(int)cY;
				boxWidth=canvasWidth-canvasWidth/3;
				boxHeight=padding*2+textMargin;
				drawNavigationView(false);
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(exploreBtnR.getCenterX(), exploreBtnR.getCenterY(), exploreBtnR.getRadious() + 5, stroke);
				canvas.drawCircle(exploreBtnL.getCenterX(), exploreBtnL.getCenterY(), exploreBtnL.getRadious()+5,stroke);
				text = mResources.getString(R.string.ui_demo_navigation_buttons_longpress_message);
				break;
			case 12:
				heightDiv=0;
				bY=canvasHeight-(int)cY;
				boxWidth=canvasWidth-canvasWidth/3;
				boxHeight=padding*2+textMargin;

				drawNavigationView(false);
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(compassBtn.getCenterX(), compassBtn.getCenterY(), compassBtn.getRadious() + 5, stroke);
				text = mResources.getString(R.string.ui_demo_navigation_finish_message);
				break;
			case 13:
				heightDiv=1;
				drawTimeView();
				stroke.reset();
				stroke.setColor(accentColor);
				stroke.setStyle(Paint.Style.STROKE);
				stroke.setStrokeWidth(dm.xdpi/52);
				stroke.setAntiAlias(true);
				canvas.drawCircle(cX,cY,mainCircleRadius*CIRCLE4_RATIO,stroke);
				text = mResources.getString(R.string.ui_demo_main_time_info_message);
				break;
			case 14:
				heightDiv=1;
				drawTimeView();
				text = mResources.getString(R.string.ui_demo_main_finish_message);
				break;
			default:
				heightDiv=1;
				break;
		}
		// The scrim fill and the dark frame color apply to the message box, whatever the stage
		// drew before.
		fill.reset();
		fill.setColor(scrim);
		fill.setAntiAlias(true);
		stroke.setColor(textRectColor);
		stroke.setAntiAlias(true);
		stroke.setStrokeWidth(dm.xdpi/60);
		textPaint.reset();
		textPaint.setColor(Color.rgb(230,200,120));
		textPaint.setAntiAlias(true);
		// Integer division: a shorter side of 1080 px gives 63 px text.
		textPaint.setTextSize(Math.min(canvasWidth,canvasHeight)/17);
		textPaint.setTextAlign(Paint.Align.CENTER);

		TextRect rect = new TextRect(textPaint);
		// The wrap width leaves room for padding and margins on both sides. The value prepare
		// returns is taken as the text height.
		int tHeight = rect.prepare(text,boxWidth-padding*2-textMargin*2,bY);
		// When heightDiv is set, the box bottom is pulled up by the text height. For portrait
		// 1080×1920 with 300 px of text: padding 43, margin 54, boxHeight 1620, box top 1480 and
		// height 408, so the box ends at 1888 with 32 px below it; the text is centred at x 540
		// with its anchor at y 1523.
		if (heightDiv!=0) boxHeight =boxHeight-tHeight;
		drawRoundRect(canvas,boxWidth-padding*2,tHeight+textMargin*2,padding,boxHeight-padding*2-textMargin,stroke,fill);
		rect.draw(canvas,boxWidth/2,boxHeight-padding-textMargin);

	}
	public void  drawListView() {
		drawCornerText(canvas);
		drawTimesList(false);
        drawListViewButtons();
		// Set after drawing; prepareCanvas clears it on the next portrait frame.
		isListView = true;
	}

	/**
	 * Draws the Hijri date right-aligned so it ends 32 dp from the right edge, with text size 0.29
	 * of the bar height and the baseline at 0.6 of it. dateTextBounds is then widened into a box 5
	 * px beyond the text's width that spans the bar; demo stage 2 outlines this box.
	 */
	private void dateText(int color){

		pLow.reset();pLow.setColor(color);
		pLow.setTextAlign(Paint.Align.RIGHT);
		pLow.setTextSize(dpiHeight*0.29f);
		pLow.setAntiAlias(true);
		String dateString = hijri.writeIslamicDate(dateModification, appPrefs.hijriFormat);
		pLow.getTextBounds(dateString,0, dateString.length(),dateTextBounds);
		int width = dateTextBounds.width();
		int height = dateTextBounds.height();
		dateTextBounds.left = (int)(canvasWidth-dpiScale*TOUCH_32_DP-width-5);
		dateTextBounds.right = (int)(canvasWidth-dpiScale*TOUCH_32_DP+5);
		dateTextBounds.top=5;
		dateTextBounds.bottom= (int)(actionBarHeight-5);
		canvas.drawText(dateString ,canvasWidth-dpiScale*TOUCH_32_DP,dpiHeight*0.6f,pLow);
	}

	/**
	 * Paints the ring background on the 0.952 circle, then has each event draw its own mark, using
	 * both the indicator and the navigation bounds.
	 */
	private void timesRing(){
		navRing.setOuterCircle(navOuterCircle);
		navRing.setInnerCircle(infoCircle);
		navRing.isClickable(true);
		fill.reset();fill.setColor(appPrefs.navigationRingColor);
		stroke.reset();stroke.setColor(appPrefs.timesRingStrokeColor);stroke.setStrokeWidth(dm.density*0.7f);
		CircleElement circle = new CircleElement(fill,stroke);
		circle.setParameters(indicatorNowCircleBounds);
		circle.setFill(fill);
		circle.setStroke(stroke);
		circle.draw(canvas);
		for (Event e:eventsController.getEventList()){
			e.draw(canvas,indicatorCircleBounds,navigationRingBounds,dm.density);
		}
	}
	
	/**
	 * Draws the current-time arc with a sweep gradient that runs from faint to solid. The gradient
	 * switches to fixed grey tones when either now or the selected time falls inside an event.
	 */
	private void navigationRing(){
		
		int[] colors_1 = {Color.argb(20,Color.red(appPrefs.timeIndicatorColor2),Color.green(appPrefs.timeIndicatorColor2),Color.blue(appPrefs.timeIndicatorColor2)),appPrefs.timeIndicatorColor2,appPrefs.timeIndicatorColor2,appPrefs.timeIndicatorColor1};
	    Calendar cal_1 = Calendar.getInstance();
	    Event currEvent_1 = eventsController.getEventAround(cal_1);
	    Event navEvent_1 = eventsController.getEventAtTime(getSelectedTimeValue());
	    if (currEvent_1 != null || navEvent_1 != null)  {
	    	colors_1[0] = Color.argb(20,Color.red(Color.parseColor(MONO_INDICATOR_COLOR_2)),Color.green(Color.parseColor(MONO_INDICATOR_COLOR_2)),Color.blue(Color.parseColor(MONO_INDICATOR_COLOR_2)));
	    	colors_1[1] = Color.parseColor(MONO_INDICATOR_COLOR_2);
	    	colors_1[2] = Color.parseColor(MONO_INDICATOR_COLOR_2);
	    	colors_1[3] = Color.parseColor(MONO_INDICATOR_COLOR_1);
	    }
	    float[] positions_1 = {0, 0.15f, 0.95f, 1};
	    SweepGradient sw = new SweepGradient(cX, cY, colors_1, positions_1);
	    Matrix tempM = new Matrix();
	    sw.getLocalMatrix(tempM);
	    // The gradient turns with the clock at 15 degrees per hour plus 90.5; at 6 h it is rotated
	    // 180.5 degrees.
	    tempM.postRotate((float)(eventsController.getTimeNowDouble()*15)+90.5f,cX,cY);
	    sw.setLocalMatrix(tempM);
		
		arrowStroke.setStyle(Paint.Style.STROKE);
		arrowStroke.setStrokeWidth(dm.density * 1.5f);
		arrowStroke.setShader(sw);
		float startAngle = (float)(eventsController.getTimeNowDouble()*15);
		CircleElement arc = new CircleElement(indicatorNowCircleBounds,arrowStroke,null,90,startAngle,false);
		arc.draw(canvas);

	}
	
	/**
	 * The info circle's outline shows whether now falls inside an event: 3.5 dp in the event's
	 * color if so, otherwise 1 dp in the preference color.
	 */
	private void infoCircleNormal() {

		fill.reset();fill.setColor(appPrefs.infoCircleColor);
		fill.setAntiAlias(true);
		stroke.reset();
		stroke.setStrokeWidth(dm.density*1f);

		Calendar cal = Calendar.getInstance();
		Event event = eventsController.getEventAround(cal);
		stroke.setAntiAlias(true);

		if (event != null) {
			stroke.setColor(getEventColor(event));
			stroke.setStrokeWidth(dm.density*3.5f);
		}else {//info circle stroke
			stroke.setColor(appPrefs.infoCircleStrokeColor);
			stroke.setStrokeWidth(dm.density*1f);
		}
		infoCircle.setStroke(stroke);
		infoCircle.setFill(fill);
		infoCircle.setParameters(mainCircleRadius*CIRCLE4_RATIO,cX,cY);
		infoCircle.draw(canvas);
	}

	/**
	 * Same outline rule as infoCircleNormal, but tested at the selected hour instead of now.
	 */
	private void infoCircleNav(){
		fill.reset();fill.setColor(appPrefs.infoCircleColor);
		fill.setAntiAlias(true);
		stroke.reset();

		double val = getSelectedTimeValue();
		Event event = eventsController.getEventAtTime(val);
		if (event != null) {
			stroke.setStrokeWidth(dm.density * 3.5f);
			stroke.setColor(getEventColor(event));
		}else {
			stroke.setStrokeWidth(dm.density * 1f);
			stroke.setColor(appPrefs.infoCircleStrokeColor);
		}
		infoCircle.setStroke(stroke);
		infoCircle.setFill(fill);
		infoCircle.setParameters(mainCircleRadius* CIRCLE4_RATIO,cX,cY);
		infoCircle.draw(canvas);
	}

	/**
	 * Text for the info circle in explore mode, built like drawNavigationView but from preference
	 * strings and android.text.format.Time. For a SalaEvent the second line becomes appPrefs.uiNow
	 * while the minutes since the event are below its azan event's duration. Any other event keeps
	 * the remaining-time text.
	 */
	private void layerTextNav(){

		String emptyText="";
		String title=emptyText,time=emptyText,line1=emptyText,line2=emptyText;
		Time t = new Time();
		double val = getSelectedTimeValue();
		Event event = eventsController.getEventAtTime(val);
		if(event != null) {
			title=event.getTitle();
			time=event.getTimeFormatted();
			int remainingMinutes= eventsController.timePeriodMinutes(eventsController.getTimeNowDouble(), event.getTime());
			int elapsedMinutes= eventsController.timeElapsedMinutes(event.getTime(), eventsController.getTimeNowDouble());
			// if the remainder of time is more than one minute
			if (remainingMinutes > 0) { line1 = appPrefs.uiRemainingTitle; }
			line2 = eventsController.makeRemainingTimeText(remainingMinutes);

			try{
				if ( elapsedMinutes < ((SalaEvent)event).getAzanEvent().duration) {
					line1 = emptyText;
					line2 = appPrefs.uiNow;
				}
			} catch (ClassCastException e){ }//do nothing
		} else {
			// Time.set reads the milliseconds in the default zone, and switchTimezone("GMT")
			// re-expresses them in GMT, so hour and minute match the selected hour; 13.5 h gives
			// 13:30.
			t.set((long) (60 * 60 * 1000 * val));
			t.switchTimezone("GMT");
			int hour = t.hour;
			int minute = t.minute;
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, hour);
			cal.set(Calendar.MINUTE, minute);
			time = (new SimpleDateFormat(appPrefs.timeFormat, Locale.getDefault())).format(cal.getTime());
			int remainingMinutes = eventsController.timePeriodMinutes(eventsController.getTimeNowDouble(),hour+ (double) minute /60);
			if (remainingMinutes > 0){ line1 = appPrefs.uiRemainingTitle; }
			line2 = eventsController.makeRemainingTimeText(remainingMinutes);

		}
		drawMyText(cX,cY,infoCircle.getRadious(),title,time,line1,line2);
	}
	
	private void drawMyText(float eCenterX, float eCenterY, float voidRadius,String title,String time,String text1,String text2){
		float tSize=voidRadius*1.5f;
		pLow.reset();
		pLow.setAntiAlias(true);pLow.setColor(appPrefs.textLowContrast);
		pLow.setTextSize(tSize*0.18f);
		pLow.setTextAlign(Paint.Align.CENTER);
		pLow.getTextBounds(title, 0, title.length(), titleRect);
		if (titleRect.width()>2*tSize/3) pLow.setTextSize(tSize*0.15f);
		canvas.drawText(title,eCenterX,eCenterY-0.35f*tSize,pLow);

		timeText.setColor(appPrefs.textHighContrast);timeText.setAntiAlias(true);timeText.setTextSize(0.47f*tSize);timeText.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(time,eCenterX,eCenterY+0.15f*tSize,timeText);
		pLow.reset();
		pLow.setAntiAlias(true);pLow.setColor(appPrefs.textLowContrast);
		pLow.setTextSize(0.10f*tSize);
		pLow.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text1,eCenterX,eCenterY+0.3f*tSize,pLow);
		
		pLow.reset();
		pLow.setAntiAlias(true);pLow.setColor(appPrefs.textLowContrast);
		pLow.setTextSize(0.17f*tSize);
		pLow.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text2,eCenterX,eCenterY+0.5f*tSize,pLow);

	}
	
	/**
	 * Current-time text drawn into a given circle, such as the return button. It follows the same
	 * rules as drawTimeView, with the first line left empty.
	 */
	private void drawViewText(Calendar now, float eCenterX, float eCenterY, float voidRadius) {
		Event event = eventsController.getEventAround(now);
		String title="",time="",line2=null,line1="";
		if (event != null) { // prayer time
			double timeNowDouble = eventsController.getTimeNowDouble();
			int elapsedMinutes= eventsController.timeElapsedMinutes(event.getTime(), timeNowDouble);
			title = event.title;
			time = event.getTimeFormatted();
			if (elapsedMinutes<5) {
				line2 = String.format("%s",appPrefs.uiNow);
			} else {
				if (RTL_layout) line2 = String.format(Locale.getDefault(), "%s %d%s", appPrefs.uiElapsed, elapsedMinutes,
						context.getString(R.string.ui_minute_symbol));
				else line2 = String.format(Locale.getDefault(), "%d%s %s", elapsedMinutes, context.getString(R.string.ui_minute_symbol), appPrefs.uiElapsed);
			}
		} else { // between prayer times
			Event ev = eventsController.getNextEvent();
			title = ev.getTitle();
			time = ev.getTimeFormatted();
			line2 = eventsController.currentTimePeriodStr("-h:m:s");
		}
		drawMyText(eCenterX,eCenterY,voidRadius,title,time,"",line2);
	}

    /**
     * Draws one row per prayer event. The row whose Event is the same object as the event around
     * now gets a filled background in its color and white text, and the next event's row uses high
     * contrast. The time is right-aligned at hw − textWidth − leftPadding.
     */
    private void drawTimesList_old(){
        prepareTimeList();
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setColor(appPrefs.textHighContrast);
        textPaint.setTextSize(fs);

        for (Event event :eventsController.getPrayerEvents()) {
            textWidth = textPaint.measureText(event.getTimeFormatted());
            rightPadding = hw - textWidth - leftPadding;
            linePaint.setColor(event.getColor());
            linePaint.setStrokeWidth(480f / dm.xdpi);
            lineTop = textCenterY - fs + dm.ydpi / 32f;
            Calendar cal = Calendar.getInstance();
            if (event == eventsController.getEventAround(cal)) {
                bgHighlight.setColor(getEventColor(event));
                canvas.drawRect(leftPadding - 2, textCenterY -fs+dpiScale*4f,
                        hw - leftPadding , textCenterY + fs + dpiScale*4f, bgHighlight);
                textPaint.setColor(Color.WHITE);
            }else if (eventsController.getNextEvent().getTime()==event.getTime()){
                textPaint.setColor(appPrefs.textHighContrast);
            } else {
                textPaint.setColor(appPrefs.textLowContrast);
            }
            drawListText(textPaint, event.title, event.getTimeFormatted());
            textCenterY += qd;
        }
    }
	
	/**
	 * Draws one list row at textCenterY, using layout fields set by prepareTimeList and by the
	 * caller. RTL mirrors the row: the title is right-aligned near hw, the time left-aligned at
	 * leftPadding and the color line placed at hw − leftPadding. LTR puts the title at
	 * textPadding, the time right-aligned at rightPadding and the line at leftPadding, running
	 * down from lineTop.
	 */
	private void drawListText(Paint p, String source, String time) {

		if (RTL_layout ){
			//text
			float xText = hw - leftPadding*1.5f;
			float xLine = hw - leftPadding;
			p.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(source,xText,textCenterY,p);
			//number
			p.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(time,leftPadding,textCenterY,p);
			//line
			canvas.drawLine(xLine, lineTop, xLine, textCenterY , linePaint);

		} else {
			p.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(source,textPadding,textCenterY,p);
			p.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(time,rightPadding,textCenterY,p);
			canvas.drawLine(leftPadding, lineTop, leftPadding, textCenterY + dpiScale*4f, linePaint);
		}
	}

	/**
	 * Draws one row per prayer event, advancing textCenterY by qd each time, so prepareTimeList
	 * must run first to reset it. The next event's row is high contrast. The row whose start time
	 * equals the highlighted event's start time is filled with that event's color and drawn in
	 * white.
	 */
	private void drawTimesList(boolean followSelectedTime){
		prepareTimeList();
		textPaint.setAntiAlias(true);
		textPaint.setColor(appPrefs.textHighContrast);
		textPaint.setTextSize(fs);
		for (Event event : eventsController.getPrayerEvents()) {
			textWidth = textPaint.measureText(event.getTimeFormatted());
			// The time text is right-aligned, so its right edge ends leftPadding short of the list
			// edge.
			rightPadding = hw - leftPadding;
			linePaint.setColor(event.getColor());
			linePaint.setStrokeWidth(dpiScale * 3f);
			// The color line starts fs above the baseline, lowered by ydpi / 32.
			lineTop = textCenterY - fs + dm.ydpi / TOUCH_32_DP;
			// The text color is set again for every row, so the white of a highlighted row does
			// not carry over to the next.
			if (eventsController.getNextEvent().getTime()==event.getTime()){
				textPaint.setColor(appPrefs.textHighContrast);
			}else textPaint.setColor(appPrefs.textLowContrast);
			Event currEvent;
			// When followSelectedTime is true, the highlight follows the time selected on the ring.
			// Otherwise it follows the current time.
			if (followSelectedTime) currEvent = eventsController.getEventAtTime(getSelectedTimeValue());
			else currEvent = eventsController.getEventAround(Calendar.getInstance());
			// Rows are matched by start time, not by identity, so an event returned by a separate
			// lookup still matches its row.
			if (currEvent != null && event.getStartTime() == currEvent.getStartTime()) {
				bgHighlight.setColor(getEventColor(currEvent));
				canvas.drawRect(leftPadding - 2, textCenterY - fs - dpiScale * 7f,
						hw - leftPadding + linePaint.getStrokeWidth(), textCenterY + dpiScale * 17f, bgHighlight);
				textPaint.setColor(Color.WHITE);
			}
			drawListText(textPaint, event.title, event.getTimeFormatted());
			textCenterY += qd;
		}
	}

	/**
	 * Uses the same angle rule as getAngle: 0 points straight down (cos 1 adds to y) and 90 points
	 * right.
	 */
	private void drawTimeArrow(Canvas canvas, Paint paint, double angle, float radius) {
        canvas.drawLine(cX, cY, (float) (cX + (Math.sin(Math.toRadians(angle))) * radius), (float) (cY + Math.cos(Math.toRadians(angle)) * radius), paint);
	}
	
	/**
	 * Header text above the dial: a low-contrast label ("next" while isNextView) with the next
	 * event's time or a period string, and the next event's title below it in large high-contrast
	 * text. Sizes scale with the canvas width, and positions sit below the action bar.
	 */
	private void drawCornerText(Canvas canvas) {
		String title;
		String text2;
		if (isNextView) title=appPrefs.uiNextTitle;
		else title=appPrefs.uiRemainingTitle;
		String timeTitle = eventsController.getNextEvent().getTitle();
		if (isNextView)  text2 = eventsController.getNextEvent().getTimeFormatted();
		else  text2 = eventsController.currentTimePeriodStr("formatted");
		Rect rect = new Rect();
		// In RTL the time is drawn first at the left, and the label follows it, offset by the
		// time's width measured at the label's size.
		if (RTL_layout) {
			qLowContrastTextPaint.setTextSize(canvasWidth * 0.0526f);
			qLowContrastTextPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(text2, canvasWidth*0.018f, dpiHeight + canvasHeight * 0.145f, qLowContrastTextPaint);
			qLowContrastTextPaint.setTextSize(canvasWidth*0.0657f );
			qLowContrastTextPaint.getTextBounds(text2,0,text2.length(),rect);
			canvas.drawText(title, canvasWidth*0.018f+rect.width(), dpiHeight + canvasHeight * 0.145f, qLowContrastTextPaint);

			qHighContrastTextPaint.setTextSize(canvasWidth * 0.0788f);
			qHighContrastTextPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(timeTitle, canvasWidth * 0.04f, dpiHeight + canvasHeight * 0.2f, qHighContrastTextPaint);
		} else {
			qLowContrastTextPaint.setTextSize(canvasWidth*0.065f);
			canvas.drawText(title, cX-mainCircleRadius*0.94f,dpiHeight + canvasHeight*0.135f, qLowContrastTextPaint);
			qLowContrastTextPaint.getTextBounds(title,0, title.length(),rect);
			qLowContrastTextPaint.setTextSize(canvasWidth * 0.07f);
			qLowContrastTextPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(text2, canvasWidth * 0.06f +rect.width(), dpiHeight + canvasHeight * 0.135f, qLowContrastTextPaint);
			qHighContrastTextPaint.setTextSize(canvasWidth*0.135f);
			qHighContrastTextPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(timeTitle, canvasWidth * 0.025f, dpiHeight + canvasHeight * 0.21f, qHighContrastTextPaint);

		}
	}

	/**
	 * Fills the wedge between now and the selected time. With navPosition = 360 − selected × 15,
	 * the sweep reduces to (selected − now) × 15: now 10 h and selected 13 h give start 240,
	 * navPosition 165 and sweep 45. A selection before now gives a negative sweep, and adding 360
	 * makes the wedge run forward around the dial.
	 */
	private void drawSelectedRange() {
		stroke.reset();stroke.setAntiAlias(true);stroke.setColor(Color.rgb(255,255,255));stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(3);
		fill.reset();fill.setAntiAlias(true);fill.setColor(appPrefs.timeRangeColor);fill.setStyle(Paint.Style.FILL);
		
		float start = (float)(90+eventsController.getTimeNowDouble()*15);
		// Folding the field back below 360 keeps the same hour, since (720 − x) / 15 equals (360 −
		// (x − 360)) / 15.
		if (navPosition > 360 ) navPosition -= 360;
		float sweep = (360-(start-90)-(float)navPosition);
		if (sweep<0) sweep+=360;
		CircleElement se = new CircleElement(mainCircleBounds,null,fill, start, sweep,true);
		se.draw(canvas);
	}
	
	/**
	 * Builds a rounded box in an offscreen bitmap: first the filled shape, then a frame with a 3
	 * px inset and 5 px inner corners stroked on top. The bitmap is then copied to the canvas at
	 * left, top. The bitmap is full width and half the canvas height, so only a box within those
	 * sizes is drawn in full. The box bounds are stored in demoMsgBoxRect for demo taps.
	 */
	private void drawRoundRect(Canvas canvas, float width, float height, float left, float top, Paint stroke, Paint fill){
		int margin =7;
		float[] outerR = {margin,margin,margin,margin,margin,margin,margin,margin};
		RectF inset = new RectF(3, 3, 3, 3);
		
		Bitmap bitmap = Bitmap.createBitmap(canvasWidth,canvasHeight/2,Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bitmap);
		demoMsgBoxRect =new RectF(left,top,left+width,top+height);
		RoundRectShape r = new RoundRectShape(outerR, null, null);
	    r.resize(width,height);
		r.draw(c,fill);

		float[] innerR = {5,5,5,5,5,5,5,5};
	    r = new RoundRectShape(outerR, inset, innerR);
	    r.resize(width, height);
		r.draw(c, stroke);
		
		canvas.drawBitmap(bitmap,left,top,new Paint());
	}

	/**
	 * Places the compass button on the circle of miniViewPosRadius at miniViewPosAngle; in
	 * portrait 1080×1920 that is about (923, 531). The compass button and the ring are made
	 * clickable, and the return and nav buttons are turned off.
	 */
	private void drawTimeViewButtons(){
        compassBtn.setFill(makeFill(AppPreferences.getInfoCircleFillColor(context)));
		compassBtn.setStroke(makeStroke(AppPreferences.getInfoCircleStrokeColor(context),dm.density*1f));
		compassBtn.setRadious(miniViewRadius);
		compassBtn.setCenterX((cX+miniViewPosRadius*(float)Math.cos(toRadians(miniViewPosAngle))));
		compassBtn.setCenterY((cY+miniViewPosRadius*(float)Math.sin(toRadians(miniViewPosAngle))));

		compassBtn.draw(canvas);
		compassBtn.isClickable(true);
		qiblaDisplayMini(compassBtn);

		returnButton.isClickable(false);
		exploreBtnL.isClickable(false);
		exploreBtnR.isClickable(false);

		navRing.isClickable(true);
	}

	/**
	 * The return button takes the compass button's place and shows the current-time text inside
	 * it.
	 */
	private void drawMiniCircleView(){
		returnButton.setParameters(miniViewRadius,cX+miniViewPosRadius*(float)Math.cos(toRadians(miniViewPosAngle)),cY+miniViewPosRadius*(float)Math.sin(toRadians(miniViewPosAngle)));
		returnButton.setFill(makeFill(AppPreferences.getInfoCircleFillColor(context)));
		returnButton.setStroke(makeStroke(AppPreferences.getInfoCircleStrokeColor(context),dm.density*1f));
		returnButton.draw(canvas);
		returnButton.isClickable(true);
		drawViewText(Calendar.getInstance(),returnButton.getCenterX(),returnButton.getCenterY(),returnButton.getRadious());
	}

	/**
	 * Marks the circle of miniViewPosRadius with a dot every 10 degrees, with alpha rising with
	 * the angle.
	 */
	private void testCircle(){

		fill.reset();
		for (int i=0;i<360;i+=10) {
			fill.setColor(Color.argb(i,255,0,0));
			canvas.drawPoint((cX+miniViewPosRadius*(float)Math.cos(toRadians(i))),(cY+miniViewPosRadius*(float)Math.sin(toRadians(i))),fill);
		}
	}
	
	/**
	 * The plus button sits at 45 degrees (below and right of the centre, since screen y points
	 * down) and the minus button at 135 degrees (below and left), both on the circle of
	 * navBtnPosRadius. Each icon is scaled so its longer side is 1.5 × the button radius: a 64×48
	 * icon on a 78 px button becomes 117×87.
	 */
	private void drawNavButtons(){

		drawMiniCircleView();
        Bitmap icon1 = BitmapFactory.decodeResource(mResources, R.drawable.plus);
        Bitmap icon2 = BitmapFactory.decodeResource(mResources, R.drawable.minus);
		stroke.reset();
		stroke.setStrokeWidth(dm.density * 1);
		stroke.setColor(appPrefs.qiblaCircleStrokeColor);
		exploreBtnR.setParameters(navBtnRadius,cX+navBtnPosRadius*(float)Math.cos(toRadians(45)), cY+navBtnPosRadius*(float)Math.sin(toRadians(45)));
		exploreBtnL.setStroke(stroke);
		exploreBtnR.draw(canvas);
		float ratio= Math.max (icon1.getHeight(),icon1.getWidth())/(exploreBtnR.getRadious()*1.5f);
		int w = (int)(icon1.getWidth()/ratio);
		int h = (int)(icon1.getHeight()/ratio);
		putImage(canvas,icon1, exploreBtnR.getCenterX()-w/2f, exploreBtnR.getCenterY()-h/2f, w, h);
		
		exploreBtnL.setParameters(navBtnRadius,cX+navBtnPosRadius*(float)Math.cos(toRadians(135)), cY+navBtnPosRadius*(float)Math.sin(toRadians(135)));
		exploreBtnL.setStroke(stroke);
		exploreBtnL.draw(canvas);
		ratio = Math.max (icon2.getHeight(),icon2.getWidth())/(exploreBtnL.getRadious()*1.5f);
		w = (int)(icon2.getWidth()/ratio);
		h = (int)(icon2.getHeight()/ratio);
		putImage(canvas,icon2, exploreBtnL.getCenterX()-w/2f, exploreBtnL.getCenterY()-h/2f, w, h);
		
		// In this mode only the nav buttons take clicks; the compass spot holds the return button.
		exploreBtnL.isClickable(true);
		exploreBtnR.isClickable(true);
		compassBtn.isClickable(false);
	}

	/**
	 * The list view keeps only the return button active.
	 */
	private void drawListViewButtons(){
        drawMiniCircleView();
        compassBtn.isClickable(false);
        exploreBtnR.isClickable(false);
        exploreBtnL.isClickable(false);
        navRing.isClickable(false);
	}

	/**
	 * Same button state as the list view: the ring and the other buttons ignore touches.
	 */
	private void drawQiblaButtons(){
        drawMiniCircleView();
        compassBtn.isClickable(false);
        exploreBtnR.isClickable(false);
        exploreBtnL.isClickable(false);
        navRing.isClickable(false);
	}
	/**
	 * Sizes the compass at 1.5 × the host circle's radius, centres it on that circle, and passes
	 * the screen orientation.
	 */
	public void qiblaDisplayMini(CircleElement circle) {
        boolean active= appPrefs.activeMiniQibla;
		qiblaCompass.setContainerRadius(circle.getRadious()*1.5f);
        qiblaCompass.setCenter(new PointF(circle.getCenterX(),circle.getCenterY()));
		qiblaCompass.setActive(active);
		qiblaCompass.setOrientation(orientation);
		qiblaCompass.draw(canvas);
    }
	
	private void putImage(Canvas canvas, Bitmap source, float left, float top, int width, int height) {
		Bitmap bitmap = Bitmap.createScaledBitmap(source,width,height,true);
		canvas.drawBitmap(bitmap,left,top,null);
	}

	/**
	 * Normal touch routing. DOWN and MOVE press the first element hit, in the order compass,
	 * return, plus, minus, info circle, ring, menu, list. A point outside all of them releases
	 * every element except the info circle. UP clicks the first element hit unless a long press
	 * happened, then releases the elements. CANCEL and OUTSIDE release them all.
	 */
	public void testObjectClick(View view,MotionEvent event) {
		float x = event.getX();
		float y= event.getY();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A long press belongs to the touch that made it.
				longPress = false;
				longPressAchieved = false;
			// DOWN has no break, so after clearing the flags it runs this hit test as well.
			case MotionEvent.ACTION_MOVE:
				if (compassBtn.inBounds(x,y)){
					elementTouch.onPress(compassBtn,x,y);
				} else if (returnButton.inBounds(x,y)){
					elementTouch.onPress(returnButton,x,y);
				} else if (exploreBtnR.inBounds(x,y)){
					// longPress is set from outside through setLongPress. It is consumed here on
					// the next MOVE over the button, so the long-press action fires once per
					// flag.
					if (longPress) {
						longPress =false;
						longPressAchieved =false;
						elementTouch.onLongPress(exploreBtnR);
					}
					elementTouch.onPress(exploreBtnR,x,y);
				} else if (exploreBtnL.inBounds(x,y)){
					if (longPress) {
						longPress=false;
						longPressAchieved=false;
						elementTouch.onLongPress(exploreBtnL);
					}
					elementTouch.onPress(exploreBtnL,x,y);
				} else if (infoCircle.inBounds(x,y)){
					elementTouch.onPress(infoCircle,x,y);
				} else if (navRing.contains(x,y)){
					elementTouch.onPress(navRing,x,y);
				} else if (menuBtn.inBounds(x,y)){
					elementTouch.onPress(menuBtn,x,y);
				} else if (listButton.inBounds(x,y)){
					elementTouch.onPress(listButton,x,y);
				} else {
					elementTouch.onRelease(compassBtn);
					elementTouch.onRelease(returnButton);
					elementTouch.onRelease(exploreBtnR);
					elementTouch.onRelease(exploreBtnL);
					elementTouch.onRelease(navRing);
					elementTouch.onRelease(menuBtn);
					elementTouch.onRelease(listButton);
				}
				break;
			case MotionEvent.ACTION_UP:
				// The release that ends a long press does not click.
				if (longPress || longPressAchieved){
					// Only the flag is cleared here; no element receives a click for this release.
					longPress = false;
				} else if (compassBtn.inBounds(x,y)){
					elementTouch.onClick(compassBtn,view);
				} else if (returnButton.inBounds(x,y)){
					elementTouch.onClick(returnButton,view);
				} else if (exploreBtnR.inBounds(x,y)){
					elementTouch.onClick(exploreBtnR,view);
				} else if (exploreBtnL.inBounds(x,y)){
					elementTouch.onClick(exploreBtnL,view);
                } else if (infoCircle.inBounds(x,y)){
                    elementTouch.onClick(infoCircle,view);
                } else if (navRing.contains(x,y)){
					elementTouch.onClick(navRing,view);
				} else if (menuBtn.inBounds(x,y)){
					elementTouch.onClick(menuBtn,view);
				} else if (listButton.inBounds(x,y)){
					elementTouch.onClick(listButton,view);
				}
				elementTouch.onRelease(compassBtn);
				elementTouch.onRelease(returnButton);
				// After a long press the nav buttons keep their pressed tint.
				if (!longPressAchieved){
					elementTouch.onRelease(exploreBtnR);
					elementTouch.onRelease(exploreBtnL);
				}
				elementTouch.onRelease(navRing);
				elementTouch.onRelease(menuBtn);
				elementTouch.onRelease(listButton);
				break;
			case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                elementTouch.onRelease(compassBtn);
                elementTouch.onRelease(returnButton);
                elementTouch.onRelease(exploreBtnR);
                elementTouch.onRelease(exploreBtnL);
				elementTouch.onRelease(navRing);
				elementTouch.onRelease(menuBtn);
				elementTouch.onRelease(listButton);
            default:
		}
	}

	/**
	 * Maps a point to the first element it hits. The ring counts only between the outer circle and
	 * the info circle. Returns null when nothing is hit.
	 */
	private ClickableObject getClicked(float x, float y) {
		if (compassBtn.inBounds(x,y)) return ClickableObject.QIBLA_BUTTON;
		else if (returnButton.inBounds(x,y)) return ClickableObject.RETURN_BUTTON;
		else if (exploreBtnR.inBounds(x,y)) return ClickableObject.NAVIGATE_PLUS;
		else if (exploreBtnL.inBounds(x,y)) return ClickableObject.NAVIGATE_MINUS;
		else if (navOuterCircle.inBounds(x,y)&&infoCircle.outBounds(x,y)) return ClickableObject.NAVIGATION_RING;
		else if (menuBtn.inBounds(x, y)){
			return ClickableObject.MENU_BUTTON;
        } else if (listButton.inBounds(x,y)){
           return ClickableObject.LIST_BUTTON;
        }
		else return null;
	}

	public void testMenuItemClick(float x, float y){
	}

	public void testMenuItemPress(float x, float y){
	}
	public void testMenuItemRelease(float x, float y){
	}
	/**
	 * Read and cleared by testObjectClick and setTouchListeners when the finger is over a nav
	 * button.
	 */
	public void setLongPress(boolean longPress){
		this.longPress =longPress;
	}
	
	public int getDemoStage(){
		return demoStage;
	}
	public void setRTL_layout(boolean RTPL_layout) {
		this.RTL_layout = RTPL_layout;
	}

	public void drawOptionsMenu(MenuBuilder menuBuilder) {
		menuBuilder.drawMenu();
	}

	/**
	 * Pressed and released looks for the list and menu buttons: a faint red fill with a red
	 * outline when pressed, or a transparent fill with a reset outline when released.
	 */
	public void listButtonPressed(){
		fill.reset();
		fill.setColor(Color.argb(20, 255, 50, 50));
		listButton.setFill(fill);
		stroke.reset();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.argb(200, 255, 50, 50));
		listButton.setStroke(stroke);
	}

	public void listButtonReleased(){
		fill.reset();
		fill.setColor(Color.TRANSPARENT);
		listButton.setFill(fill);
		stroke.reset();
		stroke.setStyle(Paint.Style.STROKE);
		listButton.setStroke(stroke);
	}

	public void menuButtonReleased(){
		fill.reset();
		fill.setColor(Color.TRANSPARENT);
		menuBtn.setFill(fill);
		stroke.reset();
		stroke.setStyle(Paint.Style.STROKE);
		menuBtn.setStroke(stroke);
	}

	public void menuButtonPressed(){
		fill.reset();
		fill.setColor(Color.argb(20, 255, 50, 50));
		menuBtn.setFill(fill);
		stroke.reset();
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setColor(Color.argb(200, 255, 50, 50));
		menuBtn.setStroke(stroke);
	}

	public void destroy() {
	}

	public void resumeQiblaCompass(){
		qiblaCompass.resume();
	}

	public void pauseQiblaCompass(){
		qiblaCompass.pause();
	}

	/**
	 * Each helper returns a new anti-aliased Paint, so unlike the shared fill and stroke, later
	 * draw steps do not change its settings.
	 */
	public static Paint makeFill(int color) {
		Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
		fill.setStyle(Paint.Style.FILL);
		fill.setColor(color);
		return fill;
	}

	public static Paint makeStroke(int color, float strokeWidth) {
		Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
		stroke.setColor(color);
		stroke.setStyle(Paint.Style.STROKE);
		stroke.setStrokeWidth(strokeWidth);
		return stroke;
	}
	public static Paint makeTextPaint(int color, Paint.Align align, float textSize){
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		p.setTextAlign(align);
		p.setTextSize(textSize);
		return p;
	}
	private void drawTriangle(Canvas canvas, Paint p, float x,float y , float s, boolean up) {
	}
	/**
	 * Screen quadrants with y pointing down. Zero counts as positive, so (0, 0) and points
	 * straight below the centre fall in quadrant 1.
	 */
	private static int getQuadrant(double dx, double dy) {
		if (dx >= 0)
			return (dy >= 0) ? 1 : 4;
		else
			return (dy >= 0) ? 2 : 3;
	}
	/**
	 * True only strictly between 175 and 185: 180 gives true, while 175 and 185 give false.
	 */
	private boolean qiblaAt(double value) {
		double aL=185;
		double aR=175;
		return (aL> value && value >aR);
	}
	/**
	 * For example, 305 degrees gives about 5.323 radians.
	 */
	private double toRadians(double value) {

		return value * ((Math.PI) / 180);
	}

	/**
	 * Demo touch routing by stage. Stages without a case, such as 4, ignore touches; stage 4 moves
	 * on only when drawDemoView sees the device pointing to the Qibla.
	 */
	public void setTouchListeners(View view, MotionEvent event) {
		float x = event.getX();
		float y= event.getY();
		switch(demoStage) {
			case 1:
			case 2:
			case 7:
			case 11:
				// On these message stages a long press over a nav button still runs its jump, and
				// clearing the flag makes it fire once.
				if (event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE) {
					if (exploreBtnR.inBounds(x,y) && longPress) {
						demoTouchListener.onDemoNavButtonLongPress(0);
						longPress =false;
					}
					if (exploreBtnL.inBounds(x,y) && longPress) {
						demoTouchListener.onDemoNavButtonLongPress(1);
						longPress =false;
					}
				}
				// A tap that ends inside the message box moves to the next stage.
				if (event.getAction()==MotionEvent.ACTION_UP && touchPointInRect(demoMsgBoxRect, event.getX(), event.getY())) {
					if (demoTouchListener !=null) demoTouchListener.onDemoMessageTouch();
				}
				break;
			case 3:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (compassBtn.inBounds(x,y))  demoTouchListener.onDemoQiblaIconTouch();
				}
				break;
			// Stage 5 jumps to 6 directly rather than through the listener.
			case 5:
				if (event.getAction() == MotionEvent.ACTION_UP && touchPointInRect(demoMsgBoxRect, event.getX(), event.getY()) ) {
					demoStage=6;
				}
				break;
			case 6:
			case 12:
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (returnButton.inBounds(x,y)) demoTouchListener.onDemoReturnTouch();
				}
				break;
			case 8:
			case 9:
				// Dragging on the ring jumps to stage 9 and moves the selection under the finger:
				// a touch straight above the centre gives angle 180, which is 12 h.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					if (getClicked(x,y) == ClickableObject.NAVIGATION_RING) {
						demoStage=9;
						setNavPosition(getAngle(x,y));
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {

					// Lifting the finger on the ring advances the stage.
					if (getClicked(x,y) == ClickableObject.NAVIGATION_RING)  demoTouchListener.onDemoNavRelease();

				}
				// falls through to the navigation button check
			case 10:
				// ACTION_UP on the minus or plus button replays that button's click and advances
				// the stage.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (getClicked(x,y) == ClickableObject.NAVIGATE_MINUS) demoTouchListener.onDemoNavButtonTouch(view, 1);
					else if (getClicked(x,y) == ClickableObject.NAVIGATE_PLUS) demoTouchListener.onDemoNavButtonTouch(view, 0);
				}
				break;
			case 13:
			case 14:
				if (event.getAction() == MotionEvent.ACTION_UP && touchPointInRect(demoMsgBoxRect, event.getX(), event.getY()) ) {
					if (demoTouchListener !=null) demoTouchListener.onDemoMessageTouch();
				}
				break;
		}
	}

	/**
	 * Comparisons are strict, so a tap on the box's edge does not count. A null rect, as before
	 * any box is drawn, gives false.
	 */
	private boolean touchPointInRect(RectF rect, float x, float y) {
		if (rect!=null) return (x<rect.right && x>rect.left && y>rect.top && y<rect.bottom);
		else return false;
	}

	/**
	 * Callbacks for demo steps. The instance built in the constructor advances demoStage in all of
	 * them except onDemoNavButtonLongPress.
	 */
	public interface DemoTouchListeners {
		public void onDemoMessageTouch();
		public void onDemoQiblaIconTouch();
		public void onDemoQiblaConfirmed();
		public void onDemoReturnTouch();
		public void onDemoNavRelease();
		public void onDemoNavButtonTouch(View view, int buttonId);
		public void onDemoNavButtonLongPress(int buttonId);
	}
}
