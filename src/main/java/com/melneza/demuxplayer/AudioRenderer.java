/*
 * Plays 16-bit PCM through an AudioTrack in streaming mode, on the thread that executes run(). The
 * constructor sizes one PCM buffer and the buffer count from the sample rate and channels. run()
 * starts an AudioReader thread that fills buffers from a shared PCMBufferManager, then drains
 * filled buffers into the track until stop() is called. stop(), pause() and reset() are called
 * from other threads and only set flags that the loop polls. The track starts only once enough
 * data has been written, and it restarts the same way after each reset.
 */
package com.melneza.demuxplayer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.SystemClock;

import com.fenlavo.player.PCMBuffer;
import com.fenlavo.player.PCMBufferManager;

public class AudioRenderer implements Runnable {

	protected AudioReader audioReader = null;
	protected Thread audioThread = null;
	/**
	 * Set by reset() and cleared by the run loop the next time it takes a filled buffer.
	 */
	protected boolean doReset;
	protected volatile boolean stopped;
	protected volatile boolean paused;
	/**
	 * Bytes written to the track since the last reset; it decides when a stopped track may start
	 * playing.
	 */
	protected int writtenTotal = 0;
	protected int m_nPCMWritten = 0;  // DebuggLog용
	protected int theNumberOfBuffers = 2;
	protected final boolean waitForBuffering = true;
	protected final int targetBufferTime = 200 /* ms */;
	protected int sampleRate;
	protected int channels;
	protected int audioConfig;
	protected int bufferSizeInBytes;
	/**
	 * Rounding unit for bufferSizeInBytes; under DVBT it stays 8192 for 1024 or 2048 samples per
	 * channel and becomes 18432 otherwise.
	 */
	protected int maxBytesOfAudioFrame = 8192;
	protected final int minBuffers = 4;
	
	public AudioRenderer(int sampleRate, int channels, int samplesPerChannel)
	{
		if (DemuxPlayerConfig.profile == DemuxPlayerConfig.DVBT) { 
			if(samplesPerChannel == 1024 || samplesPerChannel == 2048)
				maxBytesOfAudioFrame = 8192;
			else
				// 1152 samplesPerChannel
				maxBytesOfAudioFrame = 18432;
		}

		this.sampleRate = sampleRate;
		this.channels = channels;
		this.audioConfig = channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
				: AudioFormat.CHANNEL_CONFIGURATION_STEREO;

		// get the minimum buffer size
		this.bufferSizeInBytes = AudioTrack.getMinBufferSize(this.sampleRate, this.audioConfig,
				AudioFormat.ENCODING_PCM_16BIT);

		// double the buffer to be sure we don't starve
		this.bufferSizeInBytes *= 2;

		if (DemuxPlayerConfig.debugLogAudioTrack) {
			NDKAudioLog("[ARENDER][AudioRenderer] buffersize" + this.bufferSizeInBytes + "\n");
		}

		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d("DemuxPlayer", "AudioTrack.getMinBufferSize = "
					+ this.bufferSizeInBytes);

		// Rounding up to a multiple of the frame size: a doubled minimum of 6000 bytes becomes
		// (6000 + 8191) / 8192 * 8192 = 8192.
		if (DemuxPlayerConfig.debugAudioTrackBiggerBuffer) {
			// Just create really large buffers
			this.bufferSizeInBytes *= 16;
		} else {
			// Calculate the next nicer-sized buffer - a multiple of the packet
			// size
			this.bufferSizeInBytes = (this.bufferSizeInBytes + maxBytesOfAudioFrame - 1)
					/ maxBytesOfAudioFrame * maxBytesOfAudioFrame;
		}

		// Calculate the number of buffers
		int targetBufferSize =
		// number of bytes per second
		(this.sampleRate * this.channels * 2
		// number of milliseconds for the target buffer time
		* targetBufferTime)
		// number of milliseconds per second
		/ 1000;
		// Ceiling division of the 200 ms target by the buffer size; at 48000 Hz stereo the target
		// is 38400 bytes, so with 8192-byte buffers (38400 + 8191) / 8192 = 5 buffers, and then
		// the minimum of 4 is applied.
		this.theNumberOfBuffers =
		// necessary number of buffers for the target buffer size
		(targetBufferSize + this.bufferSizeInBytes - 1)
		// round up to nearest multiple of buffers
				/ this.bufferSizeInBytes;
		// the number of buffers can't be smaller than minimum
		if (this.theNumberOfBuffers < minBuffers) {
			this.theNumberOfBuffers = minBuffers;
		}
		
		// Applied after the minimum check, so the debug mode gives at least 16 buffers.
		if (DemuxPlayerConfig.debugAudioTrackBiggerBuffer)
			this.theNumberOfBuffers *= 4;
		
		if (DemuxPlayerConfig.debugLogEnabled)
			Logger.d(
					"DemuxPlayer",
					"AudioRenderer(" + this.sampleRate + ", " + this.channels + "): minBufferSize=" + this.bufferSizeInBytes
							+ ", theNumberOfBuffers=" + this.theNumberOfBuffers);
	}

