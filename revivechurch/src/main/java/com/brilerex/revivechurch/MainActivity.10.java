package com.brilerex.revivechurch;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/*
 * Handles all the sections or fragments of the main activity.
 */
public class MainActivity extends FragmentActivity {

    static FacebookFragment facebookFragment;           // Facebook related fragment
    static MediaFragment mediaFragment;                 // Lifemedia related fragment
    static PhotoFragment photoFragment;                 // Photo stream related fragment

    boolean facebookShowing = false;                    // Check to see if facebook is the current fragment being shown
    boolean socialShowing = false;                      // Check to see if the social colnnect is the current fragment being shown
    public static boolean sermonShowing = false;        // Check to see if the sermons section is the current fragment being shown
    public static boolean photosShowing = false;        // Check to see if the photos section is the current fragment being shown
    boolean podcastsShowing = false;                    // Check to see if the podcast is the current fragment being shown
    boolean infoShowing = false;                        // Check to see if the info section is the current fragment being shown

    public static List<Object[]> bitmapArray = new ArrayList<Object[]>();           // Loaded on demand Facebook Feed Images
    public static List<Object[]> bitmapPhotoArray = new ArrayList<Object[]>();      // Loaded on demand PhotoStream Images

    public int facebookFeedImageCount = 0;      // Used to keep track/count of how many images there are
    public int facebookAlbumImageCount = 0;     // Used to keep track/count of how many photos there are

    private ViewGroup m_contentView = null;         // Used to garbage collect and destroy/unload bitmap images


    public boolean landscapePicture = false;        // Boolean variable to check if the picture is landscape or not

    public String mCurrentPhotoPath;                // String used to grab the photo URI when taken
    public Uri imageUri;                            // URI pointing to the image taken
    public boolean isCamera;                        // Boolean to check if a camera image was taken or not
    public String shareImageHashtagString = "";     // String that holds the chosen hashtags, sent along with the shared image

    HorizontalScrollView sv;                        // Helps scroll sticker images in the "Hashtag" section
    boolean hashtagSectionIsOpen;                   // Boolean to check wether the "Hashtag" section has been opened yet
    int width;
    int hashtagTag;                                 // Helps generate counts of hashtags

