/*
 * Feeds 16-bit PCM pulled from native code into a streaming AudioTrack on its own thread. The
 * constructor reads the renderer's format, sizes the track buffer and the byte buffer, and derives
 * pacing values; run then loops until Stop clears m_bPlaying. m_nFeedSamples estimates samples
 * written but not yet played: each write raises it and the position listener lowers it, and the
 * loop tries to keep it between the tolerance and the buffering target. Release must follow the
 * end of run, as AudioRenderer.Stop arranges by joining the thread.
 */
package com.fenlavo.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.AudioTrack.OnPlaybackPositionUpdateListener;

import com.fenlavo.util.Log;

import java.util.Arrays;

class AudioTrackPlayer implements Runnable {

	static final String TAG = "AudioPlayer";

	private AudioRenderer m_AudioRender;

	private OnPlaybackPositionUpdateListener m_PositionUpdateListener;
	private AudioTrack m_AudioTrack;
	private CFormatAudio m_FormatAudio;
	private PCMBuffer m_AudioBuffer;

	private int m_nBufferSizeInByte;
	private int m_nFeedSamples;

	/**
	 * Volatile so the run loop sees the write made by Stop on another thread.
	 */
	private volatile boolean m_bPlaying;

	private int m_nByteAlign; // size of one sample (bytes)
	private long m_nOneFrameTime; // time of one frame (msec)
	private long m_nMimumSleep; // minimum Sleep time if feeding data is failed.

	/**
	 * amount of samples preferable to buffering. if samples stored in
	 * AudioTrack drop below this size, audio thread enqueue data from the
	 * Bitstream
	 */
	private int m_nSampleBuffering;

	// amount of samples considered as tolerable while enqueue operation.
	// if samples stored in AudioTrack is below than the size,
	// then the thread tries to fill with some silent data
	private int m_nFeedSampleTolerance;

	AudioTrackPlayer(AudioRenderer RenderAudio) {
		m_AudioRender = RenderAudio;
		m_nFeedSamples = 0;
		m_nFeedSampleTolerance = 0;
		m_bPlaying = true;

		m_FormatAudio = new CFormatAudio();
		RenderAudio.GetFormat(m_FormatAudio);
		// Must run before the buffer below is allocated, because it computes m_nBufferSizeInByte.
		CreateAudioTrack();
		m_AudioBuffer = new PCMBuffer(m_nBufferSizeInByte);
	}

	private void CreateAudioTrack() {
		int ChannelConfig;
		if (m_FormatAudio.m_nChannels == 1)
			ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
		else
			ChannelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;

		// Bytes in one frame at two bytes per sample; for example 1152 samples in stereo give 1152
		// * 2 * 2 = 4608.
		int OneFrameInByte = m_FormatAudio.m_nSamplesPerFrame * m_FormatAudio.m_nChannels * 2;

		m_nBufferSizeInByte = AudioTrack.getMinBufferSize(m_FormatAudio.m_nSampleRate, ChannelConfig,
				AudioFormat.ENCODING_PCM_16BIT);
		// The buffer must hold at least one frame, because the silence path in run writes one full
		// frame from it.
		if (m_nBufferSizeInByte <= OneFrameInByte)
			m_nBufferSizeInByte = OneFrameInByte;

		// extract parameters for buffering policy
		m_nByteAlign = (m_FormatAudio.m_nChannels * 2);
		// Integer milliseconds, so 1152 samples at 48000 Hz give 24 ms; a zero sample rate throws
		// here.
		m_nOneFrameTime = m_FormatAudio.m_nSamplesPerFrame * 1000 / m_FormatAudio.m_nSampleRate;
		m_nMimumSleep = m_nOneFrameTime / 3;
		// For a 24 ms frame, 24 / 3 = 8 is raised to 10, so failed reads are never retried more
		// often than every 10 ms.
		if (m_nMimumSleep < 10)
			m_nMimumSleep = 10;
		// Target and floor are in sample frames: a 4608-byte buffer at 4 bytes per frame gives
		// 1152, so buffering is 3456 and tolerance is 1152.
		m_nSampleBuffering = (m_nBufferSizeInByte / m_nByteAlign) * 3;
		m_nFeedSampleTolerance = m_nBufferSizeInByte / m_nByteAlign;

		Log.i(TAG, "m_nBufferSizeInByte=" + m_nBufferSizeInByte);
		Log.i(TAG, "BtyeAling=" + m_nByteAlign + " OneFrameTime=" + m_nOneFrameTime);
		Log.i(TAG, "MimumSleep=" + m_nMimumSleep + " Buffering=" + m_nSampleBuffering + " Tolerance="
				+ m_nFeedSampleTolerance);

		m_PositionUpdateListener = new OnPlaybackPositionUpdateListener() {

			@Override
			public void onMarkerReached(AudioTrack track) {
			}

			@Override
			public void onPeriodicNotification(AudioTrack track) {
				// Fires each time playback advances by the period set below, one buffer's worth of
				// sample frames, so that many are taken off the queued count.
				m_nFeedSamples = m_nFeedSamples - (m_nBufferSizeInByte / m_nByteAlign);
			}
		};

		m_AudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, m_FormatAudio.m_nSampleRate, ChannelConfig,
				AudioFormat.ENCODING_PCM_16BIT, m_nBufferSizeInByte, AudioTrack.MODE_STREAM);

