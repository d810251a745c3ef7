/*
 * Shows the player's message feed and, for managers, a second list of unmarked "submitted"
 * entries. Both lists use a MessagesCursorAdapter fed by raw SQL queries; each query runs on a
 * thread pool and its cursor is swapped in on the UI thread. callRedraws reloads the lists on
 * start and resume, on a local NOTIFICATIONS_UPDATE broadcast, and after the marking screen
 * returns. The cursors are closed on pause. A toggle switches between the two lists and the
 * empty-state text. Tapping a row loads its NotificationEntry and, for unmarked submissions, opens
 * GMMarkChallengeActivity.
 */
package uk.co.ixbeza.app.ui.navdraweroptions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Process;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.sql.SQLException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.adapters.MessagesCursorAdapter;
import uk.co.ixbeza.app.data.db.models.NotificationEntry;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.ui.coachmarks.CoachmarkChain;
import uk.co.ixbeza.app.ui.main.MainMenuActivity;
import uk.co.ixbeza.app.utils.CommonUtils;
import uk.co.ixbeza.app.utils.FirebaseUtils;
import uk.co.ixbeza.app.utils.StringTranslator;
import uk.co.ixbeza.app.utils.ThreadManager;
import uk.co.ixbeza.app.viewmodels.NotifAlertViewModel;

public class MessageListFragment extends Fragment {

    /**
     * Request code for the marking screen; onActivityResult does not check it and redraws for any
     * result.
     */
    private static final int MARK_RESULT = 11;

    private static final String TAG = "MessageListFragment";

    BroadcastReceiver receiver;

    GameManager mGameManager;

    ListView messagesList;
    ListView managerMessagesList;

    ToggleButton toggleMessagesFilter;

    TextView title;

    ImageView newMessage;

    TextView emptyState;

    /**
     * Read only inside onCreateView, so setShowFilteredOnly has to be called before the view is
     * created to have any effect.
     */
    boolean showFilteredOnly = false;

