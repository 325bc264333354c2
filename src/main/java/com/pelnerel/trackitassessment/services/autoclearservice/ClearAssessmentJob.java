/*
 * Books and runs the daily clear as a JobScheduler job. Each run first books the next one at the
 * shared time from AlarmScheduler, under its jobId. It then starts ClearAssessmentService, which
 * does the deleting, and reports itself finished.
 */
package com.pelnerel.trackitassessment.services.autoclearservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

public class ClearAssessmentJob extends JobService {

    public Calendar nextClearTime() {

        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();

        // HOUR is the 12-hour field. With PM set below, hour 11 and minute 30 give 23:30 local
        // time. The milliseconds are cleared, so a run just after this time books the next day's.
        calendar.set(Calendar.HOUR, AlarmScheduler.hour);
        calendar.set(Calendar.MINUTE, AlarmScheduler.minute);
        calendar.set(Calendar.SECOND, AlarmScheduler.second);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.AM_PM, Calendar.PM);

        while (now.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }

        return calendar;
    }

    /**
     * Turns the next clear time into a delay from now. If it is 23:00 now, tryTime is 1,800,000
     * ms, so the job may start after 30 minutes and must start within 3 seconds after that.
     * Scheduling again under the same jobId replaces any pending job with that id.
     */
    public void scheduleJob() {
        Calendar calendar = nextClearTime();
        ComponentName serviceComponent = new ComponentName(getApplicationContext(), ClearAssessmentJob.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE);
            JobInfo.Builder builder = new JobInfo.Builder(AlarmScheduler.jobId, serviceComponent);
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_NONE);
            long tryTime = calendar.getTimeInMillis() - System.currentTimeMillis();
            builder.setMinimumLatency(tryTime);
            builder.setOverrideDeadline(tryTime + 3000);
            jobScheduler.schedule(builder.build());
        }
    }

    /**
     * The next job is booked before the service starts, so the daily chain goes on even if
     * starting the service throws. jobFinished is called without a reschedule, and returning false
     * tells the system that no work remains on this job.
     */
    @Override
    public boolean onStartJob(JobParameters params) {

        scheduleJob();
        Intent msgIntent = new Intent(this, ClearAssessmentService.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ClearAssessmentJob.this.startForegroundService(msgIntent);
        } else {
            ClearAssessmentJob.this.startService(msgIntent);
        }
        jobFinished(params, false);

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
