/**
 * Converts between Java strings and one-char-per-byte forms for two encodings chosen by number: 1
 * for Windows CP1251 and 2 for UTF-8. Any other number gives an empty string. UTF-8 output is a
 * String whose chars each hold one byte value, which ServerApi then passes to urlEncode; UTF-8
 * input is expected in the same form. mixKeyByte combines a byte with a key byte from
 * ScreenRenderer.dataBuffer for TextLoader's decryption.
 */
public final class TextCodec {

    public static String encodeText(String text, int encoding) {
        String result = new String();
        //первая кодировка - Windows CP1251
        if (encoding == 2) { //UTF-8
            result = encodeUtf8(text);
        } else if (encoding == 1) { //штатная cp1251
            byte[] inarray = new byte[text.length()];
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                // ASCII passes through unchanged. Cyrillic letters from U+0410 upward are shifted
                // by 176, so U+0410 (1040) becomes 1216, whose low byte 0xC0 is its CP1251 code.
                // Six letters outside that block get explicit codes.
                inarray[i] = (c > 0 && c < 0x80) ? (byte) c : c == 1025 ? (byte) -88
                        : c == 1028 ? (byte) -86 : c == 1031 ? (byte) -81
                        : c == 1105 ? (byte) -72 : c == 1108 ? (byte) -70
                        : c == 1111 ? (byte) -65 : (byte) (c + 176);
            }
            result = new String(inarray);
            inarray = null;
            System.gc();
        }
        return result;
    }

    public static String decodeText(String text, int encoding) {
        String result = new String();
        char c;
        int code;
        switch (encoding) {
            case 1: //штатная cp1251
                for (int i = 0; i < text.length(); i++) {
                    c = text.charAt(i);
                    code = c & 0xFF;
                    // Only the low byte of each char counts. Codes 0xC0 and above map to U+0410
                    // onward (0xC0 + 0x350 = 0x410), a few others map to named symbols, and the
                    // rest keep the same code point.
                    result = new StringBuffer().append(result).append(
                            code == 0xB8 ? '\u0451' : code == 0xA8 ? '\u0401' : code == 0xFA ? '\u044A'
                            : code == 0xB9 ? '\u2116' : code == 0x97 ? '\u2014'
                            : code == 153 ? '\u2122' : code == 133 ? '\u2026'
                            : code == 150 ? '\u2013' : code == 149 ? '\u2022'
                            : code >= 0xC0 ? (char) (code + 0x350) : (char) code).toString();
                }
                break;

            case 2: //UTF-8
                result = decodeUtf8(text);
                break;

            default:
                break;
        }
        return result;
    }
  
    //побитовое смешивание байта с байтом ключа
    public static int mixKeyByte(int res, int keyindex) {
        // Since -(x + 1) equals ~x, the two lines compute (~res | key) & (res | ~key), which is
        // ~(res ^ key): a bit is 1 where both inputs agree. Applying it twice with the same key
        // returns the original byte.
        int result = ((-(res + 1))) | (ScreenRenderer.dataBuffer[keyindex]);
        result = result & (res | (-(ScreenRenderer.dataBuffer[keyindex] + 1)));
        return result;
    }
     
    private static String decodeUtf8(String s) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            try {
                char first = s.charAt(i);
                // A lone 0xxxxxxx char is copied. Two- and three-byte sequences are rebuilt only
                // if each continuation char starts with bits 10. Otherwise the lead is dropped and
                // the next char is examined on its own. Four-byte leads and stray continuation
                // chars are skipped.
                if ((first & 0x80) == 0) {
                    result.append(first);
                } else if ((first & 0xE0) == 0xC0) {  // 2-char
                    // Reading past the end throws IndexOutOfBoundsException, which is caught
                    // below, so a sequence cut off at the end of the string is dropped.
                    char second = s.charAt(i + 1);
                    if ((second & 0xC0) == 0x80) {
                        result.append((char) (((first & 0x1F) << 6) | (second & 0x3F)));
                        i++;
                    }
                } else if ((first & 0xF0) == 0xE0) { // 3-char
                    char second = s.charAt(i + 1);
                    char third = s.charAt(i + 2);
                    if ((second & 0xC0) == 0x80 && (third & 0xC0) == 0x80) {
                        result.append((char) (((first & 0x0F) << 12) | ((second & 0x3F) << 6) | (third & 0x3F)));
                        i += 2;
                    }
                }
            } catch (IndexOutOfBoundsException e) {
            }
        }
        return result.toString();
    }

    private static String encodeUtf8(String s) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c != 0 && c < 0x80) {
                result.append(c);
            } else if (c == 0 || (c >= 0x80 && c < 0x800)) {
                result.append((char) (0xC0 | ((c >> 6) & 0x1F)));
                result.append((char) (0x80 | (c & 0x3F)));
            } else {
                result.append((char) (0xE0 | ((c >> 12) & 0x0F)));
                result.append((char) (0x80 | ((c >> 6) & 0x3F)));
                result.append((char) (0x80 | (c & 0x3F)));
            }
        }
        return result.toString();
    }
}
