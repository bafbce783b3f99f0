/*
 * Shows current weather readings taken from a web page. A button press starts a background task
 * that downloads the page and cuts the date, time, air temperature, wind speed, gusts and wind
 * direction out of its markup by plain text search. The task follows AsyncTask order: onPreExecute
 * shows a progress dialog on the UI thread, and doInBackground fetches and parses off that thread,
 * storing results in the activity's fields. onPostExecute then reads those fields, colours three
 * readings by a numeric class taken from the page, and closes the dialog. Two further handlers
 * open web pages in another app.
 */
package org.welrodor.meteopjotr;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends AppCompatActivity {

    /**
     * Set by LoadText.doInBackground and read in its onPostExecute; AsyncTask runs onPostExecute
     * only after doInBackground returns, so the values are complete when shown, and each load
     * overwrites them.
     */
    String datstr, timestr, tstr, wstr, gstr, dstr;   // weather strings
    /**
     * Colour class indices for wind, gusts and temperature; the switches in onPostExecute map 0 to
     * 26 to a colour, and -1 marks a class that could not be read.
     */
    int wcol=0,gcol=0,tcol=0;

    Bitmap bitmap;
    ImageView img;
    /**
     * Created anew in each onPreExecute and dismissed on both branches of onPostExecute.
     */
    ProgressDialog pDialog;
    /**
     * Reused as a scratch reference for each view that onPostExecute fills in.
     */
    TextView tv;

    /**
     * The View parameter gives the signature Android expects of a handler named in a layout's
     * onClick attribute; the address goes to whatever app handles ACTION_VIEW for it, usually a
     * browser.
     */
    public void clickStallingaorg(View view)
    {
        Uri uri = Uri.parse("http://www.weather-app.example");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    /**
     * Same pattern as clickStallingaorg, with a different address.
     */
    public void clickWebcam(View view)
    {
        Uri uri = Uri.parse("http://surftotal.com/camaras-report/faro-webcam-hd");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Button button = findViewById(R.id.button);
        img = findViewById(R.id.imageView);


        // A fresh LoadText is made on every click because an AsyncTask instance can execute only
        // once; calling execute twice on the same object throws IllegalStateException.
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new LoadText().execute("http://praiadefaro.livewindreport.info");
            }
        });

    }



    /**
     * The type parameters are the URL as input, a String progress type, and a result that is "ok"
     * on success or null when nothing was downloaded.
     */
    private class LoadText extends AsyncTask<String, String, String>
    {
        /**
         * Shared cursors reused by every extraction step; each step overwrites both, so no value
         * carries meaning from one field to the next.
         */
        int start, end;     // for extracting data from string
        /**
         * The buffer belongs to this task instance, so every download starts with an empty buffer;
         * an empty buffer afterwards means nothing was read in full.
         */
        StringBuilder sb = new StringBuilder(1000);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built with the activity as context because a dialog needs a window; the same field
            // is dismissed later in onPostExecute.
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Loading weather data ....");
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {

            try {
                // Only args[0] is used, as execute is called with one address.
                URL myURL = new URL(args[0]);

                try {

                    BufferedReader in = null;
                    // If opening the stream fails, in stays null and the read loop below throws,
                    // which the outer catch handles like a read error by emptying the buffer.
                    try {
                        in = new BufferedReader(new InputStreamReader(myURL.openStream()));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String inputLine;

                    try {
                        // readLine strips line breaks, so the page is joined into one string with
                        // no separators; a label and its following tag on different lines still
                        // meet as, for instance, "Air<".
                        while ((inputLine = in.readLine()) != null)
                            sb.append(inputLine);
                    } finally {
                        // Closing in the finally releases the stream whether the loop ends
                        // normally or with an exception.
                        in.close();
                    }
                }

                catch (Exception e) {
                    e.printStackTrace();
                    sb.setLength(0);    // a page cut off by a read error is not parsed
                }
            } catch (MalformedURLException e) {
                // With a malformed address nothing is appended, so sb stays empty and the task
                // returns null.
                e.printStackTrace();
            }

            // nothing was loaded in full, report the failure instead of parsing an empty page
            if (sb.length() == 0)
                return null;

            //  so now all data is in sb, need to extract weatherdata

            String totstr = sb.toString();

            // Each value is read the same way: find the label, skip two '>' characters, and take
            // the text up to the next '<'. For Air</td><td class="ws12">21.5</td> the first '>'
            // closes "</td", the second closes the opening td tag, and the text up to '<' is
            // "21.5". Each start+2 moves the next search past the '>' just found.
            start = totstr.indexOf("Date<");                     // get the date-string
            start = totstr.indexOf(">", start+2);       // get start
            start = totstr.indexOf(">", start+2);       // get start
            end   = totstr.indexOf("<", start);                 // get end of string
            datstr = totstr.substring(start+1, end);   // get substring

            // Same three searches as for the date, anchored at the "Time<" label; the first
            // occurrence of each label in the page is the one used.
            start = totstr.indexOf("Time<");                     // get the time-string
            start = totstr.indexOf(">", start+2);       // get start
            start = totstr.indexOf(">", start+2);       // get start
            end   = totstr.indexOf("<", start);                 // get end of string
            timestr = totstr.substring(start+1, end);   // get substring

            // temperatuur
            start = totstr.indexOf("Air<");                     // get the temp-string
            // Every label lookup starts from the beginning of the page, so the fields may appear
            // in any order in the markup.
            start = totstr.indexOf(">", start+2);       // get start
            start = totstr.indexOf(">", start+2);       // get start
            end   = totstr.indexOf("<", start);                 // get end of string
            tstr = totstr.substring(start+1, end);   // get substring

            //temperatuur color: the number after "ws" in the class name
            start = totstr.indexOf("Air<");                      // get the temp_col firstpart
            // Finds the first "ws" after the temperature label, which in the example above is the
            // class of the cell holding the value.
            start= totstr.indexOf("ws", start+2);               // get start
            end = totstr.indexOf(">", start);                        // get endindex
            // The end-1 drops the character before '>', the closing quote; for ws12"> this leaves
            // "12". A class that is missing or not digits gives -1, which has no colour below.
            String colstr;
            try {
                colstr = totstr.substring(start+2, end-1);  // get substring
                // parseInt accepts a leading sign, so "-3" would parse and then match no colour;
                // any other non-numeric text lands in the catch.
                tcol = Integer.parseInt(colstr);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                tcol = -1;
            }

            // windspeed
            start = totstr.indexOf("Wind<");                     // get the wind-string
            // Same pattern as the temperature, anchored at "Wind<"; the unit " kts" is appended
            // only at display time.
            start = totstr.indexOf(">", start + 2);       // get start
            start = totstr.indexOf(">", start + 2);       // get start
            end = totstr.indexOf("<", start);                 // get end of string
            wstr = totstr.substring(start + 1, end);   // get substring

            // windspeed color
            start = totstr.indexOf("Wind<");                      // get the wind_col firstpart
            // The wind colour class is read exactly like tcol, with the search starting after
            // "Wind<".
            start= totstr.indexOf("ws", start+2);               // get start
            end = totstr.indexOf(">", start);                        // get endindex
            try {
                colstr = totstr.substring(start+2, end-1);  // get substring
                wcol = Integer.parseInt(colstr);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                wcol = -1;
            }

            // gusts
            start = totstr.indexOf("Gusts<");                     // get the gust-string
            // Gusts follow the same label-then-two-'>' pattern as wind and temperature.
            start = totstr.indexOf(">", start+2);       // get start
            start = totstr.indexOf(">", start + 2);       // get start
            end = totstr.indexOf("<", start);                 // get end of string
            gstr = totstr.substring(start + 1, end);   // get substring

            // gusts color
            start = totstr.indexOf("Gusts<");                      // get the gust_col firstpart
            // As for wind, with the "ws" search anchored after "Gusts<".
            start= totstr.indexOf("ws", start+2);               // get start
            end = totstr.indexOf(">", start);                        // get endindex
            try {
                colstr = totstr.substring(start+2, end-1);  // get substring
                gcol = Integer.parseInt(colstr);
            } catch (NumberFormatException | IndexOutOfBoundsException e) {
                gcol = -1;
            }

            // The direction comes from an image's alt text rather than cell text: start+5 skips
            // the five characters alt=" and end-1 drops the character before the next '/'. For
            // alt="NW"/> that leaves "NW".
            start = totstr.indexOf("Dit<");                    // get wind-direction
            start = totstr.indexOf("alt=", start);
            end = totstr.indexOf("/", start);
            dstr   = totstr.substring(start+5, end-1);   // get substring

            // Any non-null string would do, since onPostExecute only tests for null.
            return "ok";
        }   // end doinbackground

        @Override
        protected void onPostExecute(String result) {
            // A null result comes from an empty or broken download; the toast below reports it
            // instead of showing old or empty values.
            if (result!=null)
            {
                // Runs on the UI thread, so views can be updated here; date and time carry no
                // colour class and get a fixed grey background.
                tv = findViewById(R.id.textViewdat);
                tv.setText(datstr);
                tv.setBackgroundColor(Color.parseColor("#CBCBCB"));

                tv = findViewById(R.id.textViewtime);
                tv.setText(timestr);
                tv.setBackgroundColor(Color.parseColor("#CBCBCB"));


                // Html.fromHtml renders the small superscript "o" as a degree-like mark before
                // "C"; plain text would show the tags literally.
                String tempstr = tstr + " <sup><small>o</small></sup>C";


                tv = findViewById(R.id.textViewt);    // weather data air teperature
                tv.setText(Html.fromHtml(tempstr));
                // Indices 0 to 26 each pick one colour; any other value, including -1, sets
                // nothing, so the view keeps its background from the layout or the previous load.
                // The same table is repeated for wind and gusts, so a change to the scale has to
                // be made in all three places to keep them matching.
                switch (tcol) {
                    case  0: tv.setBackgroundColor(Color.parseColor("#9600fe")); break;
                    case  1: tv.setBackgroundColor(Color.parseColor("#6400fe")); break;
                    case  2: tv.setBackgroundColor(Color.parseColor("#3200fe")); break;
                    case  3: tv.setBackgroundColor(Color.parseColor("#0032fe")); break;
                    case  4: tv.setBackgroundColor(Color.parseColor("#0064fe")); break;
                    case  5: tv.setBackgroundColor(Color.parseColor("#0096fe")); break;
                    case  6: tv.setBackgroundColor(Color.parseColor("#00c8fe")); break;
                    case  7: tv.setBackgroundColor(Color.parseColor("#00e6f0")); break;
                    case  8: tv.setBackgroundColor(Color.parseColor("#00e6a0")); break;
                    case  9: tv.setBackgroundColor(Color.parseColor("#00e677")); break;
                    case 10: tv.setBackgroundColor(Color.parseColor("#00e650")); break;
                    case 11: tv.setBackgroundColor(Color.parseColor("#00f028")); break;
                    case 12: tv.setBackgroundColor(Color.parseColor("#00fa00")); break;
                    case 13: tv.setBackgroundColor(Color.parseColor("#fefe00")); break;
                    case 14: tv.setBackgroundColor(Color.parseColor("#fee100")); break;
                    case 15: tv.setBackgroundColor(Color.parseColor("#fec800")); break;
                    case 16: tv.setBackgroundColor(Color.parseColor("#feae00")); break;
                    case 17: tv.setBackgroundColor(Color.parseColor("#fe9600")); break;
                    case 18: tv.setBackgroundColor(Color.parseColor("#e67d00")); break;
                    case 19: tv.setBackgroundColor(Color.parseColor("#e66400")); break;
                    case 20: tv.setBackgroundColor(Color.parseColor("#dc4a1d")); break;
                    case 21: tv.setBackgroundColor(Color.parseColor("#c8321d")); break;
                    case 22: tv.setBackgroundColor(Color.parseColor("#b4191d")); break;
                    case 23: tv.setBackgroundColor(Color.parseColor("#aa001d")); break;
                    case 24: tv.setBackgroundColor(Color.parseColor("#b40032")); break;
                    case 25: tv.setBackgroundColor(Color.parseColor("#c80064")); break;
                    case 26: tv.setBackgroundColor(Color.parseColor("#fe0096")); break;
                }

                String tempwstr = wstr + " kts";
                tv = findViewById(R.id.textVieww); // weather data windspeed
                tv.setText(tempwstr);
                // Same 27-entry table as for temperature, indexed by the wind class.
                switch (wcol) {
                    case  0: tv.setBackgroundColor(Color.parseColor("#9600fe")); break;
                    case  1: tv.setBackgroundColor(Color.parseColor("#6400fe")); break;
                    case  2: tv.setBackgroundColor(Color.parseColor("#3200fe")); break;
                    case  3: tv.setBackgroundColor(Color.parseColor("#0032fe")); break;
                    case  4: tv.setBackgroundColor(Color.parseColor("#0064fe")); break;
                    case  5: tv.setBackgroundColor(Color.parseColor("#0096fe")); break;
                    case  6: tv.setBackgroundColor(Color.parseColor("#00c8fe")); break;
                    case  7: tv.setBackgroundColor(Color.parseColor("#00e6f0")); break;
                    case  8: tv.setBackgroundColor(Color.parseColor("#00e6a0")); break;
                    case  9: tv.setBackgroundColor(Color.parseColor("#00e677")); break;
                    case 10: tv.setBackgroundColor(Color.parseColor("#00e650")); break;
                    case 11: tv.setBackgroundColor(Color.parseColor("#00f028")); break;
                    case 12: tv.setBackgroundColor(Color.parseColor("#00fa00")); break;
                    case 13: tv.setBackgroundColor(Color.parseColor("#fefe00")); break;
                    case 14: tv.setBackgroundColor(Color.parseColor("#fee100")); break;
                    case 15: tv.setBackgroundColor(Color.parseColor("#fec800")); break;
                    case 16: tv.setBackgroundColor(Color.parseColor("#feae00")); break;
                    case 17: tv.setBackgroundColor(Color.parseColor("#fe9600")); break;
                    case 18: tv.setBackgroundColor(Color.parseColor("#e67d00")); break;
                    case 19: tv.setBackgroundColor(Color.parseColor("#e66400")); break;
                    case 20: tv.setBackgroundColor(Color.parseColor("#dc4a1d")); break;
                    case 21: tv.setBackgroundColor(Color.parseColor("#c8321d")); break;
                    case 22: tv.setBackgroundColor(Color.parseColor("#b4191d")); break;
                    case 23: tv.setBackgroundColor(Color.parseColor("#aa001d")); break;
                    case 24: tv.setBackgroundColor(Color.parseColor("#b40032")); break;
                    case 25: tv.setBackgroundColor(Color.parseColor("#c80064")); break;
                    case 26: tv.setBackgroundColor(Color.parseColor("#fe0096")); break;
                }

                String tempgstr = " " + gstr + " kts ";
                tv = findViewById(R.id.textViewg); // weather data gusts
                tv.setText(tempgstr);
                // Same table again, indexed by the gust class.
                switch (gcol) {
                    case  0: tv.setBackgroundColor(Color.parseColor("#9600fe")); break;
                    case  1: tv.setBackgroundColor(Color.parseColor("#6400fe")); break;
                    case  2: tv.setBackgroundColor(Color.parseColor("#3200fe")); break;
                    case  3: tv.setBackgroundColor(Color.parseColor("#0032fe")); break;
                    case  4: tv.setBackgroundColor(Color.parseColor("#0064fe")); break;
                    case  5: tv.setBackgroundColor(Color.parseColor("#0096fe")); break;
                    case  6: tv.setBackgroundColor(Color.parseColor("#00c8fe")); break;
                    case  7: tv.setBackgroundColor(Color.parseColor("#00e6f0")); break;
                    case  8: tv.setBackgroundColor(Color.parseColor("#00e6a0")); break;
                    case  9: tv.setBackgroundColor(Color.parseColor("#00e677")); break;
                    case 10: tv.setBackgroundColor(Color.parseColor("#00e650")); break;
                    case 11: tv.setBackgroundColor(Color.parseColor("#00f028")); break;
                    case 12: tv.setBackgroundColor(Color.parseColor("#00fa00")); break;
                    case 13: tv.setBackgroundColor(Color.parseColor("#fefe00")); break;
                    case 14: tv.setBackgroundColor(Color.parseColor("#fee100")); break;
                    case 15: tv.setBackgroundColor(Color.parseColor("#fec800")); break;
                    case 16: tv.setBackgroundColor(Color.parseColor("#feae00")); break;
                    case 17: tv.setBackgroundColor(Color.parseColor("#fe9600")); break;
                    case 18: tv.setBackgroundColor(Color.parseColor("#e67d00")); break;
                    case 19: tv.setBackgroundColor(Color.parseColor("#e66400")); break;
                    case 20: tv.setBackgroundColor(Color.parseColor("#dc4a1d")); break;
                    case 21: tv.setBackgroundColor(Color.parseColor("#c8321d")); break;
                    case 22: tv.setBackgroundColor(Color.parseColor("#b4191d")); break;
                    case 23: tv.setBackgroundColor(Color.parseColor("#aa001d")); break;
                    case 24: tv.setBackgroundColor(Color.parseColor("#b40032")); break;
                    case 25: tv.setBackgroundColor(Color.parseColor("#c80064")); break;
                    case 26: tv.setBackgroundColor(Color.parseColor("#fe0096")); break;
                }

                // Direction has no colour class and always gets a white background.
                tv = findViewById(R.id.textViewd); // weather data direction
                tv.setText(dstr);
                tv.setBackgroundColor(Color.parseColor("#FFFFFF"));

                // Dismissed only after all views are filled, so the dialog covers the whole
                // update.
                pDialog.dismiss();
            }
            else
            {
                // The dialog has to be closed on failure too, or it would stay on screen.
                pDialog.dismiss();
                Toast.makeText(MainActivity.this, "Document does not exist or network error", Toast.LENGTH_SHORT).show();
            }
        }   // end postexecute
    }
}
