/*
 * Runs one browser tab: onCreateView inflates the layout, and setupWebView configures a WebView
 * and wires its page client, chrome client, long-press, navigation and download listeners. Those
 * listeners either open dialogs in this class or pass work to the host activity through the tab
 * callback. goBackSafely and shouldOverrideUrlLoading share previousUrl and the volatile goingBack
 * flag: if a back step is followed within 500 ms by a load of the page just left, the view goes
 * back two more steps. Per-host values from Settings and DataStore choose the text encoding, the
 * user agent, cached offline pages and the scripts injected after each page.
 */
package com.k20.go.browser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.DownloadListener;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.k20.go.MainActivity;
import com.k20.go.R;
import com.k20.go.app.K20EXT;
import com.k20.go.app.MyApp;
import com.k20.go.callback.TabListeners;
import com.k20.go.command.DataStore;
import com.k20.go.util.AppUtils;
import com.k20.go.util.Settings;
import com.k20.go.util.SystemDownload;
import com.k20.go.util.UrlFilter;
import com.k20.go.util.WebUtils;
import com.k20.go.widget.ListDialog;
import com.k20.go.widget.MyWebView;

import java.lang.reflect.Field;
import java.util.Timer;
import java.util.TimerTask;

public class BrowserFragment extends Fragment implements MainActivity.BackHandler {
    /**
     * Stays null until onCreateView calls setupWebView. loadUrl checks for this, but handleBack,
     * applyUserAgent and handleLongPress expect the view to exist.
     */
    private MyWebView webView;
    private LinearLayout progressBar;
    /**
     * The first page setupWebView loads. If loadUrl is called before the view exists, it replaces
     * this value instead of navigating.
     */
    private String homeUrl = MyApp.baseUrl;
    /**
     * Set in onAttach only when the activity implements TabCallback, otherwise it stays null.
     * onCreateWindow and the long-press refresh check it for null before use.
     */
    private TabListeners.TabCallback hostListener;
    /**
     * Held from onShowFileChooser until onActivityResult answers it, then cleared.
     */
    public ValueCallback<Uri[]> fileChooserCallback;
    private Context context;
    private View rootView;
    /**
     * Holds the latest icon reported by onPageStarted or onReceivedIcon.
     */
    public Bitmap favicon=null;
    /**
     * The URL that was showing when goBackSafely was last called. shouldOverrideUrlLoading
     * compares new loads against it.
     */
    String previousUrl = "";
    /**
     * Volatile because a Timer thread clears it while the UI thread reads it in
     * shouldOverrideUrlLoading.
     */
    volatile boolean goingBack = false;

