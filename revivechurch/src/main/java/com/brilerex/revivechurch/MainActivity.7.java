package com.brilerex.revivechurch;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class MainActivity extends FragmentActivity {

    public static DownloadedMediaFragment downloadedMediaFragment;
    public static DownloadedMediaSermonsFragment downloadedMediaSermonsFragment;
    static FacebookLoginFragment facebookLoginFragment;
    public static HomeFragment homeFragment;
    public static boolean inDownloaded;
    static MediaFragment mediaFragment;
    static MediaSermonsFragment mediaSermonsFragment;
    public static boolean photosShowing;
    public static boolean playingSermon;
    public static SermonNotesListFragment sermonNotesListFragment;
    public static boolean sermonShowing;
    static SocialFragment socialFragment;
    public boolean isCamera;

    public void startServices()
    {
        Log.v("Trying to start","Trying to starting services");
        // notFirstRun is static, so the five services are started only once per process even if
        // the activity is recreated.
        if(!notFirstRun) {
            notFirstRun = true;
            Log.v("Starting", "STARTING SERVICES Move on from");
            startService(new Intent(getBaseContext(), PodcastService.class));
            startService(new Intent(getBaseContext(), CalendarService.class));
            startService(new Intent(getBaseContext(), LifeGroupService.class));
            startService(new Intent(getBaseContext(), PrayerAdminService.class));
            startService(new Intent(getBaseContext(), HashtagService.class));
        }
    }

    private void takePicture()
    {
        FlurryAgent.logEvent("Viewed_Photos_Section");

        final AlertDialog.Builder alert;
        ContextThemeWrapper ctw;
        // Holo dialog theme from Honeycomb on, plain light theme before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ctw = new ContextThemeWrapper(MainActivity.this,
                    android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
        } else {
            ctw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
        }
        alert = new AlertDialog.Builder(ctw);
        alert.setCancelable(true);
        alert.setTitle("Please Choose A Picture Source");
        alert.setMessage("Would you like to take a new picture with your camera or use a picture already saved to this device's photo gallery?");
        alert.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            dialog.dismiss();
                // Any exception from building or launching the camera intent is swallowed, so a
                // failure shows nothing to the user.
                try {
                // Set before launching so the result handler can tell a camera result from a
                // gallery pick; both use request code 0.
                isCamera = true;
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile  = null;
                Uri photoURI = null;
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    try {
                        photoFile = createImageFileWith();
                        // The authority string must match the FileProvider authority declared for
                        // this app, or getUriForFile throws and no output URI is set.
                        photoURI = FileProvider.getUriForFile(MainActivity.this,
                                "com.brilerex.revivechurch.provider",
                                photoFile);
                    } catch (IOException ex) {
                        Log.e("TakePicture",ex.getMessage());
                    }
                    // If file creation failed, photoURI is still null here and the intent is sent
                    // with a null EXTRA_OUTPUT.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    // On API 21 and below, EXTRA_OUTPUT alone does not carry URI grants to the
                    // camera app, so the URI is also put in ClipData with read and write grant
                    // flags; without this the camera cannot write to the FileProvider URI.
                    if (Build.VERSION.SDK_INT <= 21) {
                        takePictureIntent.setClipData(ClipData.newRawUri("", photoURI));
                        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    startActivityForResult(takePictureIntent, 0);
                }
                }
                catch(Exception e)
                {

                }
            }});

        alert.setNeutralButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            isCamera = false;
            // A temp file and output URI are created for the gallery pick too, so each gallery
            // choice also leaves an empty file in DCIM/Camera.
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                File photoFile  = null;
                Uri photoURI = null;
                if (intent.resolveActivity(getPackageManager()) != null) {
                    try {
                        photoFile = createImageFileWith();
                        photoURI = FileProvider.getUriForFile(MainActivity.this,
                                "com.brilerex.revivechurch.provider",
                                photoFile);
                    } catch (IOException ex) {
                        Log.e("TakePicture",ex.getMessage());
                    }
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    if (Build.VERSION.SDK_INT <= 21) {
                        intent.setClipData(ClipData.newRawUri("", photoURI));
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                }
                // Unlike the camera path, this launches even when no activity resolves the pick
                // intent.
                startActivityForResult(intent, 0);
            }
        });
        alert.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            }
        });
        AlertDialog dialog = alert.create();
        dialog.show();
    }

    /**
     * Creates an empty uniquely named file in the public DCIM/Camera folder and records its path
     * with a "file:" prefix in mCurrentPhotoPath. Example name: JPEG_20240101_093000_ followed by
     * a random suffix and ".jpg".
     */
    private File createImageFileWith() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File albumF = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // createTempFile appends a random part to the prefix, so two photos taken in the same
        // second do not collide.
        File image = File.createTempFile(imageFileName,".jpg",albumF);
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    public static int Measuredheight;
    public void backFromStickersPressed(View view)
    {
        hashtagSectionIsOpen = false;
        final RelativeLayout rly = (RelativeLayout) findViewById(R.id.stickerPictureView);
        // Slides the sticker panel down by Measuredheight over 400 ms by moving both margins
        // together, so the panel keeps its height while it moves.
        Animation a = new Animation()
        {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t)
            {
                final float scale = getResources().getDisplayMetrics().density;
                RelativeLayout rly = (RelativeLayout) findViewById(R.id.stickerPictureView);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rly.getLayoutParams();
                // With Measuredheight 800 at interpolatedTime 0.5, topMargin is 400 and
                // bottomMargin is -400.
                lp.topMargin = (int) (Measuredheight*interpolatedTime);
                lp.bottomMargin = -(int) (Measuredheight*interpolatedTime);
                rly.setLayoutParams(lp);
                // On the last frame the margins are reset to 0 and the view is hidden, so the next
                // open starts from the normal position; clearing the bitmap lets the image be
                // freed.
                if(interpolatedTime == 1)
                {
                    lp.topMargin = 0;
                    lp.bottomMargin = 0;
                    rly.setVisibility(View.GONE);
                    ImageView iv = (ImageView) findViewById(R.id.stickerPicture);
                    iv.setImageBitmap(null);
                }
            }
        };
        a.setDuration(400); // in ms
        rly.startAnimation(a);
    }

    public static String selectedMapCallNumber;
    public static String selectedMapWebsiteUrl;
    public static String selectedMapEmailAddress;
    public void mapMapButtonPressed(View view)
    {
        // selectedMapWebsiteUrl is static and must be set before this button is pressed; Uri.parse
        // throws on null.
        Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(selectedMapWebsiteUrl));
        startActivity(websiteIntent);
    }

    public void mapCallButtonPressed(View view)
    {
        Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+selectedMapCallNumber));
        startActivity(callIntent);
    }

    public void mapWebsiteButtonPressed(View view)
    {
        // Despite the method name, this opens an email to selectedMapEmailAddress, not a website.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                "mailto",selectedMapEmailAddress, null));
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Contacting About Small Groups");
        startActivity(emailIntent);
    }

    public void zoomInNotesPressed(View view)
    {
        // zoomLevel is a numeric string; it is incremented, written to prefs under "zoom", and the
        // notes list is rebuilt to apply it. A non-numeric value makes parseInt throw. There is no
        // upper or lower bound.
        zoomLevel = (Integer.valueOf(Integer.parseInt(zoomLevel) + 1)).toString();
        // commit writes synchronously so the new zoom is stored before the notes are redrawn.
        SharedPreferences settings = getBaseContext().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("zoom",zoomLevel);
        editor.commit();
        sermonNotesListFragment.gotTwitterFeed();
    }

    public void zoomOutNotesPressed(View view)
    {
        // Same as zoom in but decrements; the value can go below zero.
        zoomLevel = (Integer.valueOf(Integer.parseInt(zoomLevel)-1)).toString();
        SharedPreferences settings = getBaseContext().getSharedPreferences("painesvillePrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("zoom",zoomLevel);
        editor.commit();
        sermonNotesListFragment.gotTwitterFeed();
    }

    public void emailNotesPressed(View view)
    {
        try
        {
            sermonNotesListFragment.emailNotes();
        }
        catch (Exception e)
        { }
    }

    public void saveNotesPressed(View view)
    {
        try
        {
            sermonNotesListFragment.saveNotesToFile();
        }
        catch (Exception e)
        {
        }
    }

    public static boolean notFirstRun = false;
    /**
     * Returning home resets every section flag so later back presses do not act as if a section
     * were still open.
     */
    public void backToHomePressed(View view)
    {
        showingLifeGroupView = false;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_twitter,R.anim.hide_facebook);
        transaction.replace(R.id.replaceThisSilly,homeFragment);

        transaction.commit();
        photosShowing = false;
        sermonShowing = false;
        infoShowing = false;
        podcastsShowing = false;
        MainActivity.playingSermon = false;
    }

    public void backToSeriesFromDownloadsPressed(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
        transaction.replace(R.id.replaceThisSilly, mediaFragment);
        transaction.commit();
        photosShowing = false;
        sermonShowing = false;
        infoShowing = false;
        podcastsShowing = true;
        MainActivity.playingSermon = false;
    }

    public void backToSeriesPressed(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
        // inDownloaded chooses whether back returns to the streamed or the downloaded series list.
        if(!MainActivity.inDownloaded) {
            transaction.replace(R.id.replaceThisSilly, mediaFragment);
        }
        else
        {
            transaction.replace(R.id.replaceThisSilly, downloadedMediaFragment);
        }
        transaction.commit();
        photosShowing = false;
        sermonShowing = false;
        infoShowing = false;
        podcastsShowing = true;
        MainActivity.playingSermon = false;
    }

    public void backToSermonsFragmentPressed(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.show_twitter, R.anim.hide_facebook);
        // Same choice as backToSeriesPressed, for the sermon list level.
        if(!MainActivity.inDownloaded) {
            transaction.replace(R.id.replaceThisSilly, mediaSermonsFragment);
        }
        else
        {
            transaction.replace(R.id.replaceThisSilly, downloadedMediaSermonsFragment);
        }
        transaction.commit();
        photosShowing = false;
        sermonShowing = false;
        infoShowing = false;
        podcastsShowing = true;
        MainActivity.playingSermon = false;
    }

    public void viewGivingPagePressed(View view)
    {
        Intent websiteIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://church.example/giving"));
        startActivity(websiteIntent);
    }

    public void textToGivePressed(View view)
    {
        try
        {
            // Errors such as no SMS app are swallowed, so the press does nothing in that case.
            Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("sms:84321"));
            startActivity(smsIntent);
        }
        catch (Exception e)
        { }
    }

    public void downloadsPressed(View view)
    {
        // A null or empty download map means nothing is stored, so a dialog is shown in place of
        // an empty downloads screen.
        if(MainActivity.downloadSeriesBitmapArray == null || MainActivity.downloadSeriesBitmapArray.size() == 0) {
            ContextThemeWrapper ctw;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ctw = new ContextThemeWrapper(MainActivity.this,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                ctw = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
            }
            AlertDialog.Builder alert = new AlertDialog.Builder(ctw);
            alert.setCancelable(true);
            alert.setTitle("There are currently no sermons downloaded to this device.");
            alert.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            AlertDialog dialog = alert.create();
            dialog.show();
        }
        else {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
            transaction.replace(R.id.replaceThisSilly, downloadedMediaFragment);
            transaction.commit();
        }
    }

    boolean hashtagSectionIsOpen;
    /**
     * Keyed by series; each value is a list of per-sermon string maps. Its emptiness decides
     * whether the downloads screen can open.
     */
    public static HashMap<String,ArrayList<HashMap<String,String>>> downloadSeriesBitmapArray = new HashMap<String,ArrayList<HashMap<String,String>>>();
    public String mCurrentPhotoPath;
    boolean podcastsShowing = false;
    boolean infoShowing = false;
    public static String zoomLevel = "0";

    ImageView imageToFlip;
    ImageView imageToFlip2;
    public void showFlipperOne()
    {
        imageToFlip.setVisibility(View.VISIBLE);
    }

    public void showFlipperTwo()
    {
        imageToFlip2.setVisibility(View.VISIBLE);
    }

    public void PassThis(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.replaceThisSilly, facebookLoginFragment);
        transaction.commit();
    }

    public void PassBack(View view)
    {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        transaction.replace(R.id.replaceThisSilly, socialFragment);
        transaction.commit();
    }

    public static boolean showingLifeGroupView = false;
}
