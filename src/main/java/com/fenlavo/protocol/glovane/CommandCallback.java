/*
 * Declares the callbacks that deliver replies to device commands, each taking a status code, a few
 * scalar values or one of the nested info objects. The nested classes are plain mutable field
 * holders for those replies, and the constant classes give named int codes for service, data,
 * application and program types. Calls that list several items carry an AckAll or lastItem flag
 * next to each item.
 */
package com.fenlavo.protocol.glovane;

public interface CommandCallback {

	/**
	 * Status codes for the ack methods that take a Status; RC_ACCEPTED has the same value as
	 * RC_OK, so a receiver cannot tell the two apart by value.
	 */
	public static final int RC_OK = 0x00;
	public static final int RC_ACCEPTED = 0x00;
	public static final int RC_ERROR = 0xFF;
	/**
	 * RC_NO_CHANNEL_INFO and RC_INVALID_TIME_INFO share one value, so which one applies depends on
	 * the reply it arrives in.
	 */
	public static final int RC_NO_CHANNEL_INFO = 0xFE;
	public static final int RC_INVALID_TIME_INFO = 0xFE;

	/**
	 * Time report passed to ackGetTimeInfo, with each part of the date and time in its own int.
	 */
	public class TimeInfo {
		public int year;
		public int month;
		public int day;
		public int weeks;
		public int hours;
		public int minutes;
		public int seconds;
	};

	/**
	 * Snapshot passed to ackGetSysInfo that carries DAB and FM state together in one object.
	 */
	public class SystemInfo {
		public int currentChannel;
		public int playMode;
		public int muteStatus;
		public int eqMode;
		public int sortTypeChannelList;
		public int numberOfChannels;
		public int frequencyTable;
		public int audioVolume;
		public int currentFmFrequency;
		public int currentFmSeekMode;
		public int numberOfFmChannel;
		public int numberOfEnsembles;
		public int numberOfFavoriteChannels;
		public int numberOfFmFavoriteChannel;
		public int currentFmPresetChannelIndex;
		public int chipInformation;
	};

	/**
	 * Passed to ackDabGetPlayInfo; boolean flags sit alongside integer codes.
	 */
	public class DabPlayInfo {
		public boolean audioReady;
		public int caFlag;
		public int serviceType;
		public int numberOfChannels;
		public int currentChannel;
		public int audioBitrate;
		public int currentAudioMode;
		public int protectionLevel;
		public int ps;
		public int staticPTYcode;
		public int dynamicPTYcode;
		public int softMuteVolume;
		public int drcStatus;
		public boolean enableDab2DabServiceFollowing;
		public boolean enableDab2FmServiceFollowing;
		public int announcementInfo;
		public boolean isLocked;
	};

	/**
	 * One channel per ackDabGetChannelInfo call; label is kept as raw bytes, with no character
	 * encoding fixed here.
	 */
	public class DabChannelInfo {
		public int ensembleIndex;
		public int channelIndex;
		public int serviceId;
		public int subChannelId;
		public int serviceType;
		public int dscType;
		public int applicationType;
		public int programType;
		public int programTypeType;
		public int scid;
		public int ps;
		public byte[] label;
		public int requestType;
		public int caFlag;
		public int dgFlag;
		public int packetAddress;
	};

	/**
	 * One ensemble per ackDabGetEnsembleInfo call; its label is raw bytes, unlike the String
	 * labels given to ackDabGetEnsembleLabel.
	 */
	public class DabEnsembleInfo {
		public int ensembleIndex;
		public int ensembleId;
		public int requestType;
		public int firstChannelIndex;
		public int numberOfChannels;
		public int frequencyIndex;
		public int frequency;
		public int idOfFrequency;
		public byte[] label;
	};

	/**
	 * One frequency entry per ackDabGetFrequencyInfo call.
	 */
	public class DabFrequencyInfo {
		public int requestType;
		public int frequencyTable;
		public int numberOfFrequencies;
		public int frequencyIndex;
		public int frequency;
		public int idOfFrequency;
	};

	/**
	 * Scan progress and counts; no ack method in this interface takes this type.
	 */
	public class DabScanInfo {
		public int status;
		public int numberOfAudioService;
		public int numberOfDataService;
		public int numberOfFrequency;
		public int scanProgress;
		public int idOfFrequency;
		public int frequencyIndex;
		public int frequency;
		public int numberOfComponents;
	};

	/**
	 * Passed to ackDabGetSignalStatus; every measure is a plain int with no unit fixed here.
	 */
	public class DabSignalInfo {
		public int rssi;
		public int snr;
		public int ber;
		public int errorCount;
		public int fic_cer;
		public int msc_ber;
	};

	/**
	 * Passed to ackFmGetPlayInfo.
	 */
	public class FmPlayInfo {
		public int frequency;
		public int fmMode;
		public int status;
		public int audioMode;
		public int numberOfPresetChannels;
		public int currentPresetIndex;
	};

	/**
	 * One preset per ackFmGetPresetChInfo call, paired with its lastItem flag.
	 */
	public class FmChannelInfo {
		public int channelIndex;
		public int frequency;
	};

	/**
	 * FM scan progress; no ack method in this interface takes this type.
	 */
	public class FmScanInfo {
		public int status;
		public int currentFrequency;
		public int numberOfScannedFrequency;
		public int scanProgress;
	};

