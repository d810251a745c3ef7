/*
 * Shows the current game's tutorial images as swipeable pages. Each page is a TutorialFragment
 * that loads the image whose key sits at the same index in the static s3Keys list. onCreate sizes
 * the pager from the tutorial image count and styles the toolbar, title and background from the
 * current theme. It keeps the done button hidden until the last page is selected, or shows it at
 * once when there is only one page. Depending on the intent extras, the done button either opens
 * the main menu and may record a rolling game start time, or just closes; back presses are
 * ignored, so the done button is the only way out.
 */
package uk.co.ixbeza.app.ui.join;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.TutorialAsset;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.StringTranslator;

public class TutorialActivity extends AppCompatActivity {

    /**
     * Intent extra telling whether the tutorial follows joining a game; when it is absent it
     * counts as true, which sends the done button to the main menu.
     */
    public static final String ON_JOIN = "ON_JOIN";
    private static final String TAG = TutorialActivity.class.getSimpleName();
    /**
     * Static list of tutorial image keys, handed to every page fragment through its arguments; it
     * is filled in tutorial order at the end of onCreate and emptied in onDestroy.
     */
    private static ArrayList<String> s3Keys = new ArrayList<>();

    TextView tutorialTitle;
    int numberOfImages;
    ViewPager tutorialPager;
    RelativeLayout tutorialBackground;
    TabLayout pagerIndicator;
    /**
     * Set once the last page has been selected, so the page listener shows the done button only
     * the first time.
     */
    boolean endReached = false;
    Button doneButton;
    TutoriaPagerAdapter pagerAdapter;


    GameManager mGameManager;
    private boolean onGameJoined;
    private boolean isRejoin;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        setContentView(R.layout.activity_tutorial);
        Toolbar toolbar = findViewById(R.id.tutorial_toolbar);
        setSupportActionBar(toolbar);

        mGameManager = GameManager.getInstance(this);

        // With no tutorial object the pager still has one page, and that page shows no image
        // because s3Keys stays empty.
        if (mGameManager.getCurrentGame().getTutorialObject() != null) {
            numberOfImages = mGameManager.getCurrentGame().getTutorialObject().getTutorialImages().size();
        } else {
            numberOfImages = 1;
        }

        tutorialPager = findViewById(R.id.tutorialPager);
        tutorialBackground = findViewById(R.id.tutorialBackground);
        doneButton = findViewById(R.id.doneButton);
        tutorialTitle = findViewById(R.id.tutorialToolbarTv);
        isRejoin = getIntent().getBooleanExtra("IS_REJOIN", false);
        onGameJoined = getIntent().getBooleanExtra(ON_JOIN, true);

        pagerAdapter =
                new TutoriaPagerAdapter(getSupportFragmentManager());
        tutorialPager.setAdapter(pagerAdapter);
        pagerIndicator = findViewById(R.id.pagerIndicator);
        pagerIndicator.setupWithViewPager(tutorialPager);

