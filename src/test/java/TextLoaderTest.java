/*
 * Writes a file of nine key bytes followed by text bytes, each XORed with one of the last eight
 * key bytes in turn and inverted, then reads it back through TextLoader over http, checking that
 * CRLF, LF and a lone CR each end a line and that end of file is not reported before the last line
 * but is after it.
 */
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import static org.junit.Assert.*;

/** A keyed text over http, read line by line. */
public class TextLoaderTest {

    @Test
    public void keyedTextOverHttpSplitsEveryKindOfLineBreak() throws Exception {
        Emulator.forum();
        byte[] key = {2, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66, 0x77, (byte) 0x88};
        byte[] text = "один\r\nдва\nтри\rчетыре\n".getBytes("UTF-8");
        byte[] file = new byte[key.length + text.length];
        System.arraycopy(key, 0, file, 0, key.length);
        for (int i = 0; i < text.length; i++) {
            // Text byte 8 wraps back to key[1], and key[0] is never mixed into the text.
            file[key.length + i] = (byte) ~(text[i] ^ key[1 + i % 8]);
        }
        Files.write(new File(Emulator.forumFolder, "keyed.txt").toPath(), file);

        TextLoader loader = new TextLoader("http://ndge.test/keyed.txt", false, false);
        assertEquals(2, ScreenRenderer.dataBuffer[0]);
        assertEquals("один", TextCodec.decodeText(loader.readLine(), 2));
        assertEquals("два", TextCodec.decodeText(loader.readLine(), 2));
        assertEquals("три", TextCodec.decodeText(loader.readLine(), 2));
        assertFalse(loader.isEof());
        assertEquals("четыре", TextCodec.decodeText(loader.readLine(), 2));
        assertTrue(loader.isEof());
        loader.close();
    }
}
