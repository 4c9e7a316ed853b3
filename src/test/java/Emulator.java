/*
 * Test harness that boots the MIDlet once per JVM with MicroEmulator's headless runner and copies
 * System.out into a buffer that tests search. It drives screens by reading the engine's private
 * screen field through reflection. Every helper goes through start. boot and forum build on it,
 * and bootAgain replays loadGame using the byte fields that start saved. waitFor polls every 10 ms
 * and fails after 20 s, which bounds every wait helper.
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Runs the real MIDlet once per test JVM in MicroEmulator's headless mode, and the forum's
 * stand-in on a loopback port that the proxy setting points every http URL at.
 */
final class Emulator {

    /**
     * Collects all console output since start, so tests can search it as text.
     */
    static final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private static byte[] storagePath;
    private static byte[] version;
    private static ForumServer forum;
    static File forumFolder;

    static synchronized void start() throws Exception {
        // Makes the call from every test cheap: only the first one boots.
        if (NDGE.engine != null) {
            return;
        }
        // loadGame nulls these once read; a second boot needs them back.
        storagePath = ScreenRenderer.storagePathBytes;
        version = ScreenRenderer.versionBytes;
        final PrintStream console = System.out;
        // Each write goes to the buffer and to the original console; autoflush keeps the buffer
        // current for polling tests.
        System.setOut(new PrintStream(output, true) {
            public void write(byte[] b, int off, int len) {
                super.write(b, off, len);
                console.write(b, off, len);
            }
        });
        // In-memory RMS keeps saved records only for this JVM. The system class loader makes the
        // MIDlet's classes the same ones whose statics the tests read and write.
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "NDGE", "--propertiesjad", "src/main/jad/NDGE.jad"});
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return NDGE.engine != null;
            }
        });
    }

    /** Boots through the prompt ("Да") and cuts the splash short; returns the list. */
    static synchronized ScrollList boot() throws Exception {
        start();
        // Skips the prompt when an earlier test already reached the list.
        if (!(screen() instanceof ScrollList)) {
            waitForScreen(MessageScreen.class);
            NDGE.engine.keyPressed(BootLoader.okKey());
            waitForScreen(SplashScreen.class);
            // The pause lets the splash get going before the key cuts it short.
            Thread.sleep(300);
            NDGE.engine.keyPressed(-5);
            waitForScreen(ScrollList.class);
        }
        return (ScrollList) screen();
    }

    /** Runs loadGame once more with the prompt answered by key, then hands the input back. */
    static void bootAgain(int key) throws Exception {
        // Kept so input can be handed back once the replayed splash and prompt have taken the
        // screen.
        GameEventHandler list = screen();
        ScreenRenderer.storagePathBytes = storagePath;
        ScreenRenderer.versionBytes = version;
        final SplashScreen splash = new SplashScreen(NDGE.engine, NDGE.engine.graphics);
        Thread boot = new Thread() {
            public void run() {
                splash.loadGame();
            }
        };
        boot.start();
        waitForScreen(MessageScreen.class);
        NDGE.engine.keyPressed(key);
        waitForScreen(SplashScreen.class);
        NDGE.engine.keyPressed(-5);
        // Waits at most 10 s for loadGame to finish before restoring the list.
        boot.join(10000);
        NDGE.engine.setScreen(list);
    }

    static GameEventHandler screen() throws Exception {
        return (GameEventHandler) field(NDGE.engine, "screen");
    }

    static void waitForScreen(final Class type) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return type.isInstance(screen());
            }
        });
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks the condition first, then sleeps 10 ms between checks, so an already-true
        // condition returns at once.
        for (long end = System.currentTimeMillis() + 20000; !condition.call(); Thread.sleep(10)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
        }
    }

    static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    static int intField(Object owner, String name) throws Exception {
        return ((Integer) field(owner, name)).intValue();
    }

    /** Starts the forum's stand-in, serving forumFolder, with comments.txt as its comments. */
    static synchronized ForumServer forum() throws Exception {
        boot();
        if (forum == null) {
            // Created only with the first server; comments.txt gets two UTF-8 lines.
            forumFolder = Files.createTempDirectory("forum").toFile();
            Files.write(new File(forumFolder, "comments.txt").toPath(), "Первый\nВторой\n".getBytes("UTF-8"));
            forum = new ForumServer(0, forumFolder, new File(forumFolder, "comments.txt"));
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", Integer.toString(forum.getPort()));
        }
        return forum;
    }

    static void stopForum() {
        forum.stop();
        // Cleared so the next forum() call starts a fresh server.
        forum = null;
    }
}
