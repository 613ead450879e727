/*
 * Tests QR login started from the user center. setUp logs player1 in and keeps the open dialog.
 * scan() taps its scan button, builds the capture activity from the started intent and fires the
 * preview surface callbacks. feed() pushes synthetic NV21 frames through the shadowed camera.
 * results() lists the outcome codes the game logged under tag LR. Camera presence
 * (ShadowCamera.addCameraInfo) and permission (grantPermissions) must be set before scan().
 * Without the permission a tips dialog appears, and answer() plays out the system permission
 * request that follows it.
 */
package com.obvanix.plugin.qrcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.obvanix.plugin.qrcode.ui.QrcodeLoginCaptureActivity;
import com.obvanix.pd.UI.UserCenter.UserCenterDialogTest;
import com.torbenix.ejoysdk.GameTestSupport;
import com.torbenix.ejoysdk.MainActivity;
import com.torbenix.ejoysdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.stream.Collectors;

import pdserver.PdServer;

@RunWith(RobolectricTestRunner.class)
public class QrcodeLoginTest {
    /**
     * The request code the test expects the camera permission request to carry.
     */
    private static final int CODE = 1987101404;
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private PdServer server;
    private MainActivity game;
    private Dialog userCenter;

    @Before
    public void setUp() throws Exception {
        server = PdServer.start();
        game = UserCenterDialogTest.loggedInGame(server);
        userCenter = ShadowDialog.getLatestDialog();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Taps scan; returns the scanner it started, its preview surface created, or null. */
    private QrcodeLoginCaptureActivity scan() {
        userCenter.findViewById(R.id.pd_sdk_usercenter_scan).performClick();
        Intent started = shadowOf(game).getNextStartedActivity();
        // Nothing starts when the camera permission is missing, because a tips dialog is shown
        // instead.
        if (started == null) return null;
        QrcodeLoginCaptureActivity scanner = Robolectric.buildActivity(QrcodeLoginCaptureActivity.class, started).setup().get();
        // The preview SurfaceView is the first child of the content view. Its holder's registered
        // callbacks are fired by hand so the scanner sees its surface as created.
        SurfaceView view = (SurfaceView) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0);
        for (SurfaceHolder.Callback cb : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(view.getHolder());
        return scanner;
    }

    /** A preview frame (NV21) of the scanner's camera showing a QR code of text, or blank. */
    private static void feed(QrcodeLoginCaptureActivity scanner, String text) throws Exception {
        // The scanner keeps its camera in a private field, which is read by reflection.
        Camera camera = ReflectionHelpers.getField(scanner, "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // An NV21 frame holds width*height luma bytes followed by half as many chroma bytes, so a
        // 640x480 preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is neutral chroma, and the luma part is overwritten below.
        Arrays.fill(frame, (byte) 128);
        // A null text gives an all-light 200x200 matrix, so the frame carries no code.
        BitMatrix qr = text == null ? new BitMatrix(200) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // The code is centred in the frame. For 640x480 the offsets are 220 and 140, so
                // frame pixel (220,140) maps to module (0,0).
                int qx = x - (size.width - 200) / 2, qy = y - (size.height - 200) / 2;
                // Pixels outside the code count as light, which leaves a blank margin around it.
                boolean dark = qx >= 0 && qy >= 0 && qx < 200 && qy < 200 && qr.get(qx, qy);
                frame[y * size.width + x] = (byte) (dark ? 0 : 255);
            }
        }
        shadowOf(camera).invokePreviewCallback(frame);
    }

    /** The QR login results the game received (state codes, in order). */
    private static String results() {
        // "state code " is 11 characters long, so substring(11, 15) takes the four digits: a line
        // starting "state code 1400" yields 1400. Only codes beginning with 14 are kept.
        return ShadowLog.getLogsForTag("LR").stream().map(l -> l.msg).filter(m -> m.startsWith("state code 14"))
                .map(m -> m.substring(11, 15)).collect(Collectors.joining(","));
    }

    private static void click(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling the main looper lets the button's handler and anything it posts run before the
        // next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scannedCodeIsConfirmedByTheServer() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        QrcodeLoginCaptureActivity scanner = scan();
        // A blank frame decodes to nothing, so the scanner stays open.
        feed(scanner, null);
        assertFalse(scanner.isFinishing());
        feed(scanner, "pc-login-7f3a");
        assertTrue(scanner.isFinishing());
        assertTrue(GameTestSupport.idleUntil(() -> results().equals("1400")));
        // The confirm is the last request the server logged. It must carry the scanned uuid and
        // the token the server issued to player1.
        String confirm = server.requests.get(server.requests.size() - 1);
        assertTrue(confirm, confirm.startsWith("user/qrconfirm ") && confirm.contains("uuid=pc-login-7f3a")
                && confirm.contains("token=" + server.accounts.get("player1").optString("token")));
    }

    @Test
    public void noCameraBackAndExpiredLoginFail() throws Exception {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With no camera info registered, the scanner finishes at once.
        assertTrue(scan().isFinishing());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        scan().onBackPressed();
        // Clearing the server's tokens makes the later confirm fail. The three attempts yield, in
        // order, 1401, 1402 and 1401.
        server.tokens.clear();
        feed(scan(), "pc-login-7f3a");
        assertTrue(GameTestSupport.idleUntil(() -> results().equals("1401,1402,1401")));
    }

    /** Accepts the tips, checks the system request, then answers it as the system does. */
    private void answer(int result, boolean rationale) {
        click(AlertDialog.BUTTON_POSITIVE);
        // Accepting the tips must trigger a system request for the camera permission alone,
        // carrying CODE.
        assertEquals(CODE, shadowOf(game).getLastRequestedPermission().requestCode);
        assertArrayEquals(CAMERA, shadowOf(game).getLastRequestedPermission().requestedPermissions);
        // The rationale flag is set before the result is delivered because the denial handling
        // depends on it. Below, true ends in the failure callback and false leads to the
        // go-to-settings dialog.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA[0], rationale);
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(game.getApplication()).grantPermissions(CAMERA);
        // The permission result is delivered as the result of the permission request activity that
        // was started, carrying the names and grant results extras.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, CAMERA)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
    }

    @Test
    public void deniedPermissionEndsInTheCallbacks() {
        // Without the permission, scan starts nothing and the tips dialog explains why.
        assertNull(scan());
        assertEquals("The camera is needed to scan the login QR code.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        answer(PackageManager.PERMISSION_DENIED, true);
        assertTrue(ShadowLog.getLogsForTag("PDSDK").stream().anyMatch(l -> l.msg.equals("扫码 onFailed : android.permission.CAMERA")));

        assertNull(scan());
        answer(PackageManager.PERMISSION_DENIED, false);
        assertEquals("Camera access is off. Turn it on in Settings to scan QR codes.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        click(AlertDialog.BUTTON_POSITIVE);
        // The positive button of the settings dialog opens this app's details screen in system
        // settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(game).getNextStartedActivity().getAction());

        assertNull(scan());
        answer(PackageManager.PERMISSION_GRANTED, false);
        // A grant starts nothing on its own. The next scan, now with a camera, opens normally.
        assertNull(shadowOf(game).getNextStartedActivity());
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        assertFalse(scan().isFinishing());
        // No outcome code was logged during the whole permission flow.
        assertEquals("", results());
    }
}
