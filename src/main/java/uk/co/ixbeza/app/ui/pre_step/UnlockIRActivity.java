/*
 * Shows an unlock prompt for a task group or a single step that opens by image recognition, and
 * launches the scanner once camera permission is granted. onCreate picks the task group from the
 * "TASK_GROUP" extra, or else the step from "STEP". It then shows the item's picture asset and
 * unlock text and looks in the cached package folder for a scan file. launchScannerUnlockIR passes
 * that file's path to IRScannerActivity. A successful scan comes back through onActivityResult,
 * which returns RESULT_OK to the caller, with the task group id when there is one.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.wikitude.architect.ArchitectView;
import com.wikitude.common.permission.PermissionManager;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.data.db.models.TaskGroup;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TaskGroupManager;
import uk.co.ixbeza.app.ui.steps.MediaPictureFragment;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class UnlockIRActivity extends AppCompatActivity {
    RelativeLayout backgroundContainer;
    TextView txtTaskGroupText;
    TextView tapToScan;
    Button btnCancel;
    TextView txtIRUnlockMessage;
    FrameLayout flMediaContainer;
    GameManager mGameManager;
    TaskGroup mTaskGroup;
    Step mStep;
    /**
     * At most one of xml and html is set, by the first matching file found in the cached package
     * folder, and it decides what the scanner is given.
     */
    File xml = null;
    File html = null;
    private static final String TAG = "UnlockIRActivity";

    /**
     * Request code for the scanner launch, matched again in onActivityResult.
     */
    private final int IMAGE_SCAN = 3;
    private final PermissionManager permissionManager;

    /**
     * Assigned here because the field is final.
     */
    public UnlockIRActivity() {
        permissionManager = ArchitectView.getPermissionManager();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_unlock_ir);
        backgroundContainer = (RelativeLayout) findViewById(R.id.rl_background);
        txtTaskGroupText = (TextView) findViewById(R.id.txtTaskGroupText);
        tapToScan = (TextView) findViewById(R.id.tapToScan);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        txtIRUnlockMessage = (TextView) findViewById(R.id.txtIRUnlockMessage);
        flMediaContainer = (FrameLayout) findViewById(R.id.flMediaContainer);

        mGameManager = GameManager.getInstance(this);
        mGameManager.isScreenLoading = false;

        CommonUtils.setViewWidth(this, backgroundContainer);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        txtTaskGroupText.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.unlock_by_image_recognition, "unlock_by_image_recognition", (Object[]) null));

        tapToScan.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.question_scan_label, "question_scan_label", (Object[]) null));
        btnCancel.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_later, "button_later", (Object[]) null));
        // A custom background is applied only when the theme defines a secondary background.
        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, backgroundContainer, mGameManager, TAG);
        }

        // A positive "TASK_GROUP" extra selects a task group; otherwise, for example when the
        // extra is absent and reads as 0, the step named by the "STEP" extra is looked up, so
        // mTaskGroup and mStep are never both set here.
        int taskGroupServerId = getIntent().getIntExtra("TASK_GROUP", 0);
        if (taskGroupServerId > 0) {
            mTaskGroup = TaskGroupManager.getTaskGroupByServerId(this, taskGroupServerId);
        } else {
            mStep = mGameManager.getStepByServerId(getIntent().getIntExtra("STEP", 0));
        }

        // The media frame is made visible only when the chosen item has an asset to show.
        if (mTaskGroup != null && mTaskGroup.getAsset() != null) {
            loadAsset();
            flMediaContainer.setVisibility(View.VISIBLE);
        } else if (mStep != null && mStep.getAsset() != null) {
            loadAsset();
            flMediaContainer.setVisibility(View.VISIBLE);
        }
        // Unlock text comes only from a task group; a step never sets it.
        if (mTaskGroup != null && mTaskGroup.getIrText() != null) {
            txtIRUnlockMessage.setText(mTaskGroup.getIrText());
            txtIRUnlockMessage.setVisibility(View.VISIBLE);
        }
        // Folder name is the base name of the task group's IR package file, or of the step asset's
        // key; for example a key "a/b/scan.zip" gives "scan".
        String basename;
        if (mTaskGroup != null) {
            basename = FilenameUtils.getBaseName(mTaskGroup.getIrPackageFile());
        } else {
            basename = FilenameUtils.getBaseName(mStep.getAsset().getS3Key());
        }
        File dir = FileUtils.sdCacheFile(this, "game" + File.separator + basename + File.separator);
        // listFiles returns null when the path is not a readable directory, so that is checked
        // before looping.
        if (dir != null && dir.listFiles() != null) {
            for (File file : dir.listFiles()) {
                // The loop stops at the first file with either extension, so if the folder holds
                // both, whichever the listing returns first is kept and the other stays null.
                if (FilenameUtils.getExtension(file.getAbsolutePath()).equals("xml")) {
                    xml = file;
                    break;
                } else if (FilenameUtils.getExtension(file.getAbsolutePath()).equals("html")) {
                    html = file;
                    break;
                }
            }
        }
        SharedPreferences prefs = getSharedPreferences("WG_PREFS", Activity.MODE_PRIVATE);
        // Shown only if the game enables coachmarks, the IR coachmark has not been shown yet, and
        // coachmarks were not skipped; the coachmark screen sets IR_COACHMARK_SHOWN itself.
        if (mGameManager.getCurrentGame().isCoachmarkEnabled() && !prefs.getBoolean("IR_COACHMARK_SHOWN", false) && !prefs.getBoolean("COACHMARKS_SKIPPED", false)) {
            showIRCoachmark();
        }
    }

    private void showIRCoachmark() {
        Intent intent = new Intent(this, UnlockIrCoachmarkActivity.class);
        startActivity(intent);
    }

    /**
     * Replaces whatever is in the media frame with a picture fragment keyed by the asset's key,
     * preferring the task group over the step as onCreate does; onCreate calls it only after
     * checking that the asset is non-null.
     */
    void loadAsset() {
        MediaPictureFragment fragment = new MediaPictureFragment();
        Bundle arguments = new Bundle();
        if (mTaskGroup != null) {
            arguments.putString("S3_KEY", mTaskGroup.getAsset().getS3Key());
        } else {
            arguments.putString("S3_KEY", mStep.getAsset().getS3Key());
        }
        fragment.setArguments(arguments);
        getSupportFragmentManager().beginTransaction().replace(R.id.flMediaContainer, fragment)
                .disallowAddToBackStack().commit();
    }

    public void cancelUnlockIR(View v) {
        // Tells the caller the unlock was put off.
        this.setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Camera permission goes through the Wikitude permission manager, whose callbacks open the
     * scanner, show a toast, or first offer a rationale dialog.
     */
    public void launchScannerUnlockIR(View v) {
        permissionManager.checkPermissions(this, new String[]{Manifest.permission.CAMERA}, 46281, new PermissionManager.PermissionManagerCallback() {
            @Override
            public void permissionsGranted(int requestCode) {
                Intent intent = new Intent(UnlockIRActivity.this, IRScannerActivity.class);
                // An xml scan file sends only its path; an html file also sends the task group id
                // when there is one.
                if (xml != null) {
                    intent.putExtra("S3_KEY", xml.getPath());
                    UnlockIRActivity.this.startActivityForResult(intent, IMAGE_SCAN);
                } else if (html != null) {
                    intent.putExtra("S3_KEY", html.getPath());
                    if (mTaskGroup != null) {
                        intent.putExtra("TASK_GROUP", mTaskGroup.getServerId());
                    }
                    UnlockIRActivity.this.startActivityForResult(intent, IMAGE_SCAN);
                } else {
                    // Neither scan file was found, so an error is shown and the screen stays open;
                    // the OK handler only closes the dialog.
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            UnlockIRActivity.this);

                    builder.setMessage(StringTranslator.getInstance(UnlockIRActivity.this).localizedStringForKey(R.string.error_loading_scan_file, "error_loading_scan_file", (Object[]) null));
                    builder.setCancelable(false);
                    builder.setPositiveButton(StringTranslator.getInstance(UnlockIRActivity.this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.show();
                }
            }

            @Override
            public void permissionsDenied(String[] permissions) {
                Toast.makeText(UnlockIRActivity.this, getString(R.string.msg_camera_permissions), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showPermissionRationale(final int requestCode, String[] permissions) {
                // OK asks the permission manager to request the camera again; cancelling the
                // dialog leaves the permission unrequested.
                android.app.AlertDialog.Builder alertBuilder = new android.app.AlertDialog.Builder(UnlockIRActivity.this);
                alertBuilder.setCancelable(true);
                alertBuilder.setTitle(StringTranslator.getInstance(UnlockIRActivity.this).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", (Object[]) null));
                alertBuilder.setMessage(StringTranslator.getInstance(UnlockIRActivity.this).localizedStringForKey(R.string.msg_camera_permissions, "msg_camera_permissions", (Object[]) null));
                alertBuilder.setPositiveButton(StringTranslator.getInstance(UnlockIRActivity.this).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        permissionManager.positiveRationaleResult(requestCode, new String[]{Manifest.permission.CAMERA});
                    }
                });

                android.app.AlertDialog alert = alertBuilder.create();
                alert.show();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are forwarded to the permission manager so it can fire the granted or denied
        // callbacks set up in launchScannerUnlockIR.
        ArchitectView.getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case IMAGE_SCAN:
                // Only a successful scan closes this screen; a cancelled or failed scan returns
                // here so the user can try again or choose later.
                if (resultCode == Activity.RESULT_OK) {
                    Intent result = new Intent();
                    // step unlocks have no task group
                    if (mTaskGroup != null) {
                        result.putExtra("TASK_GROUP", mTaskGroup.getServerId());
                    }
                    setResult(Activity.RESULT_OK, result);
                    finish();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);

    }
}