	/**
	 * Stops and joins only the reader thread; the loop in run() sees the stopped flag at its next
	 * check and releases the track itself.
	 */
	public void stop() {
		this.stopped = true;
		if (this.audioReader != null) {
			this.audioReader.stop();
		}
		try {
			this.audioThread.join();
		} catch (Exception e) {
		}
	}

	public void pause(boolean pause) {
		this.paused = pause;
	}

	public void reset() {
		if (DemuxPlayerConfig.debugLogAudioTrack) {
			NDKAudioLog("[ARENDER][reset]\n");
		}
		this.doReset = true;
	}

	@Override
	public void run() {
		long TickStart = 0;
		if (DemuxPlayerConfig.debugLogAudioTrack) {
			TickStart = SystemClock.elapsedRealtime();	
		}
		// The only link between the two threads: the reader fills buffers from this manager and
		// this loop takes and releases them.
		PCMBufferManager pbm = new PCMBufferManager(this.bufferSizeInBytes, this.theNumberOfBuffers);
		this.audioThread = new Thread(this.audioReader = new AudioReader(pbm));
		this.audioThread.setPriority(DemuxPlayerConfig.audioRendererThreadPriority);
		this.audioThread.start();

		// A new streaming track is in the stopped state, so nothing plays until the start check in
		// the write loop calls play().
		AudioTrack at = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, this.audioConfig,
				AudioFormat.ENCODING_PCM_16BIT, this.bufferSizeInBytes, AudioTrack.MODE_STREAM);

