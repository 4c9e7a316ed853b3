import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The full-screen canvas: runs the boot splash, then the settings list, and hands input to the
 * current screen.
 */
public final class GameEngine extends ScrollListener implements Runnable {

    private GameEventHandler screen;   //экран, получающий ввод

    public GameEngine() {
        setFullScreenMode(true);
        graphics = getGraphics();
        setScreen(new SplashScreen(this, graphics));
    }

    public final void start() {
        (new Thread(this)).start();
    }

    public final void setScreen(GameEventHandler handler) {
        screen = handler;
    }

    public final void run() {
        ((SplashScreen) screen).loadGame();
        applyVolume();
        ScrollList list = new ScrollList("Настройки", settingItems(), null, "Назад", false, this, graphics);
        list.setListener(this);
        list.layout(10, ScreenRenderer.screenWidth - 20, ScreenRenderer.screenHeight);
        setScreen(list);
        list.start();
    }

    /**
     * Gives a playing tune the stored volume; with no player (getPosition -1) there is nothing to set.
     */
    private static void applyVolume() {
        if (GameMedia.getPosition() >= 0) {
            GameMedia.setVolume(ScreenRenderer.settings[1]);
        }
    }

    private static String[] settingItems() {
        String[] items = new String[ScreenRenderer.settingLabels.length];
        for (int i = 0; i < items.length; i++) {
            items[i] = ScreenRenderer.settingLabels[i] + ScreenRenderer.settings[i];
        }
        return items;
    }

    final void onCommand(ScrollList list, int command, int index) {
        if (command == 2) {
            list.stop();
            ScreenRenderer.saveSettings();
            NDGE.midlet.destroyApp(true);
            return;
        }
        int[] settings = ScreenRenderer.settings;
        switch (index) {
            case 1:
            case 3:
                // Volume and light level go up by 10, and from 100 back to 0.
                settings[index] = settings[index] >= 100 ? 0 : settings[index] + 10;
                break;
            case 5:
                // Font size: 1 small, 2 medium, 3 large.
                settings[index] = settings[index] % 3 + 1;
                break;
            default:
                settings[index] = 1 - settings[index];
        }
        switch (index) {
            case 0:
                ScreenRenderer.soundOn = settings[0] == 1;
                if (ScreenRenderer.soundOn) {
                    GameMedia.loadSound("/snd/" + ScreenRenderer.musicName);
                    GameMedia.play();
                    applyVolume();
                } else {
                    GameMedia.close();
                }
                break;
            case 1:
                applyVolume();
                break;
            case 4:
                ScreenRenderer.palette[16] = settings[4];
                ScreenRenderer.loadBackground(ScreenRenderer.landscape);
                break;
            case 6:
                ScreenRenderer.transitionEffects = settings[6] == 1;
                break;
        }
        list.setItems(settingItems());
    }

    /**
     * In landscape the screens draw into ScreenRenderer.offscreenImage, which is turned a quarter
     * clockwise onto the whole screen, matching the touch mapping of the list.
     */
    public final void flushGraphics() {
        Image image = ScreenRenderer.offscreenImage;
        if (image != null) {
            graphics.setClip(0, 0, getWidth(), getHeight());
            graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_ROT90, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        super.flushGraphics();
    }

    protected final void keyPressed(int keyCode) {
        screen.onKey(keyCode);
    }

    protected final void keyRepeated(int keyCode) {
        // ScrollList replays a held key from onKeyRepeated until onKeyReleased clears it.
        screen.onKeyRepeated(keyCode);
    }

    protected final void keyReleased(int keyCode) {
        screen.onKeyReleased();
    }

    protected final void pointerPressed(int x, int y) {
        screen.onPointerPressed(x, y);
    }

    protected final void pointerDragged(int x, int y) {
        // ScrollList measures each drag step from the last point.
        screen.onPointerDragged(x, y);
    }

    protected final void pointerReleased(int x, int y) {
        screen.onPointerReleased();
    }

}
