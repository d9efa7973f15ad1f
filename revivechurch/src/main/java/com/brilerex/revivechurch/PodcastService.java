/*
 * Downloads a podcast RSS feed on a background task and parses each item into static parallel
 * lists indexed by item, then broadcasts RSS_RETRIEVED and stops the service. onStartCommand
 * launches DoBackgroundTask. Its doInBackground resets all lists and the shared
 * MainActivity.seriesBitmapArray, streams the feed through an XmlPullParser, and gathers per-item
 * values as tags arrive. Those values are committed when the item's end tag is seen. Each series
 * name seen for the first time gets a seriesBitmapArray entry and a DownloadImageTask, which later
 * swaps the real bitmap in for the placeholder and broadcasts GOT_NEW_RSS_IMAGE. Readers check
 * gotAllSermonInfo and MainActivity.failedToGetPodcasts before trusting the lists.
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
import android.text.Html;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Main purpose exist to extract data from the RSS podcast, so that information displays on the main screen.  Once started, the thread will
 *      send a signal back out to anything within the activities indicating to the user that data has or has not been pulled.  Additionally, images are
 *      downloaded within this series once they are identified as new.
 * NOTE: Does not block main thread at all.
 */
public  class PodcastService extends Service {

    /**
     * Parses the feed off the main thread; params[0] is the feed url, and onPostExecute does not
     * read the returned string.
     */
    private class DoBackgroundTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Every run makes new lists rather than clearing the old ones, so anything still
            // holding the previous list objects keeps the previous results.
            titles = new ArrayList<String>();
            links = new ArrayList<String> ();
            descriptions = new ArrayList<String> ();
            lengths = new ArrayList<String> ();
            dates = new ArrayList<String> ();
            series = new ArrayList<String>();
            seriesImage = new ArrayList<String> ();
            speaker = new ArrayList<String> ();
            vimeoLink = new ArrayList <String> ();
            bibleLink = new ArrayList <String> ();
            listOfSeries = new ArrayList<String> ();
            Log.v("Setting Sermon", "Setting Sermon to False");
            // Stays false while parsing runs; onPostExecute sets it back to true.
            gotAllSermonInfo = false;
            // Decoded once per run and shared by every new series entry until that series' image
            // has downloaded.
            placeholder= BitmapFactory.decodeResource(getResources(),
                    R.drawable.revive_placeholder);
            currentSeriesInfoToPass.clear();
            secondSeriesInfoToPass.clear();
            // Entries from an earlier run are removed, so the array holds only series found in
            // this parse.
            MainActivity.seriesBitmapArray.clear();

            // True only between an item's start and end tags, so channel-level title, description
            // and image tags before the first item are ignored.
            boolean canListen = false;

