package com.brilerex.revivechurch;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.List;

@SuppressWarnings({ "deprecation", "unused" })
public class MainActivity extends FragmentActivity {
	
	boolean facebookShowing = false;
	boolean socialShowing = false;
	boolean podcastsShowing = false;
	boolean infoShowing = false;
	
	public static boolean hasLoggedIntoTwitter = false;
	
	public List<Object> tabList;
	boolean secondTransaction = false;
	
	ImageView imageToFlip, imageToFlip2;
	Animation moveFlipperUp, moveFlipperDown;
	
	public String currentTab;
	
	Variables variables = new Variables();
	
	static PhotoFragment photoFragment;
	static SocialFragment socialFragment;
	static TwitterLoginFragment twitterLoginFragment;
	static FacebookLoginFragment facebookLoginFragment;
	static FacebookFragment facebookFragment;
	static MediaFragment mediaFragment;
	static InfoFragment infoFragment;
	public static CalendarListFragment calendarListFragment;
	
	public static List<Integer[]> tagContents;
	
	boolean flippingSocial = false;
	
	static boolean hasPhone;
	public static boolean photosShowing = false;
	public static boolean sermonShowing = false;
	public static boolean isTablet = false;
	public static boolean playingSermon = false;
	public static boolean noSermonAvailable = false;
	public static boolean sermonsInSeriesShowing;
	// Handles a swipe-right broadcast by moving to the tab before currentTab in tabList. When
	// currentTab is the first entry, it wraps to the last one. Every branch ends with break
	// current, so at most one tab switch happens per broadcast.
	private BroadcastReceiver intentReceiverSwipeRight = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			Log.v("Received Swipe", "Passed Swipe Right");

			boolean foundTab = false;
			current:
				for (int i = 0; i < tabList.size(); i++) {
					// tabList entries are compared by their String.valueOf form, so currentTab
					// must hold exactly the text stored in tabList. If no entry matches, nothing
					// happens.
					if (String.valueOf(tabList.get(i)).equals(currentTab) && !foundTab) {
						int previousTab = 0;
						// Wrap-around example: with five tabs and currentTab at index 0,
						// previousTab becomes 4.
						if (i == 0) {
							previousTab = tabList.size() - 1;
						} else {
							previousTab = i - 1;
						}
						// This check runs before the plain "Sermon" check below. The dialog should
						// only appear when no sermon exists and none is still being fetched. While
						// SermonService.retrievingSermon is true, the swipe falls through to the
						// silent "Sermon" break instead.
						if (noSermonAvailable && !SermonService.retrievingSermon && tabList.get(previousTab).equals("Sermon")) {

							ContextThemeWrapper wrap;
							// Holo dialog themes need API 11 or later, so older devices get the
							// plain light theme instead.
							if (Build.VERSION.SDK_INT >= 11) {
								wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
							} else {
								wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
							}

							AlertDialog.Builder b = new AlertDialog.Builder(wrap);
							b.setCancelable(true);
							b.setTitle("There are currently no Live sermons.");
							b.setNegativeButton("Close", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}	
							});
							final AlertDialog d = b.create();
							d.show();
							break current;
						}
						// A swipe onto "Sermon" only stops the loop. It changes no tab, fragment
						// or flags here.
						if (tabList.get(previousTab).equals("Sermon")) {
							break current;
						} else if (tabList.get(previousTab).equals("Vimeo")) { //Calendar
							// flippingSocial guards against starting a new transition while the
							// social flipper animation is still running. When it is set, the swipe
							// is ignored, although the loop still breaks.
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;
								// The first time this branch runs, defaultImage is left alone and
								// only secondTransaction is set. From the second time on, the
								// placeholder image is cleared and hidden.
								if (secondTransaction == false) {
									secondTransaction = true;
								} else {
									ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
									defaultImage.setImageDrawable(null);
									defaultImage.setVisibility(View.GONE);
								}								
								
								currentTab = "Vimeo";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								// Tab icons are found by view tag equal to their list index, so
								// llTab must hold one ImageView tagged 0..size-1 for each
								// tagContents entry, or iv is null. In each entry, element 1 is
								// compared with this branch's own constant. Element 3 is used for
								// the matching (selected) tab and element 2 for every other tab.
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 8) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								// Every branch uses the same enter and exit animations and
								// replaces the single container R.id.replaceThisSilly. As a
								// result, only one tab fragment is ever attached there.
								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								transaction.replace(R.id.replaceThisSilly, calendarListFragment);
								
								transaction.commit();

