/*
 * Robolectric tests for the showtimes activity. Each test serves a fixed status and page from a
 * local HttpServer and launches the activity with that server's address in the "url" extra. It
 * then waits for the "Loading..." dialog to close and reads the text view. Network state is forced
 * through the shadow ConnectivityManager so the offline toast path can be checked.
 */
package com.jaldetra.thanashowtimes;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.*;
import android.os.Looper;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ShowtimesTest {

    /**
     * Binding to port 0 lets the OS pick a free port, which is read back for the URL; every path
     * answers with the given status and page.
     */
    private showtimes start(int status, String page) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A response length of 0 makes HttpServer stream a chunked body of any size, so the
            // page length need not be known beforehand.
            exchange.sendResponseHeaders(status, 0);
            exchange.getResponseBody().write(page.getBytes("UTF-8"));
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort();
        return Robolectric.buildActivity(showtimes.class,
                new Intent(RuntimeEnvironment.getApplication(), showtimes.class).putExtra("url", url)).setup().get();
    }

    private String textOnceDismissed(showtimes activity) throws Exception {
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading...", shadowOf(dialog).getMessage().toString());
        // Polls for up to 200 × 50 ms, about 10 s, idling the main looper each time so results
        // posted back from background work actually run.
        for (int i = 0; i < 200 && dialog.isShowing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        return ((TextView) activity.findViewById(R.id.textView)).getText().toString();
    }

    private void setNetwork(int type, NetworkInfo.State state) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setNetworkInfo(type, ShadowNetworkInfo.newInstance(null, type, 0, true, state));
    }

    @Test
    public void onlineShowsEachTitleWithItsTimesAndNothingForAnUnreadablePage() throws Exception {
        // The title's surrounding spaces are trimmed, its times are joined by single spaces, and
        // each film ends with a blank line.
        assertEquals("ฟ้าใส\n === รอบฉาย === \n10:30 13:00\n\nDune\n === รอบฉาย === \n20:10\n\n",
                textOnceDismissed(start(200, "<div class=title-th> ฟ้าใส </div><div class=time><ul><li>10:30<li>13:00</ul></div>"
                        + "<div class=title-th>Dune</div><div class=time><ul><li>20:10</ul></div>")));
        assertEquals("", textOnceDismissed(start(404, "")));
        // A time block with no title before it yields no text at all.
        assertEquals("", textOnceDismissed(start(200, "<div class=time><ul><li>9:00</ul></div>")));
    }

    @Test
    public void offlineShowsToastAndConnectingCountsAsOnline() throws Exception {
        setNetwork(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.DISCONNECTED);
        showtimes activity = start(404, "");
        assertEquals("ขณะนี้ไม่สามารถเชื่อมต่ออินเตอร์เน็ตได้ กรุณาตรวจสอบการเชื่อมต่อของท่าน",
                ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        // Mobile in the connecting state, while Wi-Fi stays disconnected, must still count as
        // online.
        setNetwork(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        assertTrue(activity.getNetwork());
    }
}
