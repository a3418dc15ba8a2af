/*
 * Drives the info plate fragment's widgets in two modes: live air display and recorded-file
 * playback. The owning fragment forwards its lifecycle calls here. onCreateView inflates the
 * layout by name, finds the widgets, wires listeners that post CoreMessage codes to the Handler
 * given to setCoreMessageHandler, and blanks the text. Callers switch modes with the changeTo
 * methods and then feed data through either setChannel/setProgram/updateProgramProgress or
 * setFileProgramStart/updateFileProgramProgress, while filePlayMode makes each group ignore calls
 * meant for the other mode. The buttons only send requests, and the notify methods later set which
 * buttons are shown.
 */
package com.fenlavo.T1Honeycomb.core;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlavo.InstanceBowl;
import com.fenlavo.t1data.Channel;
import com.fenlavo.t1data.FileProgram;
import com.fenlavo.t1data.Program;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.ResourceFinder;
import kr.co.brivivex.tivizen.uniapp.util.SafeCall;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class IPlateFragmentCore {
    private static final String LogPrefix = "IPlateFragmentCore-";
    private static final String TAG = "T1Honeycomb.core";

    /**
     * Constructor argument holder; the constructor throws unless both the holder and its fragment
     * are non-null.
     */
    public static class Parameter {
        public Fragment fragment;
    }
    private Parameter param;
    
    private Activity parentActivity;

	/**
	 * False after construction and after either air mode switch; true only after
	 * changeToFielPlayMode. The air setters return early when it is true, and the file setters and
	 * notify methods return early when it is false.
	 */
	private boolean filePlayMode = false;

	private View fragmentView;

	/**
	 * Layout id resolved at runtime by name; it stays 0 until retrieveResourceId runs, and being
	 * static it is shared by every instance.
	 */
	private static class ResourceId {
		public static int frag_iplate = 0;
	}

	/**
	 * Widget references stay null until onCreateView; most accesses go through SafeCall wrappers
	 * rather than direct calls.
	 */
	private TextView text_IPlateStartTime;
	private ProgressBar pgr_IPlateCurrEventProgress;
	private SeekBar seek_IPlateCurrFilePosition;
	private TextView text_IPlateEndTime;
	private ImageButton btn_IPlateRec;
	private ImageButton btn_IPlateStop;
	private ImageButton btn_IPlatePlay;
	private ImageButton btn_IPlatePause;
	private ScrollView scr_IPlateInfoArea;
	private TextView text_IPlateChName;
	private TextView text_IPlateProgram;
	private TextView text_IPlateSynopsis;

    /**
     * Raw widget getters for other code; they return null if called before onCreateView.
     */
    public TextView getStartTimeTextView() {
        return text_IPlateStartTime;
    }

    public ProgressBar getCurrEventProgress() {
        return pgr_IPlateCurrEventProgress;
    }

    public SeekBar getCurrFilePosition() {
        return seek_IPlateCurrFilePosition;
    }

    public TextView getEndTimeTextView() {
        return text_IPlateEndTime;
    }

    public ScrollView getInfoAreaScrollView() {
        return scr_IPlateInfoArea;
    }

    public TextView getChNameTextView() {
        return text_IPlateChName;
    }

    public TextView getProgramTextView() {
        return text_IPlateProgram;
    }

    public TextView getSynopsisTextView() {
        return text_IPlateSynopsis;
    }

	private DataManager dataManager;
	/**
	 * Must be set before the user touches any button or the seek bar, because every listener
	 * dereferences it directly.
	 */
	private Handler coreMessageHandler;
	
	/**
	 * Kept after a null setChannel; setProgram reads its key when channel frequency display is on.
	 */
	private Channel currentChannel;
	/**
	 * Air program and file program are not both kept: each setter that assigns one of them sets
	 * the other to null.
	 */
	private Program currentProgram;
	private FileProgram currentFileProgram;
	
	/**
	 * Only validates and stores the parameter; views are built later in onCreateView.
	 */
	public IPlateFragmentCore(Parameter param) throws Exception {
		UniLog.FUNCTION_START(TAG);
        
        if (param == null) throw new Exception("param is null");
        if (param.fragment == null) throw new Exception("pairFragment is null");
        this.param = param;
		
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	public void setCoreMessageHandler(Handler msgHandler) {
		coreMessageHandler = msgHandler;
	}
	
	/**
	 * Must run before inflation, since onCreateView passes the resolved id to the inflater.
	 */
	private void retrieveResourceId() {
		UniLog.FUNCTION_START(TAG);
		ResourceId.frag_iplate = ResourceFinder.getInstance().findResourceId("layout", "frag_iplate");
		UniLog.FUNCTION_RETURN(TAG);
	};

	/**
	 * Looks each widget up by its name under fragmentView, so fragmentView must already be
	 * inflated; the casts assume the layout declares these widget types.
	 */
	private void retrieveUIObjRefs() {	
		UniLog.FUNCTION_START(TAG);
		
		ResourceFinder resFinder = ResourceFinder.getInstance();
		text_IPlateStartTime = (TextView) resFinder.findView(fragmentView, "text_IPlateStartTime");
		pgr_IPlateCurrEventProgress = (ProgressBar) resFinder.findView(fragmentView, "pgr_IPlateCurrEventProgress");
		seek_IPlateCurrFilePosition = (SeekBar) resFinder.findView(fragmentView, "seek_IPlateCurrFilePosition");
		text_IPlateEndTime = (TextView) resFinder.findView(fragmentView, "text_IPlateEndTime");
		btn_IPlateRec = (ImageButton) resFinder.findView(fragmentView, "btn_IPlateRec");
		btn_IPlateStop = (ImageButton) resFinder.findView(fragmentView, "btn_IPlateStop");
		btn_IPlatePlay = (ImageButton) resFinder.findView(fragmentView, "btn_IPlatePlay");
		btn_IPlatePause = (ImageButton) resFinder.findView(fragmentView, "btn_IPlatePause");
		scr_IPlateInfoArea = (ScrollView) resFinder.findView(fragmentView, "scr_IPlateInfoArea");
		text_IPlateChName = (TextView) resFinder.findView(fragmentView, "text_IPlateChName");
		text_IPlateProgram = (TextView) resFinder.findView(fragmentView, "text_IPlateProgram");
		text_IPlateSynopsis = (TextView) resFinder.findView(fragmentView, "text_IPlateSynopsis");
		
		UniLog.FUNCTION_RETURN(TAG);
	}

	private void registerUIActionHandler() {

		UniLog.FUNCTION_START(TAG);
	
		SafeCall.setOnClickListener(btn_IPlateRec, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UniLog.FUNCTION_CALL(TAG, "Record Button Click");
						coreMessageHandler.sendEmptyMessage(CoreMessage.REC_START_REQUEST);
					}
		});

		SafeCall.setOnClickListener(btn_IPlateStop, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UniLog.FUNCTION_CALL(TAG, "RecordStop Button Click");
						coreMessageHandler.sendEmptyMessage(CoreMessage.REC_STOP_REQUEST);
					}
		});

		SafeCall.setOnClickListener(btn_IPlatePlay, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UniLog.FUNCTION_CALL(TAG, "Play Button Click");
                        // currentFileProgram is dereferenced directly, so setFileProgramStart must
                        // have stored a non-null program before play can be clicked. When the
                        // program reports it is paused, a resume request is posted; otherwise a
                        // replay request is posted.
                        if (!currentFileProgram.isPaused()) {
                            coreMessageHandler.sendEmptyMessage(CoreMessage.REPLAY_RECORDED_FILE);
                        } else {
                            coreMessageHandler.sendEmptyMessage(CoreMessage.RESUME_RECORDED_FILE);
                        }
					}
		});

		SafeCall.setOnClickListener(btn_IPlatePause, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UniLog.FUNCTION_CALL(TAG, "Pause Button Click");
						coreMessageHandler.sendEmptyMessage(CoreMessage.PAUSE_RECORDED_FILE);
					}
		});
		
		// Starting a drag posts a pause, and releasing posts a jump to the released position.
		if (seek_IPlateCurrFilePosition != null) {
			seek_IPlateCurrFilePosition.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				// Last position the user dragged to; programmatic progress updates do not change
				// it.
				private int posToJump = 0;
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					UniLog.FUNCTION_CALL(TAG, "FilePos SeekBar", seekBar);
					Message msg = new Message();
					msg.what = CoreMessage.JUMP_TO_RECORDED_FILE;
					msg.arg1 = posToJump;
					// arg1 ends up holding the bar's current progress, which is in milliseconds
					// because setFileProgramStart sets the max to the recording duration in
					// milliseconds. For example, with a 90000 ms recording, releasing the thumb at
					// the middle sends 45000.
					msg.arg1 = seekBar.getProgress();
					coreMessageHandler.sendMessage(msg);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					UniLog.FUNCTION_CALL(TAG, "FilePos SeekBar", seekBar);
					coreMessageHandler.sendEmptyMessage(CoreMessage.PAUSE_RECORDED_FILE);
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					UniLog.FUNCTION_CALL(TAG, "FilePos SeekBar", seekBar, Integer.valueOf(progress), Boolean.valueOf(fromUser));
					if (fromUser) posToJump = progress;
				}	
			});
		}

		UniLog.FUNCTION_RETURN(TAG);
	}
	
	/**
	 * Uses a single space rather than an empty string for every label.
	 */
	private void clearUIContents() {
		UniLog.FUNCTION_CALL(TAG);
		
		SafeCall.setText(text_IPlateChName, " ");
		SafeCall.setText(text_IPlateProgram, " ");
		SafeCall.setText(text_IPlateSynopsis, " ");
	}
	
	public void onAttach(Activity activity) {
		UniLog.FUNCTION_CALL(TAG, activity);
		parentActivity = activity;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		UniLog.FUNCTION_CALL(TAG, savedInstanceState);
		// Publishes this instance under a fixed key so other code can look it up; onDestroy
		// removes it.
		InstanceBowl.getInstance().put("core.IPlateFragmentCore", this);
	}
	
	/**
	 * The order matters: the id must be resolved before inflating, the view inflated before the
	 * lookups, and the widgets found before listeners are registered and text is cleared.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		UniLog.FUNCTION_START(TAG, inflater, container, savedInstanceState);
		
		retrieveResourceId();
		fragmentView = inflater.inflate(ResourceId.frag_iplate, container, false);
		retrieveUIObjRefs();
		registerUIActionHandler();
		clearUIContents();
		dataManager = DataManager.getInstance();		
		
		UniLog.FUNCTION_RETURN(TAG, fragmentView);
		return fragmentView;
	}
	
	public void onPause() {
		UniLog.FUNCTION_CALL(TAG); 
	}
	
	public void onDestroyView() {
		UniLog.FUNCTION_CALL(TAG);
	}
	
	public void onDestroy() {
		UniLog.FUNCTION_CALL(TAG);
		InstanceBowl.getInstance().remove("core.IPlateFragmentCore");
	}
	
	/**
	 * Ignored in file play mode. A non-null channel shows its name and current program; null
	 * blanks the name and resets the program fields through setProgram(null).
	 */
	public void setChannel(Channel toSet, long airTimeMilli) {
        UniLog.FUNCTION_START(TAG, toSet, airTimeMilli);

		if (filePlayMode) {
			UniLog.e(TAG, "IPlate currently under file play mode ignore it");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		
		if (toSet != null) {
	        currentChannel = toSet;
	        SafeCall.setText(text_IPlateChName, toSet.getName());
	        setProgram(toSet.getCurrentProgram());
		} else {
			SafeCall.setText(text_IPlateChName, " ");
			setProgram(null);
		}
        
        UniLog.FUNCTION_RETURN(TAG);
	}

    public void setProgram(Program arg) {
        UniLog.FUNCTION_START(TAG, arg);

        if (filePlayMode) {
            UniLog.e(TAG, "IPlate currently under file play mode ignore it");
            UniLog.FUNCTION_RETURN(TAG);
            return;
        }

        // A program with id 0 counts as a dummy and is handled like null: both times read 00:00,
        // the bar gets max 0, and both current programs are cleared.
        if (arg == null || arg.getId() == 0) {
        /* null or dummy Program */
            UniLog.i(TAG, LogPrefix + "setProgram() null or invalid id");
            SafeCall.setText(text_IPlateStartTime, "00:00");
            SafeCall.setText(text_IPlateEndTime, "00:00");
            SafeCall.setText(text_IPlateProgram, " ");
            // Reads currentChannel, so a channel must have been set earlier by a non-null
            // setChannel whenever this option is on.
            if (Constant.displayChannelFrequency) {
                SafeCall.setText(text_IPlateSynopsis, currentChannel.getKey().toTuneString());
            } else {
                SafeCall.setText(text_IPlateSynopsis, " ");
            }
            SafeCall.setMax(pgr_IPlateCurrEventProgress, 0);
            SafeCall.setProgress(pgr_IPlateCurrEventProgress, 0);
            currentProgram = null;
            currentFileProgram = null;

        } else if (currentProgram == null || currentProgram.getId() != arg.getId()) {
            UniLog.i(TAG, "setProgram() %d", arg.getId());

            SafeCall.setText(text_IPlateStartTime, arg.getStartTimeHHMMStr());
            SafeCall.setText(text_IPlateEndTime, arg.getEndTimeHHMMStr());
            SafeCall.setText(text_IPlateProgram, arg.getName());
            if (Constant.displayChannelFrequency) {
                SafeCall.setText(text_IPlateSynopsis,
                        ( new StringBuilder(String.valueOf(currentChannel.getKey().toTuneString())) ).append("\n").append(arg.getDescription()).toString()
                );
            } else {
                SafeCall.setText(text_IPlateSynopsis, arg.getDescription());
            }
            // Max is the duration in milliseconds; for example, a 30-minute program gives 1800000,
            // and updateProgramProgress fills the bar against it.
            SafeCall.setMax(pgr_IPlateCurrEventProgress, (int) (arg.getDurationInMilli()) );
            SafeCall.setProgress(pgr_IPlateCurrEventProgress, 0);
            currentProgram = arg;
            currentFileProgram = null;
        }

        // Called directly rather than through SafeCall, so the scroll view must exist; it runs for
        // every case past the mode check.
        scr_IPlateInfoArea.scrollTo(0, 0);

        UniLog.FUNCTION_RETURN(TAG);
	}
	
	public void updateProgramProgress(long airTimeMilli) {
		if (filePlayMode) {
			UniLog.e(TAG, "IPlate currently under file play mode ignore it");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		
		if (currentProgram == null) {
			UniLog.w(TAG, "updateProgramProgress() - currentProgram is null");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		
		// Progress is the elapsed time since the program start; for example, a program starting at
		// 10:00:00 with air time 10:12:30 gives 750000 of a 1800000 max.
		SafeCall.setProgress(pgr_IPlateCurrEventProgress, (int)(airTimeMilli - currentProgram.getStartTimeInMilli()) );
		UniLog.FUNCTION_RETURN(TAG);
	}
	
	/**
	 * Only acts in file play mode. Null disables the seek bar and shows a disabled play button. A
	 * program sets the seek max to its duration and shows pause, which assumes playback is
	 * starting.
	 */
	public void setFileProgramStart(FileProgram arg) {
        UniLog.FUNCTION_START(TAG, arg);

		if (!filePlayMode) {
			UniLog.e(TAG, "IPlate currently under air play mode ignore it");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		} 
		
		if (arg == null) {
            UniLog.i(TAG, "setFileProgram() null or invalid id");

            SafeCall.setText(text_IPlateChName, " ");
			SafeCall.setText(text_IPlateStartTime, "00:00:00");
			SafeCall.setText(text_IPlateEndTime, "00:00:00");
			SafeCall.setText(text_IPlateProgram, " ");
			SafeCall.setText(text_IPlateSynopsis, " ");
			SafeCall.setEnabled(seek_IPlateCurrFilePosition, false);
			SafeCall.setMax(seek_IPlateCurrFilePosition, 0);
			SafeCall.setProgress(seek_IPlateCurrFilePosition, 0);
			currentProgram = null;
            currentFileProgram = null;

            SafeCall.setVisibility(btn_IPlatePlay, View.VISIBLE);
            SafeCall.setEnabled(btn_IPlatePlay, false);
            SafeCall.setVisibility(btn_IPlatePause, View.GONE);
		} else {
			UniLog.i(TAG, "setFileProgram() %s", arg.getProgramName());

            SafeCall.setText(text_IPlateChName, arg.getChannelName());

            SafeCall.setText(text_IPlateStartTime, "00:00:00");
			SafeCall.setText(text_IPlateEndTime, arg.getRecordDurationHHMMStr());
			SafeCall.setText(text_IPlateProgram, arg.getProgramName());
			SafeCall.setText(text_IPlateSynopsis, " ");
			SafeCall.setEnabled(seek_IPlateCurrFilePosition, true);
			SafeCall.setMax(seek_IPlateCurrFilePosition, (int)(arg.getRecordDurationMilli()) );
			SafeCall.setProgress(seek_IPlateCurrFilePosition, 0);
			currentProgram = null;
            currentFileProgram = arg;

            SafeCall.setVisibility(btn_IPlatePlay, View.GONE);
            SafeCall.setVisibility(btn_IPlatePause, View.VISIBLE);
		}

		UniLog.FUNCTION_RETURN(TAG);
	}

	/**
	 * INVISIBLE keeps the plate's layout space; both hide and show need onCreateView to have run.
	 */
	public void hide() {
		UniLog.FUNCTION_CALL(TAG); 
		fragmentView.setVisibility(View.INVISIBLE);
	}

	public void show() {
		UniLog.FUNCTION_CALL(TAG);
		fragmentView.setVisibility(View.VISIBLE);
	}

	/**
	 * Moves the seek bar and writes the elapsed position as hours, minutes and seconds into the
	 * start label.
	 */
	public void updateFileProgramProgress(long positionMilli) {
		if (!filePlayMode) {
			UniLog.e(TAG, "IPlate currently under air play mode ignore it");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		
		if (currentFileProgram == null) {
			UniLog.w(TAG, "updateFileProgramProgress() - currentFileProgram is null");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		
		SafeCall.setProgress(seek_IPlateCurrFilePosition, (int)positionMilli);
		SafeCall.setText(text_IPlateStartTime, EtcUtil.getDurationHMSString(positionMilli) );
	}

	public void setEnabledRecordButton(boolean val) {
		SafeCall.setEnabled(btn_IPlateRec, val);
	}

	/**
	 * Resets the event bar and shows only the record button among the four buttons.
	 */
	public void changeToAirPlayMode() {
		UniLog.FUNCTION_CALL(TAG);
		filePlayMode = false;
		SafeCall.setProgress(pgr_IPlateCurrEventProgress, 0);
	
		SafeCall.setVisibility(pgr_IPlateCurrEventProgress, View.VISIBLE);
		SafeCall.setVisibility(seek_IPlateCurrFilePosition, View.GONE);
		SafeCall.setVisibility(btn_IPlateRec, View.VISIBLE);
		SafeCall.setVisibility(btn_IPlateStop, View.GONE);
		SafeCall.setVisibility(btn_IPlatePlay, View.GONE);
		SafeCall.setVisibility(btn_IPlatePause, View.GONE);
	}

	/**
	 * Same as air play but shows stop instead of record, and leaves the event bar's progress
	 * untouched.
	 */
	public void changeToAirRecMode() {
		UniLog.FUNCTION_CALL(TAG);
		filePlayMode = false;
		SafeCall.setVisibility(pgr_IPlateCurrEventProgress, View.VISIBLE);
		SafeCall.setVisibility(seek_IPlateCurrFilePosition, View.GONE);
		SafeCall.setVisibility(btn_IPlateRec, View.GONE);
		SafeCall.setVisibility(btn_IPlateStop, View.VISIBLE);
		SafeCall.setVisibility(btn_IPlatePlay, View.GONE);
		SafeCall.setVisibility(btn_IPlatePause, View.GONE);
	}

	public void changeToFielPlayMode() {
		UniLog.FUNCTION_CALL(TAG);
		
		// Must run before the flag is set, because setChannel ignores calls once file play mode is
		// on; it blanks the air fields and clears both current programs.
		setChannel(null, 0);
		
		filePlayMode = true;
		SafeCall.setProgress(seek_IPlateCurrFilePosition, 0);
		SafeCall.setText(text_IPlateStartTime, "00:00:00");
		SafeCall.setText(text_IPlateEndTime, "00:00:00");

		
		SafeCall.setVisibility(pgr_IPlateCurrEventProgress, View.GONE);
		SafeCall.setVisibility(seek_IPlateCurrFilePosition, View.VISIBLE);
		// The seek bar stays disabled and play stays disabled until a file program is supplied or
		// playback is reported.
		SafeCall.setEnabled(seek_IPlateCurrFilePosition, false);
		SafeCall.setVisibility(btn_IPlateRec, View.GONE);
		SafeCall.setVisibility(btn_IPlateStop, View.GONE);
		SafeCall.setVisibility(btn_IPlatePlay, View.VISIBLE);
        SafeCall.setEnabled(btn_IPlatePlay, false);
		SafeCall.setVisibility(btn_IPlatePause, View.GONE);
	}
	
	/**
	 * Enables seeking and shows pause, so the next click requests a pause.
	 */
	public void notifyFilePlayStart() {
		UniLog.FUNCTION_CALL(TAG);
		if (!filePlayMode) {
			UniLog.e(TAG, "IPlate currently under air play mode ignore it");
			UniLog.FUNCTION_RETURN(TAG);
			return;
		}
		
		SafeCall.setEnabled(seek_IPlateCurrFilePosition, true);
		SafeCall.setVisibility(btn_IPlateRec, View.GONE);
		SafeCall.setVisibility(btn_IPlateStop, View.GONE);
		SafeCall.setVisibility(btn_IPlatePlay, View.GONE);
		SafeCall.setVisibility(btn_IPlatePause, View.VISIBLE);
	}

    /**
     * Shows an enabled play button; because the file program then reports paused, a click requests
     * a resume.
     */
    public void notifyFilePaused() {
        UniLog.FUNCTION_CALL(TAG);
        if (!filePlayMode) {
            UniLog.e(TAG, "IPlate currently under air play mode ignore it");
            UniLog.FUNCTION_RETURN(TAG);
            return;
        }

        SafeCall.setVisibility(btn_IPlateRec, View.GONE);
        SafeCall.setVisibility(btn_IPlateStop, View.GONE);
        SafeCall.setVisibility(btn_IPlatePlay, View.VISIBLE);
        SafeCall.setEnabled(btn_IPlatePlay, true);
        SafeCall.setVisibility(btn_IPlatePause, View.GONE);
    }

    /**
     * Moves the seek bar to its end using the recording duration, so a non-null file program must
     * have been set. It also drops any pressed state left from a drag and re-enables play for a
     * replay.
     */
    public void notifyFileStopped() {
        UniLog.FUNCTION_CALL(TAG);
        if (!filePlayMode) {
            UniLog.e(TAG, "IPlate currently under air play mode ignore it");
            UniLog.FUNCTION_RETURN(TAG);
            return;
        }

        SafeCall.setProgress(seek_IPlateCurrFilePosition, (int)currentFileProgram.getRecordDurationMilli());
        SafeCall.setEnabled(seek_IPlateCurrFilePosition, false);
        SafeCall.setPressed(seek_IPlateCurrFilePosition, false);
        SafeCall.setVisibility(btn_IPlateRec, View.GONE);
        SafeCall.setVisibility(btn_IPlateStop, View.GONE);
        SafeCall.setVisibility(btn_IPlatePlay, View.VISIBLE);
        SafeCall.setEnabled(btn_IPlatePlay, true);
        SafeCall.setVisibility(btn_IPlatePause, View.GONE);
    }
	
}
