/**
 * Soft key codes of the handset, picked by boot() from microedition.platform.
 */
public final class BootLoader {

    private static int leftKey;
    public static int backKey;    //правая софт-клавиша

    /**
     * Lower-cases the platform property and matches it by substring. Siemens and Motorola each get
     * their own codes, and any other platform gets -6 and -7. String.valueOf turns a missing
     * property into "null", which falls through to that default.
     */
    public static void boot() {
        String platform = String.valueOf(System.getProperty("microedition.platform")).toLowerCase();
        if (platform.indexOf("siemens") >= 0) {
            leftKey = -1;
            backKey = -4;
        } else if (platform.indexOf("motorola") >= 0) {
            leftKey = -21;
            backKey = -22;
        } else {
            leftKey = -6;
            backKey = -7;
        }
    }

    public static int okKey() {
        return leftKey;
    }

    public static int cancelKey() {
        return backKey;
    }

}
