/*
 * Drawable circle or arc element for a custom view, held either as a center and radius or as a
 * bounding rectangle. The constructors and setParameters overloads switch between circle and arc
 * mode through isArc. draw renders with the element's own paints, while drawShape renders with
 * paints the caller passes. inBounds and outBounds test a point against the center-and-radius
 * circle, so hit testing ignores any bounds rectangle.
 */
package com.lorsatix.sajed.ptimes.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.lorsatix.sajed.ptimes.ui.views.DisplayElement;
import com.lorsatix.sajed.ptimes.ui.views.ViewElementsOnClickListener;

public class CircleElement extends DisplayElement {
	
 	/**
 	 * start and sweep are Canvas arc angles in degrees; radious stays 0 unless the paint
 	 * constructor or setParameters sets it.
 	 */
 	private float centerX,
	              centerY,
	              radious,
	              sweep,
	              start;
	private Paint fill,
	              stroke;
	private boolean clickable,
	                useCenter;
	private RectF bounds;
	
	private ViewElementsOnClickListener touchListener;
	boolean isArc;
	
	// use circle & arc
	public CircleElement(RectF bounds, 
			             Paint stroke,
			             Paint fill,
			             float start,
			             float sweep,
			             boolean useCenter) {
		// The given Paint objects are stored by reference and their style and anti-aliasing are
		// changed in place, so sharing one Paint with other elements changes them too.
		this.bounds = bounds;
		
		if (stroke!=null) {
            this.stroke = stroke;
		    this.stroke.setStyle(Paint.Style.STROKE);
            this.stroke.setAntiAlias(true);
		}
		
		if (fill!=null) {
            this.fill = fill;
		    this.fill.setStyle(Paint.Style.FILL);
            this.fill.setAntiAlias(true);
		}
		
		this.start = start;
		this.sweep = sweep;
		this.useCenter = useCenter;
		// Draw as an arc
		isArc = true;
	}

	// Use cicrle *NO ARCS*
	public CircleElement(RectF bounds) {
		// The paints stay null here, so draw paints nothing until setFill, setStroke or a color
		// setter supplies one.
		this.bounds = bounds;
		
		this.useCenter = false;
		isArc = false;
	}

	public CircleElement(Paint fill,Paint stroke) {
		if (fill!=null)
			this.fill = fill;
		else {
			this.fill = new Paint();
			this.fill.setAntiAlias(true);
			// Set to transparent as a default. 
			this.fill.setColor(Color.TRANSPARENT);
		}
		if (stroke!=null)
			this.stroke = stroke;
		else {
			this.stroke = new Paint();
			this.stroke.setAntiAlias(true);
			// Set to transparent as a default. 
			this.stroke.setColor(Color.TRANSPARENT);
	        this.stroke.setStyle(Paint.Style.STROKE);
			this.stroke.setStrokeWidth(1);

		}
        
		// Starts as a circle of radius 25 at the origin, with isArc left false.
		this.radious = 25;
		this.centerX = 0;
		this.centerY = 0;
	}

	/**
	 * A null listener is ignored, so a listener once set cannot be cleared this way.
	 */
	public void setTouchListener(ViewElementsOnClickListener li) {
		if (li != null)
			this.touchListener = li;
	}

	public void setFillColor(int color) {
		if (this.fill == null) setFill(new Paint());
		this.fill.setColor(color);
	}

	public void setStrokeColor(int color) {
		if (this.stroke == null) setStroke(new Paint());
		this.stroke.setColor(color);
	}

	@Override
	public boolean inBounds(float x, float y) {
		// The comparison is strict: with radius 25 at the origin, the point (15, 20) lies at
		// distance 25 and is not inside, and outBounds does not report it either.
		if (clickable) {
			// calculate the distance between the object center and x, y
			// using hypot
			double hy = Math.hypot(x - centerX, y - centerY);
			return (hy < radious) ? true : false;
		} else
			return false;
	}

	@Override
	public boolean outBounds(float x, float y) {
		// Unlike inBounds, this ignores the clickable flag.
		if (Math.hypot(x - centerX, y - centerY) > radious)
			return true;
		else
			return false;
	}

