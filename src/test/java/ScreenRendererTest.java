/*
 * Draws the screen chrome into off-screen images and reads pixels back, checks title truncation
 * and touch zones in both orientations, and round-trips RMS records. Each test boots first. Tests
 * that flip ScreenRenderer.landscape restore it in finally, because that static flag is shared
 * with every later test in the JVM.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.*;

/** The screen chrome, and settings and favourites in RMS. */
public class ScreenRendererTest {

    private static int pixel(Image image, int x, int y) {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        // Alpha is masked so colours compare as rgb.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void menuScreenDrawsBothSoftKeyBars() throws Exception {
        Emulator.boot();
        Image screen = Image.createImage(ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
        ScreenRenderer.drawBackground(screen.getGraphics());
        ScreenRenderer.drawMenuScreen("Форум", 0, 0, 0, false, true, false, screen.getGraphics());
        // Top-left and bottom-left show the bar colour 0x404040, and mid-height on the left edge
        // shows the background between the bars.
        assertEquals(0x404040, pixel(screen, 1, 1));
        assertEquals(0x404040, pixel(screen, 1, ScreenRenderer.screenHeight - 1));
        assertEquals(0x183048, pixel(screen, 1, ScreenRenderer.screenHeight / 2));
    }

    @Test
    public void truncateTextCutsOnlyWhatIsTooWide() throws Exception {
        Emulator.boot();
        assertEquals("Форум", ScreenRenderer.truncateText("Форум"));
        String cut = ScreenRenderer.truncateText("Очень длинный заголовок, который не помещается в строку");
        // A title that does not fit ends in "..." and then fits within the screen width in
        // labelFont.
        assertTrue(cut.endsWith("..."));
        assertTrue(ScreenRenderer.labelFont.stringWidth(cut) < ScreenRenderer.screenWidth);
        ScreenRenderer.landscape = true;
        try {
            String shorter = ScreenRenderer.truncateText("Очень длинный заголовок, который не помещается в строку");
            // With only the flag set, the same title is cut shorter in landscape.
            assertTrue(shorter.length() < cut.length());
        } finally {
            ScreenRenderer.landscape = false;
        }
    }

    @Test
    public void touchZonesFollowTheSoftKeyLabels() throws Exception {
        Emulator.boot();
        int w = ScreenRenderer.screenWidth, h = ScreenRenderer.screenHeight;
        // In portrait, top-right is zone 3, bottom-left 1, bottom-right 2, and the middle and
        // bottom centre are 0.
        assertEquals(3, ScreenRenderer.touchZone(w - 5, 5));
        assertEquals(1, ScreenRenderer.touchZone(5, h - 5));
        assertEquals(2, ScreenRenderer.touchZone(w - 5, h - 5));
        assertEquals(0, ScreenRenderer.touchZone(w / 2, h / 2));
        assertEquals(0, ScreenRenderer.touchZone(w / 2, h - 5));
        ScreenRenderer.landscape = true;
        try {
            // In landscape the zones move: top-left 3, top-right 2, bottom-right 1, bottom-left 0.
            assertEquals(3, ScreenRenderer.touchZone(5, 5));
            assertEquals(2, ScreenRenderer.touchZone(w - 5, 5));
            assertEquals(1, ScreenRenderer.touchZone(w - 5, h - 5));
            assertEquals(0, ScreenRenderer.touchZone(5, h - 5));
        } finally {
            ScreenRenderer.landscape = false;
        }
    }

    @Test
    public void settingsRoundTripWithACyrillicUserName() throws Exception {
        Emulator.boot();
        ScreenRenderer.userName = "Вася Пупкин";
        ScreenRenderer.settings[3] = 40;
        ScreenRenderer.saveSettings();
        // Cleared so both values can only come back from RMS.
        ScreenRenderer.userName = null;
        ScreenRenderer.settings[3] = 0;
        ScreenRenderer.loadSettings();
        assertEquals("Вася Пупкин", ScreenRenderer.userName);
        assertEquals(40, ScreenRenderer.settings[3]);
    }

    @Test
    public void aFavouriteAddedTwiceIsKeptTwice() throws Exception {
        Emulator.boot();
        Vector before = ScreenRenderer.loadLikes();
        // null stands for no favourites record yet.
        int count = before == null ? 0 : before.size();
        ScreenRenderer.addLike("Ёжик в тумане");
        ScreenRenderer.addLike("Ёжик в тумане");
        Vector likes = ScreenRenderer.loadLikes();
        // Adding the same title twice keeps both entries, appended in order after the earlier
        // ones.
        assertEquals(count + 2, likes.size());
        assertEquals("Ёжик в тумане", likes.elementAt(count));
        assertEquals("Ёжик в тумане", likes.elementAt(count + 1));
    }
}
