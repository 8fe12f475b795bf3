package com.xinguodu.ddiinterface;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the payment terminal's card-slot interface: a simulated terminal, not the
 * terminal's library. Only the calls that ExtendedDdi makes, written from those calls. Slots 0 to
 * 2 hold a card, which answers an APDU by sending it back followed by 90 00. Return codes are the
 * stand-in's own.
 */
public final class Ddi {

    public static final int DDI_OK = 0;
    /** Unknown command. */
    public static final int DDI_ERR = -1;
    /** Malformed request. */
    public static final int DDI_EINVAL = -2;
    /** No card in that slot. */
    public static final int DDI_ENODEV = -3;

    private static final int ICCPSAM_CTL_STD = 0x1F;
    private static final int CMD_APDU = 0x6407;
    private static final int CMD_DES = 0x70;
    private static final int SLOTS = 3;

    /** The protocol selected on each slot. */
    static final byte[] slotProtocol = new byte[SLOTS];

    private Ddi() {
    }

    private static int getInt(byte[] buff, int offset) {
        return ((buff[offset] & 0xFF) << 24) | ((buff[offset + 1] & 0xFF) << 16)
                | ((buff[offset + 2] & 0xFF) << 8) | (buff[offset + 3] & 0xFF);
    }

    private static void putInt(int value, byte[] buff, int offset) {
        buff[offset] = (byte) (value >> 24);
        buff[offset + 1] = (byte) (value >> 16);
        buff[offset + 2] = (byte) (value >> 8);
        buff[offset + 3] = (byte) value;
    }

    /** ICCPSAM_CTL_STD: the slot is buff1[0], the protocol selector buff2[0]. */
    public static int ddi_iccpsam_ioctl_for_java(int cmd, int lparam, byte[] buff1, int[] buff1Length, byte[] buff2) {
        if (cmd != ICCPSAM_CTL_STD) return DDI_ERR;
        if (buff1Length[0] < 1) return DDI_EINVAL;
        int slot = buff1[0];
        if (slot < 0 || slot >= SLOTS) return DDI_ENODEV;
        slotProtocol[slot] = buff2[0];
        return DDI_OK;
    }

    /**
     * 0x6407: request slot (4 bytes, big-endian), APDU length (4), APDU, timeout (4); reply: length
     * (4), the card's answer. 0x70: request length (4), data, key (16), IV length (1), IV, mode (4,
     * 0 encrypt, else decrypt); 3DES-CBC over the data, result at reply offset 16. replyLength
     * receives the reply's length, spRet the terminal's own code.
     */
    public static int ddi_general_interface(int cmd, int requestLength, byte[] request, int[] replyLength,
                                            byte[] reply, int[] spRet) {
        int ret;
        if (cmd == CMD_APDU) ret = apdu(requestLength, request, replyLength, reply);
        else if (cmd == CMD_DES) ret = des(requestLength, request, replyLength, reply);
        else ret = DDI_ERR;
        spRet[0] = ret;
        return ret;
    }

    private static int apdu(int requestLength, byte[] request, int[] replyLength, byte[] reply) {
        if (requestLength < 12) return DDI_EINVAL;
        int slot = getInt(request, 0);
        int apduLength = getInt(request, 4);
        if (apduLength < 0 || 8 + apduLength + 4 != requestLength) return DDI_EINVAL;
        if (slot < 0 || slot >= SLOTS) return DDI_ENODEV;
        int answerLength = apduLength + 2;
        if (4 + answerLength > reply.length) return DDI_EINVAL;
        putInt(answerLength, reply, 0);
        System.arraycopy(request, 8, reply, 4, apduLength);
        reply[4 + apduLength] = (byte) 0x90;
        reply[5 + apduLength] = 0x00;
        replyLength[0] = 4 + answerLength;
        return DDI_OK;
    }

    private static int des(int requestLength, byte[] request, int[] replyLength, byte[] reply) {
        if (requestLength < 4) return DDI_EINVAL;
        int dataLength = getInt(request, 0);
        if (dataLength < 0 || dataLength % 8 != 0 || 4 + dataLength + 17 > requestLength) return DDI_EINVAL;
        int index = 4 + dataLength;
        byte[] key = Arrays.copyOfRange(request, index, index + 16);
        index += 16;
        int ivLength = request[index++] & 0xFF;
        if (ivLength != 8 || index + ivLength + 4 != requestLength || 16 + dataLength > reply.length) return DDI_EINVAL;
        byte[] iv = Arrays.copyOfRange(request, index, index + ivLength);
        int mode = getInt(request, index + ivLength);

        // a 16-byte key is K1 K2, used as K1 K2 K1
        byte[] key24 = Arrays.copyOf(key, 24);
        System.arraycopy(key, 0, key24, 16, 8);
        try {
            Cipher cipher = Cipher.getInstance("DESede/CBC/NoPadding");
            cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                    new SecretKeySpec(key24, "DESede"), new IvParameterSpec(iv));
            byte[] result = cipher.doFinal(request, 4, dataLength);
            System.arraycopy(result, 0, reply, 16, dataLength);
        } catch (GeneralSecurityException e) {
            return DDI_ERR;
        }
        replyLength[0] = 16 + dataLength;
        return DDI_OK;
    }
}
