// Stand-in for the Nokia phone's device API, which no registry serves; see the class comment.
package com.nokia.mid.ui;

/**
 * Stand-in for the Nokia phone's device API, which no registry serves: there is no backlight
 * here, so it prints what it was asked.
 */
public class DeviceControl {

    public static void setLights(int num, int level) {
        System.out.println("DeviceControl.setLights(" + num + ", " + level + ")");
    }

}
