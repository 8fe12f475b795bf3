/*
 * Wraps vendor native calls to the card terminal's ICC/PSAM hardware. Each public method packs its
 * arguments into a 4096-byte request, calls a native Ddi entry point and unpacks the reply; the
 * first returns the native status only. The two APDU variants share a layout: slot, data length,
 * data and timeout, each number as a 4-byte big-endian int. The reply starts with a 4-byte
 * big-endian length followed by the data. The static helpers do the byte-order conversions and
 * bounds-checked packing that these methods rely on.
 */
package com.galriro;

import android.util.Log;

import com.xinguodu.ddiinterface.Ddi;
import com.xinguodu.ddiinterface.GeneralDdi;

import java.util.Arrays;

public final class ExtendedDdi {

    /**
     * Command code passed to Ddi.ddi_general_interface for both APDU variants; it also prefixes
     * their log lines in hex, as "6407".
     */
    private static final int IC_APDU_BIG_DATA = 0x6407;
    private static final int DDI_ICCPSAM_CTL_STD = 0x1F;
    private static final int DDI_ICCPSAM_T1_PROTOCOL       =  0x04;
    private static final String TAG = "ExtendedDdi";

    /**
     * Sends control code 0x1F with the slot as a one-byte input and 0x04 in the second buffer. It
     * returns the native status unchanged. It logs at error level even when the call succeeds.
     */
    public static int ddi_iccpsam_ioctl_ICCT1_Protocol(byte slot) {

        int ret = 0;
        byte[] buff1 = new byte[20];
        buff1[0] = slot;
        int[] buff1Length = new int[1];
        buff1Length[0] = 0x01;
        byte[] buff2 = new byte[20];
        buff2[0] = DDI_ICCPSAM_T1_PROTOCOL;

        // Only buff1[0] carries data, as buff1Length says; the other 19 bytes of each buffer stay
        // zero.
        ret = Ddi.ddi_iccpsam_ioctl_for_java(DDI_ICCPSAM_CTL_STD, 1, buff1, buff1Length, buff2);

        Log.e(TAG, "ddi_iccpsam_ioctl_ICCT1_Protocol slot = " + slot + " RET = " + ret);

        return ret;
    }

    /**
     * Returns 0 on success, -6 for bad arguments, -8 for a reply length that will not fit rx_data,
     * or the nonzero native status. The 4000-byte cap keeps the request within the buffer: 4 + 4 +
     * 4000 + 4 = 4012 bytes, so dataToBuff never reports overflow here.
     */
    public static int ddi_iccpsam_extended_apdu(int slot, byte[] tx_data, int tx_len, byte[] rx_data, int[] rx_len, int timeout) {

        int ret = 0;

        byte[] tx_buff = new byte[4096];
        int[] rx_buff_len = new int[1];

        byte[] rx_buff = new byte[4096];
        int[] spRet = new int[1];

        //1.check the param.
        if (slot < 0 || tx_len < 0 || tx_len > 4000 || timeout < 0 || tx_data == null || rx_data == null || rx_len == null) {
            Log.e(TAG, Integer.toHexString(IC_APDU_BIG_DATA) + " input parameter err");
            return -6;
        }

        // Set before every exchange, so the native transfer timeout is 5 on each call, whatever an
        // earlier caller set.
        int BlockTime=5;
        GeneralDdi.ddi_set_spi_blocktime(BlockTime);//Set the timer and change the inner data transfer timeout

        //2.make tx_buff
        int index = 0;
        // slot is an int, so the 4-byte overload is chosen. Even a small slot such as 1 goes out
        // as 00 00 00 01.
        index += dataToBuff(slot, tx_buff, index);
        index += dataToBuff(tx_len, tx_buff, index);
        index += dataToBuff(tx_data, tx_buff, index, tx_len);
        index += dataToBuff(timeout, tx_buff, index);

        //3.ddi_general_interface
        ret = Ddi.ddi_general_interface(IC_APDU_BIG_DATA, index, tx_buff, rx_buff_len, rx_buff, spRet);

        if (ret != 0) {
            Log.e(TAG, Integer.toHexString(IC_APDU_BIG_DATA) + " cmd err,ret = " + ret + " spRet = " + spRet[0]);
            return ret;
        }

        // A reply shorter than its 4-byte length header returns the status, which is 0 here, and
        // leaves rx_len and rx_data unchanged.
        if (rx_buff_len[0] < 4) {
            return ret;
        }

        //4.copy the return data
        rx_len[0] = b_ntohl(rx_buff);
        // rx_len[0] is written before this check, so a caller that gets -8 still sees the rejected
        // length.
        if (rx_len[0] > rx_data.length || rx_len[0] < 0) {
            Log.e(TAG, "read data len too large! len = " + rx_len[0]);
            return -8;
        }
        System.arraycopy(rx_buff, 4, rx_data, 0, rx_len[0]);

        return ret;
    }

