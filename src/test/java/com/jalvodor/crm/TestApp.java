/*
 * Helpers for the Robolectric tests that seed and read the app's stored users, start CrmActivity
 * and play the page's part in its WebView. storeUsers and users share the shared-preferences file
 * "spot" under key "userList", so a test can seed users before crm() starts the activity and read
 * them back after it acts. The view helpers look things up in the activity that crm() returned.
 * alert sends a JavaScript alert to the WebView's chrome client and reports whether the activity
 * confirmed it.
 */
package com.jalvodor.crm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.JsResult;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalvodor.crm.model.User;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** What the tests share: the app's stored users, CrmActivity as MainActivity opens it, and the page's side of the WebView. */
class TestApp {

    static void storeUsers(String json) {
        // commit() writes before it returns, so the activity started next reads the seeded list.
        RuntimeEnvironment.getApplication().getSharedPreferences("spot", Context.MODE_PRIVATE)
                .edit().putString("userList", json).commit();
    }

    static List<User> users() {
        String json = RuntimeEnvironment.getApplication().getSharedPreferences("spot", Context.MODE_PRIVATE)
                .getString("userList", null);
        // The anonymous TypeToken keeps the element type, so Gson builds User objects; when
        // nothing is stored the JSON is null and Gson returns null.
        return new Gson().fromJson(json, new TypeToken<List<User>>() {
        }.getType());
    }

    static ActivityController<CrmActivity> crm() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrmActivity.class);
        intent.putExtra("url", CrmActivity.server() + "/");
        // setup() takes the activity through create, start and resume, so its views and menu exist
        // when this returns.
        return Robolectric.buildActivity(CrmActivity.class, intent).setup();
    }

    static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.webView);
    }

    static String lastJs(Activity activity) {
        // Null when the activity has not yet evaluated any script in this WebView.
        return shadowOf(webView(activity)).getLastEvaluatedJavascript();
    }

    static MenuItem menuItem(Activity activity, int id) {
        // findItem returns null when the toolbar's menu holds no item with this id.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** The page's alert("cmd:arg"); true when CrmActivity confirmed it. */
    static boolean alert(Activity activity, String message) {
        return alert(activity, CrmActivity.server() + "/", message);
    }

    /** The alert of a page at url. */
    static boolean alert(Activity activity, String url, String message) {
        // A one-element array, because the anonymous receiver can capture only a final local; it
        // stays false unless the result is confirmed.
        final boolean[] confirmed = {false};
        JsResult result = new JsResult(new JsResult.ResultReceiver() {
            @Override
            public void onJsResultComplete(JsResult result) {
                // getResult() is true after confirm() and false after cancel().
                confirmed[0] = result.getResult();
            }
        });
        WebView webView = webView(activity);
        // The result is read as soon as onJsAlert returns, so only a confirm made during that call
        // counts.
        shadowOf(webView).getWebChromeClient().onJsAlert(webView, url, message, result);
        return confirmed[0];
    }
}
