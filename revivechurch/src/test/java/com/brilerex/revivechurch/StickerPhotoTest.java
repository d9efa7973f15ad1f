/*
 * Tests the sticker photo flow: getting a picture from a camera or gallery, adding a hashtag
 * sticker, dragging it, and sharing the image with its hashtag text. Setup points external storage
 * at a single root, clears FileProvider's cached roots through reflection, starts the server and
 * runs HashtagService. That fills the static catalogue in HashtagService (names, hashtags,
 * loadedSticker, bitmaps) before any activity starts. The helpers register apps in the package
 * manager that answer camera or pick intents, press dialog buttons, and collect the last share
 * chooser. Each test then follows the activity's permission prompt, dialog choices, activity
 * results and share intent in order.
 */
package com.brilerex.revivechurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import stubs.revivechurch.ReviveChurchServer;

@RunWith(RobolectricTestRunner.class)
public class StickerPhotoTest {
    private ReviveChurchServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() throws Exception {
        // as on a device: one external storage root, and a FileProvider that hasn't cached another test's root
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        // FileProvider keeps its resolved roots in a private static map; clearing it makes the
        // next lookup read roots again with the storage root set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        server = Host.server();
        // Loading the catalogue before launch lets assertCatalogue see all three entries with no
        // sticker loaded yet.
        Robolectric.buildService(HashtagService.class).create().startCommand(0, 1);
        Host.settle();
    }

    @After
    public void stop() {
        controller.close();
        server.stop();
    }

    private void launch(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void answer(String action) throws Exception {
        // Registers an activity in a made-up package with a filter for the action and the DEFAULT
        // category, so implicit intents for that action resolve to something.
        ComponentName app = new ComponentName("example.pictures", "example.pictures." + action);
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        if (action.equals(Intent.ACTION_PICK)) {
            // A pick intent carrying a content URI only matches a filter that lists the content
            // scheme.
            filter.addDataScheme("content");
        }
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(app);
        packages.addIntentFilterForActivity(app, filter);
    }

    private static void choose(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    /** What the last share chooser offers, or null when none was opened. */
    private Intent shared() {
        Intent shown = null;
        // Walks every recorded started activity and keeps the wrapped intent of the last chooser;
        // other intents are skipped, and the queue ends empty.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(next.getAction())) {
                shown = next.getParcelableExtra(Intent.EXTRA_INTENT);
            }
        }
        return shown;
    }

    private static File picture(File file) throws Exception {
        // Writes a 400 by 300 solid-colour JPEG at quality 90, then sets EXIF orientation to
        // normal so any rotation read from the file is none.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
        exif.saveAttributes();
        return file;
    }

    @Test
    public void pictureThenStickerAddedThenShareCarriesImageAndHashtags() throws Exception {
        assertCatalogue();
        launch(new Intent("com.brilerex.revivechurch.OPEN_CONNECT"));
        // Opening Connect asks for the storage permission with request code 3.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Consumes the activity started for result at launch, so the camera intent checked below
        // is the next one in the queue.
        shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Robolectric does not call back on its own, so the permission result is delivered by hand
        // after granting.
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        answer(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera handler is registered before the positive button is pressed, so the capture
        // intent resolves.
        choose(AlertDialog.BUTTON_POSITIVE);

        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        assertNotNull(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // mCurrentPhotoPath is a URI string; its path is where the camera would write, so a real
        // image is placed there before the result is returned.
        picture(new File(Uri.parse(activity.mCurrentPhotoPath).getPath()));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stickerPictureView).getVisibility());
        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.stickerPicture)).getDrawable()).getBitmap());

        Host.runStartedServices();
        // Running the started services loads the sticker at catalogue index 1, and its bitmap is
        // 180 pixels wide.
        assertEquals("YES", HashtagService.loadedSticker.get(1));
        assertEquals(180, ((Bitmap) HashtagService.bitmaps.get(1)).getWidth());

        activity.findViewById(10001).performClick();
        activity.findViewById(10000).performClick();
        idle();
        View sticker = activity.findViewById(100001);
        // After these clicks the sticker view with id 100001 exists and the chosen hashtag is
        // catalogue entry 1.
        assertEquals("#ReviveSunday", activity.shareImageHashtagString);
        float x = sticker.getX();
        long now = SystemClock.uptimeMillis();
        // Down at x 10, then move and up at x 40: a 30 pixel drag, so the sticker's x should grow
        // by 30 within 1 pixel.
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 40, 10, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 40, 10, 0));
        idle();
        assertEquals(x + 30, sticker.getX(), 1);
        // The drag moves the tutorial from step two to step three.
        assertEquals(View.GONE, activity.findViewById(R.id.tutorialTwo).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tutorialThree).getVisibility());

        activity.findViewById(R.id.stickerShareButton).performClick();
        Intent share = shared();
        assertEquals("image/jpeg", share.getType());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("#ReviveSunday", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void galleryWithNothingToAnswerIsSkippedAndAnUnwritablePictureFolderStillShares() throws Exception {
        // Granted before launch so no permission request comes in the way of the photo dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(new Intent(Intent.ACTION_MAIN));
        // With activity checking on, an intent nothing answers is not recorded as started, so the
        // neutral (gallery) choice here leaves no started intent.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.sendBroadcast(new Intent("HOME_TO_PHOTOS"));
        idle();
        choose(AlertDialog.BUTTON_NEUTRAL);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        answer(Intent.ACTION_PICK);
        activity.sendBroadcast(new Intent("HOME_TO_PHOTOS"));
        idle();
        choose(AlertDialog.BUTTON_NEUTRAL);
        ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // Turned off again so the share chooser is recorded without a handler being registered for
        // it.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The picked image lives under the storage root and comes back as a file URI.
        File picked = picture(new File(Environment.getExternalStoragePublicDirectory(null), "picked.jpg"));
        shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stickerPictureView).getVisibility());

        // the public picture folder can't be made (as from API 29)
        assertTrue(new File(Environment.getExternalStorageDirectory(), "ChurchApp_Pics").createNewFile());
        activity.findViewById(10002).performClick();
        activity.findViewById(R.id.stickerShareButton).performClick();
        Intent share = shared();
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
        // The click on 10002 selects catalogue entry 2, so its hashtag is the shared text.
        assertEquals("#ReviveWorship", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    private void assertCatalogue() {
        // Names and hashtags come in catalogue order, and no sticker image is loaded yet.
        assertEquals("[Revive, Sunday, Worship]", HashtagService.names.toString());
        assertEquals("[#ReviveChurch, #ReviveSunday, #ReviveWorship]", HashtagService.hashtags.toString());
        assertEquals("[NO, NO, NO]", HashtagService.loadedSticker.toString());
    }
}
