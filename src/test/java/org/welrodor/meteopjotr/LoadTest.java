/*
 * Tests that tapping Load fetches the weather page, reads its table and fills six fields with text
 * and background colours. Each test queues one reply on a MockWebServer. The app's plain-http
 * request reaches that server because setup points the standard JVM proxy properties at it before
 * the activity is built. LoadWeather.tapLoad blocks until the progress dialog closes, so the
 * assertions read the finished screen. Teardown removes the properties again so that later tests
 * in the same JVM are not sent to a closed port.
 */
package org.welrodor.meteopjotr;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Spanned;
import android.text.style.SuperscriptSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mockwebserver3.MockResponse;
import mockwebserver3.MockWebServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** Load reads its plain-http address through a proxy pointed at a page server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {

    /**
     * Acts as the proxy, so a request for any plain-http address arrives here whatever its host,
     * and is answered from the queue each test fills.
     */
    private final MockWebServer site = new MockWebServer();
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        site.start();
        // These properties route only plain-http traffic. The port is read after start() because
        // the server picks a free port there.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(site.getPort()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void stop() {
        // Cleared after every test, since the server below stops listening once closed.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        site.close();
    }

    @Test
    public void pageWithReadingsShowsEachOnItsColour() throws Exception {
        site.enqueue(new MockResponse.Builder()
                .body(page("<td class=\"ws12\">", "<td class=\"ws3\">", "<td class=\"ws26\">")).build());
        LoadWeather.tapLoad(activity);

        // Date and time are expected on #CBCBCB although their cells carry no class.
        assertField(R.id.textViewdat, "16-12-2026", "#CBCBCB");
        assertField(R.id.textViewtime, "14:30", "#CBCBCB");
        // The cell classes set the expected backgrounds: ws12 gives #00fa00 on air, ws3 gives
        // #0032fe on wind and ws26 gives #fe0096 on gusts. The number also gains the unit " oC".
        assertField(R.id.textViewt, "18.5 oC", "#00fa00");
        Spanned temperature = (Spanned) ((TextView) activity.findViewById(R.id.textViewt)).getText();
        // Index 0 throws if no span was set, so this line also fails when the unit is not raised.
        SuperscriptSpan raised = temperature.getSpans(0, temperature.length(), SuperscriptSpan.class)[0];
        assertEquals("o", temperature.subSequence(temperature.getSpanStart(raised), temperature.getSpanEnd(raised)).toString());
        assertField(R.id.textVieww, "7 kts", "#0032fe");
        // The gusts text must keep its leading and trailing space exactly.
        assertField(R.id.textViewg, " 31 kts ", "#fe0096");
        // The direction comes from the img alt attribute, not from the cell text, and shows on
        // white.
        assertField(R.id.textViewd, "NW", "#FFFFFF");
        // ShadowToast gives null when no toast was shown, so a successful load must raise none.
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageWithoutColourClassesShowsReadingsUncoloured() throws Exception {
        site.enqueue(new MockResponse.Builder().body(page("<td>", "<td>", "<td>")).build());
        LoadWeather.tapLoad(activity);

        // Confirms that tapLoad ended because the dialog was dismissed, not because its ten
        // seconds ran out.
        assertFalse(activity.pDialog.isShowing());
        assertField(R.id.textViewdat, "16-12-2026", "#CBCBCB");
        assertEquals("18.5 oC", ((TextView) activity.findViewById(R.id.textViewt)).getText().toString());
        assertEquals("7 kts", ((TextView) activity.findViewById(R.id.textVieww)).getText().toString());
        assertEquals(" 31 kts ", ((TextView) activity.findViewById(R.id.textViewg)).getText().toString());
        // With no class the three readings keep a null background rather than some default colour,
        // while date and direction below are still coloured.
        for (int id : new int[] {R.id.textViewt, R.id.textVieww, R.id.textViewg})
            assertNull(activity.findViewById(id).getBackground());
        assertField(R.id.textViewd, "NW", "#FFFFFF");
    }

    @Test
    public void missingPageShowsToastAndLeavesFieldsEmpty() throws Exception {
        site.enqueue(new MockResponse.Builder().code(404).body("Not Found").build());
        LoadWeather.tapLoad(activity);

        // Exactly one request: a 404 is not retried.
        assertEquals(1, site.getRequestCount());
        assertEquals("Document does not exist or network error", ShadowToast.getTextOfLatestToast());
        // Every field stays empty and uncoloured after a failed load.
        for (int id : LoadWeather.FIELDS) {
            TextView field = activity.findViewById(id);
            assertEquals("", field.getText().toString());
            assertNull(field.getBackground());
        }
    }

    /** The weather page with one set of readings; each cell tag is given whole, with or without its class. */
    private static String page(String airCell, String windCell, String gustsCell) {
        // Each row has a label cell and then a value cell, matching the layout the app reads.
        return "<html><body><table>\n"
                + "<tr><td>Date</td><td>16-12-2026</td></tr>\n"
                + "<tr><td>Time</td><td>14:30</td></tr>\n"
                + "<tr><td>Air</td>" + airCell + "18.5</td></tr>\n"
                + "<tr><td>Wind</td>" + windCell + "7</td></tr>\n"
                + "<tr><td>Gusts</td>" + gustsCell + "31</td></tr>\n"
                + "<tr><td>Dit</td><td><img alt=\"NW\"/></td></tr>\n"
                + "</table></body></html>";
    }

    private void assertField(int id, String text, String colour) {
        TextView field = activity.findViewById(id);
        assertEquals(text, field.getText().toString());
        // The cast fails with an exception rather than an assertion message when the background is
        // missing. Comparing parsed ints means "#CBCBCB" must match the opaque value 0xFFCBCBCB.
        assertEquals(Color.parseColor(colour), ((ColorDrawable) field.getBackground()).getColor());
    }
}
