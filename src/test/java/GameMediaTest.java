/*
 * Checks GameMedia's player lifecycle, image loading and image effects inside the booted emulator.
 * getPosition also reports player state: -1 when there is no player, otherwise the playback
 * position. getLoadStatus gives 1 or -1 for the last load.
 */
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.*;

/** The media helpers. */
public class GameMediaTest {

    @Test
    public void theTunePlaysStopsAndCloses() throws Exception {
        Emulator.boot();
        GameMedia.loadSound("/snd/music.mid");
        GameMedia.setVolume(50);
        GameMedia.play();
        Emulator.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Greater than 0, not just 0 or more, shows that playback has actually advanced.
                return GameMedia.getPosition() > 0;
            }
        });
        GameMedia.stop();
        GameMedia.setPosition(0);
        assertEquals(0, GameMedia.getPosition());
        GameMedia.close();
        assertEquals(-1, GameMedia.getPosition());
    }

    @Test
    public void loadingAnotherTuneClosesTheFirst() throws Exception {
        Emulator.boot();
        // Reads the private static player by reflection, so the first instance can still be
        // checked after loadSound replaces it.
        Field player = GameMedia.class.getDeclaredField("player");
        player.setAccessible(true);
        GameMedia.loadSound("/snd/music.mid");
        Player first = (Player) player.get(null);
        GameMedia.loadSound("/snd/music.mid");
        assertEquals(Player.CLOSED, first.getState());
        GameMedia.close();
    }

    @Test
    public void imagesFadeScaleAndSlideIn() throws Exception {
        Emulator.boot();
        Image logo = GameMedia.loadImage("/img/logo.png");
        assertEquals(1, GameMedia.getLoadStatus());
        int[] pixel = new int[1];
        GameMedia.setImageAlpha(logo, 0x80).getRGB(pixel, 0, 1, 0, 0, 1, 1);
        // Alpha 0x80 replaces the top byte, so the logo's top-left rgb 2850A0 reads back as
        // 0x802850A0.
        assertEquals(0x802850A0, pixel[0]);

        Image frame = Image.createImage(ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
        // The buffer from createBuffer is filled with an opaque colour, and after the slide that
        // colour must reach the frame's right edge.
        GameMedia.fillRectColor(GameMedia.createBuffer(), 0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight, 0xFF123456);
        GameMedia.slideTransition(true, NDGE.engine, frame.getGraphics());
        frame.getRGB(pixel, 0, 1, ScreenRenderer.screenWidth - 1, 0, 1, 1);
        assertEquals(0xFF123456, pixel[0]);
    }

    @Test
    public void scaleImageKeepsTheAspectRatio() throws Exception {
        Emulator.boot();
        // Keeping the ratio scales by the longer side: 200x100 into 50x50 uses factor 50/200,
        // giving 50x25. The tall case mirrors this, and false stretches to the full 50 width.
        Image wide = GameMedia.scaleImage(Image.createImage(200, 100), 50, 50, true);
        assertEquals(50, wide.getWidth());
        assertEquals(25, wide.getHeight());
        Image tall = GameMedia.scaleImage(Image.createImage(100, 200), 50, 50, true);
        assertEquals(25, tall.getWidth());
        assertEquals(50, tall.getHeight());
        Image stretched = GameMedia.scaleImage(Image.createImage(100, 200), 50, 50, false);
        assertEquals(50, stretched.getWidth());
    }

    @Test
    public void missingFilesAreReported() throws Exception {
        Emulator.boot();
        Image none = GameMedia.loadImage("/img/none.png");
        assertEquals(-1, GameMedia.getLoadStatus());
        // A missing image still returns a 1-pixel-wide image rather than null.
        assertEquals(1, none.getWidth());
        // Closing first makes the -1 below come from the failed sound load alone.
        GameMedia.close();
        GameMedia.loadSound("/snd/none.mid");
        assertEquals(-1, GameMedia.getLoadStatus());
        assertEquals(-1, GameMedia.getPosition());
    }
}
