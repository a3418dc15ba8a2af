/*
 * Wraps a native player view for DVB-T playback. start() places a MelnezaNativePlayer and a
 * transparent full-size TouchBlockingLayout in the parent and plays with the stored settings, and
 * stop() removes both views. Each audio or video PES transfer goes to native code, and its length
 * is also counted by the RecoverPlayer created here, whose thread may call recover(). The started
 * and paused flags are never both true, and they decide which lifecycle calls take effect.
 */
package kr.co.brivivex.mgffmpegdvbtdecoder;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fenlavo.TouchBlockingLayout;
import com.melneza.demuxplayer.DemuxPlayerConfig;
import com.melneza.demuxplayer.MelnezaNativePlayer;

public class MGFFmpegDVBTDecoder
{	
	private Context g_ctx;
	private ViewGroup g_parent;
	
	MGPlayerCallbacks 		callback;
	
	RecoverPlayer			recover;

	private boolean			started;
	private boolean			paused;
	private MelnezaNativePlayer player;
	private TouchBlockingLayout blocker;

	static final String TAG = "MGFFmpegDVBTDecoder";
	
	private int		m_nPESBufferTime;
	private int		m_nVideoResConfig;
	private boolean	m_bAudioOnly ;
	
	public MGFFmpegDVBTDecoder(Context ctx, ViewGroup parent)
	{
		g_ctx = ctx;
		g_parent = parent;

		// RecoverPlayer must exist before MGPlayerCallbacks, which receives it, and Init() starts
		// its checking thread, which runs until Destroy().
		recover = new RecoverPlayer(this);
		callback = new MGPlayerCallbacks(recover);
		recover.Init();

		started = false;
		paused = false;

		player = null;
		blocker = null;
		
		// make video buffering time. default is 4000ms
		m_nPESBufferTime = 4000;
		// limit video resolution. default is none
		m_nVideoResConfig = 0;
		// audio only mode flag
		m_bAudioOnly = false;
		
		DemuxPlayerConfig.configure(false, false);
		
	}
	
	/**
	 * Only the constructor calls recover.Init(), so a start() after Destroy() plays without the
	 * checking thread.
	 */
	public void Destroy(){
		stop();
		recover.Final();
	}

	public void start()
	{
		// A running or paused session is torn down first, so at most one player and one blocker
		// are attached to the parent.
		if(started || paused)
			stop();

		callback.reset();
		player = new MelnezaNativePlayer(g_ctx);
		player.setCallbacks(callback);		
		g_parent.addView(player);
		
		// It is added after the player, so it lies above the player and gets touches first.
		blocker = new TouchBlockingLayout(g_ctx);
		FrameLayout.LayoutParams lParam = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		// invisible layout
		blocker.setBackgroundColor(Color.TRANSPARENT);
		blocker.setLayoutParams(lParam);		
		g_parent.addView(blocker);

		player.init();
		
		player.selectAudio(0);
		// The setters' values reach the native player only here, so a setting changed during
		// playback applies from the next start().
		player.play(0.0, 0, 0, -1, m_nVideoResConfig, m_nPESBufferTime, m_bAudioOnly);

		// fullInit restarts the recovery window from now and clears the packet-count threshold.
		recover.ResumeCheck(true, -1);
		
		started = true;
		paused = false;	
	}
	
	public void stop()
	{
		if(started || paused)
		{
			player.setCallbacks(null);
			player.close();
		
			g_parent.removeView(player);
			g_parent.removeView(blocker);
			
			// Setting checkBegin to -1 makes the checking thread skip evaluation until the next
			// start().
			recover.SuspendCheck();
		
			player = null;
			blocker = null;

			started = false;
			paused = false;
		}
	}
	
	public void pause()
	{
		if(started)
		{
			player.pause();
			started = false;
			paused = true;
		}
	}
	
	public void resume()
	{
		if(paused)
		{
			player.resume();
			started = true;
			paused = false;
		}
	}

	public void restart()
	{
		if(paused)
		{
			player.resume();
			player.restart();
	
			started = true;
			paused = false;
		}
	}
	
	/**
	 * Runs on RecoverPlayer's checking thread and needs player to be set, which holds between
	 * start() and stop().
	 */
	public void recover()
	{
		player.restart();
	}
	
	public boolean setBREngineCallback(int cbGetPCR, int cbResetPCR)
	{
		return ndkSetBREngineCallback(cbGetPCR, cbResetPCR);
	}
	
	public boolean setLogCallback(int cbLogOut)
	{
		return ndkSetLogCallback(cbLogOut);
	}
	
	public boolean setAudioOnly(boolean isAudioOnly)
	{
		m_bAudioOnly = isAudioOnly;
		
		return true;
	}

	public boolean setVideoResolutionLimit(int ResLimitConfig)
	{
		boolean ret = false;
		// Only 0, 1 or 2 are accepted; any other value returns false and keeps the earlier limit.
		if(ResLimitConfig >= 0 && ResLimitConfig <= 2)
		{
			m_nVideoResConfig = ResLimitConfig;
			ret = true;
		}
		return ret;
	}
	
	public boolean setPESBufferingTime(int BufferTime)
	{
		boolean ret = false;
		// Accepts 1000 to 10000 inclusive; 500, for example, returns false and leaves the value as
		// it was (4000 by default).
		if(BufferTime >= 1000 && BufferTime <= 10000)
		{
			m_nPESBufferTime = BufferTime;
			ret = true;
		}
		return ret;
	}
	
	public boolean transferAudioPES(int payloadHandle, int length, int streamType, boolean isUnitStart, boolean isDiscontinue)
	{
		// The length is added to RecoverPlayer's running total before the native hand-off,
		// whatever that call returns.
		recover.SetPacketTransfering(length);
		return ndkTransferAudioPES(payloadHandle, length, streamType, isUnitStart, isDiscontinue);
	}

	public boolean transferVideoPES(int payloadHandle, int length, int streamType, boolean isUnitStart, boolean isDiscontinue)
	{
		recover.SetPacketTransfering(length);
		return ndkTransferVideoPES(payloadHandle, length, streamType, isUnitStart, isDiscontinue);
	}

	private static native boolean ndkSetBREngineCallback(int cbgetPCRforPlayer, int cbresetPCR);
	private static native boolean ndkTransferAudioPES(int payloadHandle, int length, int streamType, boolean isUnitStart, boolean isDiscontinue);
	private static native boolean ndkTransferVideoPES(int payloadHandle, int length, int streamType, boolean isUnitStart, boolean isDiscontinue);
	private static native boolean ndkSetLogCallback(int cblogOutput);
	private static native boolean ndkSetAudioOnly(boolean isAudioOnly);
	

}
