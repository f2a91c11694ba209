/*
 * Scans a QR code from the live camera preview and returns its text. onResume opens the camera,
 * attaches it to the SurfaceView and registers this activity for preview frames. onPreviewFrame
 * tries to decode each frame; on success it sets result code 161 with the text under
 * qr_scan_result and finishes. onPause detaches the callback and releases the camera, so each
 * resume reopens it.
 */
package com.valrevia.PMTAndroid.zxing.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.valrevia.PMTAndroid.R;

import java.io.IOException;

/**
 * 扫描二维码：相机的每一帧预览交给 zxing 解码，解出后以结果码 161 和 "qr_scan_result" 返回
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
    private static final int RESULT_CODE_QR_SCAN = 161;
    private static final String INTENT_EXTRA_KEY_QR_SCAN = "qr_scan_result";
    private SurfaceView preview_view;
    private Camera camera;
    private QRCodeReader reader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);
        preview_view = (SurfaceView) findViewById(R.id.preview_view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(preview_view.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            // The callback is cleared before the camera stops, so no frame reaches onPreviewFrame
            // once the camera has been released.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    //解码一帧预览（NV21，前面是亮度）
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Only the luminance plane at the start of the NV21 buffer is read. The crop covers the
        // whole frame and false means no mirroring. A 640x480 frame, for example, uses its first
        // 307200 bytes.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Log.d("info", "扫描结果：" + result.getText());
            Intent intent = new Intent();
            intent.putExtra(INTENT_EXTRA_KEY_QR_SCAN, result.getText());
            setResult(RESULT_CODE_QR_SCAN, intent);
            finish();
        } catch (NotFoundException | ChecksumException | FormatException e) {
            // 本帧没有二维码，等下一帧
        } finally {
            // Reset after every attempt, hit or miss, so the reader starts clean on the next
            // frame.
            reader.reset();
        }
    }
}
