/*
 * Checks what a finished web sign-in stores: the current user list, and the device code registered
 * with CrmServer. Each test starts and stops that server around itself, with both server
 * properties pointing at it. signIn plays the page by setting cookies and firing onPageFinished,
 * then waits for the background threads the activity starts, so the assertions see the finished
 * result.
 */
package com.jalvodor.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;

import cn.jpush.android.api.JPushInterface;

import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.jalvodor.crm.model.User;
import com.jalvodor.crm.stub.CrmServer;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private CrmServer server;

    @Before
    public void startServer() throws Exception {
        server = new CrmServer();
        System.setProperty("crm.server", server.url());
        System.setProperty("crm.testServer", server.url());
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("crm.server");
        System.clearProperty("crm.testServer");
    }

    /** Waits for the threads started since before (downloadRun's, and the one it may start in turn). */
    static void awaitThreads(Set<Thread> before) throws InterruptedException {
        // Repeats full passes until one finds no new thread named Thread-, the default name of an
        // unnamed Thread. A joined thread may have started another, and finished threads drop out
        // of the live set, so the loop ends.
        for (boolean waited = true; waited; ) {
            waited = false;
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                    thread.join();
                    waited = true;
                }
            }
        }
    }

    /** Plays the page: after the web login it holds cookie SSO-PDID, and it finishes loading. */
    static void signIn(CrmActivity crm, String accessToken) throws InterruptedException {
        String url = CrmActivity.server() + "/";
        CookieManager.getInstance().setCookie(url, "lang=zh");
        // SSO-PDID carries the token issued by server.login, or any other string to play a token
        // that was never issued.
        CookieManager.getInstance().setCookie(url, "SSO-PDID=" + accessToken);
        // The thread snapshot is taken before onPageFinished, so only the threads it starts are
        // awaited.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        WebView webView = TestApp.webView(crm);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url);
        awaitThreads(before);
    }

    @Test
    public void signInStoresCurrentUserAndDeviceCode() throws Exception {
        CrmActivity crm = TestApp.crm().get();
        signIn(crm, server.login("u1"));
        User u1 = TestApp.users().get(0);
        assertEquals("u1", u1.getUserId());
        assertEquals("yes", u1.getIsDef());
        assertFalse(u1.getCsssoToken().isEmpty());
        assertTrue(u1.getCsssoDate().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The registered device code is the JPush registration id under the brand the test runner
        // reports by default.
        String deviceCode = JPushInterface.getRegistrationID(crm);
        assertEquals(deviceCode, server.deviceCode("u1"));

        signIn(TestApp.crm().get(), server.login("u2"));
        // A second user is appended as current and u1 is demoted; the device code moves from u1 to
        // u2.
        assertEquals("no", TestApp.users().get(0).getIsDef());
        assertEquals("yes", TestApp.users().get(1).getIsDef());
        assertNull(server.deviceCode("u1"));
        assertEquals(deviceCode, server.deviceCode("u2"));

        signIn(TestApp.crm().get(), server.login("u1"));
        List<User> users = TestApp.users();
        // Signing u1 in again reuses its entry instead of adding a third, with a fresh token.
        assertEquals(2, users.size());
        assertEquals("yes", users.get(0).getIsDef());
        assertNotEquals(u1.getCsssoToken(), users.get(0).getCsssoToken());
        assertEquals("no", users.get(1).getIsDef());
        assertEquals(deviceCode, server.deviceCode("u1"));
    }

    @Test
    public void tokenNotIssuedStoresNothing() throws Exception {
        CrmActivity crm = TestApp.crm().get();
        // An access token the server never issued stores no user and registers no device code.
        signIn(crm, "forged");
        assertNull(TestApp.users());
        assertNull(server.deviceCode("u1"));
        server.stop();
        // Running downloadRun directly with the server down still stores nothing; HttpUtil answers
        // null when the connection fails.
        crm.downloadRun.run();
        assertNull(TestApp.users());
    }

    @Test
    public void registrationIdFollowsBrand() throws Exception {
        CrmActivity crm = TestApp.crm().get();
        String hms = HmsInstanceId.getInstance(crm).getToken("", "");
        Object[][] brands = {{"HUAWEI", hms}, {"HONOR", hms}, {"Xiaomi", MiPushClient.getRegId(crm)},
                {"xiaomi", MiPushClient.getRegId(crm)}, {"Redmi", MiPushClient.getRegId(crm)},
                {"Meitu", MiPushClient.getRegId(crm)}, {"OPPO", HeytapPushManager.getRegisterID()},
                {"vivo", PushClient.getInstance(crm).getRegId()}, {"samsung", JPushInterface.getRegistrationID(crm)}};
        for (Object[] brand : brands) {
            // Brand spelling varies in case, and several brand strings share the MiPush id; the
            // assertion message names the failing brand.
            ShadowBuild.setBrand((String) brand[0]);
            Set<Thread> before = Thread.getAllStackTraces().keySet();
            // getRegistrationID does its work in a background thread, so that thread is awaited
            // before the server is checked.
            crm.getRegistrationID("u1");
            awaitThreads(before);
            assertEquals((String) brand[0], brand[1], server.deviceCode("u1"));
        }
    }
}
