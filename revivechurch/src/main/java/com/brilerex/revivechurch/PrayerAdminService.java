/*
 * Fetches a moderation feed on a background task and sets prayer-wall flags for this device on
 * MainActivity. onStartCommand launches DoBackgroundTask. The task first makes sure
 * MainActivity.devicePrayerID holds the device's ANDROID_ID, then pull-parses the feed, gathering
 * each entry's device id and moderation type and applying them when the entry ends. A matching
 * "Blacklist" entry sets bannedPrayerDevice and a matching "Moderator" entry sets
 * moderatorPrayerDevice; no branch clears either flag. A non-empty hiatus field replaces
 * smallGroupHiatusMessage, so the last such entry wins, and the service stops itself when the task
 * finishes.
 */
package com.brilerex.revivechurch;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the prayer wall moderation sheet and flags this device as banned or as a moderator.  Also picks up the small group hiatus message.
 */
public class PrayerAdminService extends Service {

    private class DoBackgroundTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            // The id is looked up only when it is null or empty, so a value already set elsewhere
            // is kept.
            if (MainActivity.devicePrayerID == null||MainActivity.devicePrayerID.length()<1){
                MainActivity.devicePrayerID = Settings.Secure.getString(getBaseContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            }

            URL url = null;
            try {
                url = new URL(params[0]);

                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                xmlFactoryObject.setNamespaceAware(false);
                XmlPullParser myParser = xmlFactoryObject.newPullParser();

                HttpURLConnection urlConnection;

                try {
                    //Connect
                    urlConnection = (HttpURLConnection) url.openConnection();
                    // Five-second connect and read limits. A timeout is an IOException, which
                    // returns "nothing" below before any flag changes.
                    urlConnection.setConnectTimeout(5000);
                    urlConnection.setReadTimeout(5000);
                    urlConnection.setRequestMethod("GET");
                    urlConnection.connect();

                    //Read
                    InputStream stream  = urlConnection.getInputStream();
                    myParser.setInput(stream, "UTF-8");

                } catch (IOException e) {
                    Log.v("Failed", "Failed to get Podcast Feed");
                    return "nothing";
                }

                // True only between an entry's start and end tags, so fields outside an entry are
                // ignored.
                boolean devicePass = false;

                int event = myParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {

                    if (event == XmlPullParser.START_TAG) {

                        Log.v("Pased while","Start checkpoint");
                        if (myParser.getName().equalsIgnoreCase("entry")) {
                            //Inside start tag
                            Log.v("Inside", "Inside Start Tag");
                            devicePass = true;
                        } else if (myParser.getName().equalsIgnoreCase("gsx:deviceid")) {
                            if (devicePass){
                                currentDeviceID = myParser.nextText();
                            }
                        }  else if (myParser.getName().equalsIgnoreCase("gsx:moderationtype")) {
                            if (devicePass){
                                currentModerationType = myParser.nextText();
                            }
                            Log.v("Got Service Item", "Got Service Item");
                        } else if (myParser.getName().equalsIgnoreCase("gsx:hiatus")) {
                            if (devicePass){
                                String hiatusNote = myParser.nextText();
                                // An empty hiatus cell is skipped, so it never erases a message
                                // set by an earlier entry or run.
                                if (hiatusNote!=null&&hiatusNote.length()>0){
                                    MainActivity.smallGroupHiatusMessage = hiatusNote;
                                }
                            }
                        }

                    } else if (event == XmlPullParser.END_TAG) {
                        if (myParser.getName().equalsIgnoreCase("entry")) {
                            //ends the entry, apply its moderation type if it belongs to this device
                            iterationCount ++;
                            // Exact, case-sensitive matches. An entry without a deviceid compares
                            // "" against the device id, because the fields were reset at the
                            // previous entry's end.
                            if (currentDeviceID.equals(MainActivity.devicePrayerID)){
                                if (currentModerationType.equals("Blacklist")){
                                    MainActivity.bannedPrayerDevice = true;
                                }
                                if (currentModerationType.equals("Moderator")){
                                    MainActivity.moderatorPrayerDevice = true;
                                }
                            }
                            // Cleared so one entry's values never carry into the next entry.
                            currentModerationType = "";
                            currentDeviceID = "";
                            devicePass = false;
                        }
                    }

                    //Read next event
                    event = myParser.next();
                }

                Log.v("Pased while","Passed WHile loop for checkpoint");

            } catch (MalformedURLException e) {
                Log.v("Failed because of malformed URL Exception:", "Malformed Exception: "+e.toString());
                e.printStackTrace();
                //Failed No Internet
            } catch (XmlPullParserException e) {
                Log.v("Failed because of pull parser Exception:", "Pull Parser Exception: "+e.toString());
                e.printStackTrace();
                //Failed No Data

            } catch (IOException e) {
                Log.v("Failed because of IO Exception:", "IO Exception: "+e.toString());
                e.printStackTrace();
                //Failed No Data

            }

            // onPostExecute ignores this result; the outcome is read from the MainActivity flags.
            return MainActivity.devicePrayerID;
        }

        @Override
        protected void onPostExecute(String result) {
            stopSelf();
        }
    }


    public static Context context;

    /**
     * Scratch values for the entry being parsed, filled from its child tags.
     */
    String currentDeviceID = "";
    String currentModerationType="";
    /**
     * Counts ended entries; as an instance field it keeps growing across runs of the same service
     * object.
     */
    int iterationCount = 0;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Starting Service", "Starting PrayerWall Admin Servie");

        // The sheet address is passed through Variables.url before it is fetched.
        String url = Variables.url("https://spreadsheets.google.com/feeds/list/YOUR_SPREADSHEET_ID/default/public/full");

        if(Build.VERSION.SDK_INT >= 11){
            new DoBackgroundTask ().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }else{
            new DoBackgroundTask ().execute(url);
        }

        // START_STICKY asks the system to recreate the service if it is killed while started;
        // stopSelf ends the normal run.
        return Service.START_STICKY;
    }

    /**
     * Returns null when the response is not 200 OK; a non-HTTP url, or any error while connecting,
     * throws IOException.
     */
    private InputStream OpenHttpConnection(String urlString) throws IOException {
        InputStream in = null;
        int response = -1;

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
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        } catch (Exception ex) {
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connection");
        }
        return in;
    }
    /**
     * Returns null instead of throwing when the stream cannot be opened.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }
}
