/*
 * Lays out and draws a popup list of MenuItem rows on a canvas, and maps touch coordinates to
 * those rows. On each frame the caller runs prepareMenu, which works out the item height, the
 * width and a bottom-centred position from the canvas size and density. The caller may then move
 * the menu with setPosition before calling drawMenu, which draws only while visible is true. The
 * search methods test each item's rectangle and pass hits and misses to the
 * MenuOnItemClickListener, which must be set before a touch arrives whenever there are items.
 */
package com.lorsatix.sajed.ptimes.ui.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {
    private static final String TAG = "MenuBuilder";
    /**
     * Screen density from prepareMenu; drawMenu's gaps and padding scale with it and are zero
     * before the first prepareMenu.
     */
    float density;
    private List<MenuItem> items = new ArrayList<>();
    private float width = 10;
    private float itemHeight = 0;
    private float height = 0;
    private float top = 0;
    private float left = 0;
    private Canvas canvas;
    private int cavasWidth;
    private int canvasHeight;
    private MenuOnItemClickListener itemClickListener;
    /**
     * Rebuilt whenever the geometry changes and used by contains(). It covers only width × height,
     * not the extra gap and padding that drawMenu paints.
     */
    private RectF rect;

    public RectF getRect() {
        return this.rect;
    }

    private MotionEvent motionEvent;
    private boolean isTouched;

    public MenuBuilder() {
        rect = new RectF(left, top, left + width, top + height);
    }

    public void setItems(List<MenuItem> items) {
        this.items = items;
        height = itemHeight * items.size();
        rect = new RectF(left, top, (left + width), (top + height));
    }

    public void setItemClickListener(MenuOnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Returns false without drawing when hidden.
     */
    public boolean drawMenu() {
        if (!visible) {
            return false;
        }

        int i = 0;

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(Color.rgb(103, 103, 103));

        Paint fill = new Paint();
        fill.setColor(Color.argb(200, 20, 20, 20));
        fill.setAntiAlias(true);

        // At density 2 this gives a gap of 8, a topPadding of 16 and a margin of 32 pixels.
        float gap = 4 * density; // gap between objects
        float topPadding = gap * 2;

        // make sure menu-width is greater than greatest item-width
        itemsGreaterThanMenuWidth(items);
        float margin = 2 * topPadding;

        canvas.drawRect(left, top, left + width + gap, top + height + margin, paint);

        canvas.drawRect(left, top, left + width + gap, top + height + margin, fill);

        if (items != null) {
            for (MenuItem item : items) {
                // Row i spans from top + topPadding + i × itemHeight to top + (i + 1) ×
                // itemHeight. Rows are therefore itemHeight - topPadding tall, with topPadding
                // between them: itemHeight 72 and topPadding 16 give 56-pixel rows starting 16, 88
                // and 160 below top.
                item.prepare(new RectF(left + gap,
                        top + topPadding + i * itemHeight,
                        (left + width),
                        top + (i + 1) * itemHeight));
                i++;
                item.drawItem(canvas);
            }
        }

        return true;
    }

    /**
     * Only ever widens the menu: width becomes the larger of itself and the widest title measured
     * at 0.6 × itemHeight, which is 43.2 at itemHeight 72. Measuring also replaces each item's
     * text paint.
     */
    private void itemsGreaterThanMenuWidth(List<MenuItem> items) {
        float longestWidth = width;
        for (MenuItem item : items) {
            if (item.getTextWidth(itemHeight * 0.6f) > longestWidth) {
                longestWidth = item.getTextWidth(itemHeight * 0.6f);
            }
        }
        if (longestWidth > width) {
            this.width = longestWidth;
        }
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }

    public void setItemHeight(float itemHeight) {
        this.itemHeight = itemHeight;
        height = this.itemHeight * items.size();
        rect = new RectF(left, top, (left + width), (top + height));
    }

    public void setMenuWidth(float width) {
        this.width = width;
        rect = new RectF(left, top, (left + this.width), (top + height));
    }

    /**
     * Visits every item: the hit item gets onClicked and each other item gets onReleased, with its
     * index from indexOf. An item listed twice therefore reports its first position both times.
     * Any hit closes the menu.
     */
    public boolean searchClickedItem(View mainSurface, float x, float y) {
        boolean clicked = false;
        for (MenuItem item : items) {
            if (item.itemRectConatns(x, y)) {
                clicked = true;
                itemClickListener.onClicked(mainSurface, items.indexOf(item));
            } else {
                itemClickListener.onReleased(this, items.indexOf(item), x, y);
            }
        }
        // Picking an entry closes the menu.
        if (clicked) hide();
        return clicked;
    }

    /**
     * Highlights the item under the point, releases all others through both the listener and the
     * item, and returns whether the point is on an item.
     */
    public boolean searchPressedItem(float x, float y) {
        boolean isOnItem = false;
        for (MenuItem item : items) {
            if (item.itemRectConatns(x, y)) {
                isOnItem = true;
                item.onPressed();
            } else {
                itemClickListener.onReleased(this, items.indexOf(item), x, y);
                item.onReleased();
            }
        }
        return isOnItem;
    }

    /**
     * Only items under the point are released; the others keep their current background.
     */
    public void searchReleasedItem(float x, float y) {
        for (MenuItem item : items) {
            if (item.itemRectConatns(x, y)) {
                itemClickListener.onReleased(this, items.indexOf(item), x, y);
                item.onReleased();
            }
        }
    }

    /**
     * Takes top before left; the stored rect is rebuilt with the current width and height.
     */
    public void setPosition(float top, float left) {
        this.top = top;
        this.left = left;
        rect = new RectF(left, top, (left + width), (top + height));
    }

    /**
     * Overwrites everything set through setItems, setItemHeight, setMenuWidth and setPosition. At
     * density 2 on a 1080 × 1920 canvas with 4 items this gives itemHeight 72, width 345.6, height
     * 288, top 1632 and left 367.2.
     */
    public void prepareMenu(Canvas canvas, List<MenuItem> items, DisplayMetrics metrics) {
        this.canvas = canvas;
        cavasWidth = canvas.getWidth();
        canvasHeight = canvas.getHeight();
        // prepare menu
        this.density = metrics.density;
        itemHeight = 36 * metrics.density;
        this.items = items;
        width = itemHeight * 3 * 1.6f;
        height = itemHeight * items.size();
        top = canvasHeight - height; //base line
        left = (cavasWidth - width) / 2;
        rect = new RectF(left, top, (left + width), (top + height));
    }

    /**
     * Also clears actionBarMode, so after the next show the menu stays at the bottom centre unless
     * that flag is set again.
     */
    public void hide() {
        visible = false;
        actionBarMode = false;
    }

    public void show() {
        visible = true;
    }

    public boolean contains(float x, float y) {
        return rect.contains(x, y);
    }

    /**
     * Public flags read by MainSurfaceView: visible gates drawing and touch routing, and
     * actionBarMode moves the menu under the action bar.
     */
    public boolean visible;
    public boolean actionBarMode;
}
