/*
 * A WebView that feeds each touch event to a GestureDetector while still passing it to normal
 * WebView handling, turning long horizontal flings into history navigation and vertical scroll
 * changes into callbacks on a NavigationListener. Only onFling acts among the gesture callbacks,
 * and the rest return false so they consume nothing.
 */
package com.k20.go.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.k20.go.MainActivity;
import com.k20.go.util.Settings;

public class MyWebView extends WebView implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

    private GestureDetector gestureDetector;

    private NavigationListener navListener;

    public MyWebView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, this);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, this);
    }

    @Override
    public boolean onDoubleTap(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // 控制滑动角度
        if (!"0".equals(Settings.getString("sys_lr_gesture", "1"))) {
            // Angle from horizontal: dx 300 and dy 100 give about 18 degrees and pass the 35
            // degree limit, while a purely vertical fling gives 90 degrees and a zero-length one
            // gives NaN, both rejected.
            float degrees = (float) Math.toDegrees(Math.atan(Math.abs(e1.getY() - e2.getY()) / Math.abs(e1.getX() - e2.getX())));
            if (degrees < 35) {
                // The fling must also cover more than a quarter of MainActivity.screenWidth
                // horizontally.
                if (Math.abs(e1.getX() - e2.getX()) > MainActivity.screenWidth / 4) {//左滑
                    // Negative velocity means the finger moved left, which goes forward directly;
                    // a rightward fling is delegated to the listener rather than calling goBack.
                    if (velocityX < 0) {
                        if (canGoForward()) {
                            goForward();
                        }
                    } else {// 右滑
                        if (canGoBack() && navListener != null) {
                            navListener.onSwipeBack(this);
                        }
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0) {
        //nothing
    }

    @Override
    public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (navListener != null) {
            // Changes of 10 px or less either way are ignored, e.g. scrolling from 500 to 485
            // gives -15 and reports onScrolledUp.
            int deltaY = t - oldt;
            if (deltaY < -10) {
                navListener.onScrolledUp();
            } else if (deltaY > 10) {
                navListener.onScrolledDown();
            }
        }
    }

    @Override
    public void onShowPress(MotionEvent arg0) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only observes the event; the result of super decides whether it is
        // consumed.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    /**
     * 给webview一组监听
     */
    public void setNavigationListener(NavigationListener listener) {
        this.navListener = listener;
    }

    public interface NavigationListener {

        void onScrolledUp();

        void onScrolledDown();

        void onSwipeBack(WebView webView);
    }
}
