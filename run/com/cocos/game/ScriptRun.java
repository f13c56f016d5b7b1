package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cocos.lib.JsbBridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import reportserver.ReportServer;

/**
 * The README's start run (not part of the tests): starts the report server stand-in on 127.0.0.1,
 * launches AppActivity with the report base URL pointed at it, plays the script messages of the
 * file named by -Dscript (one "EventKey {json}" a line) and prints every message sent back to script.
 */
@RunWith(RobolectricTestRunner.class)
public class ScriptRun {

    @Test
    public void run() throws Exception {
        int port = ReportServer.start(0, Paths.get("stubs/reportserver/answers.properties")).getAddress().getPort();
        System.setProperty("reportBaseUrl", "http://127.0.0.1:" + port + "/");
        Robolectric.buildActivity(AppActivity.class).setup();
        int printed = pump(0);
        for (String line : Files.readAllLines(Path.of(System.getProperty("script")))) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] parts = line.trim().split(" ", 2);
            System.out.println("script> " + line.trim());
            JsbBridge.fromScript(parts[0], parts.length > 1 ? parts[1] : "");
            printed = pump(printed);
        }
    }

    /** Advances the main looper ten seconds in small steps, letting background work finish between them. */
    private int pump(int printed) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(i < 20 ? 30 : 2);
            List<String[]> sent = JsbBridge.toScript;
            synchronized (sent) {
                for (; printed < sent.size(); printed++) {
                    String[] m = sent.get(printed);
                    System.out.println("native> " + m[0] + (m[1] == null ? "" : " " + m[1]));
                }
            }
        }
        return printed;
    }
}
