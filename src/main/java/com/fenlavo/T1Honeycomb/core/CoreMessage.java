/*
 * Holds the int codes used as Message.what between core classes and their handler; for example,
 * ChannelListAdapterCore sends DISPLAY_EPG_DETAIL with arg1 set to 0 for TV or 1 for audio and
 * arg2 set to the list position. Codes are grouped by purpose (activity navigation, layout
 * refresh, engine mode, channel tuning and editing, EPG detail, recorded-file playback and
 * recording), and a receiver tells messages apart only by these values.
 */
package com.fenlavo.T1Honeycomb.core;

public final class CoreMessage
{
	public static final int GOTO_CHANNELSCAN_ACTIVITY				= 0x01;
	public static final int NOTIFY_FULLSCREEN_TOGGLE				= 0x65;
	
	public static final int REFRESH_LAYOUT							= 0x186A0;
	public static final int REFRESH_ALL_CHANNEL_EPG_INFO			= 0x2710;
	
	public static final int CHANGE_ENGINE_MODE_AIR_TV				= 0x410;
	public static final int CHANGE_ENGINE_MODE_AIR_RADIO			= 0x411;
	public static final int CHANGE_ENGINE_MODE_FILE					= 0x41A;
	
	public static final int CHANNEL_TUNE_REQUEST					= 0x3F4;
	public static final int CHANNEL_SWIPE_NEXT_TUNE_REQUEST			= 0x6E;
	public static final int CHANNEL_SWIPE_PREVIOUS_TUNE_REQUEST		= 0x6F;
	public static final int CHANNEL_EDIT_APPLY						= 0x439;
	public static final int CHANNEL_EDIT_CANCEL						= 0x43A;
	
	public static final int DISPLAY_EPG_DETAIL						= 0x3FE;
	
	public static final int PLAY_RECORDED_FILE						= 0x42E;
	public static final int DELETE_RECORDED_FILE					= 0x424;
	
	public static final int FILE_EDIT_DONE							= 0x438;
	
	public static final int CLOSE_EPG_DETAIL						= 0x409;
	
	public static final int REC_START_REQUEST						= 0x7D1;
	public static final int REC_STOP_REQUEST						= 0x7D2;
	
	public static final int SEEK_RECORDED_FILE						= 0x7DD;
	
	public static final int REPLAY_RECORDED_FILE					= 0x7DA;
	public static final int PAUSE_RECORDED_FILE						= 0x7DB;	
	public static final int RESUME_RECORDED_FILE					= 0x7DC;	
	public static final int JUMP_TO_RECORDED_FILE					= 0x7DD;	
}
