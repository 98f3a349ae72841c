/*
 * Checks a launch from the splash with no drone and help turned on: after 1.5 s the splash
 * finishes and opens the control screen, which then starts both the help pages and the connect
 * screen.
 */
package com.galvovo.tello;

import android.app.Activity;
import android.content.Intent;

import com.fh.lib.PlayInfo;
import com.galvovo.tello.utils.SPUtils;

import org.junit.Test;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {

    @Test
    public void launcherLeadsToControlWithHelpOnFirstRunAndConnectWithoutDrone() throws Exception {
        PlayInfo.deviceId = null;
        new SPUtils(app).saveShowHelp(true);
        Activity splash = start(SplashActivity.class);
        idle(1500);
        assertTrue(splash.isFinishing());
        Activity control = startNext(splash);
        assertTrue(control instanceof ControlActivity);
        Set<String> opened = new HashSet<>();
        // Takes every intent the control screen started, so the set holds exactly those two and
        // their order doesn't matter.
        for (Intent next; (next = shadowOf(control).getNextStartedActivity()) != null; ) {
            opened.add(next.getComponent().getClassName());
        }
        assertEquals(new HashSet<>(Arrays.asList(HelpImagePageActivity.class.getName(),
                ConnectActivity.class.getName())), opened);
    }
}
