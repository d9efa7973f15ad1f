package com.vallenor.library;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.vallenor.VallenorServer;

/**
 * Starts vallenor on the Robolectric host (not a test): the stand-in server, the launcher activity (splash) with the
 * real application, then each activity it starts; writes target/start/screen.png and screen.txt of the last one.
 * Run: mvn -q -pl vallenor -am test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        VallenorServer server = Host.server();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the splash through create, start and resume.
            Activity shown = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            // At most 10 hand-offs, so activities that keep starting one another can't loop
            // forever.
            for (int started = 0; started < 10; started++) {
                Host.settle();
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // No further activity started: the last one built is the one written out.
                if (next == null) {
                    break;
                }
                // Builds whatever class the intent names. asSubclass throws if it isn't an
                // Activity.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                shown = Robolectric.buildActivity(type, next).setup().get();
            }
            Host.writeScreen(shown, new File("target/start"));
        } finally {
            // The server is stopped even when a start throws.
            Host.stop(server);
        }
    }
}
