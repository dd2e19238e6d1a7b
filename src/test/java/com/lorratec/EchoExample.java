/*
 * Runs one echo session as an app screen would, then prints whether the speaker got exactly the
 * microphone's bytes, plus the final gain and rate. The microphone shadow supplies seeded random
 * bytes, and a listener collects all audio written to any AudioTrack.
 */
package com.lorratec;

import android.media.AudioTrack;
import com.google.appinventor.components.runtime.Form;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

/** Runs the blocks as an app on a screen would: mvn -q test -Dtest=EchoExample */
@RunWith(RobolectricTestRunner.class)
public class EchoExample {
  @Test
  public void run() throws Exception {
    Form screen = Robolectric.buildActivity(Form.class).setup().get();
    lorratec echo = new lorratec(screen);
    byte[] sound = new byte[4000];
    // Seed 1 keeps the bytes the same on each run.
    new java.util.Random(1).nextBytes(sound);
    ByteArrayOutputStream heard = new ByteArrayOutputStream();
    ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> heard.write(bytes, 0, bytes.length));
    ShadowMicrophone.setSound(sound);

    echo.KeepScreenOn(true);
    echo.SetEchoState(true);
    echo.StartEcho();
    echo.SetEchoVolume(50);
    echo.SetEchoPitch(22050);
    // The comparison only comes out true if all 4000 bytes pass within this half second.
    Thread.sleep(500);
    echo.StopEcho();

    AudioTrack speaker = ReflectionHelpers.getField(echo, "mSpeaker");
    float gain = ReflectionHelpers.getField(speaker, "mLeftVolume");
    System.out.println("speaker got " + heard.size() + " bytes, the mic's sound: "
        + Arrays.equals(sound, heard.toByteArray()));
    System.out.println("gain: " + gain + ", rate: " + speaker.getPlaybackRate() + " Hz");
  }
}
