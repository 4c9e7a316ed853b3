import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Receives the commands of a ScrollList. The listener is the canvas that owns the screen's
 * Graphics, which a list draws into again when it turns back to portrait.
 */
public abstract class ScrollListener extends GameCanvas {

    public Graphics graphics;

    protected ScrollListener() {
        super(false);
    }

    /**
     * command 1 selects item index, command 2 leaves the list.
     */
    abstract void onCommand(ScrollList list, int command, int index);

}
