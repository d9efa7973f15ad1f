package com.brilerex.revivechurch;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.commonshttp.CommonsHttpOAuthConsumer;

public class MainActivity extends FragmentActivity {

	static BuildingPrayerFragment buildingPrayerFragment;
	static BuildingPrayerReplyFragment buildingPrayerReplyFragment;
	public static String chosenSermonAudio="";
	public static String chosenSermonTitle="";
	public static String chosenSermonVideo="";
	public static DownloadedMediaFragment downloadedMediaFragment;
	public static DownloadedMediaSermonsFragment downloadedMediaSermonsFragment;
	static FacebookFragment facebookFragment;
	public static LifeGroupsFragment lifeGroupFragment;
	public static MediaPlayerFragment mediaPlayerFragment;
	static MediaSermonDetails mediaSermonDetails;
	static MediaSermonsFragment mediaSermonsFragment;
	static PhotoFragment photoFragment;
	public static boolean photosShowing;
	static PrayerFragment prayerFragment;
	static PrayerRepliesFragment prayerRepliesFragment;
	static SermonFragment sermonFragment;
	public static SermonNotesListFragment sermonNotesListFragment;
	public static boolean sermonShowing;

	public static boolean hasLoggedIntoTwitter=false;
	public static String twitterUserKey="";
	public static  String twitterUserSecret="";

	static double latitude,longitude;
	public static boolean playingSermon=false;


	/////////////•••••••••••••••••••••••••••••••••••••••••••Main Screen Methods
	@Override
	public void onBackPressed(){
		if(sermonShowing&&SermonFragment.takingNote){
			sermonFragment.backIntercepted();
		}else if(hashtagSectionIsOpen){
			backFromStickersPressed(null);
		}else if(sermonShowing&&SermonNotesListFragment.takingNote){
			Log.v("Intercepting Sermon LIST Back","INTERCEPTION!");
			sermonNotesListFragment.backIntercepted();
		}else{
			// a fragment that isn't showing throws; if none of them took the back press, offer to exit
			int notHandled=0;
			try{
				mediaSermonDetails.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				mediaSermonsFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				downloadedMediaFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				downloadedMediaSermonsFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				lifeGroupFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				prayerRepliesFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				buildingPrayerFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				buildingPrayerReplyFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				prayerFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			try{
				mediaPlayerFragment.backIntercepted();
			}catch(Exception e){
				notHandled++;
			}
			if(notHandled>9){
				ContextThemeWrapper wrapper;
				if(Build.VERSION.SDK_INT>=11){
					wrapper=new ContextThemeWrapper(this,android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
				}else{
					wrapper=new ContextThemeWrapper(this,android.R.style.Theme_Light_NoTitleBar);
				}
				AlertDialog.Builder builder=new AlertDialog.Builder(wrapper);
				builder.setCancelable(true);
				builder.setTitle("Exit this application?");
				builder.setPositiveButton("Exit",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						sermonShowing=false;
						playingSermon=false;
						((ImageView)findViewById(R.id.defaultImage)).setImageDrawable(null);
						SharedPreferences.Editor editor=getBaseContext().getSharedPreferences("mosaicCincyNotes",MODE_PRIVATE).edit();
						for(String key:SermonNotesListFragment.notesMap.keySet()){
							editor.putString(key,SermonNotesListFragment.notesMap.get(key));
						}
						editor.commit();
						finish();
						dialog.dismiss();
					}
				});
				builder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		}
	}

	public void sharePressed(View v){
		Intent sendIntent=new Intent(Intent.ACTION_SEND);
		String sharedNote="Here's a message I like from Revive Church: ";
		if(chosenSermonVideo.equals("N/A")){
			sharedNote+=chosenSermonAudio;
		}else{
			sharedNote+=chosenSermonVideo;
		}
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT,"Revive Church Sermon: "+chosenSermonTitle);
		sendIntent.putExtra(Intent.EXTRA_TEXT,sharedNote);
		startActivity(Intent.createChooser(sendIntent,"Share message with..."));
	}


