/*
 * Plain JUnit checks of the Utilities helpers. They cover inserting a checksum into a hex command,
 * hex decoding with its refusal of odd lengths, and hex formatting of byte and int arrays. They
 * also check the mapping of status codes to names, with the "UNKNOWN - 0x.." text for codes that
 * have no name.
 */
package com.galriro.ufrandroidtool.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void addChecksumPutsXorPlusSevenInTheLastByte() {
        // XX marks the checksum byte. Worked through: 55^26=73, 73^AA=D9, D9^00=D9, D9^01=D8,
        // D8^01=D9, and D9 plus 7 gives E0.
        assertArrayEquals(new byte[]{0x55, 0x26, (byte) 0xAA, 0x00, 0x01, 0x01, (byte) 0xE0},
                Utilities.addChecksum("5526AA000101XX"));
        // a byte above 0x7F: FF XORs to -1, plus 7 is 06
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x06}, Utilities.addChecksum("FFXX"));
    }

    @Test
    public void hexStringToByteArrayDecodesPairsAndRefusesAnOddLength() {
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, Utilities.hexStringToByteArray("0aFF"));
        assertThrows(IllegalArgumentException.class, () -> Utilities.hexStringToByteArray("ABC"));
        // "ABC" before XX is an odd number of hex digits, so addChecksum must fail the same way
        // hexStringToByteArray does.
        assertThrows(IllegalArgumentException.class, () -> Utilities.addChecksum("ABCXX"));
    }

    @Test
    public void hexFormatting() {
        assertEquals("FF 01 ", Utilities.toHex(new byte[]{(byte) 0xFF, 0x01}));
        // The int form does not limit itself to two digits: 10 pads to 0A but 256 prints as 100.
        // Both forms end each value with a space.
        assertEquals("0A 100 ", Utilities.toHex(new int[]{10, 256}));
        // The count argument keeps only the first two elements, written upper-case with no
        // separators. The byte and int overloads must agree.
        assertEquals("0AFF", Utilities.ByteToHex(new byte[]{0x0A, (byte) 0xFF, 0x01}, 2));
        assertEquals("0AFF", Utilities.ByteToHex(new int[]{10, 255, 1}, 2));
    }

    @Test
    public void statusCodesParseToNamesOrUnknown() {
        assertEquals("PCD_MGR_CE_COMBO_IN_FIELD", Utilities.parseReaderState(6));
        // An unnamed code falls back to UNKNOWN with the value as at least two hex digits.
        assertEquals("UNKNOWN - 0x07", Utilities.parseReaderState(7));
        assertEquals("TAG_EMU_AUTO_AD_HOC", Utilities.parseEmulationMode(3));
        assertEquals("UNKNOWN - 0x04", Utilities.parseEmulationMode(4));
        assertEquals("EMULATION_POWER_OFF", Utilities.parseEmulationState(5));
        assertEquals("UNKNOWN - 0x06", Utilities.parseEmulationState(6));
        assertEquals("SLEEP MODE", Utilities.parseSleepMode(1));
        assertEquals("UNKNOWN - 0x02", Utilities.parseSleepMode(2));
        assertEquals("µFR XL RS232 with RF Booster", Utilities.parseReaderType(-784661982));
        // Reader types are full 32-bit codes, so an unknown negative code prints as unsigned hex:
        // -1 gives FFFFFFFF.
        assertEquals("UNKNOWN - 0xFFFFFFFF", Utilities.parseReaderType(-1));
    }
}
