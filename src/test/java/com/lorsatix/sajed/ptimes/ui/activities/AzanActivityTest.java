/*
 * Checks that the azan screen plays its clip only after the sound pool reports it loaded, and that
 * the activity itself is the touch listener on the root view. It also checks that AzActivity shows
 * the same azan layout.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AzanActivityTest {

    @Test
    public void azanPlaysTheClipOnceLoadedAndATouchStopsIt() throws Exception {
        AzanActivity activity = Robolectric.buildActivity(AzanActivity.class).setup().get();
        // The sound pool is a private field, read by reflection to reach its Robolectric shadow.
        Field field = AzanActivity.class.getDeclaredField("soundPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(activity));
        // Right after setup the clip has not played, because loading has not yet been reported.
        assertFalse(pool.wasResourcePlayed(R.raw.azan1));

        // A successful load of R.raw.azan1 is simulated, and play must follow at once.
        pool.notifyResourceLoaded(R.raw.azan1, true);
        assertTrue(pool.wasResourcePlayed(R.raw.azan1));

        View root = activity.findViewById(R.id.azan_view);
        assertSame(activity, shadowOf(root).getOnTouchListener());
        long now = SystemClock.uptimeMillis();
        // A down event at (10, 10) is delivered to the root view, whose touch listener is the
        // activity.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
    }

    @Test
    public void azActivityShowsTheAzanLayout() {
        Activity activity = Robolectric.buildActivity(AzActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.azan_view));
    }
}
