/*
 * Wraps one shared media player and some image helpers behind static methods. loadSound builds a
 * player from a bundled resource, closing any earlier one first. play, stop, setPosition and
 * getPosition then act on that player and swallow errors when none is loaded. loadSound and
 * loadImage both write loadStatus, which getLoadStatus reports. createBuffer allocates a
 * screen-sized offscreen image for the caller to draw the next frame into. slideTransition slides
 * that image in and then discards it, so each transition needs a fresh createBuffer call.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

//класс, управляющий мультимедиа функциями мидлета
public final class GameMedia {

    /**
     * The single active player; loadSound replaces it and close sets it to null.
     */
    private static Player player;
    /**
     * Volume control of the most recently loaded player; it is null when that player offers none.
     */
    private static VolumeControl volumeControl;
    /**
     * -1 means the resource is missing, -2 means player setup threw, and 1 means an image or a
     * sound loaded. Sounds and images share this field, so it reports only the most recent load.
     */
    private static int loadStatus;

    private static Image buffer = null;             //буфер кадров для перехода
    private static Graphics bufferGraphics = null;  //графический контекст буфера кадров

    public static void loadSound(String resourceName) {
        try {
            String playerType = "";
            // The extension picks the MIME subtype: "song.MID " matches ".mid" after lowering and
            // trimming, giving "audio/midi". An unknown extension leaves the type as a bare
            // "audio/".
            if (resourceName.toLowerCase().trim().endsWith(".mid")) {
                playerType = "midi"; //midi-секвенция
            } else if (resourceName.toLowerCase().trim().endsWith(".wav")) {
                playerType = "x-wav"; //wav-секвенция
            } else if (resourceName.toLowerCase().trim().endsWith(".amr")) {
                playerType = "amr"; //amr-секвенция
            } else if (resourceName.toLowerCase().trim().endsWith(".mp3")) {
                playerType = "mpeg"; //mp3-секвенция
            }

            InputStream in;
            // A missing resource sets -1 and returns before the current player is touched, so the
            // previous sound stays loaded.
            if ((in = NDGE.midlet.getClass().getResourceAsStream(resourceName)) == null) {
                loadStatus = -1;
                return; //звука нет
            }
            // Releases the previous player before the new one is created; with no player yet,
            // close swallows the resulting exception and does nothing.
            close();
            player = Manager.createPlayer(in, "audio/" + playerType);
            // Realizing and prefetching here acquire the player's resources up front, before
            // play() is ever called.
            player.realize();
            player.prefetch();
            loadStatus = 1;
            // A loop count of -1 repeats the sound until it is stopped.
            player.setLoopCount(-1);
            //регулятор громкости
            volumeControl = (VolumeControl) player.getControl("VolumeControl");
            //установим на 100% громкость
            if (volumeControl != null) {
                volumeControl.setLevel(100);
            }

        } catch (Exception e) {
            // Any exception while creating or preparing the player reports -2.
            loadStatus = -2;
        }

    }
    
      //установить громкость секвенции - от 0 до 100
    public static void setVolume(int vol) {
        // Levels outside 0..100 are ignored rather than clamped.
        if (vol >= 0 && vol <= 100) {
            volumeControl.setLevel(vol);
        }
    }

    public static int getLoadStatus() {
        return loadStatus;
    }

    //проиграть секвенцию
    public static void play() {
        try {
            // Errors, including having no player loaded, are swallowed, so callers need no checks.
            player.start();
        } catch (Exception e) {
        }

    }

    //остановить
    public static void stop() {
        try {
            player.stop();
        } catch (Exception e) {
        }

    }

    //Закрыть
    public static void close() {
        try {
            player.close();
            player = null;
        } catch (Exception e) {
        }

    }

    //поставить проигрыватель на позицию
    public static void setPosition(long position) {
        try {
            // Negative positions are ignored; MMAPI media time is in microseconds.
            if (position >= 0) {
                player.setMediaTime(position);
            }
        } catch (Exception e) {
        }

    }
    
    public static long getPosition() {
        // Returns -1 when no player exists or the player cannot report its time.
        long pos = -1;
        try {
            pos =  player.getMediaTime();
        } catch (Exception e) {
        }
        return pos;
    }
    
     //масштабировать изображение
    public static Image scaleImage(Image img, int newW, int newH, boolean saveAspectRatio) {
        //масштабирование методом ближайшего соседа
        int srcW = img.getWidth(), srcH = img.getHeight();
        // With the aspect ratio kept, the longer source side drives the scale. A 200x100 image
        // asked for width 50 gets height 50*100/200 = 25, whatever newH was.
        if (saveAspectRatio) {
            if (srcW > srcH) {
                newH = (newW * srcH) / srcW;
            } else {
                newW = (newH * srcW) / srcH;
            }
        }

        int[] srcData = new int[srcW * srcH];
        img.getRGB(srcData, 0, srcW, 0, 0, srcW, srcH);

        int[] dstData = new int[newW * newH];
        // Each destination pixel samples the source at its coordinates times these ratios. For
        // 200x100 to 50x25 both ratios are 4, so dst(3,2) takes src(12,8).
        double xRat = (double) srcW / newW;
        double yRat = (double) srcH / newH;

        for (int y = 0; y < newH; y++) {
            for (int x = 0; x < newW; x++) {
                double xPos = Math.floor(x * xRat);
                dstData[y * newW + x] = srcData[(int) (Math.floor(y * yRat) * srcW + xPos)];
            }
        }

        // Alpha processing is on, so source transparency carries over.
        return Image.createRGBImage(dstData, newW, newH, true);

    }

    /**
     * Drops the transition buffer without drawing it.
     */
    public static void clearBuffer() {
        buffer = null;
        bufferGraphics = null;
    }

    /**
     * The returned Graphics draws into a screen-sized image, which slideTransition later shows.
     */
    public static Graphics createBuffer() {
        //создаем буфер кадров
        buffer = Image.createImage(ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
        bufferGraphics = buffer.getGraphics();
        return bufferGraphics;
    }

    public static void slideTransition(boolean backward, GameCanvas canvas, Graphics graphics) {
        //создаем переход
        int x = 0;
        // The step is a seventh of the canvas height. Height 140 gives dx 20 and seven frames,
        // drawn at 140, 120 ... 20 when going backward.
        int dx = canvas.getHeight() / 7;

        try {
            // Backward slides the buffer in from the right and forward from the left; both loops
            // stop before drawing at x 0.
            if (backward) {
                x = canvas.getHeight();
                while (x > 0) {
                    graphics.drawImage(buffer, x, 0, Graphics.TOP | Graphics.LEFT);
                    canvas.flushGraphics();
                    Thread.sleep(5);
                    x -= dx;
                }
            } else {
                x = -canvas.getHeight();
                while (x < 0) {
                    graphics.drawImage(buffer, x, 0, Graphics.TOP | Graphics.LEFT);
                    canvas.flushGraphics();
                    Thread.sleep(5);
                    x += dx;
                }
            }
        } catch (InterruptedException e) {
        }
        //очищаем буфер кадров
        buffer = null;
        bufferGraphics = null;
    }

    //Метод, устанавливающий уровень прозрачности для конкретной картинки
    public static Image setImageAlpha(Image source, int alpha) {
        //создаём массив для хранения данных
        int[] data = new int[source.getWidth() * source.getHeight()];

        //получаем массив цветов пикселей
        source.getRGB(data, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

        //цикл по всем пикселям массива
        for (int i = 0; i < data.length; i++) {
            //новый пиксель = старые цвета + новая прозрачность
            data[i] = (alpha << 24) | (((data[i] >> 16) & 0xFF) << 16) | (((data[i] >> 8) & 0xFF) << 8) | (data[i] & 0xFF);
        }
        //создаём изображение на основе полученного массива
        return Image.createRGBImage(data, source.getWidth(), source.getHeight(), true);
    }

    //Метод, рисующий прямоугольник с прозрачностью
    public static void fillRectColor(Graphics g, int x, int y, int width, int height, int color) {
        //создаём массив цвета
        int[] data = new int[width * height];

        //заполняем массив цветом
        for (int i = 0; i < data.length; i++) {
            // The color is ARGB and drawRGB is told to process alpha, so 0x80000000 gives a
            // half-transparent black rectangle.
            data[i] = color;
        }

        //рисуем получившийся прямоугольник
        g.drawRGB(data, 0, width, x,  y, width, height, true);
    }
    
    /**
     * Never returns null: on failure it returns a blank 1x1 image and sets loadStatus to -1, so
     * callers must check getLoadStatus to notice.
     */
    public static Image loadImage(String resourceName) {
        Image img = null;
        try {
            img = Image.createImage(resourceName);
            loadStatus = 1;
        } catch (Exception e) {
            loadStatus = -1;
            //фейковое изображение
            img =  Image.createImage(1, 1);
        }
        return img;
    }

}
