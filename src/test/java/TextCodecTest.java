import org.junit.Test;

import static org.junit.Assert.*;

/** The text codecs. */
public class TextCodecTest {

    private static final String CYRILLIC = "Съешь ещё Ёлку, 1";

    @Test
    public void cp1251EncodesAndDecodesCyrillic() throws Exception {
        String coded = TextCodec.encodeText(CYRILLIC, 1);
        assertArrayEquals(CYRILLIC.getBytes("windows-1251"), coded.getBytes("ISO-8859-1"));
        assertEquals(CYRILLIC, TextCodec.decodeText(coded, 1));
        assertEquals("ё№", TextCodec.decodeText("\u00B8\u00B9", 1));
    }

    @Test
    public void utf8EncodesAndDecodesCyrillicAndNul() throws Exception {
        String text = CYRILLIC + "\u0000€";
        String coded = TextCodec.encodeText(text, 2);
        assertEquals("\u00C0\u0080", TextCodec.encodeText("\u0000", 2));
        assertEquals(new String(CYRILLIC.getBytes("UTF-8"), "ISO-8859-1"), coded.substring(0, coded.length() - 5));
        assertEquals(text, TextCodec.decodeText(coded, 2));
        assertEquals("ab", TextCodec.decodeText("ab\u00D1", 2));
        assertEquals("ab", TextCodec.decodeText("ab\u00E2\u0082", 2));
    }

    @Test
    public void mixKeyByteUndoesItself() throws Exception {
        Emulator.boot();
        byte[] keys = ScreenRenderer.dataBuffer;
        ScreenRenderer.dataBuffer = new byte[] {2, 0x5A, (byte) 0xC3, 0, (byte) 0xFF, 1, 2, 3, 4};
        try {
            for (int b = -128; b < 128; b++) {
                for (int k = 1; k < 9; k++) {
                    assertEquals(b, (byte) TextCodec.mixKeyByte((byte) TextCodec.mixKeyByte(b, k), k));
                }
            }
        } finally {
            ScreenRenderer.dataBuffer = keys;
        }
    }
}
