/*
 * Declares the callbacks an implementer receives for reported events: boot completion, time and
 * ADC readings, and FM and DAB status, scan results, service following and byte-array data. Only
 * signatures are defined, so calling order and threading are not set here.
 */
package com.fenlavo.protocol.glovane;

public interface ReportCallback {
    void reportBootDone();
    void reportTimeInfo(int sourceType, CommandCallback.TimeInfo timeInfo);
    void reportAdcInfo(int channelNo, int voltage);
    // FM
    void reportFmPlayInfo(CommandCallback.FmPlayInfo fmPlayInfo);
    void reportFmRdsReady(byte[] data, boolean first, boolean last);
    void reportFmSignalStatus(int signalStrength);
    void reportFmScanInfo(CommandCallback.FmScanInfo fmScanInfo);
    // DAB
    void reportDabPlayInfo(CommandCallback.DabPlayInfo dabPlayInfo);
    void reportDabSignalStatus(CommandCallback.DabSignalInfo dabSignalInfo);
    void reportDabChListChanged(int dAction, int centFreq);
    void reportDabScanInfo(CommandCallback.DabScanInfo dabScanInfo);
    void reportDabIntellitextReady(byte[] data, boolean first, boolean last);
    void reportDabDlsReady(byte[] data, boolean first, boolean last);
    void reportDabDlplusReady(byte[] data, boolean first, boolean last);
    void reportDabSlsReady(byte[] data, boolean first, boolean last);
    /**
     * Unlike the other data reports, this one adds a stream id, offset and length, so the
     * implementer should read only that slice of the array.
     */
    void reportDabDataReady(int streamId, byte[] data, int offset, int length, boolean first, boolean last);
    /**
     * Takes only a last flag, with no first flag.
     */
    void reportDabXpadDataReady(byte[] data, boolean last);
    void reportDabAnnouncement(int aswItem, int aswCluster, int aswLocal, int isAnnounce);
    void reportDabSvcFollowing(int svcStatus, int svcId);
    void reportDabSvcFollowingFmInfo(byte[] data);
    void reportDabSvcFollowingFmLink(int link);
}
