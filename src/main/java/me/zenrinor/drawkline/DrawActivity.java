/*
 * Hosts the drawing screen. It installs a DrawKLineFragment and gives it the static sourceBitmap
 * as the canvas background, so that bitmap must be set before onCreate runs. Key and back presses
 * are forwarded to the fragment, and onDestroy recycles and clears the static bitmap.
 */
package me.zenrinor.drawkline;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

public class DrawActivity extends FragmentActivity {
    private FrameLayout ll_fragment;
    private DrawKLineFragment drawKLineFragment;

    public static Bitmap sourceBitmap; //交给fragment作为画板背景的图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draw);

        ll_fragment = (FrameLayout) findViewById(R.id.ll_fragment);
        drawKLineFragment = new DrawKLineFragment();

        getSupportFragmentManager().beginTransaction().replace(ll_fragment.getId(), drawKLineFragment).commit();
        // commit() is asynchronous, so the fragment is not yet added here; it only stores the
        // bitmap and converts it later in onViewCreated.
        drawKLineFragment.setBackgroundAndStartDraw(sourceBitmap);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (drawKLineFragment != null)
            drawKLineFragment.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the activity by itself; the fragment
        // decides.
        if (drawKLineFragment != null)
            drawKLineFragment.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (sourceBitmap != null)
            sourceBitmap.recycle();
        sourceBitmap = null;

        super.onDestroy();
        System.gc();
    }
}
