/*
 * Tests NetworkService. While the service exists, it hears CONNECTIVITY_ACTION broadcasts and
 * reports changes to the game through the shadowed native callbacks. Its static helpers open a URL
 * or an email chooser from the running activity. The activity is built as a field initialiser, so
 * every test starts with a running AppActivity.
 */
package com.es.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;

import com.galtelor.free.AppActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NetworkServiceTest.ShadowNetworkService.class)
public class NetworkServiceTest {
    @Implements(NetworkService.class)
    public static class ShadowNetworkService extends ShadowService {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected static void nativeOnNetworkON(int network) {
            calls.add("ON " + network);
        }

        @Implementation
        protected static void nativeOnNetworkOFF() {
            calls.add("OFF");
        }
    }

    private final ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).setup();
    private final Activity activity = game.get();

    @After
    public void tearDown() {
        game.destroy();
    }

    private void connect(NetworkInfo info) {
        // The active network is set before the broadcast so the receiver reads the new state;
        // idling then lets the broadcast be delivered.
        shadowOf((ConnectivityManager) activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NetworkInfo network(int type) {
        // A connected NetworkInfo of the given type, for setActiveNetworkInfo.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    @Test
    public void connectivityChangesReachTheGame() {
        // Resets the static state so earlier runs cannot affect the first comparison.
        NetworkService.networkState = -1;
        ServiceController<NetworkService> service = Robolectric.buildService(NetworkService.class).create();
        connect(network(ConnectivityManager.TYPE_MOBILE));
        // Mobile reads as 2 and wifi as 1. The first mobile reading sets the state without a
        // callback: the three connects yield only OFF for the loss and "ON 1" for wifi.
        assertEquals(2, NetworkService.getNetWorkState());
        connect(null);
        connect(network(ConnectivityManager.TYPE_WIFI));
        assertEquals(Arrays.asList("OFF", "ON 1"), ShadowNetworkService.calls);
        connect(network(ConnectivityManager.TYPE_MOBILE));
        // initNetwork reads the current network directly, returning 2 for mobile.
        assertEquals(2, NetworkService.initNetwork());

        service.destroy();
        connect(null);
        // Exactly three calls: the two above plus one from the mobile change and the loss after
        // destroy together.
        assertEquals(3, ShadowNetworkService.calls.size());
    }

    @Test
    public void openUrlAndSendEmail() {
        NetworkService.openUrl("https://example.com/");
        // Compared through toUri(0) because Intent has no value equality.
        assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/")).toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));

        NetworkService.sendEmail("a@b.c", "subject", "text");
        // sendEmail starts a chooser, and the real send intent is nested under EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", send.getType());
        assertArrayEquals(new String[]{"a@b.c"}, send.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));

        // checkActivities(true) makes startActivity fail when nothing resolves the intent, and
        // sendEmail reports that with a toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        NetworkService.sendEmail("a@b.c", "subject", "text");
        assertEquals("There is no email client installed.", ShadowToast.getTextOfLatestToast());
    }
}
