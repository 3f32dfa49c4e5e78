/*
 * Shared static helpers for the browser: they load menu label arrays from resources when the class
 * is first used, build the page and link menus, copy text, create launcher shortcuts, save a
 * full-page WebView capture, toggle full screen, run stored add-in scripts and apply colour
 * filters to a WebView's layer. Labels come from Settings and stored entries from DataStore, so
 * results depend on what those hold at call time. showToast is the common feedback path for the
 * clipboard and screenshot helpers. The static block reads MyApp.getInstance(), so the application
 * object must exist before any member here is first touched.
 */
package com.k20.go.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.k20.go.MainActivity;
import com.k20.go.R;
import com.k20.go.app.MyApp;
import com.k20.go.command.DataStore;
import com.k20.go.data.KeyValue;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppUtils {

    /**
     * Filled by the static block; buildMenuItems picks one of the two arrays depending on whether
     * the page is a favorite.
     */
    public static String[] menuTitles;
    public static String[] bookmarkedMenuTitles;
    /**
     * Both scripts begin with the javascript: scheme so they can be passed straight to
     * WebView.loadUrl.
     */
    public static StringBuffer downloadImgScript = new StringBuffer().append("javascript:").append("var imgs=document.getElementsByTagName(\"img\");")
            .append("var j=imgs.length;").append("var downimg=new Array();").append("var num=0;").append("for(var i=0;i<j;i++)").append("{").append("var bool=imgs[i].src.indexOf(\"download\");")
            .append("if(bool>0)").append("{").append("downimg[num]=imgs[i];").append("}").append("}").append("var temp=downimg.length;").append("for(var f=0;f<temp;f++){").append("downimg[0].parentNode.removeChild(downimg[0]);").append("}");
    /**
     * Removes imgs[0] on each pass because getElementsByTagName returns a live collection that
     * shrinks as nodes are removed, so indexing by i would skip every other image; the count is
     * taken first so the loop runs once per original image.
     */
    public static StringBuffer removeImgScript = new StringBuffer().append("javascript:").append("var imgs = document.getElementsByTagName(\"img\");").append("var num=imgs.length;")
            .append("for(var i=0; i<num; i++){").append("imgs[0].parentNode.removeChild(imgs[0]);").append("}");

    static {
        menuTitles = MyApp.getInstance().getResources().getStringArray(R.array.ss);
        bookmarkedMenuTitles = MyApp.getInstance().getResources().getStringArray(R.array.ss1);
    }

    /**
     * applyDimension multiplies by the display density and the cast truncates, e.g. 16 dp at
     * density 2.0 gives 32 px and 15 dp at density 1.5 gives 22 px.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    /**
     * The five labels are localized strings from Settings; ListDialog matches a tapped item
     * against them by text, so their order decides which action each index triggers.
     */
    public static String[] getLinkActionLabels() {
        String[] labels = new String[5];
        labels[0] = Settings.get("lang_19");
        labels[1] = Settings.get("lang_34");
        labels[2] = Settings.get("lang_35");
        labels[3] = Settings.get("lang_32");
        labels[4] = Settings.get("lang_36");
        return labels;
    }

    /**
     * Identical to getLinkActionLabels except index 3, which uses lang_31 instead of lang_32;
     * ListDialog maps that entry to a system download.
     */
    public static String[] getAltLinkActionLabels() {
        String[] labels = new String[5];
        labels[0] = Settings.get("lang_19");
        labels[1] = Settings.get("lang_34");
        labels[2] = Settings.get("lang_35");
        labels[3] = Settings.get("lang_31");
        labels[4] = Settings.get("lang_36");
        return labels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Reads the K20 value from MainActivity's manifest meta-data; any exception, including an
     * absent package entry or meta-data bundle, is swallowed and null is returned.
     */
    public static String readK20Meta(Context context) {
        String property = null;
        try {
            ActivityInfo activityInfo = context.getPackageManager().getActivityInfo(new ComponentName(context, MainActivity.class), PackageManager.GET_META_DATA);
            Bundle bundle = activityInfo.metaData;
            property = bundle.getString("K20");
        } catch (Exception e) {
        }
        return property;
    }

    /**
     * 复制到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text serves as both the clip's label and its content, and the toast then echoes the
        // copied text.
        ClipData clipData = ClipData.newPlainText(text, text);
        clipboard.setPrimaryClip(clipData);
        showToast(text);
    }

    /**
     * Sends the launcher's install-shortcut broadcast, so whether a shortcut appears depends on a
     * launcher handling that action; duplicate=false asks it not to add a second shortcut with the
     * same name.
     */
    public static void createShortcut(Context context, String url, String text, Bitmap icon) {
        Intent shortcut = new Intent();
        shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, text);
        shortcut.putExtra("duplicate", false);

        // Without a bitmap the app icon resource is used; a supplied bitmap is scaled to 128x128
        // with filtering, whatever its aspect ratio.
        if (icon == null) {
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.mipmap.app_icon));
        } else {
            Bitmap bitmap = Bitmap.createScaledBitmap(icon, 128, 128, true);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        }

        //指定当前的Activity为快捷方式启动的对象
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setClass(context, MainActivity.class);
        launchIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // The page url travels as the launch intent's data, so MainActivity receives it when the
        // shortcut is tapped.
        launchIntent.setData(Uri.parse(url));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        //发送广播
        context.sendBroadcast(shortcut);
    }

    /**
     * Builds the page menu: stored add-in buttons first, then the fixed titles, which carry only a
     * value and no key.
     */
    public static List<KeyValue> buildMenuItems(String url) {
        List<KeyValue> sList = new ArrayList<>();

        List<KeyValue> btnList = DataStore.listEntries("set:addin:btn:", true);
        // Iterates backwards, so the add-in buttons appear in the reverse of the order DataStore
        // returns.
        for (int i = btnList.size() - 1; i >= 0; i--) {
            KeyValue keyValue = btnList.get(i);
            sList.add(keyValue);
        }

        // A page found in the favorites table gets bookmarkedMenuTitles instead of menuTitles.
        boolean isFavorite = DataStore.findRecordByUrl("favorites", url) != null;
        if (!isFavorite) {
            for (int i = 0; i < menuTitles.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.value = menuTitles[i];
                sList.add(keyValue);
            }
        } else {
            for (int i = 0; i < bookmarkedMenuTitles.length; i++) {
                KeyValue keyValue = new KeyValue();
                keyValue.value = bookmarkedMenuTitles[i];
                sList.add(keyValue);
            }
        }
        return sList;
    }

    public static void saveScreenshot(WebView webView) {
        float scale = webView.getScale();
        // Captures the whole page rather than the visible area: content height is scaled by the
        // current zoom, e.g. contentHeight 1500 at scale 2.0 gives a 3000 px tall bitmap at the
        // view's width.
        int height = (int) (scale * webView.getContentHeight());
        Bitmap bitmap = Bitmap.createBitmap(webView.getWidth(), height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        webView.draw(canvas);
        StringBuilder fileName = new StringBuilder();
        fileName.append(Environment.getExternalStorageDirectory().getAbsolutePath());
        fileName.append("/DCIM/Camera/");
        // The millisecond timestamp keeps file names distinct between captures, giving
        // K20_<millis>.png under DCIM/Camera on external storage.
        fileName.append("K20_").append(System.currentTimeMillis()).append(".png");
        if (bitmap != null) {
            try {
                // 将Bitmap压缩成PNG编码，质量为100%存储
                FileOutputStream fos = new FileOutputStream(fileName.toString());
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos); // 除了PNG还有很多常见格式，如jpeg等。
                fos.close();
                showToast(Settings.get("lang_9"));
                // The bitmap is recycled on both success and failure, since a full-page ARGB_8888
                // capture can be large.
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
                showToast(Settings.get("lang_8"));
                bitmap.recycle();
            }
        }
    }

    /**
     * FLAG_FULLSCREEN is set to hide the status bar and cleared to show it again; other window
     * flags are left untouched.
     */
    public static final void setFullScreen(MainActivity activity, boolean fullScreen) {
        if (fullScreen) {
            //隐藏顶部状态栏
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            //显示顶部状态栏
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public static void showToast(String text) {
        // Uses the application context so callers without an Activity can still show feedback.
        Context context = MyApp.getAppContext();
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
    /**
     * Uses the text after the last colon as the add-in name, e.g. action "btn:addin:zoom" reads
     * key txt:addin:fun:zoom; with no colon or no stored value funStr stays empty and a bare
     * javascript: URL is loaded.
     */
    public static void runAddinFunction(String action, WebView webView) {
        String funStr = "";
        if (action.contains(":")) {
            try {
                String[] parts = action.split(":");
                String key = "txt:addin:fun:" + parts[parts.length - 1];
                funStr = DataStore.getValueOrDefault(key, "");
            } catch (Exception e) {
            }
        }
        webView.loadUrl("javascript:" + funStr);
    }

    public static void applyColorEffect(WebView webView) {
        // Effect codes come from the sys_app_effect setting, default 1; code 1 and any unlisted
        // code fall to the default branch, which removes the layer, and a non-numeric value makes
        // parseInt throw.
        int effect = Integer.parseInt(Settings.getString("sys_app_effect", "1"));
        Paint layerPaint = new Paint();

        // Each filtered case draws the WebView through a hardware layer whose paint carries the
        // colour filter.
        switch (effect) {
            case 2:// 内置变色-1
                layerPaint.setColorFilter(new ColorMatrixColorFilter(MyApp.invertMatrix));
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, layerPaint);
                break;
            case 3://黑白
                ColorMatrix cmx3 = new ColorMatrix();
                cmx3.setSaturation(0);
                layerPaint.setColorFilter(new ColorMatrixColorFilter(cmx3));
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, layerPaint);
                break;
            case 4://黑白反色
                ColorMatrix cmx2 = new ColorMatrix();
                cmx2.set(MyApp.invertMatrix);
                ColorMatrix cmx4 = new ColorMatrix();
                cmx4.setSaturation(0);
                ColorMatrix cmx5 = new ColorMatrix();
                // setConcat(a, b) applies b first, so colours are desaturated and then passed
                // through MyApp.invertMatrix.
                cmx5.setConcat(cmx2, cmx4);
                layerPaint.setColorFilter(new ColorMatrixColorFilter(cmx5));
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, layerPaint);
                break;
            case 5:
                layerPaint.setColorFilter(new ColorMatrixColorFilter(MyApp.effectMatrix));
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, layerPaint);
                break;
            case 6: // 变色-2
                ColorMatrix cmx = new ColorMatrix();
                cmx.set(MyApp.invertMatrix);

                // 调高对比度
                float contrast = 1.4f;
                // Each RGB channel becomes 1.4 times itself minus 160, clamped to 0..255: 200 maps
                // to 120 and 100 maps to 0, darkening mid and light tones before the second
                // matrix.
                float brightness = -80 * 2f;
                final ColorMatrix contrastMatrix = new ColorMatrix(new float[]{
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

                ColorMatrix cmx6 = new ColorMatrix();
                // The contrast matrix is applied first and MyApp.invertMatrix second, per
                // setConcat's order.
                cmx6.setConcat(cmx, contrastMatrix);
                layerPaint.setColorFilter(new ColorMatrixColorFilter(cmx6));
                webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, layerPaint);
                break;
            default://default none
                webView.setLayerType(WebView.LAYER_TYPE_NONE, null);
                break;
        }
    }
}
