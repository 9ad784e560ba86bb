package hr.zalritro.arthur.common;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the engine's PCM audio through a streaming AudioTrack, holding audio focus while it plays.
 */
final class AudioPlayer {
	private final AudioManager audioManager;
	private final int stream;
	private final AudioTrack track;

	AudioPlayer(AudioManager audioManager, int stream, AudioTrack track) {
		this.audioManager = audioManager;
		this.stream = stream;
		this.track = track;
	}

	AudioPlayer(AudioManager audioManager, int stream, int sampleRate, int stereo, int pcm16) {
		this(audioManager, stream, new AudioTrack(stream, sampleRate, channels(stereo), encoding(pcm16),
				getBufferSize(sampleRate, stereo, pcm16), AudioTrack.MODE_STREAM));
	}

	private static int channels(int stereo) {
		return stereo != 0 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
	}

	private static int encoding(int pcm16) {
		return pcm16 != 0 ? AudioFormat.ENCODING_PCM_16BIT : AudioFormat.ENCODING_PCM_8BIT;
	}

	static int getBufferSize(int sampleRate, int stereo, int pcm16) {
		return AudioTrack.getMinBufferSize(sampleRate, channels(stereo), encoding(pcm16));
	}

	void play() {
		audioManager.requestAudioFocus(null, stream, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
		ForYouSupport.startSound();
		track.play();
	}

	void write(byte[] data) {
		track.write(data, 0, data.length);
	}

	/**
	 * The tone path: plays the data, then stops, which lets a streaming track play out what was
	 * written and gives the focus back.
	 */
	void append(byte[] data) {
		play();
		write(data);
		stop();
	}

	void stop() {
		track.stop();
		audioManager.abandonAudioFocus(null);
		ForYouSupport.stopSound();
	}

	void release() {
		track.release();
	}
}
