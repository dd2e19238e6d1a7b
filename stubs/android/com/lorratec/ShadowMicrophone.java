// Stand-in for the phone's microphone, for tests: a Robolectric shadow of AudioRecord.
package com.lorratec;

import android.media.AudioRecord;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(AudioRecord.class)
public class ShadowMicrophone {
  static ByteBuffer sound = ByteBuffer.allocate(0);

  /** The next recording reads these bytes, then nothing. */
  public static synchronized void setSound(byte[] bytes) {
    sound = ByteBuffer.wrap(bytes);
  }

  /** A tenth of a second of 16-bit frames. */
  @Implementation
  protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
    return sampleRate / 10 * channelCount * 2;
  }

  /** Copies the sound into the buffer, leaving its position as it was. */
  @Implementation
  protected int native_read_in_direct_buffer(Object buffer, int size, boolean isBlocking) {
    synchronized (ShadowMicrophone.class) {
      int n = Math.min(size, sound.remaining());
      byte[] chunk = new byte[n];
      sound.get(chunk);
      ((ByteBuffer) buffer).duplicate().put(chunk);
      return n;
    }
  }
}