		while (!this.stopped) {			
			// Pauses the track and polls every 50 ms; play() is also called when stop() ends the
			// wait, and the cleanup after the loop then stops the track again.
			if (this.paused) {
				if (DemuxPlayerConfig.debugLogEnabled)
					Logger.d("DemuxPlayer", "AudioTrack paused");
					if (DemuxPlayerConfig.debugLogAudioTrack)
						NDKAudioLog("[ARENDER][run] AudioTrack Paused\n");
					at.pause();
					do {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					} while (!this.stopped && this.paused);
					at.play();
					if (DemuxPlayerConfig.debugLogAudioTrack) {
						NDKAudioLog("[ARENDER][run] AudioTrack Paused and play \n");
					}					
					if (DemuxPlayerConfig.debugLogEnabled)
						Logger.d("DemuxPlayer", "AudioTrack resume");
			}

			PCMBuffer pb;
			// With no filled buffer it sleeps 50 ms instead of spinning.
			if ((pb = pbm.GetFilled()) == null) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
				}
				continue;
			}

			if (DemuxPlayerConfig.debugDisableAudioTrack) {
				pbm.Release(pb);
				continue;
			}
			
			if (DemuxPlayerConfig.debugLogAudioTrack) {
				long Tick = SystemClock.elapsedRealtime();	
				if ((Tick - TickStart) > 2000) {					
					TickStart = Tick;				
					int PlayStatus = at.getPlayState();
					long PlaybackRate = at.getPlaybackRate();
					NDKAudioLog("[ARENDER][run]-> S= " + PlayStatus+ "Rate=" + PlaybackRate +  " W=" + m_nPCMWritten + "\n");
					m_nPCMWritten = 0;
				}
			}
			
			int count = pb.m_nDataLen;
			// A negative data length or a pending reset both discard the data. Stopping the track
			// and clearing the manager's buffers returns the renderer to its pre-start state, and
			// resetting writtenTotal makes the start check wait for fresh data again.
			if (!this.stopped && (count < 0 || doReset)) {
				doReset = false;
				if (DemuxPlayerConfig.debugLogEnabled)
					Logger.d("DemuxPlayer", "### AudioTrack() reset");
				
				if (DemuxPlayerConfig.debugLogAudioTrack) {				
						NDKAudioLog("[ARENDER][run]->Reset AudioTrack reset(" + count +")WaitB("
										+ waitForBuffering + ")\n");
						
				}					
				at.stop();
				pbm.Clear();
				this.writtenTotal = 0;
				if (DemuxPlayerConfig.debugLogAudioTrack) {
					m_nPCMWritten = 0;
				}

			} else if (!this.stopped && count > 0) {
				// Writes the buffer in pieces until count reaches zero. A nonzero writeOfs means
				// the previous write was partial, so it sleeps 50 ms before writing the rest.
				int writeOfs = 0;
				do {
					if (writeOfs != 0) {
						if (DemuxPlayerConfig.debugLogEnabled)
							Logger.d("DemuxPlayer",
									"too fast for playback, sleeping...");
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
						}
					}
					int written;
					// AudioTrack.write returns the number of bytes accepted, or a negative error
					// code.
					if ((written = at
							.write(pb.m_pData, writeOfs, count)) < 0) {
						if (DemuxPlayerConfig.debugLogEnabled)
						{
							Logger.e("DemuxPlayer",
									"error in playback feed: " + written);
						}
						if (DemuxPlayerConfig.debugLogAudioTrack) {
						
								NDKAudioLog("[ARENDER][run]<ERROR> playback feed: " + written + "\n");
						}
						// On an error the rest of this buffer is dropped, and the buffer is still
						// released below.
						break;
					} else if (written == 0) {
						if (DemuxPlayerConfig.debugLogEnabled)
							Logger.d("DemuxPlayer", "AudioTrack blocked");
						if (DemuxPlayerConfig.debugLogAudioTrack) {
							
								NDKAudioLog("[ARENDER][run]<ERROR>AudioTrack blocked \n");
							
						}
						try {
							Thread.sleep(10);
						} catch (InterruptedException e) {
						}
					} else {
						this.writtenTotal += written;
					
						if (DemuxPlayerConfig.debugLogAudioTrack) {						
							m_nPCMWritten += written;
						}					

						// Starts the track once writtenTotal is at least half the buffer size;
						// with an 8192-byte buffer, a first write of 4096 bytes is enough. The 200
						// ms sleep before play() lets the track receive more data before playback
						// begins.
						if (at.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
							if (waitForBuffering
									&& this.writtenTotal * 2 < this.bufferSizeInBytes) {
								if (DemuxPlayerConfig.debugLogEnabled)
								{
									Logger.d("DemuxPlayer",
											"buffer not filled enough - AudioTrack not started yet");
								}
								if (DemuxPlayerConfig.debugLogAudioTrack) {								
										NDKAudioLog("[ARENDER][run] buffer not filled enough - AudioTrack not started yet \n");
								}
							} else {
								if (DemuxPlayerConfig.debugLogEnabled)
								{
									Logger.d("DemuxPlayer",
											"start of AudioTrack - buffered "
													+ this.writtenTotal
													+ " samples");
								}
								try {
									Thread.sleep(200);
								} catch (InterruptedException e) {
								}
								at.play();
								if (DemuxPlayerConfig.debugLogAudioTrack) {								
									NDKAudioLog("[ARENDER][run]-> Play buffered(" + this.writtenTotal +") size(" + this.bufferSizeInBytes +") \n");								
								}
							}
						}
						writeOfs += written;
						count -= written;
					}
				} while (count > 0);
			}
			// Every buffer taken from the manager is released here, whether it was written,
			// skipped by reset, or cut short by an error.
			pbm.Release(pb);
		}

		// AudioTrack.stop() is called only while the track is playing; flush() and release() then
		// free the native track on every exit path.
		if (at.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			at.stop();
		}
		at.flush();
		at.release();
		
		if (DemuxPlayerConfig.debugLogAudioTrack) {
			NDKAudioLog("[ARENDER][run] Exit thread! \n");
		}
	}

	static native void NDKAudioLog(String text);
}
