package io.privonor.sdk.internal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Work kept off the main thread: {@link #runInBackground} runs on a thread of its own, named after
 * the task, then {@link #onPostExecute} gets its result on the main thread.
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
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final Object result = runInBackground(context);
            main.post(() -> onPostExecute(result));
        }, "privonor-" + name).start();
    }
}
