package com.brilerex.revivechurch;

import android.content.Intent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.revivechurch.ReviveChurchServer;

/**
 * Starts revivechurch on the Robolectric host (not a test): the stand-in server, DynamoDB Local with the prayer wall's
 * table, the launcher activity with the real
 * application, the services it starts; writes target/start/screen.png and screen.txt.
 * Run: mvn -q -pl revivechurch -am test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /**
     * The server and the database start before the activity. After the activity closes they are
     * closed in reverse order.
     */
    @Test
    public void start() throws Exception {
        ReviveChurchServer server = Host.server();
        AutoCloseable dynamoDb = Host.dynamoDb();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        try (ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class, launcher).setup()) {
            // The services the app asked for are run before the screen is written.
            Host.runStartedServices();
            Host.writeScreen(app.get(), new File("target/start"));
        } finally {
            dynamoDb.close();
            server.stop();
        }
    }
}
