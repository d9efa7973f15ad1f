/*
 * Loads the slide-out menu JSON for a church and applies two optional sections. "labels" has keys
 * that are matched to known custom labels and stored with their text. "cardMenu" has a "cards"
 * array that is decoded into tutorial cards added to the church. The church is switched to custom
 * cards before loading, so that holds even if the load fails.
 */
package com.vallenor.library.repository.church;

import com.vallenor.library.LibApplication;
import com.vallenor.library.model.Church;
import com.vallenor.library.model.TutorialCard;
import com.vallenor.library.repository.IOUtils;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

public class SlideOutMenuDecoder implements Runnable {
    private final String TAG = ChurchDecoder.class.getSimpleName();
    private final static boolean DEBUG = false;

    private final IOUtils loader;
    private final Church church;
    private final String url;
    private final IOUtils.SOURCE source;

    public SlideOutMenuDecoder(IOUtils loader, ExecutorService executorService,
                              Church church, String url, IOUtils.SOURCE source) {
        LibApplication.getInstance();
        this.loader = loader;
        this.church = church;
        this.url = url;
        this.source = source;
    }

    @Override
    public void run() {
        this.church.initializedAsCustomCards();
        JSONObject rootObj;
        try {
            rootObj = loader.getJSONContent(this.url, this.source, null);


            JSONObject labels = rootObj.optJSONObject("labels");
            if (labels != null) {
                for (Iterator<String> it = labels.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // Keys that CUSTOM_LABEL.find does not recognise are skipped.
                    Church.CUSTOM_LABEL label = Church.CUSTOM_LABEL.find(key);
                    if (label != null) {
                        church.addCustomLabel(label, labels.getString(key));
                    }
                }
            }


            JSONObject cards = rootObj.optJSONObject("cardMenu");
            if (cards != null) {
                // getJSONArray throws when cardMenu lacks "cards", and the catch below then ends
                // the run, but labels added above stay on the church.
                JSONArray items = cards.getJSONArray("cards");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject card = items.getJSONObject(i);
                    // Cards that decodeCard returns null for are left out, and a card that throws
                    // stops the rest of the cards.
                    TutorialCard tutCard = TutorialCard.decodeCard(card);
                    if (tutCard != null) {
                        church.addTutorialCard(tutCard);
                    }
                }

            }
        } catch (Exception e) {
            // Errors are ignored.
        }

    }
}
