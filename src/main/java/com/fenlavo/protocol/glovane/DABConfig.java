/*
 * Holds the DAB receiver settings and converts them to and from the byte layout used as a packet
 * payload. toByteString writes report flags, report period, frequency table, announcement mask,
 * service following, soft mute, list sort type and DRC in that order, and parseFrom reads them
 * back in the same order. Boolean groups are packed into bit masks, and the report period travels
 * in units of 10 ms.
 */
package com.fenlavo.protocol.glovane;

import com.fenlavo.io.ByteArrayReader;
import com.fenlavo.io.ByteWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class DABConfig 
{
	/**
	 * Per-report switches plus the report period in milliseconds; only multiples of 10 survive a
	 * round trip.
	 */
	public class ReportConfig
	{
		public boolean enableTimeInfo;
		public boolean enableDls;
		public boolean enableDlplus;
		public boolean enableSls;
		public boolean enableIntelliText;
		public int period;
	}
	
	public ReportConfig reportConfig = new ReportConfig();
	
	// frequency table
	public static final int FT_BAND3_EU = 0; 
	public static final int FT_BAND3_EU_L_BAND = 1; 
	public static final int FT_L_BAND = 2; 
	public static final int FT_UK_BAND3 = 3; 
	public static final int FT_KOREA_BAND3 = 4; 
	public static final int FT_CHINA_BAND3 = 5; 
	public int frequencyTable;
	
	/**
	 * The enable switch is not sent on its own: it only decides whether the type bits are written,
	 * and parsing sets it from whether any bit arrived.
	 */
	public class AnnouncementsConfig
	{
		public boolean enable;
		
		// component selection mask
		public boolean enableAlarm;
		public boolean enableTraffic;
		public boolean enablePublicTransport;
		public boolean enableWarning;
		public boolean enableNews;
		public boolean enableWeather;
		public boolean enableEvent;
		public boolean enableSpecialEvent;
		public boolean enableProgramInfo;
		public boolean enableSport;
		public boolean enableFinancial;
		
		public boolean enableAutomaticPlay;
	}
	
	public AnnouncementsConfig announcementsConfig = new AnnouncementsConfig();
	
	public static final int SF_DISABLE = 0;
	public static final int SF_DAB_2_DAB = 1;
	public static final int SF_DAB_2_FM = 2;
	public static final int SF_DAB_2_DAB_DAB_2_FM = 3;
	public int serviceFollowing;
	
	public boolean enableSoftMute;
	
	// channel list sort type
	public static final int ST_ENSEMBLE_SORT = 0;
	public static final int ST_ALPHABETICAL_SORT = 1;
	public static final int ST_ALPHABETICAL_WITH_UNIQUE_CHANNEL = 2;
	public int sortTypeChannelList;
	
	public boolean enableDrc;
	
	/**
	 * Reports other than IntelliText are on every 500 ms; announcements, service following, soft
	 * mute and DRC are off and the list is sorted by ensemble.
	 */
	public static DABConfig getDefaultConfig()
	{
		DABConfig cfg = new DABConfig();
		
		cfg.reportConfig.enableTimeInfo = true;
		cfg.reportConfig.enableDls = true;
		cfg.reportConfig.enableDlplus = true;
		cfg.reportConfig.enableSls = true;
		cfg.reportConfig.enableIntelliText = false;
		cfg.reportConfig.period = 500;
		
		cfg.frequencyTable = FT_BAND3_EU;
		cfg.announcementsConfig.enable = false;
		
		cfg.serviceFollowing = SF_DISABLE;
		
		cfg.enableSoftMute = false;
		
		cfg.sortTypeChannelList = ST_ENSEMBLE_SORT;
		
		return cfg;
	}
	
	public byte[] toByteString()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ByteWriter writer = new ByteWriter(out);
		try {
			byte flag8 = 0;
			if (reportConfig.enableTimeInfo)
				flag8 |= 0x1;
			if (reportConfig.enableDls)
				flag8 |= 0x8;
			if (reportConfig.enableDlplus)
				flag8 |= 0x10;
			if (reportConfig.enableSls)
				flag8 |= 0x20;
			if (reportConfig.enableIntelliText)
				flag8 |= 0x40;
			writer.write(flag8);
			
			// Period is sent in tens of milliseconds; 500 becomes 50, while 505 also becomes 50
			// and parses back as 500.
			writer.write(reportConfig.period/10);
			writer.write(frequencyTable);
			
			// With announcements disabled the mask is written as 0, whatever the individual type
			// switches say.
			int flag16 = 0;
			if (announcementsConfig.enable) {
				if (announcementsConfig.enableAlarm)
					flag16 |= 0x1;
				if (announcementsConfig.enableTraffic)
					flag16 |= 0x2;
				if (announcementsConfig.enablePublicTransport)
					flag16 |= 0x4;
				if (announcementsConfig.enableWarning)
					flag16 |= 0x8;
				if (announcementsConfig.enableNews)
					flag16 |= 0x10;
				if (announcementsConfig.enableWeather)
					flag16 |= 0x20;
				if (announcementsConfig.enableEvent)
					flag16 |= 0x40;
				if (announcementsConfig.enableSpecialEvent)
					flag16 |= 0x80;
				if (announcementsConfig.enableProgramInfo)
					flag16 |= 0x100;
				if (announcementsConfig.enableSport)
					flag16 |= 0x200;
				if (announcementsConfig.enableFinancial)
					flag16 |= 0x400;
				if (announcementsConfig.enableAutomaticPlay)
					flag16 |= 0x8000;
			}
			
			// Bit 0x8000 carries automatic play, apart from the type bits 0x1 to 0x400.
			writer.writeInt16(flag16);
			
			writer.write(serviceFollowing);
			
			if (enableSoftMute)
				writer.write(1);
			else
				writer.write(0);
			
			writer.write(sortTypeChannelList);
			
			if (enableDrc)
				writer.write(1);
			else
				writer.write(0);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
		return out.toByteArray();
	}
	
	/**
	 * Fields are assigned as they are read, so when the reader throws partway, the earlier fields
	 * already hold new values and the method returns false.
	 */
	public boolean parseFrom(byte[] data, int offset, int length)
	{
		ByteArrayReader reader = new ByteArrayReader(data, offset, length);
		try {
			
			int flag8 = reader.read();
			reportConfig.enableTimeInfo = (flag8 & 0x1) != 0;
			reportConfig.enableDls = (flag8 & 0x8) != 0;
			reportConfig.enableDlplus = (flag8 & 0x10) != 0;
			reportConfig.enableSls = (flag8 & 0x20) != 0;
			reportConfig.enableIntelliText = (flag8 & 0x40) != 0;
			reportConfig.period = reader.read()*10;
			
			frequencyTable = reader.read();
			
			int flag16 = (int)reader.readInt16();
			// A zero mask cannot be told apart from disabled announcements, so enable true with no
			// types selected comes back as false.
			if (flag16 != 0)
			{
				announcementsConfig.enable = true;
				announcementsConfig.enableAlarm = (flag16 & 0x1) != 0;
				announcementsConfig.enableTraffic = (flag16 & 0x2) != 0;
				announcementsConfig.enablePublicTransport = (flag16 & 0x4) != 0;
				announcementsConfig.enableWarning = (flag16 & 0x8) != 0;
				announcementsConfig.enableNews = (flag16 & 0x10) != 0;
				announcementsConfig.enableWeather = (flag16 & 0x20) != 0;
				announcementsConfig.enableEvent = (flag16 & 0x40) != 0;
				announcementsConfig.enableSpecialEvent = (flag16 & 0x80) != 0;
				announcementsConfig.enableProgramInfo = (flag16 & 0x100) != 0;
				announcementsConfig.enableSport = (flag16 & 0x200) != 0;
				announcementsConfig.enableFinancial = (flag16 & 0x400) != 0;
				announcementsConfig.enableAutomaticPlay = (flag16 & 0x8000) != 0;
			} else {
				announcementsConfig.enable = false;
			}
			
			serviceFollowing = reader.read();
			
			enableSoftMute = reader.read() != 0;
			
			sortTypeChannelList = reader.read();
			
			enableDrc = reader.read() != 0;
			
			
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

}
