/*
 * Encodes bytes to standard padded Base64 text with the A–Z, a–z, 0–9, '+', '/' alphabet, and
 * decodes such text back, using lookup tables filled by the static block. encode works on
 * three-byte groups and pads the last group with '='. decode strips spaces, tabs and line breaks,
 * checks each character against DECODE_TABLE, and returns null for malformed input instead of
 * throwing.
 */
package com.talrator.gege.util.helper.pay;

/**
 * 标准Base64编码  包含对象编码和解码两部分
 *
 */
public final class Base64 {
    private static final int ASCII_SIZE = 128;
    /**
     * Indexed by ASCII code, this holds the 6-bit value of each alphabet character and -1 for
     * every other code, including '='.
     */
    private static final byte[] DECODE_TABLE = new byte[ASCII_SIZE];
    private static final char[] ENCODE_TABLE = new char[64];
    private static final int BITS_PER_GROUP = 24;
    private static final int BYTE_BITS = 8;
    private static final int BITS_16 = 16;
    private static final int CHARS_PER_GROUP = 4;
    private static final int ALPHABET_SIZE = 64;
    private static final char PAD_CHAR = '=';
    private static final boolean ENABLE_FLAG = false;
    private static final int NEGATIVE_BYTE_MASK = ~0x7F;

