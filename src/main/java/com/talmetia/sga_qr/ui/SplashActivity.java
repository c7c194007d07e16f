/*
 * Shows a full-screen splash layout, starts crash reporting, then after a fixed delay opens the
 * product list and closes itself. The delayed start is posted on a Handler owned by the activity,
 * so onDestroy can drop it.
 */
package com.talmetia.sga_qr.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.talmetia.sga_qr.R;

import io.fabric.sdk.android.Fabric;

/**
 *  SplashActivity
 *
 *  Pantalla de bienvenida a pantalla completa que abre la lista de productos tras unos segundos.
 * */
public class SplashActivity extends Activity {

    /**
     * Delay in milliseconds before the list opens: 3000 ms is three seconds.
     */
    private final int SPLASH_DISPLAY_TIME = 3000;

    private static final int MY_PERMISSIONS_REQUEST = 100;

    private final String BANNER_NAME = "banner";

    private final Handler _handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call and the fullscreen
        // flags come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Fabric.with(this, new Crashlytics());
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        _handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                  // false adds no CLEAR_TOP flag; finish then removes the splash, so Back from the
                  // list does not return here.
                  Intent productsListIntent = ProductsListActivity.newIntent(SplashActivity.this, false);
                  startActivity(productsListIntent);
                  finish();
            }
        }, SPLASH_DISPLAY_TIME);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving early cancels the pending start of the list.
        _handler.removeCallbacksAndMessages(null);
    }
}
