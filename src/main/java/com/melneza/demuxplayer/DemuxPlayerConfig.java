package com.melneza.demuxplayer;

import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Global player switches. The static block picks the audio path, loads the native libraries and
 * takes the profile from native code before any member is used.
 */
public class DemuxPlayerConfig {

	// use external ffmpeg library
	public static final boolean useFFmpegSharedLibrary = false;

	/*
	 * floatPrecision choose from "lowp", "mediump", and "highp" floatPrecision
	 * "lowp" does not support fixed point
	 */
	public static final String floatPrecision = "mediump";

	/*
	 * decided at runtime by the native library
	 */
	public static boolean USE_onVideoFrame = false;
	public static final boolean USE_yuv_frame = true;

	public static final boolean USE_EnableMethodTracing = false;

	/*
	 * write TS data received from the device and the queues
	 */
	public static boolean writeTSqueues = false; // HAVE TO DISABLE FOR RELEASE

	// TS consumer receives TS from the tuner
	public static final int tsConsumerThreadPriority = Thread.MAX_PRIORITY;

	public static final int ISDBT_Cpro_Japan = 101;
	public static final int ISDBT_Apro_Japan = 102;

	public static final int ISDBT_Cpro_Brazil = 111;
	public static final int ISDBT_Apro_Brazil = 112;

	public static final int DVBH = 201;
	public static final int DVBT = 202;
	public static final int ATSC = 203;

	public static boolean useAudioRenderer = false;
	
	public static int profile = ISDBT_Cpro_Japan;
	public static int deinterlace = 0;
	
	private static boolean loaded = false;

	public static final int audioReaderThreadPriority = Thread.MAX_PRIORITY;
	public static final int audioRendererThreadPriority = Thread.MAX_PRIORITY;
	
	static {
		// Build.VERSION.SDK holds the API level as a string.
		final int SDK = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (SDK < 9) {
			useAudioRenderer = true;
		}
		// On Samsung from API 12 the default is AudioRenderer, and OpenSL is chosen only if both
		// libraries load. A failure on either keeps AudioRenderer.
		if (Build.MANUFACTURER.equals("samsung") && SDK >= 12) {
			useAudioRenderer = true;
			
			// use OpenSL only if its libraries can be loaded
			try {
				
				System.loadLibrary("wilhelm");
				System.loadLibrary("OpenSLES");
				useAudioRenderer = false;
					
			} catch (UnsatisfiedLinkError err) { }
		}
		
		// load the native libraries here to use native methods
		// such as JNIgetProfile
		load();
		
		// JNIgetProfile is native, so load() has to run before it.
		profile = JNIgetProfile();
		// The listed profiles get deinterlace 1; every other code, unknown ones included, gets 0.
		switch(profile) {
			case DemuxPlayerConfig.ISDBT_Apro_Japan: 
			case DemuxPlayerConfig.ISDBT_Apro_Brazil: 
			case DemuxPlayerConfig.DVBT: 
				deinterlace = 1;
				break;
			default: 
				deinterlace = 0;
				break;
		}
		
		USE_onVideoFrame = JNIUSEonVideoFrame();
		if (USE_onVideoFrame) {
			Logger.i("DemuxPlayer", "RenderMode: RENDERMODE_WHEN_DIRTY (uses onVideoFrame)");
		} else {
			Logger.i("DemuxPlayer", "RenderMode: RENDERMODE_CONTINUOUSLY");
		}
		
		//
		// debug/demo-only configuration
		//
		debugLogEnabled = false;
		debugLogCaptionEnabled = false;
		debugLogAudioTrack = false;
		debugDoNothing = false;

		debugDisableAudio = false;
		debugDisableAudioTrack = false;
		debugDisableVideo = false;
		debugDisableVideoStartStop = false;
		debugDisableNDKtexImage2D = false;
		debugAudioTrackBiggerBuffer = false;
		debugDisableDemux = false;
	}
		
