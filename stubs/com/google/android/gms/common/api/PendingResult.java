// Stand-in for Google Play services' PendingResult (not served by any reachable registry): runs its work off the main thread and hands the result to the callback on the main thread, unless cancel() came first.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class PendingResult<R> {

    private final Callable<R> work;
    private volatile boolean canceled;

    public PendingResult(Callable<R> work) {
        this.work = work;
    }

    /** The callback is not called after this. */
    public void cancel() {
        canceled = true;
    }

    public void setResultCallback(final ResultCallback<? super R> callback) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result;
                try {
                    result = work.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!canceled) {
                            callback.onResult(result);
                        }
                    }
                });
            }
        }).start();
    }
}
