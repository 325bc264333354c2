/*
 * Connects WorkManager to AutoUpdateService: doWork stops the service and starts it again, in the
 * foreground on Android O and later, and always reports success.
 */
package com.pelnerel.trackitassessment.autoupdate;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

public class SyncDataWorkerClass extends Worker {
    /**
     * Field initialisers run after the super constructor has stored the context, so
     * getApplicationContext already has a value here.
     */
    Context context=getApplicationContext();

    public SyncDataWorkerClass(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @Override
    public ListenableWorker.Result doWork() {
        Intent intent = new Intent(getApplicationContext(), AutoUpdateService.class);
        context.stopService(intent);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
        return ListenableWorker.Result.success();
    }
}
