/*
 * Adds string conversion on top of the serial link. sendText turns text into bytes, either by
 * parsing it as hex or by encoding it with the chosen charset, and writes them. receiveText and
 * sendAndReceive decode received bytes back into strings. Both formats default to text. A null
 * charset, or one the platform does not support, falls back to the platform default encoding.
 */
package com.talrator.mgbtlibrary.bluetooth;

import android.content.Context;

import com.talrator.mgbtlibrary.util.CHexConver;

import java.io.UnsupportedEncodingException;

public final class BluetoothSppClient extends BTSerialComm {
    public static final byte FORMAT_HEX = 1;
    public static final byte FORMAT_TEXT = 2;
    private Context context;
    protected String charset = null;
    private byte sendFormat = FORMAT_TEXT;
    private byte receiveFormat = FORMAT_TEXT;
    /**
     * Used only as the end marker that sendAndReceive waits for.
     */
    private byte[] pendingData = null;

    public void setReceiveFormat(byte fmt) {
        receiveFormat = fmt;
    }

    public void setSendFormat(byte fmt) {
        sendFormat = fmt;
    }

    public void setCharset(final String chs) {
        charset = chs;
    }

    /**
     * Encodes with the platform default charset, not the charset field.
     */
    public void setPendingText(final String text) {
        pendingData = text.getBytes();
    }

    public String receiveText() {
        byte[] buffer = read();

        if (buffer != null) {

            if (FORMAT_HEX == receiveFormat) {
                // Hex output gets a trailing space after the hex digits.
                return CHexConver.bytesToHexString(buffer, buffer.length).concat(" ");
            } else if (charset == null) {
                return new String (buffer);
            } else {
                try {
                    return new String (buffer, charset);
                } catch (UnsupportedEncodingException exp) {
                    return new String (buffer);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Writes nothing; it waits until the buffered data ends with the pending marker and returns
     * what came before it. Returns an empty string when no marker is set, and null when the wait
     * ends on disconnect or stopReceiving.
     */
    public String sendAndReceive() {
        if (pendingData == null) {
            return new String();
        }

        byte[] retBuffer = waitForResponse(pendingData);

        if (retBuffer == null) {
            return null;
        } else if (charset == null) {

            // 直接转换
            return new String (retBuffer);
        } else {
            try {
                return new String (retBuffer, charset);
            } catch(UnsupportedEncodingException exp) {
                return new String (retBuffer);
            }
        }
    }

    public byte getSendFormat() {
        return sendFormat;
    }

    /**
     * Returns the byte count written, 0 when hex mode gets text that is not hex, and -2 or -3 from
     * write when the link is down or the write fails.
     */
    public int sendText(final String text) {
        if (FORMAT_HEX == sendFormat) {
            if (CHexConver.isHexString(text)) {

                // 16进制的Hex字符串转换为Hex
                return write(CHexConver.hexStringToBytes(text));
            } else {

                // data error
                return 0;
            }
        } else {
            if (charset != null) {
                try {
                    return this.write(text.getBytes(charset));
                } catch (UnsupportedEncodingException exp) {
                    return this.write(text.getBytes());
                }
            } else {
                return this.write(text.getBytes());
            }
        }
    }
}
