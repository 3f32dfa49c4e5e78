/*
 * An Android activity that hosts browser tabs as fragments in one container and shows one of them,
 * driven by a bottom toolbar, a floating button and a popup menu. Tabs live in the tabs list, and
 * currentTab and activeTab point at the shown one; openTab, showTab and closeTab each commit a
 * fragment transaction that adds, shows or removes a tab. Toolbar buttons run JavaScript snippets
 * read from DataStore in the current web view. Settings values decide colors, which controls are
 * visible and where the menu button sits. The back key first lets the tab consume it, then closes
 * tabs, and exits on a second press within two seconds.
 */
package com.k20.go;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.k20.go.app.MyApp;
import com.k20.go.browser.BrowserFragment;
import com.k20.go.callback.TabListeners;
import com.k20.go.command.DataStore;
import com.k20.go.data.KeyValue;
import com.k20.go.ui.TextAdapter;
import com.k20.go.util.AppUtils;
import com.k20.go.util.Settings;
import com.k20.go.util.UrlFilter;
import com.k20.go.util.WebUtils;
import com.k20.go.widget.TabDialogs;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity implements TabListeners.TabCallback {

    /**
     * Static, so it is shared across instances. The first exit-bound back press sets it and a
     * timer clears it 2000 ms later, so only a second press inside that window finishes the
     * activity.
     */
    private static boolean exitPending = false;

    /**
     * The tab that toolbar actions, menu items, long presses and the pause/resume calls act on.
     * openTab and showTab update it; onOpenUrl and closeTab do not.
     */
    public BrowserFragment currentTab;
    /**
     * The URL of the tab at the moment showTab switched to it; openTab leaves it unchanged.
     */
    public String lastUrl = "";
    /**
     * Order matters: after a close, the last element is shown, so the end of the list acts as the
     * most recent tab.
     */
    public List<BrowserFragment> tabs;

    private FragmentManager fragmentManager;

    public FrameLayout contentFrame;
    /**
     * The same object as currentTab, typed as BackHandler so onBackKey can offer it the back press
     * first.
     */
    private BackHandler activeTab ;
    private TextView addButton;
    private TextView homeButton;
    private TextView forwardButton;
    private TextView backButton;
    private TextView tabsButton;
    private TextView menuButton;
    private LinearLayout bottomBar;
    private RelativeLayout addButtonLayout;
    private RelativeLayout menuLayout;

    private Context context;
    /**
     * These defaults hold until applyTheme replaces them with Settings colors; toolbarColor also
     * paints the popup background.
     */
    private int toolbarColor = Color.parseColor("#aadedede");
    private int textColor = Color.parseColor("#000000");
    /**
     * Static so it can be read without an activity reference; applyTheme overwrites it.
     */
    public static int progressBarColor = Color.parseColor("#a9a9a9");
    public PopupWindow popupWindow;
    /**
     * The first visible menu row, kept statically so a reopened menu scrolls back to where the
     * list was left.
     */
    private static int menuScrollPosition = 0;
    /**
     * Screen size in pixels, filled in onCreate and zero before that. A third of the height caps
     * the popup and serves as the keyboard-detection threshold.
     */
    public static int screenHeight;
    public static int screenWidth;
    public String tabsJson = "";
    /**
     * The popup width, and the side length of the floating button in placeMenuButton; onCreate
     * replaces it with the menu_w dimension.
     */
    private static int menuWidth = 100;

    /**
     * Return true when the back press was consumed; false lets the activity close the tab or exit.
     */
    public interface BackHandler {
        boolean handleBack();
    }

    /**
     * Each call replaces popupWindow, so the other handlers can only dismiss the newest popup.
     * Focusable and outside-touchable lets keys reach the list and outside taps close it; older
     * platform versions need the background drawable for outside touches to dismiss.
     */
    private void showPopup(int height, View contentView, View parentLayout, int x, int y) {
        popupWindow = new PopupWindow(contentView, menuWidth, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(toolbarColor));
        popupWindow.showAtLocation(parentLayout, Gravity.NO_GRAVITY, x, y);
    }

    /**
     * Only queues hide operations; the caller commits the transaction.
     */
    private void hideAllTabs(FragmentTransaction transaction) {
        for (int i = 0; i < tabs.size(); i++) {
            BrowserFragment tab = tabs.get(i);
            transaction.hide(tab);
        }
    }

    /**
     * Builds the menu list, wires its handlers, measures one row to size the popup, and shows it
     * directly above parentLayout.
     */
    private void showTabMenu(View parentLayout) {
        ListView listView = new ListView(context);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(menuWidth,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        listView.setLayoutParams(params);
        listView.setBackgroundResource(R.color.transparent);
        listView.setDividerHeight(1);

        TextAdapter adapter = new TextAdapter(context,
                AppUtils.buildMenuItems(currentTab.getWebView().getUrl()), textColor);
        listView.setAdapter(adapter);
        listView.setSelection(menuScrollPosition);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                menuScrollPosition = firstVisibleItem;
            }
        });
        // Pressing the menu key while the list has focus closes the open popup. Returning false
        // leaves the event unconsumed.
        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow != null
                        && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });

        // Returning true keeps the normal click handler from also firing after a long press.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getAdapter().getItem(position);
                // Fixed items are recognised by comparing keyValue.value with titles counted from
                // the end of AppUtils.menuTitles.
                if (AppUtils.menuTitles[AppUtils.menuTitles.length - 2].equals(keyValue.value)) {
                    currentTab.getWebView().loadUrl("javascript:" + DataStore.getValueOrDefault("set:btn:more:js", ""));
                } else if (AppUtils.menuTitles[AppUtils.menuTitles.length - 1].equals(keyValue.value)) {
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    for (BrowserFragment tab : tabs) {
                        transaction.remove(tab);
                    }
                    transaction.commit();
                    tabs.clear();
                    openTab(MyApp.baseUrl);
                }
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                KeyValue keyValue = (KeyValue) parent.getAdapter().getItem(position);
                // Third-from-last title: the bookmarkedMenuTitles entry removes the page from
                // favorites and the menuTitles entry adds it. The delete test runs first.
                if (AppUtils.bookmarkedMenuTitles[AppUtils.bookmarkedMenuTitles.length - 3].equals(keyValue.value)) {
                    DataStore.deleteFavorite(currentTab.getWebView().getUrl());
                    popupWindow.dismiss();
                } else if (AppUtils.menuTitles[AppUtils.menuTitles.length - 3].equals(keyValue.value)) {
                    DataStore.addFavorite(currentTab.getWebView().getUrl(), currentTab.getWebView().getTitle());
                    popupWindow.dismiss();
                } else if (AppUtils.menuTitles[AppUtils.menuTitles.length - 2].equals(keyValue.value)) {
                    currentTab.getWebView().reload();
                    popupWindow.dismiss();
                } else if (AppUtils.menuTitles[AppUtils.menuTitles.length - 1].equals(keyValue.value)) {
                    // The popup is not dismissed on this path. With tabs left, the last one in the
                    // list becomes visible; closing the only tab finishes the activity.
                    closeTab(currentTab);
                    if (tabs.size() > 0) {
                        showTab(tabs.get(tabs.size() - 1));
                    } else {
                        finish();
                    }
                } else if (AppUtils.menuTitles[AppUtils.menuTitles.length - 4].equals(keyValue.value)) {
                    WebUtils.share(MainActivity.this, currentTab.getWebView().getTitle(), currentTab.getWebView().getUrl());
                } else if (keyValue.key != null) {
                    AppUtils.runAddinFunction(keyValue.key, currentTab.getWebView());
                }
            }
        });

        // Only row 0 is measured; every row is taken to have its height when sizing the popup.
        View view = adapter.getView(0, null, listView);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        int height = view.getMeasuredHeight();
        int[] location = new int[2];
        parentLayout.getLocationOnScreen(location);


        FrameLayout frameLayout = new FrameLayout(context);
        frameLayout.addView(listView);
        // In night mode a cover layer is stacked over the list inside the same frame.
        if ("1".equals(Settings.get("sys_night_mode"))) {
            FrameLayout coverLayout = new FrameLayout(context);
            coverLayout.setBackgroundResource(R.color.frame_bg_1);
            frameLayout.addView(coverLayout);
        }


        // Example: screenHeight 1920 caps the popup at 640. Ten rows of 80 px (800) exceed it, so
        // the popup is 640 tall and placed 640 px above the anchor's top. Five rows (400) wrap
        // content and sit 400 px above, so the bottom edge meets the anchor.
        if (adapter.getCount() * height > MainActivity.screenHeight / 3) {
            showPopup(MainActivity.screenHeight / 3, frameLayout, parentLayout, location[0], location[1] - MainActivity.screenHeight / 3);
        } else {
            showPopup(FrameLayout.LayoutParams.WRAP_CONTENT, frameLayout, parentLayout, location[0], location[1] - adapter.getCount() * height);
        }
    }

    /**
     * Must run after setContentView. tabs and fragmentManager are created before openTab uses
     * them, and applyTheme and placeMenuButton need the views looked up here.
     */
    private void initViews() {
        addButton = (TextView) findViewById(R.id.main_jia);
        addButtonLayout = (RelativeLayout) findViewById(R.id.main_jia_rel);
        menuLayout = (RelativeLayout) findViewById(R.id.main_menu_rel);

        forwardButton = (TextView) findViewById(R.id.main_go);
        backButton = (TextView) findViewById(R.id.main_back);
        homeButton = (TextView) findViewById(R.id.main_k20);
        tabsButton = (TextView) findViewById(R.id.main_view);
        menuButton = (TextView) findViewById(R.id.main_menu);

        contentFrame = (FrameLayout) findViewById(R.id.main_frame_show);
        bottomBar = (LinearLayout) findViewById(R.id.main_menu_bot);
        fragmentManager = getFragmentManager();
        tabs = new ArrayList<BrowserFragment>();

        // A launch carrying a data URI opens that URI instead of the base URL. Settings.urlFilter is
        // created first if still null.
        Uri source = getIntent().getData();
        if (source != null) {
            if (Settings.urlFilter == null) {
                Settings.urlFilter = new UrlFilter();
            }
            openTab(source.toString());
        } else {
            openTab(MyApp.baseUrl);
        }
        updateToolbarButtons();
        applyTheme();
        if (Settings.isMenuLeft()) {
            placeMenuButton();
        }
        // The content frame is shown only in night mode.
        contentFrame.setVisibility("1".equals(Settings.get("sys_night_mode")) ? View.VISIBLE : View.GONE);

        // Hides the floating button while the soft keyboard shrinks the layout and restores it afterwards
        findViewById(R.id.main_parent).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // The zero checks skip the first layout pass. Example with screenHeight 1920:
                // bottom dropping from 1800 to 1000 (800 > 640) counts as the keyboard opening,
                // and a rise of the same size as it closing.
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > screenHeight / 3) {
                    if (addButtonLayout != null) {
                        addButtonLayout.setVisibility(View.INVISIBLE);
                    }
                } else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > screenHeight / 3) {
                    // The button comes back only in floating mode. Any open popup is closed as
                    // well.
                    if (addButtonLayout != null && !Settings.isHideButtons() && !Settings.isToolbarShown()) {
                        addButtonLayout.setVisibility(View.VISIBLE);
                    }
                    if (popupWindow != null) {
                        popupWindow.dismiss();
                    }
                }
            }
        });

        addButtonLayout.setOnLongClickListener(new LongPressShareListener());
        menuLayout.setOnLongClickListener(new LongPressShareListener());
    }

    /**
     * The first press shows the lang_2 toast and arms exitPending; the Timer thread resets it
     * after 2000 ms.
     */
    private void handleExit() {
        if (!exitPending) {
            exitPending = true;
            AppUtils.showToast(Settings.get("lang_2"));
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            finish();
        }
    }

    /**
     * Toolbar mode shows the labelled bottom bar and hides the floating button; otherwise the
     * reverse. With hide-buttons set, nothing changes here; refreshToolbarState handles that case.
     */
    public void updateToolbarButtons() {
        if (!Settings.isHideButtons()) {
            if (Settings.isToolbarShown()) {
                // Labels come from Settings, with a fixed fallback for each button.
                backButton.setText(Settings.getString("txt_tool_back", "<"));
                forwardButton.setText(Settings.getString("txt_tool_forward", getString(R.string.go)));
                tabsButton.setText(Settings.getString("txt_tool_win", getString(R.string.tabs)));
                homeButton.setText(Settings.getString("txt_tool_home", getString(R.string.k20)));
                bottomBar.setVisibility(View.VISIBLE);
                addButtonLayout.setVisibility(View.INVISIBLE);
            } else {
                bottomBar.setVisibility(View.GONE);
                addButtonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * All tabs, the target included, are hidden and then the target is shown in the same
     * transaction, so one commit leaves only it visible. The tab's web view must exist, because
     * its URL is read here.
     */
    public void showTab(BrowserFragment webFragment) {
        activeTab = webFragment;
        currentTab = webFragment;
        lastUrl = currentTab.getWebView().getUrl();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllTabs(transaction);
        transaction.show(webFragment);
        transaction.commit();
    }

    /**
     * The new fragment becomes current and is given its URL before it is added to the container.
     */
    public void openTab(String url) {
        BrowserFragment browserFragment = new BrowserFragment();
        activeTab = browserFragment;
        currentTab = browserFragment;
        currentTab.loadUrl(url);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        hideAllTabs(transaction);
        transaction.add(R.id.main_frame, browserFragment);
        transaction.commit();
        // It is appended last, so it is the tab shown after a later close.
        tabs.add(browserFragment);
    }

    /**
     * The scroll callbacks toggle the floating button only in floating mode; the visibility check
     * skips redundant updates.
     */
    @Override
    public void onScrolledUp() {
        if (!Settings.isHideButtons() && !Settings.isToolbarShown() && addButtonLayout.getVisibility() == View.INVISIBLE) {
            addButtonLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScrolledDown() {
        if (!Settings.isHideButtons() && !Settings.isToolbarShown() && addButtonLayout.getVisibility() == View.VISIBLE) {
            addButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Opens the URL in a background tab: added and hidden in the same commit, appended to tabs,
     * current tab unchanged.
     */
    @Override
    public void onOpenUrl(String url) {
        BrowserFragment webFragment = new BrowserFragment();
        webFragment.loadUrl(url);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.main_frame, webFragment);
        transaction.hide(webFragment);
        transaction.commit();
        tabs.add(webFragment);
    }

    /**
     * A tab's id is the decimal string of the fragment's hashCode. The linear scan returns the
     * first match, or null.
     */
    public BrowserFragment findTab(String tabId) {
        for (int i = 0; i < tabs.size(); i++) {
            BrowserFragment tab = tabs.get(i);
            if (String.valueOf(tab.hashCode()).equals(tabId)) {
                return tab;
            }
        }
        return null;
    }

    /**
     * Unlike onOpenUrl, the tab opens in the foreground and the new current tab is returned.
     */
    @Override
    public BrowserFragment createTab(String url) {
        this.openTab(url);
        return currentTab;
    }

    @Override
    public void onRefresh() {
        refreshToolbarState();
    }

    /**
     * Leaves currentTab and activeTab pointing at the removed fragment; callers follow with
     * showTab or finish.
     */
    public void closeTab(BrowserFragment webFragment) {
        tabs.remove(webFragment);
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(webFragment);
        transaction.commit();
    }

    /**
     * Toolbar buttons run per-button JavaScript from DataStore in the current page; an unset key
     * sends only the javascript: prefix. The floating button and the menu layout each open the
     * menu anchored at themselves.
     */
    public void main_click(View view) {
        switch (view.getId()) {
            case R.id.main_back:
                currentTab.getWebView().loadUrl("javascript:" + DataStore.getValueOrDefault("set:btn:bk:js", ""));
                break;
            case R.id.main_go:
                currentTab.getWebView().loadUrl("javascript:" + DataStore.getValueOrDefault("set:btn:fw:js", ""));
                break;
            case R.id.main_k20:
                currentTab.getWebView().loadUrl("javascript:" + DataStore.getValueOrDefault("set:btn:k20:js", ""));
                break;
            case R.id.main_view:
                currentTab.getWebView().loadUrl("javascript:" + DataStore.getValueOrDefault("set:btn:tabs:js", ""));
                break;
            case R.id.main_jia_rel:
                showTabMenu(addButtonLayout);
                break;
            case R.id.main_menu_rel:
                showTabMenu(menuLayout);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
        context = this;
        // menuWidth must be set before initViews, since placeMenuButton in initViews sizes the
        // floating button with it.
        menuWidth = (int) getResources().getDimension(R.dimen.menu_w);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After the tab dialogs are closed, System.exit ends the process, so static fields such as
        // exitPending and menuScrollPosition start fresh on the next launch.
        TabDialogs.closeAllTabs();
        System.exit(0);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                onBackKey();
                break;
            case KeyEvent.KEYCODE_MENU:
                // The menu anchors to whichever control is visible, the floating button first;
                // with neither visible the key does nothing.
                if (addButtonLayout.getVisibility() == View.VISIBLE) {
                    showTabMenu(addButtonLayout);
                } else if (menuLayout.getVisibility() == View.VISIBLE) {
                    showTabMenu(menuLayout);
                }
                break;
            default:
                break;
        }
        // Always returns false, and super.onKeyDown is never called.
        return false;
    }

    /**
     * Order: the tab may consume the press; otherwise, with more than one tab, the current one is
     * closed and the list's last is shown; with one tab left, the double-press exit applies.
     */
    public void onBackKey() {
        if (activeTab != null) {
            if (!activeTab.handleBack()) {
                if (tabs.size() > 1) {
                    closeTab(currentTab);
                    showTab(tabs.get(tabs.size() - 1));
                } else {
                    handleExit();
                }
            }
        } else {
            handleExit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The launch URI reuses an open tab whose URL matches it exactly; otherwise it opens in a
        // new foreground tab. Intents without data are ignored.
        Uri source = intent.getData();
        if (source != null) {
            for (int i = 0; i < tabs.size(); i++) {
                if (source.toString().equals(tabs.get(i).getWebView().getUrl())) {
                    showTab(tabs.get(i));
                    return;
                }
            }
            openTab(source.toString());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Invoked reflectively on the web view's runtime class
            currentTab.getWebView().getClass().getMethod("onPause").invoke(currentTab.getWebView(), (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Same reflective lookup for onResume, with failures printed and ignored.
            currentTab.getWebView().getClass().getMethod("onResume").invoke(currentTab.getWebView(), (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyTheme() {
        // Setting the status bar color requires API level 21 or later, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Settings.getColor("app_ui_stbar", "#888888"));
        }
        progressBarColor = Settings.getColor("app_ui_pgbar", "#a9a9a9");
        toolbarColor = Settings.getColor("app_ui_btnbg", "#aadedede");
        // Background and text colors go to every toolbar control; the popup picks up toolbarColor
        // when it is next shown.
        bottomBar.setBackgroundColor(toolbarColor);
        addButtonLayout.setBackgroundColor(toolbarColor);
        textColor = Settings.getColor("app_ui_btntxt", "#000000");
        addButton.setTextColor(textColor);
        backButton.setTextColor(textColor);
        tabsButton.setTextColor(textColor);
        forwardButton.setTextColor(textColor);
        homeButton.setTextColor(textColor);
        menuButton.setTextColor(textColor);
    }

    /**
     * Moves menuLayout to one end of the bottom bar by removing the child at the opposite end and
     * inserting it at the chosen end. The floating button becomes a menuWidth square in that
     * bottom corner, 20 dp from the side and menuWidth up from the bottom.
     */
    public void placeMenuButton() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(menuWidth, menuWidth);
        if (Settings.isMenuLeft()) {
            bottomBar.removeViewAt(bottomBar.getChildCount() - 1);
            bottomBar.addView(menuLayout, 0);
            layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
            layoutParams.setMargins(AppUtils.dpToPx(20, context), 0, 0, menuWidth);
            addButtonLayout.setLayoutParams(layoutParams);
        } else {
            bottomBar.removeViewAt(0);
            bottomBar.addView(menuLayout);
            layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
            layoutParams.setMargins(0, 0, AppUtils.dpToPx(20, context), menuWidth);
            addButtonLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * After the normal update, the hide-buttons setting forces both the bottom bar and the
     * floating button out of view.
     */
    public void refreshToolbarState() {
        updateToolbarButtons();
        if (Settings.isHideButtons()) {
            bottomBar.setVisibility(View.GONE);
            addButtonLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A long press on the floating button or the menu layout copies the current tab's URL to the
     * clipboard; returning true stops a click from following.
     */
    private class LongPressShareListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(View v) {
            AppUtils.copyToClipboard(context, currentTab.getWebView().getUrl());
            return true;
        }
    }
}
