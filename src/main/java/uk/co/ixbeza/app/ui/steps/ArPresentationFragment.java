/*
 * Shows an AR task step: the step text, an optional preview image in a child fragment, and a
 * button that launches the scanner. onCreateView loads the step by the server id in its arguments.
 * It then looks in the cached game folder named after the base name of the step's AR file and
 * takes the first .html file it finds there. Tapping the scanner asks for camera permission
 * through the Wikitude permission manager, then opens IRScannerActivity with that html path.
 * Continue stays disabled until that activity returns result code 1; after that it passes a
 * STEP_COMPLETE bundle to the host TaskActivity's proceed method.
 */
package uk.co.ixbeza.app.ui.steps;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.wikitude.architect.ArchitectView;
import com.wikitude.common.permission.PermissionManager;

import java.io.File;

import org.apache.commons.io.FilenameUtils;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Step;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.pre_step.IRScannerActivity;
import uk.co.ixbeza.app.utils.FileUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class ArPresentationFragment extends Fragment {

    private static final String TAG = "ArPresentationFragment";

    /**
     * The result code compared in onActivityResult. The request code is not checked.
     */
    private static final int TRIGGERED = 1;

    protected final int IR_REQUEST_CODE = 2;
    private static final int VIDEO_AR = 100;
    /**
     * This manager runs the camera permission flow; onRequestPermissionsResult forwards system
     * results to it so its callbacks fire.
     */
    private final PermissionManager permissionManager
            = ArchitectView.getPermissionManager();

    /**
     * Stays null when the game folder is missing or holds no .html file; launching the scanner
     * then shows an error dialog.
     */
    File html = null;

    ImageView launchScanner;
    Button btnContinue;
    Button cancel;
    TextView challengeText;

    GameManager mGameManager;

    private Step step;

    public ArPresentationFragment() {
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_ar_presentation, container, false);


        challengeText = view.findViewById(R.id.txtTaskGroupText);
        btnContinue = view.findViewById(R.id.btnContinue);
        cancel = view.findViewById(R.id.btnCancel);


        this.launchScanner = view.findViewById(R.id.launch_scanner);
        launchScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchScanner();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("RESULT", "STEP_COMPLETE");
                ((TaskActivity) getActivity()).proceed(bundle);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });



        mGameManager = GameManager.getInstance(getActivity().getApplicationContext());
        // The STEP argument holds the step's server id, defaulting to 0.
        this.step = mGameManager.getStepByServerId(getArguments().getInt("STEP", 0));

        challengeText.setText(step.getText());


        if (getArguments().getBoolean("LAST_STEP", false) == true) {
            btnContinue.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_done, "button_done", (Object[]) null));
        }
        else {
            btnContinue.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_next, "button_next", (Object[]) null));
        }

        // Continue is enabled only by onActivityResult, once the scanner reports a trigger.
        btnContinue.setEnabled(false);

        loadAsset();



        // A timed step hides cancel but keeps its space. Otherwise cancel is shown only when the
        // task group is not choice-of-questions and the step permits doing it later; in every
        // other case it is removed from the layout.
        if (step.getTimeLimit() > 0) {
            cancel.setVisibility(View.INVISIBLE);
        }
        else if (!step.getTask().getTaskGroup().getChoiceOfQuestions() && step.getPermitLater()) {
            cancel.setVisibility(View.VISIBLE);
        }
        else {
            cancel.setVisibility(View.GONE);
        }


        // For example, an AR file "scene.zip" gives base name "scene", so the folder searched is
        // "game/scene/" in the cache.
        String htmlFileBasename = FilenameUtils.getBaseName(step.getArTypeFile());
        File gameDir = FileUtils.sdCacheFile(getActivity(), "game" + File.separator + htmlFileBasename + File.separator);


        // listFiles returns null for a missing folder, and this check guards against that before
        // iterating.
        if (gameDir != null && gameDir.listFiles() != null && gameDir.listFiles().length > 0) {
            File[] files = gameDir.listFiles();

            for (File file : files) {
                String fileExtension = FilenameUtils.getExtension(file.getAbsolutePath());
                // The extension check is case-sensitive, and the first match in listing order
                // wins.
                if (fileExtension.equals("html")) {
                    html = file;
                    break;
                }
            }
        }

        return view;




    }

    void launchScanner() {
        // 46281 is the request code this permission check is tracked under.
        permissionManager.checkPermissions(getActivity(), new String[]{ Manifest.permission.CAMERA }, 46281, new PermissionManager.PermissionManagerCallback() {
            @Override
            public void permissionsGranted(int requestCode) {
                Intent intent = new Intent(getActivity(), IRScannerActivity.class);
                intent.putExtra("DO_AR", true);
                // S3_KEY carries the local path of the html file rather than a key. Request code 3
                // is used here, but onActivityResult ignores request codes.
                if (html != null) {
                    intent.putExtra("S3_KEY", html.getPath());
                    intent.putExtra("STEP", step.getServerId());
                    startActivityForResult(intent, 3);
                }
                else {
                    AlertDialog.Builder builder;
                    builder = new AlertDialog.Builder(getActivity());

                    builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.error_loading_scan_file, "error_loading_scan_file", (Object[]) null));
                    // The user can close the error dialog only with OK, which does nothing else.
                    builder.setCancelable(false);
                    builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();


                }

            }

            @Override
            public void permissionsDenied(String[] deniedPermissions) {
                Toast.makeText(getActivity(), getString(R.string.msg_camera_permissions), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void showPermissionRationale(final int requestCode, final String[] permissions) {
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                builder.setCancelable(true);
                builder.setTitle(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_global_permissions_title, "msg_global_permissions_title", (Object[]) null));
                builder.setMessage(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.msg_camera_permissions, "msg_camera_permissions", (Object[]) null));
                builder.setPositiveButton(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.button_ok, "button_ok", (Object[]) null), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming the rationale tells the manager to continue requesting the
                        // camera permission.
                        permissionManager.positiveRationaleResult(requestCode, new String[] { Manifest.permission.CAMERA });
                    }
                });
                builder.create().show();
            }
        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArchitectView.getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result code other than 1 leaves Continue disabled.
        if (resultCode == TRIGGERED) {
            btnContinue.setEnabled(true);
        }


    }

    /**
     * Shows a preview image only when the step has an AR preview file. IS_AR is passed to
     * MediaPictureFragment, and the transaction is added to the back stack.
     */
    void loadAsset() {
        Fragment mediaPictureFragment = new MediaPictureFragment();
        Bundle b = new Bundle();
        if (step.getArPreviewFile() != null) {
            b.putString("S3_KEY", step.getArPreviewFile());
            b.putBoolean("IS_AR", true);
            mediaPictureFragment.setArguments(b);
            getChildFragmentManager().beginTransaction().replace(R.id.flMediaContainer, mediaPictureFragment).addToBackStack(null).commit();
        }
    }
}
