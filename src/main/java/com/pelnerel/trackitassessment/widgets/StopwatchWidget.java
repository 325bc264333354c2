/*
 * Shows a stopwatch as minutes:seconds and milliseconds text and drives it from touch. A click
 * starts or pauses the StopwatchTimer, and a long press flashes the background and notifies the
 * hosting activity. While the stopwatch runs, a java.util.Timer ticks on its own thread, and each
 * tick posts a display refresh through a Handler to the thread that built the widget. While it is
 * paused, the text turns red and blinks. The host saves and restores the stopwatch with saveState
 * and restoreState, and can freeze the shown value with temporaryStop and
 * resumeAfterTemporaryStop.
 */
package com.pelnerel.trackitassessment.widgets;

import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnerel.trackitassessment.AssessmentActivity;
import com.pelnerel.trackitassessment.R;
import com.pelnerel.trackitassessment.utilities.StateUtils;
import com.pelnerel.trackitassessment.utilities.StopwatchTimer;
import com.pelnerel.trackitassessment.utilities.Utilities;

import java.text.MessageFormat;
import java.util.Timer;
import java.util.TimerTask;

public class StopwatchWidget extends LinearLayout {

    /**
     * restoreState replaces this instance with the one kept in StateUtils, so a reference taken
     * earlier from getStopwatch no longer matches what the widget shows.
     */
    StopwatchTimer stopwatch = null;

    ObjectAnimator clickFlashAnimator = null;
    ObjectAnimator longPressFlashAnimator = null;

    TextView minutesSecondsText = null;
    TextView millisecondsText = null;

    /**
     * It is created in the constructor, so it posts to the thread that built the widget; Timer
     * ticks use it to reach the views from their background thread.
     */
    Handler handler = null;
    /**
     * It is non-null only while periodic refreshes are scheduled: stopTimer cancels it and sets it
     * back to null, and startTimer replaces it with a new Timer.
     */
    Timer timer = null;

    /**
     * It pulses the alpha of both texts while the stopwatch is paused, and stopTimer ends it.
     */
    AnimatorSet blinkAnimatorSet = null;

