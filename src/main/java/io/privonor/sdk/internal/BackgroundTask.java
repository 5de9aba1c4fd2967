package io.privonor.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Work for one background thread, named after the task, whose result is handed to
 * {@link #onPostExecute} on the main thread.
 */
abstract class BackgroundTask {
    private final String name;

    BackgroundTask(String name) {
        this.name = name;
    }

    protected abstract Object runInBackground(Context context);

    protected void onPostExecute(Object result) {
    }

    final void execute(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = runInBackground(context);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                    }
                });
            }
        }, name).start();
    }
}
