/*
 * Watches playback health on its own thread. Once a second it samples the latest PES buffering
 * level, and after each 15-second window it compares the window's average with the total length
 * counted by SetPacketTransfering. The first window averaging 90 or more sets a threshold of two
 * thirds of that total, and a later window averaging under 10 with more than that total calls
 * recover() on the decoder.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

public class RecoverPlayer {
	
	private long					checkBegin;
	private long					checkLast;

	private int 					pesBufferingLast;
	private int 					pesBufferingMax;
	private int 					pesBufferingMin;
	private int 					pesBufferingSum;
	private int 					pesBufferingCount;
	
	private int 					transferPacketCount;
	private int 					frameDropCount;
	
	private int						transPktCntCompared;
	private MGFFmpegDVBTDecoder playerToRecover;

	private volatile boolean 		taskTerminated;
	private volatile boolean 		requestTaskTerminate;

	static final String TAG = "MGFFmpegDVBTDecoder";
	
	RecoverPlayer(MGFFmpegDVBTDecoder decoder)
	{
		playerToRecover = decoder;
	}

	public void Init(){
		checkLast = -1;
		checkBegin = -1;
		
		taskTerminated = false;
		requestTaskTerminate = false;
		
		Thread recoverCheck = new Thread(checkingTask);
		recoverCheck.start();
	}
	
	public void Final(){
		requestTaskTerminate = true;
		while(!taskTerminated){
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
	}

	public synchronized void ResumeCheck(boolean fullInit, long cur)
	{
		if(fullInit){
			checkBegin = checkLast = cur = System.nanoTime();
			// check once only
			transPktCntCompared = -1;
		}else{
			checkLast = cur;
			checkBegin = cur;
		}
		
		// The last sample seeds min, max and sum, with a count of 1, so the average never divides
		// by zero.
		pesBufferingMin = pesBufferingMax = pesBufferingSum = pesBufferingLast;
		pesBufferingCount = 1;

		transferPacketCount = 0;
		frameDropCount = 0;
	}

	public void SuspendCheck()
	{
		checkBegin = -1;
	}

	public void SetPesBuffering(int val)
	{
		pesBufferingLast = val;
	}

	public void SetFrameDrop(int val)
	{
		frameDropCount += val;
	}

	public synchronized void SetPacketTransfering(int val)
	{
		transferPacketCount += val;
	}

	Runnable		checkingTask = new Runnable() {	
		@Override
		public void run() {
			while(!Thread.interrupted() && !requestTaskTerminate){
				boolean fullInit = false;
				long cur = System.nanoTime();

				if(checkBegin != -1 && cur - checkLast >= 1000000000){
					checkLast = cur;

					if(cur - checkBegin < 15000000000L){
						if(pesBufferingMax < pesBufferingLast){
							pesBufferingMax = pesBufferingLast;
						}
						if(pesBufferingMin > pesBufferingLast){
							pesBufferingMin = pesBufferingLast;
						}
						pesBufferingSum += pesBufferingLast;
						pesBufferingCount++;
					}else{
						// Example: 15 samples summing to 1500 average 100, and with 300000
						// transferred the threshold becomes 200000; a later window averaging 5
						// with 250000 transferred triggers recover().
						int pesBufferingAvg = pesBufferingSum / pesBufferingCount;
						if(transPktCntCompared == -1){
							if(pesBufferingAvg >= 90){ 
								// check transfer packet count once
								transPktCntCompared = (transferPacketCount * 2) / 3;
							}
						}else{
							if(pesBufferingAvg < 10 && transferPacketCount > transPktCntCompared){ 
								playerToRecover.recover();
							}
						}
						
						// fullInit is always false here, so the threshold survives across windows
						// and the next window starts at cur.
						ResumeCheck(fullInit, cur);
					}
				}

				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					break;
				}
			}		
			taskTerminated = true;
		}
		
	};


}