    private SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_list, container, false);

        messagesList = (ListView) view.findViewById(R.id.messagesList);
        managerMessagesList = (ListView) view.findViewById(R.id.managerMessagesList);
        toggleMessagesFilter = (ToggleButton) view.findViewById(R.id.btnToggleMessagesFilter);


        title = (TextView) view.findViewById(R.id.title);
        newMessage = (ImageView) view.findViewById(R.id.newMessage);
        emptyState = (TextView) view.findViewById(R.id.empty);


        // Default title; a manager opened with showFilteredOnly gets it replaced further down.
        title.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.menu_messaging, "menu_messaging", (Object[]) null));

        newMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SendMessageActivity.class);
                startActivity(intent);
            }
        });

        // Checked shows the manager list and hides the general one. The empty-state text appears
        // only when the manager adapter has zero rows. Unchecked restores the general list and
        // always hides the empty state.
        toggleMessagesFilter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    managerMessagesList.setVisibility(View.VISIBLE);

                    CursorAdapter managerAdapter = (CursorAdapter) managerMessagesList.getAdapter();
                    if(managerMessagesList.getVisibility() == View.VISIBLE && managerAdapter.getCount() == 0){
                        emptyState.setVisibility(View.VISIBLE);
                    }else{
                        emptyState.setVisibility(View.GONE);
                    }

                    //Message list becomes hidden when messages are filtered
                    messagesList.setVisibility(View.GONE);
                } else {
                    messagesList.setVisibility(View.VISIBLE);
                    managerMessagesList.setVisibility(View.GONE);
                    emptyState.setVisibility(View.GONE);
                }
            }
        });

        mGameManager = GameManager.getInstance(getActivity());

        // With no current player the fragment gets no view and none of the setup below runs.
        if(mGameManager.getCurrentPlayer() == null){
            return null;
        }

        // A game whose messaging option is "disabled" hides the compose button, unless the player
        // is an admin.
        boolean messagingDisabled = mGameManager.getCurrentGame().getMessagingOption().equals("disabled");

        if(!mGameManager.getCurrentPlayer().isAdmin() && messagingDisabled){
            newMessage.setVisibility(View.GONE);
        }

        // The compose button is also hidden while the manager list is showing and has no rows.
        CursorAdapter adapter = (CursorAdapter) managerMessagesList.getAdapter();
        if((managerMessagesList.getVisibility() == View.VISIBLE && adapter.getCount() == 0)){
            newMessage.setVisibility(View.GONE);
        }

        // The general list is set up for everyone; the second list and its adapter exist only for
        // managers.
        setupNotifications();
        if(mGameManager.getCurrentPlayer().isManager()) {
            setupManagerNotifications();
            // Opens straight on the unmarked-submissions list with its own title. The toggle's
            // checked state is left unchanged.
            if(showFilteredOnly) {
                managerMessagesList.setVisibility(View.VISIBLE);
                messagesList.setVisibility(View.GONE);
                title.setText(StringTranslator.getInstance(getActivity()).localizedStringForKey(R.string.gm_action_score_tasks_button, "gm_action_score_tasks_button", (Object[]) null));
            }
        }

        // The coachmark needs the game's coachmarks to be on, and neither the "shown" flag nor the
        // global "skipped" flag set. Since showSendMessageCoachmark sets the "shown" flag, it
        // appears at most once per install.
        prefs = getActivity().getSharedPreferences("WG_PREFS", Context.MODE_PRIVATE);
        if(mGameManager.getCurrentGame().isCoachmarkEnabled() && !prefs.getBoolean("MESSAGE_COACHMARK_SHOWN", false) && !prefs.getBoolean("COACHMARKS_SKIPPED", false))
            showSendMessageCoachmark();

        return view;
    }

    /**
     * Builds a one-step chain that circles the compose button with a localized hint. When the user
     * moves on, coachmarks are marked finished through NotifAlertViewModel. The flag is saved
     * right after show() so the next view creation skips it.
     */
    public void showSendMessageCoachmark(){
        CoachmarkChain chain = new CoachmarkChain(getActivity(), getActivity(),(MainMenuActivity) getActivity());

        chain.addView(new CoachmarkChain.ViewProperties(newMessage, null, "Circle",
                new CoachmarkChain.Instruction(
                        StringTranslator.getInstance(getActivity()).localizedStringForKey(
                            R.string.coachmarks_send_message, "coachmarks_send_message", (Object[]) null),
                        CoachmarkChain.textPosition.TEXT_MIDDLE),
                new CoachmarkChain.CoachmarkButton(6, CoachmarkChain.buttonPosition.BUTTONS_RIGHT),
                new CoachmarkChain.CoachmarksActionListener() {
                    @Override
                    public void actionToNextCoachMark() {
                        NotifAlertViewModel viewModel = new NotifAlertViewModel();
                        viewModel.setCoachmarksAsFinished();
                    }
                }));

        chain.show();
        prefs.edit().putBoolean("MESSAGE_COACHMARK_SHOWN", true).apply();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        GameManager.getInstance(getActivity()).getDatabaseHelper();

        mGameManager = GameManager.getInstance(getActivity());

        // Stores the broadcast's REDRAW_CALLER extra as a crash-report key, then reloads both
        // lists.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                FirebaseUtils.crashSetString("REDRAW_CALLER", intent.getStringExtra("REDRAW_CALLER"));
                callRedraws();
            }
        };

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered here and unregistered in onStop, so broadcasts refresh the lists only while
        // the fragment is started.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver,
                new IntentFilter("uk.co.ixbeza.app.NOTIFICATIONS_UPDATE"));

        // onResume calls callRedraws again, so a normal start queues two reloads. Each one swaps
        // in a new cursor and closes the one it replaces.
        callRedraws();
    }

    @Override
    public void onResume() {
        super.onResume();

        callRedraws();

        // Repeats the compose-button checks from onCreateView so they are applied again on every
        // resume.
        if(mGameManager.getCurrentPlayer() == null){
            return;
        }

        boolean messagingDisabled = mGameManager.getCurrentGame().getMessagingOption().equals("disabled");

        if(!mGameManager.getCurrentPlayer().isAdmin() && messagingDisabled){
            newMessage.setVisibility(View.GONE);
        }

        CursorAdapter adapter = (CursorAdapter) managerMessagesList.getAdapter();
        if((managerMessagesList.getVisibility() == View.VISIBLE && adapter.getCount() == 0)){
            newMessage.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // Detaches and closes both cursors so none stay open while paused; the callRedraws in
        // onResume loads fresh ones.
        clearCursor((CursorAdapter) messagesList.getAdapter());
        clearCursor((CursorAdapter) managerMessagesList.getAdapter());
        super.onPause();
    }

    /**
     * swapCursor hands back the previous cursor without closing it, so it is closed here. A null
     * adapter, for example on a non-manager's second list, is skipped.
     */
    private void clearCursor(CursorAdapter adapter) {
        if (adapter != null) {
            Cursor oldCursor = adapter.swapCursor(null);

            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }

        }
    }

    @Override
    public void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);

        super.onStop();
    }

    private void setupNotifications() {

        // getActivity is needed below for the adapter, so nothing runs unless the fragment is
        // attached.
        if (!this.isAdded() || this.isDetached()) {
            return;
        }

        // Starts with no cursor; rows appear only once the background query delivered by
        // updateCursorAdapter is swapped in.
        CursorAdapter notifAdapter = new MessagesCursorAdapter(getActivity(), null, false);
        messagesList.setAdapter(notifAdapter);

        updateCursorAdapter(notifAdapter);

        if(mGameManager.getCurrentPlayer() == null){
            return;
        }

        // Only managers get row clicks on the general list; for other players tapping a message
        // does nothing.
        if (mGameManager.getCurrentPlayer().isManager()) {
            messagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Cursor c = (Cursor) messagesList.getAdapter().getItem(position);
                    markChallenge(c);
                }
            });
        }
    }

    private void setupManagerNotifications() {

        if (!this.isAdded() || this.isDetached()) {
            return;
        }

        CursorAdapter notifAdapter = new MessagesCursorAdapter(getActivity(), null, false);
        managerMessagesList.setAdapter(notifAdapter);

        updateManagerCursorAdapter(notifAdapter);

        if (mGameManager.getCurrentPlayer().isManager()) {
            managerMessagesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Cursor c = (Cursor) managerMessagesList.getAdapter().getItem(position);
                    markChallenge(c);
                }
            });
        }
    }

    /**
     * Resolves the tapped manager-list row to its NotificationEntry by the "_id" column. It opens
     * the marking screen for unmarked submissions and logs null or database failures.
     */
    AdapterView.OnItemClickListener managerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Cursor c = (Cursor) managerMessagesList.getAdapter().getItem(position);
            int notificationEntryId = CommonUtils.getInteger(c, "_id");
            try {
                NotificationEntry notificationEntry = (NotificationEntry) mGameManager
                        .getDatabaseHelper().getNotificationEntryDataDao().queryForId(notificationEntryId);
                if (notificationEntry.getVerb().equals("submitted") && !notificationEntry.getMarked()) {
                    Intent intent = new Intent(getActivity(), GMMarkChallengeActivity.class);
                    intent.putExtra("PLAYER_ID", notificationEntry.getActor().getServerId());
                    intent.putExtra("STEP", notificationEntry.getStep().getServerId());
                    intent.putExtra("S3_KEY", notificationEntry.getS3Key());
                    intent.putExtra("NOTIFICATION_ID", notificationEntry.getId());
                    startActivityForResult(intent, MARK_RESULT);
                }
            } catch (NullPointerException e) {
                Log.e(TAG, "Null found on " + notificationEntryId, e);
            } catch (SQLException e) {
                Log.e(TAG, "Getting notification entry " + notificationEntryId, e);
            }

        }
    };

    /**
     * Same lookup as managerClickListener, but it reads the row from the general list, logs each
     * touch, and catches only SQLException.
     */
    AdapterView.OnItemClickListener unfilteredManagerClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            Log.d(TAG, "Touched Notification");

            Cursor c = (Cursor) messagesList.getAdapter().getItem(position);
            int notificationEntryId = CommonUtils.getInteger(c, "_id");

            try {
                NotificationEntry notificationEntry = (NotificationEntry) mGameManager
                        .getDatabaseHelper().getNotificationEntryDataDao().queryForId(notificationEntryId);
                if (notificationEntry.getVerb().equals("submitted") && !notificationEntry.getMarked()) {
                    Intent intent = new Intent(getActivity(), GMMarkChallengeActivity.class);
                    intent.putExtra("PLAYER_ID", notificationEntry.getActor().getServerId());
                    intent.putExtra("STEP", notificationEntry.getStep().getServerId());
                    intent.putExtra("S3_KEY", notificationEntry.getS3Key());
                    intent.putExtra("NOTIFICATION_ID", notificationEntry.getId());
                    startActivityForResult(intent, MARK_RESULT);
                }
            } catch (SQLException e) {
                Log.e(TAG, "Getting notification entry " + notificationEntryId, e);
            }

        }
    };

    /**
     * Reads the row's "_id", loads the entry through the DAO and opens marking only when the verb
     * is "submitted" and it is not yet marked. The extras carry the actor's and step's server ids,
     * the S3 key and the local notification id. A null entry, actor or step ends in the
     * NullPointerException handler, which only logs it.
     */
    public void markChallenge(Cursor c) {
        int notificationEntryId = CommonUtils.getInteger(c, "_id");

        try {
            NotificationEntry notificationEntry = (NotificationEntry) mGameManager
                    .getDatabaseHelper().getNotificationEntryDataDao().queryForId(notificationEntryId);

            if (notificationEntry.getVerb().equals("submitted") && !notificationEntry.getMarked()) {
                Intent intent = new Intent(getActivity(), GMMarkChallengeActivity.class);

                intent.putExtra("PLAYER_ID", notificationEntry.getActor().getServerId());
                intent.putExtra("STEP", notificationEntry.getStep().getServerId());
                intent.putExtra("S3_KEY", notificationEntry.getS3Key());
                intent.putExtra("NOTIFICATION_ID", notificationEntry.getId());

                startActivityForResult(intent, MARK_RESULT);
            }

        } catch (NullPointerException e) {
            Log.e(TAG, "Null found on " + notificationEntryId, e);
        } catch (SQLException e) {
            Log.e(TAG, "Getting notification entry " + notificationEntryId, e);
        }
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);

        callRedraws();
    }

    /****************************************
     * Adapters
     ***************************************/

    private Cursor createNotificationListCursor() {
        // CursorAdapter requires a column named "_id", hence the alias. The LEFT OUTER JOIN keeps
        // notifications with no matching team, leaving their player columns null. Rows come newest
        // first by id.
        SQLiteDatabase db = GameManager.getInstance(getActivity()).getDatabaseHelper().getReadableDatabase();

        // Managers see submissions in the separate list, so their general feed leaves out both
        // "submitted" and "activated". Other players lose only "submitted".
        if (mGameManager.getCurrentPlayer() != null && mGameManager.getCurrentPlayer().isManager()) {

            return db
                    .rawQuery(
                            "SELECT notifications._id _id, verb, message, marked, time, actor_id, teams.name player_name, teams.s3_key player_s3key, teams.local player_local, teams.manager player_manager, teams.tribe_id tribe_id  FROM notifications"
                                    + " LEFT OUTER JOIN teams ON notifications.actor_id = teams._id"
                                    + " WHERE notifications.verb != 'submitted' AND notifications.verb != 'activated' ORDER BY _id desc",
                            new String[0]);
        } else {
            return db
                    .rawQuery(
                            "SELECT notifications._id _id, verb, message, marked, time, actor_id, teams.name player_name, teams.s3_key player_s3key, teams.local player_local, teams.manager player_manager, teams.tribe_id tribe_id  FROM notifications"
                                    + " LEFT OUTER JOIN teams ON notifications.actor_id = teams._id"
                                    + " WHERE notifications.verb != 'submitted' ORDER BY _id desc",
                            new String[0]);
        }

    }

    /**
     * Only unmarked submissions: the verb is bound as a parameter and marked = 0. The same columns
     * and ordering as the general query let the same adapter class render both lists.
     */
    private Cursor createManagerNotificationListCursor() {
        SQLiteDatabase db = GameManager.getInstance(getActivity()).getDatabaseHelper().getReadableDatabase();
        return db
                .rawQuery(
                        "SELECT notifications._id _id, verb, message, marked, time, actor_id, teams.name player_name, teams.s3_key player_s3key, teams.local player_local, teams.manager player_manager, teams.tribe_id tribe_id  FROM notifications"
                                + " LEFT OUTER JOIN teams ON notifications.actor_id = teams._id"
                                + " WHERE verb = ? AND marked = 0 ORDER BY _id desc",
                        new String[]{"submitted"});
    }

    /**
     * The query runs on a pool thread at background priority. The swap is posted back to the UI
     * thread because it touches the ListView and adapter.
     */
    public void updateCursorAdapter(final CursorAdapter noticationAdapter) {

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                final Cursor swapCursor = createNotificationListCursor();

                // A detached fragment has no activity to post to, so the UI update is skipped.
                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        redrawNotifications(swapCursor);
                    }

                });
            }
        });
    }

    /**
     * Swaps the new cursor in, closes the one it replaces, refreshes the list and scrolls back to
     * the top.
     */
    public void redrawNotifications(Cursor swapCursor) {
        if (messagesList != null) {
            CursorAdapter notifAdapter = (CursorAdapter) messagesList.getAdapter();
            Cursor oldCursor = notifAdapter.swapCursor(swapCursor);
            if (oldCursor != null && !oldCursor.isClosed()) {
                oldCursor.close();
            }
            notifAdapter.notifyDataSetChanged();
            messagesList.scrollTo(0, 0);
        }
    }

    /**
     * Same off-thread load-then-post pattern as updateCursorAdapter, for the unmarked-submissions
     * query.
     */
    public void updateManagerCursorAdapter(final CursorAdapter noticationAdapter) {

        ThreadManager.getThreadPoolInstance().execute(new Runnable() {

            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                final Cursor swapCursor = createManagerNotificationListCursor();

                if (getActivity() == null) {
                    return;
                }

                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        redrawManagerNotifications(swapCursor);
                    }

                });
            }
        });
    }

    /**
     * Besides swapping, it recomputes the empty state. For example, marking the last submission
     * returns zero rows, so the empty text shows while the manager list is visible.
     */
    public void redrawManagerNotifications(Cursor swapCursor) {
        CursorAdapter notifAdapter = (CursorAdapter) managerMessagesList.getAdapter();
        Cursor oldCursor = notifAdapter.swapCursor(swapCursor);
        if (oldCursor != null && !oldCursor.isClosed()) {
            oldCursor.close();
        }
        notifAdapter.notifyDataSetChanged();
        managerMessagesList.scrollTo(0, 0);

        if((managerMessagesList.getVisibility() == View.VISIBLE && notifAdapter.getCount() == 0)){
            emptyState.setVisibility(View.VISIBLE);
        }else{
            emptyState.setVisibility(View.GONE);
        }

    }

    // ///////////////
    // GEN METHODS
    // ///////////////

    void callRedraws() {
        // Without a current player nothing reloads. The manager list is reloaded only for
        // managers, the only players whose second list has an adapter.
        if(mGameManager.getCurrentPlayer() == null){
            return;
        }

        CursorAdapter notifAdapter = (CursorAdapter) messagesList.getAdapter();
        this.updateCursorAdapter(notifAdapter);

        if (mGameManager.getCurrentPlayer().isManager()) {
            MessagesCursorAdapter notifManagerAdapter = (MessagesCursorAdapter) managerMessagesList
                    .getAdapter();
            this.updateManagerCursorAdapter(notifManagerAdapter);
        }
    }

    /*
     * Set to show only the unmarked submissions list
     * For manager
     * */
    public void setShowFilteredOnly(boolean showFilteredOnly) {
        // Only sets the flag; the view is not updated until onCreateView runs.
        this.showFilteredOnly = showFilteredOnly;
    }
}
