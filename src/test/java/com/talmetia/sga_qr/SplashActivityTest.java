/*
 * Starts the app the way the launcher would and checks that the splash screen hands off to the
 * product list on a timer. It then prints the list screen's visible texts by walking the view
 * tree.
 */
package com.talmetia.sga_qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmetia.sga_qr.ui.ProductsListActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Also the README's start: the manifest's launcher, its splash, then the screen it opens, printed. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Activity start(Intent intent) throws ClassNotFoundException {
        // Builds whatever Activity class the intent names, so the launcher intent decides which
        // screen starts.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void opensTheListAfterThreeSecondsAndFinishes() throws Exception {
        Activity splash = start(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // At 2900 ms nothing has started yet; after 100 ms more, 3000 in all, the list is started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ProductsListActivity.class.getName(), next.getComponent().getClassName());
        // Unlike the purchase screen's OK, this intent does not carry FLAG_ACTIVITY_CLEAR_TOP.
        assertEquals(0, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertTrue(splash.isFinishing());

        Activity screen = start(next);
        System.out.println("== " + screen.getLocalClassName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // TextViews print their text and other views their content description. Views with neither
        // are skipped, but their children are still visited, depth first.
        CharSequence text = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
        if (text != null) {
            System.out.println(view.getClass().getSimpleName() + ": " + text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
