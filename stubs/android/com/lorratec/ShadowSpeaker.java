// Stand-in for the phone's speaker, for tests: Robolectric's AudioTrack shadow, keeping the rate.
package com.lorratec;

import android.media.AudioTrack;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class ShadowSpeaker extends ShadowAudioTrack {
  private int playbackRate;

  @Implementation
  protected int native_set_playback_rate(int sampleRateInHz) {
    playbackRate = sampleRateInHz;
    return AudioTrack.SUCCESS;
  }

  @Implementation
  protected int native_get_playback_rate() {
    return playbackRate;
  }
}
