/*
 * Screen-flow tests for the help pages, the connect screen, the fly modes, the surround flight and
 * the language setting, checked mostly through backgrounds, visibility and enabled states. A fly
 * mode is entered through unlock, which hands ControlActivity the result FlyModeActivity returns
 * and then slides the unlock dialog, first halfway and then fully. The checks that face the drone
 * wait on its packets. sends matches the 11-byte control packet by its stick bytes.
 * surroundRequest and report build 6-byte surround frames whose last byte is the XOR of 3, 0x10
 * and the value.
 */
package com.galvovo.tello;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fh.lib.PlayInfo;
import com.galvovo.tello.utils.SPUtils;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScreensTest extends AppTest {

    private static int bg(Activity a, int id) {
        // The resource id the background was created from, read through the Robolectric shadow.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        idle(0);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Picks a fly mode's result; a half slide springs back, a slide to the end unlocks. */
    private static void unlock(ControlActivity c, int mode) {
        // Result code 200 with MODE_INDEX is what FlyModeActivity sets when a mode is tapped, and
        // ControlActivity then shows that mode's unlock dialog.
        c.onActivityResult(100, 200, new Intent().putExtra(FlyModeActivity.MODE_INDEX, mode));
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        View s = d.findViewById(R.id.slide_un_lock_view);
        // The first slide stops at half width and must leave the dialog open; the second runs to
        // the full width and closes it. The hint layout stays hidden until the end.
        for (int end : new int[]{s.getWidth() / 2, s.getWidth()}) {
            assertTrue(d.isShowing());
            assertFalse(shown(c, R.id.hint_layout));
            float y = s.getHeight() / 2f;
            long t = SystemClock.uptimeMillis();
            for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 2}, {MotionEvent.ACTION_MOVE, end},
                    {MotionEvent.ACTION_UP, end}}) {
                // The down event is at x = 2; the move and up events are at the slide's end, all
                // at mid height.
                s.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], y, 0));
            }
            idle(0);
        }
        assertFalse(d.isShowing());
    }

    @Test
    public void helpClosesForGoodAndConnectWaitsForDrone() throws Exception {
        // With no device id there is no drone, so the control screen opens connect and, because
        // help is saved as on, the help pages as well.
        PlayInfo.deviceId = null;
        new SPUtils(app).saveShowHelp(true);
        Activity control = start(ControlActivity.class);
        Activity connect = startNext(control);
        Activity help = startNext(control);
        // Three taps on the help image finish the help screen; it stays open after the first two.
        for (int i = 0; i < 3; i++) {
            assertFalse(help.isFinishing());
            tap(help, R.id.help_iv);
        }
        assertTrue(help.isFinishing());
        assertFalse(connect.findViewById(R.id.entering_btn).isEnabled());
        // Without a drone the enter button stays disabled, even after 2 s.
        idle(2000);
        assertFalse(connect.findViewById(R.id.entering_btn).isEnabled());
        assertEquals(R.drawable.img_not_connected, bg(connect, R.id.connect_iv));
        PlayInfo.deviceId = "drone";
        // Setting a device id is enough for the connect screen to show connected within half a
        // second.
        idle(500);
        assertEquals(R.drawable.img_connected, bg(connect, R.id.connect_iv));
        tap(connect, R.id.entering_btn);
        assertTrue(connect.isFinishing());
        Activity again = start(ControlActivity.class);
        // With the drone connected and help already closed, a new control screen starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
        Activity closing = start(ConnectActivity.class);
        tap(closing, R.id.close_btn);
        assertTrue(closing.isFinishing());
    }

    @Test
    public void screensClosedBeforeTheDroneConnectsStopWaiting() throws Exception {
        PlayInfo.deviceId = null;
        Activity control = start(ControlActivity.class);
        Activity connect = startNext(control);
        tap(connect, R.id.close_btn);
        // Both screens are closed before the drone appears, so neither may react to it.
        close(connect);
        tap(control, R.id.album_btn);
        startNext(control);
        close(control);
        PlayInfo.deviceId = "drone";
        idle(4000);
        assertEquals(R.drawable.img_not_connected, bg(connect, R.id.connect_iv));
        // no video request (3) comes before this I-frame request (5)
        BaseApplication.getInstance().requestIFrame();
        // drone.packet returns the matching packet; its first byte must be 5, the I-frame request
        // just sent.
        assertEquals(5, drone.packet(p -> p.length == 1 && (p[0] == 3 || p[0] == 5))[0]);
    }

    /** Waits for a control packet with these stick bytes. */
    private void sends(int b2, int b4) throws Exception {
        // Matches an 11-byte packet whose second byte is 8, and compares bytes 2 and 4 as signed
        // bytes.
        drone.packet(p -> p.length == 11 && p[1] == 8 && p[2] == (byte) b2 && p[4] == (byte) b4);
    }

    @Test
    public void longDistanceFliesAheadRecordingUntil20sOrCancel() throws Exception {
        ControlActivity c = start(ControlActivity.class);
        // Before any mode is chosen, the stick bytes read 0 and 64.
        sends(0, 64);
        tap(c, R.id.function_btn);
        Activity modes = startNext(c);
        assertEquals(R.drawable.fly_mode_item_selected, bg(modes, R.id.normal_iv));
        assertEquals(R.drawable.fly_mode_item_unselected, bg(modes, R.id.long_distance_iv));
        tap(modes, R.id.long_distance_iv);
        assertTrue(modes.isFinishing());
        assertEquals(200, shadowOf(modes).getResultCode());
        // Long distance comes back as index 1.
        assertEquals(1, shadowOf(modes).getResultIntent().getIntExtra(FlyModeActivity.MODE_INDEX, 0));
        for (int round = 0; round < 2; round++) {
            unlock(c, 1);
            assertTrue(shown(c, R.id.hint_layout));
            assertFalse(c.findViewById(R.id.function_btn).isEnabled());
            assertFalse(c.findViewById(R.id.setting_btn).isEnabled());
            // video_btn's tag is true while the flight records.
            assertEquals(true, c.findViewById(R.id.video_btn).getTag());
            // During the flight the stick bytes become -108 and 108.
            sends(-108, 108);
            if (round == 0) {
                // Round one lets the flight run out: the hint is still up at 19 s and gone at 20
                // s. Round two cancels it instead.
                idle(19000);
                assertTrue(shown(c, R.id.hint_layout));
                idle(1000);
            } else {
                tap(c, R.id.hint_cancel_btn);
            }
            assertFalse(shown(c, R.id.hint_layout));
            assertTrue(c.findViewById(R.id.function_btn).isEnabled());
            assertEquals(false, c.findViewById(R.id.video_btn).getTag());
            // After either ending, 126 and 64 are sent.
            sends(126, 64);
        }
    }

    private void report(int value) throws Exception {
        // The header -1, -2 is 0xFF 0xFE, followed by length 3, type 16, the value and a checksum;
        // for value 1 the checksum is 3 ^ 16 ^ 1 = 18.
        drone.sendTcp(new byte[]{-1, -2, 3, 16, (byte) value, (byte) (3 ^ 16 ^ value)});
    }

    /** DataUtils.sendSurround's eight packets. */
    private void surroundRequest(int value) throws Exception {
        // Frames with the header 0xFF 0xFD; for 0xFF the checksum is 3 ^ 0x10 ^ 0xFF = 0xEC. All
        // eight must arrive.
        for (int i = 0; i < 8; i++) drone.packet(p -> p.length == 6 && p[0] == (byte) 0xFF && p[1] == (byte) 0xFD && p[2] == 3
                && p[3] == 0x10 && p[4] == (byte) value && p[5] == (byte) (3 ^ 0x10 ^ value));
    }

    @Test
    public void surroundAsksDroneAndFollowsItsReports() throws Exception {
        ControlActivity c = start(ControlActivity.class);
        unlock(c, 2);
        // Choosing surround asks the drone with 0xFF, but nothing shows until the drone reports 1.
        surroundRequest(0xFF);
        assertFalse(shown(c, R.id.hint_layout));
        report(1);
        Drone.waitFor(() -> shown(c, R.id.hint_layout));
        assertEquals(c.getString(R.string.one_360_flighting),
                ((TextView) c.findViewById(R.id.hint_message_tv)).getText().toString());
        assertEquals(true, c.findViewById(R.id.video_btn).getTag());
        assertFalse(c.findViewById(R.id.function_btn).isEnabled());
        tap(c, R.id.hint_cancel_btn);
        // Cancelling sends 0 and keeps the hint up until the drone reports 2.
        surroundRequest(0);
        assertTrue(shown(c, R.id.hint_layout));
        report(2);
        Drone.waitFor(() -> !shown(c, R.id.hint_layout));
        assertEquals(false, c.findViewById(R.id.video_btn).getTag());
        assertTrue(c.findViewById(R.id.function_btn).isEnabled());
    }

    /** Chooses a language in the settings; returns the control screen the restart leads to. */
    private Activity choose(int button) throws Exception {
        Activity control = start(ControlActivity.class);
        tap(control, R.id.setting_btn);
        Activity setting = startNext(control);
        tap(setting, button);
        // Picking a language finishes both the control and the settings screens and restarts from
        // the splash.
        assertTrue(control.isFinishing());
        assertTrue(setting.isFinishing());
        Activity splash = startNext(setting);
        assertTrue(splash instanceof SplashActivity);
        idle(1500);
        return startNext(splash);
    }

    private static void backShows(Activity control, String text) {
        control.onBackPressed();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
        // The cancel label follows the chosen language.
        assertEquals(text.equals("再按一次退出") ? "取消" : "Cancel",
                ((TextView) control.findViewById(R.id.hint_cancel_btn)).getText().toString());
    }

    @Test
    public void languageChoiceSavesRestartsAndShows() throws Exception {
        backShows(choose(R.id.english_btn), "Press back again to exit");
        // English is saved as locale 2 and Chinese as 1.
        assertEquals(2, new SPUtils(app).getLocale());
        backShows(choose(R.id.chinese_btn), "再按一次退出");
        assertEquals(1, new SPUtils(app).getLocale());
        // A saved locale alone also takes effect on a normal launch.
        new SPUtils(app).saveLocale(2);
        Activity splash = start(SplashActivity.class);
        idle(1500);
        backShows(startNext(splash), "Press back again to exit");
        Activity setting = start(SettingActivity.class);
        tap(setting, R.id.log_btn);
        assertEquals(LogListActivity.class.getName(),
                shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
    }
}