	/**
	 * These flags are assigned in the static block above. Initializers added here would run after
	 * that block and override its values.
	 */
	public static boolean debugLogEnabled;
	public static boolean debugLogCaptionEnabled;
	public static boolean debugLogAudioTrack;

	public static boolean debugDoNothing; 

	// prevent demux thread from sending TS data to consumers
	public static boolean debugDisableDemux; 
	public static boolean debugDisableAudio; // prevent demux thread from sending audio elm data to audio consumer
	public static boolean debugDisableVideo; // prevent demux thread from sending video elm data to video consumer
	public static boolean debugDisableVideoStartStop;
	public static boolean debugDisableNDKtexImage2D;
	public static boolean debugAudioTrackBiggerBuffer;
	
	public static boolean debugDisableAudioTrack;
	
	public static void load() {
		// loaded is set before loading, so a failed loadLibrary is never retried by later calls.
		if (!loaded) {
			loaded = true;
			System.loadLibrary("mgone_boot");
			// JNIhasNEON is called with only mgone_boot loaded, before either variant library.
			if (JNIhasNEON()) {
				Logger.i("DemuxPlayer", "NEON");
				System.loadLibrary("mgone_neon");
			} else {
				Logger.i("DemuxPlayer", "no-NEON");
				System.loadLibrary("mgone");
			}
		}
	}

	public static boolean isAudioEnabled() {
		return !DemuxPlayerConfig.debugDoNothing && !DemuxPlayerConfig.debugDisableAudio;
	}

	public static boolean isVideoEnabled() {
		return !DemuxPlayerConfig.debugDoNothing && !DemuxPlayerConfig.debugDisableVideo;
	}

	public static void configure(boolean forUSBTuner, boolean useOpenSL) {		
		configure(forUSBTuner, useOpenSL, false);
	}

	/**
	 * useOpenSL false forces AudioRenderer; true keeps the static decision. With brazil only the
	 * two Japan profiles are remapped, any other profile goes to JNIsetProfile unchanged, and
	 * deinterlace is not recomputed.
	 */
	public static void configure(boolean forUSBTuner, boolean useOpenSL, boolean brazil) {		
		if (forUSBTuner)
			writeTSqueues = true;

		if (!useOpenSL)
			useAudioRenderer = true;

		if (brazil) {
			// set brazil profile
			if (profile == ISDBT_Cpro_Japan)
				profile = ISDBT_Cpro_Brazil;
			else if (profile == ISDBT_Apro_Japan)
				profile = ISDBT_Apro_Brazil;
			JNIsetProfile(profile);
		}
	}

	public static boolean usesOpenSL() {
		return !useAudioRenderer;
	}

	public static boolean hasNEON() {
		return JNIhasNEON();
	}

	// checks the "Hardware" line of /proc/cpuinfo for the bravo chip
	public static boolean is_bravo() {
		BufferedReader r = null;
		// Any read error returns false. A match needs a line starting with "Hardware" and ending
		// exactly in ": bravo".
		boolean rv = false;
		try {
			r = new BufferedReader(new FileReader("/proc/cpuinfo"));
			String line = r.readLine();
			while (line != null) {
				/* example values:
				 * 	Hardware : kauai
				 *  Hardware	: bravo 
				 */
				if (line.startsWith("Hardware") && line.endsWith(": bravo")) {
					rv = true;
					break;
				}
				line = r.readLine();
			}
		} catch(Exception ex) {
		} finally {
			if (r != null)
				try { r.close(); } catch (Exception ex) { }
		}
		return rv;
	}

	/**
	 * A method to get profile. 
	 * @return integer profile such as ISDBT_Cpro_Japan, ISDBT_Apro_Japan, ISDBT_Cpro_Brazil, ISDBT_Apro_Brazil, DVBH...
	 */
	public native static int JNIgetProfile();
	public native static int JNIsetProfile(int profile);
	public native static boolean JNIUSEonVideoFrame();
	public native static boolean JNIhasNEON();
}
