/*
 * Shows a pull-to-refresh, paged list of prayer-wall posts stored in DynamoDB, and handles
 * posting, praying for, flagging and deleting them. Most state lives in static MainActivity fields
 * (prayerResults, additionalPrayerResults, loadingPrayers, loadedAllPrayers, activePrayerRow,
 * activePrayerAction), so other screens and these methods all read and write the same lists.
 * onActivityCreated binds from cached prayerResults, or queries the first page on a worker thread
 * and hands it to gotTwitterFeed on the UI thread; reloadPrayers and loadMorePrayers follow the
 * same path. Each query uses the hash key "11" and orders rows by PrayerDateMilli ascending.
 * Horizontal swipes on the list are broadcast as SWIPED_LEFT or SWIPED_RIGHT intents.
 */
package com.brilerex.revivechurch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.DynamoDBQueryExpression;
import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.dynamodbv2.model.AttributeValue;
import com.amazonaws.services.dynamodbv2.model.ComparisonOperator;
import com.amazonaws.services.dynamodbv2.model.Condition;
import com.flurry.android.FlurryAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PrayerFragment extends ListFragment implements AdapterView.OnItemClickListener, View.OnTouchListener {

	/**
	 * Until a footer is inflated this is a bare TextView that sits in no layout, so "Loaded All
	 * Prayers" written to it before then is not seen; gotTwitterFeed later swaps in the footer's
	 * own label.
	 */
	TextView footerText;
	ProgressBar loadingSpinner;
	ProgressBar bottomSpinner;
	/**
	 * Swipe thresholds in pixels, scaled from dp values at the 160 dpi baseline; the touch
	 * listeners compare a gesture's horizontal travel against REL_SWIPE_MIN_DISTANCE.
	 */
	int REL_SWIPE_MIN_DISTANCE;
	int REL_SWIPE_MAX_OFF_PATH;
	int REL_SWIPE_THRESHOLD_VELOCITY;
	public static boolean scrolling = false;

	Button backToSermonsButton;
	
	private SwipeRefreshLayout swipeContainer;
	
	public View.OnTouchListener gestureListener;
	/**
	 * Rebuilt over prayer_wall_data each time the list is bound; loadMorePrayers appends to it and
	 * the action handlers call notifyDataSetChanged on it.
	 */
	PrayerArrayAdapter adapter;
	
	/**
	 * Created with the fragment, so it posts to the looper of the constructing thread; worker
	 * threads use it to run list and flag updates there.
	 */
	Handler handler = new Handler();
	View view;
	ScrollView sv;
	
	int sermonTag;
	float scrollPosition = 0;
	float oldScroll=0;
	/**
	 * The adapter's rows, filled by copying prayerResults entry by entry, so the index stored in
	 * activePrayerRow addresses both lists.
	 */
	ArrayList<PrayerWall> prayer_wall_data = new ArrayList<PrayerWall>();
	boolean addedAdapter = false;
	/**
	 * Set once the footer and header are attached, so gotTwitterFeed does not add a second pair
	 * when it rebinds after a refresh.
	 */
	boolean addedFooter = false;
	
	/**
	 * Keeps the inflated root in view; gotTwitterFeed, loadMorePrayers and the action handlers
	 * look up the list through it.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		Log.d("Media", "Creating Prayer Wall");
		
		view = inflater.inflate(R.layout.prayer_fragment, container, false);
		
		return view;
	}
	
	 /**
	  * Android calls this only when the hosting activity handles the configuration change itself
	  * instead of being recreated; it hides the view with id 4000 in landscape and shows it again
	  * in portrait.
	  */
	 @Override 
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);

	        if(newConfig.orientation==Configuration.ORIENTATION_LANDSCAPE) { 

	        	((ImageView)getActivity().findViewById(4000)).setVisibility(View.GONE); 
	          }
	        else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

	        	((ImageView)getActivity().findViewById(4000)).setVisibility(View.VISIBLE); 
	        }
	    }
	 
		/**
		 * Wires pull-to-refresh, ensures a device id, handles a pending new post, then either
		 * binds cached results at once or starts the first-page query behind a centered spinner.
		 */
		public void onActivityCreated (Bundle savedInstanceState){
			super.onActivityCreated(savedInstanceState);

			FlurryAgent.logEvent("Viewed_Prayer_Wall");
		
			// Pulling the list down runs reloadPrayers, which drops the cache and fetches the
			// first page again.
			swipeContainer = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeContainer);
		    // Setup refresh listener which triggers new data loading
		    swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
		        @Override
		        public void onRefresh() {
		        	reloadPrayers();
		        }

	

		    });
		    
			// ANDROID_ID is cached as the device's identity; it is stored as a post's creator and
			// added to the praying and warning id lists.
			if (MainActivity.devicePrayerID == null || MainActivity.devicePrayerID.length() < 1){
				MainActivity.devicePrayerID = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
			
			// Another screen sets postingNewPrayer and the newPrayer fields; clearing the flag
			// first keeps the same post from being added again when this fragment is recreated.
			if (MainActivity.postingNewPrayer == true){
				MainActivity.postingNewPrayer = false;

				PrayerWall newPost = new PrayerWall();
				newPost.setCreatorID(MainActivity.devicePrayerID);
				newPost.setName(MainActivity.newPrayerName);
				newPost.setPrayerType(MainActivity.newPrayerType);
				newPost.setDetails(MainActivity.newPrayerDetails);
				newPost.setPrayingCount(0);
				newPost.setWarningCount(0);
				
				try {
					// The new post takes one less than the first row's PrayerDateMilli, so it
					// sorts ahead of it in the ascending query: a first row of 5000 gives 4999. If
					// prayerResults is empty, get(0) throws and the catch leaves the value unset.
					long milli = MainActivity.prayerResults.get(0).getPrayerDateMilli();
					long betterDate = milli - 1;
					newPost.setPrayerDateMilli(betterDate);
				} catch (Exception e){
					
				}
				
				// These literals are used only if formatting the current time throws.
				String postDateAsString = "12/31/16 11:12:13";
				String prettyDate = "Dec 31";
				
				
				// Stores the full timestamp as MM/dd/yy HH:mm:ss and a short month-and-day label
				// for the row.
				try {
            		SimpleDateFormat readerTwo = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
            		postDateAsString = readerTwo.format(new Date());
            		SimpleDateFormat readerThree = new SimpleDateFormat("MMM dd");
    				prettyDate = readerThree.format(new Date());
            		
            		
            	} catch (Exception e){
            		e.printStackTrace(); 
            	}
				
				newPost.setPrayerDateActual(postDateAsString);
				newPost.setPrayerDate("11");
				newPost.setPrayerDay(prettyDate);
			
				// Shows the post at the top right away, before the remote write below has run.
				MainActivity.prayerResults.add(0, newPost);
				
				// Re-reads the current top row from the table rather than trusting the cached
				// list, then writes the post on a further thread with a key just below that row's.
				Runnable task = new Runnable() {
					public void run() {

						
						PrayerWall postHashKeyToSearch = new PrayerWall();
						postHashKeyToSearch.setPrayerDate("11");
						
						// A range condition of PrayerDateMilli > 0 selects every row under the
						// hash key; with the default ascending order, limit 1 returns the row with
						// the smallest PrayerDateMilli.
						Condition rangeKeyCondition = new Condition()
				                .withComparisonOperator(ComparisonOperator.GT.toString())
				                .withAttributeValueList(new AttributeValue().withN("0"));
					
						DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>().withHashKeyValues(postHashKeyToSearch)
								.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition).withConsistentRead(false);
						

						queryExpression.setLimit(1);
						
						QueryResultPage<PrayerWall> paginatedQueryResult = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression);
						MainActivity.additionalPrayerResults = paginatedQueryResult.getResults();
						
						Runnable saveTask = new Runnable() {
							public void run() {
							
								// A post is written only when the query found an existing row;
								// with an empty result nothing is saved.
								if (MainActivity.additionalPrayerResults.size() > 0){
									PrayerWall oldMostRecent = MainActivity.additionalPrayerResults.get(0);
									
									PrayerWall newPost = new PrayerWall();
									newPost.setCreatorID(MainActivity.devicePrayerID);
									newPost.setName(MainActivity.newPrayerName);
									newPost.setPrayerType(MainActivity.newPrayerType);
									newPost.setDetails(MainActivity.newPrayerDetails);
									newPost.setPrayingCount(0);
									newPost.setWarningCount(0);
									
									try {
										long milli = oldMostRecent.getPrayerDateMilli();
										long betterDate = milli - 1;
										newPost.setPrayerDateMilli(betterDate);
									} catch (Exception e){
										
									}
									
									String postDateAsString = "12/31/16 11:12:13";
									String prettyDate = "Dec 31";
									
									
									try {
					            		SimpleDateFormat readerTwo = new SimpleDateFormat("MM/dd/yy HH:mm:ss");
					            		postDateAsString = readerTwo.format(new Date());
					            		SimpleDateFormat readerThree = new SimpleDateFormat("MMM dd");
					    				prettyDate = readerThree.format(new Date());
					            		
					            		
					            	} catch (Exception e){
					            		e.printStackTrace(); 
					            	}
									
									newPost.setPrayerDateActual(postDateAsString);
									newPost.setPrayerDate("11");
									newPost.setPrayerDay(prettyDate);
									// The saved copy is rebuilt from the newPrayer fields, not
									// taken from the locally inserted object, so its
									// PrayerDateMilli comes from the freshly queried row.
									MainActivity.mapper.save(newPost);
								}
									
								}
							};
							new Thread(saveTask).start();
					}
				};
				new Thread(task).start();
				
				

				
			}
			
		
			RelativeLayout mainLayoutTwo = (RelativeLayout) getActivity().findViewById(R.id.mainLayout);

			
			// Chooses a light theme that exists on the running API level (Holo needs Honeycomb) so
			// the spinners and dialogs are themed; the same choice repeats wherever a wrapper is
			// built.
			Context wrapper = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

			loadingSpinner = new ProgressBar(wrapper);
			RelativeLayout.LayoutParams rel_btn6 = new RelativeLayout.LayoutParams(
					  ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			  rel_btn6.addRule(RelativeLayout.CENTER_IN_PARENT);
			  // The full-screen spinner is added to mainLayout once here; later methods only
			  // toggle its visibility.
			  mainLayoutTwo.addView(loadingSpinner, rel_btn6);
			
			footerText = new TextView(getActivity());
			
			  ListView lv;

			// Cached results are reused unless they are missing, empty or marked stale through
			// timeToReloadPrayerWall.
			if (MainActivity.prayerResults != null && MainActivity.prayerResults.size() > 0 && MainActivity.timeToReloadPrayerWall == false){
				
				loadingSpinner.setVisibility(View.INVISIBLE);
				 lv = (ListView) getActivity().findViewById(android.R.id.list);

				try {
					// Copies rather than shares prayerResults, so later edits to either list must
					// be applied to both to keep the indexes aligned.
					prayer_wall_data.clear();
					for (int i=0; i<MainActivity.prayerResults.size(); i++){
						PrayerWall current = MainActivity.prayerResults.get(i);
						prayer_wall_data.add(current);
					}
				
				
				adapter = new PrayerArrayAdapter(getActivity(), R.layout.prayer_list_view, prayer_wall_data);
				

				Log.v("Adding", "Adding This Much: " + prayer_wall_data.size());

				// Any scroll callback marks a scroll in progress; the touch listener then ignores
				// the next release as a swipe.
				lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                    public void onScrollStateChanged(AbsListView view, int scrollState) {
                    }
                    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

              
                        	TwitterArrayAdapter.scrolling = true;
                             	                 
                    }
        });
				
				DisplayMetrics dm = getResources().getDisplayMetrics();

			// get the distances set up
			REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
	        REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
	        REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);
	
	
	        // Keeps the x position from the down event and the latest move; on release it compares
	        // the two to decide between a left swipe, a right swipe or neither.
	        gestureListener = new View.OnTouchListener() {
	           
	        	int initialx = 0;
	        	int currentx = 0;
	        	int padding = 0;
	                    
	            @Override
	            public boolean onTouch(View v, MotionEvent event) {
	       
	            	// Each new gesture starts from the finger's position, so travel is measured
	            	// from the touch point, not from an earlier gesture.
	            	if (event.getAction() == MotionEvent.ACTION_DOWN){
	        			padding = 0;
						initialx = (int)event.getX();
						currentx = (int)event.getX();
	            	}
	            	if (event.getAction() == MotionEvent.ACTION_MOVE){
						currentx = (int)event.getX();
	            	}
	            	// A cancelled gesture (for example, taken over by a parent) sets the scroll
	            	// flag, so the next release only clears it instead of firing a swipe.
	            	if (event.getAction() == MotionEvent.ACTION_CANCEL){
	            		TwitterArrayAdapter.scrolling = true;
	            		initialx = 0;
	            		           		         	                
	                    return false;
	            	}
	            	if (event.getAction() == MotionEvent.ACTION_UP){
	             	
						// With initialx 400 and currentx 150 the travel is 250; against a minimum
						// of 240 this broadcasts SWIPED_LEFT, and -250 would broadcast
						// SWIPED_RIGHT.
						int swipedDistance = (initialx - currentx);
					
						if ((initialx - currentx > REL_SWIPE_MIN_DISTANCE) && !TwitterArrayAdapter.scrolling){
							
						
							Intent i = new Intent();
							i.setAction("SWIPED_LEFT");
							getActivity().sendBroadcast(i);    
                    	
		                    padding = 0;
                    		initialx = 0;
                    		currentx = 0;
	                         // Returning true consumes the release so the list does not also treat
	                         // it as a tap.
	                         return true;
	            			
							}
						else if ((initialx - currentx < -1 * REL_SWIPE_MIN_DISTANCE) && !TwitterArrayAdapter.scrolling) {
							Intent i = new Intent();
							i.setAction("SWIPED_RIGHT");
							getActivity().sendBroadcast(i);    
                    	
							
	                    	padding = 0;
                    		initialx = 0;
                    		currentx = 0;
	                         return true;
							}
						
						// A release that was not a swipe clears the scroll flag, so the next
						// gesture can swipe again.
						if (TwitterArrayAdapter.scrolling){
							TwitterArrayAdapter.scrolling = false;
							
						}
						padding = 0;
						initialx = 0;
						currentx = 0;
					
				}
	            
	     
				padding = padding;
	                      
	     
	            	// Returning false lets the ListView handle scrolling and taps as usual.
	            	return false;
	        }
	        };

					lv.setOnTouchListener(gestureListener);
				
				
					// Converts dp to pixels for the footer spinner.
					float scale = getActivity().getResources().getDisplayMetrics().density;
				
					addedFooter = true;
					// The footer's own label replaces footerText, so later status text such as
					// "Loaded All Prayers" appears under the list.
					View empty = getActivity().getLayoutInflater().inflate(R.layout.blank_footer_fifty, null);
				
					Context wrapperTwo = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

					footerText = (TextView) empty.findViewById(R.id.footerText);
			
					bottomSpinner = new ProgressBar(wrapperTwo);
					// The footer spinner is 30 dp square with a -10 dp right margin and sits left
					// of the label; at density 2.0 that is 60 px with a -20 px margin.
					RelativeLayout.LayoutParams rel_btn5 = new RelativeLayout.LayoutParams(
				    (int)(30 * scale), (int)(30 * scale));
				    rel_btn5.setMargins(0, 0, (int)(-10.0f * scale), 0);
				    rel_btn5.addRule(RelativeLayout.CENTER_VERTICAL);
				    rel_btn5.addRule(RelativeLayout.LEFT_OF, R.id.footerText);
				    ((ViewGroup) empty).addView(bottomSpinner, rel_btn5);
				
				   // Cached results may already be complete, so the footer shows that state at
				   // once instead of a spinner.
				   if (MainActivity.loadedAllPrayers == true){
					   try {
					   footerText.setText("Loaded All Prayers");
					   bottomSpinner.setVisibility(View.GONE);
					   } catch (Exception e){
						   
					   }
				   }
				    
				   // Footer and header are added before setAdapter, which older ListView versions
				   // require.
				   lv.addFooterView(empty);

					View header = getActivity().getLayoutInflater().inflate(R.layout.prayer_wall_header, null);

					  lv.addHeaderView(header);
				
				addedAdapter = true;
				// Items are not focusable or clickable, so taps reach the row views and their
				// buttons instead of onItemClick.
				lv.setAdapter(adapter);
				lv.setFocusable(false);
				lv.setItemsCanFocus(false);
				lv.setClickable(false);
				lv.setOnItemClickListener(this);

				
				} catch (Exception e){
					e.printStackTrace();
				}
				
			} else {
				// No usable cache: the spinner stays up until gotTwitterFeed binds the first page.
				loadingSpinner.setVisibility(View.VISIBLE);
				  addedFooter = false;
				  
				  // Resetting this lets loadMorePrayers page again after a fresh first load.
				  MainActivity.loadedAllPrayers = false;
				  
					  Runnable task = new Runnable() {
							public void run() {
								PrayerWall hashKeyToSearch = new PrayerWall();
	  							hashKeyToSearch.setPrayerDate("11");
	  						
							
								Condition rangeKeyCondition = new Condition()
						                .withComparisonOperator(ComparisonOperator.GT.toString())
						                .withAttributeValueList(new AttributeValue()
						                        .withN("0"));
							
								DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>().withHashKeyValues(hashKeyToSearch)
										.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition).withConsistentRead(false);
								// Page size; the less-than-10 check below decides from it whether
								// more pages exist.
								int limit = 10;


								queryExpression.setLimit(limit);
								
								// On failure queryPageOrFail has already scheduled
								// prayerLoadFailed, so the task simply stops.
								QueryResultPage<PrayerWall> paginatedQueryResult = queryPageOrFail(queryExpression);
								if (paginatedQueryResult == null) {
									return;
								}
								
								
								MainActivity.loadingPrayers = false;
								// Replaces the cached list with the first page; gotTwitterFeed
								// copies it into the adapter.
								MainActivity.prayerResults =  paginatedQueryResult.getResults();
								
								// A short page means the table is exhausted: 7 rows ends paging,
								// while exactly 10 leaves one more request that may come back
								// empty and then ends it.
								if (MainActivity.prayerResults.size() < 10){
									MainActivity.loadedAllPrayers = true;
									try {
									footerText.setText("Loaded All Prayers");
									bottomSpinner.setVisibility(View.GONE);
									} catch (Exception e){
										
									}
								}
								
								// Logs only the first reply id of posts that have a reply list.
								for (int i=0; i<MainActivity.prayerResults.size(); i++){
									PrayerWall current = MainActivity.prayerResults.get(i);
									List<String> replyArray = current.getReplyIDArray();
									if (replyArray != null){
										Log.v("Prayer Check", "Prayer had " + replyArray.get(0));
									}
								}
								
								try {
								// Binding must run on the UI thread; the catch covers a fragment
								// that is no longer attached, where getActivity returns null.
								getActivity().runOnUiThread(new Runnable() {
									  public void run() {
										  
										  gotTwitterFeed();

									  }
								});
								} catch (Exception e){
									
								}
								
					               
							};
							
								
							
							
								};
								new Thread(task).start();
			
			}
		
		
		}
		
		/**
		 * Skips while a load is running; otherwise clears the cached list, hides the list behind
		 * the spinner and fetches the first page as the first load does.
		 */
		public void reloadPrayers(){
			if (MainActivity.loadingPrayers){
				return;
			}
			  MainActivity.loadedAllPrayers = false;
			  MainActivity.loadingPrayers = true;
			  // Clearing the stale mark means a later onActivityCreated can reuse the page fetched
			  // here.
			  MainActivity.timeToReloadPrayerWall = false;
			  
			  try {
			  
			  footerText.setText("Loading More Prayers");

			  bottomSpinner.setVisibility(View.VISIBLE);
			  } catch (Exception e){
				  
			  }
			  // Emptied before the query; prayerLoadFailed refills it from the rows still shown if
			  // the query fails.
			  MainActivity.prayerResults.clear();
			  

			  loadingSpinner.setVisibility(View.VISIBLE);
			  ListView lv = (ListView) getActivity().findViewById(android.R.id.list);
			  lv.setVisibility(View.INVISIBLE);
				  
				  Runnable task = new Runnable() {
						public void run() {
							PrayerWall hashKeyToSearch = new PrayerWall();
								hashKeyToSearch.setPrayerDate("11");
						
							
							Condition rangeKeyCondition = new Condition()
					                .withComparisonOperator(ComparisonOperator.GT.toString())
					                .withAttributeValueList(new AttributeValue()
					                        .withN("0"));
						
							DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>().withHashKeyValues(hashKeyToSearch)
									.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition).withConsistentRead(false);
							int limit = 10;


							queryExpression.setLimit(limit);
							
							// Same page size, completion rule and UI-thread hand-off as the first
							// load in onActivityCreated.
							QueryResultPage<PrayerWall> paginatedQueryResult = queryPageOrFail(queryExpression);
							if (paginatedQueryResult == null) {
								return;
							}
							
							
							MainActivity.loadingPrayers = false;
							MainActivity.prayerResults =  paginatedQueryResult.getResults();
							
							if (MainActivity.prayerResults.size() < 10){
								MainActivity.loadedAllPrayers = true;
								try {
								footerText.setText("Loaded All Prayers");
								bottomSpinner.setVisibility(View.GONE);
								} catch (Exception e){
									
								}
							}
							
							for (int i=0; i<MainActivity.prayerResults.size(); i++){
								PrayerWall current = MainActivity.prayerResults.get(i);
								List<String> replyArray = current.getReplyIDArray();
							
							}
							
							try {
							getActivity().runOnUiThread(new Runnable() {
								  public void run() {
									  
									  gotTwitterFeed();

								  }
							});
							} catch (Exception e){
								
							}
									
							};
						
							
						
						
							};
							new Thread(task).start();
		}
		
		// Null when the query fails, which prayerLoadFailed then reports
		private QueryResultPage<PrayerWall> queryPageOrFail(DynamoDBQueryExpression<PrayerWall> queryExpression){
			// Every caller returns at once on null, so on failure loadingPrayers is cleared here
			// and not by the success path.
			try {
				return MainActivity.mapper.queryPage(PrayerWall.class, queryExpression);
			} catch (Exception e) {
				e.printStackTrace();
				prayerLoadFailed();
				return null;
			}
		}
		
		/**
		 * Runs on the handler's thread: it ends the loading state, puts back the list and stops
		 * the refresh indicator so the screen is usable after a failed query.
		 */
		private void prayerLoadFailed(){
			handler.post(new Runnable() {
				public void run() {
					MainActivity.loadingPrayers = false;
					// prayerResults stays in step with the rows still shown (reloadPrayers cleared it)
					if (MainActivity.prayerResults == null) {
						MainActivity.prayerResults = new ArrayList<PrayerWall>();
					}
					// After a failed refresh prayerResults is empty but the old rows are still
					// shown, so copying them back keeps activePrayerRow lookups valid; a failed
					// page load leaves a non-empty list as it is.
					if (MainActivity.prayerResults.isEmpty()) {
						MainActivity.prayerResults.addAll(prayer_wall_data);
					}
					loadingSpinner.setVisibility(View.INVISIBLE);
					view.findViewById(android.R.id.list).setVisibility(View.VISIBLE);
					swipeContainer.setRefreshing(false);
				}
			});
		}
		
		/**
		 * Called on the UI thread once prayerResults holds a fresh page: copies it into
		 * prayer_wall_data, builds a new adapter, attaches listeners and, the first time only, the
		 * footer and header, then shows the list.
		 */
		public void gotTwitterFeed(){
			loadingSpinner.setVisibility(View.INVISIBLE);
			Log.v("Reloading Not", "Reloading Prayer Wall");
			ListView lv = (ListView) view.findViewById(android.R.id.list);
			try {
				
			
				// Clearing first drops rows from before the refresh, so the adapter holds exactly
				// the new page.
				prayer_wall_data.clear();
				for (int i=0; i<MainActivity.prayerResults.size(); i++){
					PrayerWall current = MainActivity.prayerResults.get(i);
					prayer_wall_data.add(current);
				}			

			adapter = new PrayerArrayAdapter(getActivity(), R.layout.prayer_list_view, prayer_wall_data);

			Log.v("Adding", "Adding This Much: " + prayer_wall_data.size());

lv.setOnScrollListener(new AbsListView.OnScrollListener() {
	                public void onScrollStateChanged(AbsListView view, int scrollState) {
	                }
	                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	          
	                    	TwitterArrayAdapter.scrolling = true;
	                         	                 
	                }
	    });
			
			// Recomputed on each bind; the result is the same as in onActivityCreated unless
			// display density changed.
			DisplayMetrics dm = getResources().getDisplayMetrics();

		// get the distances set up
		REL_SWIPE_MIN_DISTANCE = (int)(120.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int)(250.0f * dm.densityDpi / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int)(200.0f * dm.densityDpi / 160.0f + 0.5);


        gestureListener = new View.OnTouchListener() {
           
        	int initialx = 0;
        	int currentx = 0;
        	int padding = 0;
                    
            @Override
            public boolean onTouch(View v, MotionEvent event) {
       
            	if (event.getAction() == MotionEvent.ACTION_DOWN){
        			padding = 0;
					initialx = (int)event.getX();
					currentx = (int)event.getX();
            	}
            	if (event.getAction() == MotionEvent.ACTION_MOVE){
					currentx = (int)event.getX();
            	}
            	if (event.getAction() == MotionEvent.ACTION_CANCEL){
            		TwitterArrayAdapter.scrolling = true;
            		initialx = 0;
            		           		         	                
                    return false;
            	}
            	if (event.getAction() == MotionEvent.ACTION_UP){
             	
					int swipedDistance = (initialx - currentx);
				
					if ((initialx - currentx > REL_SWIPE_MIN_DISTANCE) && !TwitterArrayAdapter.scrolling){
						
					
						Intent i = new Intent();
						i.setAction("SWIPED_LEFT");
						getActivity().sendBroadcast(i);    
                	
	                    padding = 0;
                		initialx = 0;
                		currentx = 0;
                         return true;
            			
						}
					else if ((initialx - currentx < -1 * REL_SWIPE_MIN_DISTANCE) && !TwitterArrayAdapter.scrolling) {
						Intent i = new Intent();
						i.setAction("SWIPED_RIGHT");
						getActivity().sendBroadcast(i);    
                	
						
                    	padding = 0;
                		initialx = 0;
                		currentx = 0;
                         return true;
						}
					
					if (TwitterArrayAdapter.scrolling){
						TwitterArrayAdapter.scrolling = false;
						
					}
					padding = 0;
					initialx = 0;
					currentx = 0;
				
			}
            
     
			padding = padding;
                      
     
            	return false;
        }
        };

				lv.setOnTouchListener(gestureListener);
			// A list first bound from the cache already has a footer and header from
			// onActivityCreated, so this adds them only after a first load that went through the
			// query.
			if (addedFooter == false){
				float scale = getActivity().getResources().getDisplayMetrics().density;
				addedFooter = true;
				View empty = getActivity().getLayoutInflater().inflate(R.layout.blank_footer_fifty, null);
				Context wrapperThree = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

				footerText = (TextView) empty.findViewById(R.id.footerText);
		
				bottomSpinner = new ProgressBar(wrapperThree);
				RelativeLayout.LayoutParams rel_btn5 = new RelativeLayout.LayoutParams(
			    (int)(30 * scale), (int)(30 * scale));
			    rel_btn5.setMargins(0, 0, (int)(-10.0f * scale), 0);
			    rel_btn5.addRule(RelativeLayout.CENTER_VERTICAL);
			    rel_btn5.addRule(RelativeLayout.LEFT_OF, R.id.footerText);
			    ((ViewGroup) empty).addView(bottomSpinner, rel_btn5);
				  lv.addFooterView(empty);
				
				 
				View header = getActivity().getLayoutInflater().inflate(R.layout.prayer_wall_header, null);

				  lv.addHeaderView(header);
			}

					   // Applied after any footer setup, so a short first page shows "Loaded All
					   // Prayers" in the footer just attached.
					   if (MainActivity.loadedAllPrayers == true){
						   try {
						   footerText.setText("Loaded All Prayers");
						   bottomSpinner.setVisibility(View.GONE);
						   } catch (Exception e){
							   
						   }
					   }
			
			addedAdapter = true;
			lv.setAdapter(adapter);
			lv.setFocusable(false);
			lv.setItemsCanFocus(false);
			lv.setClickable(false);
			lv.setOnItemClickListener(this);


			// Undoes the INVISIBLE set by reloadPrayers.
			lv.setVisibility(View.VISIBLE);
			} catch (Exception e){
				e.printStackTrace();
			}
			
			  // Ends the pull-to-refresh animation on both the success and the exception paths of
			  // the bind.
			  swipeContainer.setRefreshing(false);
			
		}
		
		/**
		 * Fetches the next 10 rows after the last one shown and appends them; it does nothing
		 * while a load runs or once loadedAllPrayers is set.
		 */
		public void loadMorePrayers() {
			Log.v("At Final Cell", "Scrolled To Final Cell so need to load more! AFTER FORWARDING");

			  if (MainActivity.loadingPrayers == true || MainActivity.loadedAllPrayers == true){
				  return;
			  }
			  
			  MainActivity.loadingPrayers = true;
			  
			  Runnable task = new Runnable() {
					public void run() {
						PrayerWall hashKeyToSearch = new PrayerWall();
							hashKeyToSearch.setPrayerDate("11");
					
							// The last cached row holds the largest PrayerDateMilli so far, and
							// the GT condition makes it an exclusive lower bound: a last value of
							// 5000 fetches the next rows above 5000.
							PrayerWall mostRecentPost = MainActivity.prayerResults.get(MainActivity.prayerResults.size() - 1);
							long longValue = mostRecentPost.getPrayerDateMilli();
							
							Condition rangeKeyCondition = new Condition()
					                .withComparisonOperator(ComparisonOperator.GT.toString())
					                .withAttributeValueList(new AttributeValue()
					                        .withN(String.valueOf(longValue)));
						
							DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>().withHashKeyValues(hashKeyToSearch)
									.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition).withConsistentRead(false);
							int limit = 10;


							queryExpression.setLimit(limit);
							
							QueryResultPage<PrayerWall> paginatedQueryResult = queryPageOrFail(queryExpression);
							if (paginatedQueryResult == null) {
								return;
							}
							
							
							// Held in the static field until the posted runnable appends it on the
							// handler's thread.
							MainActivity.additionalPrayerResults =  paginatedQueryResult.getResults();
							
							
							
							handler.post(new Runnable() {
								  public void run() {
									 
									  MainActivity.loadingPrayers = false;
									 
									  // As with the first page, fewer than 10 new rows means
									  // nothing remains to page.
									  if (MainActivity.additionalPrayerResults.size() < 10){
											MainActivity.loadedAllPrayers = true;
											try {
											footerText.setText("Loaded All Prayers");
											bottomSpinner.setVisibility(View.GONE);
											} catch (Exception e){
												
											}
										}
										
										// Each row goes to both the adapter and prayerResults, so
										// later lookups by activePrayerRow also reach appended
										// rows.
										for (int i=0; i<MainActivity.additionalPrayerResults.size(); i++){
											PrayerWall current = MainActivity.additionalPrayerResults.get(i);
											adapter.add(current);
											MainActivity.prayerResults.add(current);
											List<String> replyArray = current.getReplyIDArray();
											if (replyArray != null){
												Log.v("Prayer Check", "Prayer had " + replyArray.get(0));
											}
										}

										// Re-applies the first visible position and its pixel
										// offset, for example index 5 at top -30, so appending
										// does not make the list jump.
										ListView lv = (ListView) view.findViewById(android.R.id.list);
										int index = lv.getFirstVisiblePosition();
										View v = lv.getChildAt(0);
										int top = (v == null) ? 0 : v.getTop();
										lv.setSelectionFromTop(index, top);
										
								

								  }
							});
									
							};
						
								};
								new Thread(task).start();
		}
		
		/**
		 * Acts on the row at activePrayerRow according to activePrayerAction: "Praying" records
		 * this device as praying, and "Warning" deletes, flags or refuses depending on the
		 * device's status and the post's owner.
		 */
		public void prayerButtonPressed() {
			PrayerWall targetPost = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
			if (MainActivity.devicePrayerID == null || MainActivity.devicePrayerID.length() < 1){
				MainActivity.devicePrayerID = android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			}
			
			// A device already in the praying list only gets a dialog; nothing is changed locally
			// or remotely.
			if (MainActivity.activePrayerAction.equals("Praying")){
				
				if (targetPost.getPrayingIDArray() != null && targetPost.getPrayingIDArray().contains(MainActivity.devicePrayerID)){
			
					   Context wrapper = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

						
						AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
					    builder.setCancelable(true);
					    builder.setTitle("Already Praying");
					    builder.setMessage("You have already said you are praying for this, but we love the passion!");
					    
					        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					                dialog.dismiss();
					            }
					        });
					    
					 
					    AlertDialog alert = builder.create();
					    alert.show();
					    
				} else {
					// The device id is added to the cached post, which is then stored back into
					// both lists at the same index.
					if (targetPost.getPrayingIDArray() != null){
						List<String> array = targetPost.getPrayingIDArray();
						array.add(MainActivity.devicePrayerID);
						targetPost.setPrayingIDArray(array);
					} else {
						List<String> array = new ArrayList<String>();
						array.add(MainActivity.devicePrayerID);
						targetPost.setPrayingIDArray(array);
					}
					
					MainActivity.prayerResults.set(MainActivity.activePrayerRow, targetPost);
					prayer_wall_data.set(MainActivity.activePrayerRow, targetPost);
			        
			        	adapter.notifyDataSetChanged();
						// Keeps the scroll position across the refresh of the changed row.
						ListView lv = (ListView) view.findViewById(android.R.id.list);
						int index = lv.getFirstVisiblePosition();
						View v = lv.getChildAt(0);
						int top = (v == null) ? 0 : v.getTop();
						lv.setSelectionFromTop(index, top);
				
				
						// Re-reads the post from the table so the id is added to its current
						// praying list rather than to the cached copy.
						Runnable task = new Runnable() {
							public void run() {
								// Holds this outer query task; it is passed to PrayerWall.save
								// together with the updated post.
								final Runnable again = this;
								PrayerWall hashKeyToSearch = new PrayerWall();
								hashKeyToSearch.setPrayerDate("11");
					
							
								// Matches the exact PrayerDateMilli of the row at activePrayerRow,
								// read when the worker runs, under the same hash key; with limit 1
								// at most one post returns.
								Condition rangeKeyCondition = new Condition()
									.withComparisonOperator(ComparisonOperator.EQ.toString())
									.withAttributeValueList(new AttributeValue().withN(String.valueOf(MainActivity.prayerResults.get(MainActivity.activePrayerRow).getPrayerDateMilli())));
						
								DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>()
										.withHashKeyValues(hashKeyToSearch)
										.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition)
										.withConsistentRead(false);
								int limit = 1;


								queryExpression.setLimit(limit);
							
								QueryResultPage<PrayerWall> paginatedQueryResult = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression);
							
							
								MainActivity.additionalPrayerResults =  paginatedQueryResult.getResults();
							Runnable task = new Runnable() {
								public void run() {
							
									if (MainActivity.additionalPrayerResults.size() > 0){
										PrayerWall queriedPost = MainActivity.additionalPrayerResults.get(0);
									
										if (queriedPost.getPrayingIDArray() != null){
											List<String> array = queriedPost.getPrayingIDArray();
											array.add(MainActivity.devicePrayerID);
											queriedPost.setPrayingIDArray(array);
										} else {
											List<String> array = new ArrayList<String>();
											array.add(MainActivity.devicePrayerID);
											queriedPost.setPrayingIDArray(array);
										}
										// Only the freshly queried copy is saved; the local copy
										// was updated separately above.
										PrayerWall.save(queriedPost, again);
									}
									
								}
							};
							new Thread(task).start();
							
							}
						};
						new Thread(task).start();
				}
			} else if (MainActivity.activePrayerAction.equals("Warning")){
				// A device flagged as banned cannot flag posts and only sees an explanation.
				if (MainActivity.bannedPrayerDevice == true){
					   Context wrapper = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

						
						AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
					    builder.setCancelable(true);
					    builder.setTitle("You Cannot Flag Posts");
					    builder.setMessage("Your device has been flagged so you cannot flag other posts. If you believe this was an error then please contact church staff.");
					    
					        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {
					                dialog.dismiss();
					            }
					        });
					    
					 
					    AlertDialog alert = builder.create();
					    alert.show();
					   
				} else if (MainActivity.moderatorPrayerDevice == true){
					
					// A moderator device is offered deletion of any post instead of flagging it.
					Context wrapper = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

					AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
				    builder.setCancelable(true);
				    builder.setTitle("Delete This Prayer Request?");
				    builder.setMessage("Do you want to delete this prayer request?");
				    builder.setPositiveButton("Delete",
				        new DialogInterface.OnClickListener() {
				            public void onClick(DialogInterface dialog, int which) {

				            	// The row is removed from the adapter list at once; the worker
				            	// thread below then deletes it remotely and removes it from
				            	// prayerResults.
				            	prayer_wall_data.remove(MainActivity.activePrayerRow);								
								adapter.notifyDataSetChanged();
								ListView lv = (ListView) view.findViewById(android.R.id.list);
								int index = lv.getFirstVisiblePosition();
								View v = lv.getChildAt(0);
								int top = (v == null) ? 0 : v.getTop();
								lv.setSelectionFromTop(index, top);
			         
								Runnable task = new Runnable() {
									public void run() {
						
										// The worker reads the same activePrayerRow index from
										// prayerResults, which has not yet lost the row, so it
										// finds the post that was just hidden.
										PrayerWall selectedPost = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
						    			MainActivity.mapper.delete(selectedPost);
						    			MainActivity.prayerResults.remove(selectedPost);
										
									}
								};
								new Thread(task).start();
				            	
								
				                dialog.dismiss();
				            }});
				    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				            
				             
				            dialog.dismiss();
				        }
				    });
				 
				    AlertDialog alert = builder.create();
				    alert.show();
					
				} else {
					// A device that has already flagged this post is told so and nothing changes.
					if (targetPost.getWarningIDArray() != null && targetPost.getWarningIDArray().contains(MainActivity.devicePrayerID)){
					
						   Context wrapper = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

							
							AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
						    builder.setCancelable(true);
						    builder.setTitle("Already Flagged");
						    builder.setMessage("You have already flagged this prayer request. Please notify church staff if you believe immediate action needs to be taken. "
						    		+ "Otherwise the post will be taken down once a number of people have flagged it.");
						    
						        builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
						            public void onClick(DialogInterface dialog, int which) {
						                dialog.dismiss();
						            }
						        });
						    
						 
						    AlertDialog alert = builder.create();
						    alert.show();
						    
					} else if (targetPost.getCreatorID().equals(MainActivity.devicePrayerID)){

						// A post created by this device is offered for deletion by its owner, with
						// the same local-first removal as the moderator path.
						Context wrapper = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

						AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
					    builder.setCancelable(true);
					    builder.setTitle("Delete Your Prayer Request?");
					    builder.setMessage("Do you want to delete this prayer request that you created?");
					    builder.setPositiveButton("Delete",
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {

					            	prayer_wall_data.remove(MainActivity.activePrayerRow);								
									adapter.notifyDataSetChanged();
									ListView lv = (ListView) view.findViewById(android.R.id.list);
									int index = lv.getFirstVisiblePosition();
									View v = lv.getChildAt(0);
									int top = (v == null) ? 0 : v.getTop();
									lv.setSelectionFromTop(index, top);
				         
									Runnable task = new Runnable() {
										public void run() {
							
											// Here the row leaves prayerResults before the remote
											// delete, while the moderator path removes it
											// afterwards.
											PrayerWall selectedPost = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
											MainActivity.prayerResults.remove(selectedPost);
							    			MainActivity.mapper.delete(selectedPost);
							    			
		
											
										}
									};
									new Thread(task).start();
					            	
									
					                dialog.dismiss();
					            }});
					    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					            
					             
					            dialog.dismiss();
					        }
					    });
					 
					    AlertDialog alert = builder.create();
					    alert.show();
					    
					    
					} else {
						// Any other device may flag the post; the confirm handler counts existing
						// flags to decide between removing the post and recording the flag.
						Context wrapper = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) ? new ContextThemeWrapper(getActivity(), android.R.style.Theme_Light_NoTitleBar) : new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog_NoActionBar);

						AlertDialog.Builder builder = new AlertDialog.Builder(wrapper);
					    builder.setCancelable(true);
					    builder.setTitle("Flag This Prayer Request?");
					    builder.setMessage("Do you want to flag this prayer request because it contains inappropriate content?");
					    builder.setPositiveButton("Flag",
					        new DialogInterface.OnClickListener() {
					            public void onClick(DialogInterface dialog, int which) {

					            	PrayerWall selectedPost = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
					            	if (selectedPost.getWarningIDArray() != null){
					            		// Two or more earlier flags make this one remove the post:
					            		// with 2 prior flags the third removes it from both lists,
					            		// while 1 prior flag grows the list to 2 and keeps the
					            		// post.
					            		if (selectedPost.getWarningIDArray().size() > 1){
					            			prayer_wall_data.remove(MainActivity.activePrayerRow);	
					            			MainActivity.prayerResults.remove(MainActivity.activePrayerRow);
					            		} else {
					            			List<String> warningArray = selectedPost.getWarningIDArray();
						            		warningArray.add(MainActivity.devicePrayerID);
							            	selectedPost.setWarningIDArray(warningArray);
							            	
							            	PrayerWall post = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
										    post = selectedPost;
							            	MainActivity.prayerResults.set(MainActivity.activePrayerRow, post);
							            	
							            	prayer_wall_data.set(MainActivity.activePrayerRow, post);
					            		}
					            		
					            	} else {
					            		List<String> warningArray = new ArrayList<String>();
					            		warningArray.add(MainActivity.devicePrayerID);
						            	selectedPost.setWarningIDArray(warningArray);
						            	
						            	PrayerWall post = MainActivity.prayerResults.get(MainActivity.activePrayerRow);
									    post = selectedPost;
						            	MainActivity.prayerResults.set(MainActivity.activePrayerRow, post);
						            	
						            	prayer_wall_data.set(MainActivity.activePrayerRow, post);
					            		
					            	}
										
					            	
										
					            	adapter.notifyDataSetChanged();
									ListView lv = (ListView) view.findViewById(android.R.id.list);
									int index = lv.getFirstVisiblePosition();
									View v = lv.getChildAt(0);
									int top = (v == null) ? 0 : v.getTop();
									lv.setSelectionFromTop(index, top);
				         
									// Repeats the count check against a freshly queried copy: it
									// deletes the remote post when that copy already has two or
									// more flags, and otherwise saves the copy with this device's
									// id added.
									Runnable task = new Runnable() {
										public void run() {
											final Runnable again = this;
											PrayerWall hashKeyToSearch = new PrayerWall();
											hashKeyToSearch.setPrayerDate("11");
									
										
											Condition rangeKeyCondition = new Condition()
												.withComparisonOperator(ComparisonOperator.EQ.toString())
												.withAttributeValueList(new AttributeValue().withN(String.valueOf(selectedPost.getPrayerDateMilli())));
									
											DynamoDBQueryExpression<PrayerWall> queryExpression = new DynamoDBQueryExpression<PrayerWall>()
													.withHashKeyValues(hashKeyToSearch)
													.withRangeKeyCondition("PrayerDateMilli", rangeKeyCondition)
													.withConsistentRead(false);
											int limit = 1;


											queryExpression.setLimit(limit);
										
											QueryResultPage<PrayerWall> paginatedQueryResult = MainActivity.mapper.queryPage(PrayerWall.class, queryExpression);
										
										
											MainActivity.additionalPrayerResults =  paginatedQueryResult.getResults();
										Runnable task = new Runnable() {
											public void run() {
										
												if (MainActivity.additionalPrayerResults.size() > 0){
													PrayerWall queriedPost = MainActivity.additionalPrayerResults.get(0);
												
													if (queriedPost.getWarningIDArray() != null){
														// The remote decision uses the stored flag count,
														// which can differ from the cached count used for
														// the local decision above.
														if (queriedPost.getWarningIDArray().size() > 1){
															MainActivity.mapper.delete(queriedPost);
								            			} else {
								            				List<String> warningArray = queriedPost.getWarningIDArray();
									            			warningArray.add(MainActivity.devicePrayerID);
										            		queriedPost.setWarningIDArray(warningArray);
										            		PrayerWall.save(queriedPost, again);
								            			}
									            	} else {
									            		List<String> warningArray = new ArrayList<String>();
									            		warningArray.add(MainActivity.devicePrayerID);
										            	queriedPost.setWarningIDArray(warningArray);
										            	PrayerWall.save(queriedPost, again);
									            	}
										            
												}
												
											}
										};
										new Thread(task).start();
										
										}
									};
									new Thread(task).start();
					            	
									
					                dialog.dismiss();
					            }});
					    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					            
					             
					            dialog.dismiss();
					        }
					    });
					 
					    AlertDialog alert = builder.create();
					    alert.show();
						
					}
				
				}

			}
		}
		
		
	/**
	 * Registered on the list but empty; rows are also set not clickable, so row taps are handled
	 * elsewhere.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
		
	}
	/**
	 * Always returns false, so the fragment-level touch callback never consumes events; swipes are
	 * handled by gestureListener.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}
	
	
	/**
	 * Makes mainLayout, which holds the list and the loading spinner, visible again.
	 */
	public void checkForActive(){
		RelativeLayout mainLayout = (RelativeLayout) getActivity().findViewById(R.id.mainLayout);
		mainLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Handles back by clicking the activity's backToSeriesButton, so it takes the same navigation
	 * as a tap on that button.
	 */
	public void backIntercepted(){
		Button backToSeriesButton = (Button) getActivity().findViewById(R.id.backToSeriesButton);
		backToSeriesButton.performClick();
	}
	
	/**
	 * Shows the activity's backToSeriesButton while this screen is open.
	 */
	public void isOpen(){
		 Button backToSeriesButton = (Button) getActivity().findViewById(R.id.backToSeriesButton);
		 backToSeriesButton.setVisibility(View.VISIBLE);
	}
		
}
