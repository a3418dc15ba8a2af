/*
 * Plain snapshot of engine state: mode, the connection, tuning, playback, scan and recording
 * flags, a T1Error, and battery and signal levels.
 */
package com.fenlavo.brengine;

public class T1Status {
	public int mode;
	public boolean isConnected;
	public boolean isTuned;
	public boolean isPlaying;
	public boolean isPaused;
	public boolean isScanning;
	public boolean isScanPaused;
	public boolean isScrambled;
	public boolean isRecording;
	public T1Error engineError;
	public int batteryLevel;
	public int signalLevel;
	public int extraErrorCode;
}
