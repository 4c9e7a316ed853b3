/*
 * A timer reapplies the backlight level in ScreenRenderer.settings[3] every 7 s, starting 7 s
 * after construction.
 */
import com.nokia.mid.ui.DeviceControl;

import java.util.Timer;
import java.util.TimerTask;

public final class LightFlasher extends TimerTask {
  
	public LightFlasher() {
		(new Timer()).scheduleAtFixedRate(this, 7000L, 7000L);
	}

	public final void run() {
		DeviceControl.setLights(0, ScreenRenderer.settings[3]);
	}

}
