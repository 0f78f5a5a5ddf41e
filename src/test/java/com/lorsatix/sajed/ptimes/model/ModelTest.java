/*
 * Checks two model pieces against real storage and real pixels. A UserEvent is saved through
 * DbAdapter and read back as a reminder row. A CircleElement, built from its bounds only, is drawn
 * after its colours are set. Native graphics mode lets getPixel see what draw actually painted.
 */
package com.lorsatix.sajed.ptimes.model;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;

import com.lorsatix.sajed.ptimes.utils.DbAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A user event stored as a reminder row, and a dial circle coloured after it was built from its
 * bounds alone.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aUserEventIsStoredOnceWithItsData() {
        UserEvent lesson = new UserEvent(new AppPreferences(app), 1, "Lesson", 18.5);
        // Saving the same event twice, each time through a new adapter, must still leave one row
        // titled "Lesson".
        lesson.Db_save(new DbAdapter(app));
        lesson.Db_save(new DbAdapter(app));

        DbAdapter db = new DbAdapter(app).open();
        Cursor row = db.fetchByColumn(DbAdapter.KEY_TITLE, "Lesson", DbAdapter.TABLE_COLUMNS);
        assertEquals(1, row.getCount());
        assertEquals("Lesson", row.getString(row.getColumnIndexOrThrow(DbAdapter.KEY_BODY)));
        // A start of 18.5 hours is stored as 18:30. After its first eight characters, the stored
        // date-time holds the start's day of month, a space and the time.
        assertEquals(lesson.getStartTime().get(java.util.Calendar.DAY_OF_MONTH) + " 18:30",
                row.getString(row.getColumnIndexOrThrow(DbAdapter.KEY_DATE_TIME)).substring(8));
        // An event made this way is stored with the NORMAL alarm type's value.
        assertEquals(Event.AlarmType.NORMAL.getValue(), row.getInt(row.getColumnIndexOrThrow(DbAdapter.KEY_ALARM_TYPE)));
        row.close();
        db.close();
    }

    @Test
    public void aCircleFromItsBoundsTakesColours() {
        CircleElement circle = new CircleElement(new RectF(0, 0, 20, 20));
        circle.setFillColor(Color.RED);
        circle.setStrokeColor(Color.BLUE);
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        circle.draw(new Canvas(bitmap));
        // The centre of the 20 by 20 bounds lies inside the circle, so it shows the red fill, not
        // the blue stroke.
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
    }
}
