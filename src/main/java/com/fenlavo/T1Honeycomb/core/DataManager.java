/*
 * Keeps one shared instance that holds the engine's channel list, each channel's current and next
 * EPG programs, the broadcast air time and the recorded-file metadata. initializeChannelInfo must
 * run first: it stores the standard and handler, takes the engine, clears channels and the
 * air-time offset, then fetches the channel list in batches, applies the optional filter, keeps
 * the earlier selection and fetches current/next programs for each channel. Air time is the device
 * clock plus an offset learned from the engine, and EPG methods skip their work while it is still
 * 0. initializeRecordFileInfo must run before the record-file methods, because their paths come
 * from the location it stores.
 */
package com.fenlavo.T1Honeycomb.core;

import android.os.Handler;
import android.text.format.DateUtils;

import com.fenlavo.brengine.BREngine;
import com.fenlavo.brengine.channellist.T1ChannelListRetriever;
import com.fenlavo.brengine.epg.T1EpgListRetriever;
import com.fenlavo.brengine.epg.T1EventInfo;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.ChannelList;
import com.fenlavo.t1data.FileProgram;
import com.fenlavo.t1data.FileProgramList;
import com.fenlavo.t1data.Program;
import com.fenlavo.t1data.ProgramList;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class DataManager {
	
	/**
	 * Called by retrieveChannelList on the freshly fetched list before it is copied into
	 * channelList, so an implementation can change that list in place.
	 */
	public interface ChannelFilter{
		public void execute(ChannelList processTarget);
	}
	
	private static final String TAG="T1Honeycomb.core";
	
	public void setChannListProcessor(ChannelFilter val){
		channelListProcessor=val;
	}
	private ChannelFilter channelListProcessor;	
	/**
	 * Private, so getInstance is the only way to reach a DataManager.
	 */
	private DataManager(){
		
	};
	
	protected BREngine engine;
	/**
	 * Within this class this object is only cleared or copied into and never reassigned, so
	 * references to it held elsewhere stay current.
	 */
	protected ChannelList channelList=new ChannelList();
	protected FileProgramList recordFileList;
	
	public ChannelList getChannelList() { return channelList;	}
	public FileProgramList getRecordFileList() {return recordFileList;	}
	
	private boolean recordFileOnlyMode=false;
	public boolean isRecordFileOnlyMode(){return recordFileOnlyMode;}
	public void setRecordFileOnlyMode(boolean val){
		recordFileOnlyMode=val;
	}
	
	private static final DataManager instance=new DataManager();
	
	public static DataManager getInstance(){
		return instance;
	}
	
	protected int channelStandard;
	protected Handler coreMessageHandler;
	
	/**
	 * airTimeDiff is engine time minus device time in milliseconds, learned once until
	 * clearAirTimeDiffObtainFlag resets the flag; airTimeShiftMilli is taken from Constant and
	 * added on top.
	 */
	private boolean airTimeDiffObtained=false;
	private long airTimeDiff=0;
	private long airTimeShiftMilli=0;
	
	/**
	 * Makes getAirTimeMilli call engine.clearPastEventInfo at most once for the lifetime of this
	 * instance.
	 */
	private boolean pastEventCleared=false;	
	
	private Date initAt=new Date();
	public Date getInitAt(){return initAt;	}
	
	
	public Channel getCurrentChannel(){	return channelList.getCurrentChannel();	}
	
	public int getChannelCount(){
		return (null==channelList)?0:channelList.size();
	}
	
	
	
	private void clearChannelLists(){
		UniLog.FUNCTION_START(TAG);
		if(null != channelList)
			channelList.clear();
		
		
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	/**
	 * Follows the engine's batched protocol: getChannelListFirst, getChannelListNext until remain
	 * is 0, then getChannelListEnd. Any failure returns an empty list instead of null; End is
	 * still called after a failed Next but not after a failed First.
	 */
	public ChannelList createChannelListFromEngine(){
		UniLog.FUNCTION_START(TAG);
		UniLog.i(TAG,"trying retrieve channellist from BREngine");
		T1ChannelListRetriever listRetriever=new T1ChannelListRetriever();
		listRetriever.standard=channelStandard;
		listRetriever.count=Constant.channelRetrievingAtOnce;	
		ChannelList res;
		if(engine.getChannelListFirst(listRetriever)){
			while(0 != listRetriever.remain){
				Thread.yield();
				if(!engine.getChannelListNext(listRetriever)){
					UniLog.w(TAG,"Error during getChannelListNext. return empty.");
					break;
				}
			}
			// remain can only be nonzero here if getChannelListNext failed and the loop broke
			// early.
			if(0 == listRetriever.remain){
				Thread.yield();
			}else{
				engine.getChannelListEnd(listRetriever);
				res=new ChannelList();
				return res;
			}
			
			if(engine.getChannelListEnd(listRetriever)){
				UniLog.i(TAG,"@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@");
				UniLog.i(TAG,"Total %d Channels from Engine",listRetriever.getChannelList().size());
				UniLog.i(TAG,"@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@#@");
				UniLog.i(TAG,"trying convert for APP level using");
				res=new ChannelList(listRetriever.getChannelList());
				UniLog.FUNCTION_RETURN(TAG,res);
				return res;
			}else{
				UniLog.w(TAG,"Error during getChannelListEnd. return empty");
				res=new ChannelList();
				return res;
			}
		}else{
			UniLog.w(TAG, "Error during getChannListFirst. return empty.");
			res=new ChannelList();
			return res;
		}
	}
	/**
	 * Returns false and leaves the current channels untouched when the engine yields nothing, so a
	 * failed fetch never blanks the list.
	 */
	public boolean retrieveChannelList(){
		
		UniLog.FUNCTION_START(TAG);
		
		ChannelList newChList=createChannelListFromEngine();
		
		if(null == newChList || newChList.size()<=0){
			UniLog.w(TAG, "Retrieved channel list was empty. keep previous channels.");
			return false;
		}
		
		if(null != channelListProcessor){
			UniLog.i(TAG, "Channel List Processor Asigned. do it");
			channelListProcessor.execute(newChList);
		}
		
		
		// Keep the previously selected channel selected in the new list
		if(channelList.size()>0){
			Channel prevCurrent=channelList.getCurrentChannel();
			if(null != prevCurrent){
				for(Channel ch:newChList){
					Thread.yield();
					// Channels are matched by unique identifier ignoring case, and only the first
					// match is marked selected.
					if(ch.getUniqueIdentifier().equalsIgnoreCase(prevCurrent.getUniqueIdentifier())){
						ch.setSelected(true);						
						break;
					}
				}
			}
		}
		
		// Copies into the existing object rather than replacing it, which keeps the channelList
		// reference stable.
		channelList.copyFrom(newChList);
		
		UniLog.i(TAG, "%d TVChannels found.",channelList.getTVListAll().size());
		UniLog.i(TAG, "%d Filtered TVChannels found.", channelList.getTVListHandle().size());
		UniLog.i(TAG, "%d RadioChannels found.",channelList.getRadioListAll().size());
		UniLog.i(TAG, "%d Filtered RadioChannels found.", channelList.getRadioListHandle().size());
		UniLog.i(TAG, "%d TotalChannels found.",channelList.size());
		UniLog.i(TAG, "successfully done.");	
		
		// Runs only after the new list is in place; it does nothing while the air time is still
		// unknown.
		retrieveCurrentNextEpgProgramAll();
		
		UniLog.FUNCTION_RETURN(TAG, "true");
		return true;
	}
	
	/**
	 * Rebuilds the engine's list format from every channel and sets count after all entries are
	 * added; nothing is sent when the list is empty.
	 */
	public void saveChannelListToEngine(){
		if(null == channelList || 0 == channelList.size())
			return;
		
		T1ChannelListRetriever t1ChList=new T1ChannelListRetriever();
		t1ChList.standard=channelStandard;
		for(Channel ch:channelList){
			Thread.yield();
			t1ChList.addChannelInfo(ch.getT1ChannelInfo());	
		}
		t1ChList.count=channelList.size();
		
		if(!engine.setChannelList(1, t1ChList))
			UniLog.e(TAG, "Fail to save channel list to BREngine");
				
		return;
	}
	
	/**
	 * Marks the channel at the current index as HD and writes the whole list to the engine. If
	 * that channel is already HD it returns without writing, e.g. with current index 2, channels 0
	 * and 1 are added, then channel 2 is found HD and nothing is sent.
	 */
	public void setHdChannelInfoToEngine(){
		if(null == channelList || 0 == channelList.size())
			return;
		
		T1ChannelListRetriever t1ChList=new T1ChannelListRetriever();
		t1ChList.standard=channelStandard;
		int nChIndex = 0;
		for(Channel ch:channelList){
			Thread.yield();
			if(nChIndex == channelList.getCurrentIndex()) {
				if(!ch.isHdChannel()) {
					ch.setHdChannel(true);
				} else {
					return;
				}
			}
			t1ChList.addChannelInfo(ch.getT1ChannelInfo());	
			nChIndex++;
		}
		t1ChList.count=channelList.size();
		
		if(!engine.setChannelList(1, t1ChList))
			UniLog.e(TAG, "Fail to save channel list to BREngine");
				
		return;
	}
	
	/**
	 * Both branches require a next program, so this is true exactly when nextProgram is non-null,
	 * whether or not a current program was found.
	 */
	private boolean checkCurrentNextProgramSearchingFinished(Program currentProgram,Program nextProgram) {
		if((null != currentProgram && null != nextProgram) 
				|| (null == currentProgram && null != nextProgram)){
			return true;
		}
		return false;
	}
	
	/**
	 * Clears the channel's current and next programs up front, so any early return or engine error
	 * leaves both null.
	 */
	private void retrieveCurrentNextEpgProgram(Channel arg) {
		
		UniLog.FUNCTION_START(TAG);
		
		if(null == arg) {
			UniLog.e(TAG, "arg channel is null.");
			UniLog.FUNCTION_RETURN(TAG, 0);
			return;
		}
		
		long currentAirTimeMilli=getAirTimeMilli();
		if(0 == currentAirTimeMilli){
			UniLog.w(TAG, "Air time was not detected. skip epg retrieving.");
			UniLog.FUNCTION_RETURN(TAG, 0);
			return;
		}else{
			UniLog.i(TAG, "Channel:%s Clear Current-Next EPG Currently holded",arg.getName());
			arg.setCurrentProgram(null);
			arg.setNextProgram(null);
		}
		UniLog.i(TAG, "Channel:%s Start Current-Next EPG retrieving.", arg.getName());
		
		Program currentProgram=null,nextProgram=null;
		T1EpgListRetriever listRetriever=new T1EpgListRetriever();
		listRetriever.standard=channelStandard;
		listRetriever.count=Constant.epgRetrievingAtOnce;	
		
		// On failure here getEpgListEnd is not called.
		if(!engine.getEpgListFirst(arg.getKey().toTuneString(), listRetriever)){
			UniLog.w(TAG, "  EPG info not exists in BREngine or failed to retriever");
			return;
		}else{
			// EPG whose first event lies too far from the air time is ignored
			long airTimeFirstEvtDiff=0;
			// With an empty first batch the difference stays 0 and the search still runs.
			if(null != listRetriever.getEventList() && 0 < listRetriever.getEventList().size()) {
				airTimeFirstEvtDiff=Math.abs(currentAirTimeMilli-listRetriever.getEventList().get(0).startTime.getTime());
				
			}
			
			// When the first event is too far from air time, the search is skipped and the End
			// call below stores null for both programs.
			if( airTimeFirstEvtDiff < Constant.epgIgnoreTimeMilli){
				do{
					UniLog.i(TAG, "Start searching in %d items...",listRetriever.getEventList().size());
					Thread.yield();
					List<T1EventInfo> evtList=listRetriever.getEventList();
					// Drops leading events that ended before air time; end is start plus duration
					// in seconds times 1000, e.g. a 10:00 start with duration 1800 ends at 10:30
					// and is dropped at 10:31.
					while(0 < evtList.size()){
						Thread.yield();
						T1EventInfo evtHolder=evtList.get(0);
						if(evtHolder.startTime.getTime()+evtHolder.duration*1000 < currentAirTimeMilli)
						{
							UniLog.i(TAG, "DELETE PAST EVENT : %s - %s",
									evtHolder.startTime.toLocaleString(),
									EtcUtil.getDurationHMSString(evtHolder.duration*1000)
									);
							evtList.remove(0);
						}
						else
							break;
					}
					
					while(0 < evtList.size() && !checkCurrentNextProgramSearchingFinished(currentProgram, nextProgram))
					{
						UniLog.i(TAG,"This time i got %d items left", evtList.size());
						
						Thread.yield();
						T1EventInfo evtHolder=evtList.get(0);
						evtList.remove(0);
						UniLog.i(TAG, "EVENT : %s - %s", evtHolder.startTime.toLocaleString(),EtcUtil.getDurationHMSString(evtHolder.duration*1000));
						// The current event is the one whose half-open range [start, end) contains
						// air time, so an event ending exactly at air time is not current.
						if(null == currentProgram && evtHolder.startTime.getTime() <=currentAirTimeMilli && currentAirTimeMilli<evtHolder.startTime.getTime()+evtHolder.duration*1000){
							UniLog.i(TAG, "FIND CURRENT EVENT : %s - %s", evtHolder.startTime.toLocaleString(),EtcUtil.getDurationHMSString(evtHolder.duration*1000));
							currentProgram = new Program(evtHolder,arg.isDuplicated());
							continue;
						}else if(null == nextProgram){
							// A next event is only taken if it starts within one day
							if(null != currentProgram){
								// Each event after the current one is a candidate, but it is taken
								// only if it starts within a day of air time; otherwise later
								// events are checked.
								if(evtHolder.startTime.getTime()<=currentAirTimeMilli+DateUtils.DAY_IN_MILLIS){
									UniLog.i(TAG, "FIND NEXT EVENT JUST AFTER CURRENT : %s - %s", evtHolder.startTime.toLocaleString(),EtcUtil.getDurationHMSString(evtHolder.duration*1000));
									nextProgram = new Program(evtHolder,arg.isDuplicated());	
								}
							}else{
								// With no current program, for example during a schedule gap, the
								// next event must start strictly after air time and no later than
								// one day ahead.
								if(currentAirTimeMilli<evtHolder.startTime.getTime() && evtHolder.startTime.getTime()<=currentAirTimeMilli+DateUtils.DAY_IN_MILLIS){
									UniLog.i(TAG, "FIND NEXT EVENT : %s - %s", evtHolder.startTime.toLocaleString(),EtcUtil.getDurationHMSString(evtHolder.duration*1000));
									nextProgram = new Program(evtHolder,arg.isDuplicated());
								}	
							}
						}
						
					}
					
					// Another batch is fetched only while no next program is found and the engine
					// still reports remaining events.
					if(checkCurrentNextProgramSearchingFinished(currentProgram, nextProgram))
						break;					
					else if(0==listRetriever.remain)
						break;
					else if(engine.getEpgListNext(listRetriever)){
						Thread.yield();
					}else{
						UniLog.e(TAG, "Error during getEpgListNext().");
						engine.getEpgListEnd(listRetriever);	
						UniLog.FUNCTION_RETURN(TAG, 0);
						return;	
					}
				}while(true);
			}
			
			// The found programs are stored on the channel only when getEpgListEnd succeeds.
			if(engine.getEpgListEnd(listRetriever)){

				arg.setCurrentProgram(currentProgram);		
				arg.setNextProgram(nextProgram);
				UniLog.FUNCTION_RETURN(TAG,currentProgram,nextProgram);
				
				return;
			}else{
				UniLog.e(TAG, "Error during getEpgListEnd().");
				UniLog.FUNCTION_RETURN(TAG, 0);
				return;
			}		
		}
	}
	
	/**
	 * Refreshes current/next for each channel, then has the list recompute its earliest program
	 * edge time from the new values.
	 */
	public void retrieveCurrentNextEpgProgramAll() {
		UniLog.FUNCTION_START(TAG);
		long currentAirTimeMilli=getAirTimeMilli();
		if(0 == currentAirTimeMilli){
			UniLog.w(TAG, "Air time was not detected. skip epg retrieving.");
			UniLog.FUNCTION_RETURN(TAG, 0);
			return;
		}		
		
		
		if(null!=channelList && 0 < channelList.size()){
			for(Channel ch:channelList){
				retrieveCurrentNextEpgProgram(ch);
				Thread.yield();
			}
			channelList.updateEarliestProgramEdgeTimeMilli();
			
			UniLog.i(TAG, "Sucessfully done. Total");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}else{
			UniLog.w(TAG, "ChannelList blanked.. skip retrieve EPG info.");
			UniLog.FUNCTION_RETURN(TAG, 0);
			return;
		}
		
	}
	
	
	/**
	 * Fetches every batch before copying, then removes programs already past at air time. Null
	 * input, unknown air time or any engine failure yields an empty list, never null.
	 */
	public ProgramList retrieveProgramList(Channel arg) {
		UniLog.FUNCTION_START(TAG);
		ProgramList result=new ProgramList();		
		
		if(null == arg) {
			UniLog.e(TAG, "arg channel is null.");
			UniLog.FUNCTION_RETURN(TAG, 0);
			return result;
		}		
		
		long airTimeMilli=getAirTimeMilli();
		
		if(0 == airTimeMilli){
			UniLog.w(TAG, "Air time was not detected. skip epg retrieving.");
			UniLog.FUNCTION_RETURN(TAG, 0);
			return result;
		}
		
		UniLog.i(TAG, "Channel:%s Start EPG retrieving.", arg.getName());
		
		T1EpgListRetriever listRetriever=new T1EpgListRetriever();
		listRetriever.standard=channelStandard;
		listRetriever.count=Constant.epgRetrievingAtOnce;	
		
		if(engine.getEpgListFirst(arg.getKey().toTuneString(), listRetriever))
		{
			while(0 != listRetriever.remain){
				Thread.yield();
				if(!engine.getEpgListNext(listRetriever)){
					UniLog.w(TAG, "Error during getEpgListNext(). keep previous program list");
					engine.getEpgListEnd(listRetriever);
					UniLog.FUNCTION_RETURN(TAG, 0);
					return result;
				}
			}
			
			if(engine.getEpgListEnd(listRetriever)){
				result.copyFrom(listRetriever.getEventList());
				result.cleanUpPastProgram(airTimeMilli);
				UniLog.i(TAG, "%d Event exists",result.size());
				UniLog.FUNCTION_RETURN(TAG,result.size());
				return result;
			}else{
				UniLog.w(TAG, "Error during getEpgListEnd(). keep previous program list");
				UniLog.FUNCTION_RETURN(TAG, 0);
				return result;
			}
		}else{
			return result;
		}	
	}	
	
	/**
	 * The engine must be assigned before retrieveChannelList, since getAirTimeMilli reads it.
	 * Resetting airTimeDiff and the obtained flag makes air time read as unknown until the engine
	 * supplies a valid time.
	 */
	public void initializeChannelInfo(int channelStandard, Handler coreMessageHandler) {
		
		UniLog.FUNCTION_START(TAG,channelStandard,coreMessageHandler);
		this.channelStandard=channelStandard;
		this.coreMessageHandler=coreMessageHandler;
		airTimeShiftMilli=Constant.airTimeShiftMilli;
		engine = BREngine.getInstance();
		
		clearChannelLists();

		airTimeDiff=0;
		clearAirTimeDiffObtainFlag();		
		
		UniLog.i(TAG, "Retrive ChannelList.");
		retrieveChannelList();
		
		UniLog.FUNCTION_RETURN(TAG);
	}

	private File recordFileLocation;
	private String recordingMetadataFilename;
	
	/**
	 * Turns off record-file-only mode, creates the directory if missing (File.mkdir makes only the
	 * last level) and reloads the list from metadata.
	 */
	public void initializeRecordFileInfo(File fileLocation,String metadataFilename) {
		recordFileOnlyMode=false;
		recordFileList=null;
		recordFileLocation=fileLocation;
		recordingMetadataFilename=metadataFilename;
		if(! recordFileLocation.exists())
			recordFileLocation.mkdir();
		loadRecordFileList();
	}
	
	public void clearAirTimeDiffObtainFlag(){
		UniLog.FUNCTION_CALL(TAG);
		airTimeDiffObtained=false;
	}	

	private boolean logInvalidAirTime=false;
	
	/**
	 * Learns the offset once, from the first engine time that passes Constant.AirTimeIgnoreBefore,
	 * then adds it to the device clock. Example: device 1000000, engine 1003000 gives diff 3000; a
	 * later device reading of 1005000 returns 1008000 plus any shift.
	 */
	public long getAirTimeMilli(){
		Date now=new Date();
		if(!airTimeDiffObtained){
			// The engine's air time is treated as seconds and scaled to milliseconds.
			long engineAirTimeMilli=engine.getAirTime()*1000l;
			if(engineAirTimeMilli < Constant.AirTimeIgnoreBefore)
			{
				// The invalid-time warning is logged once, and re-armed only after a valid time is
				// seen.
				if(!logInvalidAirTime){
					UniLog.w(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$ BREngine AirTime was before year %d.... %d ignore it $$$$$$$$$$$$$$$$$$$$$$$$$$", Constant.AirTimeIgnoreBefore, engineAirTimeMilli);
					logInvalidAirTime=true;
				}
				engineAirTimeMilli=0;
			}
			else 
			{
				UniLog.i(TAG, "$$$$$$$$$$$$$$$$$$$$$$$$$$ BREngine AirTime was over year %d.... %d watch it $$$$$$$$$$$$$$$$$$$$$$$$$$", Constant.AirTimeIgnoreBefore, engineAirTimeMilli);
				logInvalidAirTime=false;
			}

			if(0 < engineAirTimeMilli)
			{				
				UniLog.i(TAG, "current airTimeDiff - %d",airTimeDiff);
				// Both branches compute engine time minus device time.
				if(now.getTime() > engineAirTimeMilli){
					airTimeDiff=(now.getTime()-engineAirTimeMilli)*-1;
				}else{
					airTimeDiff=engineAirTimeMilli-now.getTime();
				}
				Date airTimeDate=new Date(engineAirTimeMilli);
				UniLog.i(TAG, "airTimeDiff - %d, engineAirTime - %s",airTimeDiff,airTimeDate.toLocaleString());
				
				airTimeDiffObtained=true;					
				
				// The calendar uses GMT, and MONTH is zero-based, hence the +1.
				if(!pastEventCleared){
					GregorianCalendar cal =  new GregorianCalendar(TimeZone.getTimeZone("GMT"));
					cal.setTimeInMillis(engineAirTimeMilli);
					engine.clearPastEventInfo(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH)+1, cal.get(GregorianCalendar.DATE));
					pastEventCleared=true;
				}
				
				// Once the offset is known, posts REFRESH_ALL_CHANNEL_EPG_INFO to the core handler
				// after 10 ms.
				if(null != coreMessageHandler)
					coreMessageHandler.sendEmptyMessageDelayed(CoreMessage.REFRESH_ALL_CHANNEL_EPG_INFO,10l);
				
			}
		}

		long res;
		// 0 means unknown, and callers test for it; each such call also blocks for about 100 ms.
		if(0==airTimeDiff){
			res=0;
			UniLog.w(TAG, "airTimeDiff is still 0");
			EtcUtil.Sleep(100);
			Thread.yield();
		}else if(0!=airTimeShiftMilli){
			res=now.getTime()+airTimeDiff+airTimeShiftMilli;
			Date shiftedAirTime=new Date(res);
			UniLog.i(TAG, "AirTime willbe shifted %d, to (%d)%s ",airTimeShiftMilli,res,shiftedAirTime.toLocaleString());
		}else
			res=now.getTime()+airTimeDiff;
				
		return res;
	}


	public Date getAirTimeDate() {
		return new Date(getAirTimeMilli());
		
	}	
	private String composeRecordingMetadataFilepath(){
		return new StringBuilder(recordFileLocation.getAbsolutePath()).append(File.separator).append(recordingMetadataFilename).toString();
		
	}
	
	private String composeRecordingFilepath(FileProgram pgm){
		return String.format("%s%s%s", recordFileLocation.getAbsolutePath(), File.separator,pgm.getFilename());
	}
	
	
	/**
	 * Returns an empty string when no channel is current; audio channels add isAudioOnly=1, e.g.
	 * "file=<dir>/a.ts; isAudioOnly=1; <tune string>".
	 */
	public String composeRecordingFilePrepareString(FileProgram pgm){
		Channel curr=getCurrentChannel();
		String res="";
			if(curr==null){
				res="";
			}else{
				if(curr.isAudioChannel()){
					res=String.format("file=%s; isAudioOnly=1; %s", composeRecordingFilepath(pgm),curr.getKey().toTuneString());
				}else{
					res=String.format("file=%s; %s", composeRecordingFilepath(pgm), curr.getKey().toTuneString());
				}
			}			
		return res;
	}
	
	public String composeRecordingFilePlayString(FileProgram pgm){
		return String.format("file=%s", composeRecordingFilepath(pgm));
	}
	
	/**
	 * Requires a current channel, because getCurrentProgram is called on it directly.
	 */
	public FileProgram buildNewFileProgram(long currentAirTimeMilli) {
		Channel currCh=getCurrentChannel();
		FileProgram res=new FileProgram(currCh, currCh.getCurrentProgram());
		res.setRecordAtAirtimeMilli(currentAirTimeMilli);
		return res;
	}

	/**
	 * Writes nothing until a list has been loaded by initializeRecordFileInfo.
	 */
	public void saveRecordFileList(){
		
	  if(null != recordFileList){
		  EtcUtil.saveToFile(composeRecordingMetadataFilepath(), recordFileList);
	  }
	  
	}

	/**
	 * The list is reset to empty even when no metadata file loads, and then no directory scan
	 * happens. Example: saved a.ts and b.ts, directory holds a.ts, c.ts and x.txt, giving a.ts
	 * with its saved metadata and c.ts built from its name; b.ts and x.txt are left out.
	 */
	private void loadRecordFileList() {
		
		recordFileList=new FileProgramList();
		
		FileProgramList savedList=(FileProgramList) EtcUtil.loadFromFile(composeRecordingMetadataFilepath());
		
		
		if(null == savedList){
			UniLog.w(TAG, "Fail to load RecordList from file.");
			
			return;
		}
		
		String[] filesOnDevice=recordFileLocation.getAbsoluteFile().list();
		boolean[] filesOnDeviceExistFlags=new boolean[filesOnDevice.length];
		
		// Keep saved entries whose file still exists on the device
		for(FileProgram pgm:savedList){
			for(int i=0;i<filesOnDevice.length;i++){
				if(pgm.getFilename().equals(filesOnDevice[i])){
					recordFileList.add(pgm);	
					filesOnDeviceExistFlags[i]=true;
					break;
				}
			}
		}
		
		// Add unknown .ts files found on the device
		for(int i=0;i<filesOnDeviceExistFlags.length;i++){
			if(!filesOnDeviceExistFlags[i] && filesOnDevice[i].endsWith(".ts")){
				recordFileList.add(new FileProgram(filesOnDevice[i]));
			}
		}
		
		
		
		UniLog.i(TAG, "RECORDED FILE LIST LOADED : %s", recordFileList);
		
		return;
	}


	/**
	 * The list entry is removed when the delete succeeds or the file is already gone; it stays
	 * only if the file still exists after a failed delete.
	 */
	public void deleteRecordedFile(FileProgram arg) {
		UniLog.FUNCTION_START(TAG,arg);
		
		File delFile=new File(composeRecordingFilepath(arg));
		UniLog.i(TAG, "Delete file : %s", composeRecordingFilepath(arg));
		if (!delFile.delete() && delFile.exists()) {
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		recordFileList.remove(arg);
		UniLog.i(TAG, "Delete done");
		
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	
}
