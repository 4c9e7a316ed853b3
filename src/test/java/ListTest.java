/*
 * Drives the settings list with key and pointer input in fixed name order, sharing one list across
 * tests. Each test starts from the selection, settings and orientation the previous test left.
 * Input goes to the engine from the test thread, and the list's own thread applies it, so every
 * check polls. Pixel checks read the GameCanvas back buffer through reflection.
 */
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** The settings list after the splash, and leaving it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ListTest {

    /**
     * Set by test a and reused by every later test.
     */
    private static ScrollList list;

    /**
     * Identity of the items array before the last press, compared by reference in waitForItem.
     */
    private static Object itemsBeforePress;

    private static void press(int gameAction) throws Exception {
        itemsBeforePress = Emulator.field(list, "items");
        // getKeyCode maps the game action to this handset's key code.
        NDGE.engine.keyPressed(NDGE.engine.getKeyCode(gameAction));
    }

    private static void waitForSelection(final int index) throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return Emulator.intField(list, "selectedIndex") == index;
            }
        });
    }

    /** Waits until the command of the last press is done and brought items whose selected one reads item. */
    private static void waitForItem(final String item) throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // A changed reference shows a command has run, since settingItems builds a new
                // array each time. The text must match the selected row, and command back at 0
                // means the list has finished handling it.
                return Emulator.field(list, "items") != itemsBeforePress && list.getSelectedItem().equals(item)
                    && Emulator.intField(list, "command") == 0;
            }
        });
    }

    /** The list paints straight into the screen buffer in portrait: waits for a whole frame. */
    private static void waitForScreenPixel(final int x, final int y, final int color) throws Exception {
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return screenPixel(x, y) == color;
            }
        });
    }

    private static int screenPixel(int x, int y) throws Exception {
        Class canvas = javax.microedition.lcdui.game.GameCanvas.class;
        // offscreenBuffer is a private field of the emulator's GameCanvas.
        java.lang.reflect.Field buffer = canvas.getDeclaredField("offscreenBuffer");
        buffer.setAccessible(true);
        int[] pixel = new int[1];
        ((Image) buffer.get(NDGE.engine)).getRGB(pixel, 0, 1, x, y, 1, 1);
        // Alpha is dropped so colours compare as plain rgb.
        return pixel[0] & 0xFFFFFF;
    }

    @Test
    public void a_listShowsEachSettingWithItsValue() throws Exception {
        list = Emulator.boot();
        String[] items = (String[]) Emulator.field(list, "items");
        // One row per setting.
        assertEquals(7, items.length);
        assertEquals("Громкость: " + ScreenRenderer.settings[1], items[1]);
        assertEquals("Настройки", Emulator.field(list, "title"));
    }

    @Test
    public void b_upAndDownWrapAtBothEnds() throws Exception {
        waitForSelection(0);
        press(Canvas.DOWN);
        waitForSelection(1);
        press(Canvas.UP);
        waitForSelection(0);
        press(Canvas.UP);
        // Up from the first row wraps to the last, index 6, and down from there wraps back to 0.
        // firstRow 0 shows the view has scrolled back to the top.
        waitForSelection(6);
        press(Canvas.DOWN);
        waitForSelection(0);
        assertEquals(0, Emulator.intField(list, "firstRow"));
    }

    @Test
    public void c_heldKeyRunsToTheLastItem() throws Exception {
        press(Canvas.DOWN);
        waitForSelection(1);
        // A single repeat event keeps the list stepping until the release. It stops at index 6
        // rather than wrapping, and the next press after the release wraps to 0.
        NDGE.engine.keyRepeated(NDGE.engine.getKeyCode(Canvas.DOWN));
        waitForSelection(6);
        NDGE.engine.keyReleased(NDGE.engine.getKeyCode(Canvas.DOWN));
        press(Canvas.DOWN);
        waitForSelection(0);
    }

    @Test
    public void d_fireAndATapOnTheSelectedRowStepTheVolume() throws Exception {
        press(Canvas.DOWN);
        waitForSelection(1);
        // Set to 100 so that fire wraps it to 0 under GameEngine's step rule. The tap then adds
        // 10.
        ScreenRenderer.settings[1] = 100;
        press(Canvas.FIRE);
        waitForItem("Громкость: 0");
        // List top plus 1.5 item heights is the middle of the second row, index 1, which is the
        // selected one.
        int rowY = Emulator.intField(list, "y") + ScreenRenderer.itemHeight * 3 / 2;
        NDGE.engine.pointerPressed(ScreenRenderer.screenWidth / 2, rowY);
        NDGE.engine.pointerReleased(ScreenRenderer.screenWidth / 2, rowY);
        waitForItem("Громкость: 10");
    }

    @Test
    public void e_theSoundSettingPlaysAndClosesTheTune() throws Exception {
        press(Canvas.UP);
        waitForSelection(0);
        // Forced to 0 so the first fire turns sound on (1 - 0 = 1) and starts the tune.
        ScreenRenderer.settings[0] = 0;
        press(Canvas.FIRE);
        waitForItem("Звук: 1");
        assertTrue(ScreenRenderer.soundOn);
        assertTrue(GameMedia.getPosition() >= 0);
        press(Canvas.FIRE);
        waitForItem("Звук: 0");
        assertEquals(-1, GameMedia.getPosition());
    }

    @Test
    public void f_dragUpClampsAtTheBottom() throws Exception {
        // The press starts 5 px above the bottom bar, and the 1000 px upward drag overshoots the
        // content.
        int x = ScreenRenderer.screenWidth / 2, y = ScreenRenderer.screenHeight - ScreenRenderer.bottomBarHeight - 5;
        NDGE.engine.pointerPressed(x, y);
        NDGE.engine.pointerDragged(x, y - 1000);
        NDGE.engine.pointerReleased(x, y - 1000);
        int contentHeight = Emulator.intField(list, "contentHeight"), viewHeight = Emulator.intField(list, "viewHeight");
        assertTrue(contentHeight > viewHeight);
        // Clamped at the bottom: scrolled pixels (firstRow * itemHeight + pixelOffset) plus the
        // view height equal the content height.
        assertEquals(contentHeight, Emulator.intField(list, "firstRow") * ScreenRenderer.itemHeight
            + Emulator.intField(list, "pixelOffset") + viewHeight);
    }

    @Test
    public void g_keyZeroTurnsToLandscapeAndATouchTurnsBack() throws Exception {
        int width = ScreenRenderer.screenWidth, height = ScreenRenderer.screenHeight;
        NDGE.engine.keyPressed(Canvas.KEY_NUM0);
        assertTrue(ScreenRenderer.landscape);
        // Width and height swap in landscape.
        assertEquals(height, ScreenRenderer.screenWidth);
        // The landscape top bar stands on the right edge of the portrait screen.
        waitForScreenPixel(width - 5, height / 2, 0x404040);
        // The portrait top bar must be gone.
        assertNotEquals(0x404040, screenPixel(width / 2, 5));
        // The top-left touch zone of the landscape screen turns it back.
        NDGE.engine.pointerPressed(width - 5, 5);
        assertFalse(ScreenRenderer.landscape);
        // With offscreenImage null again, flushGraphics stops rotating the frame.
        assertNull(ScreenRenderer.offscreenImage);
        waitForScreenPixel(width / 2, 5, 0x404040);
    }

    @Test
    public void h_aKeyInLandscapeShowsTheScrollBar() throws Exception {
        NDGE.engine.keyPressed(Canvas.KEY_NUM0);
        // A frame painted while the screen turns leaves the landscape clip on the canvas.
        NDGE.engine.graphics.setClip(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
        press(Canvas.LEFT);
        // The bar's fill runs down its second column, which the quarter turn lays along a row.
        final int y = ScreenRenderer.screenWidth - 3;
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                for (int x = 0; x < ScreenRenderer.screenHeight; x++) {
                    // The bar fill is the rgb part of palette[5]; any column in that row may hold
                    // it.
                    if (screenPixel(x, y) == (ScreenRenderer.palette[5] & 0xFFFFFF)) {
                        return true;
                    }
                }
                return false;
            }
        });
        // Turns back to portrait for the next test.
        NDGE.engine.keyPressed(Canvas.KEY_NUM0);
    }

    @Test
    public void i_backSavesTheSettingsForTheNextStart() throws Exception {
        NDGE.engine.keyPressed(BootLoader.backKey);
        // The list's thread ends once the command has saved the settings and left.
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
                    for (StackTraceElement frame : stack) {
                        // The list's run frame on any thread means the list is still running.
                        if (frame.getClassName().equals("ScrollList") && frame.getMethodName().equals("run")) {
                            return false;
                        }
                    }
                }
                return true;
            }
        });
        int saved = ScreenRenderer.settings[1];
        // -1 as a marker, so only loadSettings can restore the saved value.
        ScreenRenderer.settings[1] = -1;
        ScreenRenderer.loadSettings();
        assertEquals(saved, ScreenRenderer.settings[1]);
    }
}
