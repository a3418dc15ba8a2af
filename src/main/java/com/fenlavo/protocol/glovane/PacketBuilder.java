/*
 * Builds the command packets for a device with DAB and FM modes, one static factory per request:
 * general system commands first, then DAB commands, then FM commands. Each public builder turns
 * its arguments into a byte payload and passes it, with a command id from CommandPacket, to one of
 * three createPacket overloads, which all call CommandPacket.create with the same middle arguments
 * 1 and 1. Many commands share one id and differ only in a leading selector byte. Builders with
 * multi-byte fields serialize through a ByteWriter over a ByteArrayOutputStream.
 */
package com.fenlavo.protocol.glovane;

import com.fenlavo.io.ByteWriter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Holds no state, so builders can be called in any order and from any thread; each call returns a
 * new CommandPacket.
 */
public class PacketBuilder {
    //TUNE direction definition
    public static final int TUNE_DIRECTION_PREVIOUS = 255;
    /**
     * Sent as the third payload byte of createDabTuneDirectionPacket; the (byte) cast turns
     * PREVIOUS, 255, into 0xff, which Java reads back as -1 if the byte is inspected as signed.
     */
    public static final int TUNE_DIRECTION_CURRENT  = 0;
    public static final int TUNE_DIRECTION_NEXT     = 1;

    //FM seek direction
    public static final int FM_SEEK_DOWNWARD    = 0;
    /**
     * Sent unchanged as the single payload byte of createFmSeek, which does not check the value.
     */
    public static final int FM_SEEK_UPWARD       = 1;

    /**
     * Builds a packet with no payload by passing null as the data argument.
     */
    protected static CommandPacket createPacket(int commandId) {
        CommandPacket packet = new CommandPacket();
        packet.create(commandId, 1, 1, null);
        return packet;
    }

    /**
     * Wraps one int as a one-byte payload, for commands that take a single flag or index.
     */
    protected static CommandPacket createPacket(int commandId, int value) {
        CommandPacket packet = new CommandPacket();
        byte[] cmd_data = new byte[1];

        // Only the low 8 bits survive: 0xff stays 0xff (stored as byte -1), while 256 becomes 0
        // and 300 becomes 44, with no error.
        cmd_data[0] = (byte)(value & 0xff);

        packet.create(commandId, 1, 1, cmd_data);
        return packet;
    }

    /**
     * Passes the caller's array straight to CommandPacket.create.
     */
    protected static CommandPacket createPacket(int commandId, byte[] commandData) {
        CommandPacket packet = new CommandPacket();
        packet.create(commandId, 1, 1, commandData);
        return packet;
    }

    public static CommandPacket createGetVersionPacket() {
        return createPacket(CommandPacket.CMD_GET_SDK_VERSION);
    }

    public static CommandPacket createSetPlayModePacket(int playmode) {
        return createPacket(CommandPacket.CMD_SET_PLAY_MODE, playmode);
    }

    public static CommandPacket createGetPlayModePacket() {
        return createPacket(CommandPacket.CMD_GET_PLAY_MODE);
    }

    public static CommandPacket createGetTimeInfoPacket() {
        return createPacket(CommandPacket.CMD_GET_TIME_INFO);
    }

    public static CommandPacket createClearDbPacket() {
        // Sends 0xff as the single argument byte, unlike createSaveDbPacket, which sends no
        // payload at all.
        return createPacket(CommandPacket.CMD_CLEAR_DB, 0xff);
    }

    public static CommandPacket createSaveDbPacket() {
        return createPacket(CommandPacket.CMD_SAVE_DB);
    }

    public static CommandPacket createGetSysInfoPacket() {
        return createPacket(CommandPacket.CMD_GET_SYS_INFO);
    }

    public static CommandPacket createUpdateFwPacket() {
        return createPacket(CommandPacket.CMD_UPDATE_FW);
    }

    public static CommandPacket createSetAdcPacket(int port, int period, int diff, int threshold) {
        // The payload is, in order, port, period / 10, diff and threshold; ByteWriter's write
        // methods declare IOException, so any failure returns an invalid packet instead of a
        // partly written one.
        ByteArrayOutputStream ds = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(ds);
        try {
            writer.write(port);
            // Integer division drops the remainder, so a period of 255 is sent as 25 and 9 is sent
            // as 0.
            writer.write(period / 10);
            writer.writeInt16(diff);
            writer.writeInt16(threshold);
        } catch (IOException e) {
            e.printStackTrace();
            return CommandPacket.createInvalidPacket();
        }

        return createPacket(CommandPacket.CMD_SET_ADC, ds.toByteArray());
    }

    ////////////////////// DAB Mode //////////////////////////////////////////////

