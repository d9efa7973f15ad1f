/*
 * Builds a scrollable information screen inside a container in the host activity. Once that
 * container's first layout pass reports its size, a one-shot global layout listener creates a
 * ScrollView holding a header image, a title, address and contact lines, and a column of
 * icon-and-label rows that open forms, social apps, email, a website or map directions. The
 * content column and each row also watch raw touches, and a horizontal drag longer than a
 * density-scaled distance becomes a SWIPED_LEFT or SWIPED_RIGHT broadcast instead of a tap. Text
 * sizes, margins and row widths come from a screen-size bucket stored in screenSizeLocal, while
 * orientation changes later hide or show header images by fixed ids and shift a container's
 * margins. A separate image-rotation runnable and the pause and resume flags drive a fading
 * picture cycle that stops rescheduling once the fragment is paused.
 */
package com.brilerex.revivechurch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class InfoFragment extends Fragment {
	/**
	 * The front image fades in over the back one on each rotation step; the back then takes the
	 * same picture so the front can be hidden again without a visible change.
	 */
	ImageView backRotater, frontRotater;
	/**
	 * Index into the rotater's three-entry picture array; it is advanced before each use and
	 * wrapped from 3 back to 0, so successive steps show indices 1, 2, 0, 1 and so on.
	 */
	int pictureInt = 0;
	Button emailUs, callUs, requestPrayer, viewCalendar, viewMap, visitSite;
	RelativeLayout rl;
	/**
	 * rotaterCreated is set while the rotation loop runs and cleared when it stops. hidingFragment
	 * is raised by onPause, lowered by onResume, and stops the loop from rescheduling. switching
	 * is true during the one-second fade, and waitingForRotation is true while a next step is
	 * queued.
	 */
	boolean rotaterCreated = false, switching = false, hidingFragment = false,
			wantAddress, gotAddress, fromPause = false,
			waitingForRotation = false;
	/**
	 * Coordinates copied from MainActivity when it reports an address, otherwise filled with
	 * fallback values in onActivityCreated.
	 */
	double latitude, longitude;
	TextView lovelandServiceTimes, milfordServiceTimes;
	/**
	 * Static, so one flag is shared by every touch listener in every instance. A touch-down clears
	 * it, and a cancel or a scroll of more than 20 pixels sets it, which blocks the swipe
	 * broadcast on release.
	 */
	public static boolean scrolling;
	public View.OnTouchListener gestureListener;
	/**
	 * Scroll readings taken at touch-down (oldScroll) and touch-up (scrollPosition); the listeners
	 * explain how the division turns them into negated pixel offsets.
	 */
	float scrollPosition = 0, oldScroll = 0;
	/**
	 * Scroll container built on the first layout pass; every touch listener reads its scroll
	 * offset to tell a vertical scroll apart from a sideways swipe.
	 */
	ScrollView sv;
	/**
	 * Screen-size bucket set in the layout listener to small, normal, large or huge; it stays
	 * Unknown until then. The per-size text sizes below are set only for normal, large and huge,
	 * so small keeps the TextView default size.
	 */
	String screenSizeLocal = "Unknown";
	/**
	 * Swipe thresholds in pixels, scaled from density-independent values in onActivityCreated; the
	 * touch listeners compare the drag length against REL_SWIPE_MIN_DISTANCE.
	 */
	int REL_SWIPE_MIN_DISTANCE, REL_SWIPE_MAX_OFF_PATH,
			REL_SWIPE_THRESHOLD_VELOCITY;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself;
		// the visible content is built later, inside a container found through the activity.
		return inflater.inflate(R.layout.info_fragment, container, false);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Density converts the dp margins below into pixels; at density 2.0, -30dp becomes -60 px
		// and 20dp becomes 40 px.
		final float scale = getActivity().getResources().getDisplayMetrics().density;

		// Landscape hides the two header images and pulls the container up by 30dp with 20dp below
		// it; portrait shows them again and pulls the container up by 60dp with no bottom margin.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			try {
				// Views are looked up by fixed ids, and 4000 is the header image created in the
				// layout listener. If a lookup returns null or a view of another type, the
				// exception is caught and the rest of this branch is skipped with no other effect.
				ImageView tile = (ImageView) getActivity().findViewById(1501);
				tile.setVisibility(View.GONE);

				tile = (ImageView) getActivity().findViewById(4000);
				tile.setVisibility(View.GONE);

				RelativeLayout relLay = (RelativeLayout) getActivity()
						.findViewById(1500);
				// These LinearLayout params replace whatever the container had before: the width
				// wraps its content, the height fills the parent, and the container is centred
				// horizontally.
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				param.gravity = Gravity.CENTER_HORIZONTAL;
				// At density 3.0 this gives a top margin of -90 px and a bottom margin of 60 px.
				param.setMargins(0, (int) (-30 * scale), 0, (int) (20 * scale));
				relLay.setLayoutParams(param);

			} catch (Exception e) {

			}
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Mirror of the landscape branch that restores both images; any exception is swallowed
			// the same way.
			try {
				ImageView tile = (ImageView) getActivity().findViewById(1501);
				tile.setVisibility(View.VISIBLE);

				tile = (ImageView) getActivity().findViewById(4000);
				tile.setVisibility(View.VISIBLE);

				RelativeLayout relLay = (RelativeLayout) getActivity()
						.findViewById(1500);
				LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				param.gravity = Gravity.CENTER_HORIZONTAL;
				// At density 2.0 the top margin is -120 px and the bottom margin is cleared to 0.
				param.setMargins(0, (int) (-60 * scale), 0, 0);
				relLay.setLayoutParams(param);

			} catch (Exception e) {

			}
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.v("Firing", "HERE");
		Context mContext = getActivity();
		// Records an analytics event each time the host activity is created with this fragment
		// attached.
		FlurryAgent.logEvent("Viewed_Info_Section");

		// Uses the activity's located coordinates when it has them, and a fixed fallback pair
		// otherwise.
		if (MainActivity.gotAddress) {
			latitude = MainActivity.latitude;
			longitude = MainActivity.longitude;
		} else {
			latitude = 40.15307;
			longitude = -83.0159102;
		}
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// densityDpi / 160 is the dp-to-pixel factor, and adding 0.5 before the int cast rounds
		// the result. At 320 dpi, 120 * 2 + 0.5 = 240.5 gives 240 px; at 480 dpi the same distance
		// is 360 px.
		REL_SWIPE_MIN_DISTANCE = (int) (120.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * dm.densityDpi / 160.0f + 0.5);
		REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * dm.densityDpi / 160.0f + 0.5);

		// Found through the activity, so the search covers the whole window, including this
		// fragment's inflated view.
		RelativeLayout mainLayout = (RelativeLayout) getActivity().findViewById(
				R.id.addToScrollActualVideo);

		// The content depends on the container's measured size, which is zero before layout. The
		// listener builds the content once, after the first pass, and then removes itself.
		mainLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				onGlobalLayoutListenerHere);

		// This block runs after the first coordinate block, so when no address is known these
		// fallback values are the ones the fields keep.
		if (MainActivity.gotAddress) {
			latitude = MainActivity.latitude;
			longitude = MainActivity.longitude;
		} else {
			latitude = 41.703044;
			longitude = -81.246351;
		}
	}

	/**
	 * Rotation step: shows the next picture on the front view with a one-second fade-in, copies it
	 * to the back view a second later and hides the front, then queues itself again 5000 ms out
	 * unless the fragment is hidden.
	 */
	private Runnable rotater = new Runnable() {
		public void run() {
			// Marks the loop as alive, so onResume does not treat it as stopped.
			rotaterCreated = true;

			// While paused, the picture change is skipped entirely; the same flag is checked again
			// below to end the loop.
			if (hidingFragment) {

			} else {
				Integer[] pics = { R.drawable.android_icon,
						R.drawable.android_icon, R.drawable.android_icon };

				// Increment before use, then wrap: from 2 the index becomes 3 and resets to 0, so
				// it always stays within the three-entry array.
				pictureInt++;
				if (pictureInt > 2) {
					pictureInt = 0;
				}
				frontRotater.setImageResource(pics[pictureInt]);

				frontRotater.setVisibility(View.VISIBLE);

				switching = true;

				AlphaAnimation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
				fadeInAnimation.setDuration(1000);
				frontRotater.startAnimation(fadeInAnimation);
				// Once the fade's 1000 ms have passed, the back view takes the same picture, so
				// hiding the front shows no jump; clearing switching marks the fade as finished.
				frontRotater.postDelayed(new Runnable() {
					public void run() {
						switching = false;
						final Integer[] pics = {
								R.drawable.android_icon,
								R.drawable.android_icon,
								R.drawable.android_icon };
						backRotater.setImageResource(pics[pictureInt]);
						frontRotater.setVisibility(View.INVISIBLE);
					}
				}, 1000);
			}

			// Cleared before the decision, so it stays false when the loop ends and is true only
			// while a step is queued.
			waitingForRotation = false;

			// A paused fragment ends the loop by not posting again and clearing rotaterCreated.
			// Otherwise the next step is queued on the front view's handler 5000 ms later.
			if (hidingFragment) {
				rotaterCreated = false;
			} else {
				waitingForRotation = true;
				frontRotater.postDelayed(rotater, 5000);
			}
		}
	};

	public void refreshServiceTimes() {

	}

	/**
	 * Sets repeat tiling in both directions when the background is a BitmapDrawable; a null or
	 * non-bitmap background is left unchanged.
	 */
	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg != null) {
			if (bg instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate(); // make sure that we aren't sharing state anymore
				bmp.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Clearing the flag lets the rotater keep rescheduling on its next run.
		hidingFragment = false;
		// Marks a rotation as pending only when no loop is alive and none is queued; this only
		// sets the flag and posts nothing itself.
		if (rotaterCreated == false && !waitingForRotation) {
			waitingForRotation = true;
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		// The rotater reads hidingFragment on its next run and stops rescheduling; fromPause
		// records that a pause has happened.
		hidingFragment = true;
		fromPause = true;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * One-shot builder for the whole screen, run after the container's first layout so that its
	 * width and height are known.
	 */
	public ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListenerHere = new ViewTreeObserver.OnGlobalLayoutListener() {
		@Override
		public void onGlobalLayout() {
			RelativeLayout mainLayout = (RelativeLayout) getActivity()
					.findViewById(R.id.addToScrollActualVideo);
			Log.v("Home Height", "INFOrlrl Content Height: "
					+ mainLayout.getHeight());
			// API 16 renamed the removal method, so the old name is used below 16. Removing the
			// listener first keeps later layout passes, including the one caused by adding the
			// ScrollView, from building the content again.
			if (Build.VERSION.SDK_INT < 16) {
				mainLayout.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
			} else {
				mainLayout.getViewTreeObserver().removeOnGlobalLayoutListener(
						this);
			}

			int height;
			int width;
			final float scale = getResources().getDisplayMetrics().density;
			// height ends up as the longer side and width as the shorter; margins below are
			// fractions of height. For example, 2% of a 1920 px side is 38 px.
			height = mainLayout.getHeight();
			width = mainLayout.getWidth();

			// Treat the shorter side as the width.
			if (mainLayout.getHeight() < mainLayout.getWidth()) {
				height = mainLayout.getWidth();
				width = mainLayout.getHeight();
			}

			// The ScrollView fills the container, and fillViewport stretches the content column to
			// at least the visible height, so touches on empty space still reach the column's
			// listener.
			sv = new ScrollView(getActivity());
			sv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			sv.setBackgroundColor(Color.TRANSPARENT);
			sv.setVerticalFadingEdgeEnabled(false);
			sv.setFillViewport(true);

			LinearLayout contentLayout = new LinearLayout(getActivity());

			contentLayout.setLayoutParams(new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			contentLayout.setBackgroundColor(Color.TRANSPARENT);
			contentLayout.setOrientation(LinearLayout.VERTICAL);

			// Horizontal swipes are broadcast so the host activity can switch sections.
			contentLayout.setOnTouchListener(new View.OnTouchListener() {
				// Per-gesture state: initialx is the x position at touch-down and currentx is the
				// latest x seen on a move.
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touch-down starts a gesture: scrolling is cleared and the scroll reading is
					// saved for comparison at release.
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						padding = 0;

						scrolling = false;
						// The ScrollView's height param is MATCH_PARENT, which is -1, so this
						// integer division returns the negated scroll offset in pixels; a scroll
						// of 300 px is stored as -300.
						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					// A cancel arrives when a parent, such as the ScrollView starting a vertical
					// scroll, takes over the gesture; it marks scrolling so that no swipe is
					// reported.
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (scrolling) {
							Log.v("Scroll Check", "Was Scrolling");
						}
						float dif = 0;
						// Same negated-offset reading as at touch-down; the absolute difference
						// below is a pixel count of vertical movement.
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						// More than 20 px of vertical scrolling during the gesture counts as a
						// scroll. Going from offset 100 to 150 gives a dif of 50, which suppresses
						// the swipe.
						if (dif > 20) {
							scrolling = true;
						}
						if (initialx == 0) {
							Log.v("Returned", "Falsed");
						}

						// Leftward drag: with a 240 px threshold, touching down at x 600 and
						// lifting at x 300 gives 300 > 240, so SWIPED_LEFT is broadcast for the
						// host activity. Positions are zeroed so stale values cannot feed the next
						// gesture.
						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;

						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Log.v("Swiped Right", "Media Swiped Right");
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						}
						if (scrolling) {
							Log.v("Flipped Scrolling", "Flipped");
						}
						initialx = currentx = padding = 0;
					}

					padding = 0;
					// Every event is consumed, so the column keeps receiving each gesture that
					// reaches it, including moves and the release.
					return true;
				}

			});

			// The column is the ScrollView's single child; it is filled below, and the ScrollView
			// is added to the container last.
			sv.addView(contentLayout);

			try {
				// Masking screenLayout isolates the size bucket from the other bits packed into
				// the same value.
				int screenSize = getResources().getConfiguration().screenLayout
						& Configuration.SCREENLAYOUT_SIZE_MASK;

				switch (screenSize) {
				case Configuration.SCREENLAYOUT_SIZE_LARGE:
					Log.v("LARGE SCREEN", "We have a large screen");
					screenSizeLocal = "large";
					break;
				case Configuration.SCREENLAYOUT_SIZE_NORMAL:
					Log.v("NORMAL SCREEN", "We have a normal screen");
					screenSizeLocal = "normal";
					break;
				case Configuration.SCREENLAYOUT_SIZE_SMALL:
					Log.v("SMALL SCREEN", "We have a small screen");
					screenSizeLocal = "small";
					break;
				// 4 is the value of the XLARGE size bucket and is mapped to huge; any undefined
				// bucket falls through to large.
				case 4:
					Log.v("XLARGE SCREEN", "We have a XLARGE screen");
					screenSizeLocal = "huge";
					break;
				default:
					screenSizeLocal = "large";
				}

			} catch (Exception e) {

			}

			// Display width in portrait terms: in landscape the two sides are swapped, so the
			// value matches the portrait width in either orientation. Both branches below replace
			// the initial -1.
			int widthCheck = -1;
			// getSize needs API 13; older versions read the display's getWidth and getHeight
			// instead.
			if (android.os.Build.VERSION.SDK_INT >= 13) {
				Point size = new Point();
				WindowManager w = getActivity().getWindowManager();

				w.getDefaultDisplay().getSize(size);
				int measuredWidth = 0;
				int measuredHeight = 0;

				if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					measuredWidth = size.x;
					measuredHeight = size.y;
				} else {
					measuredHeight = size.x;
					measuredWidth = size.y;
				}
				widthCheck = measuredWidth;
			} else {
				Display d = getActivity().getWindowManager()
						.getDefaultDisplay();
				if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
					widthCheck = d.getWidth();
					int heightCheck = d.getHeight();
				} else {
					widthCheck = d.getHeight();
					int heightCheck = d.getWidth();
				}
			}

			// The header image is stretched with FIT_XY to the full width at a height of
			// widthCheck * 360 / 1536 + 1 px in integer arithmetic; for 1080 px that is 253 + 1 =
			// 254 px.
			ImageView headerDivider = new ImageView(getActivity());
			LinearLayout.LayoutParams headerDividerParam = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT,
					(int) (widthCheck * 360 / 1536) + 1);

			// id 4000 is the id onConfigurationChanged uses to hide this image in landscape and
			// show it in portrait.
			headerDivider.setId(4000);
			// Negative side margins push the image 2 px past each edge of the column.
			headerDividerParam.setMargins(-2, 0, -2, 0);

			headerDivider.setImageResource(R.drawable.info_tile);
			headerDivider.setScaleType(ScaleType.FIT_XY);
			headerDivider.setAdjustViewBounds(true);
			int items = (int) (width * 360 / 1536);
			contentLayout.addView(headerDivider, headerDividerParam);

			// Title line: its text size and top margin come from the size bucket, and small or
			// unknown buckets keep the default size and zero margins.
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			TextView coolClass = new TextView(getActivity().getBaseContext());
			coolClass.setTextColor(Color.BLACK);

			coolClass.setText("Harbor Fellowship");

			if (screenSizeLocal.equals("normal")) {
				// Title sizes are 26dp on normal, 33dp on large and 53dp on huge screens.
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26);
				int leftRight = (int) (0 * scale);
				// The top margin is 2% of the longer side, e.g. 0.02 * 1920 gives 38 px; leftRight
				// is 0 at every density.
				param.setMargins(leftRight, (int) (height * .02), leftRight,
						leftRight);
			}
			if (screenSizeLocal.equals("large")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * .02), leftRight,
						leftRight);
			}
			if (screenSizeLocal.equals("huge")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 53);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * .02), leftRight,
						leftRight);
			}

			// This colour replaces the black set above because it is applied later.
			coolClass.setTextColor(Color.parseColor("#333333"));
			coolClass.setTypeface(Typeface.SANS_SERIF);
			coolClass.setGravity(Gravity.CENTER);
			contentLayout.addView(coolClass, param);

			// Each line gets a fresh params object; the column keeps the object it is given, so
			// changing a shared one would move earlier lines too.
			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			coolClass = new TextView(getActivity().getBaseContext());
			coolClass.setTextColor(Color.BLACK);
			coolClass.setText("742 Sample Rd.");
			if (screenSizeLocal.equals("normal")) {
				// Address line sizes are 14dp on normal, 24dp on large and 40dp on huge screens.
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				int leftRight = (int) (0 * scale);
				// The first address line gets a 1.5% top margin; 0.015 * 1920 = 28.8, which the
				// cast truncates to 28 px.
				param.setMargins(leftRight, (int) (height * .015), leftRight,
						leftRight);
			}
			if (screenSizeLocal.equals("large")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * .015), leftRight,
						leftRight);
			}
			if (screenSizeLocal.equals("huge")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * .015), leftRight,
						leftRight);
			}
			coolClass.setTextColor(Color.parseColor("#333333"));
			// The typeface is read from a static field of MainActivity when this line is built.
			coolClass.setTypeface(MainActivity.openSans);
			coolClass.setGravity(Gravity.CENTER);
			contentLayout.addView(coolClass, param);

			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			coolClass = new TextView(getActivity().getBaseContext());
			coolClass.setTextColor(Color.BLACK);
			coolClass.setText("Anytown, ST 00000");
			if (screenSizeLocal.equals("normal")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				int leftRight = (int) (0 * scale);
				// height * 0 gives no top margin, so the second address line sits directly under
				// the first.
				param.setMargins(leftRight, (int) (height * 0), leftRight,
						leftRight);
			}
			if (screenSizeLocal.equals("large")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * 0), leftRight,
						leftRight);
			}
			if (screenSizeLocal.equals("huge")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * 0), leftRight,
						leftRight);
			}
			coolClass.setTextColor(Color.parseColor("#333333"));
			coolClass.setTypeface(MainActivity.openSans);
			coolClass.setGravity(Gravity.CENTER);
			contentLayout.addView(coolClass, param);

			param = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			coolClass = new TextView(getActivity().getBaseContext());
			coolClass.setTextColor(Color.BLACK);
			// The contact line is plain text with no listener; the email row further down handles
			// taps.
			coolClass.setText("info@harborfellowship.example");
			if (screenSizeLocal.equals("normal")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * .015), leftRight,
						leftRight);
			}
			if (screenSizeLocal.equals("large")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * .015), leftRight,
						leftRight);
			}
			if (screenSizeLocal.equals("huge")) {
				coolClass.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
				int leftRight = (int) (0 * scale);
				param.setMargins(leftRight, (int) (height * .015), leftRight,
						leftRight);
			}
			coolClass.setTextColor(Color.parseColor("#333333"));
			coolClass.setTypeface(MainActivity.openSans);
			coolClass.setGravity(Gravity.CENTER);
			contentLayout.addView(coolClass, param);

			// Horizontal divider.
			ImageView divider = new ImageView(getActivity());
			// Each divider is 280dp by 1dp and centred. Only this first one gets a top margin, 4%
			// of the longer side; later rows provide the spacing around the others.
			LinearLayout.LayoutParams dividerParam = new LinearLayout.LayoutParams(
					(int) (280 * scale), (int) (1 * scale));
			dividerParam.setMargins(0, (int) (height * .04), 0, 0);
			divider.setImageResource(R.drawable.blog_divider);
			dividerParam.gravity = Gravity.CENTER_HORIZONTAL;

			contentLayout.addView(divider, dividerParam);

			// Each action row follows the same pattern: a RelativeLayout whose click listener
			// starts an activity and whose touch listener turns long horizontal drags into swipe
			// broadcasts.
			final RelativeLayout connectcardlayout = new RelativeLayout(
					getActivity());

			LinearLayout.LayoutParams params;
			// On large and huge screens the row is 73% of the portrait width, e.g. 0.73 * 1536 =
			// 1121 px after the cast; otherwise it wraps its icon and label.
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				params = new LinearLayout.LayoutParams((int) (.73f * widthCheck),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			params.gravity = Gravity.CENTER_HORIZONTAL;

			connectcardlayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens a web form in whichever app handles the view intent.
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://harborfellowship.example/people/forms/16756"));
					startActivity(browserIntent);
					Log.v("Touched Cell", "Tag: " + (Integer) v.getTag());
				}
			});

			// Uses the same swipe logic as the column but returns false except when a swipe is
			// found. Because the row is clickable, its own touch handling still claims the gesture
			// and a plain tap reaches the click listener; returning true on a swipe release skips
			// that handling, so no click fires.
			connectcardlayout.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialx = padding = 0;

						scrolling = false;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

						// Same MATCH_PARENT division as in the column listener, giving the negated
						// scroll offset in pixels.
						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float dif;
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						if (dif > 20) {
							// The scroll position is different.
							scrolling = true;
						}

						// Threshold test as in the column: a drag of more than
						// REL_SWIPE_MIN_DISTANCE pixels with no scroll broadcasts the swipe and
						// consumes the release.
						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);

							initialx = currentx = padding = 0;
							return true;
						}
						initialx = currentx = padding = 0;

					}
					// False lets the view's normal touch handling, including press state and the
					// click, proceed.
					return false;
				}
			});

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				params.gravity = Gravity.CENTER_HORIZONTAL;
			}
			// Both branches set the same margins: 1.5% of the longer side above and below the row.
			if (screenSizeLocal.equals("huge")) {
				params.setMargins((int) (0 * scale), (int) (.015 * height), 0,
						(int) (.015 * height));
			} else {
				params.setMargins((int) (0 * scale), (int) (.015 * height), 0,
						(int) (.015 * height));
			}

			connectcardlayout.setBackgroundColor(Color.TRANSPARENT);
			final ImageView connectcard = new ImageView(getActivity());
			// Every row gives its icon id 500; RIGHT_OF resolves among the children of a single
			// RelativeLayout, so rows do not interfere with each other.
			connectcard.setId(500);

			RelativeLayout.LayoutParams connectcardParams;

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				// The icon is 90dp square with a 20dp left and 10dp right margin on large and huge
				// screens, and 60dp with a 10dp right margin otherwise; at density 2 that is 180
				// px or 120 px.
				connectcardParams = new RelativeLayout.LayoutParams(
						(int) (90 * scale), (int) (90 * scale));
				connectcardParams.setMargins((int) (20 * scale), 0,
						(int) (10 * scale), 0);
			} else {
				connectcardParams = new RelativeLayout.LayoutParams(
						(int) (60 * scale), (int) (60 * scale));
				connectcardParams.setMargins(0, 0, (int) (10 * scale), 0);
			}

			connectcard.setImageResource(R.drawable.connectcard_button);
			connectcardlayout.addView(connectcard, connectcardParams);

			final TextView connectcardtext = new TextView(getActivity());
			RelativeLayout.LayoutParams connectcardtextParams;

			// Only normal screens fix the label width at 225dp, so long labels wrap there; other
			// buckets size the label to its text.
			if (screenSizeLocal.equals("normal")) {
				connectcardtextParams = new RelativeLayout.LayoutParams(
						(int) (225 * scale), LayoutParams.WRAP_CONTENT);

			} else {
				connectcardtextParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			connectcardtext.setText("Connect Card");
			connectcardtext.setBackgroundColor(Color.TRANSPARENT);
			connectcardtext.setTypeface(MainActivity.openSans);
			connectcardtext.setTextColor(Color.parseColor("#333333"));

			if (screenSizeLocal.equals("normal")) {
				// Label sizes are 23dp on normal, 33dp on large and 43dp on huge screens.
				connectcardtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

			}

			if (screenSizeLocal.equals("large")) {
				connectcardtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);

			}

			if (screenSizeLocal.equals("huge")) {
				connectcardtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);

			}
			// The label is centred vertically in the row and placed to the right of the icon.
			connectcardtextParams.addRule(RelativeLayout.CENTER_VERTICAL);

			connectcardtextParams.addRule(RelativeLayout.RIGHT_OF, 500);
			connectcardlayout.addView(connectcardtext, connectcardtextParams);

			// The row joins the column with the width and margins chosen above.
			contentLayout.addView(connectcardlayout, params);

			// Later dividers have no top margin; the rows' own 1.5% margins space them.
			divider = new ImageView(getActivity());
			dividerParam = new LinearLayout.LayoutParams(
					(int) (280 * scale), (int) (1 * scale));
			divider.setImageResource(R.drawable.blog_divider);
			dividerParam.gravity = Gravity.CENTER_HORIZONTAL;

			contentLayout.addView(divider, dividerParam);

			final RelativeLayout baptism = new RelativeLayout(getActivity());
			LinearLayout.LayoutParams baptismParams;
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				baptismParams = new LinearLayout.LayoutParams((int) (.73f * widthCheck),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				baptismParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			baptismParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Opens a second web form; apart from this target, the row is built like the connect
			// card row.
			baptism.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent browserIntent = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://harborfellowship.example/people/forms/16744"));
					startActivity(browserIntent);
					Log.v("Touched Cell", "Tag: " + (Integer) v.getTag());
				}
			});

			// Same swipe logic as the connect card row, with its own gesture state.
			baptism.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialx = padding = 0;

						scrolling = false;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float dif;
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						if (dif > 20) {
							// The scroll position is different.
							scrolling = true;
						}

						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);

							initialx = currentx = padding = 0;
							return true;
						}
						initialx = currentx = padding = 0;

					}
					return false;
				}
			});
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				baptismParams.gravity = Gravity.CENTER_HORIZONTAL;
			}
			if (screenSizeLocal.equals("huge")) {
				baptismParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			} else {
				baptismParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			}
			baptism.setBackgroundColor(Color.TRANSPARENT);
			final ImageView baptismicon = new ImageView(getActivity());
			baptismicon.setId(500);

			RelativeLayout.LayoutParams baptismiconParams;

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				baptismiconParams = new RelativeLayout.LayoutParams(
						(int) (90 * scale), (int) (90 * scale));
				baptismiconParams.setMargins((int) (20 * scale), 0,
						(int) (10 * scale), 0);

			} else {
				baptismiconParams = new RelativeLayout.LayoutParams(
						(int) (60 * scale), (int) (60 * scale));
				baptismiconParams.setMargins(0, 0, (int) (10 * scale), 0);
			}

			baptismicon.setImageResource(R.drawable.baptism_button);
			baptism.addView(baptismicon, baptismiconParams);

			final TextView baptismtext = new TextView(getActivity());
			RelativeLayout.LayoutParams baptismTextParams;
			if (screenSizeLocal.equals("normal")) {
				baptismTextParams = new RelativeLayout.LayoutParams(
						(int) (225 * scale), LayoutParams.WRAP_CONTENT);
			} else {
				baptismTextParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			baptismtext.setText("Water Baptism");
			baptismtext.setBackgroundColor(Color.TRANSPARENT);
			baptismtext.setTypeface(MainActivity.openSans);
			baptismtext.setTextColor(Color.parseColor("#333333"));

			if (screenSizeLocal.equals("normal")) {
				baptismtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

			}

			if (screenSizeLocal.equals("large")) {
				baptismtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);

			}

			if (screenSizeLocal.equals("huge")) {
				baptismtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);

			}
			baptismTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

			baptismTextParams.addRule(RelativeLayout.RIGHT_OF, 500);
			baptism.addView(baptismtext, baptismTextParams);

			contentLayout.addView(baptism, baptismParams);
			// Horizontal divider.
			divider = new ImageView(getActivity());
			dividerParam = new LinearLayout.LayoutParams(
					(int) (280 * scale), (int) (1 * scale));

			divider.setImageResource(R.drawable.blog_divider);
			dividerParam.gravity = Gravity.CENTER_HORIZONTAL;

			contentLayout.addView(divider, dividerParam);

			final RelativeLayout twitter = new RelativeLayout(getActivity());
			LinearLayout.LayoutParams twitterParams;
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				twitterParams = new LinearLayout.LayoutParams((int) (.73f * widthCheck),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				twitterParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			twitterParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Prefers the installed Twitter app: getPackageInfo throws NameNotFoundException when
			// the package is absent, and the catch opens the profile in a browser instead.
			twitter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PackageManager pm = getActivity().getPackageManager();

					try {
						pm.getPackageInfo("com.twitter.android",
								PackageManager.GET_ACTIVITIES);

						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("twitter://user?screen_name=harborfellowship"));

						startActivity(browserIntent);

					} catch (PackageManager.NameNotFoundException e) {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("https://twitter.com/harborfellowship"));
						startActivity(browserIntent);
					}

					Log.v("Touched Cell", "Tag: " + (Integer) v.getTag());
				}
			});

			// Same swipe logic as the rows above: a touch-down resets the state and a long
			// sideways release without scrolling broadcasts a swipe.
			twitter.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialx = padding = 0;

						scrolling = false;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float dif;
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						if (dif > 20) {
							// The scroll position is different.
							scrolling = true;
						}

						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);

							initialx = currentx = padding = 0;
							return true;
						}
						initialx = currentx = padding = 0;

					}
					return false;
				}
			});
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				twitterParams.gravity = Gravity.CENTER_HORIZONTAL;
			}
			if (screenSizeLocal.equals("huge")) {
				twitterParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			} else {
				twitterParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			}
			twitter.setBackgroundColor(Color.TRANSPARENT);
			final ImageView twittericon = new ImageView(getActivity());
			twittericon.setId(500);

			RelativeLayout.LayoutParams twittericonParams;

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				twittericonParams = new RelativeLayout.LayoutParams(
						(int) (90 * scale), (int) (90 * scale));
				twittericonParams.setMargins((int) (20 * scale), 0,
						(int) (10 * scale), 0);

			} else {
				twittericonParams = new RelativeLayout.LayoutParams(
						(int) (60 * scale), (int) (60 * scale));
				twittericonParams.setMargins(0, 0, (int) (10 * scale), 0);
			}

			// Icon sizing for this row follows the same bucket rule as the other rows.
			twittericon
					.setImageResource(R.drawable.twitter_info_button_blue_large_crisp);
			twitter.addView(twittericon, twittericonParams);

			final TextView twittertext = new TextView(getActivity());
			RelativeLayout.LayoutParams twittertextParams;
			if (screenSizeLocal.equals("normal")) {
				twittertextParams = new RelativeLayout.LayoutParams(
						(int) (225 * scale), LayoutParams.WRAP_CONTENT);
			} else {
				twittertextParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			twittertext.setText("Follow Us On Twitter");
			twittertext.setBackgroundColor(Color.TRANSPARENT);
			twittertext.setTypeface(MainActivity.openSans);
			twittertext.setTextColor(Color.parseColor("#333333"));

			if (screenSizeLocal.equals("normal")) {
				twittertext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

			}

			if (screenSizeLocal.equals("large")) {
				twittertext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);

			}

			if (screenSizeLocal.equals("huge")) {
				twittertext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);

			}

			twittertextParams.addRule(RelativeLayout.CENTER_VERTICAL);

			twittertextParams.addRule(RelativeLayout.RIGHT_OF, 500);
			twitter.addView(twittertext, twittertextParams);

			contentLayout.addView(twitter, twitterParams);

			// Horizontal divider.
			divider = new ImageView(getActivity());
			dividerParam = new LinearLayout.LayoutParams(
					(int) (280 * scale), (int) (1 * scale));
			divider.setImageResource(R.drawable.blog_divider);
			dividerParam.gravity = Gravity.CENTER_HORIZONTAL;

			contentLayout.addView(divider, dividerParam);

			final RelativeLayout facebook = new RelativeLayout(getActivity());
			LinearLayout.LayoutParams facebookParams;
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				facebookParams = new LinearLayout.LayoutParams(
						(int) (.73f * widthCheck),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				facebookParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			facebookParams.gravity = Gravity.CENTER_HORIZONTAL;
			// With the Facebook app installed, its deep link is tried first; if starting it
			// throws, for example because nothing handles that scheme, the web page opens instead.
			// Without the app, the web page opens directly.
			facebook.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PackageManager pm = getActivity().getPackageManager();
					try {
						pm.getPackageInfo("com.facebook.katana",
								PackageManager.GET_ACTIVITIES);

						try {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("fb://facewebmodal/f?href=https://www.facebook.com/harborfellowship/"));

							startActivity(browserIntent);

						} catch (Exception a) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/harborfellowship/"));
							startActivity(browserIntent);
						}

					} catch (PackageManager.NameNotFoundException e) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://www.facebook.com/harborfellowship/"));
						startActivity(browserIntent);
					}

					Log.v("Touched Cell", "Tag: " + (Integer) v.getTag());
				}
			});

			// Same swipe logic as the other rows; a detected swipe on release also blocks the
			// click that opens the page.
			facebook.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialx = padding = 0;

						scrolling = false;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float dif;
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						if (dif > 20) {
							// The scroll position is different.
							scrolling = true;
						}

						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);

							initialx = currentx = padding = 0;
							return true;
						}
						initialx = currentx = padding = 0;

					}
					return false;
				}
			});
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				facebookParams.gravity = Gravity.CENTER_HORIZONTAL;
			}
			if (screenSizeLocal.equals("huge")) {
				facebookParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			} else {
				facebookParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			}
			facebook.setBackgroundColor(Color.TRANSPARENT);
			final ImageView facebookicon = new ImageView(getActivity());
			facebookicon.setId(500);

			RelativeLayout.LayoutParams facebookiconParams;

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				facebookiconParams = new RelativeLayout.LayoutParams(
						(int) (90 * scale), (int) (90 * scale));
				facebookiconParams.setMargins((int) (20 * scale), 0,
						(int) (10 * scale), 0);
			} else {
				facebookiconParams = new RelativeLayout.LayoutParams(
						(int) (60 * scale), (int) (60 * scale));
				facebookiconParams.setMargins(0, 0, (int) (10 * scale), 0);
			}

			// The icon keeps id 500 so that the label's RIGHT_OF rule finds it inside this row.
			facebookicon.setImageResource(R.drawable.facebook_info_button);
			facebook.addView(facebookicon, facebookiconParams);

			final TextView facebooktext = new TextView(getActivity());
			RelativeLayout.LayoutParams facebooktiaretParams;
			if (screenSizeLocal.equals("normal")) {
				facebooktiaretParams = new RelativeLayout.LayoutParams(
						(int) (225 * scale), LayoutParams.WRAP_CONTENT);
			} else {
				facebooktiaretParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			facebooktext.setText("Like Us On Facebook");
			facebooktext.setBackgroundColor(Color.TRANSPARENT);
			facebooktext.setTypeface(MainActivity.openSans);
			facebooktext.setTextColor(Color.parseColor("#333333"));

			if (screenSizeLocal.equals("normal")) {
				facebooktext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

			}

			if (screenSizeLocal.equals("large")) {
				facebooktext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);

			}

			if (screenSizeLocal.equals("huge")) {
				facebooktext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);

			}

			facebooktiaretParams.addRule(RelativeLayout.CENTER_VERTICAL);

			facebooktiaretParams.addRule(RelativeLayout.RIGHT_OF, 500);
			facebook.addView(facebooktext, facebooktiaretParams);

			contentLayout.addView(facebook, facebookParams);

			// Horizontal divider.
			divider = new ImageView(getActivity());
			dividerParam = new LinearLayout.LayoutParams(
					(int) (280 * scale), (int) (1 * scale));
			divider.setImageResource(R.drawable.blog_divider);
			dividerParam.gravity = Gravity.CENTER_HORIZONTAL;

			contentLayout.addView(divider, dividerParam);

			final RelativeLayout instagram = new RelativeLayout(getActivity());
			LinearLayout.LayoutParams instagramParams;
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				instagramParams = new LinearLayout.LayoutParams((int) (.73f * widthCheck),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				instagramParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			instagramParams.gravity = Gravity.CENTER_HORIZONTAL;
			// With the app installed, the profile address is sent to that package explicitly
			// through setPackage; if no activity in it matches, startActivity throws and the catch
			// opens the web profile. Without the app, the web profile opens directly.
			instagram.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PackageManager pm = getActivity().getPackageManager();

					try {
						pm.getPackageInfo("com.instagram.android",
								PackageManager.GET_ACTIVITIES);

						try {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW);
							browserIntent.setData(Uri
									.parse("http://instagram.com/_u/harborfellowship"));

							browserIntent.setPackage("com.instagram.android");
							startActivity(browserIntent);
						} catch (Exception a) {
							Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.instagram.com/harborfellowship"));

							startActivity(browserIntent);
						}

					} catch (PackageManager.NameNotFoundException e) {
						Intent browserIntent = new Intent(
								Intent.ACTION_VIEW,
								Uri.parse("https://www.instagram.com/harborfellowship"));
						startActivity(browserIntent);
					}
				}
			});

			// Same swipe logic as the other rows, with its own gesture state.
			instagram.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialx = padding = 0;

						scrolling = false;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float dif;
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						if (dif > 20) {
							// The scroll position is different.
							scrolling = true;
						}

						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);

							initialx = currentx = padding = 0;
							return true;
						}
						initialx = currentx = padding = 0;

					}
					return false;
				}
			});
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				instagramParams.gravity = Gravity.CENTER_HORIZONTAL;
			}
			if (screenSizeLocal.equals("huge")) {
				instagramParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			} else {
				instagramParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			}
			instagram.setBackgroundColor(Color.TRANSPARENT);
			final ImageView instagramicon = new ImageView(getActivity());
			instagramicon.setId(500);

			RelativeLayout.LayoutParams instagramEditorParams;

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				instagramEditorParams = new RelativeLayout.LayoutParams(
						(int) (90 * scale), (int) (90 * scale));
				instagramEditorParams.setMargins((int) (20 * scale), 0,
						(int) (10 * scale), 0);
			} else {
				instagramEditorParams = new RelativeLayout.LayoutParams(
						(int) (60 * scale), (int) (60 * scale));
				instagramEditorParams.setMargins(0, 0, (int) (10 * scale), 0);
			}

			instagramicon.setImageResource(R.drawable.instagram_info_button);
			instagram.addView(instagramicon, instagramEditorParams);

			final TextView instagramtext = new TextView(getActivity());
			RelativeLayout.LayoutParams instagramTextParams;
			if (screenSizeLocal.equals("normal")) {
				instagramTextParams = new RelativeLayout.LayoutParams(
						(int) (225 * scale), LayoutParams.WRAP_CONTENT);
			} else {
				instagramTextParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			instagramtext.setText("Visit Us On Instagram");
			instagramtext.setBackgroundColor(Color.TRANSPARENT);
			instagramtext.setTypeface(MainActivity.openSans);
			instagramtext.setTextColor(Color.parseColor("#333333"));

			if (screenSizeLocal.equals("normal")) {
				instagramtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

			}

			if (screenSizeLocal.equals("large")) {
				instagramtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);

			}

			if (screenSizeLocal.equals("huge")) {
				instagramtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);

			}

			instagramTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

			instagramTextParams.addRule(RelativeLayout.RIGHT_OF, 500);
			instagram.addView(instagramtext, instagramTextParams);

			contentLayout.addView(instagram, instagramParams);

			// Horizontal divider.
			divider = new ImageView(getActivity());
			dividerParam = new LinearLayout.LayoutParams(
					(int) (280 * scale), (int) (1 * scale));
			divider.setImageResource(R.drawable.blog_divider);
			dividerParam.gravity = Gravity.CENTER_HORIZONTAL;

			contentLayout.addView(divider, dividerParam);

			final RelativeLayout email = new RelativeLayout(getActivity());
			LinearLayout.LayoutParams emailParams;
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				emailParams = new LinearLayout.LayoutParams((int) (.73f * widthCheck),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				emailParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			emailParams.gravity = Gravity.CENTER_HORIZONTAL;

			// ACTION_SENDTO with a mailto URI offers only apps that handle sending to that
			// address, and the subject goes in EXTRA_SUBJECT; createChooser shows the picker every
			// time.
			email.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String addr1 = "info@harborfellowship.example";
					String subject = "Question for Harbor Fellowship";

					Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
							Uri.fromParts("mailto", addr1, null));

					emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
					startActivity(Intent.createChooser(emailIntent,
							"Send email with..."));
				}
			});

			// Same swipe logic as the other rows; a tap that is not a swipe reaches the email
			// click listener.
			email.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialx = padding = 0;

						scrolling = false;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float dif;
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						if (dif > 20) {
							// The scroll position is different.
							scrolling = true;
						}

						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);

							initialx = currentx = padding = 0;
							return true;
						}
						initialx = currentx = padding = 0;

					}
					return false;
				}
			});
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				emailParams.gravity = Gravity.CENTER_HORIZONTAL;
			}
			if (screenSizeLocal.equals("huge")) {
				emailParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			} else {
				emailParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			}
			email.setBackgroundColor(Color.TRANSPARENT);
			final ImageView emailicon = new ImageView(getActivity());
			emailicon.setId(500);

			RelativeLayout.LayoutParams emailEditorParams;

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				emailEditorParams = new RelativeLayout.LayoutParams(
						(int) (90 * scale), (int) (90 * scale));
				emailEditorParams.setMargins((int) (20 * scale), 0,
						(int) (10 * scale), 0);
			} else {
				emailEditorParams = new RelativeLayout.LayoutParams(
						(int) (60 * scale), (int) (60 * scale));
				emailEditorParams.setMargins(0, 0, (int) (10 * scale), 0);
			}

			emailicon.setImageResource(R.drawable.email_info_button);
			email.addView(emailicon, emailEditorParams);

			final TextView emailtext = new TextView(getActivity());
			RelativeLayout.LayoutParams emailTextParams;

			if (screenSizeLocal.equals("normal")) {
				emailTextParams = new RelativeLayout.LayoutParams(
						(int) (225 * scale), LayoutParams.WRAP_CONTENT);
			} else {
				emailTextParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			emailtext.setText("Email Harbor Fellowship");
			emailtext.setBackgroundColor(Color.TRANSPARENT);
			emailtext.setTypeface(MainActivity.openSans);
			emailtext.setTextColor(Color.parseColor("#333333"));

			if (screenSizeLocal.equals("normal")) {
				emailtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

			}

			if (screenSizeLocal.equals("large")) {
				// Large screens use 31dp for this label instead of the 33dp used by most other
				// labels.
				emailtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 31);
			}

			if (screenSizeLocal.equals("huge")) {
				emailtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);

			}

			emailTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

			emailTextParams.addRule(RelativeLayout.RIGHT_OF, 500);
			email.addView(emailtext, emailTextParams);

			contentLayout.addView(email, emailParams);

			// Horizontal divider.
			divider = new ImageView(getActivity());
			dividerParam = new LinearLayout.LayoutParams(
					(int) (280 * scale), (int) (1 * scale));
			divider.setImageResource(R.drawable.blog_divider);
			dividerParam.gravity = Gravity.CENTER_HORIZONTAL;

			contentLayout.addView(divider, dividerParam);

			final RelativeLayout website = new RelativeLayout(getActivity());
			LinearLayout.LayoutParams websiteParams;
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				websiteParams = new LinearLayout.LayoutParams((int) (.73f * widthCheck),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				websiteParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			websiteParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Wraps the view intent in a chooser, so the user picks the browser on each tap.
			website.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.harborfellowship.example"));
					startActivity(Intent.createChooser(intent,"Open Harbor Fellowship's Website With..."));
					Log.v("Touched Cell", "Tag: " + (Integer) v.getTag());

				}
			});

			// Same swipe logic as the other rows.
			website.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialx = padding = 0;

						scrolling = false;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float dif;
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						if (dif > 20) {
							// The scroll position is different.
							scrolling = true;
						}

						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);

							initialx = currentx = padding = 0;
							return true;
						}
						initialx = currentx = padding = 0;

					}
					return false;
				}
			});
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				websiteParams.gravity = Gravity.CENTER_HORIZONTAL;
			}
			if (screenSizeLocal.equals("huge")) {
				websiteParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			} else {
				websiteParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			}
			website.setBackgroundColor(Color.TRANSPARENT);
			final ImageView webicon = new ImageView(getActivity());
			webicon.setId(500);

			RelativeLayout.LayoutParams webEditorParams;

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				webEditorParams = new RelativeLayout.LayoutParams(
						(int) (90 * scale), (int) (90 * scale));
				webEditorParams.setMargins((int) (20 * scale), 0,
						(int) (10 * scale), 0);
			} else {
				webEditorParams = new RelativeLayout.LayoutParams(
						(int) (60 * scale), (int) (60 * scale));
				webEditorParams.setMargins(0, 0, (int) (10 * scale), 0);
			}

			webicon.setImageResource(R.drawable.website_button_blue_large);
			website.addView(webicon, webEditorParams);

			final TextView webtext = new TextView(getActivity());
			RelativeLayout.LayoutParams webTextParams;
			if (screenSizeLocal.equals("normal")
					|| screenSizeLocal.equals("normal")) {
				webTextParams = new RelativeLayout.LayoutParams((int) (225 * scale), LayoutParams.WRAP_CONTENT);
			} else {
				webTextParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			webtext.setText("Visit Our Website");
			webtext.setBackgroundColor(Color.TRANSPARENT);
			webtext.setTypeface(MainActivity.openSans);
			webtext.setTextColor(Color.parseColor("#333333"));

			if (screenSizeLocal.equals("normal")) {
				webtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

			}

			if (screenSizeLocal.equals("large")) {
				webtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 33);

			}

			if (screenSizeLocal.equals("huge")) {
				webtext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);

			}

			webTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

			webTextParams.addRule(RelativeLayout.RIGHT_OF, 500);
			website.addView(webtext, webTextParams);
			// The website row is added straight after its label, followed by the last divider.
			contentLayout.addView(website, websiteParams);
			// Horizontal divider.
			divider = new ImageView(getActivity());
			dividerParam = new LinearLayout.LayoutParams(
					(int) (280 * scale), (int) (1 * scale));
			divider.setImageResource(R.drawable.blog_divider);
			dividerParam.gravity = Gravity.CENTER_HORIZONTAL;

			contentLayout.addView(divider, dividerParam);

			final RelativeLayout directions = new RelativeLayout(getActivity());
			LinearLayout.LayoutParams directionsParams;
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				directionsParams = new LinearLayout.LayoutParams((int) (.73f * widthCheck),
						LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				directionsParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}
			directionsParams.gravity = Gravity.CENTER_HORIZONTAL;
			// Builds a maps URL with destination coordinates. When the Google Maps package is
			// installed, the intent is pinned to its maps activity; otherwise any app that handles
			// the URL opens it.
			directions.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					String map = "http://maps.google.com?daddr=32.723296, -97.102830";
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(map));

					if (isAppInstalled("com.google.android.apps.maps")) {
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
					}
					startActivity(intent);
				}
			});

			// Same swipe logic as the other rows, attached to the final row of the column.
			directions.setOnTouchListener(new View.OnTouchListener() {
				private int padding = 0, initialx = 0, currentx = 0;

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						initialx = padding = 0;

						scrolling = false;
						initialx = (int) event.getX();

						currentx = (int) event.getX();

						oldScroll = sv.getScrollY()
								/ sv.getLayoutParams().height;

					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						currentx = (int) event.getX();
					}
					if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						scrolling = true;
						initialx = 0;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						float dif;
						scrollPosition = sv.getScrollY()
								/ sv.getLayoutParams().height;
						if ((scrollPosition - oldScroll) < 0) {
							dif = -(scrollPosition - oldScroll);
						} else {
							dif = (scrollPosition - oldScroll);
						}
						if (dif > 20) {
							// The scroll position is different.
							scrolling = true;
						}

						if ((initialx - currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(intent);
							initialx = currentx = padding = 0;
							return true;
						} else if ((-initialx + currentx) > REL_SWIPE_MIN_DISTANCE
								&& scrolling == false) {
							Intent intent = new Intent();
							intent.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(intent);

							initialx = currentx = padding = 0;
							return true;
						}
						initialx = currentx = padding = 0;

					}
					return false;
				}
			});
			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				directionsParams.gravity = Gravity.CENTER_HORIZONTAL;
			}
			if (screenSizeLocal.equals("huge")) {
				directionsParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			} else {
				directionsParams.setMargins((int) (0 * scale),
						(int) (.015 * height), 0, (int) (.015 * height));
			}
			directions.setBackgroundColor(Color.TRANSPARENT);

			final ImageView directionsicon = new ImageView(getActivity());
			directionsicon.setId(500);

			RelativeLayout.LayoutParams directionsEditorParams;

			if (screenSizeLocal.equals("huge")
					|| screenSizeLocal.equals("large")) {
				directionsEditorParams = new RelativeLayout.LayoutParams(
						(int) (90 * scale), (int) (90 * scale));
				directionsEditorParams.setMargins((int) (20 * scale), 0,
						(int) (10 * scale), 0);
			} else {
				directionsEditorParams = new RelativeLayout.LayoutParams(
						(int) (60 * scale), (int) (60 * scale));
				directionsEditorParams.setMargins(0, 0, (int) (10 * scale), 0);
			}

			directionsicon.setImageResource(R.drawable.location_icon_blue_large);
			directions.addView(directionsicon, directionsEditorParams);

			final TextView directionstext = new TextView(getActivity());
			RelativeLayout.LayoutParams directionsTextParams;
			if (screenSizeLocal.equals("normal")) {
				directionsTextParams = new RelativeLayout.LayoutParams(
						(int) (225 * scale), LayoutParams.WRAP_CONTENT);
			} else {
				directionsTextParams = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			}
			directionstext.setText("Get Directions");
			directionstext.setBackgroundColor(Color.TRANSPARENT);
			directionstext.setTypeface(MainActivity.openSans);
			directionstext.setTextColor(Color.parseColor("#333333"));

			if (screenSizeLocal.equals("normal")) {
				directionstext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 23);

			}

			if (screenSizeLocal.equals("large")) {
				// Large screens use 31dp here, as for the email label.
				directionstext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 31);

			}

			if (screenSizeLocal.equals("huge")) {
				directionstext.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 43);

			}

			directionsTextParams.addRule(RelativeLayout.CENTER_VERTICAL);

			directionsTextParams.addRule(RelativeLayout.RIGHT_OF, 500);
			directions.addView(directionstext, directionsTextParams);

			contentLayout.addView(directions, directionsParams);

			// Adding the ScrollView last means the column is complete before it joins the
			// container; the layout pass this triggers no longer reaches the removed listener.
			mainLayout.addView(sv);

		}

	};

	/**
	 * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for a
	 * missing package, which maps to false.
	 */
	private boolean isAppInstalled(String packageName) {
		PackageManager pm = getActivity().getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

}