    /**
     * Constructs a stopwatch display widget. A click starts or pauses the stopwatch,
     * a long press is passed on to the hosting activity.
     * @param context activity context.
     * @param attrs attribute set passed on to the layout.
     */
    public StopwatchWidget(final Context context, final AttributeSet attrs) {

        super(context, attrs);
        final LayoutInflater inflater = LayoutInflater.from(context);

        final View view = inflater.inflate(R.layout.stopwatch_widget_view, this);

        // In portrait the two texts sit side by side, and in landscape they are stacked.
        this.setOrientation(Utilities.isDevicePortrait(context) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        this.setGravity(Gravity.CENTER);

        // Layout params may still be null inside the constructor, so a match-parent set is created
        // to carry the 5 px top and 10 px bottom margins.
        ViewGroup.MarginLayoutParams lps = (LinearLayout.LayoutParams) getLayoutParams();
        if ( lps == null ) {

            lps = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        }
        lps.setMargins(0, 5, 0, 10);
        this.setLayoutParams(lps);

        minutesSecondsText = (TextView) view.findViewById(R.id.minutesSeconds);
        millisecondsText = (TextView) view.findViewById(R.id.milliseconds);

        stopwatch = new StopwatchTimer();

        handler = new Handler();

        // Fades the background from bright green to the panel colour in 200 ms, as feedback for a
        // click.
        clickFlashAnimator = ObjectAnimator.ofObject(
                this, "backgroundColor", new ArgbEvaluator(),
                context.getResources().getColor(R.color.vaa_green_bright_2),
                context.getResources().getColor(R.color.panel_background_light));
        // Runs green, panel, green, panel within the same 200 ms, which gives a double flash and
        // sets a long press apart from a click.
        longPressFlashAnimator = ObjectAnimator.ofObject(
                this, "backgroundColor", new ArgbEvaluator(),
                context.getResources().getColor(R.color.vaa_green_bright_2),
                context.getResources().getColor(R.color.panel_background_light),
                context.getResources().getColor(R.color.vaa_green_bright_2),
                context.getResources().getColor(R.color.panel_background_light));

        clickFlashAnimator.setDuration(200);
        longPressFlashAnimator.setDuration(200);

        this.setOnClickListener(
                new OnClickListener() {

                    public void onClick(View v) {

                        toggleStopwatch();
                        clickFlashAnimator.start();
                    }
                });

        this.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                longPressFlashAnimator.start();
                notifyActivityLongPress();

                // Returning true consumes the long press, so the click listener does not also
                // toggle the stopwatch.
                return true;
            }
        });

        // Each cycle goes from alpha 1 to 0 and back to 1 over 1500 ms and repeats until the set
        // is ended, so the text is fully visible at each cycle boundary.
        ValueAnimator milliSecondsAlphaAnimator =
                ObjectAnimator.ofFloat(millisecondsText, "alpha", 1.0f, 0.0f, 1.0f);
        milliSecondsAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ValueAnimator minuteSecondsAlphaAnimator =
                ObjectAnimator.ofFloat(minutesSecondsText, "alpha", 1.0f, 0.0f, 1.0f);
        minuteSecondsAlphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

        blinkAnimatorSet = new AnimatorSet();

        blinkAnimatorSet.playTogether(milliSecondsAlphaAnimator, minuteSecondsAlphaAnimator);

        blinkAnimatorSet.setDuration(1500);
        blinkAnimatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // With the preference on, the stopwatch starts at once and refreshState schedules the tick
        // timer; otherwise only the initial elapsed value is drawn.
        if ( prefs.getBoolean("startStopwatchAtSessionStart", false) ) {

            stopwatch.start();
            refreshState();
        }
        else {

            updateDisplay(false);
        }
    }

    /**
     * Red marks the paused state, and every other state uses the default font colour.
     */
    private void updateTextColors() {

        if ( stopwatch != null ) {

            final int stopwatchState = stopwatch.getState();

            if ( stopwatchState == StopwatchTimer.CLOCK_PAUSED ) {

                minutesSecondsText.setTextColor(Color.RED);
                millisecondsText.setTextColor(Color.RED);
            }
            else {

                minutesSecondsText.setTextColor(
                        getContext().getResources().getColor(R.color.font_default_color));
                millisecondsText.setTextColor(
                        getContext().getResources().getColor(R.color.font_default_color));
            }
        }
    }

    private void notifyActivityLongPress() {

        if ( getContext() instanceof AssessmentActivity ) {

            // When the stopwatch is in its reset state, a long press only flashes and nothing is
            // sent; nothing is sent either when the host is not an AssessmentActivity.
            if ( StopwatchTimer.CLOCK_RESET != stopwatch.getState() ) {

                ((AssessmentActivity) getContext()).onWidgetLongPress(4, this);
            }
        }
    }

    /**
     * This runs on the Timer thread, so views are touched only inside runnables posted to handler.
     */
    private void onTimerTick() {

        if ( stopwatch.isRunning() ) {

            handler.post(new Runnable() {

                public void run() {

                    updateDisplay(false);
                }
            });
        }
        else {

            handler.post(new Runnable() {

                public void run() {

                    // The running check is repeated on the handler's thread because a click can
                    // restart the stopwatch between the post and the run; the timer is cancelled
                    // and the final value drawn only if the stopwatch is still stopped.
                    if ( timer != null && !stopwatch.isRunning() ) {

                        stopTimer(true);
                    }
                }
            });
        }
    }

    /**
     * The colours are set first, so after a pause the blinking text is red.
     */
    private void startBlink() {

        updateTextColors();

        if ( blinkAnimatorSet != null ) {

            blinkAnimatorSet.start();
        }
    }

    private void startTimer() {

        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                onTimerTick();
            }
        };

        // Cancels any earlier Timer, so ticks never come from two timers at once; this also ends a
        // running blink and sets the colours for the new state.
        stopTimer(false);

        // Each Timer has its own background thread, and cancel lets that thread finish.
        timer = new Timer();

        // Refresh the display every 123 ms.
        timer.schedule(timerTask, 0, 123);
    }

    private void stopTimer(boolean updateWithFinalValue) {

        if ( timer != null ) {

            timer.cancel();
            timer = null;
        }

        if ( updateWithFinalValue ) {

            // Refresh the display as the state of the stopwatch has changed.
            updateDisplay(false);
        }

        updateTextColors();

        // Ending the infinite alpha animation leaves both texts at the final value 1.0, so they
        // are fully visible.
        if ( blinkAnimatorSet != null ) {

            if ( blinkAnimatorSet.isRunning() ) {

                blinkAnimatorSet.end();
            }
        }
    }

    /**
     * Pausing draws the exact paused value before the blink starts; starting relies on
     * startTimer's first tick, which runs with no delay, to refresh the text.
     */
    private void toggleStopwatch() {

        if ( stopwatch.isRunning() ) {

            stopwatch.pause();
            stopTimer(true);
            startBlink();
        }
        else {

            stopwatch.start();
            startTimer();
        }
    }

    private void updateDisplay(boolean forTemporaryStop) {

        if ( stopwatch != null ) {

            // During a temporary stop, the recorded stop point is shown instead of the live
            // elapsed time.
            final long currentMilliseconds = forTemporaryStop ? stopwatch.getTemporaryStopPoint() :
                    stopwatch.getElapsedMilliseconds();

            final int millisecondsComponent = stopwatch.getMillisecondsComponent(currentMilliseconds);
            final int secondsComponent = stopwatch.getSecondsComponent(currentMilliseconds);
            final int minutesComponent =
                    stopwatch.getMinutesComponent(currentMilliseconds, false);

            // Pads to three digits, so a component of 7 shows as .007.
            millisecondsText.setText(
                    MessageFormat.format(
                            ".{0}", String.format("%03d", millisecondsComponent)));

            // Seconds are padded to two digits and minutes are not, so 2 minutes 5 seconds reads
            // 2:05; MessageFormat formats the minute number with the locale's grouping, giving
            // 1,234 for 1234 minutes in an English locale.
            minutesSecondsText.setText(
                    MessageFormat.format(
                            "{0}:{1}",
                            minutesComponent, String.format("%02d", secondsComponent)));
        }
    }

    /**
     * stopTimer(true) runs after the reset, so the cleared value is drawn, any blink ends and the
     * colours are recomputed.
     */
    public void reset() {

        stopwatch.reset();
        stopTimer(true);
    }

    /**
     * A null bundle leaves the current stopwatch and display untouched.
     */
    public void restoreState(Bundle savedInstanceState) {

        if ( savedInstanceState == null ) {

            return;
        }

        // The stopwatch is read from StateUtils under the same key that saveState writes, not from
        // the bundle.
        stopwatch = (StopwatchTimer) StateUtils.get(
                "StopwatchWidgetStopwatch");

        // Cancels any timer the constructor started for the replaced stopwatch and draws the
        // restored value, before refreshState restarts the ticking or blinking.
        stopTimer(true);

        refreshState();
    }

    /**
     * Drops the frozen stop point, so the display goes back to live elapsed time once refreshState
     * restarts the ticks.
     */
    public void resumeAfterTemporaryStop() {

        stopwatch.resetTemporaryStopPoint();
        refreshState();
    }

    public void saveState(Bundle outState) {

        // The bundle carries only a marker, and the stopwatch object itself is handed to
        // StateUtils.
        outState.putBoolean("StopwatchWidget", true);

        StateUtils.put(
                "StopwatchWidgetStopwatch",
                stopwatch);
    }

    /**
     * A running stopwatch restarts the ticks and a paused one restarts the blink; in any other
     * state nothing is scheduled and the text is left as it is.
     */
    public void refreshState() {

        if ( stopwatch != null ) {

            if ( stopwatch.isRunning() ) {

                startTimer();
            }
            else if ( stopwatch.getState() == StopwatchTimer.CLOCK_PAUSED ) {

                startBlink();
            }
        }
    }

    /**
     * Cancels the ticks without a final redraw, so the last drawn value stays on screen; it also
     * ends the blink.
     */
    public void stopUpdates() {

        stopTimer(false);
    }

    /**
     * Records a stop point, cancels the ticks and then draws that point, so the shown value stays
     * fixed until resumeAfterTemporaryStop.
     */
    public void temporaryStop() {

        if ( stopwatch != null ) {

            stopwatch.setTemporaryStopPoint();
        }

        stopUpdates();

        updateDisplay(true);
    }

    public StopwatchTimer getStopwatch() {

        return stopwatch;
    }
}