    public static CommandPacket createDabSetConfigPacket(DABConfig config) {
        // Whatever config.toByteString returns goes out as the payload unchanged.
        byte[] commandData = config.toByteString();
        return createPacket(CommandPacket.CMD_DAB_SET_CONFIG, commandData);
    }

    public static CommandPacket createDabGetConfigPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_CONFIG);
    }

    public static CommandPacket createDabSetSvcFollowingCfgPacket(int lostSvcTimeout, int qualityThreshold,
                                                                  int softMuteVolume, int qualityThreshold2,
                                                                  int reConformInterval) {
        // Five single bytes in argument order; each cast keeps only the low 8 bits, so values
        // above 255 wrap.
        byte[] cmd_data = {(byte)lostSvcTimeout, (byte)qualityThreshold, (byte)softMuteVolume, (byte)qualityThreshold2, (byte)reConformInterval};

        return createPacket(CommandPacket.CMD_DAB_SET_SVC_FOLLOWING_CFG, cmd_data);
    }

    public static CommandPacket createDabGetSvcFollowingCfgPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_SVC_FOLLOWING_CFG);
    }

    public static CommandPacket createDabSetSoftMuteCfgPacket(int fadeIn, int fadeOut, int vol) {
        byte[] cmd_data = {(byte)fadeIn, (byte)fadeOut, (byte)vol};

        return createPacket(CommandPacket.CMD_DAB_SET_SOFT_MUTE_CFG, cmd_data);
    }

    public static CommandPacket createDabGetSoftMuteCfgPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_SOFT_MUTE_CFG);
    }

    public static CommandPacket createDabSelectPacket(int channelId) {
        // Every DAB select builder uses CMD_DAB_SELECT and sets the variant in the first byte: 0
        // here, 1 favorite, 2 announcement, 3 frequency, 4 Prbs and 5 data channel.
        byte[] cmd_data = {0, (byte)channelId};
        return createPacket(CommandPacket.CMD_DAB_SELECT, cmd_data);
    }

    public static CommandPacket createDabSelectFavoritePacket(int id, int channelId) {
        // The favorite variant carries two arguments after the selector, id then channelId.
        byte[] cmd_data = {1, (byte)id, (byte)channelId};
        return createPacket(CommandPacket.CMD_DAB_SELECT, cmd_data);
    }

    public static CommandPacket createDabSelectAnnouncementPacket(int channelId) {
        byte[] cmd_data = {2, (byte)channelId};
        return createPacket(CommandPacket.CMD_DAB_SELECT, cmd_data);
    }

    public static CommandPacket createDabSelectFrequencyPacket(int freq, int ensembleId, int serviceId, int subChId) {
        ByteArrayOutputStream ds = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(ds);

        try {
            // Selector 3 is followed by freq, ensembleId, serviceId and subChId in that order,
            // written with ByteWriter's 32-bit, 16-bit, 32-bit and single-byte writers.
            writer.write(3);
            writer.writeInt32(freq);
            writer.writeInt16(ensembleId);
            writer.writeInt32(serviceId);
            writer.write(subChId);
        } catch (IOException e) {
            e.printStackTrace();
            return CommandPacket.createInvalidPacket();
        }

        return createPacket(CommandPacket.CMD_DAB_SELECT, ds.toByteArray());
    }

    public static CommandPacket createDabSelectPrbsPacket(int channelId) {
        byte[] cmd_data = {4, (byte)channelId};
        return createPacket(CommandPacket.CMD_DAB_SELECT, cmd_data);
    }

    public static CommandPacket createDabSelectDataChannelPacket(int channelId) {
        byte[] cmd_data = {5, (byte)channelId};
        return createPacket(CommandPacket.CMD_DAB_SELECT, cmd_data);
    }

    public static CommandPacket createDabScanPacket(boolean clearDb, boolean autoPlay) {
        byte[] cmd_data = new byte[2];
        // Two flag bytes, 1 for true and 0 for false: clearDb first, then autoPlay.
        cmd_data[0] = (byte)(clearDb ? 1 : 0);
        cmd_data[1] = (byte)(autoPlay ? 1 : 0);

        return createPacket(CommandPacket.CMD_DAB_SCAN, cmd_data);
    }

    public static CommandPacket createDabTuneIndexPacket(int channelIndex, boolean clearDb) {
        // The DAB tune payload is clearDb flag, tune mode, argument: mode 0 tunes by channel
        // index, 1 by direction and 2 by frequency.
        byte[] cmd_data = new byte[3];
        cmd_data[0] = (byte)(clearDb ? 1 : 0);
        cmd_data[1] = (byte)0;
        cmd_data[2] = (byte)channelIndex;

        return createPacket(CommandPacket.CMD_DAB_TUNE, cmd_data);
    }

    public static CommandPacket createDabTuneDirectionPacket(int direction, boolean clearDb) {
        byte[] cmd_data = new byte[3];
        cmd_data[0] = (byte)(clearDb ? 1 : 0);
        cmd_data[1] = (byte)1;
        // For example, TUNE_DIRECTION_NEXT with clearDb false gives the payload {0, 1, 1}.
        cmd_data[2] = (byte)direction;

        return createPacket(CommandPacket.CMD_DAB_TUNE, cmd_data);
    }

    public static CommandPacket createDabTuneFrequencyPacket(int officalFreq, boolean clearDb) {
        ByteArrayOutputStream ds = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(ds);

        try {
            // Unlike the index and direction forms, the frequency is written as a 32-bit value
            // after mode byte 2, so the payload is longer than three bytes.
            writer.write((clearDb ? 1 : 0));

            writer.write(2);
            writer.writeInt32(officalFreq);
        } catch (IOException e) {
            e.printStackTrace();
            return CommandPacket.createInvalidPacket();
        }

        return createPacket(CommandPacket.CMD_DAB_TUNE, ds.toByteArray());
    }

    public static CommandPacket createDabStopScanOrTunePacket() {
        // All DAB stop builders share CMD_DAB_STOP with a leading mode byte: 0 stops scan or tune,
        // 1 service following, 3 one service given by svcId, 4 all services.
        return createPacket(CommandPacket.CMD_DAB_STOP, 0);
    }

    public static CommandPacket createDabStopServiceFollowingPacket() {
        return createPacket(CommandPacket.CMD_DAB_STOP, 1);
    }

    public static CommandPacket createDabStopServicePacket(int svcId) {
        // Only the low 8 bits of svcId are sent.
        byte[] cmd_data = {3, (byte)svcId};
        return createPacket(CommandPacket.CMD_DAB_STOP, cmd_data);
    }

    public static CommandPacket createDabStopAllServicePacket() {
        return createPacket(CommandPacket.CMD_DAB_STOP, 4);
    }

    public static CommandPacket createDabGetPlayInfoPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_PLAY_INFO);
    }

    public static CommandPacket createDabGetSignalStatusPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_SIGNAL_STATUS);
    }

    public static CommandPacket createDabGetCurrentChannelInfoPacket() {
        // The channel info, channel label, ensemble info, ensemble label and frequency info
        // queries all use the same first-byte convention: 0 current, 1 all, 2 by channel index and
        // 3 by ensemble index.
        return createPacket(CommandPacket.CMD_DAB_GET_CH_INFO, 0);
    }

    public static CommandPacket createDabGetAllChannelInfoPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_CH_INFO, 1);
    }

    public static CommandPacket createDabGetChannelInfoByIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_CH_INFO, cmd_data);
    }

    public static CommandPacket createDabGetChannelInfoByEnsemblePacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_CH_INFO, cmd_data);
    }

    public static CommandPacket createDabGetCurrentChannelLabelPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_CH_LABEL, 0);
    }

    public static CommandPacket createDabGetAllChannelLabelPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_CH_LABEL, 1);
    }

    public static CommandPacket createDabGetChannelLabelByIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_CH_LABEL, cmd_data);
    }

    public static CommandPacket createDabGetChannelLabelByEnsemblePacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_CH_LABEL, cmd_data);
    }

    public static CommandPacket createDabGetCurrentEnsembleInfoPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_INFO, 0);
    }

    public static CommandPacket createDabGetAllEnsembleInfoPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_INFO, 1);
    }

    public static CommandPacket createDabGetEnsembleInfoByIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_INFO, cmd_data);
    }

    public static CommandPacket createDabGetEnsembleInfoByEnsemblePacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_INFO, cmd_data);
    }

    public static CommandPacket createDabGetActiveEnsembleInfoPacket() {
        // Selector 4 is used by CMD_DAB_GET_ESB_INFO here and by CMD_DAB_GET_FREQ_INFO with an
        // index argument.
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_INFO, 4);
    }

    public static CommandPacket createDabGetCurrentEnsembleLabelPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_LABEL, 0);
    }

    public static CommandPacket createDabGetAllEnsembleLabelPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_LABEL, 1);
    }

    /**
     * Despite the name, this queries CMD_DAB_GET_ESB_LABEL with selector 2 and the given channel
     * index.
     */
    public static CommandPacket createDabGetChannelEnsembleByIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_LABEL, cmd_data);
    }

    public static CommandPacket createDabGetChannelEnsembleByEnsemblePacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_ESB_LABEL, cmd_data);
    }

    public static CommandPacket createDabGetCurrentFreqInfoPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_FREQ_INFO, 0);
    }

    public static CommandPacket createDabGetAllFreqInfoPacket() {
        return createPacket(CommandPacket.CMD_DAB_GET_FREQ_INFO, 1);
    }

    public static CommandPacket createDabGetFreqInfoByChannelIndexPacket(int channelIndex) {
        byte[] cmd_data = {2, (byte)channelIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_FREQ_INFO, cmd_data);
    }

    public static CommandPacket createDabGetFreqInfoByEnsembleIndexPacket(int ensembleIndex) {
        byte[] cmd_data = {3, (byte)ensembleIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_FREQ_INFO, cmd_data);
    }

    public static CommandPacket createDabGetFreqInfoByIndexPacket(int freqIndex) {
        // Selector 4 plus a frequency index, as a two-byte payload.
        byte[] cmd_data = {4, (byte)freqIndex};
        return createPacket(CommandPacket.CMD_DAB_GET_FREQ_INFO, cmd_data);
    }

    public static CommandPacket createDabSetDumpDataPacket(int flags, int freq) {
        CommandPacket packet;

        // Flags 0 and 1 send a one-byte payload and freq is ignored; flags 2 or more add freq as a
        // second byte. For example flags 1 gives {1}, and flags 3 with freq 5 gives {3, 5}; a
        // negative flags value also takes the one-byte branch.
        if (flags < 2) {
            packet = createPacket(CommandPacket.CMD_DAB_SET_DUMP_DATA, flags);
        }
        else
        {
            byte[] cmd_data = new byte[2];
            cmd_data[0] = (byte)flags;
            cmd_data[1] = (byte)freq;
            packet = createPacket(CommandPacket.CMD_DAB_SET_DUMP_DATA, cmd_data);
        }

        return packet;
    }

    public static CommandPacket createDabSetBgScanPacket(int onOFF) {
        return createPacket(CommandPacket.CMD_DAB_SET_BG_SCAN, onOFF);
    }

    ///////////FM Service
    public static CommandPacket createFmSetConfig(FMConfig config) {
        byte[] configData = config.toByteArray();
        // A null result from config.toByteArray yields an invalid packet rather than a packet with
        // no payload.
        return configData == null ? CommandPacket.createInvalidPacket() : createPacket(CommandPacket.CMD_FM_SET_CONFIG, configData);
    }

    public static CommandPacket createFmGetConfig() {
        return createPacket(CommandPacket.CMD_FM_GET_CONFIG);
    }

    public static CommandPacket createFmSetMode(int mode) {
        return createPacket(CommandPacket.CMD_FM_SET_MODE, mode);
    }

    public static CommandPacket createFmGetMode() {
        return createPacket(CommandPacket.CMD_FM_GET_MODE);
    }

    public static CommandPacket createFmSelectByPresetIndex(int presetIndex) {
        // The FM select builders share CMD_FM_SELECT: selector 0 takes a one-byte preset index,
        // and selector 3 a 32-bit frequency.
        byte[] cmd_data = {0, (byte)presetIndex};
        return createPacket(CommandPacket.CMD_FM_SELECT, cmd_data);
    }

    public static CommandPacket createFmSelectByFrequency(int freq) {
        ByteArrayOutputStream ds = new ByteArrayOutputStream();
        ByteWriter writer = new ByteWriter(ds);
        try {
            // An IOException from the writer returns an invalid packet, as in the other
            // ByteWriter-based builders.
            writer.write(3);
            writer.writeInt32(freq);

        } catch (IOException e) {
            e.printStackTrace();
            return CommandPacket.createInvalidPacket();
        }

        return createPacket(CommandPacket.CMD_FM_SELECT, ds.toByteArray());
    }

    public static CommandPacket createFmScan() {
        return createPacket(CommandPacket.CMD_FM_SCAN);
    }

    public static CommandPacket createFmSeek(int upDown) {
        return createPacket(CommandPacket.CMD_FM_SEEK, upDown);
    }

    public static CommandPacket createFmStop() {
        return createPacket(CommandPacket.CMD_FM_STOP);
    }

    public static CommandPacket createFmGetPlayInfo() {
        return createPacket(CommandPacket.CMD_FM_GET_PLAY_INFO);
    }

    public static CommandPacket createFmGetSignalStatus() {
        return createPacket(CommandPacket.CMD_FM_GET_SIGNAL_STATUS);
    }

    public static CommandPacket createFmGetPresetChInfo(int id) {
        return createPacket(CommandPacket.CMD_FM_GET_PRESET_CH_INFO, id);
    }

    public static CommandPacket createFmGetAllPresetChInfo() {
        // Sends 0xff as the id byte, where createFmGetPresetChInfo sends the low 8 bits of a given
        // id.
        return createPacket(CommandPacket.CMD_FM_GET_PRESET_CH_INFO, 0xff);
    }
}
