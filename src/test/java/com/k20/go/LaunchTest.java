package com.k20.go;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.k20.go.app.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
    @Test
    public void launchOpensHomeTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        String loaded = shadowOf(activity.currentTab.getWebView()).getLastLoadedUrl();
        System.out.println("First tab loaded: " + loaded);
        assertTrue(loaded.contains("r=k20&v=0.6.1.20"));
    }
}
