/*
 * Plays a single image-recognition coachmark over a transparent window and records that it has
 * been shown. onCreate adds one coachmark for the parent layout with localized scan instructions,
 * and that coachmark's action marks coachmarks as finished and closes the screen.
 */
package uk.co.ixbeza.app.ui.pre_step;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

public class UnlockIrCoachmarkActivity extends AppCompatActivity implements CoachmarkChain.CoachmarksFinishedListener {

    @Override
    public void coachmarksFinishedListener() {
    }

    RelativeLayout parent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unlock_ir_coachmark);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        parent = (RelativeLayout) findViewById(R.id.unlock_ir_coachmark_parent);
        SharedPreferences prefs = getSharedPreferences("WG_PREFS", MODE_PRIVATE);
        CoachmarkChain coachmarkChain = new CoachmarkChain(this, this, this);
        coachmarkChain.addView(new CoachmarkChain.ViewProperties(parent, null, "IR anim", new CoachmarkChain.Instruction(
                StringTranslator.getInstance(this).localizedStringForKey(R.string.coachmarks_ir_scan, "coachmarks_ir_scan", (Object[]) null), CoachmarkChain.textPosition.TEXT_BOTTOM
        ), new CoachmarkChain.CoachmarkButton(6, CoachmarkChain.buttonPosition.BUTTONS_RIGHT), new CoachmarkChain.CoachmarksActionListener() {
            @Override
            public void actionToNextCoachMark() {
                NotifAlertViewModel notifAlertViewModel = new NotifAlertViewModel();
                notifAlertViewModel.setCoachmarksAsFinished();
                finish();
            }
        }));

        coachmarkChain.show();
        // Written as soon as the chain is shown, not when it finishes, so UnlockIRActivity will
        // not launch it again even if the user leaves before the end.
        prefs.edit().putBoolean("IR_COACHMARK_SHOWN", true).apply();
    }
}
