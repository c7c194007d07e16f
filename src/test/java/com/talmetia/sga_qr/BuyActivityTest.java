/*
 * Checks the purchase screen end to end. The list screen builds the intent, this screen's QR image
 * is decoded back to text, and each answer of the back dialog is followed to its outcome.
 */
package com.talmetia.sga_qr;

import static com.talmetia.sga_qr.ProductsListActivityTest.CODE_A;
import static com.talmetia.sga_qr.ProductsListActivityTest.CODE_B;
import static com.talmetia.sga_qr.ProductsListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.talmetia.sga_qr.ui.BuyActivity;
import com.talmetia.sga_qr.ui.ProductsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BuyActivityTest {

    private BuyActivity buy;

    /** Lists CODE_A once and CODE_B three times, then presses buy. */
    @Before
    public void buyTwoProducts() {
        ProductsListActivity list = ProductsListActivityTest.startList().get();
        ProductsListActivityTest.type(list, CODE_A);
        ProductsListActivityTest.type(list, CODE_B);
        // Row 1 is CODE_B, so its quantity becomes 3 while CODE_A keeps the default of 1.
        ProductsListActivityTest.setQuantity(list, 1, "3", R.id.btnOk);
        list.findViewById(R.id.btnGenerateCode).performClick();
        // The buy screen starts from the very intent the list asked for, so its extras come from
        // the real list code.
        buy = Robolectric.buildActivity(BuyActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
    }

    @Test
    public void showsTheListAsOneQrCode() throws Exception {
        Bitmap image = ((BitmapDrawable) ((ImageView) buy.findViewById(R.id.ivQR)).getDrawable()).getBitmap();
        int w = image.getWidth(), h = image.getHeight();
        int[] pixels = new int[w * h];
        image.getPixels(pixels, 0, w, 0, 0, w, h);
        // The pixels are read back with ZXing's own decoder, so the check covers the bitmap and
        // not just the string.
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));

        // Each product adds its code and a three-digit quantity after the fixed prefix, giving 8 +
        // 87 + 3 + 90 + 3 = 191 characters here.
        assertEquals("NVLC_TPV" + CODE_A + "001" + CODE_B + "003", new QRCodeReader().decode(read).getText());
        assertEquals("Productos: 2", text(buy.findViewById(R.id.tvProductsCount)));
    }

    @Test
    public void okOpensANewEmptyList() {
        buy.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        Intent next = shadowOf(buy).getNextStartedActivity();
        assertEquals(ProductsListActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal CLEAR_TOP exactly, not merely include it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
        assertTrue(buy.isFinishing());
    }

    @Test
    public void cancelReturnsToTheList() {
        buy.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Unlike the list's exit dialog, this dialog shows the second message line.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tvMessage_part2).getVisibility());
        dialog.findViewById(R.id.btnCancel).performClick();
        // Cancel starts nothing; finishing alone returns to the list as it was.
        assertNull(shadowOf(buy).getNextStartedActivity());
        assertTrue(buy.isFinishing());
    }
}
