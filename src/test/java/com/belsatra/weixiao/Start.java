package com.belsatra.weixiao;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belsatra.weixiao.view.activity.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start (not one of the tests): starts the stand-in server, signs in the account that
 * -Drole names (teacher, teacher2, parent, student, bureau; teacher when unset), launches the
 * launcher screen MainTabActivity under Robolectric and saves a picture of the screen:
 *
 *     mvn -B test -Dtest=Start -Drole=parent
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        String role = System.getProperty("role", "teacher");
        TestSupport.signIn(role);
        MainTabActivity activity = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // Nothing is drawn until MainConfig holds a pig token.
        TestSupport.waitFor(() -> MainConfig.getPigToken() != null);
        // 30 rounds of 50 ms, about 1.5 s, let the main looper run the work posted meanwhile.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // the first touch closes the guide over the tabs, as a user's would
        View guide = activity.findViewById(R.id.ll_masking);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (10, 10) is enough; no ACTION_UP follows.
        guide.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        // The decor view must already have a size: createBitmap throws on a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // One picture per role, overwritten on each run.
        File png = new File("target/start-" + role + ".png");
        // try-with-resources closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The screen of " + role + ": " + png.getAbsolutePath());
    }
}
