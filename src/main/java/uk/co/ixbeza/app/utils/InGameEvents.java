/*
 * Queues notices from the game engine in class-wide flags and lists, and turns them into screen
 * alerts when showMessagesIfNeeded is called with an Activity. Every method is static synchronized
 * and locks on the class, so a setter never runs in the middle of a drain. Each drain hands one
 * NotifAlert per raised flag to AlertCallback.passNotifAlertToVM in a fixed order: messages first,
 * low battery last. It clears each flag as it goes, then starts one video popup per queued id.
 * While showing is held off or no Activity is given, everything stays queued. reset empties it
 * all.
 */
package uk.co.ixbeza.app.utils;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.NotifAlert;
import uk.co.ixbeza.app.managers.GameManager;
import uk.co.ixbeza.app.managers.PlayerManager;
import uk.co.ixbeza.app.ui.pre_step.VideoPopupActivity;
import uk.co.ixbeza.app.utils.models.MessageEvent;

/**
 * Game events waiting to be shown to the player. The game engine flags them as they arrive (from
 * any thread); showMessagesIfNeeded turns each into an alert (NotifAlert) for the screen and
 * clears it, unless showing is held off (a task screen is open).
 */
public class InGameEvents {

    /** Sender id that stands for the game managers as a whole. */
    private static final int MANAGER_SENDER_ID = 273562629;

    // Fixed alert ids: a prompt of the same kind is listed once.
    private static final int ID_SHARED_TASK = 1;
    private static final int ID_SCORING = 2;
    /**
     * Grand total reuses the scoring text (event_scoreboards_changed) but has its own id, so both
     * alerts can be listed together.
     */
    private static final int ID_GRAND_TOTAL = 3;
    private static final int ID_TASK_GROUPS_UNLOCKED = 4;
    private static final int ID_TASK_GROUPS_ACTIVATED = 5;
    private static final int ID_YOU_UNLOCKED_TASKS = 6;
    private static final int ID_CAPTAIN_CHANGE = 7;
    private static final int ID_SKIP_HOTSPOTS = 8;
    private static final int ID_MESSAGE_OPTIONS = 9;
    /**
     * The fixed ids stay far below 1000, where per-message ids start, so a message alert never
     * takes the id of a fixed kind.
     */
    private static final int ID_LOW_BATTERY = 10;
    /** Each message gets its own id from here on. */
    private static int nextMessageId = 1000;

    /**
     * Starts true, so events show until a screen holds them off. Only showMessagesIfNeeded reads
     * it; the setters keep queueing either way.
     */
    private static boolean allowedToShowEvents = true;
    /**
     * Gates messageEvents: messages added while this is false wait in the list until a later call
     * sets it and a drain runs.
     */
    private static boolean messagePromptRequired;
    private static final List<MessageEvent> messageEvents = new ArrayList<>();
    /**
     * Names for the shared-task alert, kept without repeats by addSharer and joined into its text.
     */
    private static final List<String> sharers = new ArrayList<>();
    private static boolean sharedTaskReceived;
    private static boolean scoringPromptRequired;
    private static boolean grandTotalPromptRequired;
    private static boolean taskGroupsUnlockedPromptRequired;
    private static boolean taskGroupsActivatedPromptRequired;
    private static boolean youUnlockedTasksPromptRequired;
    private static boolean captainChangePromptRequired;
    private static boolean skipHotspotsPromptRequired;
    private static boolean messageOptionsUpdateRequired;
    private static boolean lowBatteryWarningRequired;
    /**
     * Each entry, repeats included, starts one VideoPopupActivity at the end of a drain, in the
     * order added.
     */
    private static final List<Integer> gameVideoIds = new ArrayList<>();

    /**
     * showMessagesIfNeeded calls passNotifAlertToVM once per alert, on the caller's thread and
     * while the class lock is held. An implementation that blocks waiting on a thread that calls a
     * setter here would deadlock.
     */
    public interface AlertCallback {
        void onShowTasks();

        void showRecipientList(int playerId);

        void passNotifAlertToVM(NotifAlert notifAlert);
    }

    /** Forgets every pending event (the game is left). */
    public static synchronized void reset() {
        // Showing is turned back on too, so a hold left by a task screen does not carry into the
        // next game.
        allowedToShowEvents = true;
        messagePromptRequired = false;
        messageEvents.clear();
        sharers.clear();
        sharedTaskReceived = false;
        scoringPromptRequired = false;
        grandTotalPromptRequired = false;
        taskGroupsUnlockedPromptRequired = false;
        taskGroupsActivatedPromptRequired = false;
        youUnlockedTasksPromptRequired = false;
        captainChangePromptRequired = false;
        skipHotspotsPromptRequired = false;
        messageOptionsUpdateRequired = false;
        lowBatteryWarningRequired = false;
        gameVideoIds.clear();
    }

