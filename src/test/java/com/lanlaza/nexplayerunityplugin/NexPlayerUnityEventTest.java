/*
 * Checks NexPlayerUnityEvent as a bounded blocking ring: getEvent waits while it is empty, events
 * leave in put order even after the positions wrap, and a full ring holds 100 events.
 */
package com.lanlaza.nexplayerunityplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NexPlayerUnityEventTest {
    @Test
    public void getEventBlocksUntilPutAndReturnsEventsInOrderAcrossTheRing() throws Exception {
        NexPlayerUnityEvent events = new NexPlayerUnityEvent();
        AtomicInteger got = new AtomicInteger();
        Thread reader = new Thread(() -> {
            try {
                got.set(events.getEvent().mParam1);
            } catch (InterruptedException ignored) {
            }
        });
        reader.start();
        // Still alive after 200 ms, the reader shows that getEvent blocks on an empty queue
        // instead of returning.
        reader.join(200);
        assertTrue(reader.isAlive());
        events.putEvent(NexPlayerUnityEvent.NEXUNITY_EVENT_TIME, 42, 0, 0, 0, 0);
        reader.join(2000);
        assertEquals(42, got.get());

        // 60 rounds of 3 make 180 puts and gets, more than the 100 slots, so both positions pass
        // the end of the ring.
        for (int round = 0; round < 60; round++) {
            for (int i = 0; i < 3; i++) events.putEvent(round * 3 + i, i, 0, 0, 0, 0);
            for (int i = 0; i < 3; i++) assertEquals(round * 3 + i, events.getEvent().mType);
        }

        // a full ring keeps its unread events and drops the new one
        for (int i = 0; i <= 100; i++) events.putEvent(i, 0, 0, 0, 0, 0);
        for (int i = 0; i < 100; i++) assertEquals(i, events.getEvent().mType);
        events.putEvent(7, 0, 0, 0, 0, 0);
        // Only types 0 to 99 came out of 101 puts, so event 100 is gone; the drained ring then
        // takes new events again.
        assertEquals(7, events.getEvent().mType);
    }
}
