/*
 * Thin static wrappers over Firebase Crashlytics, Cloud Messaging topics and Analytics. The five
 * crash-reporting wrappers are synchronized on the class, so they run one at a time across
 * threads; the messaging and analytics helpers are not.
 */
package uk.co.ixbeza.app.utils;

import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;

public class FirebaseUtils {
    public synchronized static void crashLogException(Throwable t) {
        FirebaseCrashlytics.getInstance().recordException(t);
    }

    /**
     * Adds a breadcrumb that is attached to the next crash or non-fatal report, not a report of
     * its own.
     */
    public synchronized static void crashLogMessage(String s) {
        FirebaseCrashlytics.getInstance().log(s);
    }

    public synchronized static void crashSetString(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }


    public synchronized static void crashSetInt(String key, int value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    public synchronized static void crashSetBool(String key, boolean value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }


    /**
     * Game 42 and user 7 give topics "game_42" and "user_7"; the returned subscription tasks are
     * not observed.
     */
    public static void joinPushChannelForGame(int gameCode, int userId) {
        FirebaseMessaging.getInstance().subscribeToTopic("game_" + String.valueOf(gameCode));
        FirebaseMessaging.getInstance().subscribeToTopic("user_" + String.valueOf(userId));
    }

    public static void leavePushChannelForGame(int gameCode, int userId) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic("game_" + String.valueOf(gameCode));
        FirebaseMessaging.getInstance().unsubscribeFromTopic("user_" + String.valueOf(userId));
    }

    /**
     * Logs the name with "_opened" appended and an empty parameter bundle, so "Map" becomes
     * "Map_opened".
     */
    public static void analyticsLogActivityOpened(String activityName, FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(activityName + "_opened", bundle);
    }

    public static void analyticsLogEvent(String eventName, FirebaseAnalytics analytics) {
        Bundle bundle = new Bundle();
        analytics.logEvent(eventName, bundle);
    }
}
