/*
 * Drives one MediaRecorder through a record and stop toggle, keeping the clip in the cache folder
 * and showing the elapsed time in a label. The recording flag gates the toggle, the timer loop and
 * stopRecording, so stopRecording does nothing when no recording is running. That lets save,
 * cancel and onPause all call it first. audioFile holds at most one clip: it is cleared before
 * each new recording and on cancel, and Save is enabled only after a stop leaves a file on disk.
 */
package com.pelnerel.trackitassessment.utilities;

import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.pelnerel.trackitassessment.R;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * Records one AMR audio clip. The caller checks the RECORD_AUDIO permission before starting it.
 * Save returns RESULT_OK with the file Uri as data and its path in the "audio" extra; the caller
 * copies the clip and deletes that file. Cancel or back deletes the clip and returns
 * RESULT_CANCELED.
 */
public class AudioRecordActivity extends AppCompatActivity {

    private MediaRecorder recorder = null;
    private File audioFile = null;
    /**
     * True only between a successful start and the next stop.
     */
    private boolean recording = false;
    /**
     * Taken from elapsedRealtime, so changes to the wall clock do not affect the label.
     */
    private long recordStart;
    private Button recordButton;
    private Button saveButton;
    private TextView recordTimeText;
    private final Handler timerHandler = new Handler(Looper.getMainLooper());

    /**
     * Repaints the label every 500 ms while recording. For example, 125000 ms elapsed gives 125 s,
     * shown as "02:05". It stops re-posting itself once recording turns false.
     */
    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            long seconds = (SystemClock.elapsedRealtime() - recordStart) / 1000;
            recordTimeText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            if (recording) {
                timerHandler.postDelayed(this, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_record_activity);

        recordButton = (Button) findViewById(R.id.buttonRecord);
        saveButton = (Button) findViewById(R.id.buttonSave);
        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        recordTimeText = (TextView) findViewById(R.id.textViewRecordTime);

        recordTimeText.setText("00:00");
        // Nothing to save until a clip has been recorded.
        saveButton.setEnabled(false);

        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndFinish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAndFinish();
            }
        });
    }

    /**
     * Each new recording replaces the previous clip.
     */
    private void startRecording() {
        deleteAudioFile();
        // The timestamp in the name gives each clip its own file in the cache folder.
        audioFile = new File(getCacheDir(), "audio_" + System.currentTimeMillis() + ".amr");
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(audioFile.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            FirebasePostException.postException(e);
            releaseRecorder();
            deleteAudioFile();
            Toast.makeText(this, "Unable to start recording", Toast.LENGTH_SHORT).show();
            return;
        }
        // The flag and the timer are set only after start succeeds.
        recording = true;
        recordStart = SystemClock.elapsedRealtime();
        timerHandler.post(timerTick);
        recordButton.setText("Stop");
        // Save stays disabled while a clip is still being written.
        saveButton.setEnabled(false);
    }

    private void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        // The pending tick is removed before stop, so the label freezes at the last shown time.
        timerHandler.removeCallbacks(timerTick);
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was captured; the clip is then unusable.
            FirebasePostException.postException(e);
            deleteAudioFile();
        }
        // The recorder is released whether stop succeeded or not, and recorder is left null, so a
        // later releaseRecorder does nothing.
        releaseRecorder();
        recordButton.setText("Record");
        // Save is enabled only when the clip survived the stop.
        saveButton.setEnabled(audioFile != null && audioFile.exists());
    }

    private void releaseRecorder() {
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private void deleteAudioFile() {
        if (audioFile != null) {
            if (audioFile.exists()) {
                audioFile.delete();
            }
            // Clearing the field lets saveAndFinish see that there is no clip.
            audioFile = null;
        }
    }

    private void saveAndFinish() {
        // Stopping first lets the recorder finish writing the file before its path is returned. A
        // failed stop deletes the file, and this then falls through to cancel.
        stopRecording();
        if (audioFile == null || !audioFile.exists()) {
            cancelAndFinish();
            return;
        }
        Intent intent = new Intent();
        intent.setData(Uri.fromFile(audioFile));
        intent.putExtra("audio", audioFile.getAbsolutePath());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void cancelAndFinish() {
        stopRecording();
        // stopRecording keeps the file, so cancel has to delete it here.
        deleteAudioFile();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onBackPressed() {
        cancelAndFinish();
    }

    @Override
    protected void onPause() {
        // Leaving the screen ends the clip but keeps the file, so the user can still save it on
        // return.
        super.onPause();
        // The microphone is not held while the screen is in the background.
        stopRecording();
    }

    @Override
    protected void onDestroy() {
        // Clears any pending tick and frees the recorder if it is still held.
        timerHandler.removeCallbacks(timerTick);
        releaseRecorder();
        super.onDestroy();
    }
}
