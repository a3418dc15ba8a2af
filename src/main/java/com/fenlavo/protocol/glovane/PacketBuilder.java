package com.fenlavo.protocol.glovane;

import com.fenlavo.io.ByteWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PacketBuilder {
    //TUNE direction definition
    public static final int TUNE_DIRECTION_PREVIOUS = 255;
    public static final int TUNE_DIRECTION_CURRENT  = 0;
    public static final int TUNE_DIRECTION_NEXT     = 1;

    //FM seek direction
    public static final int FM_SEEK_DOWNWARD    = 0;
    public static final int FM_SEEK_UPWARD       = 1;

    protected static CommandPacket createPacket(int commandId) {
        CommandPacket packet = new CommandPacket();
        packet.create(commandId, 1, 1, null);
        return packet;
    }

    protected static CommandPacket createPacket(int commandId, int value) {
        CommandPacket packet = new CommandPacket();
        byte[] cmd_data = new byte[1];

        cmd_data[0] = (byte)(value & 0xff);

        packet.create(commandId, 1, 1, cmd_data);
        return packet;
    }

    protected static CommandPacket createPacket(int commandId, byte[] commandData) {
        CommandPacket packet = new CommandPacket();
        packet.create(commandId, 1, 1, commandData);
        return packet;
    }

    public static CommandPacket createGetVersionPacket() {
        return createPacket(1);
    }

    public static CommandPacket createSetPlayModePacket(int playmode) {
        return createPacket(2, playmode);
    }

    public static CommandPacket createGetPlayModePacket() {
        return createPacket(3);
    }

    public static CommandPacket createGetTimeInfoPacket() {
        return createPacket(9);
    }

    public static CommandPacket createClearDbPacket() {
        return createPacket(16, 0xff);
    }

    public static CommandPacket createSaveDbPacket() {
        return createPacket(17);
    }

    public static CommandPacket createGetSysInfoPacket() {
        return createPacket(19);
    }

    public static CommandPacket createUpdateFwPacket() {
        return createPacket(20);
    }

    public static CommandPacket createSetAdcPacket(int port, int period, int diff, int threshold) {
        ByteArrayOutputStream ds = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(ds);
        try {
            writer.write(port);
            writer.write(period / 10);
            writer.writeInt16(diff);
            writer.writeInt16(threshold);
        } catch (IOException e) {
            e.printStackTrace();
            return CommandPacket.createInvalidPacket();
        }

        return createPacket(21, ds.toByteArray());
    }

    ////////////////////// DAB Mode //////////////////////////////////////////////

    public static CommandPacket createDabSetConfigPacket(DABConfig config) {
        byte[] commandData = config.toByteString();
        return createPacket(64, commandData);
    }

    public static CommandPacket createDabGetConfigPacket() {
        return createPacket(65);
    }

    public static CommandPacket createDabSetSvcFollowingCfgPacket(int lostSvcTimeout, int qualityThreshold,
                                                                  int softMuteVolume, int qualityThreshold2,
                                                                  int reConformInterval) {
        byte[] cmd_data = {(byte)lostSvcTimeout, (byte)qualityThreshold, (byte)softMuteVolume, (byte)qualityThreshold2, (byte)reConformInterval};

        return createPacket(66, cmd_data);
    }

    public static CommandPacket createDabGetSvcFollowingCfgPacket() {
        return createPacket(67);
    }

    public static CommandPacket createDabSetSoftMuteCfgPacket(int fadeIn, int fadeOut, int vol) {
        byte[] cmd_data = {(byte)fadeIn, (byte)fadeOut, (byte)vol};

        return createPacket(68, cmd_data);
    }

    public static CommandPacket createDabGetSoftMuteCfgPacket() {
        return createPacket(69);
    }

    public static CommandPacket createDabSelectPacket(int channelId) {
        byte[] cmd_data = {0, (byte)channelId};
        return createPacket(80, cmd_data);
    }

    public static CommandPacket createDabSelectFavoritePacket(int id, int channelId) {
        byte[] cmd_data = {1, (byte)id, (byte)channelId};
        return createPacket(80, cmd_data);
    }

    public static CommandPacket createDabSelectAnnouncementPacket(int channelId) {
        byte[] cmd_data = {2, (byte)channelId};
        return createPacket(80, cmd_data);
    }

    public static CommandPacket createDabSelectFrequencyPacket(int freq, int ensembleId, int serviceId, int subChId) {
        ByteArrayOutputStream ds = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(ds);

        try {
            writer.write(3);
            writer.writeInt32(freq);
            writer.writeInt16(ensembleId);
            writer.writeInt32(serviceId);
            writer.write(subChId);
        } catch (IOException e) {
            e.printStackTrace();
            return CommandPacket.createInvalidPacket();
        }

        return createPacket(80, ds.toByteArray());
    }

    public static CommandPacket createDabSelectPrbsPacket(int channelId) {
        byte[] cmd_data = {4, (byte)channelId};
        return createPacket(80, cmd_data);
    }

    public static CommandPacket createDabSelectDataChannelPacket(int channelId) {
        byte[] cmd_data = {5, (byte)channelId};
        return createPacket(80, cmd_data);
    }

    public static CommandPacket createDabScanPacket(boolean clearDb, boolean autoPlay) {
        byte[] cmd_data = new byte[2];
        cmd_data[0] = (byte)(clearDb ? 1 : 0);
        cmd_data[1] = (byte)(autoPlay ? 1 : 0);

        return createPacket(81, cmd_data);
    }

    public static CommandPacket createDabTuneIndexPacket(int channelIndex, boolean clearDb) {
        byte[] cmd_data = new byte[3];
        cmd_data[0] = (byte)(clearDb ? 1 : 0);
        cmd_data[1] = (byte)0;
        cmd_data[2] = (byte)channelIndex;

        return createPacket(82, cmd_data);
    }

    public static CommandPacket createDabTuneDirectionPacket(int direction, boolean clearDb) {
        byte[] cmd_data = new byte[3];
        cmd_data[0] = (byte)(clearDb ? 1 : 0);
        cmd_data[1] = (byte)1;
        cmd_data[2] = (byte)direction;

        return createPacket(82, cmd_data);
    }

    public static CommandPacket createDabTuneFrequencyPacket(int officalFreq, boolean clearDb) {
        ByteArrayOutputStream ds = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(ds);

        try {
            writer.write((clearDb ? 1 : 0));

            writer.write(2);
            writer.writeInt32(officalFreq);
        } catch (IOException e) {
            e.printStackTrace();
            return CommandPacket.createInvalidPacket();
        }

        return createPacket(82, ds.toByteArray());
    }

    public static CommandPacket createDabStopScanOrTunePacket() {
        return createPacket(83, 0);
    }

    public static CommandPacket createDabStopServiceFollowingPacket() {
        return createPacket(83, 1);
    }

    public static CommandPacket createDabStopServicePacket(int svcId) {
        byte[] cmd_data = {3, (byte)svcId};
        return createPacket(83, cmd_data);
    }

    public static CommandPacket createDabStopAllServicePacket() {
        return createPacket(83, 4);
    }

    public static CommandPacket createDabGetPlayInfoPacket() {
        return createPacket(96);
    }

    public static CommandPacket createDabGetSignalStatusPacket() {
        return createPacket(97);
    }

    public static CommandPacket createDabGetCurrentChannelInfoPacket() {
        return createPacket(98, 0);
    }

    public static CommandPacket createDabGetAllChannelInfoPacket() {
        return createPacket(98, 1);
    }

    public static CommandPacket createDabGetChannelInfoByIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(98, cmd_data);
    }

    public static CommandPacket createDabGetChannelInfoByEnsemblePacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(98, cmd_data);
    }

    public static CommandPacket createDabGetCurrentChannelLabelPacket() {
        return createPacket(99, 0);
    }

    public static CommandPacket createDabGetAllChannelLabelPacket() {
        return createPacket(99, 1);
    }

    public static CommandPacket createDabGetChannelLabelByIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(99, cmd_data);
    }

    public static CommandPacket createDabGetChannelLabelByEnsemblePacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(99, cmd_data);
    }

    public static CommandPacket createDabGetCurrentEnsembleInfoPacket() {
        return createPacket(100, 0);
    }

    public static CommandPacket createDabGetAllEnsembleInfoPacket() {
        return createPacket(100, 1);
    }

    public static CommandPacket createDabGetEnsembleInfoByIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(100, cmd_data);
    }

    public static CommandPacket createDabGetEnsembleInfoByEnsemblePacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(100, cmd_data);
    }

    public static CommandPacket createDabGetActiveEnsembleInfoPacket() {
        return createPacket(100, 4);
    }

    public static CommandPacket createDabGetCurrentEnsembleLabelPacket() {
        return createPacket(101, 0);
    }

    public static CommandPacket createDabGetAllEnsembleLabelPacket() {
        return createPacket(101, 1);
    }

    public static CommandPacket createDabGetChannelEnsembleByIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(101, cmd_data);
    }

    public static CommandPacket createDabGetChannelEnsembleByEnsemblePacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(101, cmd_data);
    }

    public static CommandPacket createDabGetCurrentFreqInfoPacket() {
        return createPacket(105, 0);
    }

    public static CommandPacket createDabGetAllFreqInfoPacket() {
        return createPacket(105, 1);
    }

    public static CommandPacket createDabGetFreqInfoByChannelIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(105, cmd_data);
    }

    public static CommandPacket createDabGetFreqInfoByEnsembleIndexPacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(105, cmd_data);
    }

    public static CommandPacket createDabGetFreqInfoByIndexPacket(int freqIndex) {
        byte[] cmd_data = {4, (byte)freqIndex};
        return createPacket(105, cmd_data);
    }

    public static CommandPacket createDabSetDumpDataPacket(int flags, int freq) {
        CommandPacket packet;

        if (flags < 2) {
            packet = createPacket(112, flags);
        }
        else
        {
            byte[] cmd_data = new byte[2];
            cmd_data[0] = (byte)flags;
            cmd_data[1] = (byte)freq;
            packet = createPacket(112, cmd_data);
        }

        return packet;
    }

    public static CommandPacket createDabSetBgScanPacket(int onOFF) {
        return createPacket(113, onOFF);
    }

    ///////////FM Service
    public static CommandPacket createFmSetConfig(FMConfig config) {
        byte[] configData = config.toByteArray();
        return configData == null ? CommandPacket.createInvalidPacket() : createPacket(128, configData);
    }

    public static CommandPacket createFmGetConfig() {
        return createPacket(129);
    }

    public static CommandPacket createFmSetMode(int mode) {
        return createPacket(130, mode);
    }

    public static CommandPacket createFmGetMode() {
        return createPacket(131);
    }

    public static CommandPacket createFmSelectByPresetIndex(int presetIndex) {
        byte[] cmd_data = {0, (byte)presetIndex};
        return createPacket(144, cmd_data);
    }

    public static CommandPacket createFmSelectByFrequency(int freq) {
        ByteArrayOutputStream ds = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(ds);
        try {
            writer.write(3);
            writer.writeInt32(freq);

        } catch (IOException e) {
            e.printStackTrace();
            return CommandPacket.createInvalidPacket();
        }

        return createPacket(144, ds.toByteArray());
    }

    public static CommandPacket createFmScan() {
        return createPacket(145);
    }

    public static CommandPacket createFmSeek(int upDown) {
        return createPacket(146, upDown);
    }

    public static CommandPacket createFmStop() {
        return createPacket(147);
    }

    public static CommandPacket createFmGetPlayInfo() {
        return createPacket(160);
    }

    public static CommandPacket createFmGetSignalStatus() {
        return createPacket(161);
    }

    public static CommandPacket createFmGetPresetChInfo(int id) {
        return createPacket(162, id);
    }

    public static CommandPacket createFmGetAllPresetChInfo() {
        return createPacket(162, 0xff);
    }
}
