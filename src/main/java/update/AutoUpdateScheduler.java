package update;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import java.util.Calendar;

/**
 * Arms the daily auto-update alarm when the user picks a time in the settings (UpdateDataFragment).
 * The alarm fires AutoReciever, which runs the update and re-arms itself from the AutoUpdateKey
 * preference. The PendingIntent is the one AutoReciever.scheduleDailyAlarm makes (same receiver,
 * action and request code 17017), so arming here replaces the alarm that the receiver armed.
 */
public class AutoUpdateScheduler {

    // Named by class name because the receiver is not in the build yet.
    private static final String RECEIVER_CLASS = "com.pelnerel.trackitassessment.autoupdate.AutoReciever";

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
     * 11) and ampm 0 for AM, 1 for PM. A time already past today is armed for tomorrow.
     */
    public void schedule(int hour, int min, int ampm) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Calendar calendar = Calendar.getInstance();
        Calendar now = Calendar.getInstance();
        calendar.set(Calendar.HOUR, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.AM_PM, ampm);

        while (now.after(calendar)) {
            calendar.add(Calendar.DATE, 1);
        }
        try {
            long timeInMillis = calendar.getTimeInMillis();
            Log.e("Scheduled-->", "" + timeInMillis);

            Intent intent = new Intent();
            intent.setClassName(context, RECEIVER_CLASS);
            intent.setAction("com.pelnerel.trackitassessment.autoupdate.AutoReciever");

            PendingIntent pendingIntent;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(context, 17017, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(context, 17017, intent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }

            alarmMgr.cancel(pendingIntent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            } else {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, timeInMillis, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
