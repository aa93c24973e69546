/*
 * Plays the app's alert sounds through three paths. Bundled asset clips go to one-off
 * MediaPlayers. Queued paths go through playAsyncQueue and play one at a time, using a repeat
 * count and delay taken from the latest add. Ringtone URIs go through a single Ringtone, and later
 * requests wait in playingQueue until stop() ends the current one and starts the newest waiting
 * URI. The ringtone path can also start a looping vibration, which stop() cancels. The class is
 * the prepared listener for every player it builds, so onPrepared applies the shared delay to
 * asset clips and queued paths alike.
 */
package com.cynorio.notification;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;

import com.cynorio.App;
import com.cynorio.utils.TimeUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class SoundManager implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener  {
    private Context mContext;
    /**
     * Ringtone URIs requested while one is playing; stop() takes the most recently added first.
     */
    private LinkedList<Uri> playingQueue = new LinkedList<>();
    /**
     * The single ringtone in use, replaced by every play call that is not queued.
     */
    private Ringtone mRingtone;
    private final Vibrator mVibrator;
    private final App app;
    /**
     * Plays of the queued path now playing; set back to 1 when its sequence ends.
     */
    private int currentPlay = 1;
    /**
     * Plays per queued path, and the delay in seconds before each start. Every addToPlayAsyncQueue
     * call overwrites both, so they apply to whatever is playing or waiting, not only to the path
     * just added.
     */
    private int maxRepeat = 0;
    private int delay = 0;
    /**
     * Paths waiting to play; pollLast takes the newest, so with several waiting the last one added
     * plays first.
     */
    private LinkedList<String> playAsyncQueue = new LinkedList<>();
    private boolean playAsyncIsRunning;

    public SoundManager(Context context) {
        super();
        mContext = context;
        mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        app = (App)context.getApplicationContext();
    }

    public void playParkingMovingSound(){
        playFile("audio/KeypressStandard.ogg", 0.5f);
    }

    /**
     * Fire-and-forget: onPrepared starts playback after the current delay, and the player is
     * released when it completes; the repeat and queue logic is for queued paths only.
     */
    private void playFile(String path, float volume){
        try {
            AssetFileDescriptor descriptor = mContext.getAssets().openFd(path);
            MediaPlayer player = new MediaPlayer();
            player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
            descriptor.close();
            player.setVolume(volume, volume);
            // Releasing on completion instead of using this listener means an asset clip never
            // repeats and never touches the queued-path state.
            player.setOnCompletionListener(MediaPlayer::release);
            player.setOnPreparedListener(this);
            player.prepareAsync();
        } catch (IOException exception){
            exception.printStackTrace();
        }
    }

    /**
     * Example: times 3 and delay 2 play the path three times, each start coming two seconds after
     * preparation or after the previous end; times 0 or 1 play it once.
     */
    public void addToPlayAsyncQueue(String path, int times, int delay){
        playAsyncQueue.add(path);
        maxRepeat = times;
        this.delay = delay;
        runToPlayAsyncQueue();
    }

    private void runToPlayAsyncQueue(){
        try {
            if(playAsyncQueue.size() > 0 && !playAsyncIsRunning){
                String path = playAsyncQueue.pollLast();
                // Set before preparing so a second add cannot start a parallel player; onCompletion
                // clears it, and so does a path that can't be played, which goes on to the next.
                playAsyncIsRunning = true;
                MediaPlayer player = new MediaPlayer();
                // setDataSource(String) takes a file path or URL, unlike the asset descriptors
                // that playFile uses.
                player.setDataSource(path);
                // Audio attributes exist only from API 21; older devices keep the player's default
                // stream.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    player.setAudioAttributes(
                            new AudioAttributes.Builder()
                                    .setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED)
                                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build()
                    );
                }
                player.setVolume(0.9f, 0.9f);
                player.setOnCompletionListener(this);
                player.setOnPreparedListener(this);
                player.prepareAsync();
            }
        } catch (IOException exception){
            exception.printStackTrace();
            playAsyncIsRunning = false;
            runToPlayAsyncQueue();
        }
    }

    public void playReconnectingSound(){
        playFile("raw/connect_error", 1);
    }

    public void playIcqSound() {
        playFile("audio/icq.mp3", 1);
    }

    public void playFailedConnectSound(){
        playFile("audio/CyanAlarm.ogg", 1);
    }

    public void playFirstOnParking(){
        playFile("audio/car_horn.mp3", 1);
    }

    public void playPersonalOrderSound() {
        play(app.getPreferences().getPersonalOrderSoundUri());
    }

    private synchronized void play(Uri uri) {
        // While a ringtone sounds, the new URI waits rather than cutting it off, and stop() picks
        // it up later.
        if (mRingtone != null && mRingtone.isPlaying()) {
            playingQueue.add(uri);
            return;
        }
        initRingtone(uri);
        if (mRingtone != null && !mRingtone.isPlaying()) {
            mRingtone.play();
        }
        // Runs whenever the call was not queued and the preference allows it, even if getRingtone
        // gave no ringtone.
        if (app.getPreferences().isVibrate()) {
            vibrate();
        }
    }

    private void initRingtone(Uri uri) {
        mRingtone = RingtoneManager.getRingtone(mContext, uri);
    }

    private synchronized void vibrate() {
        long[] pattern = getVibratorPattern();

        if (mVibrator != null) {
            // Repeat index 0 loops the whole pattern until cancel() in stop().
            mVibrator.vibrate(pattern, 0);
        }
    }

    public void playBroadcastSound() {
        Uri uri = app.getPreferences().getLiveNowSoundUri();

        // A URI whose path is empty is skipped: nothing plays, nothing vibrates and no stop timer
        // is set.
        if (TextUtils.isEmpty(uri.getPath())) {
            return;
        }

        play(uri);

        // stop() runs on the Timer's own thread, and its lock on this keeps it from interleaving
        // with play.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, TimeUtils.secondsToMilliseconds(1));
    }

    public synchronized void stop() {

        if (mRingtone != null && mRingtone.isPlaying()) {
            mRingtone.stop();
        }

        if (mVibrator != null) {
            mVibrator.cancel();
        }

        // After stopping, the newest waiting URI starts, possibly vibrating again, so each stop
        // advances the queue by one and a queued request outlives the stop.
        Uri track = playingQueue.pollLast();
        if (track != null) {
            play(track);
        }
    }

    public void playNotificationSound(int secs) {
        playNotificationSound();

        // Works like playBroadcastSound, but the cut-off is given in seconds.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                stop();
            }
        }, TimeUtils.secondsToMilliseconds(secs));
    }

    public void playNotificationSound() {
        play(Settings.System.DEFAULT_ALARM_ALERT_URI);
    }

    /**
     * currentPlay counts starts. With maxRepeat 3, the first two completions rewind and restart
     * after delay seconds. The third releases the player, resets the count and clears the running
     * flag so the next queued path can begin. Asset clips never reach this method, because
     * playFile sets its own completion listener.
     */
    public void onCompletion(final MediaPlayer mp) {
        if(currentPlay < maxRepeat){
            currentPlay++;
            mp.seekTo(0);
            // new Handler() binds to the looper of the thread running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mp.start();
                }
            }, TimeUtils.secondsToMilliseconds(delay));
        } else {
            mp.release();
            currentPlay = 1;
            playAsyncIsRunning = false;
            runToPlayAsyncQueue();
        }
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.start();
            }
        }, TimeUtils.secondsToMilliseconds(delay));
    }

    /**
     * Alternating off and on durations in milliseconds, starting with no initial wait; vibrate()
     * loops the whole array.
     */
    private long[] getVibratorPattern() {
        return new long[] {0, 200, 200, 200, 200, 200, 500, 500, 200, 500, 200, 500, 500, 200, 200, 200, 200, 200, 1000};
    }
}
