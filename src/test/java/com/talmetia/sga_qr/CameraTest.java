/*
 * Drives the list screen's camera path on Robolectric: the permission request and its answers,
 * then scanning against a shadow camera. Frames are built by hand in NV21 format around a
 * generated QR code and handed straight to the scanner view. The main looper is then idled so the
 * result reaches the screen. Call scan() before each read(), because it opens a fresh camera and
 * refreshes the scanner and camera fields that read() uses.
 */
package com.talmetia.sga_qr;

import static com.talmetia.sga_qr.ProductsListActivityTest.CODE_A;
import static com.talmetia.sga_qr.ProductsListActivityTest.count;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talmetia.sga_qr.ui.ProductsListActivity;

import java.util.Arrays;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {

    private ProductsListActivity activity;
    private ZXingScannerView scanner;
    private Camera camera;

    @Test
    public void permissionIsRequestedAndADenialCloses() {
        activity = Robolectric.buildActivity(ProductsListActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 1, and the same code is passed back with the denial.
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("No se ha otorgado permiso a la cámara.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());

        // Even when a rationale would be shown, a fresh screen still requests the permission with
        // code 1.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        activity = Robolectric.buildActivity(ProductsListActivity.class).setup().get();
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);

        activity = Robolectric.buildActivity(ProductsListActivity.class).setup().get();
        // The grant reuses the first request's permission array with only the result changed, and
        // the screen stays open.
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertFalse(activity.isFinishing());
    }

    /** Presses the read button and waits for the library to open the shadow's back camera. */
    private void scan() throws InterruptedException {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90; // facing back by default
        ShadowCamera.addCameraInfo(0, info);
        activity.findViewById(R.id.btnReadCode).performClick();
        // The read button is expected to place the scanner view as the first child of the content
        // frame.
        scanner = (ZXingScannerView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        open();
    }

    /**
     * Polls up to 100 times, 20 ms apart (about 2 seconds), idling the main looper each time,
     * until the scanner's private mCamera field is set. The field can stay null if no camera
     * opens.
     */
    private void open() throws InterruptedException {
        camera = null;
        for (int i = 0; i < 100 && camera == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            camera = ReflectionHelpers.getField(scanner, "mCamera");
        }
    }

    /** Hands the scanner an NV21 frame with the QR code of text in its centre. */
    private void read(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // The screen is portrait: the scanner turns the frame, then crops it to this rect.
        Rect rect = scanner.getFramingRectInPreview(h, w);
        int side = Math.min(rect.width(), rect.height());
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds a full-size luminance plane followed by half as many chroma bytes: a 640 by
        // 480 preview gives 307200 + 153600 = 460800 bytes. Chroma 128 keeps the frame grey, and
        // the luminance is then set to 200.
        byte[] frame = new byte[w * h * 3 / 2];
        Arrays.fill(frame, (byte) 128);
        Arrays.fill(frame, 0, w * h, (byte) 200);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // The code is drawn as a centred square with dark modules at 10 and light ones at
                // 245, so it stays centred after the scanner turns the frame.
                frame[(y + (h - side) / 2) * w + x + (w - side) / 2] = (byte) (qr.get(x, y) ? 10 : 245);
            }
        }
        scanner.onPreviewFrame(frame, camera);
        // Idling lets the scanner's result reach the activity before the checks run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aReadCodeIsAddedAndBackOrPauseStopTheCamera() throws Exception {
        ActivityController<ProductsListActivity> controller = ProductsListActivityTest.startList();
        activity = controller.get();
        scan();
        read(CODE_A);
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("1", count(activity));

        scan();
        read(CODE_A.substring(1));
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("1", count(activity));

        scan();
        activity.onBackPressed();
        assertTrue(shadowOf(camera).isReleased());
        assertEquals("1", count(activity));

        scan();
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
        controller.resume();
        open();
        read(CODE_A + "A");
        assertEquals("2", count(activity));
    }
}
