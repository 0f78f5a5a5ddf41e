package com.lorsatix.sajed.ptimes;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import com.lorsatix.sajed.ptimes.ui.activities.MainViewActivity;
import com.lorsatix.sajed.ptimes.ui.views.MainSurfaceView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app's launcher activity with Robolectric as its host, lets it draw, writes the screen
 * to target/app-screen.png and prints the file's path. Not a test: run it with the README's start
 * command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    /**
     * JUnit runs this class so the Robolectric runner hosts the activity; the exit code is 0 only
     * when the run succeeded.
     */
    public static void main(String[] args) {
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        // setup() takes the activity through create, start and resume, so the decor view is laid
        // out and has a size before the bitmap is made from it.
        Activity activity = Robolectric.buildActivity(MainViewActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The host's part: Robolectric makes no surface, so the surface view is told it has one.
        MainSurfaceView surface = (MainSurfaceView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        surface.surfaceCreated(surface.getHolder());
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // The dial takes its size from the first frame, so the screen is drawn twice.
        screen.draw(new Canvas(bitmap));
        screen.draw(new Canvas(bitmap));
        File file = new File("target/app-screen.png").getAbsoluteFile();
        // The parent is created so a first run on a clean checkout can write the file.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Pairs with surfaceCreated above, once the picture is on disk.
        surface.surfaceDestroyed(surface.getHolder());
        System.out.println(file);
    }
}