            URL url = null;
            try {
                url = new URL(params[0]);

                XmlPullParserFactory xmlFactoryObject = XmlPullParserFactory.newInstance();
                xmlFactoryObject.setNamespaceAware(false);
                XmlPullParser myParser = xmlFactoryObject.newPullParser();

                InputStream stream = url.openConnection().getInputStream();
                myParser.setInput(stream, "UTF-8");

                int event = myParser.getEventType();
                while (event != XmlPullParser.END_DOCUMENT) {

                    if (event == XmlPullParser.START_TAG) {

                        if (myParser.getName().equalsIgnoreCase("item")) {
                            canListen = true;
                            // Stops once more than maxSeries (99) distinct series are listed. The
                            // check runs when an item starts, so the 100th series is kept and the
                            // run ends at the next item. Returning here skips the failure check
                            // below, so failedToGetPodcasts keeps its previous value.
                            if (listOfSeries.size()>maxSeries){
                                return "nothing";
                            }
                        } else if (myParser.getName().equalsIgnoreCase("title")) {
                            if (canListen == true) {
                                // Titles are "<sermon title> - <series name>"
                                String[] labels = myParser.nextText().split(" - ");
                                // For example, "Grace - Advent" gives the title "Grace" and the
                                // series "Advent". A title with no " - " adds no series entry
                                // here, and padding later fills it with "Stand Alone".
                                titles.add(labels[0]);
                                // Reset before the split, so a title without a separator is
                                // committed under "Stand Alone". With "A - B - C", the title is
                                // "A", the series is "B" and "C" is dropped.
                                seriesNameHere = "Stand Alone";

                                if (labels.length > 1){
                                    series.add(labels[1]);
                                    seriesNameHere = labels[1];
                                }
                            }
                        } else if (myParser.getName().equalsIgnoreCase("itunes:duration")) {
                            if (canListen == true) {
                                // nextText returns the element's text and moves the parser to its
                                // end tag.
                                lengths.add(myParser.nextText());
                            }
                        } else if (myParser.getName().equalsIgnoreCase("itunes:author")) {
                            if (canListen == true) {
                                speaker.add(myParser.nextText());
                            }
                        } else if (myParser.getName().equalsIgnoreCase("description")) {
                            if (canListen == true) {
                                // Kept as raw HTML here; it is turned into plain text only when
                                // the item ends.
                                sermonDescription = myParser.nextText();
                                // Finds the URLs in the description to pick out video and notes links
                                Pattern p = Pattern
                                        .compile("(?i)\\b((?:[a-z][\\w-]+:(?:/{1,3}|[a-z0-9%])|www\\d{0,3}[.]|[a-z0-9.\\-]+[.][a-z]{2,4}/)(?:[^\\s()<>]+|\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\))+(?:\\(([^\\s()<>]+|(\\([^\\s()<>]+\\)))*\\)|[^\\s`!()\\[\\]{};:'\".,<>?\u00c7\u00c8\u00d2\u00d3\u00d4\u00d5]))");
                                Matcher m = p.matcher(sermonDescription);

                                // Each url match overwrites the one before it, so the last youtube
                                // or vimeo url and the last bible.com url win. If nothing matches,
                                // the values stay "N/A" from the previous item's reset.
                                while (m.find()) {
                                    if (m.group(1).contains("youtube")||m.group(1).contains("vimeo")){
                                            sermonVideo=m.group(1);
                                    }
                                    if (m.group(1).contains("bible.com")){
                                        sermonNotes=m.group(1);
                                    }

                                }

                            }

                        } else if (myParser.getName().equalsIgnoreCase("itunes:keywords")) {
                            //Not used
                        } else if (myParser.getName().equalsIgnoreCase("pubDate")) {
                            if (canListen == true) {
                                try {
                                    // The parsed pubDate is stored as "MMM dd yyyy". If parsing
                                    // fails, nothing is added and the padding below inserts "N-A"
                                    // for this item.
                                    df1 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZZ", Locale.ENGLISH);
                                    df2 = new SimpleDateFormat("MMM dd yyyy");
                                    // Stored in the form month abbreviation, day, year, separated
                                    // by spaces; the form is built fresh for each pubDate tag.
                                    dates.add(df2.format(df1.parse(myParser.nextText())));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (myParser.getName().equalsIgnoreCase("enclosure")) {
                            if (canListen == true) {
                                // The enclosure's url attribute is the media link for the item.
                                links.add(myParser.getAttributeValue(null, "url"));
                            }
                        } else if (myParser.getName().equalsIgnoreCase("itunes:image")) {
                            if (canListen == true) {
                                // Applied only if this item turns out to start a new series; an
                                // image on a repeated series is never downloaded.
                                seriesImageHere = (myParser.getAttributeValue(null, "href"));
                            }
                        }

                    } else if (event == XmlPullParser.END_TAG) {
                        if (myParser.getName().equalsIgnoreCase("item")) {
                            //ends the item so that we can populate information if had
                            Log.v("Is this ok?", "Check this Series: "+seriesNameHere.replace("\n",""));
                            // Committed for every ended item, even when no description tag was
                            // seen; in that case it is the text reset at the previous item's end.
                            descriptions.add(stripHtml(sermonDescription));
                            // Only a value containing "http" is kept; otherwise the padding below
                            // adds "N/A" for this item.
                            if (sermonVideo!=null&&sermonVideo.length()>0&&sermonVideo.contains("http")){
                                vimeoLink.add(sermonVideo);
                            }
                            // Added once per ended item with no padding, which is why
                            // dropUnfinishedItem uses bibleLink's size as the count of finished
                            // items.
                            bibleLink.add(sermonNotes);
                            boolean newSeries = false;
                            // newSeries ends true when the name is already in listOfSeries, so the
                            // block below runs only for a name's first appearance.
                            for (int i = 0; i < listOfSeries.size(); i++) {
                                if (listOfSeries.get(i).equals(seriesNameHere)){
                                    newSeries = true;
                                }
                            }
                            if (newSeries == false){
                                Log.v("And we'll add new series", "Series: "+seriesNameHere);
                                listOfSeries.add(seriesNameHere);
                                // Entry layout is {image url, bitmap, series name}; DownloadImage
                                // replaces index 1 by matching index 0 against its url.
                                Object[] objectShare = {seriesImageHere, placeholder, seriesNameHere};
                                MainActivity.seriesBitmapArray.add(objectShare);
                                podcastPicCountdown ++ ;
                                // executeOnExecutor exists from API 11. The thread pool lets image
                                // downloads run while this parse task is still running, instead of
                                // queuing behind it on the serial executor that execute() uses on
                                // later releases.
                                if(Build.VERSION.SDK_INT >= 11){
                                    new DownloadImageTask ().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, seriesImageHere);
                                }else{
                                    new DownloadImageTask ().execute(seriesImageHere);
                                }
                            }
                            seriesNameHere = "";
                            sermonDescription="";
                            // Resets per-item state for the next item; the image goes back to the
                            // StandAlone.jpg marker, which DownloadImageTask skips.
                            seriesNameHere="Stand Alone";
                            sermonVideo="N/A";
                            sermonNotes="N/A";
                            seriesImageHere="StandAlone.jpg";
                            // Pad missing fields so all lists stay aligned with titles
                            if (descriptions.size()<titles.size()){
                                descriptions.add("");
                            }
                            if (lengths.size()<titles.size()){
                                lengths.add("N/A");
                            }
                            if (dates.size()<titles.size()){
                                // No "/": the date names the downloaded mp3 and its artwork file.
                                dates.add("N-A");
                            }
                            if (links.size()<titles.size()){
                                links.add("http://www.google.com");
                            }
                            if (series.size()<titles.size()){
                                series.add("Stand Alone");
                            }
                            if (speaker.size()<titles.size()){
                                speaker.add("N/A");
                            }
                            if (vimeoLink.size()<titles.size()){
                                vimeoLink.add("N/A");
                            }

                            // Tags after this point are ignored until the next item start tag.
                            canListen = false;
                        }
                    }

                    //Read next event
                    event = myParser.next();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
                //Failed No Internet
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                //Failed No Data
                dropUnfinishedItem();
            } catch (IOException e) {
                e.printStackTrace();
                //Failed No Data
                dropUnfinishedItem();
            }

            //Check if failed
            if (titles.size()<1){
                MainActivity.failedToGetPodcasts = true;
            }else{
                MainActivity.failedToGetPodcasts = false;
            }

            return titles.toString();
        }

        @Override
        protected void onPostExecute(String result) {
            try{
                // Set true even when the fetch failed, so receivers need failedToGetPodcasts to
                // tell the two apart.
                gotAllSermonInfo = true;
                Intent intent = new Intent();
                intent.setAction("RSS_RETRIEVED");
                // Receivers registered for "RSS_RETRIEVED" learn that the lists are ready.
                getBaseContext().sendBroadcast(intent);
                Log.v("Series Count", "Series: " + series.size());
            }catch (Exception e){
                e.printStackTrace();
            }

            // Ends the service after the parse; image downloads started during parsing are
            // separate tasks.
            stopSelf();
        }
    }


    /**
     * A feed cut off inside an item leaves that item's first values in some lists. bibleLink gets
     * exactly one entry per ended item, so every list is cut back to its length.
     */
    private static void dropUnfinishedItem() {
        // Example: the feed ends after the title and duration of a fourth item. titles and lengths
        // hold 4, bibleLink holds 3, so both are cut to 3. listOfSeries changes only at an item's
        // end, so it needs no trim.
        for (List list : new List[]{titles, links, descriptions, lengths, dates, series, speaker, vimeoLink}) {
            while (list.size() > bibleLink.size()) {
                list.remove(list.size() - 1);
            }
        }
    }

    public static Context context;
    /**
     * Index i of titles, links, descriptions, lengths, dates, series, speaker, vimeoLink and
     * bibleLink describes the same feed item. listOfSeries holds each distinct series name once,
     * in feed order. seriesImage is created empty on each run and not filled here.
     */
    public static List titles, links, descriptions, lengths, dates, series, vimeoLink, bibleLink, seriesImage, speaker, listOfSeries;
    public static boolean gotAllSermonInfo;
    /**
     * Both maps are cleared at the start of every parse and are not filled in this class.
     */
    public static HashMap<String,Object> currentSeriesInfoToPass = new HashMap<String, Object>();
    public static HashMap<String,Object> secondSeriesInfoToPass = new HashMap<String, Object>();
    Bitmap placeholder;
    DateFormat df1, df2;

    /**
     * Per-item scratch values that are filled while inside an item and reset when it ends.
     */
    String sermonDescription = "N/A", sermonVideo = "N/A", sermonNotes = "N/A", seriesNameHere = "Stand Alone", seriesImageHere = "StandAlone.jpg";

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Goes up once for each new series and down once for each DownloadImage call.
     */
    int podcastPicCountdown= 0;
    int maxSeries = 99;
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("Starting Service", "Starting Podcast Servie");

        // The feed address is passed through Variables.url before it is fetched.
        String url = Variables.url("http://feeds.feedburner.com/examplechurch/feed");

        if(Build.VERSION.SDK_INT >= 11){
            new DoBackgroundTask ().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }else{
            new DoBackgroundTask ().execute(url);
        }

        // START_STICKY asks the system to recreate the service if it is killed while started;
        // stopSelf in onPostExecute ends the normal run.
        return Service.START_STICKY;
    }

