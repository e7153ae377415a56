/*
 * Hosts a WebView page whose address comes from the "url" intent extra, and links that page to
 * native features. The page sends commands through JavaScript alert messages of the form
 * "name:payload", and native code answers by running JavaScript in the page. Through those
 * commands and the menu, the user can copy, paste, set the badge count, set or cancel a gesture
 * and log out. The "spot" SharedPreferences entry "userList" (a JSON list of User) holds the
 * stored accounts; onRestart, isGes, cancelGesture, logout and downloadRun all read it. On the
 * first page load that sets an SSO-PDID cookie, the token field is filled and downloadRun runs on
 * a new thread: it checks the token with the server, updates the stored accounts, then gets a push
 * ID chosen by device brand and sends it to both servers.
 */
package com.jalvodor.crm;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.heytap.msp.push.HeytapPushManager;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.jalvodor.crm.model.AndroidtoJs;
import com.jalvodor.crm.model.Gateway;
import com.jalvodor.crm.model.User;
import com.jalvodor.crm.model.UserInfo;
import com.jalvodor.crm.utils.HttpUtil;
import com.jalvodor.crm.utils.NetWorkUtil;
import com.jalvodor.crm.utils.StringUtil;
import com.vivo.push.PushClient;
import com.wang.avi.AVLoadingIndicatorView;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CrmActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Pending callback for the older three-argument file chooser; it is answered and cleared in
     * onActivityResult under FILECHOOSER_RESULTCODE.
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes that tell onActivityResult which pending callback, mUploadMessage or
     * mUploadMessage5, should get the chooser result.
     */
    public static final int FILECHOOSER_RESULTCODE = 5173;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 5174;
    /**
     * Pending callback from onShowFileChooser; it holds at most one open request at a time.
     */
    private ValueCallback<Uri[]> mUploadMessage5;
    private AVLoadingIndicatorView avi;
    private Menu optionsMenu;
    private Gson gson = new Gson();


    /**
     * Passed with DEFAULT_TOKEN_SCOPE to HmsInstanceId.getToken in getRegistrationID.
     */
    private static final String HWAppId = "YOUR_HUAWEI_APP_ID";
    private static final String DEFAULT_TOKEN_SCOPE = "HCM";
    /**
     * Brand strings are compared with equals against Build.BRAND, which is case sensitive, so
     * "Xiaomi" and "xiaomi" each need their own constant.
     */
    private static final String VIVO = "vivo";
    private static final String OPPO="OPPO";
    private static final String HUAWEI = "HUAWEI";
    private static final String HONOR = "HONOR";
    private static final String XIAOMI_LOWERCASE = "xiaomi";
    private static final String XIAOMI = "Xiaomi";
    private static final String REDMI = "Redmi";
    private static final String MEITU=  "Meitu";
    private CrmActivity activity;
    private  ClipboardManager clipboard;
    /**
     * Holds the parsed payload of the page's "showWhite" alert; it becomes an empty list if that
     * payload is not valid JSON, and stays null until the page sends one.
     */
    private List<String> showWhite;

    /**
     * 正式服务器与测试服务器地址，取系统属性 crm.server、crm.testServer
     */
    static String server() {
        // Returns the production base URL, used in the paste check, in the SSO token check and in
        // the device-code calls.
        return System.getProperty("crm.server", "https://crm.company.example");
    }

    static String testServer() {
        return System.getProperty("crm.testServer", "http://203.0.113.10:8081");
    }

    /**
     * 检测网络
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Only warns the user; the page load is not stopped when there is no network.
        if (!NetWorkUtil.isNetworkConnected(this)) {
            Toast.makeText(this, "网络出错，请稍后再试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestart() {
        // If any account marked default (isDef "yes") has a non-empty gesture, coming back to this
        // screen opens MainActivity and finishes this one. Missing preferences give null JSON;
        // Gson then returns null, which becomes an empty list, so nothing happens.
        SharedPreferences sp = getSharedPreferences("spot", MODE_PRIVATE);
        String listGson = sp.getString("userList", null);
        List<User> userList = gson.fromJson(listGson, new TypeToken<List<User>>() {
        }.getType());
        if (userList == null) userList = new ArrayList<>();
        for (User user : userList) {
            if ("yes".equals(user.getIsDef())) {
                if (user.getGesture() != null && user.getGesture().length() != 0) {
                    Intent intent = new Intent(CrmActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        }
        super.onRestart();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The request code decides which stored callback gets the result; each callback is cleared
        // after use, so a repeated result finds null and returns.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or a missing intent sends null, so the page's pending upload is
            // still answered.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessage5)
                return;
            // parseResult turns a cancel or an empty intent into null, which releases the file
            // input in the page.
            mUploadMessage5.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
            mUploadMessage5 = null;
        }
    }

    /**
     * SSO token read from the SSO-PDID cookie; because it is set only while null, each instance of
     * this activity starts downloadRun only once.
     */
    private String token = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crm);
        activity = this;
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        avi = findViewById(R.id.avi);
        //初始化标题
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        webView = findViewById(R.id.webView);

        WebSettings settings = webView.getSettings();
        //启用javascript
        settings.setJavaScriptEnabled(true);
        settings.setSavePassword(false);
        settings.setAllowFileAccess(false);
        // Makes an AndroidtoJs instance visible to page scripts as the global "android".
        webView.addJavascriptInterface(new AndroidtoJs(), "android");
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        Intent in = getIntent();
        String idenUrl = in.getStringExtra("url");
        webView.loadUrl(idenUrl);

        WebChromeClient webChromeClient = new WebChromeClient() {

            // These overloads carry no @Override; all three end in the three-argument form, which
            // stores the callback and opens ACTION_GET_CONTENT.
            public void openFileChooser(
                    ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "*/*");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                openFileChooser(uploadMsg, acceptType, null);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                // acceptType and capture are not used; the chooser always offers every type.
                i.setType("*/*");
                startActivityForResult(
                        Intent.createChooser(i, "File Browser"),
                        FILECHOOSER_RESULTCODE);
            }

            @TargetApi(21)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier request that was never answered gets null before its callback is
                // replaced, so it is not left waiting.
                if (mUploadMessage5 != null) {
                    mUploadMessage5.onReceiveValue(null);
                    mUploadMessage5 = null;
                }
                mUploadMessage5 = filePathCallback;
                Intent intent = fileChooserParams.createIntent();
                try {
                    // If no activity can handle the intent, the callback is dropped and false is
                    // returned, so WebView treats the request as not handled.
                    startActivityForResult(intent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
                } catch (ActivityNotFoundException e) {
                    mUploadMessage5 = null;
                    return false;
                }
                return true;
            }


            @Override
            public void onReceivedTitle(WebView view, String title) {
                System.out.println("-------------------onReceivedTitle");
                super.onReceivedTitle(view, title);
                // The page's title is shown in the toolbar's tv_title view instead of the action
                // bar title.
                TextView tv_title = findViewById(R.id.tv_title);
                //获取到H5页面的标题
                tv_title.setText(title);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                System.out.println("-------------------onProgressChanged");
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                System.out.println("-------------------onJsAlert");
                // The limit of 2 splits only at the first colon: "copy:a:b" gives ["copy", "a:b"],
                // and "logout" gives ["logout"] with length 1.
                String[] warn = message.split(":", 2);
                // showWhite needs a payload; a bare "showWhite" message matches no branch and is
                // only confirmed.
                if ("showWhite".equals(warn[0]) && warn.length > 1) {
                    try {
                        // Parsing with the raw ArrayList.class lets Gson put in whatever element
                        // types the JSON holds; the field is not checked to contain only strings.
                        showWhite = gson.fromJson(warn[1], ArrayList.class);
                    } catch (Exception e) {
                        showWhite = new ArrayList<String>();
                    }
                } else if ("setGesture".equals(warn[0])) {//设置手势密码
                    setGesture();
                } else if ("cancelGesture".equals(warn[0])) {//取消手势密码
                    cancelGesture();
                } else if("logout".equals(warn[0])){//注销
                    logout();
                }else if ("copy".equals(warn[0])) {//复制内容
                    try {
                        // A "copy" message with no colon has no warn[1]; the resulting exception
                        // is caught, so nothing is copied.
                        ClipData clipData = ClipData.newPlainText("Text", warn[1]);
                        clipboard.setPrimaryClip(clipData);
                    } catch (Exception e) {

                    }
                }else if ("paste".equals(warn[0]) && url.startsWith(server() + "/")) {//粘贴内容，只给本站页面
                    //查看剪贴板的文字
                    ClipDescription description = clipboard.getPrimaryClipDescription();
                    // Only pages whose URL starts with server() + "/" reach this branch. If the
                    // clipboard has no plain text, the alert is confirmed and the method returns
                    // early, so the page gets no call.
                    boolean clipFlag = description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN);
                    if (!clipFlag) {
                        result.confirm();
                        return true;
                    }
                    try {
                        ClipData data = clipboard.getPrimaryClip();
                        // Only the first clip item is read; an item with no text, such as a URI,
                        // becomes an empty string.
                        CharSequence clipText = data.getItemAt(0).getText();
                        String text = clipText == null ? null : clipText.toString();
                        if(text == null){
                            text = "";
                        }
                        // gson.toJson turns the text into a quoted, escaped JavaScript string: He
                        // said "hi" becomes "He said \"hi\"", so clipboard text reaches setStickup
                        // as one string argument.
                        webView.evaluateJavascript("javascript:setStickup("+gson.toJson(text)+")", null);
                    } catch (Exception e) {

                    }
                }else if ("setBadgeNumber".equals(warn[0]) && warn.length > 1) {//设置通知消息数字
                        // warn[1] must be a decimal integer string; setBadgeNumber parses it.
                        setBadgeNumber(warn[1]);
                }
                // Every message, known or not, is confirmed and true is returned, so no native
                // alert dialog is ever shown.
                result.confirm();
                return true;
            }
        };
        webView.setWebChromeClient(webChromeClient);

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }


            @Override
            public void onPageCommitVisible(WebView view, String url) {
                System.out.println("-------------------onPageCommitVisible");
                super.onPageCommitVisible(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                System.out.println("-------------------shouldOverrideUrlLoading");
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                System.out.println("-------------------onPageStarted");
                // Each page start shows the loading indicator and hides the action bar;
                // onPageFinished hides only the indicator, so the action bar stays hidden.
                avi.show();
                getSupportActionBar().hide();
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                System.out.println("-------------------onPageFinished");
                // Reads the cookies for the URL that just finished loading.
                String cookie = CookieManager.getInstance().getCookie(url);
                if (cookie != null) {
                    if (cookie.indexOf("SSO-PDID") > -1) {
                        // The cookie string is passed to StringUtil.transStringToMap with ";" and
                        // "=" as separators, and the SSO-PDID key is read from the map it returns.
                        Map cookMap = StringUtil.transStringToMap(cookie, ";", "=");
                        if (token == null && cookMap.get("SSO-PDID") != null) {
                            token = cookMap.get("SSO-PDID").toString();
                            // The token check makes a network call, so it runs on a new thread,
                            // not the UI thread.
                            new Thread(downloadRun).start();
                        }
                    }
                }
                // After every page load, the stored gesture state is sent to the page's isGes as
                // the JSON string "Y" or "N".
                String ges = isGes()?"Y":"N";
                webView.evaluateJavascript("javascript:isGes("+gson.toJson(ges)+")",null);
                super.onPageFinished(view, url);
                avi.hide();

            }

        };

        webView.setWebViewClient(webViewClient);
        // The OK result with spot=succeed is set at creation, so the caller receives it whenever
        // this activity finishes.
        Intent intent = new Intent();
        intent.putExtra("spot", "succeed");
        setResult(RESULT_OK, intent);
    }

    /**
     * Chooses how to set the badge from Build.BRAND; on brands that match neither branch, nothing
     * is done.
     */
    public void setBadgeNumber(String number){
        String brand = android.os.Build.BRAND;
        if(HUAWEI.equals(brand)||HONOR.equals(brand)){
            setBadgeNumber(CrmActivity.this, Integer.parseInt(number));
        }else if(XIAOMI.equals(brand) || XIAOMI_LOWERCASE.equals(brand) || REDMI.equals(brand) || MEITU.equals(brand)){
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Every call posts notification id 0, so each new count replaces the previous badge
            // notification.
            Notification.Builder builder = new Notification.Builder(this);
            builder.setContentTitle("title");
            builder.setContentText("text");
            builder.setSmallIcon(R.drawable.ic_action_next_item);
            Notification notification = builder.build();
            // The count is put on the Notification through reflection before it is posted, so the
            // posted notification carries it.
            setBadgeNumber(notification, Integer.parseInt(number));
            manager.notify(0, notification);
        }
    }


    /**
     * 华为设置通知数字，调用 number 传0即可清除
     * @param context
     * @param number  通知数字
     */
    public static void setBadgeNumber(Context context,int number)
    {
        try {
            // Negative counts are clamped: -3 is sent as 0.
            if (number < 0) {
                number = 0;
            }
            Bundle bundle = new Bundle();
            bundle.putString("package", context.getPackageName());
            // Sends the class name of the app's launch activity. If there is no launch intent, the
            // resulting NullPointerException is caught by the block below.
            bundle.putString("class", context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent().getClassName());
            bundle.putInt("badgenumber", number);
            // Calls the launcher content provider's "change_badge" method; if the provider is
            // missing, the exception is caught and printed, and the badge stays unchanged.
            context.getContentResolver().call(Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 小米设置角标数字
     * @param notification
     * @param count
     */
    public static void setBadgeNumber(Notification notification, int count) {
        try {
            // Reads the "extraNotification" field on the notification's class and calls its
            // setMessageCount(int). If the field or method is missing, the exception is caught and
            // the count is not set.
            Field field = notification.getClass().getDeclaredField("extraNotification");
            Object extraNotification = field.get(notification);
            Method method = extraNotification.getClass().getDeclaredMethod("setMessageCount", int.class);
            method.invoke(extraNotification, count);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Gets one push registration ID, chosen by brand, and passes it with userId to updateHr. OPPO
     * and vivo are used only when their SDK reports support; every other case falls through to
     * JPush. downloadRun calls this on its background thread.
     */
    public void getRegistrationID(final String userId) {
        String brand = android.os.Build.BRAND;
        System.out.println("手机品牌"+brand);

        // Push support is checked for every brand up front, before the brand checks that use it.
        boolean isSupportPush = HeytapPushManager.isSupportPush();
        PushClient pushClient = PushClient.getInstance(this);
        boolean isSupport = pushClient.isSupport();
        if (HUAWEI.equals(brand) || HONOR.equals(brand)) {
            // Huawei's getToken blocks, so it runs on yet another thread, and updateHr runs there
            // too.
            new Thread(new Runnable() {

                @Override

                public void run() {
                    try {
                        // This local token hides the SSO token field, which keeps its value.
                        String token = HmsInstanceId.getInstance(activity).getToken(HWAppId, DEFAULT_TOKEN_SCOPE);
                        System.out.println("RegistrationID--华为" + token);
                        updateHr(userId, token);
                    } catch (ApiException e) {
                        System.out.println("获取华为token失败" + e.getMessage());
                        e.printStackTrace();
                    }
                }

            }).start();
        } else if (XIAOMI.equals(brand) || XIAOMI_LOWERCASE.equals(brand) || REDMI.equals(brand) || MEITU.equals(brand)) {
            String regid = MiPushClient.getRegId(this);
            System.out.println("RegistrationID--小米"+regid);
            updateHr(userId, regid);
        } else if(OPPO.equals(brand) && isSupportPush) {
             String regid = HeytapPushManager.getRegisterID();
            System.out.println("RegistrationID--OPPO"+regid);
            updateHr(userId, regid);
        }else if(VIVO.equals(brand) && isSupport){
            String regid = pushClient.getRegId();
            System.out.println("RegistrationID--VIVO"+regid);
            updateHr(userId, regid);
        } else {
            // JPush is the fallback for every brand not handled above; this branch also sets the
            // badge to 1.
            String regid = JPushInterface.getRegistrationID(getApplicationContext());
            JPushInterface.setBadgeNumber(getApplicationContext(), 1);
            System.out.println("RegistrationID--极关"+regid);
            updateHr(userId, regid);
        }
    }

    /**
     * Sends four GET requests in a fixed order: clear the device code on the test server, then on
     * production, then bind staffCode to it on test, then on production. Responses are only
     * printed, and the calls run on the caller's thread.
     */
    private void updateHr(String staffCode, String devicecode) {
        String url = testServer() + "/norvonex-plateform-render/staff/clearDevicecode?devicecode=" + devicecode;
        String response = HttpUtil.get(url);
        System.out.println("测试清除存储返回：" + response);

         url = server() + "/norvonex-plateform-render/staff/clearDevicecode?devicecode=" + devicecode;
        response = HttpUtil.get(url);
        System.out.println("正式清除存储编码返回："+response);
        url = testServer() + "/norvonex-plateform-render/staff/updatedevicecode?staffCode=" + staffCode + "&devicecode=" + devicecode;
        response = HttpUtil.get(url);
        System.out.println("测试设置设备编码返回：" + response);
        url = server() + "/norvonex-plateform-render/staff/updatedevicecode?staffCode=" + staffCode + "&devicecode=" + devicecode;
        response = HttpUtil.get(url);
        System.out.println("正式设置设备编码返回："+response);
    }


    /**
     * Returns true only when a running process has this process's pid and a name equal to the
     * package name, which is the app's main process.
     */
    private boolean shouldInit() {
        ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu to use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        boolean isGes = isGes();
        this.optionsMenu = menu;
        MenuItem item = menu.findItem(R.id.action_set_gesture);
        // Exactly one of the two gesture items is shown, chosen by isGes;
        // supportInvalidateOptionsMenu rebuilds the menu after a change.
        item.setVisible(!isGes);
        MenuItem itemCancel = menu.findItem(R.id.action_cancel_gesture);
        itemCancel.setVisible(isGes);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * True when any account marked default has a non-empty gesture. For example, [{isDef:"yes",
     * gesture:""}] gives false, and missing preferences also give false.
     */
    public boolean isGes() {

        boolean ges = false;
        SharedPreferences sp = getSharedPreferences("spot", MODE_PRIVATE);
        String listGson = sp.getString("userList", null);
        List<User> userList = gson.fromJson(listGson, new TypeToken<List<User>>() {
        }.getType());
        if (userList == null) {
            return ges;
        } else {
            for (User user : userList) {
                if ("yes".equals(user.getIsDef())) {
                    if (StringUtil.isEmpty(user.getGesture())) {
                        continue;
                    } else {
                        ges = true;
                    }
                }
            }
        }
        return ges;
    }

    /**
     * Opens MainActivity without finishing this screen; on return, onRestart sees the new gesture
     * and moves on to MainActivity.
     */
    public void setGesture() {
        Intent intent = new Intent(CrmActivity.this, MainActivity.class);
        intent.putExtra("isGesture","yes");
        startActivity(intent);
    }

    /**
     * Clears the gesture of the default account and commits it synchronously. It then reads isGes
     * again, so the page and the menu show what was stored.
     */
    public void cancelGesture() {
        SharedPreferences sp = getSharedPreferences("spot", MODE_PRIVATE);
        String listGson = sp.getString("userList", null);
        List<User> userList = gson.fromJson(listGson, new TypeToken<List<User>>() {
        }.getType());
        if (userList == null) userList = new ArrayList<>();
        for (User user : userList) {
            if ("yes".equals(user.getIsDef())) {
                user.setGesture("");
            }
        }
        String userGson = gson.toJson(userList);
        SharedPreferences.Editor editor = getSharedPreferences("spot", MODE_PRIVATE).edit();
        editor.putString("userList", userGson);
        editor.commit();
        Toast.makeText(CrmActivity.this,"取消手势密码成功",Toast.LENGTH_SHORT).show();
        String ges = isGes()?"Y":"N";
        webView.evaluateJavascript("javascript:isGes("+gson.toJson(ges)+")",null);
        supportInvalidateOptionsMenu();
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache(){

        //清除cookie
        CookieSyncManager.createInstance(this);
        // Removes every cookie, including SSO-PDID, so the next page load starts with no SSO token
        // cookie.
        CookieManager.getInstance().removeAllCookie();


    }

    /**
     * Blanks the default account's cssso token and date but keeps its gesture and default flag. It
     * then clears the web cache and cookies, saves the list, and returns to MainActivity.
     */
    public void logout(){
        //清除缓存
        SharedPreferences sp = getSharedPreferences("spot", MODE_PRIVATE);
        String listGson = sp.getString("userList", null);
        List<User> userList = gson.fromJson(listGson, new TypeToken<List<User>>() {
        }.getType());
        if (userList == null) userList = new ArrayList<>();
        for(User user:userList){
            if("yes".equals(user.getIsDef())){
                user.setCsssoDate("");
                user.setCsssoToken("");
            }
        }
        webView.clearCache(true);
        this.clearWebViewCache();

        String userGson = gson.toJson(userList);
        SharedPreferences.Editor editor = getSharedPreferences("spot", MODE_PRIVATE).edit();
        editor.putString("userList", userGson);
        editor.commit();
        Intent intent = new Intent(CrmActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            // Home steps back in the web history first, and closes the screen only when there is
            // nothing to go back to.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
            return true;
        }else if(item.getItemId() == R.id.action_set_gesture){
            setGesture();
            return true;
        }else if(item.getItemId() ==  R.id.action_cancel_gesture) {
            // setCancelable(false) means only the two buttons can close this dialog.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认取消？");
            builder.setCancelable(false);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    cancelGesture();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }else if(item.getItemId() ==  R.id.action_logout){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("确认注销？");
            builder.setCancelable(false);
            builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    logout();
                    dialog.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            builder.show();
            return true;
        }else if(item.getItemId() == R.id.action_company_show) {
            // Calls the page's changCompanyOpen; its return value is only printed.
            webView.evaluateJavascript("javascript:changCompanyOpen()", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String value) {
                    //js返回的结果在这里
                    System.out.println("此处为 js 返回的结果:" + value);
                }
            });

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through the web history first; only when there is no history does the default
        // back handling run.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * POSTs the SSO token with an empty body. On resultCode 200 it marks the returned user as
     * default, stores its cdsso token with a timestamp, adds the user if new, saves the list, and
     * registers for push. Any exception in that step is printed, and push registration is skipped.
     */
    Runnable downloadRun = new Runnable() {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.N)
        public void run() {
            String url = server() + "/sso-service/login/check?access_token=" + token + "&type=mobile";
            String result = HttpUtil.post(url, "");
            // An empty or null response makes Gson return null, so the method returns.
            Map<String, Object> resultMap = gson.fromJson(result, HashMap.class);
            if (resultMap == null || resultMap.get("resultCode") == null) return;
            // Gson reads JSON numbers in a raw HashMap as Double, so 200 arrives as 200.0; it is
            // parsed from its string form and unboxed for the comparison with 200.
            Double resultCode = Double.parseDouble(resultMap.get("resultCode").toString());

            Date currentDate = new Date();
            // Timestamps are formatted as yyyy-MM-dd HH:mm:ss in the device's default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (resultCode == 200) {
                try {

                    // The untyped "result" value is turned back into JSON and parsed again as
                    // Gateway to get a typed UserInfo.
                    String resultJson = gson.toJson(resultMap.get("result"));
                    System.out.println("注销获取网关信息:");

                    UserInfo userInfo = gson.fromJson(resultJson, Gateway.class).getUserInfo();
                    String userId = userInfo.getUserId();
                    String cdssoToken = userInfo.getCdssoToken();
                    //存储 用户信息
                    SharedPreferences sp = getSharedPreferences("spot", MODE_PRIVATE);
                    String listGson = sp.getString("userList", null);
                    List<User> userList = gson.fromJson(listGson, new TypeToken<List<User>>() {
                    }.getType());
                    boolean isExist = false;
                    if (userList != null) {
                        for (User user : userList) {
                            // The matching account becomes default, and every other account is set
                            // to "no".
                            if (user.getUserId().equals(userId)) {
                                isExist = true;
                                user.setIsDef("yes");
                                // An existing account keeps its old token and date when the server
                                // sends no cdssoToken; a new account always gets both set, even
                                // when the token is null.
                                if (cdssoToken != null) {
                                    user.setCsssoToken(cdssoToken);
                                    user.setCsssoDate(sdf.format(currentDate));
                                }
                            } else {
                                user.setIsDef("no");
                            }
                        }
                    } else {
                        userList = new ArrayList<>();
                    }
                    // A user not found in the list is added as the default account after all
                    // others are set to "no".
                    if (!isExist) {
                        for (User user : userList) {
                            user.setIsDef("no");
                        }
                        User userAdd = new User();
                        userAdd.setUserId(userId);
                        userAdd.setIsDef("yes");
                        userAdd.setCsssoToken(cdssoToken);
                        userAdd.setCsssoDate(sdf.format(currentDate));
                        userList.add(userAdd);
                    }
                    String userGson = gson.toJson(userList);
                    SharedPreferences.Editor editor = getSharedPreferences("spot", MODE_PRIVATE).edit();
                    editor.putString("userList", userGson);
                    editor.commit();
                    // Runs on this background thread; on HUAWEI or HONOR, getRegistrationID starts
                    // one more thread.
                    getRegistrationID(userId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
    };

}
