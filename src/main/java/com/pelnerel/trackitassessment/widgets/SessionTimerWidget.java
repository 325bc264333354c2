/*
 * Compound view that shows a running session time as minutes and seconds. The constructor starts a
 * StopwatchTimer and a java.util.Timer that fires every second. Each tick posts to a Handler, so
 * the text update runs on the thread that built the view. The timer is cancelled on detach and
 * recreated on attach. saveState and restoreState pass the stopwatch through StateUtils under a
 * fixed key.
 */
package com.pelnerel.trackitassessment.widgets;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.StateUtils;
import com.pelnerel.trackitassessment.utilities.StopwatchTimer;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class SessionTimerWidget extends LinearLayout {
    StopwatchTimer stopwatch = null;
    TextView timeText = null;

    Handler handler = null;
    Timer timer = null;

    public SessionTimerWidget(Context context, AttributeSet attrs) {
        super(context,attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.session_timer_widget_view, this);
        setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL );
        setGravity(Gravity.CENTER);
        LinearLayout.LayoutParams params = (LayoutParams) getLayoutParams();
        if(params==null){
            // -1 is MATCH_PARENT for both width and height.
            params = new LayoutParams(-1, -1);
        }
        params.setMargins(0,5,0,10);
        setLayoutParams(params);
        timeText = view.findViewById(R.id.minutesSeconds);
        stopwatch = new StopwatchTimer();
        // Bound to the constructing thread, so the posted updates can touch timeText from there
        // and not from the timer thread.
        handler = new Handler();
        startTimer();
        stopwatch.start();
    }

    private void startTimer() {
        TimerTask task = new TimerTask() {

            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        if (stopwatch != null)  {
                            long time = stopwatch.getElapsedMilliseconds();
                            // Seconds are zero-padded to two digits, so a seconds component of 5
                            // shows as "05".
                            timeText.setText(MessageFormat.format("{0}:{1}", stopwatch.getMinutesComponent(time, false), String.format("%02d", stopwatch.getSecondsComponent(time))));
                        }
                    }
                });
            }
        };
        timer = new Timer();
        timer.schedule(task, 0, 1000);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The check avoids starting a second timer while the constructor's timer is still running.
        if (timer == null) {
            startTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Drops any tick already posted, so none of them updates the view after detach.
        handler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    public void restoreState(Bundle p) {
        if (p==null) {
            return;
        }
        // Replaces the stopwatch with the one stored by saveState, then restarts the timer so each
        // tick reads the restored instance.
        stopwatch = (StopwatchTimer) StateUtils.get("SessionStopwatch");
        if (this.timer!=null) {
            this.timer.cancel();
        }
        startTimer();
    }

    public void saveState(Bundle p) {
        // The flag records that this widget saved state, and the stopwatch object itself goes to
        // StateUtils rather than into the bundle.
        p.putBoolean("SessionTimerWidget",true);
        StateUtils.put("SessionStopwatch",stopwatch);
    }
}
