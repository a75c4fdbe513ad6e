/*
 * Drives the app from launch as a user would. start() runs BackEnd on port 8080 and then loops
 * over at most four activities, building each one with Robolectric from the intent the one before
 * it started. It idles the main looper so posted work runs, then hands the activity to save(),
 * which draws the window's decor view into a bitmap and writes it as a PNG. On the guide screen it
 * also pages to the end, saves again and clicks enter, so the loop goes on to the screen that
 * opens next. The server is stopped in a finally block, so a failing step still frees the port.
 */
package com.syvotix.ibroker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvotix.ibroker.act.GuidAct;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import backend.BackEnd;

/**
 * Starts the app (README): the back-end replacement on the port the host strings name, then the launcher activity
 * the manifest declares, following each activity it starts and saving a PNG of each screen under target/screens/.
 * Its name keeps it out of the test suite; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        BackEnd server = new BackEnd();
        server.start(8080);
        try {
            Intent next = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The loop ends after step 4 or once an activity starts nothing. The step number
            // prefixes each file name, e.g. 1-SplashAct.png, so the files list in the order they
            // were shown.
            for (int step = 1; next != null && step <= 4; step++) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                Activity act = Robolectric.buildActivity(cls, next).setup().get();
                // Runs three seconds of main-looper time so delayed work, such as a timed hand-off
                // to the next screen, happens before the screenshot.
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                save(act, step + "-" + cls.getSimpleName());
                if (act instanceof GuidAct) {
                    ViewPager pager = act.findViewById(R.id.id_guidePages);
                    // The last page is count minus one, e.g. index 3 of four pages.
                    pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                    ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
                    save(act, step + "-" + cls.getSimpleName() + "-last");
                    act.findViewById(R.id.id_btn_in).performClick();
                }
                // Null when the activity started nothing, which ends the loop.
                next = shadowOf(act).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    static void save(Activity act, String name) throws Exception {
        View root = act.getWindow().getDecorView();
        // A view that is not laid out has size 0, and createBitmap throws on a zero width or
        // height, so both are kept at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
