/*
 * Defers a call to DolVMBridge.NotifyEventToVM with a stored event id and string until the
 * Runnable is run.
 */
package com.lannotor.dol;

final class NotifyEventRunnable implements Runnable {
    final DolVMBridge owner;
    private final int eventId;
    private final String data;
    NotifyEventRunnable(DolVMBridge owner, int event, String s) {
        this.owner = owner;
        this.eventId = event;
        this.data = s;
    }

    @Override
    public final void run() {
        owner.NotifyEventToVM(eventId, data);
    }
}