	public void setParameters(float radious, float centerX, float centerY) {
		this.radious = radious;
		this.centerX = centerX;
		this.centerY = centerY;
		// Use circle
		isArc = false;
	}

	public void setParameters(float radious,
			                  float centerX, 
			                  float centerY, 
			                  float strt,
					          float sw) {
		this.radious = radious;
		this.centerX = centerX;
		this.centerY = centerY;
		// arc from-to
		this.start = strt;
		this.sweep = sw;
		
		// To fill the center 
		this.useCenter = false;
		// Use arc
		isArc = true;
	}

	/**
	 * Keeps the paint's own style, unlike setStroke, which forces STROKE.
	 */
	public void setFill(Paint fp) {
		if (fp != null){
			fp.setAntiAlias(true);
			this.fill = fp;
		}
	}

	public void setStroke(Paint sp) {
		if (sp != null){
			sp.setStyle(Paint.Style.STROKE);
			sp.setAntiAlias(true);
			
			this.stroke = sp;
		}

	}

	@Override
	public void drawShape(Canvas c, Paint fill,Paint stroke) {

		// Null paints are swapped for transparent ones, so that pass draws nothing visible;
		// non-null paints are restyled in place.
		if (fill==null){
			fill = new Paint();
			// Set to transparent as a default. 
			fill.setColor(Color.TRANSPARENT);
		}else{
            fill.setAntiAlias(true);
 		    fill.setStyle(Paint.Style.FILL);
		}
		
		
		if (stroke==null){
			stroke = new Paint();
			// Set to transparent as a default. 
		    stroke.setColor(Color.TRANSPARENT);
		}else{
			stroke.setAntiAlias(true);
			stroke.setStyle(Paint.Style.STROKE);
		}
		

		// This path always draws a closed wedge through the center and ignores both bounds and
		// useCenter.
		if (isArc) {
			RectF rect = new RectF();
		    rect.set(centerX - radious, centerY - radious,
					 centerX + radious, centerY + radious);

			c.drawArc(rect, start, sweep, true, fill);

			c.drawArc(rect, start, sweep, true, stroke);
		} else {
			c.drawCircle(centerX, centerY, radious, fill);
			c.drawCircle(centerX, centerY, radious, stroke);
		}

	}

	public void draw(Canvas c) {

		if (isArc) {
			
			RectF rect = new RectF();

			// A bounds rectangle takes precedence over center and radius, so after
			// setParameters(RectF) the drawn shape can differ from the hit-test circle.
			if (bounds != null)
				rect.set(bounds);
			else
			    rect.set(centerX - radious, 
					     centerY - radious,
					     centerX + radious,
					     centerY + radious);
				
			if (fill!=null)
			   c.drawArc(rect, start, sweep, useCenter, fill);
			
			if  (stroke!=null)
				c.drawArc(rect, start, sweep, useCenter, stroke);
			
		} else {
			// With bounds set in circle mode, the shape is an oval fitted to the rectangle.
			if (bounds != null) {
				if (fill!=null)
				   c.drawOval(bounds, fill);
				if (stroke!=null)
				   c.drawOval(bounds, stroke);
			}
			else {
				if (fill!=null)
			        c.drawCircle(centerX, centerY, radious, fill);
				if (stroke!=null)
			        c.drawCircle(centerX, centerY, radious,stroke);
			}
		}

	}

	public void setCenterX(float x) {
		this.centerX = x;
	}

	public void setCenterY(float y) {
		this.centerY = y;
	}

	public void setRadious(float rd) {
		this.radious = rd;
	}

	public float getCenterX() {
		return this.centerX;
	}

	public float getCenterY() {
		return this.centerY;
	}

	public float getRadious() {
		return this.radious;
	}

	public void isClickable(boolean clic) {
		this.clickable = clic;
	}

	public void setParameters(RectF rectangle) {
		this.bounds = rectangle;
	}

	/**
	 * Returns false, so the event is not consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;	
	}

	// parent setter
	@Override
	public void setShape(Bitmap bitmap) {
		
	}
}