    // Rotates the picture according to its orientation data and works out whether it is landscape
    public Bitmap handlePictureRotation(Bitmap b) throws IOException
    {
        // Get some exif data if it applies

        ExifInterface exif = new ExifInterface(imageUri.getPath());
        Log.v("Here", "Here is our image orientation: " + exif.getAttribute(ExifInterface.TAG_ORIENTATION));

        // landscapePicture is a field shared with onActivityResult and the click handlers, so it
        // is cleared before each detection.
        landscapePicture = false;       // Reset before detecting the orientation
        Matrix matrix = new Matrix();   // Pseudo Matrix

        try {
            // Get orientation

            Log.v("Orientation", "Secondary Orientation Method: " + getOrientation(MainActivity.this, imageUri));

            if (!isCamera)      // If the image doesn't come from the camera
            {
                int orientation = getOrientation(MainActivity.this, imageUri);
                // For gallery picks, 0 and 180 degrees count as landscape and 90 and 270 as
                // portrait. The width check further down then overrides this result.
                if (orientation == 270) {                                   // If orientation is 270 degrees
                    landscapePicture = false;
                } else if (orientation == 180) {                     // If orientation is 180 degrees
                    landscapePicture = true;
                } else if (orientation == 90) {                      // If orientation is 90 degrees
                    landscapePicture = false;
                } else if (orientation == 0) {                       // If orientation is 0 degrees
                    landscapePicture = true;
                } else {
                    landscapePicture = false;
                }
            }

            // A gallery image with a non-zero orientation is rotated by that many degrees. Zero
            // leaves the matrix as identity.
            if ((!(getOrientation(MainActivity.this, imageUri) == 0)) && (!isCamera))               // If the picked image has a rotation
            {
                matrix.setRotate(getOrientation(MainActivity.this, imageUri));                      // Set the pseudo matrix with the rotation
            }

            // The image is landscape if it is wider than tall and not rotated by 90 or 270 degrees

            if (!isCamera) {
                // A gallery image is landscape only if it is wider than tall and not turned by 90
                // or 270 degrees, since those swap width and height on screen.
                if ((b.getWidth() > b.getHeight()) && ((!(getOrientation(MainActivity.this, imageUri) == 90)) && (!(getOrientation(MainActivity.this, imageUri) == 270)))) {
                    landscapePicture = true;
                } else {
                    landscapePicture = false;
                }
            }

        } catch (Exception ex) {

        }

        if (isCamera)                       // The image came from the camera
        {
            // For camera shots, the raw width decides first. The ROTATE_90 and ROTATE_270 cases
            // below then force portrait, because turning swaps the sides.
            if (b.getWidth() > b.getHeight()) landscapePicture = true;          // If wider than tall

            // parseInt throws when the orientation tag is absent (null), and the exception
            // propagates out of this method to the caller.
            switch (Integer.parseInt(exif.getAttribute(ExifInterface.TAG_ORIENTATION)))
            {
                // The normal and unknown orientations return the input bitmap itself with no copy.
                case  ExifInterface.ORIENTATION_NORMAL:
                    return b;
                case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                    matrix.setScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.setRotate(180);
                    break;
                case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                    matrix.setRotate(180);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_TRANSPOSE:
                    Log.v("is", "Here is our image orientation: Sticker is Landscape 1");
                    matrix.setRotate(90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    Log.v("is", "Here is our image orientation: Sticker is Landscape 2 (THIS FIRES FOR PORTRAIT???)");
                    landscapePicture = false;
                    matrix.setRotate(90);
                    break;
                case ExifInterface.ORIENTATION_TRANSVERSE:
                    Log.v("is", "Here is our image orientation: Sticker is Landscape 3");
                    matrix.setRotate(-90);
                    matrix.postScale(-1, 1);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.setRotate(-90);
                    Log.v("is", "Here is our image orientation: Sticker is Landscape 4 (THIS FIRES FOR PORTRAIT???)");
                    landscapePicture = false;
                    break;
                default:
                    return b;
            }
        }

        // With a filtering matrix, this creates a new bitmap. Width and height are swapped by 90
        // and -90 rotations.
        return Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

    }

    /* onActivityResult()
     *
     * Shows the picked or captured picture and builds the strip of hashtag stickers.
     */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:

                    try {

                        hashtagSectionIsOpen = true;

                        if (!isCamera)
                        {
                            Uri selectedImage;
                            if (imageReturnedIntent != null) {
                                selectedImage = imageReturnedIntent.getData();
                            } else {
                                selectedImage = null;
                            }
                            imageUri = selectedImage;
                        } else {
                            imageUri = Uri.parse(mCurrentPhotoPath);
                        }

                        shareImageHashtagString = "";

                        // The density converts dp to pixels throughout. At 2.0, 180dp becomes
                        // 360px and 101dp becomes 202px.
                        float dip_to_pix_multi = this.getResources().getDisplayMetrics().density;

                        final RelativeLayout stickerPictureView = (RelativeLayout) findViewById(R.id.stickerPictureView);
                        stickerPictureView.setVisibility(View.VISIBLE);

                        Log.v("Check", "This is image 1: " + imageUri);

                        RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.pictureContainerToShare);

                        // Remove stickers added to the picture before
                        for (int nodegs = rl2.getChildCount() - 1; nodegs >= 0; nodegs--) {
                            View node = rl2.getChildAt(nodegs);
                            Log.v("Check", "Our Child ID is: " + node.getId());
                            // Only views whose id lies strictly between 99999 and 999999 are
                            // removed. Placed stickers get ids of 100000 + hashtagTag (for example
                            // 100001 and 100002), so they match. The picture, the labels (9999),
                            // the strip images (5000 + i), the spinners (6000 + i) and the strip
                            // cells (10000 + i) all fall outside that range and stay.
                            if (node.getId() > 99999 && node.getId() < 999999) {
                                rl2.removeView(node);
                            }
                        }

                        Bitmap bmp = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);

