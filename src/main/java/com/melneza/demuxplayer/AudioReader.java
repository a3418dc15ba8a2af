package com.melneza.demuxplayer;

import com.fenlavo.player.PCMBuffer;
import com.fenlavo.player.PCMBufferManager;

/** Pulls decoded PCM from the native layer into the buffers of the AudioRenderer */
class AudioReader implements Runnable {
	PCMBufferManager pbm;
	volatile boolean stopped = false;
	
	AudioReader(PCMBufferManager pbm) {
		this.pbm = pbm;
	}
	
	void stop() {
		stopped = true;
	}
	
	@Override
	public void run() {
		while (!stopped) {
			// A null buffer is also followed by the 10 ms sleep.
			PCMBuffer pb = pbm.Acquire();
			if (pb != null) {
				// count < 0 asks the renderer to reset its AudioTrack
				pb.m_nDataLen = NDKreadPCM(pb.m_pData, 0, pb.m_pData.length);
				// A count of 0 means no PCM this time: the buffer is released and the loop sleeps
				// 10 ms.
				if (pb.m_nDataLen != 0) {
					pbm.Fill(pb);
					// Filled buffers loop again at once, without sleeping.
					continue;
				}
				pbm.Release(pb);
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
			}
		}
	}
	
	private native int NDKreadPCM(byte[] buffer, int offset, int length);
}
