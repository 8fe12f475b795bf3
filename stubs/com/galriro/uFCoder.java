package com.galriro;

import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * STAND-IN for the card reader library: a simulated reader device, not the real library. It has
 * only the members that the app calls, written from those calls. Every instance talks to the one
 * simulated device below. Until ReaderOpen or ReaderOpenEx succeeds, every device call answers
 * UFR_PORT_NOT_OPENED. Status codes and their names are the stand-in's own.
 */
public class uFCoder {

    public static final int UFR_OK = 0;
    public static final int UFR_PORT_NOT_OPENED = 1;
    public static final int UFR_PARAMETERS_ERROR = 2;
    public static final int UFR_COM_HEADER_ERROR = 3;
    public static final int UFR_CHECKSUM_ERROR = 4;
    public static final int UFR_KEYS_LOCKED = 5;
    public static final int UFR_WRONG_PASSWORD = 6;
    public static final int UFR_KEY_SLOT_OUT_OF_RANGE = 7;
    public static final int UFR_NO_CARD = 8;
    public static final int UFR_ANTICOLLISION_DISABLED = 9;

    private static final String[] STATUS_NAMES = {"UFR_OK", "UFR_PORT_NOT_OPENED", "UFR_PARAMETERS_ERROR",
            "UFR_COM_HEADER_ERROR", "UFR_CHECKSUM_ERROR", "UFR_KEYS_LOCKED", "UFR_WRONG_PASSWORD",
            "UFR_KEY_SLOT_OUT_OF_RANGE", "UFR_NO_CARD", "UFR_ANTICOLLISION_DISABLED"};

    // Fixed identity: the type code is DL_READER_TYPE.UFR_NANO_PLUS.
    private static final byte[] SERIAL = "SIM00001".getBytes();
    private static final int READER_TYPE = -784859102;
    private static final byte HW_MAJOR = 1, HW_MINOR = 5, FW_MAJOR = 5, FW_MINOR = 0, FW_BUILD = 12;

    // The cards in the simulated field.
    private static final byte[][] CARDS = {
            {0x04, 0x1A, 0x2B, 0x3C},
            {0x04, 0x51, 0x62, 0x73, (byte) 0x84, (byte) 0x95, (byte) 0xA6},
            {0x08, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88, (byte) 0x99}};

    // Key slots: 16 for every key type but 3K3DES, which has 10.
    private static final int KEY_SLOTS = 16;
    private static final int KEY_SLOTS_3K3DES = 10;
    // Key lengths of uFR_int_DesfireWriteKey's types 0 AES, 1 DES, 2 2K3DES, 3 3K3DES.
    private static final int[] DESFIRE_KEY_LENGTHS = {16, 8, 16, 24};
    private static final int CARD_SPEED_CODES = 4;

    /** What the simulated device holds. */
    private static class Device {
        boolean opened;
        boolean rfOn = true;
        boolean antiCollision;
        int emulationMode;
        boolean sleeping;
        byte autoSleep;
        byte[] asyncConfig = new byte[7];
        int asyncBaudRate = 9600;
        int uartSpeed = 1000000;
        byte txSpeed, rxSpeed;
        boolean keysLocked;
        byte[] password;
        Map<String, byte[]> keys = new HashMap<>();
        byte[] ndefEeprom, ndefRam;
    }

    private static Device device = new Device();

    public uFCoder(Context context) {
    }

    public String UFR_Status2String(int status) {
        if (status >= 0 && status < STATUS_NAMES.length) return STATUS_NAMES[status];
        return String.format("UNKNOWN STATUS 0x%02X", status);
    }

    // ---------------------------------------------------------------- opening and identity

    public int ReaderOpen() {
        // This opens unconditionally, with no search for a device. The real library's ReaderOpen
        // returns an error status when no reader can be reached.
        device.opened = true;
        return UFR_OK;
    }

    public int ReaderOpenEx(int reader_type, String port_name, int baud_rate, String arg) {
        if (reader_type < 0 || reader_type > 2) return UFR_PARAMETERS_ERROR;
        device.opened = true;
        return UFR_OK;
    }

