/*
 * Binds leaderboard rows from a cursor into the leaderboard_item layout, one team per row. For
 * each row, bindView reads the team's columns and walks back through earlier cursor rows to work
 * out a rank that ties share. It then styles the row by whether it is the local team and by the
 * current player's role, taken from GameManager. Managers and admins see the rank, and managers
 * also see battery level, rejoin PIN and the edit-points icon. Scores are shown or masked as game
 * settings say, the local team always sees its own points, and team images load asynchronously
 * through LeaderboardBitmapWorkerTask.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.zzunused.FontHelper;

public class LeaderboardCursorAdapter extends CursorAdapter {

    // Inflater for row layout
    private LayoutInflater inflater;
    /**
     * Singleton whose current player, game and theme are read afresh on every bind, so rows pick
     * up role or theme changes once they are rebound.
     */
    private GameManager mGameManager;

    public LeaderboardCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context,cursor, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGameManager = GameManager.getInstance(context);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.leaderboard_item, null);
    }

    @Override
    public int getCount() {

        return super.getCount();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Values are read by column name through CommonUtils helpers, so the cursor must carry
        // local, name, s3_key, device_battery, rejoin_pin and points columns.
        boolean localTeam = CommonUtils.getBoolean(cursor,"local");

        String name = CommonUtils.getString(cursor,"name");
        String image = CommonUtils.getString(cursor,"s3_key");
        String device_battery = CommonUtils.getString(cursor, "device_battery");
        String rejoin_pin = CommonUtils.getString(cursor, "rejoin_pin");

        View rlLeaderboardRow = view.findViewById(R.id.rl_leadboard_row);
        View llScoreZone = view.findViewById(R.id.llScoreZone);
        TextView txtUnits = (TextView) view.findViewById(R.id.txtUnits);
        TextView txtRank = (TextView) view.findViewById(R.id.overallPositionTv);
        ImageView editPointsIcon = (ImageView)view.findViewById(R.id.edit_points_iv);

        // Rows with the same points share the rank of the first row with those points. With
        // points 50, 40, 40, 40 the rows show #1, #2, #2, #2.
        int pos = cursor.getPosition();
        int points = CommonUtils.getInteger(cursor,"points");
        int rankPos = pos;
        // Only adjacent rows are compared, so ties share a rank only when equal points sit next to
        // each other, as they do in a points-sorted cursor. The scan moves the shared cursor,
        // which is why the position is saved first.
        while (rankPos > 0 && cursor.moveToPosition(rankPos - 1)) {
            int previousEntryPoints = CommonUtils.getInteger(cursor,"points");
            if (previousEntryPoints != points)
                break;
            rankPos--;
        }
        // Moves the cursor back to this row. The adapter expects the cursor to stay on the row
        // it is binding.
        cursor.moveToPosition(pos);

        if (mGameManager.getCurrentPlayer().isManager() || mGameManager.getCurrentPlayer().isAdmin()) {
            txtRank.setVisibility(View.VISIBLE);
            txtRank.setText("#"+(rankPos + 1));
        } else
            txtRank.setVisibility(View.GONE);

        // The local team's row takes the theme primary colour when that colour is dark. For a
        // light theme colour it uses black with a light grey score zone instead, and either way
        // the score zone is then faded to alpha 90 of 255.
        if (localTeam) {
            if (CommonUtils.isColorDark(Color.parseColor(mGameManager.currentTheme.getPrimaryColour()))) {
                rlLeaderboardRow.setBackgroundColor(Color.parseColor(GameManager.getInstance(context).currentTheme.getPrimaryColour()));
                llScoreZone.setBackgroundColor(Color.parseColor(GameManager.getInstance(context).currentTheme.getPrimaryColour()));
            } else {
                rlLeaderboardRow.setBackgroundColor(context.getResources().getColor(R.color.black));
                llScoreZone.setBackgroundColor(context.getResources().getColor(R.color.light_grey_background));
            }
            llScoreZone.getBackground().setAlpha(90);
        } else {
            rlLeaderboardRow.setBackgroundColor(context.getResources().getColor(R.color.white));
            llScoreZone.setBackgroundColor(context.getResources().getColor(R.color.score_zone));
        }
        // Applied to the colour drawable that setBackgroundColor just created, so every row
        // background, local or not, ends at alpha 41 of 255.
        rlLeaderboardRow.getBackground().setAlpha(41);

        TextView pointsTV = (TextView)view.findViewById(R.id.txtScore);
        // Points are visible when game user scores are enabled and the scoreboard flag is
        // explicitly false, or to a manager, and a null flag counts as disabled. Otherwise the
        // score is masked as ??? with the plural unit.
        if ((mGameManager.isShowGameUserScores() && (mGameManager.getCurrentGame().getDisableScoreboard() != null && !mGameManager.getCurrentGame().getDisableScoreboard())) || mGameManager.getCurrentPlayer().isManager()) {
            pointsTV.setText(String.valueOf(points));
            // Exactly 1 takes the singular unit, while 0 and every other value use the plural.
            if (points == 1) {
                txtUnits.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_singular, "scoreboard_points_singular", (Object[]) null));
            } else {
                txtUnits.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_plural, "scoreboard_points_plural", (Object[]) null));
            }
        } else {
            pointsTV.setText("???");
            txtUnits.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_plural, "scoreboard_points_plural", (Object[]) null));
        }

        // Runs after the visibility check so the local team always sees its own score, overriding
        // the ??? mask.
        if (localTeam) {
            pointsTV.setText(String.valueOf(points));

            if (points == 1) {
                txtUnits.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_singular, "scoreboard_points_singular", (Object[]) null));
            } else {
                txtUnits.setText(StringTranslator.getInstance(context).localizedStringForKey(R.string.scoreboard_points_plural, "scoreboard_points_plural", (Object[]) null));
            }
        }
        pointsTV.setTypeface(FontHelper.getMiniBoldTypeFace(context));
        txtUnits.setTypeface(FontHelper.getMiniRegularTypeFace(context));

        TextView nameText = (TextView)view.findViewById(R.id.txtTeamName);
        nameText.setText(name);
        nameText.setTypeface(FontHelper.getMiniRegularTypeFace(context));

        ImageView imageView = (ImageView)view.findViewById(R.id.imgTeamImage);

        // A non-empty key is looked up under game in the external cache directory. The local team
        // without a key falls back to the path stored under TEAM_IMAGE_FILE, which defaults to an
        // empty string, and other teams get the stock image.
        if (!TextUtils.isEmpty(image)) {
            final String path = context.getExternalCacheDir().getAbsolutePath() + "/game/" + image;
            LeaderboardBitmapWorkerTask downloader = new LeaderboardBitmapWorkerTask(imageView);
            downloader.execute(path);
        } else {
            if (localTeam) {
                SharedPreferences prefs = context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
                String teamImageFile = prefs.getString("TEAM_IMAGE_FILE", "");

                LeaderboardBitmapWorkerTask downloader = new LeaderboardBitmapWorkerTask(imageView);
                downloader.execute(teamImageFile);
            } else {
                imageView.setImageResource(R.drawable.image_team_rank);
            }
        }

        TextView txtBatteryLevel = (TextView)view.findViewById(R.id.txtBatteryLevel);
        // Both strings are built before the role checks, even when their views end up hidden.
        String batteryLevel = StringTranslator.getInstance(context).localizedStringForKey(R.string.battery_label, "battery_label", device_battery);
        TextView txtRejoinPin =(TextView)view.findViewById(R.id.txtRejoinPin);
        String rejoinPin = StringTranslator.getInstance(context).localizedStringForKey(R.string.team_info_rejoin_pin, "team_info_rejoin_pin", rejoin_pin);
        if (mGameManager.getCurrentPlayer().isManager() && device_battery != null) {
            txtBatteryLevel.setVisibility(View.VISIBLE);
            txtBatteryLevel.setText(batteryLevel);
            editPointsIcon.setVisibility(View.VISIBLE);
        } else {
            txtBatteryLevel.setVisibility(View.GONE);
            editPointsIcon.setVisibility(View.GONE);
        }
        // This block runs last, so it decides the edit icon's final visibility: shown for any
        // manager and hidden for everyone else, whatever the battery check set.
        if (mGameManager.getCurrentPlayer().isManager()) {
            txtRejoinPin.setVisibility(View.VISIBLE);
            txtRejoinPin.setText(rejoinPin);
            editPointsIcon.setVisibility(View.VISIBLE);
        } else {
            txtRejoinPin.setVisibility(View.GONE);
            editPointsIcon.setVisibility(View.GONE);
        }
    }
}
