// Stand-in for UserLeap's Android SDK (com.userleap:userleap-android-sdk), which can't run here because no registry
// this build reaches serves it. A survey service that never has a survey to show: tracked events answer NO_SURVEY.
package com.userleap;

import android.app.Activity;
import android.content.Context;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UserLeap {
    public static final UserLeap INSTANCE = new UserLeap();

    public enum SurveyState {
        NO_SURVEY, READY
    }

    private UserLeap() {
    }

    public void configure(Context context, String environmentId) {
    }

    public void setUserIdentifier(String userId) {
    }

    public void setVisitorAttribute(String key, String value) {
    }

    public void setVisitorAttribute(String key, int value) {
    }

    public void setVisitorAttribute(String key, long value) {
    }

    public void setVisitorAttribute(String key, boolean value) {
    }

    public void logout() {
    }

    public void track(String event, Function1<SurveyState, Unit> handleSurveyState) {
        handleSurveyState.invoke(SurveyState.NO_SURVEY);
    }

    public void presentSurvey(Activity activity) {
    }
}
