/*
 * Holds an ordered list of Program objects and builds it from another list or from raw T1EventInfo
 * records. While building from records, it marks each program whose day of month differs from the
 * previous program's. In duplicate mode it also appends a copy of every record shifted forward one
 * day. Callers then trim finished programs from the head, find the program airing at a given time,
 * and step to the following one. The lookups assume the list is in chronological order.
 */
package com.fenlavo.t1data;

import com.fenlavo.brengine.epg.T1EventInfo;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import kr.co.brivivex.tivizen.uniapp.util.UniLog;

public class ProgramList implements Iterable<Program> {
    private static final String TAG = "T1Honeycomb.core";

    /**
     * Insertion order is kept; cleanUpPastProgram and getNextProgram treat index order as time
     * order.
     */
    protected List<Program> list = new ArrayList<>();

    /**
     * Smallest end time seen through add(); Long.MAX_VALUE means no program has been added since
     * the last clear().
     */
    private long fastestEndTimeInMilli = Long.MAX_VALUE;

    public ProgramList() {
    }

    public ProgramList(ProgramList arg) {
        copyFrom(arg);
    }

    public ProgramList(List<T1EventInfo> arg) {
        copyFrom(arg);
    }

    /**
     * Shares the same Program instances rather than copying them, and the duplicate flag is not
     * consulted. A null argument leaves the list empty.
     */
    public void copyFrom(ProgramList arg, boolean duplicate) {
        clear();
        if (arg != null) {
            for (Program pg : arg) {
                Thread.yield();
                add(pg);
            }
        }
    }

    public void copyFrom(ProgramList arg) {
        copyFrom(arg, false);
    }

    /**
     * Each event needs a non-null startTime, or getStartTime().getDate() fails. For example,
     * events on days 14, 14 and 15 mark the first and third programs as firstOfDay.
     */
    public void copyFrom(List<T1EventInfo> arg, boolean duplicate) {
        clear();
        if (arg != null) {
            int lastDate = -1;
            {
                for (T1EventInfo t1EventInfo : arg) {
                    Program pgm = new Program(t1EventInfo, duplicate);
                    int date = pgm.getStartTime().getDate();

                    if (date != lastDate) {
                        pgm.setFirstOfDay(true);
                        lastDate = date;
                    }

                    add(pgm);
                }

                // lastDate carries over from the first pass, so the first shifted copy is marked
                // only if its day differs from the day of the last original event.
                if (duplicate) {
                    for (T1EventInfo t1EventInfo : arg) {
                        T1EventInfo eventInfo = new T1EventInfo();

                        eventInfo.eventId = t1EventInfo.eventId;
                        // Shifts the start by exactly 86,400,000 ms, which is one day, and this
                        // still fits in an int. Only these seven fields are copied into the new
                        // record.
                        eventInfo.startTime = new Date(t1EventInfo.startTime.getTime() + (24 * 60 * 60 * 1000));
                        eventInfo.duration = t1EventInfo.duration;
                        eventInfo.programName = t1EventInfo.programName;
                        eventInfo.programDescription = t1EventInfo.programDescription;
                        eventInfo.eitVersionNumber = t1EventInfo.eitVersionNumber;
                        eventInfo.channelKey = t1EventInfo.channelKey;

                        Program pgm = new Program(eventInfo, duplicate);
                        int date = pgm.getStartTime().getDate();

                        if (date != lastDate) {
                            pgm.setFirstOfDay(true);
                            lastDate = date;
                        }

                        add(pgm);
                    }
                }
            }
        }
    }

    public void copyFrom(List<T1EventInfo> arg) {
        copyFrom(arg, false);
    }

    public Program get(int ix) {
        return list.get(ix);
    }

    public List<Program> getList() {
        return list;
    }

    public void clear() {
        fastestEndTimeInMilli = Long.MAX_VALUE;
        list.clear();
    }

    public int size() {
        return list.size();
    }

    /**
     * Null programs are ignored, and the earliest end time seen so far is kept up to date.
     */
    public void add(Program arg) {
        if (arg != null) {
            list.add(arg);
            if (arg.getEndTimeInMilli() < fastestEndTimeInMilli)
                fastestEndTimeInMilli = arg.getEndTimeInMilli();
        }
    }

    @Override
    public Iterator<Program> iterator() {
        return list.iterator();
    }

    /**
     * Removes programs from the head only while they are finished, and stops at the first one that
     * is not. For example, with end times 100, 200 and 300 and a reference of 200, it removes two
     * programs and returns 2. A reference of zero or less, or an empty list, returns 0.
     */
    public int cleanUpPastProgram(long refTimeInMilli) {
        int eraseCount = 0;

        if (refTimeInMilli <= 0 || list.size() <= 0) {
            UniLog.w(TAG, "Invalid airtime or program count is 0");
            UniLog.FUNCTION_RETURN(TAG, 0);
            return 0;
        }

        do {
            Program item = get(0);
            if (item.isFinishedProgram(refTimeInMilli)) {
                UniLog.i(TAG, "Delete past program - ID:%d, StartTime:(%d) %s", item.getId(), item.getStartTimeInMilli(), item.getStartTime().toLocaleString());
                list.remove(0);
                eraseCount++;
            } else {
                break;
            }
        } while (list.size() > 0);

        if (eraseCount > 0)
            UniLog.i(TAG, "cleanupPastProgram() - %d Program left in the List, %d Programs erased.", list.size(), eraseCount);

        // After trimming, the head's end time replaces the tracked minimum; if the list was
        // emptied, the old value is kept.
        if (list.size() > 0) {
            fastestEndTimeInMilli = list.get(0).getEndTimeInMilli();
            UniLog.i(TAG, "cleanupPastProgram() - Next fastest EndTime in Milli : %d", fastestEndTimeInMilli);
        }

        return eraseCount;
    }

    public Program getCurrentProgram(long refTimeInMilli) {
        if (refTimeInMilli <= 0 || list.size() <= 0) {
            UniLog.w(TAG, "Invalid airtime or program count is 0");
            return null;
        }

        Program ret = null;

        // Linear scan that returns the first program airing at the reference time, or null if none
        // is airing.
        for (Program pg : list) {
            if (pg.isCurrentlyAirProgram(refTimeInMilli)) {
                ret = pg;
                break;
            }
        }
        return ret;
    }

    /**
     * With a null curPgm it returns the first entry; otherwise it returns the entry after curPgm.
     * It returns null when curPgm is not found by indexOf (which uses equals), when curPgm is
     * last, or when the candidate starts a full day or more after the reference time.
     */
    public Program getNextProgram(Program curPgm, long refTimeInMilli) {
        Program ret = null;
        if (list == null || list.size() == 0) {
            UniLog.w(TAG, "getNextProgram() - empty list.");
            return ret;
        }

        int idx;
        if (curPgm == null) {
            idx = 0;
        } else {
            idx = list.indexOf(curPgm);
            if (idx == -1)
                return ret;
            idx++;
        }

        if (idx < list.size())
            ret = list.get(idx);
        else
            ret = null;

        // For example, with a reference of 0, a start of 86,400,000 is rejected while a start of
        // 86,399,999 is returned.
        if (ret != null && (refTimeInMilli + (24 * 60 * 60 * 1000)) <= ret.getStartTimeInMilli()) {
            UniLog.i(TAG, "getNextProgram() - Next item start 24hrs after. : %d, %s, (%d) %s", ret.getId(),
                    ret.getName(), ret.getStartTimeInMilli(), ret.getStartTime().toLocaleString());
            ret = null;
        }

        return ret;
    }

}
