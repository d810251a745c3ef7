/*
 * Renders each row of a message cursor as a chat bubble: a sent bubble when the row's actor_id
 * equals the current player's id, and a received bubble otherwise. Every row uses the same layout,
 * which holds both halves, and bindView shows one half and hides the other. Each bubble gets its
 * message text, an HH:mm time, a sender name and a round avatar. The avatar's outline colour comes
 * from the sender's tribe, and its picture is loaded in the background or taken from a built-in
 * drawable. The constructor computes the outline width once, and every bind reuses it.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Tribe;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.TribeManager;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;

public class MessagesCursorAdapter extends CursorAdapter {
    private static final String TAG = MessagesCursorAdapter.class.getSimpleName();
    private LayoutInflater inflater;
    /**
     * Outline width in pixels for avatar backgrounds; the constructor replaces the default 2 with
     * a density-scaled value, so on a 3.0-density screen it becomes (int)(6.5) = 6.
     */
    private int strokeWidth = 2;

    public MessagesCursorAdapter(Context context, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2dp converted to pixels, rounded
        strokeWidth = (int) (context.getResources().getDisplayMetrics().density * 2.0F + 0.5F);
    }


    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing a null parent means the layout root's own layout params are not applied; every
        // row inflates the same layout containing both the sent and received halves.
        return inflater.inflate(R.layout.message_item, null);
    }


    /**
     * CursorAdapter recycles views, so each bind sets the visibility of both halves; a view last
     * used for a sent message may now hold a received one.
     */
    public void bindView(View view, Context context, Cursor cursor) {
        GameManager gm = GameManager.getInstance(context);

        if (CommonUtils.getInteger(cursor, "actor_id") == gm.getCurrentPlayer().getId()) {
            view.findViewById(R.id.receivedMessage).setVisibility(View.GONE);
            view.findViewById(R.id.sentMessage).setVisibility(View.VISIBLE);

            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessageSent);
            txtMessage.setText(CommonUtils.getString(cursor, "message"));

            TextView txtTimeSent = (TextView) view.findViewById(R.id.txtTimeSent);
            // The stored time string is parsed by CommonUtils.stringToDate and shown as 24-hour
            // hours and minutes, so a 14:05 timestamp appears as "14:05".
            Date date = CommonUtils.stringToDate(CommonUtils.getString(cursor, "time"));
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            txtTimeSent.setText(format.format(date));

            TextView txtTeamName = (TextView) view.findViewById(R.id.txtTeamNameSent);
            txtTeamName.setText(CommonUtils.getString(cursor, "player_name"));

            ImageView imgTeamImage = (ImageView) view.findViewById(R.id.imgNotifTypeSent);

            // tribe_id stays 0 when reading it throws, which sends the avatar to the plain white
            // outline below.
            int tribeId = 0;

            try {
                tribeId = CommonUtils.getInteger(cursor, "tribe_id");
            } catch (Exception e) {

            }

            // Only non-manager senders with a tribe get a tribe-coloured outline, while managers
            // and senders without a tribe get white; both paths cast the avatar background to
            // GradientDrawable, so the layout must give it one.
            if (tribeId != 0 && !CommonUtils.getBoolean(cursor, "player_manager")) {
                Tribe tribe = TribeManager.getTribeForLocalId(context, tribeId);
                CommonUtils.setTribeStroke((GradientDrawable) imgTeamImage.getBackground(), strokeWidth, tribe);
            } else {
                ((GradientDrawable) imgTeamImage.getBackground()).setStroke(strokeWidth, Color.WHITE);
            }

            // The task is created up front but runs only in the first two branches; the fallback
            // sets a drawable directly.
            LeaderboardBitmapWorkerTask task = new LeaderboardBitmapWorkerTask(imgTeamImage);

            String s3Key = CommonUtils.getString(cursor, "player_s3key");
            boolean islocal = CommonUtils.getBoolean(cursor, "player_local");

            // Image source priority: first a cached file named by the S3 key under the external
            // cache "game" folder, then, for a local player, the team image path saved in shared
            // preferences, then a placeholder chosen by whether the sender is a manager.
            if (!TextUtils.isEmpty(s3Key)) {
                task.execute(context.getExternalCacheDir().getAbsolutePath() + "/game/" + s3Key);
            } else if (islocal) {
                task.execute(context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).getString("TEAM_IMAGE_FILE", ""));
            } else {
                if (CommonUtils.getBoolean(cursor, "player_manager")) {
                    imgTeamImage.setImageResource(R.drawable.image_manager_notifs);
                } else {
                    imgTeamImage.setImageResource(R.drawable.image_team_notifs);
                }
            }
        } else {
            view.findViewById(R.id.receivedMessage).setVisibility(View.VISIBLE);
            view.findViewById(R.id.sentMessage).setVisibility(View.GONE);

            TextView txtMessage = (TextView) view.findViewById(R.id.txtMessage);
            String verb = CommonUtils.getString(cursor, "verb");
            String message = CommonUtils.getString(cursor, "message");
            ImageView imgMarker = (ImageView) view.findViewById(R.id.imgMarker);
            // The marker is hidden on every bind so a recycled view cannot keep one from an
            // earlier row; it is shown only for "submitted" messages when the current player is a
            // manager, with the done or pending image chosen by the marked column.
            imgMarker.setVisibility(View.GONE);
            txtMessage.setText(message);
            if ("submitted".equals(verb) && gm.getCurrentPlayer().isManager()) {
                imgMarker.setVisibility(View.VISIBLE);
                if (CommonUtils.getBoolean(cursor, "marked")) {
                    imgMarker.setImageResource(R.drawable.btn_markscore_done);
                } else {
                    imgMarker.setImageResource(R.drawable.btn_markscore_tbc);
                }
            }

            TextView txtTime = (TextView) view.findViewById(R.id.txtTime);
            Date date = CommonUtils.stringToDate(CommonUtils.getString(cursor, "time"));
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            txtTime.setText(format.format(date));

            // A received row with a sender name gets the same outline and image rules as a sent
            // row.
            String name = CommonUtils.getString(cursor, "player_name");
            if (!TextUtils.isEmpty(name)) {
                TextView txtTeamName = (TextView) view.findViewById(R.id.txtTeamName);

                txtTeamName.setText(name);
                ImageView imgTeamImage = (ImageView) view.findViewById(R.id.imgTeamImage);
                int tribeId = 0;

                try {
                    tribeId = CommonUtils.getInteger(cursor, "tribe_id");
                } catch (Exception e) {

                }

                if (tribeId != 0 && !CommonUtils.getBoolean(cursor, "player_manager")) {
                    Tribe tribe = TribeManager.getTribeForLocalId(context, tribeId);
                    CommonUtils.setTribeStroke((GradientDrawable) imgTeamImage.getBackground(), strokeWidth, tribe);
                } else {
                    ((GradientDrawable) imgTeamImage.getBackground()).setStroke(strokeWidth, Color.WHITE);
                }

                LeaderboardBitmapWorkerTask task = new LeaderboardBitmapWorkerTask(imgTeamImage);

                String s3Key = CommonUtils.getString(cursor, "player_s3key");
                boolean islocal = CommonUtils.getBoolean(cursor, "player_local");

                if (!TextUtils.isEmpty(s3Key)) {
                    task.execute(context.getExternalCacheDir().getAbsolutePath() + "/game/" + s3Key);
                } else if (islocal) {
                    task.execute(context.getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE).getString("TEAM_IMAGE_FILE", ""));
                } else {
                    if (CommonUtils.getBoolean(cursor, "player_manager")) {
                        imgTeamImage.setImageResource(R.drawable.image_manager_notifs);
                    } else {
                        imgTeamImage.setImageResource(R.drawable.image_team_notifs);
                    }
                }
            } else {
                // With an empty sender name the row is labelled "Game Master" and shows the
                // manager image, with no outline change or background load.
                TextView txtTeamName = (TextView) view.findViewById(R.id.txtTeamName);
                txtTeamName.setText("Game Master");
                ImageView imgTeamImage = (ImageView) view.findViewById(R.id.imgTeamImage);
                imgTeamImage.setImageResource(R.drawable.image_manager_notifs);

                Log.e(TAG, "Actor is null");
            }
        }
    }
}
