/*
 * Static helpers for a reader tool. They append timestamped lines to an on-screen log, convert
 * between hex text and byte arrays, and turn numeric status codes from a reader into readable
 * names. addChecksum builds a packet from hex text and fills in its last byte. The parse methods
 * share one fallback form, "UNKNOWN - 0x..", for codes they do not list.
 */
package com.galriro.ufrandroidtool.helper;

import android.widget.EditText;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilities {
    /**
     * Each message goes on a new line, prefixed with hours:minutes:seconds:milliseconds in
     * brackets. Because the newline comes before the text, the log's existing content is never run
     * into.
     */
    public static void writeToLog(EditText log, String message) {

        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss:SSS");
        Date date = new Date();

        log.append("\n[" + dateFormat.format(date) + "] " + message);
    }

    @SuppressWarnings("unused")
    private static String hexToAscii(String s) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < s.length(); i += 2) {
            sb.append((char) Integer.parseInt(s.substring(i, i + 2), 16));
        }
        return sb.toString();
    }

    /**
     * Reads two hex digits per output byte, high digit shifted left by 4, so "0AFF" gives {0x0A,
     * (byte)0xFF}.
     */
    public static byte[] hexStringToByteArray(String s) {

        int len = s.length();
        byte[] b = new byte[len / 2];

        try {
            for (int i = 0; i < len; i += 2) {
                b[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
            }
        } catch (StringIndexOutOfBoundsException e) {
            throw new IllegalArgumentException("odd number of hex digits: " + s, e);
        }

        return b;
    }

    /**
     * Formats every byte as two uppercase digits plus a trailing space; negative bytes print as
     * their unsigned value, so {0x0A, -1} gives "0A FF ".
     */
    public static String toHex(byte[] bytes) {
        StringBuilder buff = new StringBuilder();
        for (byte b : bytes) {
            buff.append(String.format("%02X ", b));
        }

        return buff.toString();
    }

    public static String toHex(int[] bytes) {
        StringBuilder buff = new StringBuilder();
        for (int b : bytes) {
            buff.append(String.format("%02X ", b));
        }

        return buff.toString();
    }

    /**
     * Only the first len entries are printed, with no separators, so a len beyond the array length
     * throws ArrayIndexOutOfBoundsException.
     */
    public static String ByteToHex(int[] bytes, int len) {

        StringBuilder buff = new StringBuilder();

        for (int i = 0; i < len; i++) {
            buff.append(String.format("%02X", bytes[i]));
        }

        return buff.toString();
    }

    public static String ByteToHex(byte[] bytes, int len) {

        StringBuilder buff = new StringBuilder();

        for (int i = 0; i < len; i++) {
            buff.append(String.format("%02X", bytes[i]));
        }

        return buff.toString();

    }

    /**
     * Named states cover codes 0x00 to 0x06; any other code is returned in hex, e.g. 9 gives
     * "UNKNOWN - 0x09".
     */
    public static String parseReaderState(int state) {

        switch (state) {

            case 0x00:
                return "PCD_MGR_NO_RF_GENERATED";

            case 0x01:
                return "PCD_MGR_14443A_POLLING";

            case 0x02:
                return "PCD_MGR_14443A_SELECTED";

            case 0x03:
                return "PCD_MGR_CE_DEDICATED";

            case 0x04:
                return "PCD_MGR_CE_COMBO_START";

            case 0x05:
                return "PCD_MGR_CE_COMBO";

            case 0x06:
                return "PCD_MGR_CE_COMBO_IN_FIELD";

            default:
                return String.format("UNKNOWN - 0x%02X", state);
        }
    }

    public static String parseEmulationMode(int mode) {
        switch (mode) {
            case 0x00:
                return "TAG_EMU_DISABLED";

            case 0x01:
                return "TAG_EMU_DEDICATED";

            case 0x02:
                return "TAG_EMU_COMBINED";

            case 0x03:
                return "TAG_EMU_AUTO_AD_HOC";

            default:
                return String.format("UNKNOWN - 0x%02X", mode);
        }
    }

    public static String parseEmulationState(int mode) {
        switch (mode) {

            case 0x00:
                return "EMULATION_NONE";

            case 0x01:
                return "EMULATION_IDLE";

            case 0x02:
                return "EMULATION_AUTO_COLL";

            case 0x03:
                return "EMULATION_ACTIVE";

            case 0x04:
                return "EMULATION_HALT";

            case 0x05:
                return "EMULATION_POWER_OFF";

            default:
                return String.format("UNKNOWN - 0x%02X", mode);
        }
    }

    public static String parseSleepMode(int mode) {

        switch (mode) {

            case 0x00:
                return "NORMAL/EMULATION MODE";

            case 0x01:
                return "SLEEP MODE";

            default:
                return String.format("UNKNOWN - 0x%02X", mode);
        }
    }

    /**
     * Linear scan of DL_READER_TYPE; the first constant whose code equals type supplies the label.
     */
    public static String parseReaderType(int type){
        DL_READER_TYPE[] readerTypes = DL_READER_TYPE.values();
        for(int i = 0; i < readerTypes.length; i++){
            if(type == readerTypes[i].getValue())
                return  readerTypes[i].getName();
        }
        // An unmatched code such as 5 gives "UNKNOWN - 0x05".
        return String.format("UNKNOWN - 0x%02X", type);
    }


    // Last byte of the packet is the XOR of all preceding bytes plus 7.
    public static byte[] addChecksum(String cmd) {

        int checksum = 0;
        byte[] message = new byte[cmd.length()/2];

        // The last two hex characters of cmd are dropped and replaced by the computed checksum, so
        // cmd must already include a placeholder byte.
        byte[] endPacket = hexStringToByteArray(cmd.substring(0, (cmd.length()-2)));

        for (byte aB : endPacket) {
            // Bytes are sign-extended before the XOR, but only the low 8 bits reach the packet, so
            // the extension has no effect.
            checksum ^= aB;
        }

        // Worked case: "55AA00" keeps 0x55 and 0xAA. Their XOR is 0xFF, and adding 7 gives 0x106,
        // which the cast cuts to 0x06, producing {0x55, 0xAA, 0x06}.
        checksum += 0x07;

        // message has room for exactly one byte after the payload, because it is sized from the
        // full cmd.
        message[endPacket.length] = (byte)checksum;

        System.arraycopy(endPacket, 0, message, 0, endPacket.length);

        return message;
    }
}
