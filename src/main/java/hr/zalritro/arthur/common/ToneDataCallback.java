/*
 * Handles PLAY_TONE_MSG by appending the message's byte array to the callback's tone player.
 * Missing or empty data is dropped but the message still counts as handled, and any other code
 * returns false.
 */
package hr.zalritro.arthur.common;

import android.os.Handler;
import android.os.Message;

final class ToneDataCallback implements Handler.Callback {
  final Callback callback;

  ToneDataCallback(Callback callback) {
    this.callback = callback;
  }

  @Override
  public final boolean handleMessage(Message message) {
    if (message.what == Callback.PLAY_TONE_MSG) {
      byte[] data = (byte[]) message.obj;
      if (data != null && data.length > 0) {
        this.callback.mTonePlayer.append(data);
      }
      return true;
    }
    return false;
  }
}
