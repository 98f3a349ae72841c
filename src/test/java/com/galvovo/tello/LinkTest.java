/*
 * Checks the link between ControlActivity and the test Drone. TCP telemetry frames drive the
 * battery text, icon and low-power warning. Button clicks and the drone's one-byte UDP replies
 * lead to command datagrams, some depending on the recording state kept in the video button's tag.
 * Leaving the app by a second back press or by Home finishes the screens, kills the process and
 * leaves earlier log lines in the log file.
 */
package com.galvovo.tello;

import android.app.Activity;
import android.os.Process;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LinkTest extends AppTest {

    /** A 27-byte telemetry frame: marker, length 24, type 00, low-power flag, battery percent. */
    private static byte[] frame(int flag, int battery) {
        // Bytes 3 and from 6 on stay zero.
        byte[] f = new byte[27];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFE;
        f[2] = 24;
        f[4] = (byte) flag;
        f[5] = (byte) battery;
        return f;
    }

    private static void showsBattery(ControlActivity c, String text, int icon) {
        TextView tv = c.findViewById(R.id.power_tv);
        // Polls for up to 5 s while idling the main looper, because the text changes only after
        // the app has read the TCP bytes.
        Drone.waitFor(() -> tv.getText().toString().equals(text));
        assertEquals(icon, shadowOf(((ImageView) c.findViewById(R.id.power_iv)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void telemetryShowsBatteryAndLowPowerWarning() throws Exception {
        ControlActivity c = start(ControlActivity.class);
        View warning = c.findViewById(R.id.no_electricity_layout);
        byte[] good = frame(50, 85);
        // a type-00 frame too short to read, one whose length byte is wrong, then a good one
        byte[] bytes = new byte[6 + 6 + 27];
        // All three go out in one write, so the good frame must be found after two unusable ones
        // in the same read.
        System.arraycopy(new byte[]{-1, -2, 3, 0, 1, 2, -1, -2, 9, 0, 1, 2}, 0, bytes, 0, 12);
        System.arraycopy(good, 0, bytes, 12, 27);
        drone.sendTcp(bytes);
        showsBattery(c, "85%", R.drawable.img_power5);
        assertFalse(warning.isShown());
        drone.sendTcp(frame(50, 50));
        showsBattery(c, "50%", R.drawable.img_power3);
        drone.sendTcp(frame(18, 50));
        // Flag 18 shows 20% and the warning although the frame says 50; with flag 50 the sent
        // percent is shown.
        showsBattery(c, "20%", R.drawable.img_power1);
        assertTrue(warning.isShown());
    }

    @Test
    public void buttonsSendMirrorAndPhotoCommands() throws Exception {
        ControlActivity c = start(ControlActivity.class);
        c.findViewById(R.id.rev_btn).performClick();
        // The first mirror click sends 2 and the second sends 1.
        drone.command(2);
        c.findViewById(R.id.rev_btn).performClick();
        drone.command(1);
        // with transMode 1 the photo command goes over TCP (MediaTest covers the UDP one)
        PlayInfo.transMode = 1;
        // Waiting for the connection first gives the photo command a socket to go out on.
        drone.tcpConnected();
        c.findViewById(R.id.photo_btn).performClick();
        // The text is "photo", two spaces, 14 digits and CRLF.
        assertTrue(drone.tcpText("\r\n").matches("photo  \\d{14}\r\n"));
    }

    @Test
    public void remoteKeysTakePhotoAndRecord() throws Exception {
        ControlActivity c = start(ControlActivity.class);
        View video = c.findViewById(R.id.video_btn);
        drone.reply((byte) 8);
        // Drone key 8 makes the app send 6 at once.
        assertEquals(6, command());
        drone.reply((byte) 9);
        // Key 9 toggles recording: 7 starts it and sets the tag true, 8 stops it.
        assertEquals(7, command());
        assertEquals(true, video.getTag());
        drone.reply((byte) 10); // already recording: ignored
        drone.reply((byte) 11);
        assertEquals(8, command());
        assertEquals(false, video.getTag());
        drone.reply((byte) 11); // not recording: ignored
        drone.reply((byte) 10);
        // Key 10 only starts and key 11 only stops, so each is ignored in the other state.
        assertEquals(7, command());
        assertEquals(true, video.getTag());
        drone.reply((byte) 9);
        assertEquals(8, command());
        assertEquals(false, video.getTag());
    }

    /** The next photo or record command the app sends. */
    private int command() throws IOException {
        // p[0] > 5 skips the small one-byte commands such as mirror; bytes over 127 are negative
        // in Java and are skipped too.
        return drone.packet(p -> p.length == 1 && p[0] > 5)[0];
    }

    @Test
    public void secondBackWithinTwoSecondsExits() throws Exception {
        ControlActivity c = start(ControlActivity.class);
        c.findViewById(R.id.setting_btn).performClick();
        // With settings open, exiting must finish both screens.
        Activity setting = startNext(c);
        c.onBackPressed();
        assertEquals(c.getString(R.string.exit_alert), ShadowToast.getTextOfLatestToast());
        // The first back press only shows the toast.
        assertFalse(c.isFinishing());
        // A line logged just before exit must be in the log file afterwards.
        LogUtils.i("last words");
        c.onBackPressed();
        assertTrue(c.isFinishing() && setting.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        File[] logs = LogRecordUtils.getFiles();
        assertTrue(LogRecordUtils.toString(logs[0]).contains("last words"));
    }

    @Test
    public void homeWhileRecordingSendsStopBeforeExit() throws Exception {
        // Built directly rather than through start(), so this test owns its teardown in the
        // finally block.
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity c = screen.get();
        try {
            idle(0);
            c.findViewById(R.id.video_btn).performClick();
            drone.command(7);
            LogUtils.i("home pressed");
            screen.pause().stop(); // Home: the last screen stops and the app exits
            // Stopping the last screen while recording sends stop-recording before the app exits.
            drone.command(8);
            assertTrue(c.isFinishing());
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            assertTrue(LogRecordUtils.toString(LogRecordUtils.getFiles()[0]).contains("home pressed"));
        } finally {
            screen.destroy();
        }
    }
}
