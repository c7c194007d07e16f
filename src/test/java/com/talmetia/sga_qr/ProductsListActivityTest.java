/*
 * Exercises the product list screen through its views: typing codes, the per-row quantity and
 * delete buttons, the buy and exit dialogs, and recreation. The buy and camera tests share its
 * static helpers and rely on startList granting the camera first.
 */
package com.talmetia.sga_qr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetia.sga_qr.ui.ProductsListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProductsListActivityTest {

    /**
     * The two codes sit on the valid length bounds, 87 and 90 characters.
     */
    static final String CODE_A = "A".repeat(87), CODE_B = "B".repeat(90);

    private ActivityController<ProductsListActivity> controller;
    private ProductsListActivity activity;

    /** The list, started after the user has allowed the camera. */
    static ActivityController<ProductsListActivity> startList() {
        // The permission is granted before setup, so the screen starts with the camera already
        // allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        return Robolectric.buildActivity(ProductsListActivity.class).setup();
    }

    @Before
    public void start() {
        controller = startList();
        activity = controller.get();
    }

    /**
     * Setting the text is enough, because the screen reacts to the change and clears the field
     * when it adds a code.
     */
    static void type(Activity list, String text) {
        ((EditText) list.findViewById(R.id.QR)).setText(text);
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static String count(Activity list) {
        return text(list.findViewById(R.id.tvItemsCount));
    }

    /** The view with that id in the row at that position. */
    static View cell(Activity list, int position, int id) {
        ListView products = (ListView) list.findViewById(R.id.lvProducts);
        // A null convertView makes the adapter inflate a fresh row, so the row reflects the
        // current data and its buttons call the screen's real listener.
        return products.getAdapter().getView(position, null, products).findViewById(id);
    }

    /** Opens the row's quantity dialog, types the value and presses the button. */
    static Dialog setQuantity(Activity list, int position, String value, int button) {
        // The dialog is returned so callers can check whether the button closed it.
        cell(list, position, R.id.btnNumber).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etNumber)).setText(value);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    /**
     * A duplicate is refused by its code alone, even after its quantity changed, and a toast says
     * so. "123" is too short to be a product, so it stays in the field and the count stays at 2.
     */
    @Test
    public void typedCodesAreAddedOnce() {
        type(activity, CODE_A);
        assertEquals("", text(activity.findViewById(R.id.QR)));
        assertEquals("1", count(activity));
        type(activity, CODE_B);
        assertEquals("2", count(activity));

        setQuantity(activity, 0, "2", R.id.btnOk);
        type(activity, CODE_A);
        assertEquals("El producto ya está en la lista.", ShadowToast.getTextOfLatestToast());
        type(activity, "123");
        assertEquals("123", text(activity.findViewById(R.id.QR)));
        assertEquals("2", count(activity));
    }

    @Test
    public void quantityDialogSetsOnlyNumbers() {
        type(activity, CODE_A);
        cell(activity, 0, R.id.btnNumber).performClick();
        // The dialog opens with the row's current quantity, 1 by default.
        assertEquals("1", text(ShadowDialog.getLatestDialog().findViewById(R.id.etNumber)));

        assertFalse(setQuantity(activity, 0, "5", R.id.btnOk).isShowing());
        assertEquals("5", text(cell(activity, 0, R.id.btnNumber)));
        // Neither this empty OK nor the cancelled 9 below changes the quantity, as the final check
        // of 5 shows.
        setQuantity(activity, 0, "", R.id.btnOk);
        assertFalse(setQuantity(activity, 0, "9", R.id.btnCancel).isShowing());
        assertEquals("5", text(cell(activity, 0, R.id.btnNumber)));
    }

    @Test
    public void deleteRemovesThatRow() {
        type(activity, CODE_A);
        type(activity, CODE_B);
        cell(activity, 0, R.id.btnDelete).performClick();
        assertEquals("1", count(activity));
        // Deleting row 0 moves CODE_B up to position 0.
        assertEquals(CODE_B, text(cell(activity, 0, R.id.tvCode)));
    }

    @Test
    public void buyNeedsProducts() {
        activity.findViewById(R.id.btnGenerateCode).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.alert_empty_list_title), text(dialog.findViewById(R.id.tvTitle)));
        assertEquals(activity.getString(R.string.alert_empty_list_message), text(dialog.findViewById(R.id.tvMessage)));
        dialog.findViewById(R.id.btnOk).performClick();
        assertFalse(dialog.isShowing());
        // OK only closes the warning; no purchase screen starts while the list is empty.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backAsksBeforeLeaving() {
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Deseas salir de la aplicación?", text(dialog.findViewById(R.id.tvMessage)));
        // The exit dialog hides the second message line that the purchase dialog shows.
        assertEquals(View.GONE, dialog.findViewById(R.id.tvMessage_part2).getVisibility());
        dialog.findViewById(R.id.btnCancel).performClick();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOk).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreationKeepsProducts() {
        type(activity, CODE_A);
        setQuantity(activity, 0, "4", R.id.btnOk);
        // recreate destroys and rebuilds the activity, so the product and its quantity of 4 must
        // survive the rebuild.
        activity = controller.recreate().get();
        assertEquals("1", count(activity));
        assertEquals("4", text(cell(activity, 0, R.id.btnNumber)));
    }
}
