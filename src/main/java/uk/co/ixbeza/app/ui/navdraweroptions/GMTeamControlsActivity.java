/*
 * Builds two equal-width panes side by side in code inside the inflated layout, then fills them
 * with the unlock and points/messages fragments for the player id taken from the intent. The panes
 * are rebuilt on every creation, but the fragments are added only on first creation, so both panes
 * must exist with the same ids whenever fragments are placed or restored into them.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import uk.co.ixbeza.app.databinding.ActivityGmTeamControlsBinding;

/**
 * Team controls for one player on tablets: task-group unlocking and points/messages side by side,
 * the same two fragments that PhoneGMTeamControlsActivity shows as tabs.
 */
public class GMTeamControlsActivity extends FragmentActivity {

    // Fixed pane ids, so fragments restored after recreation find their containers again.
    private static final int UNLOCK_PANE_ID = 1;
    private static final int MESSAGE_POINTS_PANE_ID = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ActivityGmTeamControlsBinding binding = ActivityGmTeamControlsBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Intent teamControlIntent = getIntent();
        // With no PLAYER_ID extra, both fragments get player 0.
        int playerId = teamControlIntent != null ? teamControlIntent.getIntExtra("PLAYER_ID", 0) : 0;

        // Horizontal so the two weighted panes share the row's width rather than its height.
        binding.container.setOrientation(LinearLayout.HORIZONTAL);
        addPane(binding.container, UNLOCK_PANE_ID);
        addPane(binding.container, MESSAGE_POINTS_PANE_ID);

        // After recreation the fragment manager restores both fragments into their panes, and
        // adding them again would stack duplicates.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(UNLOCK_PANE_ID, GMUnlockTaskGroupFragment.create(playerId))
                    .add(MESSAGE_POINTS_PANE_ID, GMMessagePointsFragment.create(playerId))
                    .commit();
        }
    }

    private void addPane(LinearLayout container, int id) {
        FrameLayout pane = new FrameLayout(this);
        pane.setId(id);
        // Width 0 with weight 1 on each pane splits the row equally, e.g. a 1200px row gives two
        // 600px panes.
        container.addView(pane, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
    }
}
