/*
 * Robolectric tests of the install referrer receiver. The first test stores a referrer, checks
 * both the shared-preferences copy and the private file, reads it back through the class's
 * helpers, and sees both copies wiped by an intent with no referrer. The second points the class's
 * static REQUEST_URL at a local HttpServer and checks the report request, which carries the
 * referrer encrypted with the protocol key. It also checks that only a plain "1" answer records
 * the report time and stops further reports.
 */
package com.es.analytis;

import static com.es.analytis.CustomInstallReceiver.*;
import static org.junit.Assert.*;

import android.content.*;
import android.net.Uri;

import com.es.utils.BaseConfig;
import com.es.utils.IOUtils;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.util.List;
import java.util.concurrent.*;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CustomInstallReceiverTest {
    /**
     * Robolectric's application context, shared by the receiver and the assertions.
     */
    final Context c = RuntimeEnvironment.getApplication();
    final SharedPreferences sp = c.getSharedPreferences(KKP_GAME_PREFERENCE, 0);
    /**
     * Volatile because the test thread writes it and the server's handler thread reads it.
     */
    volatile String answer;

    private void receive(String r) {
        // Calls onReceive directly, using the Play Store's referrer broadcast action.
        new CustomInstallReceiver().onReceive(c, new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", r));
    }

    private void assertStored(String r) throws Exception {
        assertEquals(r, sp.getString(KEY_REFERRER, null));
        assertEquals(r, IOUtils.stringFromStream(c.openFileInput(FILE_REFERRER)));
    }

    private static void await(Callable<Boolean> ok) throws Exception {
        // Polls every 20 ms and fails once 10 seconds pass without the condition holding.
        for (long end = System.currentTimeMillis() + 10000; !ok.call(); Thread.sleep(20)) {
            assertTrue(System.currentTimeMillis() < end);
        }
    }

    @Test
    public void storesAndClearsReferrer() throws Exception {
        receive("utm_source%3Dgoogle%26utm_medium%3Dcpc");
        String tags = "";
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) tags += l.tag;
        // The tags must appear in this order: the Adjust and campaign receivers get the broadcast
        // before the class logs under its own tag.
        assertTrue(tags, tags.matches(".*AdjustReferrerReceiver.*CampaignTrackingReceiver.*" + BaseConfig.TAG + ".*"));
        assertStored("utm_source=google&utm_medium=cpc");
        assertEquals("cpc", getReferrals(c).get("utm_medium"));
        assertEquals("google", getReferralJSON(c).getString("utm_source"));
        assertEquals("none", getReferrerValue(c, "missing", "none"));

        // Already in key=value form, so it is stored unchanged, with %20 left as is.
        receive("a=1&b=c%20d");
        assertStored("a=1&b=c%20d");

        // A null referrer clears both copies; getReferrer then returns an empty string.
        receive(null);
        assertFalse(sp.contains(KEY_REFERRER));
        assertFalse(c.getFileStreamPath(FILE_REFERRER).exists());
        assertEquals("", getReferrer(c));
    }

    @Test
    public void reportsReferrerOnce() throws Exception {
        receive("utm_source=ads");
        List<String> qs = new CopyOnWriteArrayList<>();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.createContext("/", x -> {
            qs.add(x.getRequestURI().getRawQuery());
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            // Answer "2" is sent gzipped with a Content-Encoding header, so the client has to
            // unpack it; answer "404" is sent with that status.
            try (OutputStream out = answer.equals("2") ? new GZIPOutputStream(o) : o) {
                out.write(answer.getBytes());
            }
            if (answer.equals("2")) x.getResponseHeaders().add("Content-Encoding", "gzip");
            x.sendResponseHeaders(answer.equals("404") ? 404 : 200, o.size());
            o.writeTo(x.getResponseBody());
            x.close();
        });
        s.start();
        try {
            // A static field, reset in finally so no later code reaches this server.
            REQUEST_URL = "http://127.0.0.1:" + s.getAddress().getPort() + "/?";
            answer = "404";
            // A 404 makes contentFromURL return null; this probe is request 0 in qs.
            assertNull(contentFromURL(new URL(REQUEST_URL)));

            answer = "2";
            sendReferrerReport(c);
            // Reports are sent in the background, so the test waits for the log line that rejects
            // the answer "2".
            await(() -> ShadowLog.getLogsForTag(BaseConfig.TAG).stream().anyMatch(l -> l.msg.equals("invalid report response: 2")));
            // Index 1, because the 404 probe was request 0.
            String q = qs.get(1);
            assertTrue(q.startsWith("package=com.galtelor.free&version=1&"));
            // r is the last query parameter; once URL-decoded it is the Base64 AES text, which
            // decrypts back to the stored referrer.
            String r = Uri.decode(q.substring(q.lastIndexOf("&r=") + 3));
            assertEquals("utm_source=ads", IOUtils.decrypt(r, "ENCRYPT_KEY_PLACEHOLDER"));

            answer = "1";
            sendReferrerReport(c);
            // Answer "1" is accepted, and the report time gets recorded.
            await(() -> sp.contains(KEY_REFERRER_REPORT_TIME));
            sendReferrerReport(c);
            // The third report call sends nothing, so after a short wait only three requests have
            // arrived: the probe and two reports.
            Thread.sleep(300);
            assertEquals(3, qs.size());
        } finally {
            REQUEST_URL = "";
            s.stop(0);
        }
    }
}
