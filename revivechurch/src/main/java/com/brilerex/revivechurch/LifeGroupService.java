/*
 * Downloads a spreadsheet feed of groups as XML, parses each entry's fields into parallel public
 * static lists, and then stops itself. Index i in every list describes the same entry: when an
 * entry closes, each list that missed a field is padded with a default up to the size of names.
 * Each picture URL gets a placeholder bitmap at once plus its own DownloadImageTask, which later
 * swaps the real bitmap in under the class lock and broadcasts GOT_NEW_LIFEGROUP_IMAGE.
 * MainActivity.noLifeGroups is set when the feed can't be fetched or yields no names.
 */
package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LifeGroupService extends Service {

    // List variables to hold the phone numbers, names, email addresses, etc.for the location
    public static List names;
    public static List times;
    public static List emailAddresses;
    public static List phoneNumbers;
    public static List locations;
    public static List images;
    public static List imageURLS;

    public static List longitudes;
    public static List latitudes;
    public static List signupURLs;
    /**
     * Decoded once per parse run and shared by every slot whose picture is missing or not yet
     * downloaded.
     */
    public static Bitmap placeholder;

    /**
     * Caps image download retries across all URLs together; reset only when the service is
     * started.
     */
    int overallRetryCounter = 0;
    String serviceTimeHere = "";
    /**
     * Counts closed entry tags and is never reset, so it accumulates across parse runs of the same
     * service instance.
     */
    int iterationCount = 0;
    public static Context context;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        overallRetryCounter = 0;
        Log.d("Starting Service", "Starting Notification Servie");
        // From Honeycomb on, executeOnExecutor with THREAD_POOL_EXECUTOR lets the task run in
        // parallel with other AsyncTasks instead of on the default serial executor; older versions
        // only offer execute().
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            new DoBackgroundTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{Variables.url("https://spreadsheets.google.com/feeds/list/19_d_zJAH04vlorHHMuyc9p_zqhI2DenPUYzS92aZpT8/default/public/full")});
        } else {
            new DoBackgroundTask().execute(new String[]{Variables.url("https://spreadsheets.google.com/feeds/list/19_d_zJAH04vlorHHMuyc9p_zqhI2DenPUYzS92aZpT8/default/public/full")});
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again and so starting a fresh download.
        return START_STICKY;
    }

    /**
     * Opens a GET connection that follows redirects and returns its stream only for a 200
     * response, otherwise null, so callers must check the result; any failure while connecting is
     * rethrown as an IOException.
     */
    private InputStream OpenHttpConnection(String urlString) throws IOException {
        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();
        if (!(conn instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP connection");
        }
        try {
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            // Only a 200 response yields a stream
            return httpConn.getResponseCode() == HttpURLConnection.HTTP_OK ? httpConn.getInputStream() : null;
        } catch (Exception ex) {
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connection");
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported
        return null;
    }
    private class DoBackgroundTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
            // Fresh lists replace the static ones at the start of every run, so repeated starts
            // never append to earlier results.
            names = new ArrayList();
            times = new ArrayList();
            emailAddresses = new ArrayList();
            phoneNumbers = new ArrayList();
            locations = new ArrayList();
            images = new ArrayList();
            imageURLS = new ArrayList();
            longitudes = new ArrayList();
            latitudes = new ArrayList();
            signupURLs = new ArrayList();

            placeholder = BitmapFactory.decodeResource(getResources(),
                    R.drawable.lifegroup_placeholder);

            try {
                URL url = new URL(urls[0]);
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                // Namespace processing stays off so getName() returns prefixed names such as
                // gsx:name, which the comparisons below match literally.
                factory.setNamespaceAware(false);
                XmlPullParser xpp = factory.newPullParser();
                try {
                    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                    // Five-second connect and read limits; a timeout raises an IOException,
                    // handled just below.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    xpp.setInput(urlConnection.getInputStream(), "UTF-8");
                } catch (IOException e) {
                    Log.v("Failed", "Failed to get Podcast Feed");
                    // A failed fetch ends the run with noLifeGroups set; onPostExecute still runs
                    // and stops the service.
                    MainActivity.noLifeGroups = true;
                    return "nothing";
                }

                int eventType = xpp.getEventType();
                // Boolean to detect whether we are inside a single entry
                boolean inEntry = false;

                // Each START_TAG inside an entry appends one value to the matching list, and each
                // entry END_TAG pads the lists and closes the entry. nextText() consumes the
                // element's text and leaves the parser on its end tag, so the next() at the bottom
                // moves past it.
                while (eventType != XmlPullParser.END_DOCUMENT) {

                    if (eventType == XmlPullParser.START_TAG) {
                        Log.v("Pased while", "Start checkpoint");
                        // If we see the entry tag, mark it to know that we are inside of a single entry
                        if (xpp.getName().equalsIgnoreCase("entry")) {
                            Log.v("Inside", "Inside Start Tag");
                            inEntry = true;
                        } else if (xpp.getName().equalsIgnoreCase("gsx:name")) {
                            // Field tags outside an entry are skipped, so only entry rows reach
                            // the lists.
                            if (inEntry) {
                                names.add(xpp.nextText());
                            }
                        } else if (xpp.getName().equalsIgnoreCase("gsx:time")) {
                            if (inEntry) {
                                times.add(xpp.nextText());
                            }
                        } else if (xpp.getName().equalsIgnoreCase("gsx:location")) {
                            if (inEntry) {
                                locations.add(xpp.nextText());
                            }
                        } else if (xpp.getName().equalsIgnoreCase("gsx:signup")){
                            if(inEntry) {
                                signupURLs.add(xpp.nextText());
                            }
                        } else if (xpp.getName().equalsIgnoreCase("gsx:latitude")){
                            if(inEntry){
                                latitudes.add(xpp.nextText());
                            }
                        } else if (xpp.getName().equalsIgnoreCase("gsx:longitude")){
                            if(inEntry){
                                longitudes.add(xpp.nextText());
                            }
                        } else if (xpp.getName().equalsIgnoreCase("gsx:phone")) {
                            if (inEntry) {
                                phoneNumbers.add(xpp.nextText());
                            }
                        } else if (xpp.getName().equalsIgnoreCase("gsx:picture")) {
                            if (inEntry) {
                                // The URL and its placeholder are appended together under the
                                // class lock that DownloadImage also takes, so a finished download
                                // never sees imageURLS and images at different lengths while it
                                // sets slots by index.
                                final String urlOfURL = xpp.nextText();
                                synchronized (LifeGroupService.class) {
                                    imageURLS.add(urlOfURL);

                                    // Show the placeholder until the real image has been downloaded
                                    images.add(placeholder);
                                }

                                // One download task per picture; downloads finish in any order,
                                // which is why results are matched back by URL rather than by
                                // position.
                                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                                    new DownloadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{urlOfURL});
                                } else {
                                    new DownloadImageTask().execute(new String[]{urlOfURL});
                                }
                            }
                        } else if (xpp.getName().equalsIgnoreCase("gsx:email")) {
                            if (inEntry) {
                                emailAddresses.add(xpp.nextText());
                            }
                        }

                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xpp.getName().equalsIgnoreCase("entry")) {
                            iterationCount ++;

                            // Pad missing fields so every list stays aligned with names
                            if (times.size() < names.size()) {
                                // Example: the third entry has a name and phone but no time, so
                                // when it closes names holds 3 and times 2, and N/A brings times
                                // to 3; each list gains at most one filler per entry.
                                times.add("N/A");
                            }
                            if (emailAddresses.size() < names.size()) {
                                emailAddresses.add("N/A");
                            }
                            if (locations.size() < names.size()) {
                                locations.add("N/A");
                            }
                            if (phoneNumbers.size() < names.size()) {
                                phoneNumbers.add("N/A");
                            }
                            if (latitudes.size() < names.size()) {
                                // Missing coordinates get a fixed fallback pair rather than N/A,
                                // so every latitude and longitude slot holds a numeric string.
                                latitudes.add("40.000000");
                            }
                            if (longitudes.size() < names.size()) {
                                longitudes.add("-85.000000");
                            }
                            if (signupURLs.size() < names.size()) {
                                signupURLs.add("http://www.google.com");
                            }

                            synchronized (LifeGroupService.class) {
                                // A missing picture gets N/A, which no download ever matches, so
                                // its slot keeps the placeholder.
                                if (imageURLS.size() < names.size()) {
                                    imageURLS.add("N/A");
                                }
                                if (images.size() < names.size()) {
                                    images.add(placeholder);
                                }
                            }

                            inEntry = false;
                        }
                    }
                    eventType = xpp.next();
                }
                Log.v("Pased while", "Passed WHile loop for checkpoint");
            } catch (MalformedURLException e) {
                // Parse failures are only logged; whatever was parsed before the error stays in
                // the lists, and the entry open at that moment is left unpadded.
                Log.v("Failed because of malformed URL Exception:", "Malformed Exception: " + e.toString());
                e.printStackTrace();
            } catch (XmlPullParserException e) {
                Log.v("Failed because of pull parser Exception:", "Pull Parser Exception: " + e.toString());
                e.printStackTrace();
            }  catch (IOException e) {
                Log.v("Failed because of IO Exception:", "IO Exception: " + e.toString());
                e.printStackTrace();
            }

            // An empty names list, whether from an empty feed or an early parse error, also sets
            // noLifeGroups.
            if (names.size() == 0) {

                MainActivity.noLifeGroups = true;
            }

            return times.toString();
        }

        /**
         * Runs on the main thread once parsing ends and stops the service without waiting for
         * image downloads, which run on their own tasks.
         */
        protected void onPostExecute(String result) {

            // Log the image URLs that were found
            try {

                for(int i = 0; i < imageURLS.size(); i ++) {
                    Log.v("Notification Data", "Life Group Images Info: New: " + imageURLS.get(i));
                }
            } catch (Exception ohEx){
                ohEx.printStackTrace();
            }

            LifeGroupService.this.stopSelf();
        }
    }
    /**
     * Downloads each URL passed to execute in turn; the bitmap and list updates happen inside
     * DownloadImage, so the String result and the empty callbacks carry nothing.
     */
    private class DownloadImageTask extends AsyncTask<String, Bitmap, String> {
        @Override
        protected String doInBackground(String... urls) {
            int count = urls.length;

                // Download each requested image
                for(int ii = 0; ii < count; ii++) {
                    String url = urls[ii];
                    DownloadImage(url);
                }
                return "";
            }

            @Override
            protected void onProgressUpdate(Bitmap... paramArrayOfImage) {
            }

            protected void onPostExecute(Object[] paramArrayOfObject) {
            }

        }

        /**
         * Returns null instead of throwing when the connection cannot be opened, so a caller must
         * check the result.
         */
        public InputStream getInputStream(URL paramURL)
        {
            try {
                InputStream localInputStream = paramURL.openConnection().getInputStream();
                return localInputStream;
            }
            catch (IOException localIOException)
            {
                return null;
            }
        }
    /**
     * Fetches and decodes one image, then stores it in every images slot whose imageURLS entry
     * equals URL, so duplicate URLs share one download.
     */
    private Object[] DownloadImage(String URL)
    {
        InputStream in = null;
        Bitmap bmp = null;

        try
        {
            URL url = new URL(URL);
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            in = conn.getInputStream();
            // decodeStream returns null when the bytes are not a decodable image, which leads to
            // the same retry path as a network failure.
            bmp = BitmapFactory.decodeStream(in);
            in.close();


        }
        catch (IOException e1)
        {
            Log.d("NetworkingActivity", "catch here Events?: " + e1.getLocalizedMessage());
        }

        catch (Exception ex)
        {
            Log.v("Other Exception type", "Catch here Events too?");
        }

        try {
            // Logging bmp doubles as the null check: a failed download leaves bmp null, the call
            // throws NullPointerException, and the catch schedules a retry.
            Log.v("Adding Bitmap", "Adding Bitmap of length: " + bmp.toString().length() + " for URL: " + URL);
        } catch (Exception ae){
            Log.d("Bitmap Issue", "" + ae.getLocalizedMessage() + " YIKES!!!! Going to try " + URL + " again!");
            // Try running the Image Task Again!
            overallRetryCounter++;
            // The counter is incremented before the check, so failures 1 through 19 across all
            // URLs each start one retry, and the 20th and later start none until the service is
            // started again.
            if (overallRetryCounter < 20){
                if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                    new DownloadImageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{URL});
                } else {
                    new DownloadImageTask().execute(new String[]{URL});
                }
            }
            return new Object[] { URL, URL };
        }

        // Parsing may still be appending URLs on another thread, so the scan holds the same class
        // lock the parser uses.
        synchronized (LifeGroupService.class) {
            for(int ii2 = 0; ii2 < imageURLS.size(); ii2++){
                if(((String)imageURLS.get(ii2)).equals(URL)){
                    images.set(ii2, bmp);
                }
            }
        }

        // Sent only after a successful swap, so listeners can redraw with the new bitmap; failed
        // attempts return earlier and broadcast nothing.
        Intent sendIntent = new Intent();
        sendIntent.setAction("GOT_NEW_LIFEGROUP_IMAGE");
        getBaseContext().sendBroadcast(sendIntent);

        return new Object[] { URL, URL };
    }
}
