package kr.co.brivivex.tivizen.dvbt.wifi.tablet.medion;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