    /**
     * Events raised while this is false are shown all at once by the first drain after it returns
     * to true.
     */
    public static synchronized void setAllowedToShowEvents(boolean allowed) {
        allowedToShowEvents = allowed;
    }

    /** Nothing to keep: a scheduled message comes as a managers' message, which cannot be answered. */
    public static synchronized void setIsScheduledMessage(boolean scheduled) {
    }

    public static synchronized void setMessagePromptRequired(boolean required) {
        messagePromptRequired = required;
    }

    /**
     * Messages keep arrival order and are shown in that order, each under its own new id.
     */
    public static synchronized void addMessageEvent(MessageEvent messageEvent) {
        messageEvents.add(messageEvent);
    }

    /**
     * The contains check keeps each name once: adding "A", "B", "A" later shows as "A, B".
     */
    public static synchronized void addSharer(String name) {
        if (!sharers.contains(name)) {
            sharers.add(name);
        }
    }

    public static synchronized void setSharedTaskReceived(boolean received) {
        sharedTaskReceived = received;
    }

    public static synchronized void setScoringPromptRequired(boolean required) {
        scoringPromptRequired = required;
    }

    public static synchronized void setGrandTotalPromptRequired(boolean required) {
        grandTotalPromptRequired = required;
    }

    public static synchronized void setTaskGroupsUnlockedPromptRequired(boolean required) {
        taskGroupsUnlockedPromptRequired = required;
    }

    public static synchronized void setTaskGroupsActivatedPromptRequired(boolean required) {
        taskGroupsActivatedPromptRequired = required;
    }

    public static synchronized void setYouUnlockedTasksPromptRequired(boolean required) {
        youUnlockedTasksPromptRequired = required;
    }

    public static synchronized void setCaptainChangePromptRequired(boolean required) {
        captainChangePromptRequired = required;
    }

    public static synchronized void setSkipHotspotsPromptRequired(boolean required) {
        skipHotspotsPromptRequired = required;
    }

    public static synchronized void setMessageOptionsUpdateRequired(boolean required) {
        messageOptionsUpdateRequired = required;
    }

    public static synchronized void setLowBatteryWarningRequired(boolean required) {
        lowBatteryWarningRequired = required;
    }

    /**
     * Callers must pass a non-null id, because it is unboxed to int when the popup is started.
     */
    public static synchronized void addGameVideoId(Integer gameVideoServerId) {
        gameVideoIds.add(gameVideoServerId);
    }

