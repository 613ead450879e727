/*
 * Runs one scan session: CreateCapture stores the callback in a static field and starts the
 * activity, surfaceCreated opens the camera and registers this as its preview callback, and each
 * frame is tried with the ZXing QR reader. The first decoded frame, a camera failure or a back
 * press goes through end, which releases the camera, finishes the activity and clears the static
 * callback, so only the first outcome is reported.
 */
package com.obvanix.plugin.qrcode.ui;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.obvanix.plugin.qrcode.interfaces.QrcodeCallback;
import com.obvanix.utils.LogUtils.PDLog;

/**
 * The QR login scanner: shows the camera preview and decodes its NV21 frames until one holds a QR
 * code; reports the text, a camera that can't open, or back, to the callback given at start.
 */
public class QrcodeLoginCaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    /**
     * Static so that it carries over from CreateCapture to the new instance; a second
     * CreateCapture before the first scan ends replaces it, and the first caller gets nothing.
     */
    private static QrcodeCallback callback;

    private final QRCodeReader reader = new QRCodeReader();
    private Camera camera;

    public static void CreateCapture(Activity activity, QrcodeCallback qrcodeCallback) {
        callback = qrcodeCallback;
        activity.startActivity(new Intent(activity, QrcodeLoginCaptureActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SurfaceView preview = new SurfaceView(this);
        setContentView(preview);
        preview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // With no camera it stays null and falls through to the failure report, as it does
            // when open or setPreviewDisplay throws; end then releases a camera that opened before
            // the failure.
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open() : null;
            if (camera != null) {
                camera.setPreviewDisplay(holder);
                camera.setPreviewCallback(this);
                camera.startPreview();
                return;
            }
        } catch (Exception e) {
            PDLog.e(e);
        }
        QrcodeCallback ended = end();
        if (ended != null) {
            ended.onFailed("camera unavailable", 0);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The whole preview rectangle is read as luminance from the start of the frame, with no
        // horizontal flip.
        PlanarYUVLuminanceSource frame = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false);
        String text;
        try {
            // A ReaderException means there is no readable code in this frame, so the method
            // returns and waits for the next frame; the finally block resets the reader after
            // every attempt, including a successful one.
            text = reader.decode(new BinaryBitmap(new HybridBinarizer(frame))).getText();
        } catch (ReaderException e) {
            return;
        } finally {
            reader.reset();
        }
        // Only reached after a successful decode; a frame that arrives after end finds the
        // callback cleared and reports nothing.
        QrcodeCallback ended = end();
        if (ended != null) {
            ended.onSuccess(text, 0);
        }
    }

    /**
     * super.onBackPressed is not called; end finishes the activity itself.
     */
    @Override
    public void onBackPressed() {
        QrcodeCallback ended = end();
        if (ended != null) {
            ended.onCancel("back", 0);
        }
    }

    /** Stops the camera, closes the scanner and hands over the callback, once. */
    private QrcodeCallback end() {
        releaseCamera();
        finish();
        // Swap and clear: whichever path reaches end first receives the callback, and later calls
        // get null.
        QrcodeCallback ended = callback;
        callback = null;
        return ended;
    }

    private void releaseCamera() {
        if (camera != null) {
            // The preview callback is removed before stopping, so no frame is delivered for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
