/*
 * Checks the echo component on a Robolectric screen: microphone bytes reach the speaker only with
 * echo state on, StartEcho replaces a running recorder, StopEcho can repeat and halts both ends,
 * volume and pitch reach the speaker, and KeepScreenOn toggles the window flag. Each test gets a
 * fresh screen and component, an eight-byte microphone sound, and a listener appending every
 * played buffer to heard.
 */
package com.lorratec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioRecord;
import android.media.AudioTrack;
import android.view.WindowManager;
import com.google.appinventor.components.runtime.Form;
import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LorratecTest {
  private final byte[] sound = {1, 2, 3, 4, 5, 6, 7, 8};
  private final ByteArrayOutputStream heard = new ByteArrayOutputStream();
  private Form screen;
  private lorratec echo;

  @Before
  public void setUp() {
    screen = Robolectric.buildActivity(Form.class).setup().get();
    echo = new lorratec(screen);
    ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> heard.write(bytes, 0, bytes.length));
    ShadowMicrophone.setSound(sound);
  }

  /**
   * Polls every 10 ms up to 500 times, about five seconds, and returns quietly on timeout, leaving
   * the failure to the assertions after it.
   */
  private static void await(BooleanSupplier done) throws InterruptedException {
    for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
    }
  }

  private AudioTrack speaker() {
    return ReflectionHelpers.getField(echo, "mSpeaker");
  }

  @Test
  public void startEchoPassesMicSoundToSpeaker() throws Exception {
    echo.SetEchoState(true);
    echo.StartEcho();
    AudioRecord first = ReflectionHelpers.getField(echo, "mRecorder");
    echo.StartEcho();
    // The first recorder must end uninitialized, so a second StartEcho releases the old one
    // instead of keeping both.
    assertEquals(AudioRecord.STATE_UNINITIALIZED, first.getState());
    await(() -> heard.size() >= sound.length);
    echo.StopEcho();
    assertArrayEquals(sound, heard.toByteArray());
  }

  @Test
  public void echoOffReadsMicButWritesNothing() throws Exception {
    // Echo state is left unset, so the whole sound must be read while nothing is written.
    echo.StartEcho();
    await(() -> !ShadowMicrophone.sound.hasRemaining());
    Thread.sleep(100);
    echo.StopEcho();
    assertEquals(0, ShadowMicrophone.sound.remaining());
    assertEquals(0, heard.size());
  }

  @Test
  public void stopEchoStopsRecorderAndSpeakerAndStartEchoRunsAgain() throws Exception {
    // Stopping before any start must not throw.
    echo.StopEcho();
    echo.SetEchoState(true);
    echo.StartEcho();
    await(() -> heard.size() >= sound.length);
    echo.StopEcho();
    // A repeated stop must not throw either.
    echo.StopEcho();
    AudioRecord recorder = ReflectionHelpers.getField(echo, "mRecorder");
    assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
    assertEquals(AudioTrack.PLAYSTATE_STOPPED, speaker().getPlayState());
    // New mic bytes after stopping must not reach the speaker, so the count stays at eight.
    ShadowMicrophone.setSound(sound);
    Thread.sleep(100);
    assertEquals(sound.length, heard.size());

    echo.StartEcho();
    await(() -> heard.size() >= 2 * sound.length);
    echo.StopEcho();
    assertEquals(2 * sound.length, heard.size());
  }

  @Test
  public void setEchoVolumeSetsBothChannelsAfterStartEcho() {
    echo.SetEchoVolume(50);
    echo.StartEcho();
    echo.SetEchoVolume(50);
    echo.StopEcho();
    float left = ReflectionHelpers.getField(speaker(), "mLeftVolume");
    float right = ReflectionHelpers.getField(speaker(), "mRightVolume");
    assertEquals(0.5f, left, 0);
    assertEquals(0.5f, right, 0);
  }

  @Test
  public void setEchoPitchSetsPlaybackRateAfterStartEcho() {
    // 22050.9 must give 22050, not 22051: the fraction is dropped.
    echo.SetEchoPitch(22050.9f);
    echo.StartEcho();
    echo.SetEchoPitch(22050.9f);
    echo.StopEcho();
    // ShadowSpeaker keeps the rate it is given, so this reads back what the component set.
    assertEquals(22050, speaker().getPlaybackRate());
  }

  @Test
  public void keepScreenOnSetsAndClearsTheWindowFlag() {
    int flag = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
    echo.KeepScreenOn(true);
    assertEquals(flag, screen.getWindow().getAttributes().flags & flag);
    echo.KeepScreenOn(false);
    assertEquals(0, screen.getWindow().getAttributes().flags & flag);
  }
}