    /**
     * 编码表初始化
     */
    static {
        int index = 0;
        for (int i = 0; i < ASCII_SIZE; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            DECODE_TABLE[i] = (byte) (26 + i - 'a');
        }

        for (int i = '9'; i >= '0'; i--) {
            DECODE_TABLE[i] = (byte) (52 + i - '0');
        }

        DECODE_TABLE['+'] = 62;
        DECODE_TABLE['/'] = 63;

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) ('A' + i);
        }

        for (int i = 0, j = 26; i <= 25; i++, j++) {
            ENCODE_TABLE[j] = (char) ('a' + i);
        }

        for (int i = 0, j = 52; i <= 9; i++, j++) {
            ENCODE_TABLE[j] = (char) ('0' + index++);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    private static boolean isPadChar(char ch) {
        return ch == PAD_CHAR;
    }

    /**
     * Moves the non-whitespace characters to the front in place and returns their count. Entries
     * past the count are left stale and are never read.
     */
    private static int removeWhitespace(char[] chars) {
        if (chars == null) {
            return 0;
        }

        int count = 0;
        for (char tmp : chars) {
            if (isWhitespace(tmp)) {
                continue;
            }

            chars[count++] = tmp;
        }

        return count;
    }

    private static boolean isValidBase64Char(char ch) {
        // The ASCII_SIZE check comes first so a non-ASCII char never indexes past the end of
        // DECODE_TABLE.
        return ch < ASCII_SIZE && DECODE_TABLE[ch] != -1;
    }

    /**
     * 将二进制数据编码
     *
     * @param srb binary data
     * @return base64 encoded
     */
    public static String encode(byte[] srb) {
        if (srb == null) {
            return null;
        }

        int offset = 0;
        // The arithmetic is in bits: remind is 0, 8 or 16 for inputs whose length mod 3 is 0, 1 or
        // 2. For example, 5 bytes give one full group, remind 16, and 8 output characters.
        int length = srb.length * BYTE_BITS;
        if (length == 0) {
            return "";
        }

        int remind = length % BITS_PER_GROUP;
        int group = length / BITS_PER_GROUP;
        int fullGroups = group;

        if (remind != 0) {
            group++;
        }

        char[] chars = new char[group * CHARS_PER_GROUP];
        for (int i = 0; i < fullGroups; i++) {
            byte b1 = srb[offset++];
            byte b2 = srb[offset++];
            byte b3 = srb[offset++];
            byte b5 = (byte) (b2 & 0xf);
            byte b6 = (byte) (b1 & 3);
            // Shifting a negative byte sign-extends it, so the XOR clears the copied sign bits out
            // of the kept low byte. For (byte) 0xFF, -1 >> 2 is still -1, and ^ 0xc0 leaves 0x3F,
            // which is index 63.
            byte b7 = (byte) ((b1 & NEGATIVE_BYTE_MASK) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0);

            byte b8 = (byte) ((b2 & NEGATIVE_BYTE_MASK) == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xf0);
            byte b9 = (byte) ((b3 & NEGATIVE_BYTE_MASK) == 0 ? b3 >> 6 : (b3 >> 6) ^ 0xfc);
            // This is the standard mapping of 24 bits to four 6-bit indexes. For example, "Man"
            // (77, 97, 110) gives 19, 22, 5, 46, which is "TWFu".
            chars[(i * CHARS_PER_GROUP + 0)] = ENCODE_TABLE[(int) b7];
            chars[(i * CHARS_PER_GROUP + 1)] = ENCODE_TABLE[(int) (b6 << 4 | b8)];
            chars[(i * CHARS_PER_GROUP + 2)] = ENCODE_TABLE[(int) (b9 | b5 << 2)];
            chars[(i * CHARS_PER_GROUP + 3)] = ENCODE_TABLE[(b3 & 0x3f)];
        }

        // Two leftover bytes give 16 bits. That makes three characters, the last holding b2's low
        // nibble shifted up, followed by one '='.
        if (remind == 16) {
            byte b1 = srb[offset++];
            byte b2 = srb[offset++];
            byte b3 = (byte) (b2 & 0xf);
            byte b4 = (byte) (b1 & 3);
            byte b5 = (byte) ((b1 & NEGATIVE_BYTE_MASK) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0);

            byte b6 = (byte) ((b2 & NEGATIVE_BYTE_MASK) == 0 ? b2 >> 4 : (b2 >> 4) ^ 0xf0);
            chars[(group * CHARS_PER_GROUP - 4)] = ENCODE_TABLE[b5];
            chars[(group * CHARS_PER_GROUP - 3)] = ENCODE_TABLE[(b6 | b4 << 4)];
            chars[(group * CHARS_PER_GROUP - 2)] = ENCODE_TABLE[(b3 << 2)];
            chars[(group * CHARS_PER_GROUP - 1)] = '=';
        } else if (remind == BYTE_BITS) {
            byte b1 = srb[offset++];
            byte b2 = (byte) (b1 & 3);
            byte b3 = (byte) ((b1 & NEGATIVE_BYTE_MASK) == 0 ? b1 >> 2 : (b1 >> 2) ^ 0xc0);

            chars[(group * CHARS_PER_GROUP - 4)] = ENCODE_TABLE[b3];
            chars[(group * CHARS_PER_GROUP - 3)] = ENCODE_TABLE[(b2 << 4)];
            chars[(group * CHARS_PER_GROUP - 2)] = '=';
            chars[(group * CHARS_PER_GROUP - 1)] = '=';
        }

        return new String(chars);
    }

    /**
     * 将base64 编码内容 解码
     *
     * @param s base64 encoded
     * @return byte data
     */
    public static byte[] decode(String s) {
        if (s == null) {
            return null;
        }

        char[] chars = s.toCharArray();
        int groups = removeWhitespace(chars);
        // The length without whitespace must be a multiple of four, or the result is null. Text
        // that is empty after stripping decodes to an empty array.
        if (groups % CHARS_PER_GROUP != 0) {
            return null;
        }

        groups /= CHARS_PER_GROUP;

        if (groups == 0) {
            return new byte[0];
        }

        // Sized for full groups only. A padded last group returns a shorter copy instead.
        byte[] result = new byte[groups * 3];
        char c1;
        char c2;
        char c3;
        char c4;
        byte b1;
        byte b2;
        byte b3;
        byte b4;
        int offset = 0;
        int index = 0;
        // Every group but the last must be four alphabet characters, so an '=' before the last
        // group yields null.
        for (int i = 0; i < groups - 1; i++) {
            c1 = chars[offset++];
            if (!isValidBase64Char(c1)) {
                return null;
            }

            c2 = chars[offset++];
            if (!isValidBase64Char(c2)) {
                return null;
            }

            c3 = chars[offset++];
            if (!isValidBase64Char(c3)) {
                return null;
            }

            c4 = chars[offset++];
            if (!isValidBase64Char(c4)) {
                return null;
            }

            b1 = DECODE_TABLE[c1];
            b2 = DECODE_TABLE[c2];
            b3 = DECODE_TABLE[c3];
            b4 = DECODE_TABLE[c4];
            result[index++] = (byte) (b1 << 2 | b2 >> 4);
            // >> binds tighter than &, so this is (b3 >> 2) & 0xf, the top four of b3's six bits.
            result[index++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            // The byte cast drops the bits of b3 that were shifted past the low eight.
            result[index++] = (byte) (b3 << 6 | b4);
        }

        c1 = chars[offset++];
        if (!isValidBase64Char(c1)) {
            return null;
        }

        c2 = chars[offset++];
        if (!isValidBase64Char(c2)) {
            return null;
        }

        b1 = DECODE_TABLE[c1];
        b2 = DECODE_TABLE[c2];
        c3 = chars[offset++];
        c4 = chars[offset++];
        if (isValidBase64Char(c3) && isValidBase64Char(c4)) {
            b3 = DECODE_TABLE[c3];
            b4 = DECODE_TABLE[c4];
            result[index++] = (byte) (b1 << 2 | b2 >> 4);
            result[index++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            result[index++] = (byte) (b3 << 6 | b4);
            return result;
        } else if (isPadChar(c3) && isPadChar(c4)) {
            // With "==" the low four bits of the second character carry no data and must be zero.
            // For example, "TQ==" gives T=19 and Q=16, and the single byte is 19 << 2 | 16 >> 4 =
            // 77.
            if ((b2 & 0xf) != 0) {
                return null;
            }

            byte[] result1 = new byte[index + 1];
            System.arraycopy(result, 0, result1, 0, index);
            result1[index] = (byte) (b1 << 2 | b2 >> 4);
            return result1;
        }

        // 只有最后一个字符是填充符
        if (isValidBase64Char(c3) && isPadChar(c4)) {
            b3 = DECODE_TABLE[c3];
            if ((b3 & 3) != 0) {
                return null;
            }

            byte[] result1 = new byte[index + 2];
            System.arraycopy(result, 0, result1, 0, index);

            result1[index++] = (byte) (b1 << 2 | b2 >> 4);
            result1[index++] = (byte) ((b2 & 0xf) << 4 | b3 >> 2 & 0xf);
            return result1;
        }

        // Any other ending, such as '=' followed by an alphabet character, is rejected.
        return null;
    }
}
