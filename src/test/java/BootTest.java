/*
 * JUnit tests that run the emulated MIDlet from start through the sound prompt and the splash into
 * the settings list, checking static state at each step. The MIDlet boots once per JVM, so
 * NAME_ASCENDING order matters: later tests rely on what earlier ones left behind. For example, d
 * expects the splash that c reached by answering the prompt.
 */
import java.util.concurrent.Callable;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/** Start, boot, the sound prompt, the snowfall splash and the backlight. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BootTest {

    @Test
    public void a_startShowsTheEngineAndBootsToTheSoundPrompt() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(MessageScreen.class);
        // The engine canvas must be the Displayable on screen while the prompt shows.
        assertSame(NDGE.engine, NDGE.display.getCurrent());
        // The integrity checks passed: fadeInLogo returned and the version text was drawn.
        assertNull(ScreenRenderer.versionBytes);
    }

    @Test
    public void b_bootReadsTheSettingsTextAndTheFirstRunDefaults() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(MessageScreen.class);
        int[] palette = ScreenRenderer.palette;
        // Expected values follow the kind noted on each line: colours packed as rgb or argb, no
        // and yes as 0 and 1, and plain integers.
        assertEquals(0x141E3C, palette[0]);           // r,g,b
        assertEquals(0, palette[3]);                   // no
        assertEquals(0xFF3C5AA0, palette[7]);         // a,r,g,b
        assertEquals(10, palette[15]);                 // an integer
        assertEquals(1, palette[17]);                  // yes
        assertEquals("music.mid", ScreenRenderer.musicName);
        assertEquals("NDGE/3.4", ServerApi.userAgent);
        assertEquals(2, ScreenRenderer.dataBuffer[0]);
        // Seven settings in list order. Sound is still 0 because no test has answered the prompt
        // at this point in the run.
        assertArrayEquals(new int[] {0, 100, 1, 80, 1, 1, 1}, ScreenRenderer.settings);
        assertEquals("Гость", ScreenRenderer.userName);
        assertEquals(1, palette[16]);
        assertEquals(30, ScreenRenderer.topBarHeight);
        assertEquals(NDGE.engine.getWidth(), ScreenRenderer.screenWidth);
        // The emulator's platform string names neither Siemens nor Motorola, so BootLoader picks
        // the default -6 and -7.
        assertEquals(-6, BootLoader.okKey());
        assertEquals(-7, BootLoader.backKey);
    }

    @Test
    public void c_yesAtThePromptPlaysTheTune() throws Exception {
        Emulator.start();
        Emulator.waitForScreen(MessageScreen.class);
        NDGE.engine.keyPressed(BootLoader.okKey());
        Emulator.waitForScreen(SplashScreen.class);
        assertTrue(ScreenRenderer.soundOn);
        assertEquals(1, ScreenRenderer.settings[0]);
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return GameMedia.getPosition() >= 0;
            }
        });
    }

    @Test
    public void d_aKeyCutsTheSnowfallShort() throws Exception {
        Emulator.waitForScreen(SplashScreen.class);
        Thread.sleep(300);
        // The timer starts just before the key, so the 2000 ms bound measures only how fast the
        // splash reacts to input.
        long pressed = System.currentTimeMillis();
        NDGE.engine.keyPressed(-5);
        Emulator.waitForScreen(ScrollList.class);
        assertTrue(System.currentTimeMillis() - pressed < 2000);
    }

    @Test
    public void e_noAtThePromptStaysSilent() throws Exception {
        Emulator.boot();
        // Closing first leaves no player, so the -1 below can only mean the second boot did not
        // start one.
        GameMedia.close();
        Emulator.bootAgain(BootLoader.cancelKey());
        assertFalse(ScreenRenderer.soundOn);
        assertEquals(-1, GameMedia.getPosition());
    }

    @Test
    public void f_constantLightReappliesTheLevel() throws Exception {
        Emulator.boot();
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Level 80 is settings[3] as checked in test b; the call is looked for in the
                // console text that Emulator captures.
                return Emulator.output.toString().contains("DeviceControl.setLights(0, 80)");
            }
        });
    }

    @Test
    public void g_inputBeforeRunReachesTheEnginesSplash() throws Exception {
        Emulator.start();
        // A second engine that is never run still has its splash as the screen, and release events
        // reach it without replacing it.
        GameEngine engine = new GameEngine();
        engine.keyReleased(-6);
        engine.pointerReleased(0, 0);
        assertTrue(Emulator.field(engine, "screen") instanceof SplashScreen);
    }
}