    /**
     * Array variant: the timeout field is always 4095, and null is returned for any failure, for
     * data longer than the 4084 bytes that fit the request, or for a short reply.
     */
    public static byte[] ddi_iccpsam_extended_apdu(int slot, byte[] tx_data) {
        int ret = 0;

        byte[] tx_buff = new byte[4096];
        int[] rx_buff_len = new int[1];

        byte[] rx_buff = new byte[4096];
        int[] spRet = new int[1];

        //1.check the param.
        if (slot < 0 || tx_data == null) {
            Log.e(TAG, Integer.toHexString(IC_APDU_BIG_DATA) + " input parameter err");
            return null;
        }

        int BlockTime=5;
        GeneralDdi.ddi_set_spi_blocktime(BlockTime);//Set the timer and change the inner data transfer timeout

        //2.make tx_buff
        int index = 0;
        index += dataToBuff(slot, tx_buff, index);
        index += dataToBuff(tx_data.length, tx_buff, index);
        index += dataToBuff(tx_data, tx_buff, index, tx_data.length);
        // The timeout field is fixed here, unlike the int variant, which takes it from the caller.
        index += dataToBuff(4095, tx_buff, index);
        // dataToBuff's 4098 on overflow pushes index past the buffer: the data does not fit.
        if (index > tx_buff.length) {
            return null;
        }

        //3.ddi_general_interface
        ret = Ddi.ddi_general_interface(IC_APDU_BIG_DATA, index, tx_buff, rx_buff_len, rx_buff, spRet);

        if(ret != 0) {
            Log.e(TAG, Integer.toHexString(IC_APDU_BIG_DATA) + " cmd err,ret = " + ret + " spRet = " + spRet[0]);
            return null;
        }

        if(rx_buff_len[0] < 4) {
            return null;
        }

        //4.copy the return data
        int rx_data_len = b_ntohl(rx_buff);
        // Bounds the declared length by the 4092 data bytes after the header in rx_buff, so
        // copyOfRange below stays inside the array.
        if (rx_data_len < 0 || rx_data_len > rx_buff.length - 4) {
            Log.e(TAG, "read data len too large! len = " + rx_data_len);
            return null;
        }
        return Arrays.copyOfRange(rx_buff, 4, rx_data_len + 4);
    }

    /**
     * Sends command 0x70 with this request: id as 4 bytes, then id bytes of data, 16 bytes of
     * stang, the one-byte iv_len, iv_len bytes of iv and mode as 4 bytes. On success it copies id
     * bytes from offset 16 of the reply into result. For example, id = 8 and iv_len = 8 give 4 + 8
     * + 16 + 1 + 8 + 4 = 41 request bytes. Unlike the APDU methods, it does no argument checks.
     */
    public static int desfire_des_operation(int id, byte[] data, byte[] result, byte[] stang, byte iv_len, byte[] iv, int mode) {

        int ret = 0;

        byte[] tx_buff = new byte[4096];
        int[] rx_buff_len = new int[1];

        byte[] rx_buff = new byte[4096];
        int[] spRet = new int[1];

        //1.make the tx_buff data.
        int index = 0;
        System.arraycopy(b_htonl(id), 0, tx_buff, index, 4);
        index += 4;
        System.arraycopy(data, 0, tx_buff, index, id);
        index += id;
        System.arraycopy(stang, 0, tx_buff, index, 16);
        index += 16;
        tx_buff[index] = iv_len;
        index++;
        System.arraycopy(iv, 0, tx_buff, index, iv_len);
        index += iv_len;
        System.arraycopy(b_htonl(mode), 0, tx_buff, index, 4);
        index += 4;

        //2.ddi_general_interface
        ret = Ddi.ddi_general_interface(0x70, index, tx_buff, rx_buff_len, rx_buff, spRet);

        if(ret != 0) {
            Log.e(TAG, Integer.toHexString(0x70) + " cmd err,ret = " + ret + " spRet = " + spRet[0]);
            return ret;
        }

        //3.copy the return data
        System.arraycopy(rx_buff, 16, result, 0, id);

        return ret;
    }

