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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import java.util.List;

public class MainActivity extends FragmentActivity {
	
	ImageView imageToFlip;
	ImageView imageToFlip2;
	static boolean hasPhone;
	public static boolean isTablet;	
	public static boolean photosShowing = false;
	public static boolean sermonShowing;
	boolean flippingSocial = false;
	boolean facebookShowing = false;
	boolean socialShowing = false;
	boolean podcastsShowing = false;
	boolean infoShowing = false;
	public static boolean sermonsInSeriesShowing = false;
	boolean secondTransaction = false;
	public static boolean playingSermon = false;
	
	public String currentTab;
	
	Variables variables = new Variables();
	
	public List<Object> tabList;
	
	public static List<Integer[]> tagContents;
	
	public static boolean noSermonAvailable;
	
	public static boolean hasLoggedIntoTwitter = false;
	
	Animation moveFlipperUp;
	Animation moveFlipperDown;
	
	static PhotoFragment photoFragment;
	static TwitterLoginFragment twitterLoginFragment;
	static MediaFragment mediaFragment;
	static FacebookFragment facebookFragment;
	public static CalendarListFragment calendarListFragment;
	static InfoFragment infoFragment;
	static SocialFragment socialFragment;
	static FacebookLoginFragment facebookLoginFragment;
	
	// Moves to the next tab in tabList, wrapping around to the first one.
	private BroadcastReceiver intentReceiverSwipeLeft = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	// Once the current tab has been handled, this flag stops the loop. Without it, the
        	// loop would match the newly set currentTab at a later index and advance a second time
        	// in the same swipe.
        	boolean skipItem = false;
    		