    /**
     * Looks up the field on the superclass of the dialog's runtime class. Any reflection failure
     * is printed and ignored, and the flag is then left unchanged.
     */
    private void setDialogShowing(DialogInterface dialog, boolean shouldShow){
        try{
            // Toggle the private mShowing flag so dismiss() can be suppressed or allowed
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialog, shouldShow);
        }catch (Exception e){
          e.printStackTrace();
        }
    }

    /**
     * Answers an HTTP auth challenge. The two fields sit in a vertical layout; the positive button
     * passes their text to proceed, and the negative button calls cancel.
     */
    private void showAuthDialog(final HttpAuthHandler handler){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final EditText etName = new EditText(context);
        final EditText etPwd = new EditText(context);
        etName.setPadding((int)context.getResources().getDimension(R.dimen.dp_10),0,0,0);
        etPwd.setPadding((int)context.getResources().getDimension(R.dimen.dp_10),0,0,0);
        etName.setBackgroundResource(R.color.null_bg);
        etPwd.setBackgroundResource(R.color.null_bg);
        etName.setHint(Settings.get("lang_10"));
        etPwd.setHint(Settings.get("lang_11"));
        // The password variation only masks input when combined with TYPE_CLASS_TEXT.
        etPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout loginLayout = new LinearLayout(context);
        loginLayout.setOrientation(LinearLayout.VERTICAL);
        loginLayout.addView(etName);
        loginLayout.addView(etPwd);
        builder.setTitle(Settings.get("lang_12")).setView(loginLayout).setPositiveButton(Settings.get("lang_13"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // A blank field is sent as an empty string rather than as null.
                String user = TextUtils.isEmpty(etName.getText()) ? "" : etName.getText().toString();
                String pwd = TextUtils.isEmpty(etPwd.getText()) ? "" : etPwd.getText().toString();
                handler.proceed(user,pwd);
            }
        }).setNegativeButton(Settings.get("lang_14"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                handler.cancel();
            }
        }).create().show();
    }

    /**
     * Answers a page's JavaScript prompt. A page waits on the result, so every close path must end
     * in confirm or cancel.
     */
    private void showPromptDialog(String message, String defaultValue, final JsPromptResult result){
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        final EditText input = new EditText(context);
        input.setBackgroundResource(R.color.null_bg);
        input.setPadding((int)context.getResources().getDimension(R.dimen.dp_10),0,0,0);
        // The setting defaults to "1", so by default the page's default value is not filled in.
        // Only the message appears, as the hint.
        if (!"1".equals(Settings.getString("var_addin2_cmd","1"))){
            input.setText(defaultValue);
        }
        input.setHint(message);
        builder.setTitle(message).setView(input).setPositiveButton(Settings.get("lang_13"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Empty input does not confirm. The dismiss listener then calls cancel, and the
                // page gets no value.
                if(!TextUtils.isEmpty(input.getText())) {
                    result.confirm(input.getText().toString());
                }
                // Sets the flag back to true so this dismiss really closes the dialog, even if the
                // neutral button had set it to false earlier.
                setDialogShowing(dialog,true);
                dialog.dismiss();
            }
        }).setNegativeButton(Settings.get("lang_14"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setDialogShowing(dialog,true);
                dialog.dismiss();
            }
        }).setNeutralButton(Settings.get("lang_38"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // AlertDialog dismisses itself after any button click. With the flag false, that
                // dismiss does nothing, so the dialog stays open with the field cleared.
                setDialogShowing(dialog,false);
                input.setText("");
            }
        });
        final AlertDialog promptDialog=builder.create();
        // Closing by either button or the back key reaches this listener, so result.cancel() runs
        // after any confirm.
        promptDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                result.cancel();
            }
        });
        promptDialog.show();
    }

    /**
     * Shows a list dialog for a link or image. Each of its four actions receives the URL: a new
     * tab, the host's onOpenUrl, or one of two page functions called with the quoted URL.
     */
    private void showContextMenu(String items[], String uri){
        ListDialog.Builder alert = new ListDialog.Builder(context);
        alert.setActionListener(new ListDialog.Builder.ActionListener() {
            @Override
            public void onPrimaryAction(String uri) {
                hostListener.createTab(uri);
            }

            @Override
            public void onSecondaryAction(String uri) {
                hostListener.onOpenUrl(uri);
            }

            @Override
            public void onTertiaryAction(String uri) {
                // Quoting keeps a quote or backslash in the URL from ending the script's string
                // literal.
                webView.loadUrl("javascript: K20CPY(\"" + quoteForScript(uri) + "\");");
            }

            @Override
            public void onQuaternaryAction(String uri) {
                webView.loadUrl("javascript: K20ADV(\"" + quoteForScript(uri) + "\");");
            }
        });
        alert.setItems(items);
        alert.setUrl(uri);
        alert.create().show();
    }

    // A javascript: URL is percent-decoded before it runs, so the text keeps its quotes, backslashes and percent signs escaped.
    private static String quoteForScript(String text) {
        // Backslashes are escaped first so the backslashes added for quotes are not doubled.
        // Example: 50%"x becomes 50%25\"x; after percent-decoding this is 50%\"x, which the
        // literal reads as 50%"x.
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("%", "%25");
    }

    /**
     * The positive button hands the URL to SystemDownload, and the neutral button copies it to the
     * clipboard.
     */
    private void showDownloadDialog(final String url){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle(Settings.get("lang_17"));
        alertDialog.setMessage(url);
        alertDialog.setPositiveButton(Settings.get("lang_13"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new SystemDownload().download(context, url);
                dialog.dismiss();
            }
        }).setNegativeButton(Settings.get("lang_14"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setNeutralButton(Settings.get("lang_19"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AppUtils.copyToClipboard(context, url);
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Needs rootView and context, so it runs only from onCreateView, after inflation.
     */
    private void setupWebView(){
        webView = (MyWebView) rootView.findViewById(R.id.f_web);
        progressBar = (LinearLayout) rootView.findViewById(R.id.progress);
        WebSettings set = webView.getSettings();
        set.setJavaScriptEnabled(true);
        set.setBuiltInZoomControls(true);
        set.setDisplayZoomControls(false);
        set.setUseWideViewPort(true);
        set.setAppCacheEnabled(true);
        set.setDomStorageEnabled(true);
        // Exposes the bridge object to page scripts under MyApp.bridgeName. It is added before the
        // first loadUrl so the first page can reach it.
        webView.addJavascriptInterface(new K20EXT((MainActivity)getActivity(),webView), MyApp.bridgeName);
        set.setTextZoom(Settings.getTextZoom());
        set.setAllowFileAccess(true);
        set.setAllowContentAccess(true);
        set.setDatabaseEnabled(true);
        set.setSaveFormData(true);
        // Popups are supported only when sys_force_open is "0", its default. In that case
        // onCreateWindow handles them; with "1", links become new tabs in
        // shouldOverrideUrlLoading.
        set.setSupportMultipleWindows("0".equals(Settings.getString("sys_force_open","0")));
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        if (!WebUtils.isWifiConnected()){
            webView.loadUrl(homeUrl);
            String cachedPage=DataStore.getValue("txt::"+WebUtils.md5(homeUrl.replaceAll("\\/$","")));
            if (cachedPage.length()>10){
                webView.loadDataWithBaseURL(homeUrl,cachedPage,"text/html","utf-8",homeUrl);
                AppUtils.showToast(Settings.get("lang_5"));
            }
        }else{
            webView.loadUrl(homeUrl);
        }
        AppUtils.applyColorEffect(webView);
        // Records the default agent before any per-host or applyUserAgent change.
        Settings.userAgent = set.getUserAgentString();
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // Skipped when the view has no URL or the URL fails to parse, since currentUri
                // then returns null.
                Uri uri = currentUri();
                if(uri!=null){
                    String host = uri.getHost();
                    // K20_CALL's body joins three per-host sources. The "1+1;" fallback is a
                    // statement with no effect, so the body stays valid when the Settings key is
                    // unset.
                    String hostScript = Settings.getString("js_"+host,"1+1;")
                            + DataStore.getValue("txt:js2:"+host)+Settings.get("js_u_"+host);
                    String callScript = "window.K20_CALL=function(){"+hostScript+" };";
                    view.loadUrl("javascript:"+callScript);
                    view.loadUrl("javascript:"+DataStore.getValueOrDefault("txt:js:loadjs", "1+1;"));
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Qualified because the parameter has the same name as the field.
                BrowserFragment.this.favicon = favicon;
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                showAuthDialog(handler);
            }

            @Override
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                alertDialog.setMessage(Settings.get("lang_37"));
                alertDialog.setNegativeButton(Settings.get("lang_13"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.proceed();
                    }
                }).setNeutralButton(Settings.get("lang_14"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                }).show();
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResRequest) {
                // Each overload checks the API level, so a request passes the filter only once. A
                // blocked request gets a response with a null body. The filter exists only after
                // the base URL first reaches 100% progress.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (Settings.urlFilter != null && Settings.urlFilter.shouldBlockUrl(webResRequest.getUrl().toString()))
                        return new WebResourceResponse("application/x-javascript", "utf-8", null);
                }
                return super.shouldInterceptRequest(webView, webResRequest);
            }
            @SuppressWarnings("deprecation")
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView webView, final String url) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (Settings.urlFilter != null && Settings.urlFilter.shouldBlockUrl(url))
                        return new WebResourceResponse("application/x-javascript", "utf-8", null);
                }
                return super.shouldInterceptRequest(webView, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true means the WebView does not load the URL itself. Only the Wi-Fi
                // branch returns false. Other schemes containing "://" are swallowed, while a URL
                // like "mailto:x@y" has no "://" and takes the web path.
                boolean handled=true;
                if(url.startsWith("file://") || url.startsWith("http://") || url.startsWith("https://")
                        || url.startsWith("ftp://") || url.startsWith("javascript:") || url.startsWith("about:")
                        || url.startsWith("folder://")|| !url.contains("://")){
                    // A load of the page just left soon after a back step means it redirected
                    // straight back. Two more back steps pass over both entries.
                    if(goingBack){
                        goingBack=false;
                        if(previousUrl.equals(url )){
                            webView.goBack();
                            webView.goBack();
                        }
                    }
                    // The encoding and agent are keyed by the md5 of "encode:" or "ua:" plus the
                    // host. An empty value falls back to the global agent settings through
                    // applyUserAgent.
                    String encoding = DataStore.getValue("set:" + WebUtils.md5("encode:" + Uri.parse(url).getHost()));
                    if (encoding.length()>0){
                        webView.getSettings().setDefaultTextEncodingName(encoding);
                    }
                    String ua = DataStore.getValue("set:" + WebUtils.md5("ua:" + Uri.parse(url).getHost()));
                    if (ua.length()>0) {
                        webView.getSettings().setUserAgentString(ua);
                    }else{
                        applyUserAgent();
                    }
                    // With force-open on, every link becomes a new tab and this page stays as it
                    // is.
                    if("1".equals(Settings.getString("sys_force_open","0"))){
                        hostListener.createTab(url);
                    }else{
                        // Same offline cache swap as in setupWebView, keyed by the clicked URL.
                        if (!WebUtils.isWifiConnected()){
                            webView.loadUrl(url);
                            String cachedPage = DataStore.getValue("txt::"+WebUtils.md5(url.replaceAll("\\/$","")));
                            if (cachedPage.length()>10){
                                webView.loadDataWithBaseURL(url,cachedPage,"text/html","utf-8",url);
                                AppUtils.showToast(Settings.get("lang_5"));
                            }
                        }else{
                            handled=false;
                        }
                    }
                }
                return handled;
            }
        });
        // Returning false leaves the long press unconsumed, so the WebView's own handling still
        // runs.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                handleLongPress();
                return false;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
                // A temporary view that is not added to any layout. Its first navigation is turned
                // into a new tab, and returning true stops that load.
                WebView newView = new WebView(view.getContext());
                newView.setWebViewClient(new WebViewClient() {
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if (hostListener != null) {
                            hostListener.createTab(url);
                        }
                        return true;
                    }
                });
                WebView.WebViewTransport transport =
                        (WebView.WebViewTransport)resultMsg.obj;
                transport.setWebView(newView);
                resultMsg.sendToTarget();
                return true;
            }

            // Returning false lets the WebView show its default alert and confirm handling.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return false;
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
                showPromptDialog(message, defaultValue, result);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setBackgroundColor(MainActivity.progressBarColor);
                ViewGroup.LayoutParams params = progressBar.getLayoutParams();
                // At 100 the bar is reset to full width and hidden. Below that, its width is
                // screenWidth × progress / 100; for example, 1080 px at 45 gives 486 px.
                // Multiplying before dividing keeps integer precision.
                if (newProgress == 100) {
                    // The URL filter is created once, the first time the base URL finishes loading
                    // while no filter exists.
                    if ( MyApp.baseUrl.equals(view.getUrl()) && Settings.urlFilter == null) {
                        Settings.urlFilter = new UrlFilter();
                    }
                    // The image-download script runs unless sys_close_filter is changed from "0".
                    // The image-removal script runs only when sys_no_img is "1".
                    if (Settings.getString("sys_close_filter", "0").equals("0")) {
                        view.loadUrl(AppUtils.downloadImgScript.toString());
                    }
                    if (Settings.getString("sys_no_img","").equals("1")){
                        view.loadUrl(AppUtils.removeImgScript.toString());
                    }
                    params.width = AppUtils.getScreenWidth(context);
                    progressBar.setLayoutParams(params);
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    params.width = AppUtils.getScreenWidth(context) * newProgress / 100;
                    progressBar.setLayoutParams(params);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
                favicon=icon;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Each received title adds a history entry. It also updates the activity's lastUrl
                // when the fragment is attached.
                DataStore.recordHistory(view.getUrl(), title);
                if(getActivity()!=null)
                    ((MainActivity)getActivity()).lastUrl = view.getUrl();
                super.onReceivedTitle(view, title);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Stores the callback for onActivityResult, which matches on request code 200. The
                // chooser accepts any openable type.
                fileChooserCallback = filePathCallback;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                BrowserFragment.this.startActivityForResult(Intent.createChooser(i, ""), 200);
                return true;
            }
        });
        webView.setNavigationListener(new MyWebView.NavigationListener() {
            @Override
            public void onScrolledUp() {
                hostListener.onScrolledUp();
            }

            @Override
            public void onSwipeBack(WebView view) {
                // A swipe back goes through the same redirect guard as the back key.
                goBackSafely(view);
            }

            @Override
            public void onScrolledDown() {
                hostListener.onScrolledDown();
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                showDownloadDialog(url);
            }
        });
    }

    /**
     * For an image link or an image, the alternate labels are used; a plain link gets the link
     * labels. The hit result's extra is the URL passed on. An unknown hit toggles sys_hide_btn
     * when the press-menu setting is on, then asks the host to refresh.
     */
    private void handleLongPress() {
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result != null) {
            switch(result.getType()) {
                case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                    showContextMenu(AppUtils.getAltLinkActionLabels(), result.getExtra());
                    break;
                case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                    showContextMenu(AppUtils.getLinkActionLabels(), result.getExtra());
                    break;
                case WebView.HitTestResult.IMAGE_TYPE:
                    showContextMenu(AppUtils.getAltLinkActionLabels(), result.getExtra());
                    break;
                case WebView.HitTestResult.UNKNOWN_TYPE:
                    if(Settings.isPressMenu()) {
                        if (Settings.isHideButtons()){
                            Settings.put("sys_hide_btn","0");
                        }else{
                            Settings.put("sys_hide_btn","1");
                        }
                        if (hostListener != null)
                            hostListener.onRefresh();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns null when the view has no URL or parsing throws.
     */
    private Uri currentUri() {
        Uri uri = null;
        String url = webView.getUrl();
        if (!TextUtils.isEmpty(url)){
            try {
                uri = Uri.parse(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return uri;
    }

    /**
     * Each call starts a new Timer that clears the flag after 500 ms and then cancels itself.
     * previousUrl is read before goBack, so it names the page being left.
     */
    public void goBackSafely(WebView view){
        // Marks a back navigation for 500 ms so a redirect back to the same page is skipped
        goingBack=true;
        final Timer timer = new Timer();
        timer.schedule(new TimerTask(){
            @Override
            public void run() {	goingBack=false; timer.cancel();}
        }, 500);
        previousUrl=view.getUrl();
        view.goBack();
    }

    /**
     * Before onCreateView has run, the URL is only stored as homeUrl and is loaded when the view
     * is set up.
     */
    public void loadUrl(String url){
        if (webView!=null){
            webView.loadUrl(url);
        }else{
            this.homeUrl=url;
        }
    }

    @Override
    public boolean handleBack() {
        if (webView.canGoBack()) {
            goBackSafely(webView);
            return true;
        }
        return false;
    }

    public MyWebView getWebView(){
        return this.webView;
    }

    /**
     * A sys_ua value longer than 10 characters replaces the agent. Otherwise a non-empty
     * sys_ua_add is appended to the current agent after a space, e.g. "Mozilla/5.0 …" plus "X"
     * gives "Mozilla/5.0 … X".
     */
    public final void applyUserAgent(){
        String userAgent = WebUtils.resolveText("sys_ua", "");
        WebSettings set = webView.getSettings();
        if(userAgent.length()>10){
            set.setUserAgentString(userAgent);
        }else{
            userAgent = WebUtils.resolveText("sys_ua_add", "");
            if(userAgent.length()>0){
                userAgent = set.getUserAgentString()+" "+userAgent;
                set.setUserAgentString(userAgent);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 200 && fileChooserCallback !=null) {
            Uri[] results = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                Uri data = intent.getData();
                if (data != null) results = new Uri[]{data};
            }
            if (results!=null){
                fileChooserCallback.onReceiveValue(results);
            }else{
                fileChooserCallback.onReceiveValue(new Uri[0]);
            }
            fileChooserCallback =null;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try{
            hostListener = (TabListeners.TabCallback)activity;
        }catch(Exception e){
            // The host activity may not implement the tab callback
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // context must be set before setupWebView, because the dialogs and progress-bar width read
        // it. The layout is inflated without a parent.
        this.context=getActivity();
        this.rootView = inflater.inflate(R.layout.fragment_main, null);
        setupWebView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
