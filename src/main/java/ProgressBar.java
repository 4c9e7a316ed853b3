/*
 * Builds and draws a 4-pixel-wide vertical marker whose height and position follow a value within
 * a range, all kept in static state. setColors must come before setupBar, which bakes the colors
 * into the image, and setupBar must come before draw. setProgress then moves the marker without
 * rebuilding the image.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ProgressBar {
  
	private static int originX;
	private static int originY;
	private static int segmentWidth;
	private static int offset;
	private static int range;
	private static int progress;
	
	private static int windowSize;
	private static int barHeight;

	private static int fillColor;
	private static int trackColor;
	private static Image barImage;

	public static void setupBar(int x, int y, int windowSize, int segmentWidth, int offset, int maxSize) {
		ProgressBar.originX = x;
		ProgressBar.originY = y;
		ProgressBar.windowSize = windowSize;
		ProgressBar.segmentWidth = segmentWidth;
		ProgressBar.offset = offset;
		range = maxSize - ProgressBar.offset;
		progress = 0;
		// For example, segmentWidth 10, windowSize 100, offset 0 and maxSize 50 give a height of
		// 20.
		barHeight = (ProgressBar.segmentWidth * windowSize) / (range + ProgressBar.offset);

		int totalInts = 4 * barHeight;
		int[] buf = new int[totalInts];
		for (int i = 0; i < totalInts; i++) {
			buf[i++] = trackColor;
			buf[i++] = fillColor;
			buf[i++] = fillColor;
			buf[i] = trackColor;
		}
		// The end rows get transparent outer pixels and track-colored inner ones, cutting the
		// marker's corners.
		buf[totalInts - 1] = 0;
		buf[totalInts - 4] = 0;
		buf[3] = 0;
		buf[0] = 0;
		buf[totalInts - 2] = trackColor;
		buf[totalInts - 3] = trackColor;
		buf[2] = trackColor;
		buf[1] = trackColor;

		ProgressBar.barImage = Image.createRGBImage(buf, 4, barHeight, true);
		System.gc();
	}

	public static void setColors(int fillColor, int trackColor) {
		ProgressBar.fillColor = fillColor;
		ProgressBar.trackColor = trackColor;
	}

	public static void setProgress(int value) {
		progress = value;
		progress -= offset;
	}

	public static void draw(Graphics g) {
		// With the numbers above, progress 25 gives (100-20)*25/50 = 40.
		int barY = (windowSize - barHeight) * progress / range;
		g.drawImage(barImage, originX, originY + barY, Graphics.TOP | Graphics.LEFT);
	}
	
}
