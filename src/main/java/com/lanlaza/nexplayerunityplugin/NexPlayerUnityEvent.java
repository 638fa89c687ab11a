/*
 * A semaphore counts events that are stored but not yet taken. putEvent releases a permit only
 * when the ring accepted the event. getEvent takes a permit before reading a slot, so a reader
 * never reads past the writer. The ring indexes and count are changed only inside the two
 * synchronized helpers, so a producer and a consumer on different threads can share them.
 */
package com.lanlaza.nexplayerunityplugin;

import com.lanlaza.nexplayerengine.NexLog;

import java.util.concurrent.Semaphore;

/**
 * Queue of player events between a producer and a thread that blocks in getEvent(). It is backed
 * by a ring of MAX_AVAILABLE slots; while all of them hold unread events, putEvent drops the new one.
 */
public class NexPlayerUnityEvent {
	public static final String LOG_TAG = "NexPlayerUnityEvent";
	private static final int MAX_AVAILABLE = 100;
	/**
	 * Starts at zero, so getEvent blocks until the first accepted putEvent.
	 */
	private final Semaphore available = new Semaphore(0, false);

	public static final int NEXUNITY_EVENT_ASYNC_COMPLETE = 1;
	public static final int NEXUNITY_EVENT_END_OF_CONTENT = 2;
	public static final int NEXUNITY_EVENT_UPDATE_CONTENT_INFO = 3;
	public static final int NEXUNITY_EVENT_TIME = 4;
	public static final int NEXUNITY_EVENT_BUFFERING = 5;
	public static final int NEXUNITY_EVENT_ERROR = 6;

	public static final int NEXUNITY_EVENT_TEXT_INIT = 255;
	public static final int NEXUNITY_EVENT_TEXT_RENDER = 256;

	private int mReadPos = 0;
	private int mWritePos = 0;
	private int mCount = 0;
	protected NexEvent items[] = new NexEvent[MAX_AVAILABLE];

	public class NexEvent {

		NexEvent(int nType) {
			this.mType = nType;
			this.mParam5 = 0;
			this.mParam4 = 0;
			this.mParam3 = 0;
			this.mParam2 = 0;
			this.mParam1 = 0;
		}

		int mType;
		int mParam5;
		int mParam4;
		int mParam3;
		int mParam2;
		int mParam1;
	}

	public NexEvent getEvent() throws InterruptedException {
		NexLog.d(LOG_TAG, "getEvent. start..");
		// Blocks until an event is stored. An interrupt while waiting throws InterruptedException
		// and takes no event.
		available.acquire();
		NexLog.d(LOG_TAG, "getEvent. acquired..");

		NexEvent nexevent = getNextAvailableItem();

		if (nexevent != null)
			NexLog.d(LOG_TAG, "getEvent. Done. mType : " + nexevent.mType);
		else
			NexLog.d(LOG_TAG, "getEvent. fail.");

		return nexevent;
	}

	public void putEvent(int nType, int param1, int param2, int param3,
			int param4, int param5) {
		NexEvent nexevent = new NexEvent(nType);

		NexLog.d(LOG_TAG, "putEvent. nType:" + nType);
		nexevent.mParam1 = param1;
		nexevent.mParam2 = param2;
		nexevent.mParam3 = param3;
		nexevent.mParam4 = param4;
		nexevent.mParam5 = param5;

		// A rejected event releases no permit, so the consumer is never woken for it.
		if (putNewItem(nexevent)) {
			available.release();
		}

		NexLog.d(LOG_TAG, "putEvent. Done");
	}

	protected synchronized NexEvent getNextAvailableItem() {
		NexLog.d(LOG_TAG, "[getNextAvailableItem] get Item at " + mReadPos);
		// The read index wraps to the start, so after slot 99 the next read uses slot 0. The slot
		// is not cleared, but it is only read again after a new write.
		NexEvent r = items[mReadPos++];
		mCount--;
		if (mReadPos >= MAX_AVAILABLE)
			mReadPos = 0;
		return r;
	}

	protected synchronized boolean putNewItem(NexEvent item) {
		NexLog.d(LOG_TAG, "[markAsUnused] put Item at " + mWritePos);
		// A full ring refuses the item, so unread events are never overwritten.
		if (mCount >= MAX_AVAILABLE)
			return false;
		mCount++;
		// Same wrap as the read index. Because mCount is at most MAX_AVAILABLE, the write index
		// never overtakes unread slots.
		items[mWritePos++] = item;
		if (mWritePos >= MAX_AVAILABLE)
			mWritePos = 0;
		return true;
	}
}
