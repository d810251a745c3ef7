/*
 * Plays short app sounds through a SoundPool on the music stream, and theme audio files through
 * one shared MediaPlayer. initSounds must run before any other method, because it creates the
 * pool, map, audio manager and player that the rest use. addSound loads raw resources and records
 * their pool IDs, and the play methods look sounds up by resource ID. The countdown and the looped
 * sound both write streamForTimer, which stopTimerSound stops. mEnabled gates only playSound and
 * playCustomSound.
 */
package uk.co.ixbeza.app.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.NoSuchElementException;

import uk.co.ixbeza.app.R;
import uk.co.ixbeza.app.data.db.models.Asset;

public class SoundUtils {

    private SoundPool mSoundPool;
    /**
     * Raw resource ID to the sound ID returned by SoundPool.load; resource IDs are the keys every
     * play method takes.
     */
    private HashMap<Integer, Integer> mSoundPoolMap;
    private AudioManager mAudioManager;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    private boolean mEnabled;
    private Iterator<Integer> soundIter;
    private int streamForTimer;

    public SoundUtils() {
    }

    /**
     * Cycles through loaded sounds in HashMap key order, not in the order they were added, and
     * rebuilds the iterator to start over once it runs out.
     */
    public void playNextSound() {
        Integer soundToPlay = null;
        try {
            soundToPlay = soundIter.next();
        } catch (NoSuchElementException e) {
            soundIter = this.mSoundPoolMap.keySet().iterator();
            soundToPlay = soundIter.next();
        }
        if (soundToPlay != null) playSound(soundToPlay);
    }

    public void initSounds(Context application) {
        mContext = application;
        // At most two sounds play at once.
        mSoundPool = new SoundPool(2,AudioManager.STREAM_MUSIC, 0);
        mSoundPoolMap = new HashMap<Integer, Integer>();
        mAudioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        mMediaPlayer = new MediaPlayer();
        mEnabled = true;
    }

    public void addSound(int index) {
        int soundId = mSoundPool.load(mContext, index, 1);

        mSoundPoolMap.put(index, soundId);
        // Rebuilt after each put, since an iterator taken before the put would throw
        // ConcurrentModificationException on its next call; this also restarts playNextSound's
        // cycle.
        soundIter = this.mSoundPoolMap.keySet().iterator();
    }

    public void playSound(int index) {
        if (mEnabled) {
            // The integer division runs before the cast, so half the level rounds down: level 7 of
            // max 15 gives 3, and 3 / 15 = 0.2.
            float streamVolumeCurrent = (float) (mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / 2);
            float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            float volume = streamVolumeCurrent / streamVolumeMax;

            // The whistle plays at a tenth of that, e.g. 0.02.
            if (index == R.raw.ref_whistle) volume = volume / 10;

            int streamId = this.mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, 0, 1f);
            // Only the countdown's stream ID is kept here, so stopTimerSound stops no other sound
            // that this method plays.
            if (index == R.raw.countdown) streamForTimer = streamId;
        }
    }

    public void playCustomSound(Asset asset) {
        if (mEnabled) {
            // The file sits under the external cache directory in themes/, named by the asset's S3
            // key.
            String path = mContext.getExternalCacheDir().getAbsolutePath() + "/themes/" + asset.getS3Key();

            try {
                // A request made while the player is busy is dropped, not queued.
                if (mMediaPlayer != null && !mMediaPlayer.isPlaying()) {
                    mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mMediaPlayer.setDataSource(path);
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                    // Resetting returns the player to idle when playback ends, since setDataSource
                    // works only from that state.
                    mMediaPlayer.setOnCompletionListener(mediaPlayer -> mMediaPlayer.reset());
                }
            } catch (IOException e) {
                Log.d("WG", "Couldn't load audio file. May not exist: " + e.getMessage());
                // Reset after a failed load for the same reason, so a missing file does not block
                // later sounds.
                mMediaPlayer.reset();
            }
        }
    }

    public void stopTimerSound() {
        if (streamForTimer != -1) {
            this.mSoundPool.stop(streamForTimer);
        }
    }

    /**
     * Unlike playSound, this uses the full stream level, ignores disableSounds and loops without
     * end (-1) until stopTimerSound stops it.
     */
    public void playLoopedSound(int index) {
        float streamVolumeCurrent = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        float streamVolumeMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float volume = streamVolumeCurrent / streamVolumeMax;
        streamForTimer = this.mSoundPool.play(mSoundPoolMap.get(index), volume, volume, 1, -1, 1f);
    }

    public void enableSounds() {
        mEnabled = true;
    }

    public void disableSounds() {
        mEnabled = false;
    }
}