	public  boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_main, menu);
		return true;
	}

	public void PassThisUp(View v){

	}

	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		Log.v("Anything","Are we firing permissions?: Request Code: "+requestCode);
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					mediaSermonDetails.gotDownloadPermission();
				} else {
					//you can't download sermon if you don't let us access your SD Card.  Sorry
				}
				return;
			}
			case 2:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					sermonNotesListFragment.gotNotesPermission();
				}

				return;
			}
			case 3:{

				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					takePicture();
				}


			}
		}
	}

	boolean hashtagSectionIsOpen;
	private class MyLocationListener implements LocationListener{

		@Override
		public void onLocationChanged(Location loc) {

			if (loc != null) {
				latitude=loc.getLatitude();
				longitude=loc.getLongitude();
				gotAddress=true;

			}
		}

		@Override
		public void onProviderDisabled(String provider) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onStatusChanged(String status, int statusCode, Bundle extras) { }

	}
	private class DownloadImageTask extends AsyncTask<String,Bitmap,String> {

		protected String doInBackground(String ... urls){

			facebookFeedImageCount=0;

			for(int i=0;i<urls.length;i++){
				facebookFeedImageCount++;
				Object[] params=DownloadImage(urls[i]);
			}
			return "";
		}
		@Override
		protected void onProgressUpdate(Bitmap ... progress) {

		}

		protected void onPostExecute(Object[] results) {
			if(facebookShowing&&socialShowing){
				facebookFragment.gotFacebookFeed();
			}
		}
	}
	private class DownloadPhotoTask extends AsyncTask<String,Bitmap,String> {

		protected String doInBackground(String ... urls){
			try {
				facebookAlbumImageCount=0;
				for (int i = 0; i < urls.length; i++) {
					facebookAlbumImageCount++;
					Object[] params = DownloadPhoto(urls[i]);
				}
			}catch(Exception e){
				Log.v("Photo exception",e.toString());
				Object[] array={""};
			}
			return "";
		}
		@Override
		protected void onProgressUpdate(Bitmap ... progress) {

		}

		protected void onPostExecute(Object[] results) {
			if(photosShowing){
				photoFragment.refreshPhotos();
			}
		}
	}

	public static String CALLBACKURL = "x-oauthflow://painesvilleCallback";
	public static OAuthProvider httpOauthProvider= new DefaultOAuthProvider(
			"https://api.twitter.com/oauth/request_token",
			"https://api.twitter.com/oauth/access_token",
			"https://api.twitter.com/oauth/authorize");

	public static CommonsHttpOAuthConsumer httpOauthConsumer =
			new CommonsHttpOAuthConsumer(twitterKey,twitterSecret);


	private class TwitterLoginTask extends AsyncTask<View,String,String> {

		protected String doInBackground(View ... views){
			try {
				String authUrl = httpOauthProvider.retrieveRequestToken(httpOauthConsumer, CALLBACKURL);
				Intent intent=new Intent(Intent.ACTION_VIEW, Uri.parse(authUrl));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getBaseContext().startActivity(intent);
			}catch(Exception e){
			}
			return  "Random String";
		}
	}
	private class TwitterCallbackTask extends AsyncTask<Uri,String,String> {

		protected String doInBackground(Uri ... uris){
			Uri uri=uris[0];
			String oauth_verifier=uri.getQueryParameter("oauth_verifier");
			try {
				httpOauthProvider.retrieveAccessToken(httpOauthConsumer, oauth_verifier);
				String userKey = httpOauthConsumer.getToken();
				String userSecret = httpOauthConsumer.getTokenSecret();

				SharedPreferences sharedPref=getBaseContext().getSharedPreferences("painesvillePrefs", MODE_PRIVATE);
				SharedPreferences.Editor editor=sharedPref.edit();

				editor.putString("user_key",userKey);
				editor.putString("user_secret",userSecret);
				editor.commit();

				twitterUserKey= userKey;
				twitterUserSecret= userSecret;
				hasLoggedIntoTwitter=true;
				startService(new Intent(getBaseContext(),TwitterService.class));


			}catch(Exception e){
				try{
					// fall back to reading the tokens straight out of the callback uri
					String[] allTokens=uri.toString().split("=");
					String userKey=allTokens[1].split("&")[0];
					String userSecret=allTokens[2];

					SharedPreferences sharedPref=getBaseContext().getSharedPreferences("twitterPrefs", MODE_PRIVATE);
					SharedPreferences.Editor editor=sharedPref.edit();

					editor.putString("user_key",userKey);
					editor.putString("user_secret",userSecret);
					editor.commit();
					twitterUserKey= userKey;
					twitterUserSecret= userSecret;
					hasLoggedIntoTwitter=true;
					startService(new Intent(getBaseContext(),TwitterService.class));

				}catch(Exception x){

				}
			}
			return  "Random String";
		}
	}
	public class PointF{
		public float x=0,y=0;
		public PointF(float xx,float yy){
			x=xx;
			y=yy;
		}
		public PointF(){

		}
	}
	/////////////•••••••••••••••••••••••••••••••••••••••••••Facebook Methods

	boolean facebookShowing=false;
	boolean socialShowing=false;
	public int facebookFeedImageCount=0,facebookAlbumImageCount=0;
	static boolean gotAddress=false;
}
