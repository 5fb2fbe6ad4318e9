package com.talrator.gege.util.bluetooth;

import com.talrator.gege.util.FunctionUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * 蓝牙操作指令集合
 */
public class BTCommand {
    //缓存大小
    private static final int BUFFER_SIZE = 256;
    private byte[] buffer = new byte[BUFFER_SIZE];
    private int bufferOffset = 0;
    //标识
    private static final int FRAME_MARKER = 0x51;
    private static final int VERSION = 1;
    private static final int TYPE = 1;
    private static final int CHANNEL = 2;
    private static final int DATA_TYPE = 3;
    private static final int PAD_VALUE = 0;
    public static final int INVALID_VALUE = -1;

    public BTCommand() {
    }

    /*
     *创建消息组帧数据
      */
    public Map<String, Object> buildFrame(int lockId, String userId, long createdAt, long expiredAt,
                                          String accessToken) {

        String content = String.format(Locale.US, "%08d%s%s%s%s",
                lockId, userId, Long.toHexString(createdAt), Long.toHexString(expiredAt), accessToken);

        byte[] frameBuffer = new byte[BUFFER_SIZE];
        int frameOffset = 0;
        // Build response.
        // Start of frame.
        frameBuffer[frameOffset++] = FRAME_MARKER;
        // Pad value.
        frameBuffer[frameOffset++] = PAD_VALUE;
        frameBuffer[frameOffset++] = VERSION;
        frameBuffer[frameOffset++] = PAD_VALUE;
        frameBuffer[frameOffset++] = FRAME_MARKER;
        // Data type.
        frameBuffer[frameOffset++] = DATA_TYPE;
        // Data portion of frame.
        byte[] contentBytes = content.getBytes();
        int contentLength = Math.min(contentBytes.length, 80);
        System.arraycopy(contentBytes, 0, frameBuffer, frameOffset, contentLength);
        frameOffset += 80;
        // Build CRC data: data type followed by the data portion.
        CRC32 crc32 = new CRC32();
        byte[] crcBuffer = new byte[81];
        crcBuffer[0] = DATA_TYPE;
        System.arraycopy(contentBytes, 0, crcBuffer, 1, contentLength);
        // Add to the frame.
        crc32.update(crcBuffer);
        System.arraycopy(FunctionUtils.intToBytes((int) crc32.getValue()), 0, frameBuffer, frameOffset, 4);
        frameOffset += 4;

        Map<String, Object> params = new HashMap<>();
        params.put("data", frameBuffer);
        params.put("length", frameOffset);
        return params;
    }

    /**
     * Add new data packet for processing.
     *
     * @param newData byte[] of new data.
     * @return the type byte of the buffered frame, or INVALID_VALUE
     * if the packet was not validated.
     */
    public int feedData(byte[] newData) {

        int newDataLength = newData.length;

        // Size check
        if (newDataLength > buffer.length - bufferOffset) {
            return INVALID_VALUE;
        }

        // Append data.
        System.arraycopy(newData, 0, buffer, bufferOffset, newDataLength);
        bufferOffset += newDataLength;

        // Check minimum size.
        if ((bufferOffset >= 11) && (buffer[0] == FRAME_MARKER)) {
            // Return the TYPE of frame.

            return buffer[6];
        }
        return INVALID_VALUE;
    }

    public void reset() {
        buffer = new byte[BUFFER_SIZE];
        bufferOffset = 0;
    }
}
