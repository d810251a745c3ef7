/*
 * Shows a full-screen barcode view whose decoder accepts QR codes only and registers a one-shot
 * callback before checking the camera permission. The camera is started from onResume only when
 * permission is already granted, or from the permission result when the user grants it. It is
 * paused again in onPause. The first decoded code sets the result and finishes the screen.
 */
package uk.co.ixbeza.app.ui.join;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;

import java.util.Collections;

/**
 * Scans one QR code with the camera and returns its text to the caller under "result" with
 * RESULT_OK. Leaving without a scan, or refusing the camera, returns RESULT_CANCELED.
 */
public class ScannerActivity extends AppCompatActivity {

    /**
     * Matched in onRequestPermissionsResult to tell this request from any other.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;

    private DecoratedBarcodeView barcodeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        barcodeView = new DecoratedBarcodeView(this);
        setContentView(barcodeView);
        barcodeView.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(Collections.singletonList(BarcodeFormat.QR_CODE)));
        barcodeView.setStatusText("");
        // decodeSingle stops after the first result, so the result is set and the activity
        // finished only once.
        barcodeView.decodeSingle(new BarcodeCallback() {
            @Override
            public void barcodeResult(BarcodeResult result) {
                setResult(RESULT_OK, new Intent().putExtra("result", result.getText()));
                finish();
            }
        });
        // On first launch onResume runs without permission and leaves the camera off; the grant in
        // onRequestPermissionsResult starts it instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            barcodeView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty result array, as when the request is interrupted, counts as a refusal and
            // cancels the scan.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                barcodeView.resume();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }
}
