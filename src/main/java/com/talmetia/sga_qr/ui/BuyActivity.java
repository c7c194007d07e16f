/*
 * Turns the purchase text in its intent into a 600 by 600 QR image and shows it with the product
 * count. Pressing back opens a dialog asking whether the purchase is done. Both answers close this
 * screen, and only OK also starts a fresh product list.
 */
package com.talmetia.sga_qr.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talmetia.sga_qr.R;

/**
 * BuyActivity
 *
 * Muestra la lista de productos como un solo código QR para la caja.
 * */
public class BuyActivity extends BaseActivity {

    private static final String EXTRA_QR_TEXT = "com.talmetia.sga_qr.qr_text";
    private static final String EXTRA_PRODUCTS_COUNT = "com.talmetia.sga_qr.products_count";
    private static final int QR_SIZE = 600;

    AlertDialog _confirmBackDialog;

    /**
     * Build the start intent here, because onCreate reads both extras under these keys; a missing
     * count shows as 0.
     */
    public static Intent newIntent(Context packageContext, String qrText, int productsCount){
        Intent intent = new Intent(packageContext, BuyActivity.class);
        intent.putExtra(EXTRA_QR_TEXT, qrText);
        intent.putExtra(EXTRA_PRODUCTS_COUNT, productsCount);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_buy);

        TextView count = (TextView) findViewById(R.id.tvProductsCount);
        // The count is the number of distinct products, not the sum of quantities:
        // BuyActivityTest's two products with 1 and 3 units show "Productos: 2".
        count.setText(getString(R.string.products) + " " + getIntent().getIntExtra(EXTRA_PRODUCTS_COUNT, 0));
        try {
            // A WriterException skips the image, which leaves the ImageView empty, and only logs
            // the message.
            BitMatrix matrix = new QRCodeWriter().encode(getIntent().getStringExtra(EXTRA_QR_TEXT),
                    BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int[] pixels = new int[QR_SIZE * QR_SIZE];
            for (int y = 0; y < QR_SIZE; y++) {
                for (int x = 0; x < QR_SIZE; x++) {
                    // The matrix is copied row by row: pixel (x, y) lands at y * 600 + x, so (5,
                    // 2) is index 1205. Set modules become black and the rest white.
                    pixels[y * QR_SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            ImageView qr = (ImageView) findViewById(R.id.ivQR);
            qr.setImageBitmap(Bitmap.createBitmap(pixels, QR_SIZE, QR_SIZE, Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            Log.e("QR : ", e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        // OK empties the list: a new list screen replaces the old one. Cancel returns to it as it was.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The layout is inflated with no parent because the dialog takes it through setView.
        LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.view_buy_confirm_alert_dialog, null);

        TextView tvMessage_part1 = (TextView) layout.findViewById(R.id.tvMessage);
        TextView tvMessage_part2 = (TextView) layout.findViewById(R.id.tvMessage_part2);
        Button cancel = (Button) layout.findViewById(R.id.btnCancel);
        Button ok = (Button) layout.findViewById(R.id.btnOk);

        tvMessage_part1.setText("¿Has terminado la compra?");
        tvMessage_part2.setText("La lista de productos se vaciará.");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _confirmBackDialog.dismiss();
                finish();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _confirmBackDialog.dismiss();
                // The true argument gives the intent FLAG_ACTIVITY_CLEAR_TOP, as BuyActivityTest
                // checks, and finish then removes this screen too.
                startActivity(ProductsListActivity.newIntent(BuyActivity.this, true));
                finish();
            }
        });

        builder.setView(layout);
        // Both button handlers dismiss through this field, so it must be set before the dialog
        // shows. Each back press builds a new dialog and overwrites it.
        _confirmBackDialog = builder.create();
        _confirmBackDialog.show();
    }
}