    public int GetReaderSerialDescription(byte[] serial) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        System.arraycopy(SERIAL, 0, serial, 0, SERIAL.length);
        return UFR_OK;
    }

    public int GetReaderType(int[] type) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        type[0] = READER_TYPE;
        return UFR_OK;
    }

    public int GetReaderHardwareVersion(byte[] major, byte[] minor) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        major[0] = HW_MAJOR;
        minor[0] = HW_MINOR;
        return UFR_OK;
    }

    public int GetReaderFirmwareVersion(byte[] major, byte[] minor) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        major[0] = FW_MAJOR;
        minor[0] = FW_MINOR;
        return UFR_OK;
    }

    public int GetBuildNumber(byte[] build) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        build[0] = FW_BUILD;
        return UFR_OK;
    }

    /**
     * Reader state: 3 while emulating a tag, 5 in combined emulation, else 1 (polling) with RF on
     * and 0 with it off. Emulation state: 1 (idle) while emulating, else 0.
     */
    public int GetReaderStatus(int[] reader_state, int[] emulation_mode, int[] emulation_state, byte[] sleep_mode) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (device.emulationMode == 1) reader_state[0] = 3;
        else if (device.emulationMode == 2) reader_state[0] = 5;
        else reader_state[0] = device.rfOn ? 1 : 0;
        emulation_mode[0] = device.emulationMode;
        emulation_state[0] = device.emulationMode != 0 ? 1 : 0;
        sleep_mode[0] = (byte) (device.sleeping ? 1 : 0);
        return UFR_OK;
    }

    // ---------------------------------------------------------------- COM protocol

    /** XOR of the first len bytes plus 7, the rule of the CMD checksum. */
    private static byte checksum(byte[] data, int len) {
        int sum = 0;
        for (int i = 0; i < len; i++) sum ^= data[i];
        return (byte) (sum + 7);
    }

    /**
     * CMD: 0x55, command code, 0xAA, CMD_EXT length, two parameters, checksum; a CMD_EXT ends in
     * its own checksum. The reply acknowledges the command (0xAC, code, 0xCA, RSP_EXT length, the
     * parameters, checksum) and sends CMD_EXT back as RSP_EXT.
     */
    public int COMTransceive(byte[] cmd, int cmd_length, byte[] cmd_ext, int cmd_ext_length,
                             byte[] rsp, int[] rsp_length, byte[] rsp_ext, int[] rsp_ext_length) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (cmd_length != 7 || cmd.length < 7 || cmd_ext_length < 0 || cmd_ext_length > cmd_ext.length
                || cmd_ext_length > rsp_ext.length) return UFR_PARAMETERS_ERROR;
        if (cmd[0] != 0x55 || cmd[2] != (byte) 0xAA) return UFR_COM_HEADER_ERROR;
        if (cmd[6] != checksum(cmd, 6)) return UFR_CHECKSUM_ERROR;
        if ((cmd[3] & 0xFF) != cmd_ext_length) return UFR_PARAMETERS_ERROR;
        if (cmd_ext_length > 0 && cmd_ext[cmd_ext_length - 1] != checksum(cmd_ext, cmd_ext_length - 1))
            return UFR_CHECKSUM_ERROR;

        // The acknowledgement is built locally and CMD_EXT is echoed as RSP_EXT. The real
        // COMTransceive sends the command to the reader and returns whatever the reader answers.
        byte[] reply = {(byte) 0xAC, cmd[1], (byte) 0xCA, cmd[3], cmd[4], cmd[5], 0};
        reply[6] = checksum(reply, 6);
        System.arraycopy(reply, 0, rsp, 0, 7);
        rsp_length[0] = 7;
        System.arraycopy(cmd_ext, 0, rsp_ext, 0, cmd_ext_length);
        rsp_ext_length[0] = cmd_ext_length;
        return UFR_OK;
    }

    // ---------------------------------------------------------------- anti-collision and RF

    public int GetAntiCollisionStatus(byte[] enabled, byte[] card_selected) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        enabled[0] = (byte) (device.antiCollision ? 1 : 0);
        card_selected[0] = 0;
        return UFR_OK;
    }

    public int EnableAntiCollision() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.antiCollision = true;
        return UFR_OK;
    }

    public int DisableAntiCollision() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.antiCollision = false;
        return UFR_OK;
    }

    /** Counts the cards in the field; with RF off there are none. */
    public int EnumCards(byte[] card_count, byte[] listed_count) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (!device.antiCollision) return UFR_ANTICOLLISION_DISABLED;
        if (!device.rfOn) return UFR_NO_CARD;
        card_count[0] = (byte) CARDS.length;
        listed_count[0] = (byte) CARDS.length;
        return UFR_OK;
    }

    /** Lists count cards in 11-byte entries: UID length, then the UID. */
    public int ListCards(byte[] buffer, byte count) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (!device.antiCollision) return UFR_ANTICOLLISION_DISABLED;
        if (!device.rfOn) return UFR_NO_CARD;
        if (count < 0 || count > CARDS.length || buffer.length < count * 11) return UFR_PARAMETERS_ERROR;
        for (int i = 0; i < count; i++) {
            buffer[i * 11] = (byte) CARDS[i].length;
            System.arraycopy(CARDS[i], 0, buffer, i * 11 + 1, CARDS[i].length);
        }
        return UFR_OK;
    }

    public int ReaderRfReset() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.rfOn = true;
        return UFR_OK;
    }

    public int ReaderRfOn() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.rfOn = true;
        return UFR_OK;
    }

    public int ReaderRfOff() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.rfOn = false;
        return UFR_OK;
    }

    // ---------------------------------------------------------------- signalization

    /** Light codes 0-4 and sound codes 0-5. */
    public int ReaderUISignal(byte light_signal_mode, byte beep_signal_mode) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (light_signal_mode < 0 || light_signal_mode > 4 || beep_signal_mode < 0 || beep_signal_mode > 5)
            return UFR_PARAMETERS_ERROR;
        // The arguments are only range-checked and nothing is signalled. The real call makes the
        // reader's light and beeper act.
        return UFR_OK;
    }

    public int UfrRedLightControl(byte light_status) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (light_status != 0 && light_status != 1) return UFR_PARAMETERS_ERROR;
        return UFR_OK;
    }

    public int GreenLedBlinkingTurnOn() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        return UFR_OK;
    }

    public int GreenLedBlinkingTurnOff() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        return UFR_OK;
    }

    /** Volume in percent, 0-100. */
    public int ReaderSoundVolume(byte sound_volume) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (sound_volume < 0 || sound_volume > 100) return UFR_PARAMETERS_ERROR;
        return UFR_OK;
    }

    /** Intensity in percent, 0-100; enabled 0 or 1. */
    public int UfrRgbLightControlRfPeriod(byte r, byte g, byte b, byte intensity, short inactivity,
                                          short duration, byte omitted, byte enabled) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (intensity < 0 || intensity > 100 || (enabled != 0 && enabled != 1)) return UFR_PARAMETERS_ERROR;
        return UFR_OK;
    }

    // ---------------------------------------------------------------- tag emulation

    /** Erases the stored emulation NDEF messages. */
    public int erase_all_ndef_records(byte message_nr) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.ndefEeprom = null;
        device.ndefRam = null;
        return UFR_OK;
    }

    /** The record as stored: TNF, type length, id length, payload length, type, id, payload. */
    private static byte[] ndefRecord(byte tnf, byte[] type_record, byte type_length, byte[] id, byte id_length,
                                     byte[] payload, byte payload_length) {
        int typeLength = type_length & 0xFF, idLength = id_length & 0xFF, payloadLength = payload_length & 0xFF;
        if (typeLength > type_record.length || idLength > id.length || payloadLength > payload.length) return null;
        byte[] record = new byte[4 + typeLength + idLength + payloadLength];
        record[0] = tnf;
        record[1] = type_length;
        record[2] = id_length;
        record[3] = payload_length;
        System.arraycopy(type_record, 0, record, 4, typeLength);
        System.arraycopy(id, 0, record, 4 + typeLength, idLength);
        System.arraycopy(payload, 0, record, 4 + typeLength + idLength, payloadLength);
        return record;
    }

    public int WriteEmulationNdef(byte tnf, byte[] type_record, byte type_length, byte[] id, byte id_length,
                                  byte[] payload, byte payload_length) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        byte[] record = ndefRecord(tnf, type_record, type_length, id, id_length, payload, payload_length);
        if (record == null) return UFR_PARAMETERS_ERROR;
        device.ndefEeprom = record;
        return UFR_OK;
    }

    public int WriteEmulationNdefRam(byte tnf, byte[] type_record, byte type_length, byte[] id, byte id_length,
                                     byte[] payload, byte payload_length) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        byte[] record = ndefRecord(tnf, type_record, type_length, id, id_length, payload, payload_length);
        if (record == null) return UFR_PARAMETERS_ERROR;
        device.ndefRam = record;
        return UFR_OK;
    }

    /** Emulation modes as GetReaderStatus gives them: 0 disabled, 1 dedicated, 2 combined. */
    private int setEmulationMode(int mode) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.emulationMode = mode;
        return UFR_OK;
    }

    public int TagEmulationStart() {
        return setEmulationMode(1);
    }

    public int TagEmulationStartRam() {
        return setEmulationMode(1);
    }

    public int CombinedModeEmulationStart() {
        return setEmulationMode(2);
    }

    public int TagEmulationStop() {
        return setEmulationMode(0);
    }

    public int TagEmulationStopRam() {
        return setEmulationMode(0);
    }

    // ---------------------------------------------------------------- async card ID

    public int SetAsyncCardIdSendConfigEx(byte send_enable, byte prefix_enable, byte prefix, byte suffix,
                                          byte send_removed_enable, byte reverse_byte_order,
                                          byte decimal_representation, int async_baud_rate) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (async_baud_rate <= 0) return UFR_PARAMETERS_ERROR;
        device.asyncConfig = new byte[]{send_enable, prefix_enable, prefix, suffix, send_removed_enable,
                reverse_byte_order, decimal_representation};
        device.asyncBaudRate = async_baud_rate;
        return UFR_OK;
    }

    public int GetAsyncCardIdSendConfigEx(byte[] send_enable, byte[] prefix_enable, byte[] prefix, byte[] suffix,
                                          byte[] send_removed_enable, byte[] reverse_byte_order,
                                          byte[] decimal_representation, int[] async_baud_rate) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        byte[][] outs = {send_enable, prefix_enable, prefix, suffix, send_removed_enable, reverse_byte_order,
                decimal_representation};
        for (int i = 0; i < outs.length; i++) outs[i][0] = device.asyncConfig[i];
        async_baud_rate[0] = device.asyncBaudRate;
        return UFR_OK;
    }

    // ---------------------------------------------------------------- sleep

    public int UfrEnterSleepMode() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.sleeping = true;
        return UFR_OK;
    }

    public int UfrLeaveSleepMode() {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.sleeping = false;
        return UFR_OK;
    }

    public int AutoSleepSet(byte seconds_wait) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        device.autoSleep = seconds_wait;
        return UFR_OK;
    }

    public int AutoSleepGet(byte[] seconds_wait) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        seconds_wait[0] = device.autoSleep;
        return UFR_OK;
    }

    // ---------------------------------------------------------------- reader keys

    /** Locks the keys with an 8-byte password. */
    public int ReaderKeysLock(byte[] password) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (device.keysLocked) return UFR_KEYS_LOCKED;
        if (password.length != 8) return UFR_PARAMETERS_ERROR;
        device.password = password.clone();
        device.keysLocked = true;
        return UFR_OK;
    }

    public int ReaderKeysUnlock(byte[] password) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (device.keysLocked && !Arrays.equals(password, device.password)) return UFR_WRONG_PASSWORD;
        device.keysLocked = false;
        return UFR_OK;
    }

    /** A 6-byte CRYPTO1 key into slot key_index. */
    public int ReaderKeyWrite(byte[] key, byte key_index) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (device.keysLocked) return UFR_KEYS_LOCKED;
        if (key.length != 6) return UFR_PARAMETERS_ERROR;
        if (key_index < 0 || key_index >= KEY_SLOTS) return UFR_KEY_SLOT_OUT_OF_RANGE;
        device.keys.put("CRYPTO1/" + key_index, key.clone());
        return UFR_OK;
    }

    /** key_type 0 AES, 1 DES, 2 2K3DES, 3 3K3DES. */
    public int uFR_int_DesfireWriteKey(byte key_no, byte[] key, byte key_type) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (device.keysLocked) return UFR_KEYS_LOCKED;
        if (key_type < 0 || key_type > 3 || key.length != DESFIRE_KEY_LENGTHS[key_type]) return UFR_PARAMETERS_ERROR;
        if (key_no < 0 || key_no >= (key_type == 3 ? KEY_SLOTS_3K3DES : KEY_SLOTS)) return UFR_KEY_SLOT_OUT_OF_RANGE;
        device.keys.put(key_type + "/" + key_no, key.clone());
        return UFR_OK;
    }

    // ---------------------------------------------------------------- speeds

    public int SetUartSpeed(int baud_rate) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (baud_rate <= 0) return UFR_PARAMETERS_ERROR;
        device.uartSpeed = baud_rate;
        return UFR_OK;
    }

    /** Reader type 1 goes back to 1000000 bps, type 2 to 115200 bps. */
    public int SetDefaultUartSpeed(byte reader_type, byte comm_type, String port_name) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (reader_type == 1) device.uartSpeed = 1000000;
        else if (reader_type == 2) device.uartSpeed = 115200;
        else return UFR_PARAMETERS_ERROR;
        return UFR_OK;
    }

    /** Card speed codes 0-3. */
    public int SetSpeedPermanently(byte tx_speed, byte rx_speed) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        if (tx_speed < 0 || tx_speed >= CARD_SPEED_CODES || rx_speed < 0 || rx_speed >= CARD_SPEED_CODES)
            return UFR_PARAMETERS_ERROR;
        device.txSpeed = tx_speed;
        device.rxSpeed = rx_speed;
        return UFR_OK;
    }

    public int GetSpeedParameters(byte[] tx_speed, byte[] rx_speed) {
        if (!device.opened) return UFR_PORT_NOT_OPENED;
        tx_speed[0] = device.txSpeed;
        rx_speed[0] = device.rxSpeed;
        return UFR_OK;
    }
}
