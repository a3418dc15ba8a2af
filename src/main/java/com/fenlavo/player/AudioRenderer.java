/*
 * Holds a PCM output format and runs playback on a dedicated maximum-priority thread whose
 * Runnable is an AudioTrackPlayer built from that format. SetFormat must come before Start,
 * because the player copies the format through GetFormat only in its constructor, so later format
 * changes take effect on the next Start. Stop signals the player, joins the thread and only then
 * releases the player; Pause forwards to the player while one exists.
 */
package com.fenlavo.player;

import com.fenlavo.util.Log;

public class AudioRenderer {

	static final String TAG = "AudioPlayer";

	private Thread m_ThreadPlay = null;
	private AudioTrackPlayer m_TrackPlayer = null;

	private int m_nSampleRate;
	private int m_nChannels;
	private int m_nSamplesPerFrame;
	private int m_nBitsPerSample;

	/**
	 * Keeps Start from creating a second player thread and lets Stop return early when nothing is
	 * running.
	 */
	private boolean m_bStarted = false;

	AudioRenderer() {

	}

	/**
	 * Copies the stored format into the caller's object field by field and always reports success.
	 */
	public boolean GetFormat(CFormatAudio Format) {
		Format.m_nSampleRate = m_nSampleRate;
		Format.m_nChannels = m_nChannels;
		Format.m_nSamplesPerFrame = m_nSamplesPerFrame;
		Format.m_nBitsPerSample = m_nBitsPerSample;
		return true;
	}

	public boolean SetFormat(int SampleRate, int Channels, int SamplesPerFrame, int BitsPerSample) {
		if (SampleRate != m_nSampleRate) {
			m_nSampleRate = SampleRate;
		}
		if (Channels != m_nChannels) {
			m_nChannels = Channels;
		}
		if (SamplesPerFrame != m_nSamplesPerFrame) {
			m_nSamplesPerFrame = SamplesPerFrame;
		}
		return true;
	}

	// Start AudioPlayer
	public boolean Start() {
		Log.i(TAG, "Start(+)"); 

		if (m_bStarted == false) {
			// The player reads this renderer's format in its constructor, so the values from
			// SetFormat are fixed here for the life of this thread.
			m_TrackPlayer = new AudioTrackPlayer(this);
			m_ThreadPlay = new Thread(m_TrackPlayer);
			m_ThreadPlay.setPriority(Thread.MAX_PRIORITY);
			m_ThreadPlay.start();
			m_bStarted = true;
			Log.i(TAG, "Start(-)");
		}

		return true;
	}

	// Stop AudioPlayer
	public boolean Stop() {
		Log.i(TAG, "Stop()<+>"); 

		if (m_bStarted == false) {
			Log.i(TAG, "Stop()<-> already stopped "); 
			return true;
		}

		if (m_TrackPlayer != null) {
			Log.i(TAG, "Stop() stop track player.  "); 
			// The player's Stop clears its loop flag and stops the track, which lets the join
			// below finish.
			m_TrackPlayer.Stop();
		}
		if (m_ThreadPlay != null) {
			Log.i(TAG, "Stop() stop track thread  "); 
			try {
				// Joining before Release keeps the track alive until the run loop has left, so the
				// thread never writes to a released AudioTrack.
				m_ThreadPlay.join();
			} catch (Exception e) {
			}
		}

		if (m_TrackPlayer != null) {
			Log.i(TAG, "Stop() release track player.  "); 
			m_TrackPlayer.Release();
		}
		m_TrackPlayer = null;
		m_ThreadPlay = null;

		m_bStarted = false;

		Log.i(TAG, "Stop()<-> "); 

		return true;
	}

	// Pause AudioPlayer
	public boolean Pause() {
		Log.i(TAG, "Pause()");  
		// Returns false when Start has not run or Stop has already cleared the player.
		if (m_TrackPlayer != null) {
			return m_TrackPlayer.Pause();
		}
		return false;
	}

}
