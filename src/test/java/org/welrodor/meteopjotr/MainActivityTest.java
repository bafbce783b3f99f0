/*
 * Checks the screen that setup builds: a visible action bar with its title, the six reading fields
 * and the image. It also checks that the Website and Webcam buttons each start an ACTION_VIEW
 * intent for their address. Robolectric records started intents rather than opening them.
 */
package org.welrodor.meteopjotr;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void screenOpensWithActionBarAndLayout() {
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals("Meteopjotr", activity.getSupportActionBar().getTitle().toString());
        for (int id : LoadWeather.FIELDS)
            assertNotNull(activity.findViewById(id));
        assertNotNull(activity.findViewById(R.id.imageView));
    }

    @Test
    public void websiteButtonOpensTheWeatherSite() {
        assertTapOpens("Website", "http://www.weather-app.example");
    }

    @Test
    public void webcamButtonOpensTheWebcamPage() {
        assertTapOpens("Webcam", "http://surftotal.com/camaras-report/faro-webcam-hd");
    }

    /**
     * Finds the button by its visible text. Any second view containing the word fails the test
     * before the click.
     */
    private void assertTapOpens(String word, String address) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        found.get(0).performClick();
        // Gives null if the click started nothing, and then the next line throws.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(address, started.getDataString());
    }
}
