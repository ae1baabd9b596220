package aleksandar.mydiary;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import aleksandar.mydiary.Security.PinActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J1 with a PIN, J2: the main screen's tabs, floating button and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest {

    @Test
    public void storedPinStartsOnPinScreen() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PIN", 0).edit().putString("Pin", "1234").commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("aleksandar.mydiary");
        Activity splash = Screens.open(LauncherActivity.class, launch);
        Screens.pass(splash.getResources().getInteger(R.integer.loadingTime) + 100);
        assertEquals(PinActivity.class, Screens.follow(splash).getClass());
    }

    @Test
    public void tabsByTapAndSwipeFabAndBack() {
        MainActivity main = Screens.open(MainActivity.class);
        ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals("1000", lit(main));

        // The floating button shows its two actions, then hides them again.
        View camera = main.findViewById(R.id.cameraActionButton), text = main.findViewById(R.id.textActionButton);
        int accent = main.getResources().getColor(R.color.colorAccent);
        assertTrue(accent != shown(main, camera));
        Screens.click(main, R.id.floatingActionButton);
        Screens.pass(1000);
        assertEquals(accent, shown(main, camera));
        assertEquals(accent, shown(main, text));
        assertTrue(camera.isClickable() && text.isClickable());
        Screens.click(main, R.id.floatingActionButton);
        Screens.pass(1000);
        assertTrue(accent != shown(main, camera));
        assertFalse(camera.isClickable() || text.isClickable());

        Screens.click(main, R.id.settingsButton);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("0001", lit(main));
        Screens.click(main, R.id.customizeButton);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("0100", lit(main));

        swipe(main, pager, -1);
        assertEquals(2, pager.getCurrentItem());
        assertEquals("0010", lit(main));
        swipe(main, pager, 1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("0100", lit(main));

        main.onBackPressed();
        Screens.settle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("1000", lit(main));
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Drags the pager by most of its width: -1 to the next page, 1 to the one before. */
    private static void swipe(Activity a, ViewPager pager, int way) {
        Screens.pass(1000);
        frame(a);
        pager.beginFakeDrag();
        for (int i = 0; i < 10; i++) {
            pager.fakeDragBy(way * pager.getWidth() * 0.07f);
        }
        pager.endFakeDrag();
        Screens.pass(1000);
    }

    /** Which of the four bottom bar holders is highlighted, as 0/1 digits. */
    private static String lit(Activity a) {
        int on = a.getResources().getColor(R.color.bottomBarHighlighted);
        StringBuilder s = new StringBuilder();
        for (int id : new int[]{R.id.homeButtonHolder, R.id.customizeHolder, R.id.comingSoonHolder, R.id.settingsButtonHolder}) {
            Drawable d = a.findViewById(id).getBackground();
            s.append(d instanceof ColorDrawable && ((ColorDrawable) d).getColor() == on ? '1' : '0');
        }
        return s.toString();
    }

    /** The colour drawn on screen just inside the view's top left corner. */
    private static int shown(Activity a, View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return frame(a).getPixel(at[0] + 4, at[1] + 4);
    }

    /** Draws a frame of the screen as the phone would now, which also moves scrolls along. */
    private static Bitmap frame(Activity a) {
        View decor = a.getWindow().getDecorView();
        // A frame of the phone draws at the time of that frame: running view animations apply.
        ReflectionHelpers.setField(ReflectionHelpers.getField(decor, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }
}
