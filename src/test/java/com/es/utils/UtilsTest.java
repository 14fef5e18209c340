/*
 * One test walks several utility rules: StringBuilder pooling, lenient JSON and int parsing, MD5
 * hex output, key=value stream parsing into an existing map, and log-level filtering in LogUtils.
 */
package com.es.utils;

import static org.junit.Assert.*;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @Test
    public void rulesAndErrorPaths() throws Exception {
        StringBuilder b = LangUtils.acquireStringBuilder(8);
        LangUtils.releaseStringBuilder(b);
        LangUtils.releaseOnly(b);
        int n = 0;
        // After release, the builder comes back exactly once in nine acquires; the extra
        // releaseOnly doesn't pool it twice.
        for (int i = 0; i < 9; i++) if (LangUtils.acquireStringBuilder(8) == b) n++;
        assertEquals(1, n);
        assertEquals(0, LangUtils.parseJsonObject("{bad").length());
        assertEquals(7, LangUtils.intValue("x", 7));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IOUtils.md5("abc"));
        Map<String, String> m = new TreeMap<>();
        m.put("k", "v");
        // Each line splits at its first '=' with spaces trimmed, so "b=x=y" keeps "x=y"; CRLF
        // endings work, and the existing k entry stays.
        IOUtils.mapFromStream(new ByteArrayInputStream("a = 1\r\nb=x=y".getBytes()), m);
        assertEquals("{a=1, b=x=y, k=v}", m.toString());
        BaseConfig.MIN_LOG_LEVEL = Log.WARN;
        LogUtils.i("dropped");
        LogUtils.w("%d bad", "x");
        BaseConfig.MIN_LOG_LEVEL = Log.INFO;
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(BaseConfig.TAG);
        assertEquals(2, logs.size());
        // Under WARN the info line is dropped; the warning with a mismatched argument is logged as
        // its raw format string, the last of two entries under the tag.
        assertEquals("%d bad", logs.get(1).msg);
    }
}
