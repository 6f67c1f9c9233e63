/*
 * Robolectric tests of CardCameraActivity: a card image drawn with native graphics is passed in as
 * a gallery pick or as a camera preview frame, and the scanner must return number and expiry or
 * stay open with a toast. A PaymentServer runs for each test because the gallery case starts from
 * the full-screen card form. Frames come from nv21, and the ShadowYuvImage shadow lets the scanner
 * compress them to JPEG. The last tests check the scan frame's width on a small screen and the
 * message shown when camera access is denied.
 */
package com.evlabex.ecom.card;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.TextView;

import com.dratezo.Screens;
import com.dratezo.shadows.ShadowYuvImage;
import com.evlabex.ecom.card.ui.CardCameraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import standin.PaymentServer;

import static com.dratezo.TestFiles.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The card scanner reading a drawn card from the gallery and from camera frames (Tesseract behind the Vision stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowYuvImage.class)
public class CardScannerTest {
    private PaymentServer server;

    @Before
    public void setUp() throws Exception {
        ReflectionHelpers.setStaticField(Build.class, "PRODUCT", "sdk_gphone64_x86_64");
        server = new PaymentServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A white card with its number in blocks and its MM/YY expiry, text size scaled to the width. */
    private static Bitmap card(int width, int height, String number, String expiry) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.MONOSPACE);
        // For a 2400 by 1500 card the text size is about 171 px; the number's baseline sits at x
        // 120, y 750 and the expiry's at x 1200, y 975.
        paint.setTextSize(width / 14f);
        canvas.drawText(number, width / 20f, height / 2f, paint);
        canvas.drawText(expiry, width / 2f, height * 0.65f, paint);
        return bitmap;
    }

    private static Uri galleryImage(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("card", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless and ignores the quality value, so the scanner reads exactly the
            // drawn pixels.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static CardCameraActivity scanner(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // Only storage reading is granted here; camera access is left to each test, and without it
        // the activity asks for CAMERA when started.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(CardCameraActivity.class, intent).setup().get();
    }

    private static void pick(CardCameraActivity scanner, Uri image) {
        Screens.click(scanner.getWindow().getDecorView(), "gallery_wrapper");
        ShadowActivity.IntentForResult chooser = shadowOf(scanner).getNextStartedActivityForResult();
        // The gallery chooser is started for result 456; answering it with RESULT_OK and the image
        // Uri hands the picture to the scanner.
        assertEquals(456, chooser.requestCode);
        shadowOf(scanner).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void galleryCardFillsTheCardForm() throws Exception {
        Activity form = FullScreenCardTest.start(Robolectric.buildActivity(Activity.class).setup().get(), server.url(),
                FullScreenCardTest.payment("req-scan"));
        Screens.click(form.getWindow().getDecorView(), "scan_card_wrapper");
        ShadowActivity.IntentForResult started = shadowOf(form).getNextStartedActivityForResult();
        // The form starts the scanner for result 123; the same intent builds the scanner and later
        // carries its answer back to the form.
        assertEquals(123, started.requestCode);

        CardCameraActivity scanner = scanner(started.intent);
        pick(scanner, galleryImage(card(2400, 1500, "4111 1111 1111 1111", "12/29")));
        // Reading a valid card finishes the scanner at once.
        assertTrue(scanner.isFinishing());

        shadowOf(form).receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        Screens.idle();
        // The form shows the number in blocks of four and widens the 29 expiry to 2029.
        assertEquals("4111 1111 1111 1111", ((EditText) Screens.view(form, "cardnumber")).getText().toString());
        assertEquals("12/2029", ((EditText) Screens.view(form, "expiration_date")).getText().toString());
    }

    @Test
    public void imageWithoutAValidNumberIsNotRead() throws Exception {
        CardCameraActivity scanner = scanner(new Intent());
        // Only the last digit differs from the readable card, which breaks the Luhn check, so the
        // scanner stays open and shows its toast.
        pick(scanner, galleryImage(card(2400, 1500, "4111 1111 1111 1112", "12/29")));
        assertFalse(scanner.isFinishing());
        assertEquals("Unable to load data", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cameraFrameIsRead() throws Exception {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // A back camera is registered and camera access granted before the activity starts, so
        // opening the camera can succeed.
        ShadowCamera.addCameraInfo(0, info);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        CardCameraActivity scanner = scanner(new Intent());
        // Robolectric creates no real surface, so surfaceCreated is called with the SurfaceView's
        // holder to start the preview; await then waits for the scanner to accept frames.
        scanner.surfaceCreated(((SurfaceView) Screens.view(scanner, "surfaceView")).getHolder());
        await(() -> scanner.getProcessImages());
        Screens.idle();
        Camera.Size size = scanner.getCamera().getParameters().getPreviewSize();
        // the sensor's frame is landscape; the scanner turns it a quarter clockwise into portrait
        Bitmap portrait = card(size.height, size.width, "5555 5555 5555 4444", "08/31");
        scanner.onPreviewFrame(nv21(portrait), scanner.getCamera());
        assertTrue(scanner.isFinishing());
        Intent result = shadowOf(scanner).getResultIntent();
        // The number comes back without spaces and the expiry as drawn.
        assertEquals("5555555555554444", result.getStringExtra("TAG_CARD"));
        assertEquals("08/31", result.getStringExtra("TAG_EXPIRATION_DATE"));
    }

    @Test
    @Config(qualifiers = "w320dp-h570dp-xhdpi")
    public void aSmallPhonesScanFrameTakesItsWidth() {
        CardCameraActivity scanner = scanner(new Intent());
        int width = scanner.getResources().getDisplayMetrics().widthPixels;
        // 320 dp at xhdpi's density of 2 gives 640 px, and the scan frame must span all of it.
        assertEquals(640, width);
        assertEquals(width, Screens.view(scanner, "scanner_borders").getLayoutParams().width);
    }

    @Test
    public void deniedCameraPermissionShowsItsMessage() {
        CardCameraActivity scanner = scanner(new Intent());
        assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
        // Answering request 123 with a denial shows a dialog carrying the no-access message.
        scanner.onRequestPermissionsResult(123, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        Screens.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(scanner.getString(R.string.wd_ecom_scan_camera_no_access),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    /** The landscape NV21 frame that a quarter turn clockwise makes the given portrait image. */
    private static byte[] nv21(Bitmap portrait) {
        int pw = portrait.getWidth();
        int ph = portrait.getHeight();
        int[] p = new int[pw * ph];
        portrait.getPixels(p, 0, pw, 0, 0, pw, ph);
        int w = ph;
        int h = pw;
        // Luma takes w*h bytes and the interleaved chroma half as many: a 4 by 2 frame needs 8 + 4
        // = 12.
        byte[] frame = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                // Frame pixel (x, y) comes from portrait row x, column h - 1 - y, so the frame's
                // top-left is the portrait's top-right; turning the frame a quarter clockwise
                // gives the portrait back.
                int c = p[x * pw + (h - 1 - y)];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                // Addition binds tighter than >>, so the whole sum is shifted before 16 is added:
                // white gives 235 and black 16.
                frame[y * w + x] = (byte) Math.max(0, Math.min(255, (66 * r + 129 * g + 25 * b + 128 >> 8) + 16));
                // One chroma pair per 2x2 block, taken from its top-left pixel; the first byte is
                // the one ShadowYuvImage reads as v, the second as u. For white or black both come
                // out 128.
                if (y % 2 == 0 && x % 2 == 0) {
                    int uv = w * h + (y / 2) * w + x;
                    frame[uv] = (byte) Math.max(0, Math.min(255, (112 * r - 94 * g - 18 * b + 128 >> 8) + 128));
                    frame[uv + 1] = (byte) Math.max(0, Math.min(255, (-38 * r - 74 * g + 112 * b + 128 >> 8) + 128));
                }
            }
        }
        return frame;
    }
}
