package com.talmetia.sga_qr.ui;

import android.app.Activity;

/**
 * BaseActivity
 *
 * Base de las pantallas de la lista de productos y de compra.
 * */
public class BaseActivity extends Activity {

    /**
     * setLayout: Muestra el layout indicado como contenido de la pantalla.
     * */
    protected void setLayout(int layoutResID) {
        setContentView(layoutResID);
    }
}