								// These showing flags are shared with other code and must be reset
								// on every switch. Only the flag for the destination tab is left
								// true.
								photosShowing = false;
								sermonShowing = false;
								infoShowing = false;
								podcastsShowing = false;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								// Leaving the social tab slides whichever flipper is up back down.
								// facebookShowing chooses the image: imageToFlip for Facebook,
								// imageToFlip2 otherwise.
								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										// Both steps wait 400 ms. The first delay lets the
										// fragment animation start before the flipper moves. The
										// second matches the slide-down, after which the image is
										// hidden and flippingSocial is cleared.
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									}
								}
							}
							break current;
						} else if (tabList.get(previousTab).equals("Social")) {
							// Swiping onto Social while it is already showing does nothing.
							// socialShowing is set before the flippingSocial check, so it becomes
							// true even when the flip is skipped.
							if (!socialShowing) {
								socialShowing = true;
								if (!flippingSocial) {
									variables.loggingIntoFacebook = false;
									// imageToFlip is hidden first, so the flipper chosen below
									// always starts from a known state.
									imageToFlip.setVisibility(View.GONE);
									
									ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
									defaultImage.setImageDrawable(null);
									defaultImage.setVisibility(View.GONE);
									
									currentTab = "Social";

									LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
									for (int index = 0; index < tagContents.size(); index++) {
										ImageView iv = (ImageView) llTab.findViewWithTag(index);
										if (tagContents.get(index)[1] == 2) {
											iv.setImageResource(tagContents.get(index)[3]);
										} else {
											iv.setImageResource(tagContents.get(index)[2]);
										}
									}									

									FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
									transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
									// Fragment choice order: a Twitter login wins over a Facebook
									// login. If neither is logged in, the Twitter login screen is
									// shown.
									if (hasLoggedIntoTwitter) {
										transaction.replace(R.id.replaceThisSilly, socialFragment);
									} else if (variables.loggedIntoFacebook) {
										transaction.replace(R.id.replaceThisSilly, facebookFragment);
									} else {
										transaction.replace(R.id.replaceThisSilly, twitterLoginFragment);
									}
									
									transaction.commit();

									photosShowing = false;
									sermonShowing = false;	
									sermonsInSeriesShowing = false;
									playingSermon = false;

									// The flipper shown has to match the fragment chosen above.
									// The Facebook flipper is used only when Facebook is the
									// source, meaning no Twitter login and Facebook logged in.
									if (!hasLoggedIntoTwitter && variables.loggedIntoFacebook) {
										facebookShowing = true;
										// Slide-up sequence: after 400 ms the image is made
										// visible and animated up. After another 400 ms
										// flippingSocial is cleared, and the image is left
										// visible.
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												imageToFlip.setVisibility(View.VISIBLE);
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperUp);
												imageToFlip.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip.setVisibility(View.VISIBLE);
													}
												}, 400);
											}
										}, 400);
									} else {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												imageToFlip2.setVisibility(View.VISIBLE);
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperUp);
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
							}
							break current;
						} else if (tabList.get(previousTab).equals("Media")) { //Podcasts
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;
								
								ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
								defaultImage.setImageDrawable(null);
								defaultImage.setVisibility(View.GONE);
								
								currentTab = "Media";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 3) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								// Media is the only branch here that sets podcastsShowing to true.
								transaction.replace(R.id.replaceThisSilly, mediaFragment);
								transaction.commit();

								photosShowing = false;
								sermonShowing = false;	
								infoShowing = false;
								podcastsShowing = true;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									}
								}
							}
							break current;
						} else if (tabList.get(previousTab).equals("Blog")) {
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;
								
								ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
								defaultImage.setImageDrawable(null);
								defaultImage.setVisibility(View.GONE);
								
								currentTab = "Blog";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 4) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								// The Blog tab reuses the same socialFragment instance that the
								// Social tab shows.
								transaction.replace(R.id.replaceThisSilly, socialFragment);
								transaction.commit();

								photosShowing = false;
								sermonShowing = false;	
								infoShowing = false;
								podcastsShowing = false;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									}
								}
							}
							break current;
						} else if (tabList.get(previousTab).equals("Photo")) { //Photos
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;
								
								ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
								defaultImage.setImageDrawable(null);
								defaultImage.setVisibility(View.GONE);
								
								currentTab = "Photo";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 5) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								// Photos need a Facebook login. Without one, the login fragment is
								// shown and loggingIntoFacebook stays true, unlike in the other
								// branches. FacebookLoginFragment.hideTwitterButton is a static
								// flag set here so that screen offers only Facebook.
								if (variables.loggedIntoFacebook) {
									variables.loggingIntoFacebook = false;
									transaction.replace(R.id.replaceThisSilly, photoFragment);
								} else {
									variables.loggingIntoFacebook = true;
									transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
									FacebookLoginFragment.hideTwitterButton = true;
								}
								
								transaction.commit();
								// photosShowing is set even when the login screen is shown instead
								// of the photos.
								photosShowing = true;
								sermonShowing = false;	
								infoShowing = false;
								podcastsShowing = false;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									}
								}
							}
							break current;
						} else if (tabList.get(previousTab).equals("Info")) { //Info
							// Info is the only branch that sets infoShowing to true.
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;

								ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
								defaultImage.setImageDrawable(null);
								defaultImage.setVisibility(View.GONE);
								
								currentTab = "Info";

								LinearLayout llTab = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
								for (int index = 0; index < tagContents.size(); index++) {
									ImageView iv = (ImageView) llTab.findViewWithTag(index);
									if (tagContents.get(index)[1] == 6) {
										iv.setImageResource(tagContents.get(index)[3]);
									} else {
										iv.setImageResource(tagContents.get(index)[2]);
									}
								}

								FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
								transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
								transaction.replace(R.id.replaceThisSilly, infoFragment);
								transaction.commit();

								photosShowing = false;
								sermonShowing = false;	
								infoShowing = true;
								podcastsShowing = false;
								sermonsInSeriesShowing = false;
								playingSermon = false;

								if (socialShowing) {
									socialShowing = false;

									if (!facebookShowing) {
										imageToFlip2.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage2);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip2.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip2.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									} else {
										facebookShowing = false;
										imageToFlip.postDelayed(new Runnable() {
											@Override
											public void run() {
												View flipper = (View) findViewById(R.id.flippingImage);
												flipper.startAnimation(moveFlipperDown);
												imageToFlip.postDelayed(new Runnable() {
													@Override
													public void run() {
														flippingSocial = false;
														imageToFlip.setVisibility(View.GONE);
													}
												}, 400);
											}
										}, 400);
									}
								}
							}
							break current;
						} else if (tabList.get(previousTab).equals("Giving")) { //Giving
							// Giving opens a dialog instead of switching fragments. currentTab,
							// the tab icons and the showing flags stay as they were, so the next
							// swipe still starts from the same tab.
							if (!flippingSocial) {
								variables.loggingIntoFacebook = false;

								// The text-message option is offered only on a phone that is not a
								// tablet. Every other device gets just the website option.
								if (hasPhone && !isTablet) {
									ContextThemeWrapper wrap;
									if (Build.VERSION.SDK_INT >= 11) {
										wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
									} else {
										wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
									}

									AlertDialog.Builder b = new AlertDialog.Builder(wrap);
									b.setCancelable(true);
									b.setTitle("Choose How To Give");
									b.setMessage("\"Smart Giving\" allows giving by simply sending a text message.\n\n" +
											"\"Website\" will open the Grace Chapel giving page in a browser window.");
									// Each button dismisses the dialog before starting the
									// external activity.
									b.setPositiveButton("Smart Giving", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent sms = new Intent("android.intent.action.SENDTO",
													Uri.parse("sms:5555550100"));
											startActivity(sms);
										}	
									});
									b.setNeutralButton("Website", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent website = new Intent("android.intent.action.VIEW", 
													Uri.parse("http://www.easytithe.com/examplechapel"));
											startActivity(website);
										}	
									});
									b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}	
									});
									final AlertDialog d = b.create();
									d.show();
								} else {
									ContextThemeWrapper wrap;
									if (Build.VERSION.SDK_INT >= 11) {
										wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
									} else {
										wrap = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
									}

									AlertDialog.Builder b = new AlertDialog.Builder(wrap);
									b.setCancelable(true);
									b.setTitle("Visit Grace Chapel's Giving Page?");
									b.setPositiveButton("Give", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											Intent website = new Intent("android.intent.action.VIEW", 
													Uri.parse("http://www.easytithe.com/examplechapel"));
											startActivity(website);
										}	
									});
									b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}	
									});
									final AlertDialog d = b.create();
									d.show();
								}

								// This break sits inside the flippingSocial check. If a flip is
								// running, control falls through to foundTab = true.
								break current;

							} //Statement if flipping social
						}
						// This line is reached only when the previous tab matches none of the
						// names above, or on the Giving flip case. Setting foundTab stops any
						// later entry equal to currentTab from being handled a second time.
						foundTab = true;
					}
				}
		}
	};
}
