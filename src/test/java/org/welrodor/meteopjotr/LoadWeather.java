/*
 * Builds the app, taps Load against whatever site the proxy properties name, and prints each
 * field's text and background colour, plus any toast; it asserts nothing. It also supplies FIELDS
 * and tapLoad, which the other test classes reuse.
 */
package org.welrodor.meteopjotr;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app, taps Load and prints what the screen then shows. Its name keeps it out of the
 * plain test run; start it with
 * mvn test -Dtest=LoadWeather -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
 */
@RunWith(RobolectricTestRunner.class)
public class LoadWeather {

    /**
     * The six reading fields, in the order used for printing and for loops in the other tests.
     */
    static final int[] FIELDS = {R.id.textViewdat, R.id.textViewtime, R.id.textViewt,
            R.id.textVieww, R.id.textViewg, R.id.textViewd};

    /**
     * Taps Load and runs the main looper until the task has dismissed its progress dialog, or ten
     * seconds have passed.
     */
    static void tapLoad(MainActivity activity) throws InterruptedException {
        activity.findViewById(R.id.button).performClick();
        // Each pass sleeps so the background load can progress, then runs queued main-looper tasks
        // so its result can reach the screen and dismiss the dialog. 1000 passes of 10 ms is about
        // ten seconds; on timeout it returns silently.
        for (int wait = 0; wait < 1000 && activity.pDialog.isShowing(); wait++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void load() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapLoad(activity);
        for (int id : FIELDS) {
            TextView tv = activity.findViewById(id);
            Drawable background = tv.getBackground();
            System.out.println(activity.getResources().getResourceEntryName(id) + ": '" + tv.getText() + "'"
                    + (background instanceof ColorDrawable
                    ? String.format(" on #%06X", 0xFFFFFF & ((ColorDrawable) background).getColor()) : ""));
        }
        if (ShadowToast.getTextOfLatestToast() != null)
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
    }
}
