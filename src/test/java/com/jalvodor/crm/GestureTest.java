/*
 * Follows a gesture through its life: set from the CRM menu, asked for on restart, cancelled by
 * menu or by page, and dropped along with the sign-in on logout. Users are seeded and read back as
 * the stored JSON list through TestApp, and a drawing is played by clicking dots by tag and then
 * the done button. SIGNED_IN holds two users: u0, not current, with gesture 987, and the current
 * u1, whose entry gets extra JSON through %s, either nothing or a gesture.
 */
package com.jalvodor.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {

    private static final String SIGNED_IN = "[{\"userId\":\"u0\",\"isDef\":\"no\",\"gesture\":\"987\"},"
            + "{\"userId\":\"u1\",\"isDef\":\"yes\",\"csssoToken\":\"t1\",\"csssoDate\":\"2026-12-18 09:00:00\"%s}]";

    private static String hint(MainActivity main) {
        return ((TextView) main.findViewById(R.id.tv_hint)).getText().toString();
    }

    /** Touches the dots in order, then the button that ends the drawing. */
    private static void draw(MainActivity main, String gesture) {
        for (char dot : gesture.toCharArray()) {
            // findViewWithTag compares with equals, so each dot's tag must be the one-character
            // string of its digit, the same value MainActivity appends.
            main.findViewById(R.id.grid).findViewWithTag(String.valueOf(dot)).performClick();
        }
        main.findViewById(R.id.btn_done).performClick();
    }

    private static void confirmDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click left queued on the main looper before the test checks its
        // effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setGestureFromMenu() {
        TestApp.storeUsers(String.format(SIGNED_IN, ""));
        CrmActivity crm = TestApp.crm().get();
        shadowOf(crm).clickMenuItem(R.id.action_set_gesture);
        Intent set = shadowOf(crm).getNextStartedActivity();
        assertEquals("yes", set.getStringExtra("isGesture"));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, set).setup().get();
        assertEquals("请绘制新的手势密码", hint(main));
        // An empty drawing only shows the empty hint, and the screen stays open for another try.
        draw(main, "");
        assertEquals("请先绘制手势", hint(main));
        assertFalse(main.isFinishing());
        draw(main, "1595");
        // 1595 is stored as 159 because the repeated 5 is ignored, and only the current user u1
        // changes.
        assertEquals("159", TestApp.users().get(1).getGesture());
        assertEquals("987", TestApp.users().get(0).getGesture());
        assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());

        CrmActivity next = TestApp.crm().get();
        // A fresh CRM screen now offers cancelling instead of setting.
        assertFalse(TestApp.menuItem(next, R.id.action_set_gesture).isVisible());
        assertTrue(TestApp.menuItem(next, R.id.action_cancel_gesture).isVisible());
    }

    @Test
    public void restartAsksForGesture() {
        ActivityController<CrmActivity> crm = TestApp.crm();
        crm.pause().stop().restart();
        // Without stored users, a restart starts nothing.
        assertNull(shadowOf(crm.get()).getNextStartedActivity());

        TestApp.storeUsers(String.format(SIGNED_IN, ",\"gesture\":\"123\""));
        crm.pause().stop().restart();
        // With a gesture stored, the restart sends the user to the lock screen and closes the CRM
        // screen.
        Intent lock = shadowOf(crm.get()).getNextStartedActivity();
        assertTrue(crm.get().isFinishing());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, lock).setup().get();
        assertEquals("请输入手势密码", hint(main));
        draw(main, "321");
        assertEquals("手势密码错误，请重新绘制", hint(main));
        // A wrong attempt clears the selected dots and opens nothing.
        assertFalse(main.findViewById(R.id.grid).findViewWithTag("3").isSelected());
        assertNull(shadowOf(main).getNextStartedActivity());
        draw(main, "123");
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(CrmActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(CrmActivity.server() + "/", page.getStringExtra("url"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void cancelGestureByMenuAndByPage() {
        TestApp.storeUsers(String.format(SIGNED_IN, ",\"gesture\":\"123\""));
        CrmActivity crm = TestApp.crm().get();
        shadowOf(crm).clickMenuItem(R.id.action_cancel_gesture);
        confirmDialog();
        // Cancelling leaves an empty string rather than null, which MainActivity's isEmpty check
        // treats as no gesture.
        assertEquals("", TestApp.users().get(1).getGesture());
        assertEquals("取消手势密码成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:isGes(\"N\")", TestApp.lastJs(crm));
        assertTrue(TestApp.menuItem(crm, R.id.action_set_gesture).isVisible());
        assertFalse(TestApp.menuItem(crm, R.id.action_cancel_gesture).isVisible());

        TestApp.storeUsers(String.format(SIGNED_IN, ",\"gesture\":\"123\""));
        // The page's cancelGesture command clears the gesture without a dialog, again only for the
        // current user.
        assertTrue(TestApp.alert(crm, "cancelGesture"));
        assertEquals("", TestApp.users().get(1).getGesture());
        assertEquals("987", TestApp.users().get(0).getGesture());
    }

    @Test
    public void logoutByMenuAndByPage() {
        CrmActivity crm = TestApp.crm().get();
        shadowOf(crm).clickMenuItem(R.id.action_logout);
        confirmDialog();
        // Even with no stored users, confirming logout closes the screen.
        assertTrue(crm.isFinishing());

        TestApp.storeUsers(String.format(SIGNED_IN, ""));
        crm = TestApp.crm().get();
        // A login cookie is set here, so the test can check that logout removes the cookies for
        // the server address.
        CookieManager.getInstance().setCookie(CrmActivity.server() + "/", "SSO-PDID=t1");
        shadowOf(crm).clickMenuItem(R.id.action_logout);
        confirmDialog();
        // Logout blanks the current user's token and date rather than removing the entry.
        assertEquals("", TestApp.users().get(1).getCsssoToken());
        assertEquals("", TestApp.users().get(1).getCsssoDate());
        ShadowWebView webView = shadowOf(TestApp.webView(crm));
        assertTrue(webView.wasClearCacheCalled());
        assertNull(CookieManager.getInstance().getCookie(CrmActivity.server() + "/"));
        assertEquals(MainActivity.class.getName(), shadowOf(crm).getNextStartedActivity().getComponent().getClassName());
        assertTrue(crm.isFinishing());

        TestApp.storeUsers(String.format(SIGNED_IN, ""));
        crm = TestApp.crm().get();
        // The page's logout command does the same without a confirmation dialog.
        assertTrue(TestApp.alert(crm, "logout"));
        assertEquals("", TestApp.users().get(1).getCsssoToken());
        assertTrue(crm.isFinishing());
    }
}
