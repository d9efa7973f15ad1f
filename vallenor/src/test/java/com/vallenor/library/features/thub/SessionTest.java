package com.vallenor.library.features.thub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cyvaro.kmm.thub.TCMTHubManager;
import com.vallenor.library.Host;
import com.vallenor.library.repository.HttpClientFactory;

import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.vallenor.VallenorServer;

/**
 * The THub session at the app's start (T1): the stored session comes back, one THub no longer knows is dropped; a
 * request of the app's HTTP client with a session THub no longer refreshes fails with its 401.
 */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private VallenorServer server;

    @Before
    public void setUp() {
        server = Host.server();
    }

    @After
    public void tearDown() {
        ThubSignIn.signOut();
        Host.stop(server);
    }

    @Test
    public void theStoredSessionIsRestoredAtStart() throws Exception {
        String token = ThubSignIn.signIn(ThubSignIn.ANNA, ThubSignIn.ANNA_PASSWORD);
        // a new start: the KMM session is gone, THubManager has the stored token
        TCMTHubManager.INSTANCE.logout();
        THubManager.INSTANCE.restoreUser();
        assertTrue(THubManager.INSTANCE.isIdentified());
        assertEquals(ThubSignIn.ANNA, THubManager.INSTANCE.getUser().getEmail());
        // getBearerToken returns the stored token with the "Bearer " prefix.
        assertEquals("Bearer " + token, THubManager.INSTANCE.getBearerToken());
        // The restored token is still one the server maps to Anna.
        assertEquals(server.thub().userIdOf(ThubSignIn.ANNA), server.thub().userOf(THubManager.INSTANCE.getBearerToken()));
    }

    @Test
    public void aSessionTheServerNoLongerKnowsIsDroppedAtStart() throws Exception {
        ThubSignIn.signIn(ThubSignIn.BEN, ThubSignIn.BEN_PASSWORD);
        // THub forgot the session (a new stand-in)
        Host.stop(server);
        server = Host.server();
        TCMTHubManager.INSTANCE.logout();
        THubManager.INSTANCE.restoreUser();
        assertFalse(THubManager.INSTANCE.isLoggedIn());
        assertNull(THubManager.INSTANCE.getUser());
        // Dropping the unknown session also leaves the KMM manager without a token.
        assertNull(TCMTHubManager.INSTANCE.getLatestBearerToken());
    }

    @Test
    public void aRefusedTokenRefreshFailsTheCallWithThe401() throws Exception {
        ThubSignIn.signIn(ThubSignIn.CLARA, ThubSignIn.CLARA_PASSWORD);
        // THub forgot the session (a new stand-in): the groups server refuses the token, THub refuses its refresh
        Host.stop(server);
        server = Host.server();
        // Sent through the app's own client, so a refused token triggers its refresh attempt.
        Request groups = new Request.Builder().url("https://apps.service.example/v1/organizations/org-42/groups")
                .header("Authorization", THubManager.INSTANCE.getBearerToken()).build();
        try (Response response = HttpClientFactory.getOkHttpClient().newCall(groups).execute()) {
            assertEquals(401, response.code());
            // No prior response means the call was not retried after the refused refresh. The 401
            // is the server's first answer.
            assertNull(response.priorResponse());
        }
    }
}
