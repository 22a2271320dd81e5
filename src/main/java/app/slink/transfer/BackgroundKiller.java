/*
 * Runnable that, when run, asks the stored ActivityManager to kill the background processes of the
 * stored Context's own package; both references are fixed at construction.
 */
package app.slink.transfer;

import android.app.ActivityManager;
import android.content.Context;

public final class BackgroundKiller implements Runnable {

    public final ActivityManager activityManager;

    public final Context context;

    @Override
    public void run() {
        activityManager.killBackgroundProcesses(context.getPackageName());
    }

    public BackgroundKiller(ActivityManager activityManager, Context context) {
        this.activityManager = activityManager;
        this.context = context;
    }
}
