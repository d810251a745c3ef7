/*
 * Holds the notification alerts waiting to be shown and publishes them through LiveData. Alerts
 * whose action type is "start_device_transfer" are added and posted at once. Other alerts are
 * added only if no held alert has the same unique ID, and they are posted only after
 * setCoachmarksAsFinished() has been called. Removal by ID and clearing both post the updated list
 * right away, whatever the coachmark state.
 */
package uk.co.ixbeza.app.viewmodels;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.ArrayList;

import uk.co.ixbeza.app.data.NotifAlert;

public class NotifAlertViewModel extends ViewModel {
    private static final String TAG = "NotifAlertViewModel";
    /**
     * Each post passes notifAlertList itself as the value, so observers receive the same list
     * object this class keeps changing.
     */
    private MutableLiveData<ArrayList<NotifAlert>> notifAlertLiveList;
    private ArrayList<NotifAlert> notifAlertList;
    /**
     * Until this is true, alerts that are not device transfers are only collected, not posted.
     */
    private boolean coachmarksFinished;

    public NotifAlertViewModel() {
        notifAlertLiveList = new MutableLiveData<>();
        notifAlertList = new ArrayList<>();
        coachmarksFinished = false;
        if (notifAlertList.size() > 0) {
            notifAlertList.clear();
        }
    }

    public MutableLiveData<ArrayList<NotifAlert>> getNotifsList() {
        if (notifAlertLiveList == null) {
            notifAlertLiveList = new MutableLiveData<>();
        }

        return notifAlertLiveList;
    }

    public void postNotifAlert(NotifAlert notifAlert) {

        ArrayList<NotifAlert> thisList = notifAlertList;

        // Device transfer alerts skip the duplicate-ID check, so the same ID can be held twice. If
        // coachmarks are already finished, the list is posted a second time below.
        if (notifAlert.getNotifAlertActionType() != null && notifAlert.getNotifAlertActionType().equals("start_device_transfer")) {
            // device transfer alerts are always added and posted straight away
            notifAlertList.add(notifAlert);
            notifAlertLiveList.postValue(notifAlertList);
        } else if (thisList.size() > 0) {

            // For example, if an alert with ID 5 is held, posting another alert with ID 5 is
            // silently dropped.
            boolean notExistingAlertId = true;
            for (NotifAlert currentAlert: thisList) {
                if (currentAlert.getUniqueID() == notifAlert.getUniqueID()) {
                    notExistingAlertId = false;
                    break;
                }
            }

            if (notExistingAlertId) {
                notifAlertList.add(notifAlert);
            }
        } else {
            notifAlertList.add(notifAlert);
        }

        if (coachmarksFinished) {
            notifAlertLiveList.postValue(notifAlertList);
        }
    }

    /**
     * Flushes any alerts gathered while the coachmarks were showing. When the list is empty,
     * nothing is posted.
     */
    public void setCoachmarksAsFinished() {
        coachmarksFinished = true;

        if (notifAlertList.size() > 0) {
            notifAlertLiveList.postValue(notifAlertList);
        }
    }

    public void removeNotifAlert(int alertID) {

        ArrayList<NotifAlert> thisList = notifAlertList;
        // Matches are collected first because removing from notifAlertList inside its own for-each
        // loop would throw ConcurrentModificationException. Every alert with the ID is removed,
        // and the list is posted even when nothing matched.
        ArrayList<NotifAlert> removeList = new ArrayList<>();
        for (NotifAlert alert : thisList) {
            if (alert.getUniqueID() == alertID) {
                removeList.add(alert);
            }
        }

        notifAlertList.removeAll(removeList);
        notifAlertLiveList.postValue(notifAlertList);
    }

    public void removeAllNotifAlerts() {

        notifAlertList.clear();
        notifAlertLiveList.postValue(notifAlertList);
    }
}
