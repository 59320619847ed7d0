/*
 * Tests WebViewActivity through Robolectric's ShadowWebView by calling its clients and listeners
 * directly, the way a page would. One test follows a notice page: the title comes from the chrome
 * client, the share menu depends on info_type, tel links open the dialer, a same-server link loads
 * in place and back walks the history. Other tests cover the geolocation prompt, which only allows
 * after confirmation, and the special-activity event id, which is stored and broadcast only when
 * it grows. The last test covers downloads saved under the name from Content-Disposition and then
 * opened.
 */
package com.belsatra.weixiao.view.activity.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

import com.belsatra.weixiao.MainConfig;
import com.belsatra.weixiao.R;
import com.belsatra.weixiao.TestSupport;
import com.belsatra.weixiao.controller.customInterface.HotJavascriptInterface;
import com.belsatra.weixiao.controller.utils.FileUtil;
import com.belsatra.weixiao.model.dao.UserConfigDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private WebViewActivity open(Intent intent) {
        // setClass retargets whatever intent the caller built, so tests only supply extras.
        return Robolectric.buildActivity(WebViewActivity.class,
                intent.setClass(RuntimeEnvironment.getApplication(), WebViewActivity.class)).setup().get();
    }

    private static WebView webView(WebViewActivity activity) {
        return (WebView) activity.findViewById(R.id.web_view);
    }

    @Test
    public void pageOfUrlFollowsItsTitleDialsSharesAndWalksBack() throws Exception {
        TestSupport.signIn("teacher");
        String url = TestSupport.server().url() + "/web/notice.html?info_type=1";
        WebViewActivity activity = open(new Intent().putExtra("url", url).putExtra("title", "通知")
                .putExtra("sid", MainConfig.sid));
        WebView webView = webView(activity);
        ShadowWebView page = shadowOf(webView);
        assertEquals(url, page.getLastLoadedUrl());
        // Pages reach the app through a JavaScript object registered under the name "WebView".
        assertTrue(page.getJavascriptInterface("WebView") instanceof HotJavascriptInterface);
        // Robolectric's WebView keeps history only through pushEntryToHistory, so the test adds
        // entries by hand; the back presses at the end rely on the two entries pushed here.
        page.pushEntryToHistory(url);

        page.getWebChromeClient().onReceivedTitle(webView, "寒假放假通知");
        // The title may be set after a post, so the test polls instead of asserting at once.
        TestSupport.waitFor(() -> "寒假放假通知".equals(
                ((TextView) activity.findViewById(R.id.sub_title_bar_tv_title)).getText().toString()));

        // info_type 1: the more button opens the share menu, which offers the circle and the link, not the picture
        View more = activity.findViewById(R.id.sub_title_bar_ll_right);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        // The share menu is a PopupWindow, found through the application shadow rather than the
        // activity's views.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.tv_share_circle).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.tv_share_save_img).getVisibility());
        menu.findViewById(R.id.tv_share_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link puts the full loaded URL on the clipboard, query string included.
        assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel://057188001000");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:057188001000", dial.getDataString());
        page.getWebViewClient().shouldOverrideUrlLoading(webView, "tel:057188001000");
        assertEquals("tel:057188001000", shadowOf(activity).getNextStartedActivity().getDataString());

        String link = TestSupport.server().url() + "/web/notice.html";
        page.getWebViewClient().shouldOverrideUrlLoading(webView, link);
        // A link to the same server is loaded in the WebView itself rather than handed to another
        // activity.
        assertEquals(link, page.getLastLoadedUrl());
        page.pushEntryToHistory(link);

        activity.onBackPressed();
        // With two history entries, the first back goes back once inside the page and keeps the
        // screen open; the second back has nothing left and finishes.
        assertEquals(1, page.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pageGetsTheLocationOnlyWhenTheUserAllowsIt() throws Exception {
        String origin = TestSupport.server().url();
        WebViewActivity activity = open(new Intent().putExtra("url", origin + "/web/notice.html"));
        final List<Boolean> answers = new ArrayList<Boolean>();
        GeolocationPermissions.Callback callback = (o, allow, retain) -> answers.add(allow);
        WebChromeClient chrome = shadowOf(webView(activity)).getWebChromeClient();
        // No answer is given while the dialog is open; btn_first then answers false and btn_second
        // answers true, which gives the list [false, true].
        chrome.onGeolocationPermissionsShowPrompt(origin, callback);
        assertTrue(answers.isEmpty());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
        chrome.onGeolocationPermissionsShowPrompt(origin, callback);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_second).performClick();
        assertEquals(List.of(false, true), answers);
    }

    @Test
    public void specialActivityRecordsOnlyANewerEventAndBroadcasts() throws Exception {
        final int[] checks = {0};
        // Counts every ACTION_CHECK_SPA broadcast sent through LocalBroadcastManager.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checks[0]++;
            }
        }, new IntentFilter("ACTION_CHECK_SPA"));
        Intent intent = new Intent().putExtra("url", TestSupport.server().url() + "/web/notice.html?a=1").putExtra("type", 10)
                .putExtra("hideRightButton", true);

        // Type 10 pages record their eventId; the first id, 7, is stored and broadcast once.
        open(new Intent(intent).putExtra("eventId", 7L));
        assertEquals(7L, UserConfigDao.getInstance().getSpecialActivityId());
        assertEquals(1, checks[0]);

        // 5 is older than 7 and 7 equals it, so neither is stored or broadcast.
        open(new Intent(intent).putExtra("eventId", 5L));
        open(new Intent(intent).putExtra("eventId", 7L));
        assertEquals(7L, UserConfigDao.getInstance().getSpecialActivityId());
        assertEquals(1, checks[0]);
    }

    @Test
    public void downloadLandsInTheFileTheServerNamesAndUnusableNamesDownloadNothing() throws Exception {
        String fileUrl = TestSupport.server().url() + "/web/calendar.txt";
        // The file is fetched directly first, to learn the Content-Disposition header and the
        // bytes the download must reproduce.
        HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
        String disposition = conn.getHeaderField("Content-Disposition");
        InputStream in = conn.getInputStream();
        byte[] served = in.readAllBytes();
        in.close();
        WebViewActivity activity = open(new Intent().putExtra("url", TestSupport.server().url() + "/web/notice.html"));
        // The download folder is the parent of the path FileUtil gives for any name.
        File folder = new File(FileUtil.getBelsatraFile("x")).getParentFile();

        // An empty name and the names "." and ".." are refused before any progress dialog or file
        // appears.
        for (String name : new String[] {"", ".", ".."}) {
            shadowOf(webView(activity)).getDownloadListener()
                    .onDownloadStart(fileUrl, "", "attachment; filename=" + name, "text/plain", served.length);
        }
        assertNull(ShadowDialog.getLatestDialog());
        // This assumes the folder exists and starts empty in a new test.
        assertEquals(0, folder.list().length);

        shadowOf(webView(activity)).getDownloadListener()
                .onDownloadStart(fileUrl, "", disposition, "text/plain", served.length);
        // The download runs in the background; the test waits until it starts the viewer.
        TestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        File saved = new File(folder, "calendar.txt");
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(saved.getPath(), opened.getData().getPath());
        assertEquals("text/plain", opened.getType());
        assertArrayEquals(served, Files.readAllBytes(saved.toPath()));
        // The progress dialog shown during the download is dismissed once the file is saved.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
