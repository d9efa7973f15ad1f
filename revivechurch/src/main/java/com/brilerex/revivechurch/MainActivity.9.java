package com.brilerex.revivechurch;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Hosts the app's screens in one fragment container (R.id.replaceThisSilly) and relays broadcasts
 * from services and fragments to whichever fragment is showing; receivers are unregistered in
 * onPause, so broadcasts sent while paused are not handled here.
 */
public class MainActivity extends FragmentActivity {

	static FacebookFragment facebookFragment;
	static FacebookLoginFragment facebookLoginFragment;
	public static boolean isActive;
	Animation flip;
	Animation flipBack;
	ImageView imageToFlip;
	Variables variables = new Variables();
	private boolean isResumed = false;

	@Override
	public void onPause() {
		super.onPause();

		isActive = false;

		Log.v("On Pause Firing", "On Pause");

		//Saving the sermon notes to shared Prefs
		SharedPreferences sharedPreferences = getBaseContext().getSharedPreferences("mosaicCincyNotes", MODE_PRIVATE);

		// clear() first so notes removed from notesMap do not survive in prefs; commit() writes
		// synchronously, so the save is done before the activity can be killed after pausing.
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.clear();

		for(String key : SermonNotesListFragment.notesMap.keySet())
			editor.putString(key, SermonNotesListFragment.notesMap.get(key));

		editor.commit();

		isResumed = false;

		// Every receiver listed here must have been registered before this runs;
		// unregisterReceiver throws IllegalArgumentException for one that is not registered, so
		// add or remove receivers in pairs with the registration code.
		unregisterReceiver(intentReceiver);
		unregisterReceiver(intentReceiverFacebook);
		unregisterReceiver(intentReceiverVimeo);
		unregisterReceiver(intentReceiverRSS);
		unregisterReceiver(intentReceiverRSSImage);
		unregisterReceiver(intentReceiverVimeoImage);
		unregisterReceiver(intentReceiverPhoto);
		unregisterReceiver(intentReceiverSermon);
		unregisterReceiver(intentReceiverNoSermon);
		unregisterReceiver(intentReceiverFailedSermon);
		unregisterReceiver(intentReceiverSwipeRight);
		unregisterReceiver(intentReceiverSwipeLeft);
		unregisterReceiver(networkStateReceiver);
		unregisterReceiver(intentReceiverSermonChoice);
		unregisterReceiver(intentReceiverSermonSeriesChosen);
		unregisterReceiver(intentReceiverRenewFailed);
		unregisterReceiver(intentReceiverStartServices);
		unregisterReceiver(intentReceiverSermonDetails);
		unregisterReceiver(intentReceiverCalendarLoaded);
		unregisterReceiver(intentReceiverShowCalendar);
		unregisterReceiver(intentReceiverShowAudio);
		unregisterReceiver(intentReceiverShowInfo);
		unregisterReceiver(intentReceiverShowNotes);
		unregisterReceiver(intentReceiverClickedSermonObject);
		unregisterReceiver(intentReceiverSermonNotesList);
		unregisterReceiver(intentReceiverDownloadedSeriesChosen);
		unregisterReceiver(intentReceiverUpdateDownloadStatus);
		unregisterReceiver(intentReceiverDeletedFromDownloads);
		unregisterReceiver(intentReceiverConnectOpenedFromHome);
		unregisterReceiver(intentReceiverReadingOpenedFromHome);
		unregisterReceiver(intentReceiverNotesOpenedFromHome);
		unregisterReceiver(intentReceiverEventsOpenedFromHome);
		unregisterReceiver(intentReceiverLifeGroupsOpenedFromHome);
		unregisterReceiver(intentReceiverPhotosOpenedFromHome);
		unregisterReceiver(intentReceiverGivingOpenedFromHome);
		unregisterReceiver(intentReceiverMediaOpenedFromHome);
		unregisterReceiver(intentReceiverPrayerWallOpenedFromHome);
		unregisterReceiver(intentReceiverClickedPrayerObject);
		unregisterReceiver(intentReceiverPostNewPrayerReply);
		unregisterReceiver(intentReceiverPrayerButtonPressed);
		unregisterReceiver(intentReceiverPostNewPrayer);
		unregisterReceiver(intentReceiverPostNewReply);
		unregisterReceiver(intentReceiverLoadMorePrayers);
		unregisterReceiver(intentReceiverLoadedLifeGroupImage);
		unregisterReceiver(intentReceiverRequestNotesPermission);
		unregisterReceiver(intentReceiverRequestAudioPermission);
		unregisterReceiver(intentReceiverPlayMusic);
		unregisterReceiver(intentReceiverPauseMusic);
		unregisterReceiver(intentReceiverShowMiniPlayer);
		unregisterReceiver(intentReceiverHideMiniPlayer);
		unregisterReceiver(intentReceiverHideMiniPlayerFast);
		unregisterReceiver(intentReceiverUpdateMusicTimes);
		unregisterReceiver(intentReceiverScrubMusic);
		unregisterReceiver(intentReceiverFinishMusicScrub);
		unregisterReceiver(intentReceiverShowPlayer);

		System.gc();
	}

