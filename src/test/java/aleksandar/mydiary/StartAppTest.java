/*
 * Starts the app as the launcher would, from the package's launch intent, and waits out the splash
 * screen's loading time. It then takes the activity the splash started, prints its class and
 * visible text, and renders its window into target/screen-start.png. Finally it checks that the
 * activity is MainActivity.
 */
package aleksandar.mydiary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;

/** The app's start in its host: the README's start command runs this. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAppTest {

    @Test
    public void firstStartLandsOnMainScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("aleksandar.mydiary");
        Activity splash = Screens.open(LauncherActivity.class, launch);
        // Waits the loadingTime resource plus 100 ms, so the wait runs just past the configured
        // loading time.
        Screens.pass(splash.getResources().getInteger(R.integer.loadingTime) + 100);
        Activity top = Screens.follow(splash);
        Screens.pass(1000);

        System.out.println("Activity on top: " + top.getClass().getName());
        System.out.println("Text shown:\n" + Screens.text(top.getWindow().getDecorView()));
        View decor = top.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and Bitmap.createBitmap throws on a
        // zero width or height, so the window must be laid out by now.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream fails if the target
        // folder does not exist.
        File png = new File("target/screen-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved: " + png.getAbsolutePath());

        assertEquals(MainActivity.class, top.getClass());
    }
}
