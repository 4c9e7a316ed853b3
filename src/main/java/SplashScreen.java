/*
 * Runs startup: loadGame fills ScreenRenderer's static fields from /sys/settings.txt and stored
 * settings, sets fonts and layout from the canvas, and checks two application properties. It then
 * fades in a logo, may ask about sound, and shows a timed splash with a particle effect. Key and
 * pointer presses only set interrupt, which waitMillis and the animation loops poll to end a stage
 * early. Buffers that are read once are then nulled, so the order of steps matters.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class SplashScreen implements GameEventHandler {

	/**
	 * Cleared before each stage so that a press in one stage does not skip the next.
	 */
	private boolean interrupt = false;
	/**
	 * Cleared only when the status property starts with the first field of asset text 1.
	 */
	private boolean waitConnection = true;
	private Image img;
	private GameCanvas gameCanvas;
	private Graphics g;

    public SplashScreen(GameCanvas canvas, Graphics graphics) {
		gameCanvas = canvas;
		g = graphics;
    }

    public final void onKeyReleased() {
    }

    public final void onPointerReleased() {
    }
  
    public final void onKey(int keyCode) {
		interrupt = true;
    }
  
    public final void onKeyRepeated(int keyCode) {}

    public final void onPointerPressed(int px, int py) {
		interrupt = true;
    }

    public final void onPointerDragged(int px, int py) {}

    public final void loadGame() {
		byte[] keys = new byte[9];
		int[] palette = new int[18];

		ScreenRenderer.dataBuffer = keys;
		ScreenRenderer.palette = palette;

		TextLoader settingsText = new TextLoader("/sys/settings.txt", false, false);

		AssetLoader.initKeys(ScreenRenderer.keyMask);

		// Each settings line holds its value before the first '-'
		String temp;
		// There is one line per palette entry, 18 in all, and each line needs a '-' or substring
		// throws. 'yes' is 1, 'no' is 0, text without a comma is a decimal int, and anything else
		// goes to parseRgb.
		for (int i = 0; i < ScreenRenderer.palette.length; i++) {
			temp = settingsText.readLine();
			String value = temp.substring(0, temp.indexOf('-')).trim().toLowerCase();
			if (value.equals("yes")) {
				ScreenRenderer.palette[i] = 1;
			} else if (value.equals("no")) {
				ScreenRenderer.palette[i] = 0;
			} else if (value.indexOf(',') < 0) {
				ScreenRenderer.palette[i] = Integer.parseInt(value);
			} else {
				ScreenRenderer.palette[i] = parseRgb(value);
			}
		}
		// The next two lines are decoded with dataBuffer[0], and the text before the first '-'
		// names the music file and the user agent.
		ScreenRenderer.musicName = (temp = TextCodec.decodeText(settingsText.readLine(), ScreenRenderer.dataBuffer[0])).substring(0, temp.indexOf('-'));
		ServerApi.userAgent = (temp = TextCodec.decodeText(settingsText.readLine(), ScreenRenderer.dataBuffer[0])).substring(0, temp.indexOf('-'));
		settingsText.close();
		ScreenRenderer.keyMask = null;
		// palette[16] is then overwritten by settings[4], so the stored value wins over its file
		// line.
		ScreenRenderer.settings = new int[ScreenRenderer.settingLabels.length];
		ScreenRenderer.loadSettings();
		ScreenRenderer.palette[16] = ScreenRenderer.settings[4];

		BootLoader.boot();

		AssetLoader.storePath(ScreenRenderer.storagePathBytes);
		
		ScreenRenderer.plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		ScreenRenderer.labelFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		ScreenRenderer.rowHeight = ScreenRenderer.plainFont.getHeight();
		// 1, 2 or 3 picks a small, medium or large font; other values keep the existing textFont,
		// which must then be non-null for the next line.
		switch (ScreenRenderer.settings[5]) {
			case 0:
			default:
				break;
			case 1:
				ScreenRenderer.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
				break;
			case 2:
				ScreenRenderer.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				break;
			case 3:
				ScreenRenderer.textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
		}
		ScreenRenderer.textRowHeight = ScreenRenderer.textFont.getHeight();

		ScreenRenderer.screenWidth = this.gameCanvas.getWidth();
		ScreenRenderer.screenHeight = this.gameCanvas.getHeight();
		// Asset text 1 holds three '|'-separated fields: 'ok | st | ver' gives temp 'ok',
		// statusText 'st' and versionKey 'ver', the last two being property names.
		String buffer = AssetLoader.readText(1);
		temp = buffer.substring(0, buffer.indexOf('|')).trim();
		// A 14-pixel row gives 28-pixel items with pointer events and 16 without.
		if (this.gameCanvas.hasPointerEvents()) {
			ScreenRenderer.itemHeight = ScreenRenderer.rowHeight << 1;
		} else {
			ScreenRenderer.itemHeight = ScreenRenderer.rowHeight + 2;
		}
		String versionKey = buffer.substring(buffer.lastIndexOf('|') + 1).trim();
		ScreenRenderer.statusText = buffer.substring(buffer.indexOf('|') + 1, buffer.lastIndexOf('|')).trim();
		
		if (ScreenRenderer.palette[16] != 0) {
			ScreenRenderer.loadBackground(ScreenRenderer.screenWidth == 640);
		}
		
		String status = ServerApi.getAppProperty(ScreenRenderer.statusText);
		
		ScreenRenderer.loadSoftKeys();
		// Must run before fadeInLogo, which nulls versionBytes; the first two characters are
		// skipped in the comparison.
		if (!ServerApi.getAppProperty(versionKey).equals(new String(ScreenRenderer.versionBytes).substring(2))) {
			ScreenRenderer.resetLayout();
			ScreenRenderer.landscape = false;
		}

		this.img = AssetLoader.loadImageIndex(0);
		
		ScreenRenderer.landscape = false;
		ScreenRenderer.soundOn = false;
		ScreenRenderer.transitionEffects = ScreenRenderer.settings[6] == 1;

		if (status.startsWith(temp)) {
			this.waitConnection = false;
		}

		// Set before any ProgressBar.setupBar, which copies the colors into its image.
		ProgressBar.setColors(ScreenRenderer.palette[5], ScreenRenderer.palette[6]);
		ScreenRenderer.storagePathBytes = null;
		ScreenRenderer.statusText = null;

		// Class.forName throws where DeviceControl is absent, so LightFlasher is built only where
		// its class resolves.
		if (ScreenRenderer.settings[2] != 0) {
			try {
				Class.forName("com.nokia.mid.ui.DeviceControl");
				new LightFlasher();
			} catch (ClassNotFoundException e) { }
		}
		
		this.fadeInLogo();
		AssetLoader.releaseCache();
		if (ScreenRenderer.palette[17] != 0) {
			MessageScreen confirm = new MessageScreen("Включить звук?", false, this.gameCanvas, this.g);
			if (ScreenRenderer.transitionEffects) {
				// With transition effects the prompt is drawn off screen first so slideTransition can
				// slide it in.
				confirm.paint(GameMedia.createBuffer());
				GameMedia.slideTransition(true, this.gameCanvas, this.g);
			}
			// loadGame blocks in waitForResult until the prompt answers, then makes the splash
			// active again.
			NDGE.engine.setScreen(confirm);
			confirm.repaint();
			this.gameCanvas.flushGraphics();
			confirm.waitForResult();
			// Result 1 sets soundOn, which below is what loads and plays the sound.
			if (confirm.getResult() == 1) {
				ScreenRenderer.soundOn = true;
				ScreenRenderer.settings[0] = 1;
			}
			System.gc();
			NDGE.engine.setScreen(this);
		}
		
		if (ScreenRenderer.soundOn) {
			GameMedia.loadSound("/snd/" + ScreenRenderer.musicName);
			GameMedia.play();
		}
		
		// Screens wider than 360 pixels get the rotated logo, which is scaled when its size
		// differs from the screen's.
		if (ScreenRenderer.screenWidth > 360) {
			img = GameMedia.loadImage("/img/logo_rotate.png");
		} else {
			img = GameMedia.loadImage("/img/logo.png");
		}
		if (img.getWidth() != ScreenRenderer.screenWidth || img.getHeight() != ScreenRenderer.screenHeight) {
			img = GameMedia.scaleImage(img, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight, false);
		}
		
		// Drops presses made during the prompt so the splash is not skipped at once.
		interrupt = false;
		
		if (ScreenRenderer.transitionEffects) {
			showSplash(GameMedia.createBuffer(), true);
			GameMedia.slideTransition(true, this.gameCanvas, this.g);
		}
		showSplash(this.g, false);
		img = null;
		System.gc();
    }

    /**
     * Four or more comma parts make the first one the alpha, so '128,255,0,0' gives 0x80FF0000;
     * with three parts, alpha is 0. Fewer than three parts make elementAt throw, and parts over
     * 255 spill into the next channel because they are added unmasked.
     */
    private static int parseRgb(String input) {
		Vector parts = new Vector();

		if (input != null && input.length() != 0) {
			for (int idx = 0; (idx = input.indexOf(',')) != -1; ) {
				parts.addElement(input.substring(0, idx));
				input = input.substring(idx + 1, input.length());
			}

			if (input.length() != 0) {
				parts.addElement(input);
			}
		}

		int argb = 0;
		int offset = 0;
 		if (parts.size() > 3) {
			argb = Integer.parseInt((String) parts.elementAt(0)) << 24;
			offset = 1;
		}

		argb += (Integer.parseInt((String) parts.elementAt(offset)) << 16) 
		 + (Integer.parseInt((String) parts.elementAt(offset + 1)) << 8) 
		 + Integer.parseInt((String) parts.elementAt(offset + 2));
		
		return argb;
    }

	/**
	 * Busy-spins without sleeping and returns at once if interrupt is already set.
	 */
	private void waitMillis(long ms) {
		long now = System.currentTimeMillis();
		for (; !(this.interrupt || System.currentTimeMillis() - now >= ms);) { }
	}
	
	/**
	 * Runs up to 5 s at about one frame per 15 ms; stops on interrupt, or after one frame when
	 * singleFrame is set.
	 */
	private void showSplash(Graphics dest, boolean singleFrame) {
		long now = System.currentTimeMillis();
		// Setup time counts toward the 5 s, since now is taken before the particles are built.
		Snowfall effect = new Snowfall();
		effect.initParticles();
		long elapsed = System.currentTimeMillis() - now;
		while (elapsed < 5000L) {
			dest.setColor(0);
			dest.fillRect(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight);
			dest.drawImage(img, ScreenRenderer.screenWidth / 2, ScreenRenderer.screenHeight / 2, Graphics.VCENTER | Graphics.HCENTER);
			effect.drawParticles(dest);
			this.gameCanvas.flushGraphics();
			this.waitMillis(15L);
			elapsed = System.currentTimeMillis() - now;
			if (this.interrupt || singleFrame) {
				break;
			}
		}
	}

    private void fadeInLogo() {
		int alpha = 10;
		if (this.img.getWidth() > ScreenRenderer.screenWidth) {
			this.img = GameMedia.scaleImage(this.img, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight, true);
		}
		// Stalls here for good unless the property check in loadGame cleared the flag
		for (; this.waitConnection;) { this.waitConnection = true; }
		String info = new String(ScreenRenderer.versionBytes);
		ScreenRenderer.versionBytes = null;
		Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		this.g.setFont(smallFont);
		this.g.setColor(0x3f3f3f);
		this.g.drawString(info, 0, ScreenRenderer.screenHeight, Graphics.LEFT | Graphics.BOTTOM);
		int fontHeight = smallFont.getHeight();
		// Needs 256 alpha levels and runs 48 frames, alpha 10 to 245 in steps of 5, about 10 ms
		// apart. The fill stops fontHeight above the bottom so the version text stays.
		if (NDGE.display.numAlphaLevels() >= 256) {
			this.interrupt = false;
			while (alpha < 250 && !this.interrupt) {
				this.g.setColor(0);
				this.g.fillRect(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight - fontHeight);
				this.g.drawImage(GameMedia.setImageAlpha(this.img, alpha), ScreenRenderer.screenWidth / 2, ScreenRenderer.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
				this.gameCanvas.flushGraphics();
				this.waitMillis(10L);
				alpha += 5;
			}
		} else {
			this.g.setColor(0);
			this.g.fillRect(0, 0, ScreenRenderer.screenWidth, ScreenRenderer.screenHeight - fontHeight);
			this.g.drawImage(this.img, ScreenRenderer.screenWidth / 2, ScreenRenderer.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
			this.gameCanvas.flushGraphics();
		}
		// A 2 s hold that any press cuts short.
		this.waitMillis(2000L);
		this.interrupt = false;
		this.img = null;
		System.gc();
    }

}
