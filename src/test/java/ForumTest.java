import org.junit.Test;

import static org.junit.Assert.*;

/** The forum client against the forum's stand-in. */
public class ForumTest {

    private static final String SCRIPT = "http://ndge.test/ndge/forum.php";

    @Test
    public void postsRoundTripInUtf8WithTheTagsCut() throws Exception {
        Emulator.forum();
        ServerApi.postMessage(SCRIPT, "Иван", "Привет, мир!");
        ServerApi.postMessage(SCRIPT, "Пётр", "Ёлка & снег");
        // Posts come back newest first, one "name: text" line each, and the "&" survives the round
        // trip.
        assertEquals("Пётр: Ёлка & снег\nИван: Привет, мир!\n", TextCodec.decodeText(ServerApi.fetchPosts(SCRIPT), 2));
        assertEquals("3.4", ServerApi.getAppProperty("MIDlet-Version"));
    }

    @Test
    public void commentsComeLineByLineThroughTextLoader() throws Exception {
        Emulator.forum();
        TextLoader comments = new TextLoader(SCRIPT, true, false);
        assertEquals("Первый", TextCodec.decodeText(comments.readLine(), 2));
        assertEquals("Второй", TextCodec.decodeText(comments.readLine(), 2));
        // comments.txt holds exactly two lines, so the third read finds the end.
        assertTrue(comments.isEof());
    }

    @Test
    public void aLikeIsCounted() throws Exception {
        ForumServer forum = Emulator.forum();
        int before = forum.likes("Иван");
        assertTrue(ServerApi.sendLike("Иван"));
        assertEquals(before + 1, forum.likes("Иван"));
    }

    @Test
    public void aMissingScriptGivesTheErrorText() throws Exception {
        Emulator.forum();
        // A missing script gives this text ending in "!", while a stopped server gives the text
        // without it.
        assertEquals("Ошибка подключения!", ServerApi.fetchPosts("http://ndge.test/ndge/missing"));
    }

    @Test
    public void withTheServerDownTheCallsFail() throws Exception {
        Emulator.forum();
        // After this, the next test's forum() call starts a new server.
        Emulator.stopForum();
        assertEquals("Ошибка подключения", ServerApi.fetchComments(SCRIPT));
        assertFalse(ServerApi.sendLike("Иван"));
    }
}
