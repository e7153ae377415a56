/*
 * Drives one full start-up in the test runner: it points both server properties at a local
 * CrmServer, builds MainActivity from the package's launch intent, then builds CrmActivity from
 * whatever MainActivity started. It fires the page callbacks in the order a browser would and
 * signs staff-001 in. Then it prints the toolbar title, the visible menu items, the last script
 * sent to the page, the stored users and the device code the server recorded. The finally block
 * stops the server and clears both properties even when a step throws.
 */
package com.jalvodor.crm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.TextView;

import com.jalvodor.crm.stub.CrmServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in its host, Robolectric, as the launcher does, against the stand-in CRM server,
 * plays the web page's part once and prints what the screen holds. mvn -q test -Dtest=AppRun
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

    @Test
    public void run() throws Exception {
        CrmServer server = new CrmServer();
        System.setProperty("crm.server", server.url());
        System.setProperty("crm.testServer", server.url());
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // With no stored gesture, MainActivity forwards at once, so its next started intent is
            // the one for CrmActivity.
            MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            CrmActivity crm = Robolectric.buildActivity(CrmActivity.class, shadowOf(main).getNextStartedActivity())
                    .setup().get();
            WebView webView = TestApp.webView(crm);
            String page = shadowOf(webView).getLastLoadedUrl();

            // the page: it loads, has a title, the staff member signs in on it, and it finishes
            shadowOf(webView).getWebViewClient().onPageStarted(webView, page, null);
            shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "CRM 工作台");
            // signIn sets the login cookie, finishes the page and waits for the background
            // threads, so the stored users are final before anything is printed.
            SignInTest.signIn(crm, server.login("staff-001"));

            StringBuilder menu = new StringBuilder();
            Menu items = ((Toolbar) crm.findViewById(R.id.toolbar)).getMenu();
            for (int i = 0; i < items.size(); i++) {
                // Hidden items are skipped, because which gesture item shows depends on the stored
                // user.
                if (items.getItem(i).isVisible()) {
                    menu.append(" [").append(items.getItem(i).getTitle()).append(']');
                }
            }
            System.out.println("== screen: " + crm.getClass().getSimpleName());
            System.out.println("   title: " + ((TextView) crm.findViewById(R.id.tv_title)).getText());
            System.out.println("   page:  " + page);
            System.out.println("   menu: " + menu);
            System.out.println("   page told: " + shadowOf(webView).getLastEvaluatedJavascript());
            System.out.println("   stored users: " + app.getSharedPreferences("spot", Context.MODE_PRIVATE)
                    .getString("userList", null));
            System.out.println("   device code the CRM stand-in holds for staff-001: " + server.deviceCode("staff-001"));
        } finally {
            server.stop();
            System.clearProperty("crm.server");
            System.clearProperty("crm.testServer");
        }
    }
}
