package com.fenlavo.protocol.glovane;

public interface ReportCallback {
    void reportBootDone();
    void reportTimeInfo(int sourceType, CommandCallback.TimeInfo timeInfo);
    void reportAdcInfo(int channelNo, int voltage);
    // FM
    void reportFmPlayInfo(CommandCallback.FmPlayInfo fmPlayInfo);
    void reportFmRdsReady(byte[] data, boolean last, boolean valid);
    void reportFmSignalStatus(int signalStrength);
    void reportFmScanInfo(CommandCallback.FmScanInfo fmScanInfo);
    // DAB
    void reportDabPlayInfo(CommandCallback.DabPlayInfo dabPlayInfo);
    void reportDabSignalStatus(CommandCallback.DabSignalInfo dabSignalInfo);
    void reportDabChListChanged(int dAction, int centFreq);
    void reportDabScanInfo(CommandCallback.DabScanInfo dabScanInfo);
    void reportDabIntellitextReady(byte[] data, boolean last, boolean valid);
    void reportDabDlsReady(byte[] data, boolean last, boolean valid);
    void reportDabDlplusReady(byte[] data, boolean last, boolean valid);
    void reportDabSlsReady(byte[] data, boolean last, boolean valid);
    void reportDabDataReady(int serviceId, byte[] data, int dataLength, int appType, boolean last, boolean valid);
    void reportDabXpadDataReady(byte[] data, boolean last);
    void reportDabAnnouncement(int aswItem, int aswCluster, int aswLocal, int isAnnounce);
    void reportDabSvcFollowing(int svcStatus, int svcId);
    void reportDabSvcFollowingFmInfo(byte[] data);
    void reportDabSvcFollowingFmLink(int link);
}
