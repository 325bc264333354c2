/*
 * Measures wall-clock elapsed time with pauses, based on System.currentTimeMillis. start, pause
 * and reset move the clock between three states, and time spent paused accumulates in
 * mPausedDuration and is subtracted from the elapsed time. Helpers split a millisecond count into
 * minutes, seconds and milliseconds, and a temporary stop point can snapshot the elapsed value.
 */
package com.pelnerel.trackitassessment.utilities;

public class StopwatchTimer {
	public static final int CLOCK_RESET = 0;
	public static final int CLOCK_RUNNING = 1;
	public static final int CLOCK_PAUSED = 2;

	private long mStartTime;
	private long mPausedTime;
	private long mPausedDuration;
	private long mTempStopElapsedTime;
	private int mState;

	public StopwatchTimer() {
		setState(CLOCK_RESET);
	}

	private void setState(int clockState) {
		mState = clockState;
	}

	public long getElapsedMilliseconds() {
		long currentTime = System.currentTimeMillis();
		long elapsedTime;

		if (mState == CLOCK_RESET) {
			elapsedTime = 0;
		} else if (mState == CLOCK_PAUSED) {
			// While paused, the end point is frozen at the pause moment, so repeated reads agree;
			// e.g. start 1000, pause 6000, 2000 already paused gives 3000.
			elapsedTime = (mPausedTime - mStartTime) - mPausedDuration;
		} else {
			elapsedTime = (currentTime - mStartTime) - mPausedDuration;
		}

		return elapsedTime;
	}

	public int getHoursComponent(long milliseconds) {
		// Hours come from total minutes, e.g. 7,500,000 ms is 125 minutes, giving 2.
		return getMinutesComponent(milliseconds, false) / 60;
	}

	public int getMillisecondsComponent(long milliseconds) {
		// Figure out the number of milliseconds that are left over after the
		// number of minutes and seconds

		return (int) (milliseconds % 1000);
	}

	public int getMinutesComponent(long milliseconds, boolean includeAllFields) {
		int minutes = (int) milliseconds / 1000 / 60;

		// With includeAllFields minutes wrap at 60 (125 becomes 5); without it they are the total,
		// as toString shows.
		if (includeAllFields)
			return minutes % 60;
		else
			return minutes;
	}

	public int getSecondsComponent(long milliseconds) {
		return (int) (milliseconds / 1000) % 60;
	}

	public int getState() {
		return mState;
	}

	public long getTemporaryStopPoint() {
		return mTempStopElapsedTime;
	}

	public boolean isRunning() {
		return mState == CLOCK_RUNNING;
	}

	public void pause() {
		mPausedTime = System.currentTimeMillis();

		setState(CLOCK_PAUSED);
	}

	public void reset() {
		mStartTime = 0;
		mPausedTime = 0;
		mPausedDuration = 0;
		mTempStopElapsedTime = 0;

		setState(CLOCK_RESET);
	}
	public void resetTemporaryStopPoint()
	{
		mTempStopElapsedTime = 0;
	}

	public void setTemporaryStopPoint() {
		mTempStopElapsedTime = getElapsedMilliseconds();
	}

	public void start() {
		long startTime = System.currentTimeMillis();

		if (mState == CLOCK_RESET) {
			mStartTime = startTime;
		} else if (mState == CLOCK_PAUSED) {
			// Resuming adds the time since the pause to the paused total, e.g. paused at 6000 and
			// resumed at 9000 adds 3000.
			mPausedDuration += startTime - mPausedTime;

			mPausedTime = 0;
		} else if (mState == CLOCK_RUNNING) {
			// starting a running clock pauses it
			pause();
			return;
		} else {
			reset();
			return;
		}

		setState(CLOCK_RUNNING);
	}

	@Override
	public String toString() {
		String state = "UNKNOWN";

		switch (mState) {
		case CLOCK_RESET:
			state = "RESET";
			break;
		case CLOCK_RUNNING:
			state = "RUNNING";
			break;
		case CLOCK_PAUSED:
			state = "PAUSED";
			break;
		}

		long elapsedMilliseconds = getElapsedMilliseconds();

		return "State:" + state + ", " + getMinutesComponent(elapsedMilliseconds, false) + ":"
				+ getSecondsComponent(elapsedMilliseconds) + "." + getMillisecondsComponent(elapsedMilliseconds);
	}
}
