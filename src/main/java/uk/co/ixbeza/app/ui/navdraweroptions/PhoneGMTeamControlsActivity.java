/*
 * Shows game-manager controls for one player as two swipeable tabs. The player id comes from the
 * launching intent and goes to each page's create factory, unlocking task groups on the first page
 * and adjusting points on the second. A TabLayout bound to the pager takes its labels from the
 * adapter's localized page titles.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.utils.StringTranslator;

public class PhoneGMTeamControlsActivity extends FragmentActivity {

    ViewPager pager;
    TabLayout tabPageIndicator;

    /**
     * Stays 0 when there is no intent or no PLAYER_ID extra, and is then passed to both pages as
     * is.
     */
    int playerId = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so this order is needed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_gm_phone_team_controls);

        Intent teamControlIntent = getIntent();
        
        if(teamControlIntent != null){
            playerId = teamControlIntent.getIntExtra("PLAYER_ID", 0);
        }

        pager = (ViewPager) findViewById(R.id.pager);
        tabPageIndicator = (TabLayout) findViewById(R.id.titles);

        // The count is fixed at 2, so the pager asks only for positions 0 and 1 and the default
        // branches are not reached.
        pager.setAdapter(
                new FragmentPagerAdapter(getSupportFragmentManager()) {
                    @Override
                    public int getCount() {
                        return 2;
                    }

                    @Override
                    public Fragment getItem(int position) {
                        switch (position) {
                            case 0:  
                                return GMUnlockTaskGroupFragment.create(playerId);
                            case 1:  
                                return GMMessagePointsFragment.create(playerId);
                            default:
                                return null;
                        }
                    }

                    @Override
                    public CharSequence getPageTitle(int position) {
                        switch (position) {
                            case 0:
                                return StringTranslator.getInstance(
                                        PhoneGMTeamControlsActivity.this).localizedStringForKey(
                                        R.string.gm_action_team_info_unlocked_title,
                                        "gm_action_team_info_unlocked_title", (Object[]) null);
                            case 1:
                                return StringTranslator.getInstance(
                                        PhoneGMTeamControlsActivity.this).localizedStringForKey(
                                        R.string.tab_adjust_points, "tab_adjust_points", (Object[]) null);
                            default:
                                return null;
                        }
                    }
                }
        );
        // Builds the tabs from getPageTitle, so it must run after the adapter is set.
        tabPageIndicator.setupWithViewPager(pager);
    }
}
