/*
 * Describes one scanned channel: its tuning key, name, flags and numbering. Instances come from a
 * ladder of createChannelInfo overloads, each taking the previous one's parameters plus a few
 * more. Any field an overload does not receive gets a fixed default: false for flags, 0 for types
 * and counts, and InvalidLogicalChNumber for both channel numbers.
 */
package com.fenlavo.brengine.channellist;

public class T1ChannelInfo {
	/**
	 * Sentinel for "no logical channel number"; the factories use it for both logicalChannelNumber
	 * and vendorLogicalChannelNumber when those are not passed.
	 */
	public static final int InvalidLogicalChNumber = 99999;
	/**
	 * Stored as passed and not copied, so the caller shares this key object; its toString feeds
	 * this class's toString.
	 */
	public T1ChannelKey key;
	public String name;
	public boolean isFavorite;
	public boolean isHidden;
	public boolean isCasChannel;
	public boolean isAudioOnly;
	/**
	 * Holds InvalidLogicalChNumber (99999) unless an overload that takes logicalChNumber is used.
	 */
	public int  logicalChannelNumber;
	
	/**
	 * The vendor service type defaults to 0 and the vendor logical number to the sentinel until
	 * the nine-argument or a longer overload supplies them.
	 */
	public int vendorServiceType;
	public int vendorLogicalChannelNumber;
	
	/**
	 * isHDChannel and flagHDChannel default to false and 0; only the eleven- and thirteen-argument
	 * overloads set them.
	 */
	public boolean isHDChannel;
	public int flagHDChannel;
	
	/**
	 * sequenceNo and signalStrength default to 0; only the thirteen-argument overload sets them.
	 */
	public int sequenceNo;
	public int signalStrength;
	