    /**
     * Hands an alert for each pending event to the callback, and opens each newly activated game
     * video. Nothing happens while events are held off.
     */
    public static synchronized void showMessagesIfNeeded(Activity activity, GameManager gameManager, AlertCallback callback) {
        // Returning here clears nothing, so every pending event waits for the next call that has
        // an Activity.
        if (!allowedToShowEvents || activity == null) {
            return;
        }
        // The title and the show-tasks label are translated once per drain and shared by every
        // alert below.
        StringTranslator translator = StringTranslator.getInstance(activity);
        String title = translator.localizedStringForKey(R.string.new_notification, "new_notification", (Object[]) null);
        String showTasks = translator.localizedStringForKey(R.string.button_show_tasks, "button_show_tasks", (Object[]) null);

        if (messagePromptRequired) {
            for (MessageEvent event : messageEvents) {
                // A message from a player can be answered; notices and scheduled messages cannot.
                boolean replyable = event.isAcknowledgement() && event.getSenderId() != null
                        && event.getSenderId() != MANAGER_SENDER_ID
                        && PlayerManager.getPlayerByServerId(activity, event.getSenderId()) != null;
                // The alert list looks the sender up as a player, so others are shown as from the managers.
                int senderId = replyable ? event.getSenderId() : MANAGER_SENDER_ID;
                // nextMessageId++ gives each message a fresh id. Two messages in one drain get,
                // say, 1000 and 1001, and both stay listed. Alerts that cannot be answered get a
                // null button and action.
                callback.passNotifAlertToVM(new NotifAlert(nextMessageId++, senderId, event.getTitle(), event.getMessage(),
                        replyable ? translator.localizedStringForKey(R.string.button_reply, "button_reply", (Object[]) null) : null,
                        replyable ? "reply_to_message" : null));
            }
            // The list and the flag are cleared only after every alert has been handed over. If
            // the callback throws, the same messages are shown again on the next drain.
            messageEvents.clear();
            messagePromptRequired = false;
        }
        if (sharedTaskReceived) {
            // The sharers are passed as one format argument. Sharers "A" and "B" become the single
            // string "A, B" in the alert_task_shared text.
            callback.passNotifAlertToVM(new NotifAlert(ID_SHARED_TASK, MANAGER_SENDER_ID, title,
                    translator.localizedStringForKey(R.string.alert_task_shared, "alert_task_shared", TextUtils.join(", ", sharers)),
                    showTasks, "show_unlocked_tasks"));
            // Cleared together with the flag, so the next shared-task alert names only sharers
            // added after this drain.
            sharers.clear();
            sharedTaskReceived = false;
        }
        if (scoringPromptRequired) {
            callback.passNotifAlertToVM(alert(translator, ID_SCORING, title, R.string.event_scoreboards_changed, "event_scoreboards_changed"));
            scoringPromptRequired = false;
        }
        if (grandTotalPromptRequired) {
            callback.passNotifAlertToVM(alert(translator, ID_GRAND_TOTAL, title, R.string.event_scoreboards_changed, "event_scoreboards_changed"));
            grandTotalPromptRequired = false;
        }
        if (taskGroupsUnlockedPromptRequired) {
            callback.passNotifAlertToVM(alert(translator, ID_TASK_GROUPS_UNLOCKED, title, R.string.alert_task_groups_unlocked, "alert_task_groups_unlocked", showTasks, "show_unlocked_tasks"));
            taskGroupsUnlockedPromptRequired = false;
        }
        if (taskGroupsActivatedPromptRequired) {
            callback.passNotifAlertToVM(alert(translator, ID_TASK_GROUPS_ACTIVATED, title, R.string.alert_task_groups_activated, "alert_task_groups_activated", showTasks, "show_unlocked_tasks"));
            taskGroupsActivatedPromptRequired = false;
        }
        if (youUnlockedTasksPromptRequired) {
            callback.passNotifAlertToVM(alert(translator, ID_YOU_UNLOCKED_TASKS, title, R.string.alert_you_unlocked_tasks, "alert_you_unlocked_tasks", showTasks, "show_unlocked_tasks"));
            youUnlockedTasksPromptRequired = false;
        }
        if (captainChangePromptRequired) {
            callback.passNotifAlertToVM(alert(translator, ID_CAPTAIN_CHANGE, title, R.string.alert_captain_changed, "alert_captain_changed"));
            captainChangePromptRequired = false;
        }
        if (skipHotspotsPromptRequired) {
            // Whether the enable or the disable text is used depends on gameManager's state at
            // drain time, not when the flag was set. gameManager is read only here, so it must be
            // non-null whenever this flag can be set.
            callback.passNotifAlertToVM(gameManager.isSkipHotspotsAllowed()
                    ? alert(translator, ID_SKIP_HOTSPOTS, title, R.string.gm_action_enable_skip_hotspots_message, "gm_action_enable_skip_hotspots_message")
                    : alert(translator, ID_SKIP_HOTSPOTS, title, R.string.gm_action_disable_skip_hotspots_message, "gm_action_disable_skip_hotspots_message"));
            skipHotspotsPromptRequired = false;
        }
        if (messageOptionsUpdateRequired) {
            callback.passNotifAlertToVM(alert(translator, ID_MESSAGE_OPTIONS, title, R.string.alert_messaging_options_updated, "alert_messaging_options_updated"));
            messageOptionsUpdateRequired = false;
        }
        if (lowBatteryWarningRequired) {
            // Built directly rather than through alert(): the button label comes from
            // transfer_title and it gets its own "start_device_transfer" action.
            callback.passNotifAlertToVM(new NotifAlert(ID_LOW_BATTERY, MANAGER_SENDER_ID, title,
                    translator.localizedStringForKey(R.string.alert_low_battery, "alert_low_battery", (Object[]) null),
                    translator.localizedStringForKey(R.string.transfer_title, "transfer_title", (Object[]) null),
                    "start_device_transfer"));
            lowBatteryWarningRequired = false;
        }
        // Videos open only after every alert has been passed on. ON_JOIN false marks them as
        // opened in-game.
        for (Integer gameVideoServerId : gameVideoIds) {
            activity.startActivity(new Intent(activity, VideoPopupActivity.class)
                    .putExtra("gameVideoServerId", (int) gameVideoServerId)
                    .putExtra(VideoPopupActivity.ON_JOIN, false));
        }
        gameVideoIds.clear();
    }

    /**
     * Gives an alert with no button, since both the button text and the action are null.
     */
    private static NotifAlert alert(StringTranslator translator, int id, String title, int messageRes, String messageKey) {
        return alert(translator, id, title, messageRes, messageKey, null, null);
    }

    /**
     * Every helper alert is from MANAGER_SENDER_ID and has its text translated with no format
     * arguments.
     */
    private static NotifAlert alert(StringTranslator translator, int id, String title, int messageRes, String messageKey, String button, String action) {
        return new NotifAlert(id, MANAGER_SENDER_ID, title, translator.localizedStringForKey(messageRes, messageKey, (Object[]) null), button, action);
    }
}
