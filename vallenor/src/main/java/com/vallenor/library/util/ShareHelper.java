package com.vallenor.library.util;

import android.app.Activity;
import android.content.Intent;

/** Offers a subject and text to the apps that can share text, through the system chooser. */
public class ShareHelper {

    private final Activity activity;
    private final String subject;
    private final String text;

    public ShareHelper(Activity activity, String subject, String text) {
        this.activity = activity;
        this.subject = subject;
        this.text = text;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, text);
        // The subject is also the chooser's title, and the chooser appears even when the user has
        // set a default app for text.
        activity.startActivity(Intent.createChooser(send, subject));
    }
}
