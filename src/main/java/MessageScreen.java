/*
 * Shows a message in a confirm dialog and records the user's answer: 1 for OK and 2 for cancel,
 * set by a key press or a touch zone. paint draws either the shared backdrop or a black fill, then
 * the dialog; repaint draws onto the Graphics given at construction. A caller blocks in
 * waitForResult until one of the input handlers changes result.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class MessageScreen implements GameEventHandler {
    private boolean useBackdrop;
    /**
     * Stays 0 until answered; volatile so the polling loop in waitForResult sees a write made by
     * the input thread.
     */
    private volatile int result;
    private String message;
    private Graphics graphics;

    public MessageScreen(String message, boolean useBackdrop, GameCanvas canvas, Graphics graphics) {
        this.useBackdrop = useBackdrop;
        this.message = message;
        this.result = 0;
        this.graphics = graphics;
    }
    
    public final int getResult() {
        return this.result;
    }
    
    public final void waitForResult() {
        try {
            // Polls every 20 ms; an interrupt also ends the wait, leaving result at 0.
            while (result == 0) {
                Thread.sleep(20);
            }
        }
        catch (InterruptedException ex) {
        }
    }
    
    public final void paint(Graphics g) {
        g.setClip(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
        g.setFont(ScreenRenderer.plainFont);
        if (useBackdrop) {
            ScreenRenderer.drawBackground(g);
        }
        else {
            g.setColor(0, 0, 0);
            g.fillRect(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
        }
        ScreenRenderer.drawConfirmDialog(message, g);
    }
    
    public final void repaint() {
        paint(graphics);
    }
    
    public final void onKeyReleased() {
    }

    public final void onKey(int keyCode) {
        if (keyCode == BootLoader.okKey()) {
            result = 1;
        }
        else if (keyCode == BootLoader.cancelKey()) {
            result = 2;
        }
    }
    
    public final void onKeyRepeated(int keyCode) {
    }
    
    public final void onPointerReleased() {
    }
    
    public final void onPointerPressed(int x, int y) {
        // In landscape the axes are swapped: screen y comes from screenHeight minus x, and the x
        // passed to touchZone is the raw y. Zones other than 1 and 2 leave result unchanged.
        final int touchY = ScreenRenderer.landscape ? ScreenRenderer.screenHeight - x : y,
            action = ScreenRenderer.touchZone(ScreenRenderer.landscape ? y : x, touchY);
        if (action == 1) {
            result = 1;
        }
        else if (action == 2) {
            result = 2;
        }
    }
    
    public final void onPointerDragged(int x, int y) {
    }
}
