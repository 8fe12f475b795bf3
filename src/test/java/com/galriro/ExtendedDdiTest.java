/*
 * Tests the static ExtendedDdi helpers by calling them directly: T1 protocol selection per slot,
 * the two extended APDU overloads and their error returns, the DES operation, byte-order
 * conversions and the bounds kept by dataToBuff. The DES result is checked against the JCE's own
 * DESede cipher, and only the fixed command and its expected reply are shared between tests.
 */
package com.galriro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.xinguodu.ddiinterface.Ddi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class ExtendedDdiTest {

    /**
     * The expected reply, ANSWER, is these seven command bytes followed by two more, so the tests
     * check both its length and its content.
     */
    private static final byte[] APDU = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00};
    private static final byte[] ANSWER = {0x00, (byte) 0xA4, 0x04, 0x00, 0x02, 0x3F, 0x00, (byte) 0x90, 0x00};

    @Test
    public void selectsT1OnACardSlot() {
        assertEquals(0, ExtendedDdi.ddi_iccpsam_ioctl_ICCT1_Protocol((byte) 1));
        assertEquals(Ddi.DDI_ENODEV, ExtendedDdi.ddi_iccpsam_ioctl_ICCT1_Protocol((byte) 9));
    }

    @Test
    public void extendedApduReturnsTheCardsReply() {
        byte[] rx = new byte[32];
        int[] rxLen = new int[1];
        // The buffer overload copies the reply into rx and its length into rxLen[0]; the array
        // overload below returns the reply itself, here from slot 2.
        assertEquals(0, ExtendedDdi.ddi_iccpsam_extended_apdu(0, APDU, APDU.length, rx, rxLen, 1000));
        assertEquals(ANSWER.length, rxLen[0]);
        assertArrayEquals(ANSWER, Arrays.copyOf(rx, rxLen[0]));

        assertArrayEquals(ANSWER, ExtendedDdi.ddi_iccpsam_extended_apdu(2, APDU));
    }

    @Test
    public void extendedApduErrors() {
        byte[] rx = new byte[32];
        // rxLen starts at -1, so the check after the four rejected calls shows that none of them
        // wrote a length.
        int[] rxLen = {-1};
        assertEquals(-6, ExtendedDdi.ddi_iccpsam_extended_apdu(-1, APDU, APDU.length, rx, rxLen, 1000));
        assertEquals(-6, ExtendedDdi.ddi_iccpsam_extended_apdu(0, APDU, 4001, rx, rxLen, 1000));
        assertEquals(-6, ExtendedDdi.ddi_iccpsam_extended_apdu(0, APDU, APDU.length, null, rxLen, 1000));
        assertEquals(Ddi.DDI_ENODEV, ExtendedDdi.ddi_iccpsam_extended_apdu(5, APDU, APDU.length, rx, rxLen, 1000));
        assertEquals(-1, rxLen[0]);
        // the reply does not fit in rx_data: -8, with the rejected length left in rx_len
        assertEquals(-8, ExtendedDdi.ddi_iccpsam_extended_apdu(0, APDU, APDU.length, new byte[4], rxLen, 1000));
        assertEquals(ANSWER.length, rxLen[0]);

        assertNull(ExtendedDdi.ddi_iccpsam_extended_apdu(-1, APDU));
        assertNull(ExtendedDdi.ddi_iccpsam_extended_apdu(0, null));
        assertNull(ExtendedDdi.ddi_iccpsam_extended_apdu(5, APDU));
        // past 4084 bytes the data does not fit the request, which then never reaches the terminal
        ShadowLog.clear();
        assertNull(ExtendedDdi.ddi_iccpsam_extended_apdu(0, new byte[4085]));
        // ShadowLog.clear() above leaves only this call's entries, so older log lines cannot
        // affect the check.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ExtendedDdi")) assertFalse(item.msg, item.msg.contains("cmd err"));
    }

    @Test
    public void desOperationEncryptsAndDecryptsWithKeyAndIv() throws Exception {
        byte[] key = "0123456789ABCDEF".getBytes();
        byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};
        byte[] data = "sixteen byte msg".getBytes();
        byte[] encrypted = new byte[16];
        // Sixteen bytes are two 8-byte blocks, so no padding is involved; the last argument is 0
        // here to encrypt and 1 below to decrypt.
        assertEquals(0, ExtendedDdi.desfire_des_operation(16, data, encrypted, key, (byte) 8, iv, 0));
        // 3DES-CBC with the 16-byte key as K1 K2 K1
        Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
        // copyOf pads the key to 24 bytes with zeros, then arraycopy puts the first 8 key bytes at
        // 16..23.
        byte[] key24 = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, key24, 16, 8);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key24, "DESede"), new IvParameterSpec(iv));
        assertArrayEquals(cipher.doFinal(data), encrypted);

        byte[] decrypted = new byte[16];
        assertEquals(0, ExtendedDdi.desfire_des_operation(16, encrypted, decrypted, key, (byte) 8, iv, 1));
        assertArrayEquals(data, decrypted);
    }

    @Test
    public void byteOrderHelpersRoundTrip() {
        // 258 is 0x0102: b_ntohl reads the bytes most significant first, ByteToInt least
        // significant first.
        assertEquals(258, ExtendedDdi.b_ntohl(new byte[]{0, 0, 1, 2}));
        assertEquals(258, ExtendedDdi.ByteToInt(new byte[]{2, 1, 0, 0}));
        for (int value : new int[]{258, -1, Integer.MIN_VALUE, 0x7F80FF01}) {
            assertEquals(value, ExtendedDdi.b_ntohl(ExtendedDdi.b_htonl(value)));
            assertEquals(value, ExtendedDdi.ByteToInt(ExtendedDdi.IntToByte(value)));
            byte[] buff = new byte[6];
            // The offset form writes 4 bytes at index 2 of a 6-byte buffer, ending exactly at its
            // end, and returns the count written.
            assertEquals(4, ExtendedDdi.b_htonl(value, buff, 2));
            assertEquals(value, ExtendedDdi.b_ntohl(buff, 2));
        }
    }

    @Test
    public void dataToBuffReturns4098AndWritesNothingPastTheBuffer() {
        byte[] buff = new byte[4096];
        // Four bytes at 4092 end exactly at 4096 and return 4; an int at 4093, a byte at 4096 and
        // two bytes at 4095 would each pass the end and return 4098.
        assertEquals(4, ExtendedDdi.dataToBuff(0x01020304, buff, 4092));
        assertEquals(4098, ExtendedDdi.dataToBuff(-1, buff, 4093));
        assertEquals(4098, ExtendedDdi.dataToBuff((byte) -1, buff, 4096));
        assertEquals(4098, ExtendedDdi.dataToBuff(new byte[]{-1, -1}, buff, 4095, 2));
        // Index 4091 stays 0 and 4092..4095 hold 1, 2, 3, 4, so the int went in most significant
        // byte first and none of the refused writes touched the buffer.
        assertArrayEquals(new byte[]{0, 1, 2, 3, 4}, Arrays.copyOfRange(buff, 4091, 4096));
    }
}
