/*
 * Covers CrmActivity's own screen behaviour: the hand-off from MainActivity, the loading indicator
 * and action bar around page loads, the offline toast, forwarding of the title and the company
 * switch, and back navigation. Page callbacks are fired by hand through the WebView shadow's
 * clients.
 */
package com.jalvodor.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CrmActivityTest {

    @Test
    public void launchOpensCrmPage() {
        // No users are stored, so MainActivity forwards at once and finishes.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CrmActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://crm.company.example/", next.getStringExtra("url"));
        assertTrue(main.isFinishing());

        CrmActivity crm = Robolectric.buildActivity(CrmActivity.class, next).setup().get();
        WebView webView = TestApp.webView(crm);
        assertEquals("https://crm.company.example/", shadowOf(webView).getLastLoadedUrl());
        View avi = crm.findViewById(R.id.avi);
        shadowOf(webView).getWebViewClient().onPageStarted(webView, "https://crm.company.example/", null);
        // While a page loads, the indicator avi shows and the action bar is hidden.
        assertEquals(View.VISIBLE, avi.getVisibility());
        assertFalse(crm.getSupportActionBar().isShowing());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://crm.company.example/");
        assertEquals(View.GONE, avi.getVisibility());
        // After the load, the page is told that no gesture is set, and the menu offers to set one.
        assertEquals("javascript:isGes(\"N\")", TestApp.lastJs(crm));
        assertTrue(TestApp.menuItem(crm, R.id.action_set_gesture).isVisible());
        assertFalse(TestApp.menuItem(crm, R.id.action_cancel_gesture).isVisible());
    }

    @Test
    public void startToastsOnlyWithoutNetwork() {
        TestApp.crm();
        // The first launch has Robolectric's default connected network, so no toast is shown.
        assertNull(ShadowToast.getLatestToast());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is exactly the case NetWorkUtil.isNetworkConnected reports as
        // offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        TestApp.crm();
        assertEquals("网络出错，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pageTitleGoesToToolbar() {
        CrmActivity crm = TestApp.crm().get();
        WebView webView = TestApp.webView(crm);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, "客户列表");
        assertEquals("客户列表", ((TextView) crm.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void companySwitchCallsPage() {
        CrmActivity crm = TestApp.crm().get();
        assertTrue(shadowOf(crm).clickMenuItem(R.id.action_company_show));
        assertEquals("javascript:changCompanyOpen()", TestApp.lastJs(crm));
    }

    @Test
    public void backGoesBackInPageElseCloses() {
        CrmActivity crm = TestApp.crm().get();
        WebView webView = TestApp.webView(crm);
        shadowOf(webView).setCanGoBack(true);
        // The back key and the toolbar home item both step back in the page while it has history,
        // hence two goBack calls.
        assertTrue(crm.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(shadowOf(crm).clickMenuItem(android.R.id.home));
        assertEquals(2, shadowOf(webView).getGoBackInvocations());
        assertFalse(crm.isFinishing());

        shadowOf(webView).setCanGoBack(false);
        // With no page history, the home item closes the activity instead.
        shadowOf(crm).clickMenuItem(android.R.id.home);
        assertTrue(crm.isFinishing());
    }
}
