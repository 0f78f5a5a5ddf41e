/*
 * Plays an azan clip on a full-screen view: onCreate builds a SoundPool on the music stream and
 * starts loading a raw clip, and the load-complete callback plays it. A touch on the view stops
 * that playback. The loaded flag and streamID, both written in the callback, link the two halves,
 * so a touch before loading finishes does nothing. The pool is released in onDestroy.
 */
package com.lorsatix.sajed.ptimes.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lorsatix.sajed.ptimes.R;
import com.lorsatix.sajed.ptimes.model.AppPreferences;

public class AzanActivity extends Activity implements View.OnTouchListener {

    private SoundPool soundPool;
    /**
     * Sample handle returned by load and passed to play in the callback.
     */
    private int soundID;
    /**
     * Handle of the playing stream, which stop in onTouch needs.
     */
    private int streamID;
    /**
     * Set once the load completes, so stop is never called before a stream exists.
     */
    private boolean loaded;
    private Uri sound;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.azan_view);
        findViewById(R.id.azan_view).setOnTouchListener(this);
        // Hardware volume keys on this screen adjust the music stream that the pool plays on.
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // Allows up to ten simultaneous streams on the music stream; the last argument is the
        // sample-rate quality, with 0 as the default.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
        soundPool.setOnLoadCompleteListener(
                new SoundPool.OnLoadCompleteListener() {
                    @Override
                    public void onLoadComplete(SoundPool soundPool, int sampleId,
                                               int status) {
                        loaded = true;
                        AudioManager audioManager = (AudioManager)
                                getSystemService(Context.AUDIO_SERVICE);
                        float actualVolume = (float)
                        audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        float maxVolume = (float)
                        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                        // Plays at the user's current music volume as a fraction of the maximum;
                        // for example, 7 of 15 gives about 0.47 for both channels.
                        float volume = actualVolume / maxVolume;
                        // Priority 1, no loop (0) and normal rate 1f; the returned ID is kept so
                        // that a touch can stop this stream.
                        streamID = soundPool.play(soundID, volume, volume, 1, 0, 1f);
                        Log.e("Test", "Played sound");
                    }
                }
        );
        // The preference is stored as a string, and a missing value defaults to "4", the default
        // notification sound. Values outside 1 to 4 leave sound unassigned, and a non-numeric
        // string throws NumberFormatException.
        switch(Integer.parseInt(AppPreferences.getPrefs(getApplicationContext())
                .getString(getString(R.string.pref_sounds_notification_sound_key), "4"))){
            case 1 :
                sound = Uri.parse("android.resource://com.lorsatix.sajedapp/2131623936");
                break;
            case 2 :
                sound = Uri.parse("android.resource://com.lorsatix.sajedapp/2131623937");
                break;
            case 3 :
                sound = Uri.parse("android.resource://com.lorsatix.sajedapp/2131623938");
                break;
            case 4 :
                sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                break;

        }
        Log.v("AzanActivity", "PATH=" + RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).getPath());
        // load() is asynchronous: the clip plays from the load-complete listener above.
        soundID = soundPool.load(this, R.raw.azan1, 1);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the initial press matters, and returning false lets the event continue to other
        // handlers.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (loaded) {
                soundPool.stop(streamID);
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // The pool's native audio goes with the screen.
        soundPool.release();
        super.onDestroy();
    }

}
