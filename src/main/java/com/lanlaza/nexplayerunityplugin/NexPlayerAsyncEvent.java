/*
 * An immutable record of one event: the constructor sets all four final fields once, and since
 * they are package-private only code in this package can read them.
 */
package com.lanlaza.nexplayerunityplugin;

/**
 * One event queued for Unity: its type, then the values that getAsyncCmdResult, getAsyncCmdVal
 * and getAsyncCmdParam1 return.
 */
public class NexPlayerAsyncEvent {
    final int type;
    final int result;
    final int command;
    final int param1;

    public NexPlayerAsyncEvent(int type, int result, int command, int param1) {
        this.type = type;
        this.result = result;
        this.command = command;
        this.param1 = param1;
    }
}