	/**
	 * Consecutive codes from 0 to 31, so every value fits in five bits.
	 */
	public class ProgramTypeEU {
		public final static int UNDEFINED = 0;
		public final static int NEWS = 1;
		public final static int CURRENT_AFFAIRS = 2;
		public final static int INFORMATION = 3;
		public final static int SPORT = 4;
		public final static int EDUCATION = 5;
		public final static int DRAMA = 6;
		public final static int CULTURE = 7;
		public final static int SCIENCE = 8;
		public final static int VARIED = 9;
		public final static int POP_MUSIC = 10;
		public final static int ROCK_MUSIC = 11;
		public final static int EASY_LISTENING = 12;
		public final static int LIGHT_CLASSICAL = 13;
		public final static int SERIOUS_CLASSICAL = 14;
		public final static int OTHER_MUSIC = 15;
		public final static int WEATHER = 16;
		public final static int FINANCE = 17;
		public final static int CHILDREN = 18;
		public final static int SOCIAL_AFFAIRS = 19;
		public final static int RELIGION = 20;
		public final static int PHONE_IN = 21;
		public final static int TRAVEL = 22;
		public final static int LEISURE = 23;
		public final static int JAZZ_MUSIC = 24;
		public final static int COUNTRY_MUSIC = 25;
		public final static int NATIONAL_MUSIC = 26;
		public final static int OLDIES_MUSIC = 27;
		public final static int FOLK_MUSIC = 28;
		public final static int DOCUMENTARY = 29;
		public final static int ALARM_TEST = 30;
		public final static int ALARM = 31;
	};

	/**
	 * Codes with 0 for invalid and one code each for static and dynamic types.
	 */
	public class ProgramTypeType {
		public final static int INVALID = 0;
		public final static int STATIC_PTY = 1;
		public final static int DYNAMIC_PTY = 2;
	};

	/**
	 * Service type codes, numbered from 0.
	 */
	public class ServiceType {
		public final static int DAB = 0;
		public final static int DMB_AUDIO = 1;
		public final static int DAB_PLUS = 2;
		public final static int PACKET = 3;
	};

	/**
	 * Data service codes; the values are not consecutive, so they cannot be used as array indexes.
	 */
	public class DSCType {
		public final static int TMC = 1;
		public final static int EWS = 2;
		public final static int ITTS = 3;
		public final static int PAGING = 4;
		public final static int TDC = 5;
		public final static int MPEG2_TS = 24;
		public final static int IP_PACKET = 59;
		public final static int MOT = 60;
	};
	
	/**
	 * Application codes 1 to 6, with 0xFF for any type that has no name here.
	 */
	public class ApplicationType {
		public final static int MOT_SLS = 0x01;
		public final static int MOT_BWS = 0x02;
		public final static int TPEG = 0x03;
		public final static int TMC = 0x04;
		public final static int EPG = 0x05;
		public final static int JOURNALINE = 0x06;
		public final static int UNKNOWN = 0xFF;
	};

	/**
	 * Version arrives as four separate ints plus a date string.
	 */
	void ackGetVersion(int major, int minor, int build, int revision, String Date);
	void ackUpdateFw(int Status);
	void ackClearDb(int Status);
	void ackSaveDb(int Status);
	void ackSetPlayMode(int Status);
	void ackGetPlayMode(int PlayMode);
	void ackSetAdc(int Status);
	void ackGetSysInfo(SystemInfo Info);
	void ackDabGetConfig(DABConfig Config);
	void ackDabSetConfig(int Status);
	void ackDabGetPlayInfo(DabPlayInfo Info);
	/**
	 * All five settings arrive as separate ints, including the two enable flags.
	 */
	void ackDabGetSvcFollowingCfg(int softmuteEnable, int threshold, int volume, int svcFollowingEnable, int dab2fmSvcFollowingEnable);
	void ackDabSetSvcFollowingCfg(int Status);
	/**
	 * AckAll is passed with every item, so each call carries its own flag.
	 */
	void ackDabGetChannelInfo(DabChannelInfo Info, boolean AckAll);
	void ackDabGetEnsembleInfo(DabEnsembleInfo Info, boolean AckAll);
	void ackDabGetFrequencyInfo(DabFrequencyInfo Info, boolean AckAll);
	/**
	 * Labels arrive here as Strings, together with their labelType and shortLabelMask.
	 */
	void ackDabGetChannelLabel(int channelIndex, int requestType, int labelType, String Label, int shortLabelMask, boolean AckAll);
	void ackDabGetEnsembleLabel(int ensembleIndex, int requestType, int labelType, String Label, int shortLabelMask, boolean AckAll);
	void ackDabGetSignalStatus(DabSignalInfo Info);
	void ackDabGetSoftMuteCfg(int softmuteEnable, int threshold, int volume);
	void ackDabSetSoftMuteCfg(int Status);
	void ackDabSetBgScan(int Status);
	void ackDabSelect(int Status);
	void ackDabStop(int Status);
	void ackDabTune(int Status);
	void ackDabScan(int Status);
	void ackFmGetConfig(FMConfig Config);
	void ackFmSetConfig(int Status);
	void ackFmGetPlayInfo(FmPlayInfo Info);
	/**
	 * lastItem is passed with every preset, so each call carries its own flag.
	 */
	void ackFmGetPresetChInfo(FmChannelInfo Info, boolean lastItem);
	void ackFmGetSignalStatus(int rssi);
	/**
	 * Returns the selected frequency together with the status.
	 */
	void ackFmSelect(int Status, int frequency);
	void ackFmGetMode(int Status);
	void ackFmSetMode(int Status);
	void ackFmStop(int Status);
	void ackFmSeek(int Status);
	void ackFmScan(int Status);
	void ackGetTimeInfo(TimeInfo Info);
}
