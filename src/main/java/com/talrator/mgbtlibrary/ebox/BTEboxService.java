package com.talrator.mgbtlibrary.ebox;

import com.talrator.mgbtlibrary.bluetooth.BTBaseService;
import com.talrator.mgbtlibrary.util.CHexConver;

import org.json.JSONObject;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * 快递柜蓝牙开箱
 * <p>
 * A request is one frame: STX (0x02), the payload length in two bytes (high byte first), the
 * payload, the XOR of the payload bytes, and ETX (0x03). The payload is the request params as a
 * UTF-8 JSON object (pickup_type, user_type, pickup_id, password, expire_time, mobile, key). The
 * cabinet answers with a frame of the same shape whose first payload byte is the result: 0 when
 * the box opened, otherwise the cabinet's error code.
 */
public class BTEboxService extends BTBaseService {

    private static final int STX = 0x02;
    private static final int ETX = 0x03;
    /**
     * Reported for a reply that is not a well-formed frame, the same code BTBaseService uses for
     * a request it cannot send.
     */
    private static final int FORMAT_ERROR = 300;
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * The frame as hex text, since the serial client sends in hex format.
     */
    @Override
    protected String buildPayload(Map<String, Object> requestParams) {
        byte[] payload = new JSONObject(requestParams).toString().getBytes(UTF8);
        byte[] frame = new byte[payload.length + 5];
        frame[0] = STX;
        frame[1] = (byte) (payload.length >> 8);
        frame[2] = (byte) payload.length;
        System.arraycopy(payload, 0, frame, 3, payload.length);
        frame[frame.length - 2] = checksum(frame, 3, payload.length);
        frame[frame.length - 1] = ETX;
        return CHexConver.bytesToHexString(frame, frame.length);
    }

    /**
     * For example the reply 02 00 01 00 00 03 gives 0, and 02 00 01 07 07 03 gives 7. A reply
     * with wrong framing, length or checksum gives FORMAT_ERROR.
     */
    @Override
    protected int parseResponse(byte[] response, int length) {
        if (length < 6 || response[0] != STX || response[length - 1] != ETX) {
            return FORMAT_ERROR;
        }
        int payloadLength = ((response[1] & 0xff) << 8) | (response[2] & 0xff);
        if (payloadLength != length - 5 || checksum(response, 3, payloadLength) != response[length - 2]) {
            return FORMAT_ERROR;
        }
        return response[3] & 0xff;
    }

    private static byte checksum(byte[] data, int offset, int count) {
        byte sum = 0;
        for (int i = offset; i < offset + count; i++) {
            sum ^= data[i];
        }
        return sum;
    }
}
