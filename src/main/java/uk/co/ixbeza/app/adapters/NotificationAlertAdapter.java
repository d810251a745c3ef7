/*
 * Shows in-app notification alerts in a RecyclerView that either collapses to one summary card or
 * expands to one card per alert, switched by expandOrCollapse. When collapsed with more than one
 * alert, the card shows the alert count and an action that asks the listener to expand. An
 * expanded card shows the alert's title, its message, an optional action styled by action type,
 * and a dismiss cross. Every user action is passed back through NotificationAlertListener rather
 * than handled here. setData refills the list in place, redraws, and asks the listener to adjust
 * the sticky header.
 */
package uk.co.ixbeza.app.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.utils.LeaderboardBitmapWorkerTask;
import uk.co.ixbeza.app.utils.StringTranslator;

public class NotificationAlertAdapter extends RecyclerView.Adapter<NotificationAlertAdapter.ViewHolder> {

    /**
     * The list given to the constructor is kept as is, so setData clears and refills that same
     * object.
     */
    private ArrayList<NotifAlert> mNotifAlertArrayList;
    private Context mContext;
    private NotificationAlertListener mListener;
    /**
     * Starts false, so the adapter opens collapsed.
     */
    private boolean isExpanded;

    public NotificationAlertAdapter(Context mContext, ArrayList<NotifAlert> mNotifAlertArrayList, NotificationAlertListener mListener) {
        this.mContext = mContext;
        this.mNotifAlertArrayList = mNotifAlertArrayList;
        this.mListener = mListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_alert_item, parent, false);
        return new ViewHolder(view, mContext);
    }

    public void onBindViewHolder(final ViewHolder holder, int position) {
        final GameManager gameManager = GameManager.getInstance(mContext);

        // The theme's primary colour string is parsed here; Color.parseColor throws
        // IllegalArgumentException if it cannot parse the string. The colour is used for the
        // stripe and action text.
        int colorPrimary = Color.parseColor(GameManager.getInstance(mContext).currentTheme.getPrimaryColour());
        holder.horizontalStripe.setBackgroundColor(colorPrimary);

        int notActionableColor = Color.parseColor("#cc0000");
        int greyColor = Color.parseColor("#545454");
        boolean sentByManager = false;

        //check if its manager
        if (mNotifAlertArrayList.get(position).getSenderId() == 273562629) {
            sentByManager = true;
        } else {
            sentByManager = PlayerManager.getPlayerByServerId(mContext, mNotifAlertArrayList.get(position).getSenderId()).isManager();
        }



        // if the alert is NOT EXPANDED
        if (!isExpanded && mNotifAlertArrayList.size() != 1) {

            holder.alertTitle.setText(StringTranslator.getInstance(mContext).localizedStringForKey(R.string.new_notifications, "new_notifications", mNotifAlertArrayList.size()));

            // alertMessage is "gone"
            holder.alertMessage.setVisibility(View.GONE);

            holder.alertAction.setVisibility(View.VISIBLE);
            holder.alertAction.setText(
                    StringTranslator.getInstance(mContext).localizedStringForKey(R.string.grouped_notifications_action, "grouped_notifications_action", (Object[]) null));
            holder.alertAction.setTextColor(colorPrimary);
            holder.alertTitle.setTextColor(mContext.getResources().getColor(R.color.dark_grey_text));
            holder.alertBellImage.setColorFilter(greyColor);

            holder.alertAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // expand the alerts
                    mListener.expandAndCollapseNotifications();
                }
            });

            // Each branch sets the sender image and cross visibility itself, because holders are
            // recycled between the summary and the full cards.
            holder.senderImage.setVisibility(View.GONE);
            holder.alertCross.setVisibility(View.GONE);

            // if the alert is EXPANDED
        } else {

            final NotifAlert notifAlert = mNotifAlertArrayList.get(position);

            holder.alertTitle.setText(notifAlert.getNotifAlertTitle());
            holder.alertMessage.setVisibility(View.VISIBLE);
            holder.alertMessage.setText(notifAlert.getNotifAlertMessage());

            // if there is an action
            if (notifAlert.getNotifAlertAction() != null) {

                if ("reply_to_message".equals(notifAlert.getNotifAlertActionType())) {
                    holder.alertAction.setText(notifAlert.getNotifAlertAction());

                    // For reply actions, the messaging option and the sender's role decide whether
                    // the reply shows. "team_only" and "gm messaging removed" show it only for
                    // non-manager senders, "gm_only" and "team messaging removed" only for manager
                    // senders, "disabled" hides it and "all" shows it. Any other value changes
                    // nothing here.
                    switch (gameManager.getMessagingOption()) {
                        case "disabled":
                            holder.alertAction.setVisibility(View.GONE);
                            break;
                        case "team_only":
                            if (sentByManager) {
                                holder.alertAction.setVisibility(View.GONE);
                            } else {
                                holder.alertAction.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "gm_only":
                            if (sentByManager) {
                                holder.alertAction.setVisibility(View.VISIBLE);
                            } else {
                                holder.alertAction.setVisibility(View.GONE);
                            }
                            break;
                        case "gm messaging removed":
                            if (sentByManager) {
                                holder.alertAction.setVisibility(View.GONE);
                            } else {
                                holder.alertAction.setVisibility(View.VISIBLE);
                            }
                            break;
                        case "team messaging removed":
                            if (sentByManager) {
                                holder.alertAction.setVisibility(View.VISIBLE);
                            } else {
                                holder.alertAction.setVisibility(View.GONE);
                            }
                            break;
                        case "all":
                            holder.alertAction.setVisibility(View.VISIBLE);
                            break;
                    }

                    // For a non-manager sender, the avatar loads from the cached S3 file or falls
                    // back to the team placeholder; a manager sender always gets the manager
                    // placeholder.
                    holder.senderImage.setVisibility(View.VISIBLE);
                    if (!sentByManager) {
                        String s3Key = PlayerManager.getPlayerByServerId(mContext, notifAlert.getSenderId()).getS3Key();

                        if (!TextUtils.isEmpty(s3Key)) {
                            LeaderboardBitmapWorkerTask task = new LeaderboardBitmapWorkerTask(holder.senderImage);
                            task.execute(mContext.getExternalCacheDir().getAbsolutePath() + "/game/" + s3Key);
                        } else {
                            holder.senderImage.setImageResource(R.drawable.image_team_notifs);

                        }
                    } else {
                        holder.senderImage.setImageResource(R.drawable.image_manager_notifs);
                    }
                } else {
                    holder.senderImage.setVisibility(View.GONE);
                    holder.alertAction.setVisibility(View.VISIBLE);
                    holder.alertAction.setText(notifAlert.getNotifAlertAction());
                }

                // A device-transfer alert turns the action, stripe, title and bell dark red; every
                // other action resets them to the theme colours, which clears any red left on a
                // recycled holder.
                if ("start_device_transfer".equals(notifAlert.getNotifAlertActionType())) {
                    holder.alertAction.setTextColor(mContext.getResources().getColor(R.color.dark_red));
                    holder.horizontalStripe.setBackgroundColor(mContext.getResources().getColor(R.color.dark_red));
                    holder.alertTitle.setTextColor(mContext.getResources().getColor(R.color.dark_red));;
                    holder.alertBellImage.setColorFilter(notActionableColor);
                } else {
                    holder.alertAction.setTextColor(colorPrimary);
                    holder.horizontalStripe.setBackgroundColor(colorPrimary);
                    holder.alertTitle.setTextColor(mContext.getResources().getColor(R.color.dark_grey_text));
                    holder.alertBellImage.setColorFilter(greyColor);
                }

                // The click reads the alert at the holder's current adapter position instead of
                // the bound position, so it still finds the right item after inserts or removals;
                // NO_POSITION means the item is gone or layout is pending, and the click is
                // ignored.
                holder.alertAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int adapterPosition = holder.getAdapterPosition();
                        if (adapterPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        mListener.actionNotificationAlert(mNotifAlertArrayList.get(adapterPosition).getSenderId(), mNotifAlertArrayList.get(adapterPosition).getNotifAlertActionType());
                    }
                });
                // else (if there is no action)
            } else {
                // With no action, the action text is hidden, and the stripe keeps the primary
                // colour set at the top of this method.
                holder.alertAction.setVisibility(View.GONE);
                holder.alertTitle.setTextColor(mContext.getResources().getColor(R.color.dark_grey_text));
                holder.alertBellImage.setColorFilter(greyColor);
            }

            holder.alertCross.setVisibility(View.VISIBLE);
            // The cross passes the alert's unique id, not its sender id, to the listener for
            // deletion.
            holder.alertCross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION) {
                        mListener.deleteNotificationAlert(mNotifAlertArrayList.get(holder.getAdapterPosition()).getUniqueID());
                    }
                }
            });

        }
        // The whole card toggles expansion only when collapsed with more than one alert; otherwise
        // the listener is cleared so a recycled card does not keep it.
        if (!isExpanded && mNotifAlertArrayList.size() > 1) {
            holder.wrapper.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mListener.expandAndCollapseNotifications();
                }
            });
        } else {
            holder.wrapper.setOnClickListener(null);
        }
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 items, a collapsed list gives 1 whatever its size, and an expanded
        // list gives every alert.
        if (mNotifAlertArrayList.size() > 0) {
            return isExpanded ? mNotifAlertArrayList.size() : 1;
        }
        return 0;
    }

    /**
     * After the swap the listener may reposition the header, because the card count can change.
     */
    public void setData(ArrayList<NotifAlert> data) {
        mNotifAlertArrayList.clear();
        mNotifAlertArrayList.addAll(data);
        notifyDataSetChanged();
        mListener.stickHeaderTopIfNecc();
    }

    /**
     * Only flips the flag and redraws; the item count and each card's branch follow from it.
     */
    public void expandOrCollapse(boolean expand) {
        isExpanded = expand;
        notifyDataSetChanged();
    }

    /**
     * The position indexes the full alert list, so while collapsed only 0 maps to the card on
     * screen.
     */
    public int getNotifAlertIdFromPosition(int position) {
        return mNotifAlertArrayList.get(position).getUniqueID();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        private CardView wrapper;
        private TextView alertTitle;
        private TextView alertMessage;
        private TextView alertAction;
        private ImageView alertCross;
        private ImageView senderImage;
        private View horizontalStripe;
        private ImageView alertBellImage;

        ViewHolder(View itemView, Context context) {
            super(itemView);

            wrapper = (CardView) itemView.findViewById(R.id.notif_alert_wrapper);
            alertTitle = (TextView) itemView.findViewById(R.id.notif_alert_title);
            alertMessage = (TextView) itemView.findViewById(R.id.notif_alert_message);
            alertAction = (TextView) itemView.findViewById(R.id.notif_alert_action);
            alertCross = (ImageView) itemView.findViewById(R.id.notif_alert_cross);
            senderImage = (ImageView) itemView.findViewById(R.id.sender_image);
            horizontalStripe = (View) itemView.findViewById(R.id.horizontal_stripe);
            alertBellImage = (ImageView) itemView.findViewById(R.id.alert_bell_image);
        }
    }

    /**
     * Callbacks the adapter raises: deletion receives an alert's unique id, the action receives
     * the sender id and action type, and expand/collapse and header adjustment take no arguments.
     */
    public interface NotificationAlertListener {
        void deleteNotificationAlert(int id);

        void actionNotificationAlert(int id, String action);

        void expandAndCollapseNotifications();

        void stickHeaderTopIfNecc();

    }

}