		m_AudioTrack.setPositionNotificationPeriod(m_nBufferSizeInByte / m_nByteAlign);
		m_AudioTrack.setPlaybackPositionUpdateListener(m_PositionUpdateListener);
	}

	@Override
	public void run() {
		int Result;
		int ReadByte;
		int PlayState;

		Log.i(TAG, "[Track] Run Entry");

		while (m_bPlaying) {
			PlayState = m_AudioTrack.getPlayState();
			// While paused nothing is fetched; the loop just polls once per frame time.
			if (PlayState == AudioTrack.PLAYSTATE_PAUSED) {
				try {
					Thread.sleep(m_nOneFrameTime);
				} catch (InterruptedException e) {
				}
				continue;
			}
			if (PlayState == AudioTrack.PLAYSTATE_PLAYING) {
				// Enough audio is already queued, so the loop waits one frame instead of fetching
				// more.
				if (m_nFeedSamples >= m_nSampleBuffering) {
					try {
						Thread.sleep(m_nOneFrameTime);
					} catch (InterruptedException e) {
					}
					continue;
				}
			}
			// Any state other than paused, or playing with a full queue, reaches this fetch,
			// including the stopped state a new track starts in, so the track is primed before
			// play.
			ReadByte = JNIFillPCMOut(m_AudioBuffer.m_pData, 0, m_nBufferSizeInByte);
			if (ReadByte <= 0) {
				// No Data!!
				if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
					// With less than one buffer queued, one frame of zeros is written so the track
					// does not run dry; the count grows as if real samples had been written.
					if (m_nFeedSamples < m_nFeedSampleTolerance) {
						Arrays.fill(m_AudioBuffer.m_pData, (byte) 0);
						m_AudioTrack.write(m_AudioBuffer.m_pData, 0, m_FormatAudio.m_nSamplesPerFrame * m_nByteAlign);
						m_nFeedSamples += m_FormatAudio.m_nSamplesPerFrame;
						Log.i(TAG, "<WARN> Feeding silent data");
					} else {
						Log.i(TAG, "<WARN> Read Fail.");
					}
				} else {
					Log.i(TAG, "<WARN> Read Fail.");
				}

				try {
					Thread.sleep(m_nMimumSleep);
				} catch (InterruptedException e) {
				}
				continue;
			}

			// Playback starts only when the first real data arrives.
			if (m_AudioTrack.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
				m_AudioTrack.play();
			}

			Result = m_AudioTrack.write(m_AudioBuffer.m_pData, 0, ReadByte);
			if (Result != ReadByte)
				Log.i(TAG, "<ERROR> AudioTrack Write(" + Result + ")Read(" + ReadByte + ")");

			// Adds what was read, not Result, so a short write still counts the full amount.
			m_nFeedSamples += ReadByte / m_nByteAlign;
		}

		Log.i(TAG, "[Track] Run Exit.");
	}

	public boolean Pause() {
		Log.i(TAG, "[Track] Pause()");
		if (m_AudioTrack != null) {
			m_AudioTrack.pause();
		}
		return true;
	}

	public boolean Stop() {
		Log.i(TAG, "[Track] Stop()<+>");
		m_bPlaying = false;
		if (m_AudioTrack != null) {
			m_AudioTrack.stop();
		}
		Log.i(TAG, "[Track] Stop()<->");
		return true;
	}

	public boolean Release() {
		Log.i(TAG, "[Track] Release()");
		if (m_AudioTrack != null) {
			m_AudioTrack.release();
			m_AudioTrack = null;
		}

		m_AudioBuffer = null;
		return true;
	}

	/**
	 * Fills Buffer from Offset with up to Length bytes; run treats zero or a negative result as no
	 * data.
	 */
	private native int JNIFillPCMOut(byte Buffer[], int Offset, int Length);
}
