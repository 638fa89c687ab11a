/*
 * No arguments are passed, so a listener learns only that a broadcast arrived, not which one.
 */
package net.zalvovan.m.billing.raven.listener;

/**
 * Told by IabBroadcastReceiver of each broadcast it receives.
 */
public interface OnIabBroadcastListener {
    void receivedBroadcast();
}