                        Log.v("Check", "This is image 2: " + imageUri);

                        // This halves both dimensions with integer arithmetic. For example,
                        // 4000x3000 becomes 2000x1500, and odd sizes round down (2001 becomes
                        // 1000). Scaling happens before rotation, so the matrix works on the
                        // smaller bitmap.
                        bmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth() * 2 / 4, 2 * bmp.getHeight() / 4, false);

                        // Rotation is applied only to camera shots or on SDK 21 and below. On
                        // newer SDKs, gallery picks are shown as decoded. landscapePicture is then
                        // left at its previous value, so the size checks below use whatever the
                        // last call set.
                        if (isCamera || (Build.VERSION.SDK_INT <= 21)) {
                            Log.v("Check", "This is image 3: " + imageUri);
                            bmp = handlePictureRotation(bmp);
                        }

                        ImageView pictureExample = (ImageView) findViewById(R.id.pictureExample);

                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pictureExample.getLayoutParams();

                        // Portrait pictures get the larger 180x101dp preview. Landscape pictures
                        // get 120x68dp. Both keep roughly a 16:9 ratio.
                        if (!landscapePicture) {
                            lp.width = (int) (180 * dip_to_pix_multi);
                            lp.height = (int) (101 * dip_to_pix_multi);
                        } else {
                            lp.width = (int) (120 * dip_to_pix_multi);
                            lp.height = (int) (68 * dip_to_pix_multi);
                        }

                        pictureExample.setLayoutParams(lp);

                        final RelativeLayout tutorialOne = (RelativeLayout) findViewById(R.id.tutorialOne);
                        final RelativeLayout tutorialTwo = (RelativeLayout) findViewById(R.id.tutorialTwo);
                        RelativeLayout tutorialThree = (RelativeLayout) findViewById(R.id.tutorialThree);

                        tutorialTwo.setVisibility(View.GONE);
                        tutorialThree.setVisibility(View.GONE);

                        tutorialOne.setVisibility(View.VISIBLE);

                        final ImageView stickerPicture = (ImageView) findViewById(R.id.stickerPicture);

                        if (!landscapePicture) {
                            Log.v("is", "Sticker isn't Landscape");
                            stickerPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            stickerPicture.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        }

                        stickerPicture.setImageBitmap(bmp);  //Here is where our image is set in the main layout

                        RelativeLayout bottomContent = (RelativeLayout) findViewById(R.id.bottomContent);
                        bottomContent.removeAllViews();
                        sv = new HorizontalScrollView(this);

                        sv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                        sv.setBackgroundColor(Color.WHITE);

                        sv.setHorizontalScrollBarEnabled(false);

                        final int width = (int) (150 * dip_to_pix_multi);
                        final int height = (int) (90 * dip_to_pix_multi);

                        LinearLayout ll = new LinearLayout(getBaseContext());
                        // The row is exactly as wide as all the cells together. For example, 10
                        // names at 150dp and density 2.0 give 3000px, which lets the
                        // HorizontalScrollView scroll across every sticker.
                        ll.setLayoutParams(new ViewGroup.LayoutParams((int) (HashtagService.names.size() * (150 * dip_to_pix_multi)), height));
                        ll.setBackgroundColor(Color.WHITE);
                        ll.setOrientation(LinearLayout.HORIZONTAL);

                        sv.addView(ll);

                        // This is reset for each new picture. It is incremented before use, so the
                        // first placed sticker gets id 100001, which is inside the range removed
                        // on the next pick.
                        hashtagTag = 0;

                        for (int i = 0; i < HashtagService.names.size(); i++) {
                            final RelativeLayout rl = new RelativeLayout(MainActivity.this);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

                            // Alternating grey shades tell neighbouring cells apart.
                            if (i % 2 == 0) {
                                rl.setBackgroundColor(Color.parseColor("#d3d3d3"));
                            } else {
                                rl.setBackgroundColor(Color.parseColor("#e3e3e3"));
                            }
                            // The click handler recovers the sticker index from this id (id -
                            // 10000), so the id must stay in step with the position in
                            // HashtagService lists. For example, cell 3 gets id 10003, which maps
                            // back to index 3.
                            rl.setId(10000 + i);

                            /*
                             * EVENT TO HANDLE HASHTAG SELECTION
                             */

                            rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // This reverses the 10000 + i id given to each strip cell. It
                                    // indexes both HashtagService.bitmaps and
                                    // HashtagService.hashtags.
                                    int idNumber = v.getId() - 10000;

                                    final RelativeLayout tutorialOne, tutorialTwo, tutorialThree;
                                    tutorialOne = (RelativeLayout) findViewById(R.id.tutorialOne);
                                    tutorialTwo = (RelativeLayout) findViewById(R.id.tutorialTwo);
                                    tutorialThree = (RelativeLayout) findViewById(R.id.tutorialThree);

                                    // Taps are ignored while the second or third tutorial step is
                                    // showing. Only the first step lets a sticker be added, and
                                    // adding one advances to step two.
                                    if ((tutorialTwo.getVisibility() == View.VISIBLE) || (tutorialThree.getVisibility() == View.VISIBLE)) {

                                    } else {
                                        hashtagTag++;

                                        tutorialOne.setVisibility(View.GONE);
                                        tutorialTwo.setVisibility(View.VISIBLE);

                                        final float dip_to_pix_multi = MainActivity.this.getResources().getDisplayMetrics().density;

                                        RelativeLayout rl = (RelativeLayout) findViewById(R.id.pictureContainerToShare);

                                        RelativeLayout.LayoutParams rlp;

                                        ImageView hashtagedImage = new ImageView(getBaseContext());
                                        // The id must stay in the 100000..999998 band so that the
                                        // next picture's cleanup loop removes this sticker.
                                        hashtagedImage.setId(100000 + hashtagTag);
                                        hashtagedImage.setImageBitmap((Bitmap) HashtagService.bitmaps.get(idNumber));

                                        if (!landscapePicture) {
                                            rlp = new RelativeLayout.LayoutParams((int) (180 * dip_to_pix_multi), (int) (101 * dip_to_pix_multi)); //Stuff to go into
                                            // This centres the sticker in the container. The
                                            // offset is half the sticker size: 90dp of 180dp wide,
                                            // and 50dp of about 101dp high. At density 2.0 in a
                                            // 720px-wide container, x = 360 - 180 = 180px.
                                            hashtagedImage.setX((rl.getWidth() / 2) - (90 * dip_to_pix_multi));
                                            hashtagedImage.setY((rl.getHeight() / 2) - (50 * dip_to_pix_multi));
                                        } else {
                                            rlp = new RelativeLayout.LayoutParams((int) (120 * dip_to_pix_multi), (int) (68 * dip_to_pix_multi)); //Stuff to go into
                                            // The landscape sticker is smaller (120x68dp), so
                                            // half-size offsets of 60dp and 34dp keep it centred.
                                            hashtagedImage.setX((rl.getWidth() / 2) - (60 * dip_to_pix_multi));
                                            hashtagedImage.setY((rl.getHeight() / 2) - (34 * dip_to_pix_multi));
                                        }

                                        hashtagedImage.setOnTouchListener(new MyScaleGestures(getBaseContext()));

                                        ImageView pictureExample = (ImageView) findViewById(R.id.pictureExample);

                                        pictureExample.setImageBitmap((Bitmap) HashtagService.bitmaps.get(idNumber));

                                        // A hashtag is appended only when its text is not already
                                        // found anywhere in the string. This keeps a single
                                        // space-separated list with no repeats, and no leading
                                        // space for the first tag.
                                        if (!shareImageHashtagString.contains(HashtagService.hashtags.get(idNumber).toString())) {

                                            if (shareImageHashtagString.length() == 0) {
                                                shareImageHashtagString = HashtagService.hashtags.get(idNumber).toString();
                                            } else {
                                                shareImageHashtagString = shareImageHashtagString + " " + HashtagService.hashtags.get(idNumber).toString();
                                            }

                                        }

                                        rl.addView(hashtagedImage, rlp);
                                    }
                                }
                            });

                            ll.addView(rl, params);

                            final TextView label = new TextView(MainActivity.this);

                            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width, (int) (30 * dip_to_pix_multi));
                            label.setGravity(Gravity.CENTER_HORIZONTAL);
                            // Every label shares id 9999, and the spinner's BELOW rule refers to
                            // it. RelativeLayout resolves the rule among its own children, so each
                            // spinner sits under the label in its own cell.
                            label.setId(9999);
                            label.setTextColor(Color.BLACK);
                            label.setText(HashtagService.names.get(i).toString());
                            params2.setMargins(0, (int) (5 * dip_to_pix_multi), 0, 0);
                            rl.addView(label, params2);

                            final ImageView image = new ImageView(MainActivity.this);
                            RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int) (110 * dip_to_pix_multi), (int) (62 * dip_to_pix_multi));
                            image.setId(5000 + i);
                            params3.setMargins((int) (20 * dip_to_pix_multi), (int) (25 * dip_to_pix_multi), (int) (20 * dip_to_pix_multi), 0);
                            image.setImageBitmap((Bitmap) HashtagService.bitmaps.get(i));
                            image.setAdjustViewBounds(true);
                            image.setScaleType(ImageView.ScaleType.FIT_XY);

                            // Index 0 is never dimmed or given a spinner, even when it is marked
                            // "NO". Later stickers still loading are faded.
                            if (HashtagService.loadedSticker.get(i).equals("NO") && i > 0) {
                                if (Build.VERSION.SDK_INT >= 13) {
                                    // The float setAlpha takes 0.0–1.0, so 0.1 is nearly
                                    // transparent. The older int overload takes 0–255, so 100 is
                                    // about 40% opaque; the two branches do not match exactly.
                                    image.setAlpha((float) 0.1);
                                } else {
                                    image.setAlpha(100);
                                }
                            }

                            rl.addView(image, params3);

                            // Show a spinner while the sticker is still loading
                            if (HashtagService.loadedSticker.get(i).equals("NO") && i > 0) {
                                Context context;

                                // The ContextThemeWrapper gives the spinner a light theme. Holo is
                                // only available from SDK 11.
                                if (Build.VERSION.SDK_INT >= 11) {
                                    context = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
                                } else {
                                    context = new ContextThemeWrapper(MainActivity.this, android.R.style.Theme_Light_NoTitleBar);
                                }
                                ProgressBar progress = new ProgressBar(context);
                                progress.setId(6000 + i);
                                int progressSize = (int) (30 * dip_to_pix_multi);
                                RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(progressSize, progressSize);
                                clp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                                clp.addRule(RelativeLayout.BELOW, 9999);
                                clp.setMargins(0, (int) (5 * dip_to_pix_multi), 0, 0);
                                rl.addView(progress, clp);
                            }

                        }

                        bottomContent.addView(sv);

                        // Only the first sticker's flag decides whether HashtagImageService is
                        // started to fetch the stickers.
                        if (HashtagService.loadedSticker.get(0).equals("NO")) {
                            Intent intent = new Intent(getBaseContext(), HashtagImageService.class);
                            startService(intent);
                        }

                    } catch (Exception e) {
                        Log.v("Here", "Here is our image exception?: " + e.toString());
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    public void endTutorial(View view) {

        try {
            RelativeLayout tutorial = (RelativeLayout) findViewById(R.id.tutorialThree);
            tutorial.setVisibility(View.GONE);
        } catch (Exception ex) {

        }

    }

    /*
     * addImageToGallery()
     *
     * Registers the JPEG file at filePath in the media store
     */

    public static Uri addImageToGallery(final String filePath, final Context context) {

        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    public void shareHashtagPressed(View v) {
        RelativeLayout pic = (RelativeLayout)findViewById(R.id.pictureContainerToShare);

        Bitmap mBitmap = getBitmapFromView(pic);

        File sd = Environment.getExternalStorageDirectory();
        File location = new File(sd.getAbsolutePath() + "/ChurchApp_Pics/");

        // mkdirs returns false when the folder already exists; that result is not needed here.
        location.mkdirs();

        // The millisecond timestamp gives each saved image its own file name.
        File file = new File(location, "churchappimage_" + System.currentTimeMillis() + ".jpg");

        try {
            FileOutputStream out = new FileOutputStream(file);
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            // insertImage stores a second copy in the media store, and its returned URI is the one
            // shared. insertImage can return null, and Uri.parse(null) then throws, which the
            // empty catch hides.
            Uri uri = Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, "ChurchAppImage", null));

            Intent imageIntent = new Intent(Intent.ACTION_SEND);
            imageIntent.setType("image/jpeg");
            imageIntent.putExtra(Intent.EXTRA_STREAM, uri);
            // The chosen hashtags go along as the share text.
            imageIntent.putExtra(Intent.EXTRA_TEXT, shareImageHashtagString);
            startActivity(Intent.createChooser(imageIntent, "Share with..."));
        }catch(Exception ex)
        {

        }
    }

    public static Bitmap getBitmapFromView(RelativeLayout view) {
        //Define a bitmap with the same size as the view
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),Bitmap.Config.ARGB_8888);
        //Bind a canvas to it
        Canvas canvas = new Canvas(returnedBitmap);
        //Get the view's background
        Drawable bgDrawable =view.getBackground();
        // The background is drawn first so a transparent container still produces an opaque JPEG.
        if (bgDrawable!=null)
        {
            //has background drawable, then draw it on the canvas
            bgDrawable.draw(canvas);
        }
        else
        {
            //does not have background drawable, then draw white background on the canvas
            canvas.drawColor(Color.WHITE);
        }
        // draw the view on the canvas
        view.draw(canvas);
        //return the bitmap
        return returnedBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v("On Destroy Fired", "On Destroy Main");

        // mediaFragment is static and must be set before destroy, or this throws.
        mediaFragment.destroyMediaPlayer();

        nullViewDrawablesRecursive(m_contentView);

        m_contentView = null;

        // Drawables were detached first so their bitmaps become collectable before the gc hint.
        System.gc();

    }

    private void nullViewDrawablesRecursive(View view){
        if(view!=null){
            try {
                // The cast throws ClassCastException for non-group views. That is caught, and the
                // view itself is still cleared below.
                ViewGroup viewGroup = ((ViewGroup) view);
                if (viewGroup != null) {
                    int childCount = viewGroup.getChildCount();
                    for (int index = 0; index < childCount; index++) {
                        View child = viewGroup.getChildAt(index);
                        nullViewDrawablesRecursive(child);
                    }
                }
            }catch(Exception ex)
            {

            }
            nullViewDrawable(view);
        }
    }

    @SuppressWarnings("deprecation")
    private void nullViewDrawable(View view)
    {

        boolean isOnJBOrLater = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
        try {
            if (isOnJBOrLater)
                view.setBackground(null);
            else
                view.setBackgroundDrawable(null);
        }catch(Exception ex)
        {

        }
        try {
            // Non-ImageViews fail the cast here, so only their background is cleared.
            ImageView imageView = (ImageView) view;
            imageView.setImageDrawable(null);
            if (isOnJBOrLater)
                imageView.setBackground(null);
            else
                imageView.setBackgroundDrawable(null);
        }catch(Exception ex)
        {

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    private InputStream OpenHttpConnection(String urlString)
            throws IOException
    {
        InputStream in = null;
        int response = -1;

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            // Any status other than 200 returns null rather than throwing.
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            // getLocalizedMessage can be null, and Log.d then throws before the IOException.
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connection");
        }
        return in;
    }

    private Object[] DownloadImage(String URL)
    {
        Bitmap bitmap = null;

        try{
            InputStream in = OpenHttpConnection(URL);
            bitmap = BitmapFactory.decodeStream(in);
            // When the status was not 200, in is null. The resulting exception lands in the
            // generic catch, and a null bitmap is still stored below.
            in.close();
        } catch (IOException e1) {
            Log.d("NetworkingActivity",e1.getLocalizedMessage());
        } catch(Exception ex)
        {
            Log.v("Other Exception type for photos","Catch?");
        }

        Object [] values = new Object[2];

        values[0] = URL;
        values[1] = bitmap;

        // Every URL gets an entry, even on failure. The pair is {URL, Bitmap-or-null}.
        bitmapArray.add(values);

        Bitmap testBMP = (Bitmap)values[1];

        // Each finished download counts down. The feed fragment is refreshed once, on the UI
        // thread, when the count reaches 0 while the social Facebook view is showing.
        facebookFeedImageCount--;

        if((facebookFeedImageCount == 0) && (facebookShowing && socialShowing))
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    facebookFragment.gotFacebookFeed();
                }
            });
        }

        return values;
    }

    private InputStream OpenPhotoHttpConnection(String urlString)
            throws IOException
    {
        InputStream in = null;
        int response = -1;

        URL url = new URL(urlString);
        URLConnection conn = url.openConnection();

        if (!(conn instanceof HttpURLConnection))
            throw new IOException("Not an HTTP connection");

        try{
            HttpURLConnection httpConn = (HttpURLConnection) conn;
            httpConn.setAllowUserInteraction(false);
            httpConn.setInstanceFollowRedirects(true);
            httpConn.setRequestMethod("GET");
            httpConn.connect();
            response = httpConn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                in = httpConn.getInputStream();
            }
        }
        catch (Exception ex)
        {
            Log.d("Networking", ex.getLocalizedMessage());
            throw new IOException("Error connection");
        }
        return in;
    }

    private Object[] DownloadPhoto(String URL)
    {
        Bitmap bitmap = null;

        try{
            InputStream in = OpenPhotoHttpConnection(URL);
            bitmap = BitmapFactory.decodeStream(in);
            // The stream is null when the server did not answer with 200
            if (in != null) {
                in.close();
            }
        } catch (IOException e1) {
            Log.d("NetworkingActivity",e1.getLocalizedMessage());
        }

        Object [] values = new Object[2];

        values[0] = URL;
        values[1] = bitmap;

        // Failed photos are stored with a null bitmap so the count still advances.
        bitmapPhotoArray.add(values);

        Bitmap testBMP = (Bitmap)values[1];

        // When the last pending album photo finishes and photos are on screen, the photo grid is
        // refreshed on the UI thread.
        facebookAlbumImageCount--;

        if((facebookAlbumImageCount == 0) && (photosShowing))
        {
            runOnUiThread(new Runnable() {
                public void run() {
                    photoFragment.refreshPhotos();
                }
            });
        }

        return values;
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.v("Memory Usage", "Total Memory: " + Runtime.getRuntime().totalMemory()
                + "  Allocated Memory: " +
                (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())
                + "   Native Allocated Memory: " + Debug.getNativeHeapAllocatedSize());

        // When any section is showing, the splash image is dropped to free memory. Otherwise it is
        // reloaded in the variant that matches the new orientation.
        if(facebookShowing || socialShowing || photosShowing || sermonShowing || podcastsShowing || infoShowing)
        {
            Log.v("Not Flipping", "Not Flipping Default");
            ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
            defaultImage.setImageDrawable(null);
            System.gc();
        }
        else
        {
            // The old drawable is released before the new splash is decoded, so both are not held
            // in memory together.
            if (getBaseContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
                defaultImage.setImageDrawable(null);
                System.gc();
                defaultImage.setImageResource(R.drawable.android_splash);
            }
            else
            {
                ImageView defaultImage = (ImageView) findViewById(R.id.defaultImage);
                defaultImage.setImageDrawable(null);
                System.gc();
                defaultImage.setImageResource(R.drawable.lakota_android_splash_landscape);
            }
        }

    }
}