	private BroadcastReceiver intentReceiverSermonNotesList = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The fragment reference may not be set or attached when the broadcast arrives; the
			// exception is swallowed so a stale broadcast does nothing.
			try {
				sermonNotesListFragment.gotTwitterFeed();
			} catch (Exception e) {

			}
		}
	};

	private BroadcastReceiver intentReceiverClickedSermonObject = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				sermonNotesListFragment.clickedRow();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver intentReceiverUpdateDownloadStatus = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				mediaSermonDetails.updateImageStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver intentReceiverReadingOpenedFromHome = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	private BroadcastReceiver intentReceiverShowMiniPlayer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Waits 400ms, matching the flip and mini-player animation lengths, before sliding the
			// player in.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					showMiniPlayer();
				}
			}, 400);
		}
	};

	private BroadcastReceiver intentReceiverHideMiniPlayer = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Hiding gracefully
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideMiniPlayer();
				}
			}, 400);
		}
	};

	private BroadcastReceiver intentReceiverHideMiniPlayerFast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			//Hiding without animation
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					hideMiniPlayerFastAction();
				}
			}, 400);
		}
	};

	private BroadcastReceiver intentReceiverScrubMusic = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MediaPlayerService.scrub();
		}
	};

	private BroadcastReceiver intentReceiverFinishMusicScrub = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MediaPlayerService.finishScrub();
		}
	};

	private BroadcastReceiver intentReceiverUpdateMusicTimes = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				mediaPlayerFragment.updateMusicPlayerTime();
			} catch (Exception e) {
				Log.v("No Player", "Player isn't showing");
			}
		}
	};

	private BroadcastReceiver intentReceiverSermon = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Clears the flag on SermonService so a later request can start a new retrieval.
			SermonService.retrievingSermon = false;
		}
	};

	private BroadcastReceiver intentReceiverSermonChoice = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("Use YouVersion", "Scipt not working, Bypassing");
			startService(new Intent(getBaseContext(), SermonService.class));
		}
	};

	private BroadcastReceiver intentReceiverVimeo = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				vimeoFragment.refreshVideos();
			} catch (Exception e) {
				Log.v("Vimeo View Closed", "Not opened to won't refresh");
			}
		}
	};

	private BroadcastReceiver intentReceiverRSS = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				mediaFragment.refreshPlayer();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver intentReceiverVimeoImage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				vimeoFragment.changeImages();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private BroadcastReceiver intentReceiverLoadedLifeGroupImage = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				lifeGroupFragment.changeImages();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	public void facebookPressed(View view) {

		// flippingSocial blocks a second tap until both 400ms delays have run (about 800ms), so
		// two fragment replacements and flip animations cannot overlap.
		if (!flippingSocial) {
			flippingSocial = true;
			facebookShowing = true;

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);

			// Not logged in yet sends the user to the login fragment; loggingIntoFacebook records
			// which of the two was shown.
			if (!variables.loggedIntoFacebook) {
				variables.loggingIntoFacebook = true;
				transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
				FacebookLoginFragment.hideTwitterButton = false;
			} else {
				variables.loggingIntoFacebook = false;
				transaction.replace(R.id.replaceThisSilly, facebookFragment);
			}

			transaction.commit();

			// The flip-back animation starts only after the fragment transaction's slide animation
			// has had 400ms to play.
			imageToFlip.postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.flippingImage2).startAnimation(flipBack);

					imageToFlip.postDelayed(new Runnable() {
						@Override
						public void run() {
							flippingSocial = false;
							imageToFlip.setVisibility(View.VISIBLE);
						}
					}, 400);

				}
			}, 400);
		}
	}

	public void twitterLoginPressed(View view) {

		authenticatingTwitter = true;

		final ImageView twitterBackground = (ImageView) findViewById(R.id.twitterLoginProgressBackground);
		final ProgressBar twitterSpinner = (ProgressBar) findViewById(R.id.loadingTwitterLoginSpinner);

		twitterBackground.setVisibility(View.VISIBLE);
		twitterSpinner.setVisibility(View.VISIBLE);

		new TwitterLoginTask().execute(view);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent is set and then replaced by an empty one, so later getIntent() calls
		// never see this intent's extras or data again.
		setIntent(intent);
		setIntent(new Intent());
	}

	public void twitterPressed(View view) {

		if (!flippingSocial) {

			flippingSocial = true;
			facebookShowing = false;

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);

			variables.loggingIntoFacebook = false;

			// Without a prior Twitter login the login fragment is shown instead of the feed.
			if (hasLoggedIntoTwitter) {
				transaction.replace(R.id.replaceThisSilly, socialFragment);
			} else {
				transaction.replace(R.id.replaceThisSilly, twitterLoginFragment);
			}

			transaction.commit();

			imageToFlip2.postDelayed(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.flippingImage).startAnimation(flip);

					imageToFlip2.postDelayed(new Runnable() {
						@Override
						public void run() {
							flippingSocial = false;
							imageToFlip2.setVisibility(View.VISIBLE);
						}
					}, 400);

				}
			}, 400);
		}
	}

	public void logTest(View view) {
		variables.loggingIntoFacebook = true;

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
		transaction.commit();
	}

	public void playPodcast(View view) {
		mediaFragment.playPressed();
	}

	public void backToSermonDetailsPressed(View view) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
		transaction.replace(R.id.replaceThisSilly, mediaSermonDetails);
		transaction.commit();

		photosShowing = false;
		sermonShowing = false;
		infoShowing = false;
		podcastsShowing = true;
		playingSermon = false;
	}

	public void showMediaPlayer(View view) {

		try {
			sameSong = true;

			LinearLayout tabBarHolder = (LinearLayout) findViewById(R.id.tabBarLinearLayout);

			for (int i = 0; i < tagContents.size(); i++) {
				ImageView imageView = (ImageView) tabBarHolder.findViewWithTag(i);

				// Each tagContents entry is an int array: index 1 is compared to 3 to choose
				// between the drawable at index 3 and the one at index 2. Assumes every tab index
				// has a view tagged with its Integer index in the tab bar, otherwise
				// setImageResource throws and the catch skips the player transaction.
				if (tagContents.get(i)[1] == 3)
					imageView.setImageResource(tagContents.get(i)[3]);
				else
					imageView.setImageResource(tagContents.get(i)[2]);
			}

			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
			transaction.replace(R.id.replaceThisSilly, mediaPlayerFragment);
			transaction.commit();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMiniPlayer() {
		showingMiniPlayer = true;
		((ImageView) findViewById(R.id.playPauseMiniPlayer)).setImageResource(R.drawable.audio_pause_button_white);

		final RelativeLayout miniPlayer = (RelativeLayout) findViewById(R.id.miniPlayer);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				// Density converts the dp heights to pixels; tablets use a 10dp taller player.
				float scale = getResources().getDisplayMetrics().density;

				int playerHeight = isTablet ? 70 : 60;

				// Slides the bottom margin up from -10dp to the player height
				View v = findViewById(R.id.miniPlayer);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// Worked numbers at density 2.0 on a phone: the margin runs from 0 - 20 = -20px at
				// the start to 120 - 20 = 100px at the end; (int) casts truncate each part
				// separately, so a half-pixel density can be off by one pixel.
				lp.bottomMargin = (int)((int)(playerHeight * scale) * interpolatedTime) - (int)(10 * scale);
				v.setLayoutParams(lp);
			}
		};

		a.setDuration(400);
		miniPlayer.startAnimation(a);
	}

	public void hideMiniPlayer() {

		showingMiniPlayer = false;

		final RelativeLayout miniPlayer = (RelativeLayout) findViewById(R.id.miniPlayer);

		Animation a = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				float scale = getResources().getDisplayMetrics().density;

				int playerHeight = 50;
				if (isTablet) playerHeight = 60;

				View v = findViewById(R.id.miniPlayer);
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) v.getLayoutParams();
				// At density 2.0 on a phone the margin goes from 100px down to 100 - 120 = -20px,
				// ending at the same -10dp that hideMiniPlayerFastAction sets directly. This base
				// height (50/60) differs from showMiniPlayer's (60/70), so the start value is not
				// where showMiniPlayer left off.
				lp.bottomMargin = (int)(playerHeight * scale) - (int)((int)((playerHeight + 10) * scale) *
						interpolatedTime);
				v.setLayoutParams(lp);
			}
		};

		a.setDuration(400);
		miniPlayer.startAnimation(a);
	}

	public void hideMiniPlayerFastAction() {
		float scale = this.getResources().getDisplayMetrics().density;
		View miniPlayer = MainActivity.this.findViewById(R.id.miniPlayer);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) miniPlayer.getLayoutParams();
		// Same resting value the animated hide ends at, so either hide path leaves the player in
		// the same place.
		lp.bottomMargin = (int) (-10 * scale);
		miniPlayer.setLayoutParams(lp);
	}

	public void killPlayer(View view) {
		playingMusic = false;
		hideMiniPlayer();
		stopService(new Intent(getBaseContext(), MediaPlayerService.class));
	}

	public void pausePlayMiniPlayer(View view) {
		ImageView imageView = (ImageView) findViewById(R.id.playPauseMiniPlayer);
		Intent intent = new Intent();

		// The paused position is taken from the current time, so a later PLAY_MUSIC resumes from
		// where playback stopped. The broadcast action strings must match the receivers for
		// PAUSE_MUSIC and PLAY_MUSIC.
		if (playingMusic) {
			musicPlayerPausedTime = musicPlayerCurrentTime;
			playingMusic = false;
			imageView.setImageResource(R.drawable.audio_play_button_white);
			intent.setAction("PAUSE_MUSIC");
		} else {
			sameSong = true;
			playingMusic = true;
			imageView.setImageResource(R.drawable.audio_pause_button_white);
			intent.setAction("PLAY_MUSIC");
		}

		MainActivity.getContext().sendBroadcast(intent);
	}

	public void playPressed(View view) {
		mediaPlayerFragment.playPressedMusic();
	}

	public void rewindPressed(View view) {
		jumpedTimes = true;

		// Steps back 15 seconds (15000ms) and clamps at 0; e.g. at 9000ms the result is 0, not
		// -6000.
		musicPlayerCurrentTime -= 1000 * 15;
		if (musicPlayerCurrentTime < 0)
			musicPlayerCurrentTime = 0;
		musicPlayerPausedTime = musicPlayerCurrentTime;

		MediaPlayerService.jumpTo();
	}

	public void fastForwardPressed(View view) {
		jumpedTimes = true;

		// Steps forward 30 seconds (30000ms); nothing here clamps against the track length, so any
		// upper bound is left to MediaPlayerService.jumpTo.
		musicPlayerCurrentTime += 1000 * 30;
		if (musicPlayerCurrentTime < 0)
			musicPlayerCurrentTime = 0;
		musicPlayerPausedTime = musicPlayerCurrentTime;

		MediaPlayerService.jumpTo();
	}

	public void createPrayerPressed(View view) {

		// Flagged devices get an explanatory dialog and never reach the prayer-building fragment.
		if (MainActivity.bannedPrayerDevice) {

			ContextThemeWrapper ctw;

			// Holo dialog theme from API 11 on, the older light theme below it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			else
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

			AlertDialog.Builder popUp = new AlertDialog.Builder(ctw);
			popUp.setCancelable(true);
			popUp.setTitle("You Cannot Post");
			popUp.setMessage("Your device has been flagged so you cannot post prayer requests. If you believe this was an error then please contact church staff.");
			popUp.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			popUp.create().show();

			return;

		}

		// Posting is refused until the prayer wall has loaded at least one result, whether the
		// list is null or empty.
		if (prayerResults == null || prayerResults.size() == 0) {

			ContextThemeWrapper ctw;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
			else
				ctw = new ContextThemeWrapper(this, android.R.style.Theme_Light_NoTitleBar);

			AlertDialog.Builder popUp = new AlertDialog.Builder(ctw);
			popUp.setCancelable(true);
			popUp.setTitle("Still Loading Prayers");
			popUp.setMessage("Please wait until the prayer wall has loaded before posting a request or praise.");
			popUp.setNegativeButton("Close", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			popUp.create().show();

			return;
		}

		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
		transaction.replace(R.id.replaceThisSilly, buildingPrayerFragment);
		transaction.commit();

		photosShowing = false;
		sermonShowing = false;
		infoShowing = false;
		podcastsShowing = false;
		playingSermon = false;
	}

	public void backToPrayerWallPressed(View view) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
		transaction.replace(R.id.replaceThisSilly, prayerFragment);
		transaction.commit();

		photosShowing = false;
		sermonShowing = false;
		infoShowing = false;
		podcastsShowing = false;
		playingSermon = false;
	}

	public void reloadPrayersPressed(View view) {
		try {
			// Cleared before reloading so paging starts over instead of treating the list as
			// complete.
			loadedAllPrayers = false;
			prayerFragment.reloadPrayers();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();

	}

	/**
	 * Reads the MediaStore orientation column for the image; returns -1 unless exactly one row
	 * matches. The cursor is never closed here and a null cursor from query throws on getCount.
	 */
	public static int getOrientation(Context context, Uri photoUri) {
		Cursor cursor = context.getContentResolver().query(photoUri,
				new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);

		if (cursor.getCount() != 1) {
			return -1;
		}

		cursor.moveToFirst();
		return cursor.getInt(0);
	}
}