    /**
     * Turns description HTML into one trimmed line. For example, "<p>Hi&nbsp;there</p>\n" becomes
     * "Hi there".
     */
    public CharSequence stripHtml(String html) {

        String sb;

        // FROM_HTML_MODE_LEGACY needs API 24; older releases use the single-argument form.
        if (Build.VERSION.SDK_INT >= 24) {
            sb = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY).toString();
        }else{
            sb = Html.fromHtml(html).toString();
        }

        // Newlines become spaces so the description reads as one line.
        String descriptionNoWhiteSpace = sb.replace('\n', ' ');
        String descriptionNoWhiteSpace2 = descriptionNoWhiteSpace.replace('\u00A0', ' ');
        // fromHtml puts U+FFFC where an image was; that is turned into a space too.
        String descriptionNoWhiteSpace3 = descriptionNoWhiteSpace2.replace('\uFFFC', ' ');

        return descriptionNoWhiteSpace3.trim();
    }

    private class DownloadImageTask extends AsyncTask<String, Bitmap, String> {

        protected String doInBackground(String... urls) {
            //initialize and retrieve the picture
            for (int i = 0; i < urls.length; i++) {
                Log.v("Download Image", "Downloading Series Image: " + urls[0] + " with url length: " + urls[0].length());
                // The StandAlone.jpg marker means the item had no series image of its own, so
                // nothing is downloaded.
                if (urls[i].contains("StandAlone.jpg")){
                    //Don't need a stand alone element in images, such as the "stand alone.jpg"
                    return "";
                }

                DownloadImage(urls[i]);

            }

            return "";
        }

        protected void onProgressUpdate(Bitmap... progress) {
            //Not used
        }

        protected void onPostExecute(final Object stats[]) {

        }
    }


    /**
     * Returns null when the response is not 200 OK; a url that is not HTTP, or any connection
     * error, throws IOException instead.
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
     * Returns null instead of throwing when the connection or stream cannot be opened.
     */
    public InputStream getInputStream(URL url) {
        try {
            return url.openConnection().getInputStream();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * On any download failure bm stays null, and the matching entries keep the placeholder.
     */
    private Object[] DownloadImage(String URL) {

        Bitmap bm = null;

        try {
            HttpGet request = new HttpGet(URL);
            // A new client is created for each image request.
            HttpResponse response2 = new DefaultHttpClient().execute(request);
            HttpEntity entity = response2.getEntity();
            // Buffers the whole response body, so decodeStream reads from memory rather than from
            // the live connection.
            BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
            InputStream is = bufHttpEntity.getContent();
            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            Log.d("NetworkingActivity", e.getLocalizedMessage());
        } catch (Exception e){
            Log.v("Other Exception type for photos", "Catch?");
        }

        // Swap the placeholder for the downloaded bitmap in every entry using this image url
        for (int i = 0; i<MainActivity.seriesBitmapArray.size(); i ++){
            // Every entry with this image url is updated, so two series that share an image both
            // receive the bitmap.
            if (bm != null && MainActivity.seriesBitmapArray.get(i)[0].equals(URL)){
                Object[] replacer = {URL, bm, MainActivity.seriesBitmapArray.get(i)[2]};
                MainActivity.seriesBitmapArray.set(i, replacer);
            }
        }
        Log.v("Got to end of retrieval", "For url: "+URL);
        // Decremented on failure as well as success, since the catches above fall through to here.
        podcastPicCountdown -- ;

        gotAllSermonInfo = true;
        Intent intent = new Intent();
        intent.setAction("GOT_NEW_RSS_IMAGE");
        // One broadcast goes out per finished download, so receivers can redraw series images as
        // each one arrives.
        getBaseContext().sendBroadcast(intent);

        // The returned array is not used by DownloadImageTask.
        return new Object[]{URL, URL};
    }


}
