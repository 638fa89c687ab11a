/*
 * Checks that each onReceive call reaches the listener passed to the constructor exactly once, and
 * that a receiver built without one accepts onReceive without failing.
 */
package net.zalvovan.m.billing.raven.internal;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IabBroadcastReceiverTest {

    @Test
    public void eachBroadcastReachesTheGivenListenerOnceAndNoListenerIgnoresIt() {
        int[] calls = {0};
        IabBroadcastReceiver receiver = new IabBroadcastReceiver(() -> calls[0]++);
        receiver.onReceive();
        receiver.onReceive();
        assertEquals(2, calls[0]);

        new IabBroadcastReceiver().onReceive();
    }
}