    		for (int i = 0; i < tabList.size(); i++) {
    			// Entries are compared through String.valueOf because tabList holds Objects. A
    			// null entry becomes "null" and never matches a real tab name.
    			if (String.valueOf(tabList.get(i)).equals(currentTab) && !skipItem) {
    				
    				int newItem;
    				
    				// For example, with five tabs and currentTab at index 4, newItem becomes 0.
    				if (i == (tabList.size() - 1)) {
    					newItem = 0;
    				} else {
    					newItem = i + 1;
    				}
    				
    				// The "no live sermons" dialog is shown only while no fetch is in progress.
    				// While SermonService is still retrieving, nothing happens for the Sermon tab
    				// and currentTab stays the same.
    				if (noSermonAvailable && !SermonService.retrievingSermon && tabList.get(newItem).equals("Sermon")) {
    					
    					AlertDialog.Builder builder;
    					
    					// The Holo dialog theme exists only from Honeycomb on, so older devices
    					// fall back to the plain light theme.
    					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    						builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    					}else {
    						builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
    					}
    					
    					builder.setCancelable(true);
						builder.setTitle("There are currently no Live sermons.");
						builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog, int which) {
						        dialog.dismiss();
						    }
						});

						AlertDialog dialog = builder.create();
						
						dialog.show();
						// This is the only branch that leaves the loop early. Every other branch
						// relies on skipItem instead.
						break;
    					
    				} else if (tabList.get(newItem).equals("Vimeo")) {
    					// While a social flip animation is running, every branch except Social
    					// does nothing. The swipe is then dropped without changing currentTab.
    					if (!flippingSocial) {
    						variables.loggingIntoFacebook = false;
    						
    						// The first switch to Vimeo keeps the default background image. Only
    						// later switches to Vimeo clear and hide it.
    						if (!secondTransaction) {
    							secondTransaction = true;
    						} else {
    							ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
	    		    			bgImage.setImageDrawable(null);
	    		    			bgImage.setVisibility(View.GONE);
    						}
							
    						currentTab = "Vimeo";
    						
    						LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
    		    			ImageView currentView;
    		    			
    		    			// Each tab-bar icon is found by its index tag n. The entry whose [1]
    		    			// equals this tab's code, 8 here, gets the [3] image and all others
    		    			// get the [2] image. Every tag 0 to size-1 must exist in the tab bar,
    		    			// or currentView is null.
    		    			for (int n = 0; n < tagContents.size(); n++) {
    		    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
    		    				if (tagContents.get(n)[1] == 8) {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
    		    				} else {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
    		    				}
    		    			}   			
    		    			
    		    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        					fragmentTransaction.replace(R.id.replaceThisSilly, calendarListFragment);
    		    			fragmentTransaction.commit();
        					
    						// These static flags are read elsewhere to know which screen is up.
    						// Each branch sets only its own flag to true and clears the others it
    						// owns.
    						photosShowing = false;
    						sermonShowing = false;
    						infoShowing = false;
    						podcastsShowing = false;
    						sermonsInSeriesShowing = false;
    						playingSermon = false;
    						// Leaving Social slides the social flipper image back down. Whichever
    						// of the two images was raised is the one lowered: imageToFlip for
    						// Facebook, imageToFlip2 otherwise.
    						if (socialShowing) {
    							socialShowing = false;
    							if (!facebookShowing) {
    								// The two nested delays of 400 ms each start the down
    								// animation at 400 ms and hide the view at 800 ms.
    								// flippingSocial returns to false only at the 800 ms mark.
    								imageToFlip2.postDelayed(new Runnable() {
    									public void run() {
    										findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
    										imageToFlip2.postDelayed(new Runnable() {
    											public void run() {
    												flippingSocial = false;
    												imageToFlip2.setVisibility(View.GONE);
    											}
    										}, 400);
    									}
    								}, 400);
    							}else {
    								facebookShowing = false;
    								imageToFlip.postDelayed(new Runnable() {
    									public void run() {
    										findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
    										imageToFlip.postDelayed(new Runnable() {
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
					} else if (tabList.get(newItem).equals("Social")) {
						// socialShowing is set before the flippingSocial check. If a flip is still
						// running, the flag becomes true without the Social screen being shown.
						if (!socialShowing) {
							socialShowing = true;
	        				if (!flippingSocial) {
	        					variables.loggingIntoFacebook = false;
	        					
	        					// The Facebook flipper is hidden first so only the image chosen
	        					// below is raised.
	        					imageToFlip.setVisibility(View.GONE);
	        					
	        	    			ImageView bgImage3 = (ImageView) findViewById(R.id.defaultImage);
	    		    			bgImage3.setImageDrawable(null);
	    		    			bgImage3.setVisibility(View.GONE);
	        					
	    						currentTab = "Social";
	    						
	        					LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
	        	    			ImageView currentView;
	        	    			
	        	    			for (int n = 0; n < tagContents.size(); n++) {
	        	    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
	        	    				if (tagContents.get(n)[1] == 2) {
	        	    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
	        	    				} else {
	        	    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
	        	    				}
	        	    			}        
	        	    			
	        	    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            					// A Twitter login takes priority over a Facebook login. With
            					// neither login, the Twitter login screen is shown.
            					if (hasLoggedIntoTwitter) {
	            					fragmentTransaction.replace(R.id.replaceThisSilly, socialFragment);
            					} else if (variables.loggedIntoFacebook) {
	        	    				fragmentTransaction.replace(R.id.replaceThisSilly, facebookFragment);
	        	    			} else {
	            					fragmentTransaction.replace(R.id.replaceThisSilly, twitterLoginFragment);
	        	    			}
	        	    			fragmentTransaction.commit();
	        	    			
	        					// infoShowing and podcastsShowing are not cleared here, unlike in
	        					// the other branches.
	        					photosShowing = false;
	        					sermonShowing = false;
	        					sermonsInSeriesShowing = false;
	        					playingSermon = false;
	        					
	        					// facebookShowing records which flipper image was raised, so
	        					// leaving Social later lowers the same one.
	        					if (!hasLoggedIntoTwitter && variables.loggedIntoFacebook) {
	        						facebookShowing = true;
	        						// The image is made visible before the up animation starts 400
	        						// ms later. The second VISIBLE at 800 ms only ends the flip by
	        						// clearing flippingSocial.
	        						imageToFlip.postDelayed(new Runnable() {
			        					  public void run() {
			        						  imageToFlip.setVisibility(View.VISIBLE);
			        						  findViewById(R.id.flippingImage).startAnimation(moveFlipperUp);
			        							imageToFlip.postDelayed(new Runnable() {
			        								    public void run() {
			        								    	flippingSocial = false;
			        								    	imageToFlip.setVisibility(View.VISIBLE);
			        								    }
			        								  }, 400);
			        					  }
			        					}, 400);
	        					} else {
	        						imageToFlip2.postDelayed(new Runnable() {
		        						  public void run() {
		        							imageToFlip2.setVisibility(View.VISIBLE);
		        							findViewById(R.id.flippingImage2).startAnimation(moveFlipperUp);
		        								imageToFlip2.postDelayed(new Runnable() {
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
					} else if (tabList.get(newItem).equals("Media")) {
    					if (!flippingSocial) {
    						variables.loggingIntoFacebook = false;
    						
    		    			ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
    		    			bgImage.setImageDrawable(null);
    		    			bgImage.setVisibility(View.GONE);
    						
    						currentTab = "Media";
    						
    						LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
    		    			ImageView currentView;
    		    			
    		    			for (int n = 0; n < tagContents.size(); n++) {
    		    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
    		    				if (tagContents.get(n)[1] == 3) {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
    		    				} else {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
    		    				}
    		    			}   			
    		    			
    		    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();	
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
    		    			fragmentTransaction.replace(R.id.replaceThisSilly, mediaFragment);
    		    			fragmentTransaction.commit();
    		    			
    						photosShowing = false;
    						sermonShowing = false;
    						infoShowing = false;
    						// Media is tracked through podcastsShowing.
    						podcastsShowing = true;
    						sermonsInSeriesShowing = false;
    						playingSermon = false;
    						if (socialShowing) {
    							socialShowing = false;
    							if (!facebookShowing) {
    								imageToFlip2.postDelayed(new Runnable() {
    									public void run() {
    										findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
    										imageToFlip2.postDelayed(new Runnable() {
    											public void run() {
    												flippingSocial = false;
    												imageToFlip2.setVisibility(View.GONE);
    											}
    										}, 400);
    									}
    								}, 400);
    							}else {
    								facebookShowing = false;
    								imageToFlip.postDelayed(new Runnable() {
    									public void run() {
    										findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
    										imageToFlip.postDelayed(new Runnable() {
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
					} else if (tabList.get(newItem).equals("Blog")) {
    					if (!flippingSocial) {
    						variables.loggingIntoFacebook = false;
    						
    		    			ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
    		    			bgImage.setImageDrawable(null);
    		    			bgImage.setVisibility(View.GONE);
    						
    						currentTab = "Blog";
    						
    						LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
    		    			ImageView currentView;
    		    			
    		    			for (int n = 0; n < tagContents.size(); n++) {
    		    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
    		    				if (tagContents.get(n)[1] == 4) {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
    		    				} else {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
    		    				}
    		    			}   			
    		    			
    		    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
    		    			// Blog reuses socialFragment, the same instance the Social tab shows
    		    			// after a Twitter login.
    		    			fragmentTransaction.replace(R.id.replaceThisSilly, socialFragment);
    		    			fragmentTransaction.commit();
    		    			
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
    									public void run() {
    										findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
    										imageToFlip2.postDelayed(new Runnable() {
    											public void run() {
    												flippingSocial = false;
    												imageToFlip2.setVisibility(View.GONE);
    											}
    										}, 400);
    									}
    								}, 400);
    							}else {
    								facebookShowing = false;
    								imageToFlip.postDelayed(new Runnable() {
    									public void run() {
    										findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
    										imageToFlip.postDelayed(new Runnable() {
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
					} else if (tabList.get(newItem).equals("Photo")) {
    					if (!flippingSocial) {
    						variables.loggingIntoFacebook = false;
    						
    		    			ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
    		    			bgImage.setImageDrawable(null);
    		    			bgImage.setVisibility(View.GONE);
    						
    						currentTab = "Photo";
    						
    						LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
    		    			ImageView currentView;
    		    			
    		    			for (int n = 0; n < tagContents.size(); n++) {
    		    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
    		    				if (tagContents.get(n)[1] == 5) {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
    		    				} else {
    		    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
    		    				}
    		    			}   			
    		    			
    		    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        					// Without a Facebook login, Photo shows the Facebook login screen with
        					// its Twitter button hidden. loggingIntoFacebook stays true only in
        					// this case and is cleared by the next tab switch.
        					if (!variables.loggedIntoFacebook) {
        						variables.loggingIntoFacebook = true;
        						fragmentTransaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
        						FacebookLoginFragment.hideTwitterButton = true;
        					} else {
        						variables.loggingIntoFacebook = false;
        						fragmentTransaction.replace(R.id.replaceThisSilly, photoFragment);
        					}
    		    			fragmentTransaction.commit();
    		    			
    						// photosShowing is set to true even when the login screen is shown
    						// instead of the photos.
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
    									public void run() {
    										findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
    										imageToFlip2.postDelayed(new Runnable() {
    											public void run() {
    												flippingSocial = false;
    												imageToFlip2.setVisibility(View.GONE);
    											}
    										}, 400);
    									}
    								}, 400);
    							}else {
    								facebookShowing = false;
    								imageToFlip.postDelayed(new Runnable() {
    									public void run() {
    										findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
    										imageToFlip.postDelayed(new Runnable() {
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
					} else if (tabList.get(newItem).equals("Info")) {
	    				if (!flippingSocial) {
	    					variables.loggingIntoFacebook = false;
	    					
	    					ImageView bgImage = (ImageView) findViewById(R.id.defaultImage);
	    	    			bgImage.setImageDrawable(null);
	    	    			bgImage.setVisibility(View.GONE);
	    					
	    					currentTab = "Info";
	    					
	    					LinearLayout tabBarLL = (LinearLayout) findViewById(R.id.tabBarLinearLayout);
	    	    			ImageView currentView;
	    	    			
	    	    			for (int n = 0; n < tagContents.size(); n++) {
	    	    				currentView = (ImageView) tabBarLL.findViewWithTag(n);
	    	    				if (tagContents.get(n)[1] == 6) {
	    	    					currentView.setImageResource((Integer) tagContents.get(n)[3]);
	    	    				} else {
	    	    					currentView.setImageResource((Integer) tagContents.get(n)[2]);
	    	    				}
	    	    			}   			
	    	    			
	    	    			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        					fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
	    	    			fragmentTransaction.replace(R.id.replaceThisSilly, infoFragment);
	    	    			fragmentTransaction.commit();
	    						// These flags are reset after the commit, the same as in the other
	    						// branches. The order does not matter because the commit is
	    						// applied asynchronously.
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
	    									public void run() {
	    										findViewById(R.id.flippingImage2).startAnimation(moveFlipperDown);
	    										imageToFlip2.postDelayed(new Runnable() {
	    											public void run() {
	    												flippingSocial = false;
	    												imageToFlip2.setVisibility(View.GONE);
	    											}
	    										}, 400);
	    									}
	    								}, 400);
	    							}else {
	    								facebookShowing = false;
	    								imageToFlip.postDelayed(new Runnable() {
	    									public void run() {
	    										findViewById(R.id.flippingImage).startAnimation(moveFlipperDown);
	    										imageToFlip.postDelayed(new Runnable() {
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
    				} else if (tabList.get(newItem).equals("Giving")) {
    					// Giving opens a dialog instead of a fragment. currentTab is not changed,
    					// so the next swipe targets Giving again.
    					if (!flippingSocial) {

    	        			variables.loggingIntoFacebook = false;
    	        			
    						// Only devices with telephony that are not tablets are offered the
    						// text-message option. All others get the website choice alone.
    						if (hasPhone && !isTablet) {
    							
    			        			AlertDialog.Builder builder;
    			        			
    								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    									builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
    								}else {
    									builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
    								}
    								
    					        	builder.setCancelable(true);
    					        	builder.setTitle("Choose How To Give");
    					        	
    					        	String buildMessage = "\"Smart Giving\" allows giving by simply sending a text message.\n\n\"Website\" will open the Harbor Fellowship giving page in a browser window.";
    					        	
    					        	builder.setMessage(buildMessage);
    					        	
	    					        	builder.setPositiveButton("Smart Giving", new DialogInterface.OnClickListener() {
	    					                    public void onClick(DialogInterface dialog, int id) {
	    					                        dialog.dismiss();
    					        					// ACTION_SENDTO with an sms: URI opens a messaging
    					        					// app addressed to that number. If no app can handle
    					        					// it, startActivity throws
    					        					// ActivityNotFoundException.
    					        					Intent myIntent = new Intent(android.content.Intent.ACTION_SENDTO, Uri.parse("sms:5550100000"));
													startActivity(myIntent);
	    					                    }
	    					                });
        					        									        	
					        		builder.setNeutralButton("Website", new DialogInterface.OnClickListener() {
					                    public void onClick(DialogInterface dialog, int id) {
					                        dialog.dismiss();
				        					// ACTION_VIEW on an http URI opens the page in
				        					// whatever browser handles it.
				        					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.giving.example/give"));
											startActivity(myIntent);
				        					
					                    }
					                });
    					        	
					        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				                    	public void onClick(DialogInterface dialog, int id) {
				                        	dialog.dismiss();
				                   		}
					        		});
    					        	
    					        	AlertDialog alert = builder.create();
    					        	alert.show();

    						} else {
    						
		        			AlertDialog.Builder builder;
		        			
							// This uses the same theme choice by API level as the other dialogs.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
							}else {
								builder = new AlertDialog.Builder(new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar));
							}
							
		                	builder.setCancelable(true);
		                	builder.setTitle("Visit Harbor Fellowship's Giving Page?");
        		        	
			        		builder.setPositiveButton("Give", new DialogInterface.OnClickListener() {
			                    public void onClick(DialogInterface dialog, int id) {
			                        dialog.dismiss();
		        					Intent myIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://www.giving.example/give"));
									startActivity(myIntent);
		        					
			                    }
			                });
	        	
			        		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		                    	public void onClick(DialogInterface dialog, int id) {
		                        	dialog.dismiss();
		                   		}
			        		});
		        	
		                	AlertDialog alert = builder.create();
		                	alert.show();

    						}
    					}
    				}
    				// The flag is set even when a branch did nothing, so no further tab is tried
    				// in this swipe.
    				skipItem = true;
    			}
    		}
        }
	};
	
}
