package com.pelverio.goCatch.media;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;

import com.pelverio.goCatch.AppUtils;
import com.pelverio.goCatch.data.Settings;
import com.pelverio.goCatch.services.AppLogger;

/**
 * Plays the app's sounds (res/raw, looked up by name) on the audio stream the user chose in Help:
 * 0 ringtone, 1 notification, 2 music / media, 3 alarm.
 */
public class AudioRouter {

    private static final int[] STREAMS = {AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION,
            AudioManager.STREAM_MUSIC, AudioManager.STREAM_ALARM};

    private static AudioRouter instance;

    private final int stream;
    private MediaPlayer player;

    private AudioRouter(int stream) {
        this.stream = stream;
    }

    /** Gets the singleton ready, unless it already is. */
    public static synchronized void activate() {
        if (instance == null)
            initialize();
    }

    /** Creates a new singleton for the stream now stored in the settings. */
    public static synchronized void initialize() {
        int output = Settings.getInstance() == null ? 1 : Settings.getInstance().getAudioOutput();
        instance = new AudioRouter(STREAMS[output >= 0 && output < STREAMS.length ? output : 1]);
    }

    /** Stops what is playing and drops the singleton. */
    public static synchronized void release() {
        if (instance != null)
            instance.stop();
        instance = null;
    }

    public static synchronized AudioRouter getInstance() {
        activate();
        return instance;
    }

    /** Plays the raw sound of this name, e.g. "flag_alert"; an unknown name plays nothing. */
    public void play(String name) {
        Context context = AppUtils.getContext();
        int resId = context.getResources().getIdentifier(name, "raw", context.getPackageName());
        if (resId == 0) {
            AppLogger.getInstance().logErrorFormatted("AudioRouter: no sound %s", name);
            return;
        }
        stop();
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setLegacyStreamType(stream).build());
            player.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + resId));
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.release();
                    if (player == mp)
                        player = null;
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            AppLogger.getInstance().logErrorFormatted("AudioRouter: cannot play %s: %s", name, e.getMessage());
            stop();
        }
    }

    /** Plays a sound given by its base name (the file name without its extension). */
    public void playSound(String baseName) {
        play(baseName);
    }

    private void stop() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
