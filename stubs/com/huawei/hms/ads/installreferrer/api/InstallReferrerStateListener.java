package com.huawei.hms.ads.installreferrer.api;

/**
 * Stand-in for the listener type of Huawei's install-referrer library, which no registry here serves. Branch's
 * referrer code names this type; the JVM's verifier (stricter than a device's) must load it before Branch can run.
 * Without Huawei's client class Branch never asks the Huawei store, so nothing calls these methods.
 */
public interface InstallReferrerStateListener {
    void onInstallReferrerSetupFinished(int responseCode);

    void onInstallReferrerServiceDisconnected();
}