    /**
     * Reads the first four bytes as a big-endian int. Each mask removes the sign extension of a
     * negative byte. For example, bytes 00 00 01 FF give 256 + 255 = 511, not a negative value.
     */
    static int b_ntohl(byte[] buff)
    {
        return ((buff[0] << 24)&0xFF000000) + ((buff[1] << 16)&0x00FF0000) + ((buff[2] << 8)&0x0000FF00) + ((buff[3] << 0)&0x000000FF);
    }

    /**
     * Same decoding starting at Offset. An out-of-range Offset is logged, but the read still goes
     * ahead.
     */
    static int b_ntohl(byte[] buff, int Offset)
    {
        if (Offset + 4 > buff.length){
            Log.e(TAG, "b_ntohl offset err");
        }
        return ((buff[Offset + 0] << 24)&0xFF000000) + ((buff[Offset + 1] << 16)&0x00FF0000) + ((buff[Offset + 2] << 8)&0x0000FF00) + ((buff[Offset + 3] << 0)&0x000000FF);
    }

    /**
     * Writes value big-endian into buff at Offset and returns the 4 bytes written, so a caller can
     * add the result to its index.
     */
    static int b_htonl(int value, byte[] buff, int Offset){
        buff[Offset + 0] = (byte) ((value >> 24) & 0xFF);
        buff[Offset + 1] = (byte) ((value >> 16) & 0xFF);
        buff[Offset + 2] = (byte) ((value >> 8) & 0xFF);
        buff[Offset + 3] = (byte) ((value >> 0) & 0xFF);

        return 4;
    }

    /**
     * Little-endian counterpart of b_ntohl: buff[0] is the least significant byte, so bytes 01 00
     * 00 00 give 1.
     */
    static int ByteToInt(byte[] buff) {
        return ((buff[0] << 0) & 0x000000FF)+((buff[1]<<8)&0x0000FF00)+((buff[2]<<16)&0x00FF0000)+((buff[3]<<24)&0xFF000000);
    }

    /**
     * Returns the byte count written. On overflow it writes nothing and returns 4098. Added to any
     * index of 0 or more, that pushes the index past 4096, which callers use to detect overflow.
     */
    static int dataToBuff(int data, byte[] buff, int Offset) {
        if (Offset + 4 > 4096) {
            Log.e(TAG, " data len too targe,err!");
            return 4098;
        }

        System.arraycopy(b_htonl(data), 0, buff, Offset, 4);
        return 4;
    }

    /**
     * One-byte form, with the same 4098 overflow signal.
     */
    static int dataToBuff(byte data, byte[] buff, int Offset) {
        if (Offset + 1 > 4096) {
            Log.e(TAG, " data len too targe,err!");
            return 4098;
        }

        buff[Offset] = data;
        return 1;
    }

    /**
     * Copies len bytes from the start of data. The check is against the fixed 4096, not
     * buff.length, so it assumes a 4096-byte buffer.
     */
    static int dataToBuff(byte[] data, byte[] buff, int Offset, int len) {
        if (Offset + len > 4096) {
            Log.e(TAG, " data len too targe,err!");
            return 4098;
        }

        System.arraycopy(data, 0, buff, Offset, len);
        return len;
    }

    /**
     * Little-endian, the inverse of ByteToInt: 1 becomes 01 00 00 00.
     */
    static byte[] IntToByte(int data) {
        byte[] str=new byte[4];         //一个int 4个字节（byte）
        str[ 0 ] = (byte) (data & 0xff);
        str[ 1 ] = (byte) ((data >> 8) & 0xff);
        str[ 2 ] = (byte) ((data >> 16) & 0xff);
        str[ 3 ] = (byte) ((data >> 24) & 0xff);
        return str;
    }

    /**
     * Big-endian into a new array, the inverse of b_ntohl: 511 becomes 00 00 01 FF.
     */
    static byte[] b_htonl(int data){
        byte[] result = new byte[4];         //一个int 4个字节（byte）

        result[ 0 ] = (byte) ((data >> 24) & 0xFF);
        result[ 1 ] = (byte) ((data >> 16) & 0xFF);
        result[ 2 ] = (byte) ((data >> 8) & 0xFF);
        result[ 3 ] = (byte) ((data >> 0) & 0xFF);
        return result;
    }
}
