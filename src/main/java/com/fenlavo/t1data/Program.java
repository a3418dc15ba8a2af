/*
 * Models one broadcast programme built on a T1EventInfo record and derives its name, description,
 * start, duration and end times, and its airing state from that record. The end time is the start
 * time plus the duration given in seconds. The timing checks compare these against a caller's
 * clock in milliseconds. When the record is null, every getter logs a warning and returns a
 * neutral value: an empty string, null, -1, or true for finished and false for airing or upcoming.
 * A duplicated program inflates its text and offsets its id so it can be told apart from the plain
 * one.
 */
package com.fenlavo.t1data;

import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.Date;

import kr.co.brivivex.tivizen.uniapp.util.EtcUtil;
import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class Program {
    private static final String TAG = "T1Honeycomb.core";

    /**
     * Source record for every getter; it stays null when the no-argument constructor is used.
     */
    protected T1EventInfo eventInfo;
    protected boolean duplicated = false;
    /**
     * Set only from outside; ProgramList marks the first program of each new day in its sequence.
     */
    protected boolean firstOfDay = false;

    public Program() {
    }

    public Program(T1EventInfo arg) {
        eventInfo = arg;
        duplicated = false;
    }

    public Program(T1EventInfo arg, boolean duplicate) {
        eventInfo = arg;
        duplicated = duplicate;
        if (duplicated)
            UniLog.i(TAG, "DUPE PROGRAM Created");
    }

    public boolean isFirstOfDay() {
        return firstOfDay;
    }

    public void setFirstOfDay(boolean val) {
        firstOfDay = val;
    }

    public String getName() {
        String ret = "";

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, ret);
        } else {
            // Duplicated programs repeat the name four times and then append a fixed uppercase
            // letter run, which makes their titles visibly longer.
            if (duplicated) {
                ret = String.format("%s %s %s %s ABCDEFGHIJKLMNOPQRSTUVWXYZ", eventInfo.programName, eventInfo.programName, eventInfo.programName, eventInfo.programName);
            } else {
                ret = eventInfo.programName;
            }
        }

        return ret;
    }

    public String getDescription() {
        String ret = "";

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "** empty string");
        } else {
            if (duplicated) {
                ret = String.format("%s %s %s %s ABCDEFGHIJKLMNOPQRSTUVWXYZ", eventInfo.programDescription, eventInfo.programDescription, eventInfo.programDescription, eventInfo.programDescription);
            } else {
                ret = eventInfo.programDescription;
            }
        }

        return ret;
    }

    public Date getStartTime() {
        Date ret = null;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "null");
        } else {
            ret = eventInfo.startTime;
        }

        return ret;
    }

    public long getStartTimeInMilli() {
        long ret = -1;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "-1");
        } else {
            // Relies on eventInfo.startTime being non-null, since getTime() is called on it
            // directly.
            ret = getStartTime().getTime();
        }

        return ret;
    }

    public String getStartTimeHHMMStr() {
        String ret = "";

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "** empty string");
        } else {
            ret = EtcUtil.getHMString(getStartTime());
        }

        return ret;
    }

    public String getEndTimeHHMMStr() {
        String ret = "";

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "** empty string");
        } else {
            // End is derived the same way as getEndTimeInMilli, for example a 10:00 start plus
            // 1800 s gives 1,800,000 ms, so the end is 10:30.
            Date endTime = new Date(getStartTime().getTime() + getDurationInMilli());
            ret = EtcUtil.getHMString(endTime);
        }

        return ret;
    }

    private int getDurationInSec() {
        int ret = -1;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "-1");
        } else {
            ret = eventInfo.duration;
        }

        return ret;
    }

    public long getDurationInMilli() {
        long ret = -1;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "-1");
        } else {
            // Converts seconds to milliseconds, for example a duration of 1800 gives 1,800,000.
            ret = getDurationInSec() * 1000;
        }

        return ret;
    }

    public long getEndTimeInMilli() {
        long ret = -1;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "-1");
        } else {
            ret = getStartTimeInMilli() + getDurationInMilli();
        }

        return ret;
    }

    public boolean isFinishedProgram(long curTimeInMilli) {
        boolean ret = true;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "true");
        } else {
            // The end instant itself counts as finished: with start 1000 and end 5000, a time of
            // 5000 is finished.
            ret = getEndTimeInMilli() <= curTimeInMilli;
        }

        return ret;
    }

    public boolean isCurrentlyAirProgram(long curTimeInMilli) {
        boolean ret = false;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "true");
        } else {
            // The airing window is half-open [start, end), so it never overlaps isFinishedProgram
            // at the end instant and never overlaps isFutureScheduledProgram at the start instant.
            ret = (getStartTimeInMilli() <= curTimeInMilli && curTimeInMilli < getEndTimeInMilli());
        }

        return ret;
    }

    public boolean isFutureScheduledProgram(long curTimeInMilli) {
        boolean ret = false;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "true");
        } else {
            ret = (curTimeInMilli < getStartTimeInMilli());
        }

        return ret;
    }

    public int getId() {
        int ret = -1;

        if (eventInfo == null) {
            UniLog.w(TAG, "eventInfo is null");
            UniLog.FUNCTION_RETURN(TAG, "-1");
        } else {
            if (!duplicated) {
                ret = eventInfo.eventId;
            } else {
                // A duplicate's id is the event id offset by this object's hashCode(), so it
                // differs from the plain event's id.
                ret = eventInfo.eventId + hashCode();
            }
        }

        return ret;
    }

}
