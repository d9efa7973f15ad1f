/*
 * Builds a scrollable list of the sermons in the series named by MainActivity.chosenSeries, with
 * that series' header image on top, and turns taps and horizontal swipes into broadcasts.
 * onCreateView only inflates the layout. onActivityCreated then builds the list, because it finds
 * its host views through the activity. Rows come from PodcastService's parallel lists, filtered by
 * series. A tap copies the row's fields into MainActivity's static selection fields and broadcasts
 * SERMON_DETAILS. Both touch listeners share the static scrolling flag and the scroll readings, so
 * a vertical scroll suppresses the SWIPED_LEFT and SWIPED_RIGHT broadcasts.
 */
package com.brilerex.revivechurch;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MediaSermonsFragment extends Fragment implements OnItemClickListener, OnTouchListener {

    View view;
    /**
     * The ScrollView built in onActivityCreated; both touch listeners read its scroll offset.
     */
    ScrollView sv;
    Button backToSermonsButton;
    /**
     * Running row index, stored as each row's tag so the click handler can find that row's entry
     * in tempSermons.
     */
    int sermonTag;

    Handler handler = new Handler();
    /**
     * Scroll readings taken at ACTION_UP (scrollPosition) and ACTION_DOWN (oldScroll); their
     * difference decides whether the gesture counts as a scroll.
     */
    float scrollPosition = 0;
    float oldScroll = 0;
    /**
     * Static and shared by both listeners: cleared on each down, and set on cancel or when the
     * scroll reading moved by more than 20; while set, no swipe is broadcast.
     */
    public static boolean scrolling;

    /**
     * Pixel thresholds filled in onActivityCreated from dp values; only REL_SWIPE_MIN_DISTANCE is
     * read by the listeners.
     */
    int REL_SWIPE_MIN_DISTANCE;
    int REL_SWIPE_MAX_OFF_PATH;
    int REL_SWIPE_THRESHOLD_VELOCITY;
    public OnTouchListener gestureListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false, so the fragment manager attaches the view itself.
        view = inflater.inflate(R.layout.media_sermons_fragment, container, false);
        return view;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Finds the header image by the id 4000 set in onActivityCreated, so that method must
        // already have run. Landscape hides the header and portrait shows it, the same choice made
        // when the list is built.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ImageView seriesImageView = (ImageView) getActivity().findViewById(4000);
            seriesImageView.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            ImageView seriesImageView = (ImageView) getActivity().findViewById(4000);
            seriesImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        DisplayMetrics displayMetrics = MediaSermonsFragment.this.getResources().getDisplayMetrics();
        // Converts dp to px with rounding, e.g. densityDpi 320 gives 120 * 320 / 160 + 0.5 =
        // 240.5, truncated to 240 px.
        REL_SWIPE_MIN_DISTANCE = (int) (120.0f * displayMetrics.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int) (250 * displayMetrics.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (200 * displayMetrics.densityDpi / 160.0f + 0.5);

        RelativeLayout scrollParentLayout = (RelativeLayout) getActivity().findViewById(R.id.addToScrollActualMediaSermons);
        //We are going to start with sermon stuff
        sv = new ScrollView(getActivity());
        RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        sv.setLayoutParams(scrollParams);
        sv.setBackgroundColor(Color.TRANSPARENT);
        sv.setVerticalFadingEdgeEnabled(false);

        // Vertical container for the header image followed by one row per sermon; a ScrollView
        // takes a single direct child, so every row goes in here.
        LinearLayout ll = new LinearLayout(getActivity());
        RelativeLayout.LayoutParams llParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ll.setLayoutParams(llParams);
        ll.setBackgroundColor(Color.TRANSPARENT);

        ll.setOrientation(LinearLayout.VERTICAL);
        sv.addView(ll);

        // The series title stays on one line and is cut with an ellipsis if it is too long.
        TextView seriesName = (TextView) getActivity().findViewById(R.id.seriesName);
        seriesName.setSingleLine(true);
        seriesName.setEllipsize(TruncateAt.END);
        seriesName.setText(MainActivity.chosenSeries);

        // Density factor (px per dp) used for every row size below, e.g. 2.0 turns 80 dp into 160
        // px.
        final float scale = getActivity().getResources().getDisplayMetrics().density;

        int seriesImageWidth;
        int seriesImageHeight;

        Point size = new Point();
        WindowManager w = getActivity().getWindowManager();

        // getSize exists from API 13; older devices use getWidth/getHeight. In landscape the two
        // axes are swapped, so seriesImageWidth is the portrait-orientation width in either case.
        int info = android.os.Build.VERSION.SDK_INT;
        if(info >= 13){
            w.getDefaultDisplay().getSize(size);
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                seriesImageWidth = size.x;
                seriesImageHeight = size.y;
            } else {
                seriesImageWidth = size.y;
                seriesImageHeight = size.x;
            }
        } else{
            Display d = w.getDefaultDisplay();
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                seriesImageWidth = d.getWidth();
                seriesImageHeight = d.getHeight();
            } else {
                seriesImageWidth = d.getHeight();
                seriesImageHeight = d.getWidth();
            }
        }

        ImageView seriesImage = new ImageView(getActivity());
        // The header height is width * 1080 / 1920, a 16:9 box; e.g. a width of 1080 gives 1166400
        // / 1920 = 607 px.
        LinearLayout.LayoutParams seriesParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, (seriesImageWidth*1080/1920));
        // onConfigurationChanged finds this view again by the id 4000.
        seriesImage.setId(4000);
        seriesImage.setAdjustViewBounds(true);
        seriesImage.setScaleType(ScaleType.FIT_XY);
        seriesParams.setMargins(-1, 0, -1, 0);
        // Element [1] of the chosen series' entry in seriesBitmapArray is taken as the header
        // bitmap. Any exception, such as a missing entry or a wrong type, is swallowed and the
        // image stays blank.
        try {
            seriesImage.setImageBitmap((Bitmap)MainActivity.seriesBitmapArray.get(MainActivity.chosenSeriesInt)[1]);
        } catch (Exception e) {

        }

        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            seriesImage.setVisibility(View.VISIBLE);
        } else {
            seriesImage.setVisibility(View.GONE);
        }

        // Detects horizontal swipes on the list container. It returns true for every event, so it
        // consumes all touches that reach it.
        ll.setOnTouchListener(new OnTouchListener() {
            private int padding = 0;
            private int initialx = 0;
            private int currentx = 0;

            @Override public boolean onTouch(View v, MotionEvent event) {
                // A new gesture starts: the scrolling flag is reset, and the start x and the
                // scroll reading are recorded for comparison at ACTION_UP.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    padding = 0;
                    scrolling = false;
                    initialx = (int) event.getX();
                    currentx = (int) event.getX();
                    oldScroll = sv.getScrollY() / sv.getLayoutParams().height;
                }
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    currentx = (int) event.getX();
                }
                // A ScrollView sends ACTION_CANCEL to its children when it takes over a vertical
                // drag. Marking scrolling here blocks a swipe broadcast, and clearing initialx
                // drops the recorded start.
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    scrolling = true;
                    initialx = 0;
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Takes the same reading as at ACTION_DOWN; a change of more than 20 in either
                    // direction flags the gesture as a scroll.
                    scrollPosition = sv.getScrollY() / sv.getLayoutParams().height;
                    if (scrolling) {
                        Log.v("Scroll Check", "Was Scrolling");
                    }
                    if (scrollPosition - oldScroll < 0) {
                        if (-(scrollPosition - oldScroll) > 20) scrolling = true;

                    } else {
                        if (scrollPosition - oldScroll > 20) scrolling = true;
                    }

                    if (initialx == 0) { Log.v("Returned", "Falsed"); }
                    // A left swipe needs the start x to exceed the end x by more than
                    // REL_SWIPE_MIN_DISTANCE. E.g. at 240 px, moving from x=600 to x=300 (300 px)
                    // broadcasts SWIPED_LEFT.
                    if (initialx - currentx > REL_SWIPE_MIN_DISTANCE && scrolling == false) {
                        Intent in = new Intent();
                        in.setAction("SWIPED_LEFT");
                        getActivity().sendBroadcast(in);
                        padding = 0;
                        initialx = 0;
                        currentx = 0;
                        return true;
                    } else if (-initialx + currentx > REL_SWIPE_MIN_DISTANCE && scrolling == false) {
                        Log.v("Swiped Right", "Media Swiped Right");
                        Intent in = new Intent();
                        in.setAction("SWIPED_RIGHT");
                        getActivity().sendBroadcast(in);
                        padding = 0;
                        initialx = 0;
                        currentx = 0;
                        return true;
                    } else {
                        if (scrolling) {
                            Log.v("Flipped Scrolling", "Flipped");
                        }
                    }
                    // A gesture that was neither swipe still clears its state, so the next
                    // ACTION_DOWN starts fresh.
                    padding = 0;
                    initialx = 0;
                    currentx = 0;
                }
                int leftPadding = padding;
                int topPadding = padding;
                int rightPadding = padding;
                return true;
            }});

        ll.addView(seriesImage, seriesParams);
        // Holds one Object[] per sermon in the chosen series, in PodcastService order.
        final List<Object[]> tempSermons = new ArrayList<Object[]>();

       // Treats PodcastService.series as parallel to titles, speaker, dates, links, vimeoLink,
       // bibleLink and descriptions. Each of those lists must be at least as long as series, since
       // index i is read from all of them.
       for (int i = 0; i < PodcastService.series.size(); i++) {
           if(MainActivity.chosenSeries.equals(PodcastService.series.get(i))) {
               Log.v("Vimeo Link Count", "Count: " + PodcastService.speaker.size());

                // Slot order that row building and onClick rely on: 0 title, 1 speaker, 2 date, 3
                // audio link, 4 video link, 5 notes link, 6 description.
                tempSermons.add(new Object[]{PodcastService.titles.get(i), PodcastService.speaker.get(i), PodcastService.dates.get(i), PodcastService.links.get(i), PodcastService.vimeoLink.get(i), PodcastService.bibleLink.get(i), PodcastService.descriptions.get(i)});
           }
       }
       sermonTag = 0;
       for (int i = 0; i < tempSermons.size(); i++) {
           RelativeLayout sermonRelativeLayout = new RelativeLayout(getActivity());
           RelativeLayout.LayoutParams params;
           // Rows are 80 dp tall on phones and 120 dp on tablets; at density 2.0 that is 160 or
           // 240 px.
           if (MainActivity.isTablet == false) params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(1f * 80 * scale));
           else params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(1f * 120 * scale));
           sermonRelativeLayout.setLayoutParams(params);
           sermonRelativeLayout.setBackgroundColor(Color.WHITE);
           sermonRelativeLayout.setTag(sermonTag);

           TextView sermonTitle = new TextView(getActivity().getBaseContext());
           // The id 400 lets the speaker/date line be placed BELOW the title. Every row reuses it,
           // which works because the rule resolves inside that row's own RelativeLayout.
           sermonTitle.setId(400);
           sermonTitle.setTextColor(Color.BLACK);
           if (MainActivity.isTablet == false) {
               RelativeLayout.LayoutParams sermonTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(1f * 40 * scale));
               sermonTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);
               sermonTitleParams.setMargins((int)(1f * 10 * scale), (int)(1f * 8 * scale), (int)(1f * 10 * scale), 0);
               sermonTitle.setSingleLine(true);
               sermonTitle.setEllipsize(TruncateAt.END);
               sermonTitle.setText((String)tempSermons.get(i)[0]);
               sermonTitle.setTypeface(MainActivity.openSans);
               sermonTitle.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
               sermonRelativeLayout.addView(sermonTitle, sermonTitleParams);
           } else {
               RelativeLayout.LayoutParams sermonTitleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(1f * 60 * scale));
               sermonTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
               sermonTitleParams.setMargins((int)(1f * 10 * scale), (int)(1f * 8 * scale), (int)(1f * 10 * scale), 0);
               sermonTitle.setSingleLine(true);
               sermonTitle.setEllipsize(TruncateAt.END);
               sermonTitle.setText((String)tempSermons.get(i)[0]);
               sermonTitle.setTypeface(MainActivity.openSans);
               sermonTitle.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
               sermonRelativeLayout.addView(sermonTitle, sermonTitleParams);
           }

           TextView speakerDate = new TextView(getActivity().getBaseContext());
           speakerDate.setTextColor(Color.GRAY);
           if (MainActivity.isTablet == false) {
               RelativeLayout.LayoutParams sermonSpeakerDateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(1f * 40 * scale));
               speakerDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
               // A negative top margin of 15 dp pulls this line up into the lower part of the
               // title's box, so the two lines sit close together.
               sermonSpeakerDateParams.setMargins((int)(1f * 10 * scale), (int)(1f * -15 * scale), (int)(1f * 20 * scale), 0);
               // Shows "date | speaker"; if building that text throws, the date is shown with a
               // fixed label instead.
               try {
                     speakerDate.setText((String)tempSermons.get(i)[2] + " | " + (String)tempSermons.get(i)[1]);
               } catch (Exception e) {
                   speakerDate.setText((String)tempSermons.get(i)[2] + " | Cedar Grove");
               }
               speakerDate.setEllipsize(TruncateAt.END);
               speakerDate.setTypeface(MainActivity.openSans);
               speakerDate.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
               speakerDate.setSingleLine(true);
               sermonSpeakerDateParams.addRule(RelativeLayout.BELOW, 400);
               sermonRelativeLayout.addView(speakerDate, sermonSpeakerDateParams);
           } else {
               RelativeLayout.LayoutParams sermonSpeakerDateParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(1f * 60 * scale));
               speakerDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
               sermonSpeakerDateParams.setMargins((int)(1f * 10 * scale), (int)(1f * -15 * scale), (int)(1f * 20 * scale), 0);
               // The tablet branch differs only in box height and text size; the text and fallback
               // are the same as on phones.
               try {
                     speakerDate.setText((String)tempSermons.get(i)[2] + " | " + (String)tempSermons.get(i)[1]);
               } catch (Exception e) {
                   speakerDate.setText((String)tempSermons.get(i)[2] + " | Cedar Grove");
               }
               speakerDate.setEllipsize(TruncateAt.END);
               speakerDate.setTypeface(MainActivity.openSans);
               speakerDate.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
               speakerDate.setSingleLine(true);
               sermonSpeakerDateParams.addRule(RelativeLayout.BELOW, 400);
               sermonRelativeLayout.addView(speakerDate, sermonSpeakerDateParams);
           }

           View divider = new View(getActivity());
           // A 1 px line pinned to the row's bottom separates it from the next row.
           RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
           dividerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
           divider.setBackgroundColor(Color.LTGRAY);
           sermonRelativeLayout.addView(divider, dividerParams);

           // Looks up the row's entry by its tag and copies its fields into MainActivity's static
           // selection fields. It then broadcasts SERMON_DETAILS so the receiver reads those
           // fields.
           sermonRelativeLayout.setOnClickListener(new OnClickListener() {
               @Override
               public void onClick(View v) {
                   MainActivity.chosenSermonTitle = (String)(tempSermons.get((int) (v.getTag())))[0];
                   MainActivity.chosenSermonVideo = (String)(tempSermons.get((int) (v.getTag())))[4];
                   MainActivity.chosenSermonNotes = (String)(tempSermons.get((int) (v.getTag())))[5];
                   MainActivity.sameSong = false;
                   // This runs before chosenSermonAudio is overwritten, so sameSong records
                   // whether the tapped sermon has the same audio link as the previous selection.
                   // chosenSermonAudio must be non-null here.
                   if (MainActivity.chosenSermonAudio.equals(((String)(tempSermons.get((int) (v.getTag())))[3]))){
                       Log.v("Same","We are playing the same audio");
                       MainActivity.sameSong = true;
                   }
                   MainActivity.chosenSermonAudio = (String)(tempSermons.get((int) (v.getTag())))[3];
                   MainActivity.chosenSermonDate = (String)(tempSermons.get((int) (v.getTag())))[2];
                   MainActivity.chosenSeriesDescription = (String)(tempSermons.get((int) (v.getTag())))[6];
                   MainActivity.chosenSermonSpeaker = (String)(tempSermons.get((int) (v.getTag())))[1];

                   Intent in = new Intent();
                   in.setAction("SERMON_DETAILS");
                   getActivity().sendBroadcast(in);
               }
           });

           // Same swipe test as the container's listener, but it returns false except on a
           // recognised swipe. That lets the row's normal click handling run; returning true on a
           // swipe's ACTION_UP keeps the up event from the row, so no click fires.
           sermonRelativeLayout.setOnTouchListener(new OnTouchListener() {
               private int padding = 0;
               private int initialx = 0;
               private int currentx = 0;

               @Override
               public boolean onTouch(View v, MotionEvent event) {
                   if (event.getAction() == MotionEvent.ACTION_DOWN) {
                       padding = 0;
                       scrolling = false;
                       initialx = (int) event.getX();
                       currentx = (int) event.getX();
                       oldScroll = sv.getScrollY() / sv.getLayoutParams().height;
                   }
                   if (event.getAction() == MotionEvent.ACTION_MOVE) {
                       currentx = (int) event.getX();
                   }
                   if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                       scrolling = true;
                       initialx = 0;
                   }
                   if (event.getAction() == MotionEvent.ACTION_UP) {
                       // The scroll check here works as in the container's listener: a reading
                       // change above 20 counts as a scroll and cancels any swipe.
                       scrollPosition = sv.getScrollY() / sv.getLayoutParams().height;

                       if (scrollPosition - oldScroll < 0) {
                           if (-(scrollPosition - oldScroll) > 20) scrolling = true;

                       } else {
                           if (scrollPosition - oldScroll > 20) scrolling = true;
                       }

                       if (initialx - currentx > REL_SWIPE_MIN_DISTANCE && scrolling == false) {
                           Intent in = new Intent();
                           in.setAction("SWIPED_LEFT");
                           getActivity().sendBroadcast(in);
                           padding = 0;
                           initialx = 0;
                           currentx = 0;
                           return true;
                       } else if (-initialx + currentx > REL_SWIPE_MIN_DISTANCE && scrolling == false) {
                           Intent in = new Intent();
                           in.setAction("SWIPED_RIGHT");
                           getActivity().sendBroadcast(in);
                           padding = 0;
                           initialx = 0;
                           currentx = 0;
                           return true;
                       } else {
                           if (scrolling) {
                           }
                       }

                           padding = 0;
                           initialx = 0;
                           currentx = 0;
                   }
                   int leftPadding = padding;
                   int topPadding = padding;
                   int rightPadding = padding;
                   return false;
               }
           });

           // The tag was set before this increment, so it equals the row's index in tempSermons,
           // which onClick depends on.
           ll.addView(sermonRelativeLayout);
           sermonTag++;
       }

        // The ScrollView is attached only after every row is built.
        scrollParentLayout.addView(sv);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {

    }


    /**
     * Handles a back press by clicking backToSeriesButton, so back behaves exactly like that
     * button. The button must exist in the activity's current view hierarchy.
     */
    public void backIntercepted() {
        Button backToSeriesButton = (Button) getActivity().findViewById(R.id.backToSeriesButton);
        backToSeriesButton.performClick();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

}
