/*
 * A selectable, scrolling list of text rows with an optional image above it, run by its own
 * thread. Key and pointer handlers mostly record intent in fields (scrollDirection, command,
 * pendingAction) or adjust the drag offsets, and run(), started by start(), consumes them. It
 * moves the selection with a slide animation, repaints, scrolls selected text that is too wide,
 * and reports fire and back to the listener with the selected index. layout must run before start
 * or paint, since it sets the geometry, and tooWide stays null until then.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class ScrollList implements GameEventHandler, Runnable {
    private boolean animating;
    private boolean hasImage;
    private GameCanvas canvas;
    private Graphics graphics;
    private String title;
    private String[] items;
    private int selectedIndex;
    private String footer;
    /**
     * Vertical shift of the selection highlight during a slide animation; 0 at rest.
     */
    private int slideOffset;
    /**
     * Vertical shift of all item text while the view itself scrolls; 0 at rest.
     */
    private int slideY;
    /**
     * Extra pixels scrolled past firstRow by dragging, which is the part of the scroll smaller
     * than a whole row in the normal case.
     */
    private int pixelOffset;
    private int x;
    private int y;
    private int width;
    private int viewHeight;
    private int contentHeight;
    private boolean scrollable;
    private int visibleRows;
    private boolean[] tooWide;
    private boolean running;
    /**
     * 1 for fire, 2 for back; run() hands it to the listener and clears it.
     */
    private int command;
    private ScrollListener listener;
    private Image image;
    /**
     * Millisecond clock cut to int; the scroll bar is drawn only within 1000 ms of this. The
     * subtraction still gives the right difference across int wraparound for short spans.
     */
    private int lastInputTime;
    private boolean noScroll;
    /**
     * Key code of a key being held down, or 0.
     */
    private int pendingAction;
    /**
     * Last pointer y in portrait coordinates; each drag step is measured from it.
     */
    private int pointerY;
    /**
     * Index of the top visible row; moveUp, moveDown and dragging keep the selection within the
     * visible rows.
     */
    private int firstRow;
    /**
     * Left x of the scrolling selected text; it moves by marqueeStep per run() pass and pauses at
     * each end while marqueeHold is set.
     */
    private int marqueeX;
    private int marqueeTime;
    private int marqueeStep;
    private int marqueeWidth;
    private boolean marqueeHold;
    /**
     * 1 means move up, 2 means move down, 0 means no move; set by onKey and consumed by run().
     */
    private int scrollDirection;

    public ScrollList(String listTitle, String[] itemList, Image img, String itemsFooter, boolean fixed, GameCanvas canvas, Graphics graphics) {
        this.title = ScreenRenderer.truncateText(listTitle);
        this.items = itemList;
        this.image = img;
        this.footer = itemsFooter;
        this.canvas = canvas;
        this.graphics = graphics;
        this.noScroll = fixed;
        this.hasImage = (this.image != null);
        // Each row is itemHeight pixels tall, so 5 items at 20 px give 100.
        this.contentHeight = itemList.length * ScreenRenderer.itemHeight;
        this.selectedIndex = 0;
        this.firstRow = 0;
        
        reset();
    }

    /**
     * Clears pointer, scroll, slide and pending input state.
     */
    private void reset() {
        this.pointerY = 0;
        this.slideY = this.pixelOffset = 0;
        this.scrollDirection = 0;
        this.command = 0;
        this.slideY = 0;
        this.slideOffset = 0;
        this.pendingAction = 0;
    }
    
    /**
     * Start text scroll animation from the beginning.
     */
    private void resetMarquee() {
        // Text starts 4 px inside the left edge and, after a 1000 ms hold, moves left 2 px per
        // pass.
        marqueeTime = (int)System.currentTimeMillis();
        marqueeX = x + 4;
        marqueeStep = -2;
        marqueeWidth = ScreenRenderer.plainFont.stringWidth(items[selectedIndex]);
        marqueeHold = true;
    }
    
    /**
     * Marks items whose text is wider than the list, so they are drawn left-aligned and scrolled when selected.
     */
    private void computeOverflow() {
        // Leaves 4 px of padding on each side, matching the clip of x+4 and width-8 used when text
        // is drawn.
        int end = items.length, maxTextWidth = width - 8;
        this.tooWide = new boolean[end];
        for (int i = 0; i < end; ++i) {
            tooWide[i] = ScreenRenderer.plainFont.stringWidth(items[i]) > maxTextWidth;
        }
    }
    
    public final void start() {
        running = true;
        animating = true;
        resetMarquee();
        (new Thread(this)).start();
    }
    
    public final void stop() {
        running = false;
    }
    
    /**
     * Set up proper drawing width and position for this screen.
     */
    public final void layout(int posX, int listWidth, int screenHeight) {
        x = 10;
        width = listWidth;
        
        // no image
        if (!hasImage) {
            // center it, content fits and scrolling is allowed
            if (contentHeight < screenHeight - (ScreenRenderer.topBarHeight + ScreenRenderer.bottomBarHeight) && !noScroll) {
                // Example: screenHeight 320, bars of 30 each and content of 100 fit in 260, so y =
                // 160 - 50 = 110 and viewHeight = 100.
                y = screenHeight / 2 - contentHeight / 2;
                viewHeight = contentHeight;
            }
            // scroll, because it might have to
            else {
                // The list starts under the top bar and fills the space between the bars; a fixed
                // list that is shorter than this space shrinks the view to its content, so it does
                // not scroll.
                y = ScreenRenderer.topBarHeight;
                viewHeight = screenHeight - (ScreenRenderer.topBarHeight + ScreenRenderer.bottomBarHeight);
                if (noScroll && contentHeight < viewHeight) {
                    viewHeight = contentHeight;
                }
            }
        }
        // with an image
        else {
            // shrink it so that at least one row fits below it
            if (screenHeight - 
                        (ScreenRenderer.topBarHeight
                        + ScreenRenderer.bottomBarHeight
                        + image.getHeight()
                        + ScreenRenderer.rowHeight)
                    < ScreenRenderer.itemHeight)
            {
                // The target height is what remains after both bars, the gap row and one item.
                image = GameMedia.scaleImage(
                    image,
                    ScreenRenderer.screenWidth,
                    screenHeight - (ScreenRenderer.topBarHeight + ScreenRenderer.bottomBarHeight + ScreenRenderer.rowHeight + ScreenRenderer.itemHeight),
                    true);
            }
            
            // show menu under image, content is too large
            if (contentHeight >= screenHeight - (ScreenRenderer.topBarHeight + ScreenRenderer.bottomBarHeight + image.getHeight() + ScreenRenderer.rowHeight)) {
                // The list starts below the image plus a rowHeight gap and takes all the remaining
                // height.
                y = ScreenRenderer.topBarHeight + image.getHeight() + ScreenRenderer.rowHeight;
                viewHeight = screenHeight - (ScreenRenderer.topBarHeight + ScreenRenderer.bottomBarHeight + image.getHeight() + ScreenRenderer.rowHeight);
            }
            // center it
            else {
                // Centres the content within the space below the image and its gap.
                y = ScreenRenderer.topBarHeight + image.getHeight() + ScreenRenderer.rowHeight + ((screenHeight - (ScreenRenderer.topBarHeight + ScreenRenderer.bottomBarHeight + image.getHeight() + ScreenRenderer.rowHeight)) / 2 - contentHeight / 2);
                viewHeight = contentHeight;
            }
        }
        // Rounds down, so a partial row at the bottom is not counted; for example, a viewHeight of
        // 250 with an itemHeight of 20 gives 12.
        visibleRows = viewHeight / ScreenRenderer.itemHeight;
        scrollable = (contentHeight > viewHeight);
        // Needs the width set above, so it must follow the width assignment.
        computeOverflow();
        
        // configure and show scroll bar
        if (scrollable) {
            ProgressBar.setupBar(ScreenRenderer.screenWidth - 4, y, viewHeight, visibleRows, visibleRows, items.length);
            // Makes the scroll bar show for a second after layout.
            lastInputTime = (int)System.currentTimeMillis();
        }
    }
    
    public final void refresh() {
        // Replays the selection from the top so that firstRow is recomputed for the geometry just
        // produced by layout.
        selectIndex(selectedIndex);
        title = ScreenRenderer.truncateText(title);
        reset();
    }
    
    /**
     * Set selection without animation.
     */
    public final void selectIndex(int newIndex) {
        // Steps down with moveDown so firstRow follows the same rule. Example: itemHeight 20,
        // viewHeight 100 and newIndex 7 give firstRow 1, 2, 3 at selections 5, 6, 7. An index past
        // the end wraps back to 0.
        firstRow = 0;
        selectedIndex = 0;
        for (int i = 0; i < newIndex; ++i) {
            moveDown();
        }
    }
    
    private void moveUp() {
        // not first item
        if (selectedIndex > 0) {
            --selectedIndex;
            
            // scroll
            if (selectedIndex == firstRow - 1 && contentHeight > viewHeight) {
                --firstRow;
            }
        }
        // first item: wrap around to bottom of list
        else {
            selectedIndex = items.length - 1;
            if (contentHeight > viewHeight) {
                // Shows the last visibleRows rows; for example, 12 items with 5 visible give
                // firstRow 7.
                firstRow = items.length - 1 - (visibleRows - 1);
            }
        }
    }
    
    private void moveDown() {
        // not last item
        if (selectedIndex < items.length - 1) {
            ++selectedIndex;
            
            // scroll
            if (contentHeight > viewHeight && (selectedIndex - firstRow) * ScreenRenderer.itemHeight + ScreenRenderer.itemHeight > viewHeight) {
                ++firstRow;
            }
        }
        // last item: wrap around to top of list
        else {
            firstRow = 0; 
            selectedIndex = 0;
        }
    }
    
    /**
     * Slide 3 items (old selection, old other, new selection).
     */
    private void animateScroll(boolean shift, boolean scrollView) {
        // itemHeight must be at least 3 so the step stays positive.
        final int stepSize = ScreenRenderer.itemHeight / 3;
        // Screen top of the selected row before the move.
        int itemY = y - pixelOffset + ((selectedIndex - firstRow) * ScreenRenderer.itemHeight);
        // When shift is true the move is down, and the row selectedIndex+dir becomes selected.
        // Callers animate only when that neighbour exists.
        final int dir = shift ? 1 : -1;
        // Centres text of height rowHeight within a row; for example, 20 and 12 give 4.
        final int margin = (ScreenRenderer.itemHeight / 2 - (ScreenRenderer.rowHeight / 2));
        
        int distance, clipX, cx = x + width / 2, clipY;
        if (!scrollView) {
            // Clips to two rows: the selected row and its neighbour below when moving down, or
            // above when moving up.
            graphics.setClip(x + 4, itemY - (shift ? 0 : ScreenRenderer.itemHeight), width - 8, ScreenRenderer.itemHeight << 1);
        }
        
        // move one third of a row per frame
        for (distance = 0; distance < ScreenRenderer.itemHeight; distance += stepSize) {
            if (distance > ScreenRenderer.itemHeight) {
                distance = ScreenRenderer.itemHeight;
            }
            // snap
            if (scrollView) {
                // The highlight stays still while all text shifts, so the whole list is repainted
                // each frame.
                slideY = shift ? -distance : distance;
                paint(graphics);
            }
            // slide
            else {
                slideOffset = shift ? distance : -distance;
                clipX = graphics.getClipX();
                clipY = graphics.getClipY();
                graphics.setClip(clipX - 4, clipY, graphics.getClipWidth() + 8, graphics.getClipHeight());
                
                ScreenRenderer.drawBackground(graphics);
                ScreenRenderer.drawListScreen(title, footer, contentHeight, viewHeight, visibleRows, firstRow + (pixelOffset == 0 ? 0 : 1), graphics);
                drawSelection(graphics);
                
                // draw both item texts over selection
                graphics.setClip(graphics.getClipX()+4, graphics.getClipY(), graphics.getClipWidth()-8, graphics.getClipHeight());
                graphics.setColor(ScreenRenderer.palette[1]);
                graphics.drawString(items[selectedIndex], this.tooWide[selectedIndex] ? this.x+4 : cx, itemY + margin, this.tooWide[selectedIndex] ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
                graphics.drawString(items[selectedIndex + dir], this.tooWide[selectedIndex + dir] ? this.x+4 : cx, itemY + dir * ScreenRenderer.itemHeight + margin, this.tooWide[selectedIndex + dir] ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
            }
            
            // Each frame must be flushed to appear, because this loop runs on the list thread and
            // not in a paint callback.
            canvas.flushGraphics();
        }
        
        // reset
        graphics.setClip(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
        // Clearing these keeps the next paint at the resting position.
        scrollDirection = 0;
        slideY = 0;
        slideOffset = 0;
    }
    
    /**
     * Returns the text of the selected item.
     */
    public final String getSelectedItem() {
        return this.items[selectedIndex];
    }
    
    public final void setListener(ScrollListener sl) {
        this.listener = sl;
    }
    
    public final void setItems(String[] newItems) {
        // Recomputes the overflow flags and restarts the scrolling text for the new strings, using
        // the width set by layout.
        this.items = newItems;
        computeOverflow();
        resetMarquee();
    }
    
    private void drawSelection(Graphics g) {
        g.setColor(ScreenRenderer.palette[7]);
        // The rounded highlight sits at the selected row, shifted by the drag offset and by any
        // slide in progress; palette[15] is used as the corner arc size.
        g.fillRoundRect(x, y - pixelOffset + ((selectedIndex - firstRow) * ScreenRenderer.itemHeight) + slideOffset, width, ScreenRenderer.itemHeight,
            ScreenRenderer.palette[15], ScreenRenderer.palette[15]);
        g.setColor(ScreenRenderer.palette[8]);
        g.drawRoundRect(x, y - pixelOffset + ((selectedIndex - firstRow) * ScreenRenderer.itemHeight) + slideOffset, width - 1, ScreenRenderer.itemHeight - 1,
            ScreenRenderer.palette[15], ScreenRenderer.palette[15]);
    }
    
    public final void paint(Graphics g) {
        ScreenRenderer.drawBackground(g);
        ScreenRenderer.drawListScreen(this.title, this.footer, this.contentHeight, this.viewHeight, this.visibleRows,
            this.firstRow + (this.pixelOffset == 0 ? 0 : 1), g);
        
        g.setClip(this.x, this.y, this.width, this.viewHeight);
        drawSelection(g);
        
        // draw item text
        int row, cx = this.x + this.width / 2, itemY = this.firstRow > 0 ? this.y + slideY - this.pixelOffset - ScreenRenderer.itemHeight : this.y + slideY - this.pixelOffset;
        final int margin = (ScreenRenderer.itemHeight / 2 - (ScreenRenderer.rowHeight / 2));
        g.setColor(ScreenRenderer.palette[1]);
        g.setClip(this.x+4, this.y, this.width-8, this.viewHeight);
        for (row = this.firstRow > 0 ? this.firstRow - 1 : this.firstRow; row < this.items.length; ++row) {
            if (row == this.selectedIndex) {
                // draw selected item
                g.setColor(ScreenRenderer.palette[2]);
                g.drawString(items[row], this.tooWide[row] ? this.x+4 : cx, itemY + margin, this.tooWide[row] ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
                g.setColor(ScreenRenderer.palette[1]);
            }
            else {
                // draw other item
                g.drawString(items[row], this.tooWide[row] ? this.x+4 : cx, itemY + margin, this.tooWide[row] ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
            }
            
            itemY += ScreenRenderer.itemHeight;
            // Stops after the first row that starts below the view; the clip hides the part of a
            // row that hangs over the edge.
            if (itemY > this.y + this.viewHeight) {
                break;
            }
        }
        
        g.setClip(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
        
        // draw image
        if (this.hasImage) {
            g.drawImage(this.image, this.x + this.width / 2, ScreenRenderer.topBarHeight + (this.image.getHeight() / 2) + ScreenRenderer.rowHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // draw scroll bar
        if (scrollable && (int)System.currentTimeMillis() - lastInputTime < 1000) {
            ProgressBar.draw(g);
        }
    }
    
    public final void onKey(int keyCode) {
        // In landscape the screen is rotated, so LEFT and RIGHT take the roles of DOWN and UP, and
        // the other pair does nothing.
        final int key = canvas.getGameAction(keyCode);
        switch (key) {
            case Canvas.UP:
                if (!ScreenRenderer.landscape) {
                    scrollDirection = 1;
                }
                break;
            case Canvas.DOWN:
                if (!ScreenRenderer.landscape) {
                    scrollDirection = 2;
                }
                break;
            case Canvas.LEFT:
                if (ScreenRenderer.landscape) {
                    scrollDirection = 2;
                }
                break;
            case Canvas.RIGHT:
                if (ScreenRenderer.landscape) {
                    scrollDirection = 1;
                }
                break;
            case Canvas.FIRE:
                command = 1;
                break;
            default:
                if (keyCode == BootLoader.backKey) {
                    command = 2;
                }
                else if (keyCode == Canvas.KEY_NUM0 && !noScroll) {
                    // Rotation: painting is paused so run() does not draw while the geometry is
                    // rebuilt. The list is laid out again with a 10 px margin on each side and its
                    // selection is replayed. Drawing then goes to the offscreen buffer in
                    // landscape, or back to the listener's graphics in portrait.
                    animating = false;
                    ScreenRenderer.rotateScreen();
                    this.layout(10, ScreenRenderer.screenWidth - 20, ScreenRenderer.screenHeight);
                    this.refresh();
                    if (ScreenRenderer.landscape) {
                        this.graphics = ScreenRenderer.offscreenGraphics;
                    } else {
                        this.graphics = listener.graphics;
                    }
                    animating = true;
                }
                break;
        }
        
        if (scrollable) {
            // Any key keeps the scroll bar visible for another second.
            lastInputTime = (int)System.currentTimeMillis();
        }
    }
    
    public final void onKeyReleased() {
        // Releasing the key ends the repeat that run() is replaying.
        pendingAction = 0;
    }
    
    public final void onKeyRepeated(int keyCode) {
        // While this is non-zero, run() replays the key each pass without animation. It stops at
        // the first or last item, or when onKeyReleased() clears it.
        pendingAction = keyCode;
    }
    
    public final void onPointerPressed(int x, int y) {
        // Stored in portrait coordinates, so later drag deltas compare like with like.
        pointerY = ScreenRenderer.landscape ? ScreenRenderer.screenHeight - x : y;
        // Zone 2 forwards the cancel key code to onKey, zone 3 forwards the rotate key, and zone 0
        // is the list area.
        switch (ScreenRenderer.touchZone(ScreenRenderer.landscape ? y : x, pointerY)) {
            case 2:
                onKey(BootLoader.cancelKey());
                break;
            case 3:
                onKey(Canvas.KEY_NUM0);
                break;
            case 0:
                // inside touched row?
                int ptrX = ScreenRenderer.landscape ? y : x, ptrY = pointerY;
                boolean hitRow = false;
                // Strict comparisons, so a touch exactly on the list edge is ignored.
                if (ptrX > this.x && ptrX < this.x + this.width) {
                    if (ptrY > this.y && ptrY < this.y + this.viewHeight) {
                        // touched already-selected row?
                        int selY = this.y - this.pixelOffset + ((this.selectedIndex - this.firstRow) * ScreenRenderer.itemHeight);
                        if (ptrY > selY && ptrY < selY + ScreenRenderer.itemHeight) {
                            hitRow = true;
                        }
                        else {
                            // Tapping another row selects it directly, without animation. Example:
                            // y 100, pixelOffset 0, itemHeight 20, firstRow 3 and ptrY 150 give
                            // 50/20 + 3 = 5. A second tap on that row then counts as fire.
                            this.selectedIndex = ((ptrY - (this.y - this.pixelOffset)) / ScreenRenderer.itemHeight) + this.firstRow;
                        }
                    }
                }
                
                if (hitRow) {
                    // Passes the fire key code through onKey, where getGameAction maps it back to
                    // FIRE and sets command to 1.
                    onKey(canvas.getKeyCode(Canvas.FIRE));
                }
                break;
            default:
                break;
        }
        
        if (scrollable) {
            lastInputTime = (int)System.currentTimeMillis();
        }
        // The selection may have changed, so the scrolling text restarts from its start.
        resetMarquee();
    }
    
    public final void onPointerReleased() {
        pointerY = 0;
    }
    
    public final void onPointerDragged(int x, int y) {
        final int touchY = ScreenRenderer.landscape ? ScreenRenderer.screenHeight - x : y;
        // Dragging scrolls the view by pixels without changing the selection. The position is held
        // as a pixel distance from the top, then split into firstRow and pixelOffset. Example:
        // itemHeight 20, firstRow 2, pixelOffset 5 and a drag of 30 give 75, which makes firstRow
        // 3 and pixelOffset 15.
        if (contentHeight > viewHeight) {
            if (touchY < pointerY) {
                // scroll down
                int nextItemY = firstRow * ScreenRenderer.itemHeight
                    + pixelOffset
                    + (pointerY - touchY);
                if (nextItemY + viewHeight >= contentHeight) {
                    // Clamps at the bottom so the last row ends at the bottom of the view.
                    // Example: 12 items, 5 visible rows, itemHeight 20 and viewHeight 110 give
                    // firstRow 6 and pixelOffset 120 - 110 = 10.
                    firstRow = items.length - visibleRows - 1;
                    pixelOffset = (items.length - firstRow) * ScreenRenderer.itemHeight - viewHeight;
                } else {
                    firstRow = nextItemY / ScreenRenderer.itemHeight;
                    pixelOffset = nextItemY - firstRow * ScreenRenderer.itemHeight;
                }
            }
            else if (touchY > pointerY) {
                // scroll up
                int nextItemY = firstRow * ScreenRenderer.itemHeight
                    + pixelOffset
                    - (touchY - pointerY);
                if (nextItemY <= 0) {
                    // Clamps at the top.
                    firstRow = pixelOffset = 0;
                } else {
                    firstRow = nextItemY / ScreenRenderer.itemHeight;
                    pixelOffset = nextItemY - firstRow * ScreenRenderer.itemHeight;
                }
            }
            
            if (scrollable) {
                lastInputTime = (int)System.currentTimeMillis();
            }
        }
        
        // The next drag step is measured from this point.
        pointerY = touchY;
        resetMarquee();
    }
    
    public final void run() {
        try {
            while (running) {
                // stop scrolling?
                if (pendingAction != 0) {
                    // top or bottom item selected, stop scrolling
                    if (selectedIndex == 0 || selectedIndex == items.length - 1) {
                        scrollDirection = 0;
                        pendingAction = 0;
                    }
                    else {
                        // onKey sets scrollDirection, which is handled below in the same pass;
                        // there is no animation because pendingAction is non-zero.
                        onKey(pendingAction);
                    }
                }
                
                switch (scrollDirection) {
                    case 1:
                        // scroll up
                        scrollDirection = 0;
                        // Moving up from the first item wraps to the last by stepping down
                        // items.length-1 times and painting each step, so the list visibly runs to
                        // the bottom; for example, 5 items give 4 steps.
                        if (selectedIndex == 0) {
                            for (int i = 0; i < items.length - 1; ++i) {
                                if (scrollDirection != 0) {
                                    scrollDirection = 0;
                                    break;
                                }
                                if (scrollable) {
                                    lastInputTime = (int)System.currentTimeMillis();
                                }
                                
                                // show next item down as if it slid there
                                moveDown();
                                paint(graphics);
                                canvas.flushGraphics();
                            }
                        }
                        else {
                            // animate only when no action is pending
                            if (pendingAction == 0) {
                                // The view scrolls when the selection is the top visible row;
                                // otherwise the highlight slides. The animation runs before moveUp
                                // because it draws from the old indexes.
                                animateScroll(false, selectedIndex == firstRow);
                            }
                            moveUp();
                        }
                        resetMarquee();
                        break;
                        
                    case 2:
                        // scroll down
                        scrollDirection = 0;
                        if (selectedIndex == this.items.length - 1) {
                            // Moving down from the last item wraps to the first by stepping up,
                            // painting each step, and stops early if a new direction key arrives.
                            for (int i = 0; i < this.items.length - 1; ++ i) {
                                if (scrollDirection != 0) {
                                    scrollDirection = 0;
                                    break;
                                }
                                if (scrollable) {
                                    lastInputTime = (int)System.currentTimeMillis();
                                }
                                
                                // show next item up as if it slid there
                                moveUp();
                                paint(graphics);
                                canvas.flushGraphics();
                            }
                        }
                        else {
                            // animate only when no action is pending
                            if (pendingAction == 0) {
                                // The view scrolls when the row below the selection would not fit,
                                // which is the same test moveDown uses to increase firstRow.
                                animateScroll(true, (selectedIndex - firstRow) * ScreenRenderer.itemHeight + (ScreenRenderer.itemHeight << 1) > viewHeight);
                            }
                            moveDown();
                        }
                        resetMarquee();
                        break;
                }

                // This is false during rotation, so no frame is drawn while the layout changes.
                if (animating) {
                    paint(graphics);
                    // animate text scroll
                    if (tooWide[selectedIndex] && pendingAction == 0) {
                        if (marqueeHold && (int)System.currentTimeMillis() - marqueeTime > 1000) {
                            marqueeHold = false;
                        }
                        if (!marqueeHold) {
                            marqueeX += marqueeStep;
                            // right edge of text too far left?
                            if (marqueeX + marqueeWidth < x + width - 4) {
                                marqueeX = x + width - 4 - marqueeWidth;
                                marqueeHold = true;
                                marqueeStep = -marqueeStep;
                                marqueeTime = (int)System.currentTimeMillis();
                            }
                            // left edge of text too far right?
                            else if (marqueeX > x + 4) {
                                marqueeX = x + 4;
                                marqueeHold = true;
                                marqueeStep = -marqueeStep;
                                marqueeTime = (int)System.currentTimeMillis();
                            }
                        }
                        graphics.setClip(x+4, y, width-8, viewHeight);
                        drawSelection(graphics);
                        graphics.setColor(ScreenRenderer.palette[2]);
                        graphics.drawString(items[selectedIndex], marqueeX, y - pixelOffset + ((selectedIndex - firstRow) * ScreenRenderer.itemHeight) + (ScreenRenderer.itemHeight / 2 - (ScreenRenderer.rowHeight / 2)), Graphics.TOP | Graphics.LEFT);
                        graphics.setClip(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
                    }
                    canvas.flushGraphics();
                }
                if (command != 0) {
                    // The command is delivered on this thread with the current selection, then
                    // cleared so it fires once.
                    listener.onCommand(this, command, selectedIndex);
                    command = 0;
                }
                // A 1 ms pause between passes keeps the loop from spinning without a break.
                Thread.sleep(1);
            }
        }
        catch (InterruptedException ex) {
        }
    }
}
