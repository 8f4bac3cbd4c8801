/*
 * Gives decode feedback and links charging state to the scanner's inactivity timer. onDecoded
 * reads two boolean preferences, both false when unset, and plays a short tone and/or a vibration.
 * The battery receiver turns each ACTION_BATTERY_CHANGED broadcast into either restartTimer or
 * cancel on the shared InactivityTimer. All three public methods synchronize on this object, so
 * receiver callbacks and decode feedback do not interleave.
 */
package app.scanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;

import app.log.PreferenceHelper;
import app.qrgen.SettingsFragment;

/**
 * Beeps and/or vibrates when a code is decoded, as the settings ask. It also holds the battery
 * receiver the camera screen registers while it is resumed: on battery power the inactivity timer
 * runs, while charging it is cancelled.
 */
public final class BeepManager {
    private static final int BEEP_DURATION_MS = 200;
    private static final long VIBRATE_DURATION = 200L;

    public final Context context;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context receiverContext, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // 0 means the battery is the power source.
                boolean onBatteryNow = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) <= 0;
                if (onBatteryNow) {
                    // Every battery broadcast received while unplugged restarts the full delay, so
                    // the count runs from the latest broadcast rather than from the moment of
                    // unplugging.
                    restartTimer();
                } else {
                    cancel();
                }
            }
        }
    };
    public boolean registered;
    private final InactivityTimer inactivityTimer;

    public BeepManager(Activity activity) {
        this.context = activity;
        this.inactivityTimer = new InactivityTimer(activity);
    }

    public synchronized void restartTimer() {
        inactivityTimer.onActivity();
    }

    public synchronized void cancel() {
        inactivityTimer.cancel();
    }

    public synchronized void onDecoded() {
        boolean playBeep = PreferenceHelper.getDefaultInstance().preferences
                .getBoolean(SettingsFragment.Companion.getPlayBeepKey(), false);
        boolean vibrate = PreferenceHelper.getDefaultInstance().preferences
                .getBoolean(SettingsFragment.Companion.getVibrateKey(), false);
        if (playBeep) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // A silent or vibrating phone stays quiet.
            if (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
                // Each beep gets its own generator, released later, so beeps from decodes in quick
                // succession do not cut each other off.
                ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
                tone.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_DURATION_MS);
                // Release waits twice the tone length, 400 ms for a 200 ms beep, so the tone
                // finishes before the generator is freed; releasing at once would cut it short.
                new Handler(Looper.getMainLooper()).postDelayed(tone::release, BEEP_DURATION_MS * 2);
            }
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }
}
