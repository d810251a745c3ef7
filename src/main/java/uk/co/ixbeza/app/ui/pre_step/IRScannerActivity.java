package uk.co.ixbeza.app.ui.pre_step;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.wikitude.architect.ArchitectJavaScriptInterfaceListener;
import com.wikitude.architect.ArchitectStartupConfiguration;
import com.wikitude.architect.ArchitectView;

import org.json.JSONObject;

import java.io.IOException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.StringTranslator;

/**
 * The camera view of an image scan or an AR step: loads the Wikitude package file named by S3_KEY
 * (a local .html or .xml path) into an ArchitectView. The first message the package sends back
 * (a target was recognised) closes the screen with RESULT_OK for a scan, or with TRIGGERED (1)
 * when DO_AR is set. STEP and TASK_GROUP name what the scan is for; the callers read the result.
 */
public class IRScannerActivity extends AppCompatActivity implements ArchitectJavaScriptInterfaceListener {
    private static final int TRIGGERED = 1;

    private ArchitectView architectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        architectView = new ArchitectView(this);
        setContentView(architectView);
        architectView.onCreate(new ArchitectStartupConfiguration());
        architectView.addArchitectJavaScriptInterfaceListener(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        architectView.onPostCreate();
        try {
            architectView.load("file://" + getIntent().getStringExtra("S3_KEY"));
        } catch (IOException e) {
            Toast.makeText(this, StringTranslator.getInstance(this).localizedStringForKey(R.string.error_loading_scan_file, "error_loading_scan_file", (Object[]) null), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        architectView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        architectView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        architectView.onDestroy();
    }

    @Override
    public void onJSONObjectReceived(JSONObject jsonObject) {
        setResult(getIntent().getBooleanExtra("DO_AR", false) ? TRIGGERED : Activity.RESULT_OK);
        finish();
    }
}
