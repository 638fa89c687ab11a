/*
 * Holds an optional listener fixed at construction; each onReceive call notifies it when present.
 */
package net.zalvovan.m.billing.raven.internal;

import net.zalvovan.m.billing.raven.listener.OnIabBroadcastListener;

/**
 * Forwards received broadcasts to an optional listener.
 */

public class IabBroadcastReceiver {

  private final OnIabBroadcastListener mListener;

  /**
   * With no listener, onReceive does nothing.
   */
  public IabBroadcastReceiver() {
    mListener = null;
  }

  public IabBroadcastReceiver(OnIabBroadcastListener l) {
    mListener = l;
  }

  public void onReceive() {
    if (null != mListener) {
      mListener.receivedBroadcast();
    }
  }
}