	/**
	 * Only the key and name come from the caller; every other field gets its default, including
	 * isAudioOnly as false.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey inKey, String inName)
	{
		T1ChannelInfo channel = new T1ChannelInfo();
		channel.key = inKey;
		channel.name = inName;
		channel.isAudioOnly = false;
		channel.logicalChannelNumber = T1ChannelInfo.InvalidLogicalChNumber;
		channel.isFavorite = false;
		channel.isHidden = false;
		channel.isCasChannel = false;
		channel.vendorServiceType = 0;
		channel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		channel.isHDChannel = false;
		channel.flagHDChannel = 0;
		channel.sequenceNo = 0;
		channel.signalStrength = 0;
		return channel;
	}
	
	/**
	 * Adds audioOnly; the logical channel number still falls back to InvalidLogicalChNumber.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey inKey, String inName, boolean audioOnly)
	{
		T1ChannelInfo channel = new T1ChannelInfo();
		channel.key = inKey;
		channel.name = inName;
		channel.isAudioOnly = audioOnly;
		channel.logicalChannelNumber = T1ChannelInfo.InvalidLogicalChNumber;
		channel.isFavorite = false;
		channel.isHidden = false;
		channel.isCasChannel = false;
		channel.vendorServiceType = 0;
		channel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		channel.isHDChannel = false;
		channel.flagHDChannel = 0;
		channel.sequenceNo = 0;
		channel.signalStrength = 0;
		return channel;
	}

	/**
	 * Adds logicalChNumber with no range check, so a caller passing 99999 stores the same value as
	 * the sentinel.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey inKey, String inName, boolean audioOnly, int logicalChNumber)
	{
		T1ChannelInfo channel = new T1ChannelInfo();
		channel.key = inKey;
		channel.name = inName;
		channel.isAudioOnly = audioOnly;
		channel.logicalChannelNumber = logicalChNumber;
		channel.isFavorite = false;
		channel.isHidden = false;
		channel.isCasChannel = false;
		channel.vendorServiceType = 0;
		channel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		channel.isHDChannel = false;
		channel.flagHDChannel = 0;
		channel.sequenceNo = 0;
		channel.signalStrength = 0;
		return channel;
	}

	/**
	 * Adds the favorite and hidden flags; the CAS flag stays false.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey inKey, String inName, boolean audioOnly, int logicalChNumber, boolean isFavorite, boolean isHidden)
	{
		T1ChannelInfo channel = new T1ChannelInfo();
		channel.key = inKey;
		channel.name = inName;
		channel.isAudioOnly = audioOnly;
		channel.logicalChannelNumber = logicalChNumber;
		channel.isFavorite = isFavorite;
		channel.isHidden = isHidden;
		channel.isCasChannel = false;
		channel.vendorServiceType = 0;
		channel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		channel.isHDChannel = false;
		channel.flagHDChannel = 0;
		channel.sequenceNo = 0;
		channel.signalStrength = 0;
		return channel;
	}

	/**
	 * Adds isCasChannel; the vendor fields stay at 0 and the sentinel.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey inKey, String inName, boolean audioOnly, int logicalChNumber, boolean isFavorite, boolean isHidden, boolean isCasChannel)
	{
		T1ChannelInfo channel = new T1ChannelInfo();
		channel.key = inKey;
		channel.name = inName;
		channel.isAudioOnly = audioOnly;
		channel.logicalChannelNumber = logicalChNumber;
		channel.isFavorite = isFavorite;
		channel.isHidden = isHidden;
		channel.isCasChannel = isCasChannel;
		channel.vendorServiceType = 0;
		channel.vendorLogicalChannelNumber = InvalidLogicalChNumber;
		channel.isHDChannel = false;
		channel.flagHDChannel = 0;
		channel.sequenceNo = 0;
		channel.signalStrength = 0;
		return channel;
	}

	/**
	 * Adds the vendor service type and vendor logical number; the HD fields stay false and 0.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey inKey, String inName, boolean audioOnly, int logicalChNumber, boolean isFavorite, boolean isHidden, boolean isCasChannel, int vendorServiceType, int vendorLogicalChannelNumber)
	{
		T1ChannelInfo channel = new T1ChannelInfo();
		channel.key = inKey;
		channel.name = inName;
		channel.isAudioOnly = audioOnly;
		channel.logicalChannelNumber = logicalChNumber;
		channel.isFavorite = isFavorite;
		channel.isHidden = isHidden;
		channel.isCasChannel = isCasChannel;
		channel.vendorServiceType = vendorServiceType;
		channel.vendorLogicalChannelNumber = vendorLogicalChannelNumber;
		channel.isHDChannel = false;
		channel.flagHDChannel = 0;
		channel.sequenceNo = 0;
		channel.signalStrength = 0;
		return channel;
	}
	
	/**
	 * Adds isHDChannel and flagHDChannel as separate values; nothing here ties one to the other.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey inKey, String inName, boolean audioOnly, int logicalChNumber, boolean isFavorite, boolean isHidden, boolean isCasChannel
			, int vendorServiceType, int vendorLogicalChannelNumber, boolean isHDChannel, int flagHDChannel)
	{
		T1ChannelInfo channel = new T1ChannelInfo();
		channel.key = inKey;
		channel.name = inName;
		channel.isAudioOnly = audioOnly;
		channel.logicalChannelNumber = logicalChNumber;
		channel.isFavorite = isFavorite;
		channel.isHidden = isHidden;
		channel.isCasChannel = isCasChannel;
		channel.vendorServiceType = vendorServiceType;
		channel.vendorLogicalChannelNumber = vendorLogicalChannelNumber;
		channel.isHDChannel = isHDChannel;
		channel.flagHDChannel = flagHDChannel;
		channel.sequenceNo = 0;
		channel.signalStrength = 0;
		return channel;
	}
	
	/**
	 * Full form: every field comes from the caller and no default applies, so a new field must
	 * also be set in each shorter overload.
	 */
	public static T1ChannelInfo createChannelInfo(T1ChannelKey inKey, String inName, boolean audioOnly, int logicalChNumber, boolean isFavorite, boolean isHidden, boolean isCasChannel
			, int vendorServiceType, int vendorLogicalChannelNumber, boolean isHDChannel, int flagHDChannel, int sequenceNo, int signalStrength)
	{
		T1ChannelInfo channel = new T1ChannelInfo();
		channel.key = inKey;
		channel.name = inName;
		channel.isAudioOnly = audioOnly;
		channel.logicalChannelNumber = logicalChNumber;
		channel.isFavorite = isFavorite;
		channel.isHidden = isHidden;
		channel.isCasChannel = isCasChannel;
		channel.vendorServiceType = vendorServiceType;
		channel.vendorLogicalChannelNumber = vendorLogicalChannelNumber;
		channel.isHDChannel = isHDChannel;
		channel.flagHDChannel = flagHDChannel;
		channel.sequenceNo = sequenceNo;
		channel.signalStrength = signalStrength;
		return channel;
	}
	/**
	 * Prints only the key and name. The key part uses the key's own toString, so DAB, DVB-T and
	 * ISDB-T keys show their fields, while an ATSC-MH or base key prints Object's default form.
	 */
	@Override
	public String toString() {
		return "T1ChannelInfo [key=" + key + ", name=" + name + "]";
	}
	
}
