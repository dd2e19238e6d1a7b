/*
 * Loops live microphone audio back out through the speaker as a non-visible App Inventor
 * extension. StartEcho first ends any running session, then builds a recorder and a track that
 * share one buffer size, starts both, and spawns a worker thread. The worker copies each
 * microphone buffer to the track while the loop flag stays true. StopEcho clears that flag, waits
 * for the worker and releases both devices. The volume and pitch calls act only once a track
 * exists, and the pass-through flag can be switched at any time because the worker rereads it on
 * every pass.
 */
package com.lorratec;

import android.app.Activity;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.util.Log;
import android.view.WindowManager;

import com.google.appinventor.components.annotations.DesignerComponent;
import com.google.appinventor.components.annotations.DesignerProperty;
import com.google.appinventor.components.annotations.PropertyCategory;
import com.google.appinventor.components.annotations.SimpleFunction;
import com.google.appinventor.components.annotations.SimpleObject;
import com.google.appinventor.components.annotations.SimpleProperty;
import com.google.appinventor.components.annotations.UsesPermissions;
import com.google.appinventor.components.common.ComponentCategory;
import com.google.appinventor.components.common.PropertyTypeConstants;
import com.google.appinventor.components.runtime.AndroidNonvisibleComponent;
import com.google.appinventor.components.runtime.Component;
import com.google.appinventor.components.runtime.ComponentContainer;

import java.nio.ByteBuffer;

@DesignerComponent(version = lorratec.VERSION,
        description = "A simple Mic Loop Echo",
        category = ComponentCategory.EXTENSION,
        nonVisible = true,
        iconName = "https://static.wixstatic.com/media/64f6cf_16f4423a8dc041a79605de03d7d81f84~mv2.png?  dn=appyico.png")
@SimpleObject(external = true)
@UsesPermissions(permissionNames = "android.permission.RECORD_AUDIO")
public class lorratec extends AndroidNonvisibleComponent
        implements Component {
  public static final int VERSION = 1;
  public static final int STATE_UNINITIALIZED = 0;
  private static final String LOG_TAG = "lorratec";
  private static final int CHANNELS = 1;
  private static final int SAMPLE_RATE_INDEX = 4;
  private static final int SAMPLE_RATE = 44100;
  private static final int BIT_RATE = 32000;
  private static final float VOLUME_MAX = 1f;
  private static final float VOLUME_MIN = 0f;
  private static final int SAMPLE_RATE_HZ_MIN = 4000;
  private static final int SAMPLE_RATE_HZ_MAX = 48000;
  private Activity Activ;
  private ComponentContainer container;
  private Context context;
  private String result;
  private AudioRecord mRecorder;
  private AudioTrack mSpeaker;
  private Thread mWorker;
  private int bufferSize;
  /**
   * Written by StopEcho and startEcho on the caller's thread and read by the worker on each pass,
   * so volatile makes the change visible to the loop.
   */
  private volatile boolean mIsMicON = true;
  /**
   * Defaults to false, so StartEcho alone plays nothing until SetEchoState(true). The worker still
   * keeps reading and discarding microphone data while this is off.
   */
  private volatile boolean mIsMicToSpeakerEnabled = false;
  private boolean keepScreenOn = false;
  private boolean havePermission = false;
  private final Activity activity;

  public lorratec(ComponentContainer container) {
    super(container.$form());
    this.container = container;
    this.context = container.$context();
    Log.d("", "lorratec");
    activity = container.$context();

  }

  @SimpleFunction(description = "Enables Echo Extension, On Off")
  public void SetEchoState(boolean state) {
    mIsMicToSpeakerEnabled = state;
  }

  @SimpleFunction(description = "Sets Output Speaker, Volume")
  public void SetEchoVolume(float value) {
    if (mSpeaker != null) {
      float maxVolume = AudioTrack.getMaxVolume();
      // The value is read as a percentage of the maximum, e.g. 50 with a maximum of 1.0 gives 0.5
      // on both channels.
      float volumeLevel = (value * maxVolume) / 100;
      mSpeaker.setStereoVolume(volumeLevel, volumeLevel);
    }
  }

  @SimpleProperty(category = PropertyCategory.BEHAVIOR)
  public boolean KeepScreenOn() {
    return keepScreenOn;
  }

  public String Result() {
    return result;
  }

  @DesignerProperty(editorType = PropertyTypeConstants.PROPERTY_TYPE_BOOLEAN, defaultValue = "False")
  @SimpleProperty(description = "Check Enable to keep screen active and awake when App has focus. default is FALSE")
  public void KeepScreenOn(boolean enable) {
    // The window flag is only touched when the setting actually changes.
    if (keepScreenOn != enable) {
      this.keepScreenOn = enable;
      // if enable is true, then keep screen on.. That is set the flag, otherwise clear the flag.
      if (enable) {
        container.$form().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        container.$form().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }
    }
  }

  @SimpleFunction(description = "Sets Pitch Value")
  public void SetEchoPitch(float playbackvalue) {
    float userPlayBackRate;

    if (mSpeaker != null) {
      // The rate in Hz is the given value truncated, e.g. 22050 plays the 44100 Hz stream at half
      // speed.
      userPlayBackRate = BIT_RATE * playbackvalue / BIT_RATE;
      mSpeaker.setPlaybackRate((int) userPlayBackRate);
    }

  }

  @SimpleFunction(description = "Stops Echo")
  public void StopEcho() {
    // ends the mic-to-speaker loop in the worker thread
    mIsMicON = false;
    // On the first StartEcho, mRecorder is still null, so this returns after only clearing the
    // flag.
    if (mRecorder == null || mRecorder.getState() == STATE_UNINITIALIZED) {
      return;
    }
    mRecorder.stop();
    try {
      // Joining before release keeps the worker from touching the recorder or track after they are
      // released.
      mWorker.join();
    } catch (InterruptedException e) {
      // Restores the interrupt status and then goes on to release the devices anyway.
      Thread.currentThread().interrupt();
    }
    mRecorder.release();
    mSpeaker.stop();
    mSpeaker.release();
  }

  @SimpleFunction(description = "Starts Echo")
  public void StartEcho() {
    startEcho();
  }


  private void startEcho() {
    // Ends any earlier session first, so repeated starts do not leave two worker loops running.
    StopEcho();

    // This one size is used for the recorder, the track and both worker buffers, so each read fits
    // in the chunk array.
    bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);

// Creates the AudioRecord instance

    mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

// Creates the AudioTrack instance

    mSpeaker = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE,
            AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

    mSpeaker.play();
    mRecorder.startRecording();
    // Must be set again because StopEcho cleared it, and it must be set before the thread starts
    // or the loop would exit at once.
    mIsMicON = true;

    mWorker = new Thread(new Runnable() {

      @Override
      public void run() {

        // A direct buffer is used because it is the buffer the ByteBuffer form of AudioRecord.read
        // fills.
        ByteBuffer bytes = ByteBuffer.allocateDirect(bufferSize);
        byte[] chunk = new byte[bufferSize];

        while (mIsMicON) {
          // get data from mic
          int bytesRead = mRecorder.read(bytes, bufferSize);
          // This copies the whole buffer, but only the first bytesRead bytes are written out.
          bytes.get(chunk);
          // Resets the position to zero so the next read and get start at the beginning again.
          bytes.rewind();

          // output data to speaker that are bytes from mic
          if (mIsMicToSpeakerEnabled) {
            // In stream mode this write blocks while the track's buffer is full, which paces the
            // loop to the playback rate.
            mSpeaker.write(chunk, 0, bytesRead);
          }
        }
      }
    });
    mWorker.start();
  }
}
