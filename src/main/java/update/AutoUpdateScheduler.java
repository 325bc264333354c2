package update;

import android.content.Context;

import com.pelnerel.trackitassessment.autoupdate.AutoReciever;

/**
 * Arms the daily auto-update alarm when the user picks a time in the settings (UpdateDataFragment),
 * through AutoReciever's own scheduleDailyAlarm: the alarm that the receiver re-arms each day.
 */
public class AutoUpdateScheduler {

    private static AutoUpdateScheduler instance;
    private final Context context;

    private AutoUpdateScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AutoUpdateScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AutoUpdateScheduler(context);
        }
        return instance;
    }

    /**
     * Arms the alarm for the next time the clock shows hour:min, hour on the 12-hour clock (0 to
     * 11) and ampm 0 for AM, 1 for PM.
     */
    public void schedule(int hour, int min, int ampm) {
        AutoReciever receiver = new AutoReciever();
        receiver.context = context;
        receiver.scheduleDailyAlarm(hour, min, ampm);
    }
}
