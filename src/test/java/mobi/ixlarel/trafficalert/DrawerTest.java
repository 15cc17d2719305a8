/*
 * Tests MainActivity's navigation drawer and back-key handling, and provides launch and idle,
 * which other tests reuse. launch builds the activity from a launcher intent and idles; idle
 * advances the main looper in 20 steps of 50 ms, one second of simulated time, so delayed posts
 * run too. clickItem finds a drawer entry by walking the view tree, and pressBack sends a back
 * down/up pair and then draws the window repeatedly so the drawer animation advances.
 */
package mobi.ixlarel.trafficalert;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.internal.NavigationMenuItemView;
import android.support.design.widget.NavigationView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.ixlarel.trafficalert.module.R;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertInfo;
import mobi.ixlarel.trafficalert.module.fragment.ModAlertMap;
import mobi.ixlarel.trafficalert.module.fragment.ModAutoLaunch;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /** Opens the app as the launcher does. */
    static MainActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() {
        // idleFor moves the clock forward, so work posted with delays of up to about a second also
        // runs.
        for (int i = 0; i < 20; i++)
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
    }

    private static boolean clickItem(View view, int id) {
        // Depth-first search: stops at the first menu item view with the id and returns what
        // performClick reports, or false when no such view exists in the tree.
        if (view instanceof NavigationMenuItemView && ((NavigationMenuItemView) view).getItemData().getItemId() == id)
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (clickItem(((ViewGroup) view).getChildAt(i), id))
                    return true;
        return false;
    }

    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The drawer slides only as it is drawn.
        View decor = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so the decor view must already be laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // Each 50 ms step is followed by a draw, giving the animation both time and frames.
        for (int i = 0; i < 20; i++) {
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            decor.draw(canvas);
        }
    }

    @Test
    public void launchOpensTheAlertMap() {
        MainActivity activity = launch();
        assertTrue(activity.getActiveFragment() instanceof ModAlertMap);
        assertEquals(activity.getString(R.string.alert_map), activity.getTitle().toString());
    }

    @Test
    public void drawerItemOpensItsPageWithItsTitle() {
        MainActivity activity = launch();
        // Opened first so the drawer's item views exist for clickItem to find.
        activity.openDrawer();
        idle();
        NavigationView navigation = activity.findViewById(R.id.navigationView);
        assertTrue(clickItem(navigation, R.id.drawer_auto_launch));
        idle();
        assertTrue(activity.getActiveFragment() instanceof ModAutoLaunch);
        assertEquals(activity.getString(R.string.auto_launch), activity.getTitle().toString());
        assertTrue(navigation.getMenu().findItem(R.id.drawer_auto_launch).isChecked());
        // Choosing an item also checks it in the menu and closes the drawer.
        assertFalse(activity.isDrawerOpen());
    }

    @Test
    public void backPopsThePageThenOpensTheDrawerThenFinishes() {
        MainActivity activity = launch();
        activity.doMenuClick(R.id.drawer_alert_info);
        idle();
        assertTrue(activity.getActiveFragment() instanceof ModAlertInfo);

        // Three presses: the first pops the info page back to the map, the second opens the
        // drawer, the third finishes the activity.
        pressBack(activity);
        assertTrue(activity.getActiveFragment() instanceof ModAlertMap);
        assertFalse(activity.isDrawerOpen());

        pressBack(activity);
        assertTrue(activity.isDrawerOpen());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        assertTrue(activity.isFinishing());
    }
}