        // The button reads Continue when the tutorial follows a join and Close otherwise, matching
        // the two branches of doneClicked.
        if (onGameJoined){
            doneButton.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_continue, "button_continue", (Object[]) null));
        }else{
            doneButton.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.button_close, "button_close", (Object[]) null));
        }
        doneButton.setVisibility(View.INVISIBLE);

        tutorialTitle.setText(StringTranslator.getInstance(this).localizedStringForKey(R.string.tutorial_title, "tutorial_title", (Object[]) null));

        // Title text is black on a light primary colour and white on a dark one, so it stays
        // readable on the toolbar, which is filled with the same primary colour below.
        if (!CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
            tutorialTitle.setTextColor(Color.BLACK);
        } else {
            tutorialTitle.setTextColor(Color.WHITE);
        }

        // Decoding runs in a Runnable posted to the background view; if decoding runs out of
        // memory, the background falls back to the flat primary colour.
        tutorialBackground.post(new Runnable() {
            @Override
            public void run() {
                if (mGameManager.currentTheme.getSecondaryBackground() != null) {
                    try {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPurgeable = true;
                        Bitmap bitmap = BitmapFactory.decodeFile(getExternalCacheDir().getAbsolutePath() + "/themes/" + mGameManager.currentTheme.getSecondaryBackground().getS3Key(), options);

                        BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
                        bitmapDrawable.setGravity(119);
                        tutorialBackground.setBackground(bitmapDrawable);
                    } catch (OutOfMemoryError exception) {
                        tutorialBackground.setBackgroundColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));
                        Log.d(TAG, "Out of memory when decoding secondary background");
                    }
                }
            }
        });

        // With zero or one page there is no swipe that can reach an end, so the button is shown at
        // once.
        if (numberOfImages <= 1) {
            showCloseOrContinueBtn();
        } else {

            tutorialPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Example: with 3 images the button appears when page index 2 is selected;
                    // swiping back and forward again does nothing more because endReached is
                    // already true.
                    if (position == numberOfImages - 1 && !endReached) {
                        endReached = true;
                        showCloseOrContinueBtn();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int i) {

                }
            });
        }

        if (mGameManager.currentTheme.getSecondaryBackground() != null) {
            CommonUtils.setBackground(this, tutorialBackground, mGameManager, TAG);
        }

        ShapeDrawable actionBarBackground = new ShapeDrawable(new RectShape());

        actionBarBackground.getPaint().setColor(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(actionBarBackground);
        }

        // The theme logo replaces the toolbar's up indicator; if decoding it runs out of memory,
        // the up indicator is set to null instead.
        if (mGameManager.currentTheme != null && mGameManager.currentTheme.getLogo() != null) {
            BitmapDrawable bitmapDrawable = null;
            try {
                bitmapDrawable = new BitmapDrawable(getResources(), BitmapFactory.decodeFile(getExternalCacheDir().getAbsolutePath() + "/themes/" + mGameManager.currentTheme.getLogo().getS3Key()));
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(bitmapDrawable);
                }
            } catch (OutOfMemoryError e) {
                Log.d(TAG, "Out of memory trying to load Logo");
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                    getSupportActionBar().setHomeAsUpIndicator(null);
                }
            }
        }

        // Keys are added in the order of the tutorial images, so page position i shows the image
        // for key i.
        if (mGameManager.getCurrentGame().getTutorialObject() != null && mGameManager.getCurrentGame().getTutorialObject().getTutorialImages() != null) {
            for (TutorialAsset asset : mGameManager.getCurrentGame().getTutorialObject().getTutorialImages()) {
                s3Keys.add(asset.getS3Key());
            }
        }
    }

    /**
     * Shows the done or continue button.
     * Used by both an automated and manual trigger. The automated is when the user has reached the
     * end of the tutorial images and the manual is when there is only one tutorial image.
     */
    public void showCloseOrContinueBtn() {
        doneButton.setVisibility(View.VISIBLE);
    }

    /**
     * Bound to the done button, which stays invisible until showCloseOrContinueBtn runs.
     */
    public void doneClicked(View v) {
        // After a join, the main menu is started before this screen finishes; the rolling start
        // time is set only on a first join, never when the IS_REJOIN extra is true.
        if (onGameJoined) {
            startActivity(new Intent(this, MainMenuActivity.class));
            //If this the first time, we will set the rolling game start time
            if (!isRejoin) {
                setRollingStartTimeToNow();
            }
            finish();
        } else {
            finish();
        }
    }

    public void setRollingStartTimeToNow() {
        // A game counts as rolling only when its play duration in minutes is above zero; otherwise
        // no start time is stored.
        boolean isGameTimeRollingGame = mGameManager.getCurrentGame().getGamePlayDurationMinutes() > 0;
        if (isGameTimeRollingGame) {
            mGameManager.setRollingGameStartTime(CommonUtils.dateToString(new Date()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The list is static and outlives the activity, so clearing it here keeps one tutorial's
        // keys from being added to again on the next opening.
        s3Keys.clear();
    }

    @Override
    public void onBackPressed() {
        //Back navigation is disabled on this screen
    }

    /**
     * Supplies one page per tutorial image; each fragment gets its position and the full key list,
     * and picks its own key by position.
     */
    class TutoriaPagerAdapter extends FragmentStatePagerAdapter {

        public TutoriaPagerAdapter(FragmentManager fm) {

            super(fm);
        }

        @Override
        public int getCount() {

            return numberOfImages;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = new TutorialFragment();
            Bundle args = new Bundle();
            args.putInt(TutorialFragment.ARG_OBJECT, position);
            args.putStringArrayList(TutorialFragment.S3_KEYS_LIST, s3Keys);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            // Empty titles leave the tabs linked to the pager without text labels.
            return "";
        }
    }
}
