/*
 * Holds the app's shared display state in static fields and draws the common screen chrome:
 * background, top and bottom soft-key bars with their labels, and a clock. Settings and a list of
 * liked entries live in the MIDP record stores "NDGE_Settings" and "NDGE_Like". Each store is
 * rewritten whole by deleting it and adding records in a fixed order, and the loaders read them
 * back by record id. Layout depends on screenWidth, screenHeight and the bar heights set by
 * loadSoftKeys, so that must run before drawing or hit-testing; rotateScreen swaps the dimensions
 * and reloads both images itself. touchZone returns the same slot numbers that drawSoftKeyLabels
 * lays out, so the two must change together.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public final class ScreenRenderer
{
    public static Font plainFont;
    public static Font textFont;
    public static Font labelFont;
    public static int screenWidth;
    public static int screenHeight;
    public static int rowHeight;
    public static int textRowHeight;
    public static int itemHeight;
    public static boolean landscape;
    public static boolean soundOn;
    public static boolean transitionEffects;
    /**
     * Set only by loadSoftKeys from the final top bar image height; touchZone and the label
     * positions both read it.
     */
    public static int topBarHeight;
    public static int bottomBarHeight;
    /**
     * Not read or written anywhere in this class.
     */
    public static byte[] dataBuffer;
    public static byte[] keyMask = new byte[] { 0, 0, 0, 0 }; // подставьте настоящий ключ
    public static byte[] storagePathBytes = new byte[] { 47, 115, 121, 115, 47, 115, 121, 115, 46, 100, 97, 116 };
    /**
     * Indexes used here: 0 background fill, 1 dialog message, 4 soft-key labels, 9 and 10 clock
     * face and shadow, 16 background-image switch.
     */
    public static int[] palette;
    private static Calendar clock;
    public static Image backgroundImage;
    private static Image topSoftKeyImage;
    private static Image bottomSoftKeyImage;
    /**
     * Non-null only while landscape is true; rotateScreen creates it and drops it.
     */
    public static Image offscreenImage;
    public static String musicName;
    public static String userName;
    public static String statusText;
    public static Graphics offscreenGraphics;
    /**
     * Seven labels; the persisted values are settings[1] to settings[6], and record 7 holds the
     * user name instead.
     */
    public static final String[] settingLabels;
    /**
     * Never allocated in this class, so it must already have at least seven slots before
     * loadSettings or saveSettings runs.
     */
    public static int[] settings;

    public static byte[] versionBytes = new byte[] { 118, 32, 51, 46, 52 };
    public static byte flags = 15;
    public static boolean rotated;

    static
    {
        settingLabels = new String[] { "Звук: ", "Громкость: ", "Постоянная подсветка: ", "Яркость подсветки: ", "Фоновое изображение: ", "Размер Шрифта в тексте: ", "Эффекты перехода: " };
    }

    /**
     * Reads records 1 to 7 by id, matching the order saveSettings adds them. A missing store gives
     * the defaults shown, while any other failure is swallowed and leaves whatever values were
     * already read.
     */
    public static void loadSettings()
    {
        RecordStore store = null;
        try
        {
            try
            {
                store = RecordStore.openRecordStore("NDGE_Settings", false);
                settings[1] = Integer.parseInt(new String(store.getRecord(1)));
                settings[2] = Integer.parseInt(new String(store.getRecord(2)));
                settings[3] = Integer.parseInt(new String(store.getRecord(3)));
                settings[4] = Integer.parseInt(new String(store.getRecord(4)));
                settings[5] = Integer.parseInt(new String(store.getRecord(5)));
                settings[6] = Integer.parseInt(new String(store.getRecord(6)));
                // Decoded with mode 1, the same mode saveSettings encodes with.
                userName = TextCodec.decodeText(new String(store.getRecord(7)), 1);
            }
            catch (RecordStoreNotFoundException notFound)
            {
                settings[1] = 100;
                settings[2] = 1;
                settings[3] = 80;
                settings[4] = 1;
                settings[5] = 1;
                settings[6] = 1;
                userName = "Гость";
            }
        }
        catch (Exception ex) { }
        finally
        {
            try { store.closeRecordStore(); } catch (Exception ex) { }
        }
    }

    /**
     * The store is deleted first so the new store starts at record id 1, which gives the seven
     * records the ids 1 to 7 that loadSettings expects.
     */
    public static void saveSettings()
    {
        try
        {
            RecordStore.deleteRecordStore("NDGE_Settings");
        }
        catch (RecordStoreException ex) { }

        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("NDGE_Settings", true);
            byte[] volumeBytes = Integer.toString(settings[1]).getBytes();
            byte[] lightBytes = Integer.toString(settings[2]).getBytes();
            byte[] lightLevelBytes = Integer.toString(settings[3]).getBytes();
            byte[] backgroundBytes = Integer.toString(settings[4]).getBytes();
            byte[] fontSizeBytes = Integer.toString(settings[5]).getBytes();
            byte[] effectBytes = Integer.toString(settings[6]).getBytes();
            byte[] nameBytes = TextCodec.encodeText(userName, 1).getBytes();
            store.addRecord(volumeBytes, 0, volumeBytes.length);
            store.addRecord(lightBytes, 0, lightBytes.length);
            store.addRecord(lightLevelBytes, 0, lightLevelBytes.length);
            store.addRecord(backgroundBytes, 0, backgroundBytes.length);
            store.addRecord(fontSizeBytes, 0, fontSizeBytes.length);
            store.addRecord(effectBytes, 0, effectBytes.length);
            store.addRecord(nameBytes, 0, nameBytes.length);
        }
        catch (Exception ex) { }
        finally
        {
            try { store.closeRecordStore(); } catch (Exception ex) { }
        }
    }

    /**
     * Returns the decoded entries in record-id order. When the store does not exist, likes becomes
     * null and the later failure is caught, so the caller receives null rather than an empty
     * Vector.
     */
    public static Vector loadLikes()
    {
        RecordStore store = null;
        Vector likes = new Vector();
        try
        {
            try
            {
                store = RecordStore.openRecordStore("NDGE_Like", false);
            }
            catch (RecordStoreNotFoundException notFound)
            {
                likes = null;
            }
            for (int i = 1; i <= store.getNumRecords(); i++)
            {
                likes.addElement(TextCodec.decodeText(new String(store.getRecord(i)), 1));
            }
        }
        catch (Exception ex) { }
        finally
        {
            try { store.closeRecordStore(); } catch (Exception ex) { }
        }
        return likes;
    }

    /**
     * Rewrites the whole store: it reads all entries, appends the new one, deletes the store and
     * adds every entry again in order. Duplicates are kept, and a null from loadLikes starts a
     * fresh list.
     */
    public static void addLike(String like)
    {
        Vector vector = loadLikes();
        if (vector == null)
        {
            vector = new Vector();
        }
        vector.addElement(like);
        String[] likes = new String[vector.size()];
        vector.copyInto(likes);

        try
        {
            RecordStore.deleteRecordStore("NDGE_Like");
        }
        catch (RecordStoreException ex) { }

        RecordStore store = null;
        try
        {
            store = RecordStore.openRecordStore("NDGE_Like", true);
            for (int i = 0; i < likes.length; i++)
            {
                byte[] entryBytes = TextCodec.encodeText(likes[i], 1).getBytes();
                store.addRecord(entryBytes, 0, entryBytes.length);
            }
        }
        catch (Exception ex) { }
        finally
        {
            try { store.closeRecordStore(); } catch (Exception ex) { }
        }
    }

    /**
     * In landscape the "Назад" label sits in the top bar, so its width plus 20 px is reserved. The
     * loop finds the first prefix that reaches maxWidth - 10 and keeps one character less before
     * adding "...". For example, if the 20-character prefix reaches 230 of 240 px, the result is
     * 19 characters plus "...".
     */
    public static String truncateText(String text)
    {
        int maxWidth = screenWidth;
        if (landscape)
        {
            maxWidth -= labelFont.stringWidth("Назад") + 20;
        }
        if (labelFont.stringWidth(text) >= maxWidth)
        {
            for (int i = 0; i < text.length(); i++)
            {
                if (labelFont.stringWidth(text.substring(0, i)) >= maxWidth - 10)
                {
                    text = text.substring(0, i - 1) + "...";
                    break;
                }
            }
        }
        return text;
    }

    /**
     * Returns 3 for the slot drawn with the left label, 1 for the centre label and 2 for the right
     * label, following the layout in drawSoftKeyLabels. It returns 0 elsewhere, including the
     * exact screen midpoint because the bounds are exclusive.
     */
    public static int touchZone(int x, int y)
    {
        if (y > 0 && y < topBarHeight)
        {
            if (landscape)
            {
                // In landscape the right label sits at the top right and the left label at the top
                // left.
                return x > screenWidth / 2 ? 2 : 3;
            }
            return 3;
        }
        if (y > screenHeight - bottomBarHeight && y < screenHeight)
        {
            if (x > 0 && x < screenWidth / 2)
            {
                // In landscape the bottom-left half holds no label, so it falls through to 0.
                if (!landscape)
                {
                    return 1;
                }
            }
            else if (x > screenWidth / 2 && x < screenWidth)
            {
                if (landscape)
                {
                    return 1;
                }
                return 2;
            }
        }
        return 0;
    }

    public static void resetLayout()
    {
        // Крутится, пока ширина экрана нулевая или палитра задана; выходит, когда palette == null.
        while (true)
        {
            if (screenWidth == 0)
            {
                screenHeight = 0;
                continue;
            }
            if (palette == null)
            {
                return;
            }
        }
    }

    /**
     * palette must hold at least 17 entries, and backgroundImage must be loaded when palette[16]
     * is nonzero.
     */
    public static void drawBackground(Graphics graphics)
    {
        graphics.setColor(palette[0]);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        // A nonzero palette[16] turns on the background image.
        if (palette[16] != 0)
        {
            graphics.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * rotated is recorded even when the setting stops loading. The image is loaded only when
     * settings[4] equals 1, then stretched to the current screen size.
     */
    public static void loadBackground(boolean landscapeMode)
    {
        rotated = landscapeMode;
        if (settings[4] != 1)
        {
            return;
        }
        backgroundImage = landscapeMode ? GameMedia.loadImage("/img/background_rotate.png") : GameMedia.loadImage("/img/background.png");
        if (backgroundImage.getWidth() != screenWidth || backgroundImage.getHeight() != screenHeight)
        {
            backgroundImage = GameMedia.scaleImage(backgroundImage, screenWidth, screenHeight, false);
        }
    }

    /**
     * Each bar image is stretched to the screen width. On screens taller than 320 px it is also
     * raised to at least 40 px, so a 30 px bar on a 240x400 screen becomes 40 px. The bar heights
     * are then taken from the final images.
     */
    public static void loadSoftKeys()
    {
        topSoftKeyImage = GameMedia.loadImage("/img/soft_up.png");
        if (topSoftKeyImage.getWidth() != screenWidth)
        {
            topSoftKeyImage = GameMedia.scaleImage(topSoftKeyImage, screenWidth, topSoftKeyImage.getHeight(), false);
        }
        if (screenHeight > 320 && topSoftKeyImage.getHeight() < 40)
        {
            topSoftKeyImage = GameMedia.scaleImage(topSoftKeyImage, topSoftKeyImage.getWidth(), 40, false);
        }

        bottomSoftKeyImage = GameMedia.loadImage("/img/soft_down.png");
        if (bottomSoftKeyImage.getWidth() != screenWidth)
        {
            bottomSoftKeyImage = GameMedia.scaleImage(bottomSoftKeyImage, screenWidth, bottomSoftKeyImage.getHeight(), false);
        }
        if (screenHeight > 320 && bottomSoftKeyImage.getHeight() < 40)
        {
            bottomSoftKeyImage = GameMedia.scaleImage(bottomSoftKeyImage, bottomSoftKeyImage.getWidth(), 40, false);
        }
        topBarHeight = topSoftKeyImage.getHeight();
        bottomBarHeight = bottomSoftKeyImage.getHeight();
    }

    public static void toggleBackground()
    {
        // Each call flips rotated through loadBackground, so repeated calls alternate between the
        // two images.
        loadBackground(!rotated);
    }

    public static void rotateScreen()
    {
        landscape = !landscape;
        rotated = !rotated;
        // The width and height are swapped before loading, so the background and bars are scaled
        // to the new orientation.
        int swap = screenWidth;
        screenWidth = screenHeight;
        screenHeight = swap;
        loadBackground(landscape);
        loadSoftKeys();
        if (landscape)
        {
            offscreenImage = Image.createImage(screenWidth, screenHeight);
            offscreenGraphics = offscreenImage.getGraphics();
        }
        else
        {
            // In portrait the buffer is dropped, and the gc call that follows can reclaim its
            // memory.
            offscreenImage = null;
            offscreenGraphics = null;
        }
        System.gc();
    }

    private static void drawSoftKeys(Graphics graphics)
    {
        graphics.drawImage(topSoftKeyImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        // The bar's lower edge sits on the screen bottom.
        graphics.drawImage(bottomSoftKeyImage, 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * In portrait the left label is centred in the top bar, the centre label sits at the bottom
     * left and the right label at the bottom right. In landscape the left and right labels share
     * the top bar and the centre label moves to the bottom right. plainFont is restored
     * afterwards.
     */
    private static void drawSoftKeyLabels(String leftLabel, String centerLabel, String rightLabel, Graphics graphics)
    {
        int fontHeight = labelFont.getHeight();
        graphics.setFont(labelFont);
        graphics.setColor(palette[4]);
        // The y value centres text in the bar: a 40 px bar with a 16 px font gives y = 12.
        graphics.drawString(leftLabel, landscape ? 10 : screenWidth / 2, topBarHeight / 2 - fontHeight / 2, landscape ? Graphics.TOP | Graphics.LEFT : Graphics.TOP | Graphics.HCENTER);
        graphics.drawString(centerLabel, landscape ? screenWidth - 10 : 10, screenHeight - (bottomBarHeight / 2 + fontHeight / 2), landscape ? Graphics.TOP | Graphics.RIGHT : Graphics.TOP | Graphics.LEFT);
        graphics.drawString(rightLabel, screenWidth - 10, landscape ? topBarHeight / 2 - fontHeight / 2 : screenHeight - (bottomBarHeight / 2 + fontHeight / 2), Graphics.TOP | Graphics.RIGHT);
        graphics.setFont(plainFont);
    }

    private static void drawClock(Graphics graphics)
    {
        // A fresh Calendar is fetched on each draw so the time is current.
        clock = Calendar.getInstance();
        // Padding turns 9 and 5 into "09:05".
        String hours = Integer.toString(clock.get(Calendar.HOUR_OF_DAY));
        String minutes = Integer.toString(clock.get(Calendar.MINUTE));
        if (hours.length() == 1)
        {
            hours = "0" + hours;
        }
        if (minutes.length() == 1)
        {
            minutes = "0" + minutes;
        }
        String time = hours + ":" + minutes;
        int x = screenWidth / 2;
        // Centred on the bottom bar using rowHeight rather than the label font height.
        int y = screenHeight - (bottomBarHeight / 2 + rowHeight / 2);
        graphics.setColor(palette[10]);
        // The shadow is drawn first, 2 px down and right, so the face colour ends up on top.
        graphics.drawString(time, x + 2, y + 2, Graphics.TOP | Graphics.HCENTER);
        graphics.setColor(palette[9]);
        graphics.drawString(time, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * No background is drawn here. "Да" takes the centre slot (touch zone 1), "Нет" the right slot
     * (zone 2), and the left slot stays empty.
     */
    public static void drawConfirmDialog(String message, Graphics graphics)
    {
        drawSoftKeys(graphics);
        graphics.setFont(plainFont);
        graphics.setColor(palette[1]);
        graphics.drawString(message, screenWidth / 2, screenHeight / 2 - rowHeight / 2, Graphics.TOP | Graphics.HCENTER);
        drawSoftKeyLabels("", "Да", "Нет", graphics);
    }

    public static void drawListScreen(String leftLabel, String rightLabel, int contentHeight, int viewHeight, int visibleRows, int firstRow, Graphics graphics)
    {
        // Progress is pushed only once the content is taller than the view.
        if (contentHeight > viewHeight)
        {
            // For example, firstRow 5 with visibleRows 8 reports 13.
            ProgressBar.setProgress(firstRow + visibleRows);
        }
        drawSoftKeys(graphics);
        drawSoftKeyLabels(leftLabel, "", rightLabel, graphics);
        drawClock(graphics);
    }

    /**
     * The centre label is chosen by priority: "Меню", then "Ссылки", then "Добавить", otherwise
     * empty. The right label is always "Назад", the same text whose width truncateText reserves in
     * landscape.
     */
    public static void drawMenuScreen(String leftLabel, int current, int value, int max, boolean showLinks, boolean showAdd, boolean showMenu, Graphics graphics)
    {
        // Progress is set only when current exceeds max.
        if (current > max)
        {
            ProgressBar.setProgress(value);
        }
        drawSoftKeys(graphics);
        drawSoftKeyLabels(leftLabel, showMenu ? "Меню" : (showLinks ? "Ссылки" : (showAdd ? "Добавить" : "")), "Назад", graphics);
        drawClock(graphics);
    }
}
