/*
 * Stands in for a Cordova callback in tests. Every result is kept in order, last() gives the
 * newest one, and await() runs the main looper until an answer other than NO_RESULT arrives.
 */
package com.lannotor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;

/** Records every answer a plugin sends to one call. */
final class CommonCallbackRecorder extends CallbackContext {
    /**
     * A copy-on-write list lets results be added from worker threads while await() reads them.
     */
    final List<PluginResult> results = new CopyOnWriteArrayList<>();

    CommonCallbackRecorder() {
        // No web view is passed; sendPluginResult is overridden, so nothing is sent onward.
        super("Common-test", null);
    }

    @Override
    public void sendPluginResult(PluginResult result) {
        results.add(result);
    }

    PluginResult last() {
        return results.isEmpty() ? null : results.get(results.size() - 1);
    }

    /** Runs the main looper until a final answer (not NO_RESULT) arrives, for at most 5 s. */
    PluginResult await() {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            PluginResult r = last();
            // NO_RESULT marks an interim answer that keeps the callback open, so waiting goes on;
            // an error counts as a final answer.
            if (r != null && r.getStatus() != PluginResult.Status.NO_RESULT.ordinal())
                return r;
            // An interrupt stops the waiting and ends in the AssertionError below.
            try { Thread.sleep(10); } catch (InterruptedException e) { break; }
        }
        throw new AssertionError("no answer; got " + results.size() + " results");
    }
}
