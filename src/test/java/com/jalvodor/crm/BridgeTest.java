/*
 * Exercises what the page can reach through CrmActivity: file inputs through both WebChromeClient
 * chooser callbacks, commands sent as alert text through TestApp.alert, and the launcher badge
 * count for each device brand. BadgeProvider answers call by recording its extras in a static
 * list, so badgeNumberByBrand clears that list after creating the provider and before the activity
 * starts.
 */
package com.jalvodor.crm;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** Keeps what the page's file input receives. */
    static class Received<T> implements ValueCallback<T> {
        /**
         * Holds every value in delivery order, nulls included, so a cancelled pick shows up as a
         * null entry.
         */
        final List<T> values = new ArrayList<>();

        @Override
        public void onReceiveValue(T value) {
            values.add(value);
        }
    }

    /** The launcher's badge provider of a HUAWEI/HONOR phone. */
    public static class BadgeProvider extends ContentProvider {
        /**
         * Static so the test can read calls made to the instance Robolectric created; it outlives
         * a single test, hence the clear before use.
         */
        static final List<Bundle> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Puts the method name into the same bundle, so one entry holds both the command and
            // its arguments.
            extras.putString("method", method);
            calls.add(extras);
            return null;
        }

        @Override
        public boolean onCreate() {
            // The remaining overrides exist only because ContentProvider declares them abstract.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void fileInputGetsPickedFile() throws Exception {
        CrmActivity crm = TestApp.crm().get();
        WebChromeClient client = shadowOf(TestApp.webView(crm)).getWebChromeClient();
        // openFileChooser is not declared by WebChromeClient, so it is looked up by reflection on
        // the client's own class.
        Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class);
        open.setAccessible(true);
        Received<Uri> picked = new Received<>();
        Uri file = Uri.parse("content://media/files/7");
        // Each round opens the chooser again. An OK result delivers the picked file, while a
        // cancel delivers null even though the returned intent carries data, giving [file, null].
        for (int resultCode : new int[]{Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
            open.invoke(client, picked);
            ShadowActivity.IntentForResult request = shadowOf(crm).getNextStartedActivityForResult();
            assertEquals(CrmActivity.FILECHOOSER_RESULTCODE, request.requestCode);
            assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
            shadowOf(crm).receiveResult(request.intent, resultCode, new Intent().setData(file));
        }
        assertEquals(Arrays.asList(file, null), picked.values);

        // onShowFileChooser: the picker that the page's params make is started for result. Its answer goes
        // through FileChooserParams.parseResult, which belongs to the WebView provider, the host, and throws
        // UnsupportedOperationException under Robolectric, so only the request is followed here.
        final Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{"image/*"}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return pick; }
        };
        Received<Uri[]> first = new Received<>();
        WebView webView = TestApp.webView(crm);
        // Opening a second chooser while the first is still pending answers the first callback
        // with null, the single entry checked below; both calls report the request as handled.
        assertTrue(client.onShowFileChooser(webView, first, params));
        assertTrue(client.onShowFileChooser(webView, new Received<Uri[]>(), params));
        assertEquals(Collections.singletonList((Uri[]) null), first.values);
        ShadowActivity.IntentForResult request = shadowOf(crm).getNextStartedActivityForResult();
        assertEquals(CrmActivity.FILECHOOSER_RESULTCODE_FOR_ANDROID_5, request.requestCode);
        // assertSame shows that the params' own intent is started unchanged rather than wrapped in
        // a chooser, unlike the openFileChooser path.
        assertSame(pick, request.intent);
    }

    @Test
    public void pageCommands() {
        CrmActivity crm = TestApp.crm().get();
        ClipboardManager clipboard = (ClipboardManager) crm.getSystemService(Context.CLIPBOARD_SERVICE);
        // The command is split at its first colon only, so the copied text keeps the colon in
        // 10:30.
        assertTrue(TestApp.alert(crm, "copy:客户 A-17 10:30"));
        assertEquals("客户 A-17 10:30", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        clipboard.setPrimaryClip(ClipData.newPlainText("Text", "say \"hi\""));
        assertTrue(TestApp.alert(crm, "paste"));
        // Clipboard text is passed as a quoted JavaScript string with its inner quotes escaped, so
        // say "hi" becomes "say \"hi\"".
        assertEquals("javascript:setStickup(\"say \\\"hi\\\"\")", TestApp.lastJs(crm));
        // The test evaluates noPaste() itself, so the assertion after the three-argument alert
        // shows that call sent no new script.
        TestApp.webView(crm).evaluateJavascript("javascript:noPaste()", null);
        assertTrue(TestApp.alert(crm, "https://other.example/", "paste"));
        assertEquals("javascript:noPaste()", TestApp.lastJs(crm));

        clipboard.clearPrimaryClip();
        assertTrue(TestApp.alert(crm, "paste"));
        assertEquals("javascript:noPaste()", TestApp.lastJs(crm));

        // showWhite without an argument is still reported as handled; with a JSON array it
        // replaces the activity's showWhite list, which is read back by reflection.
        assertTrue(TestApp.alert(crm, "showWhite"));
        assertTrue(TestApp.alert(crm, "showWhite:[\"a.example\",\"b.example\"]"));
        assertEquals(Arrays.asList("a.example", "b.example"), ReflectionHelpers.getField(crm, "showWhite"));
    }

    @Test
    public void badgeNumberByBrand() {
        // Registers BadgeProvider under this authority, so a content call to that authority
        // reaches the class.
        Robolectric.buildContentProvider(BadgeProvider.class).create("com.huawei.android.launcher.settings");
        BadgeProvider.calls.clear();
        CrmActivity crm = TestApp.crm().get();
        for (String brand : new String[]{"samsung", "Xiaomi", "HONOR"}) {
            // setBrand changes Build.BRAND for the rest of the test, so one running activity is
            // asked under each brand in turn.
            ShadowBuild.setBrand(brand);
            assertTrue(TestApp.alert(crm, "setBadgeNumber:5"));
        }
        // The bare command, sent while the brand is still the last one set, adds neither a
        // notification nor a provider call, as the counts of one below show.
        assertTrue(TestApp.alert(crm, "setBadgeNumber"));
        NotificationManager notifications = (NotificationManager) crm.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        // Across the three brands, exactly one notification is posted and exactly one provider
        // call is made.
        assertEquals(1, BadgeProvider.calls.size());
        Bundle badge = BadgeProvider.calls.get(0);
        assertEquals("change_badge", badge.getString("method"));
        assertEquals(5, badge.getInt("badgenumber"));
        assertEquals("com.jalvodor.crm", badge.getString("package"));
        assertEquals(MainActivity.class.getName(), badge.getString("class"));
    }
}
