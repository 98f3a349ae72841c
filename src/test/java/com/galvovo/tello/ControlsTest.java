/*
 * Drives ControlActivity's sticks, trims, buttons, tilt sensor and trajectory pad, and checks the
 * control packets the Drone receives. Each test opens the screen with the extra controls shown,
 * then acts through click or touch. expect() then takes a packet built after that action and
 * checks its checksum and selected bytes. Clicks and waits run the main looper, so posted work and
 * timed resets happen in test time.
 */
package com.galvovo.tello;

import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;


import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ControlsTest extends AppTest {

    /** The control screen with the sticks and trims shown. */
    private ControlActivity screen() {
        ControlActivity a = start(ControlActivity.class);
        // The sticks and trims are hidden until this button is pressed.
        click(a.moreBtn);
        return a;
    }

    private static void click(View b) {
        // A click on a hidden or disabled control fails here instead of passing unnoticed.
        assertTrue(b.isShown() && b.isEnabled());
        b.performClick();
        idle(0); // ButterKnife takes the next click once the looper has run
    }

    /** A touch at this fraction of the view's size. */
    private static void touch(View v, int action, float fx, float fy) {
        // Positions are fractions of the size, so the view must be laid out; with width 0 every
        // touch would land at the origin.
        assertTrue(v.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, fx * v.getWidth(), fy * v.getHeight(), 0));
    }

    /** Next control packet: checks its checksum and that bytes from..on hold these unsigned values. */
    private byte[] expect(int from, int... want) throws IOException {
        byte[] p = drone.control();
        int sum = 0;
        // Bytes are signed, but the low 8 bits of the sum are the same as for unsigned bytes, so
        // sum & 255 is the checksum either way.
        for (int i = 1; i < 11; i++) sum += p[i];
        assertEquals("checksum", 255, sum & 255);
        int[] got = new int[want.length];
        // Masking turns a signed byte into 0..255, as byte -2 into 254.
        for (int i = 0; i < want.length; i++) got[i] = p[from + i] & 255;
        assertArrayEquals(want, got);
        return p;
    }

    private static int icon(View b) {
        return shadowOf(((android.widget.ImageView) b).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void sticksSetBytes2To5AndAltitudeHoldCentresLeftStick() throws Exception {
        ControlActivity a = screen();
        expect(2, 0, 63, 64, 63, 16);
        // Pushing the left stick fully up sets byte 2 to 254, and it stays there after release.
        touch(a.leftRv, ACTION_DOWN, .5f, .5f);
        touch(a.leftRv, ACTION_MOVE, .5f, 0);
        touch(a.leftRv, ACTION_UP, .5f, 0);
        expect(2, 254, 63);
        // Altitude hold shows the fly, land and stop buttons, centres byte 2 at 126 and sets the
        // 0x80 bit of byte 6.
        click(a.altitudeHoldBtn);
        assertTrue(a.flyBtn.isShown() && a.landBtn.isShown() && a.stopBtn.isShown());
        expect(2, 126, 63, 64, 63, 0x80 | 16);
        touch(a.leftRv, ACTION_DOWN, .5f, .5f);
        touch(a.leftRv, ACTION_MOVE, 1, .5f);
        expect(2, 126, 127);
        // Sideways left-stick deflection returns to 63 on release, while byte 2 keeps its value.
        touch(a.leftRv, ACTION_UP, 1, .5f);
        expect(2, 126, 63);
        touch(a.rightRv, ACTION_DOWN, .5f, .5f);
        touch(a.rightRv, ACTION_MOVE, .5f, 0);
        expect(4, 0, 63);
        touch(a.rightRv, ACTION_MOVE, .5f, 1);
        expect(4, 127, 63);
        touch(a.rightRv, ACTION_MOVE, 0, .5f);
        expect(4, 64, 0);
        touch(a.rightRv, ACTION_UP, 0, .5f);
        expect(4, 64, 63);
        // Turning altitude hold off restores the starting bytes.
        click(a.altitudeHoldBtn);
        assertFalse(a.flyBtn.isShown() || a.landBtn.isShown() || a.stopBtn.isShown());
        expect(2, 0, 63, 64, 63, 16);
    }

    @Test
    public void takeOffLandStopCalibrationPulseForOneSecond() throws Exception {
        ControlActivity a = screen();
        click(a.altitudeHoldBtn);
        View[] buttons = {a.flyBtn, a.landBtn, a.stopBtn, a.calibrationBtn};
        // Bytes 6..9 each button sends; byte 6 starts at 144 because altitude hold is on.
        int[][] bytes6To9 = {{144, 16, 16, 64}, {144, 16, 16, 128}, {144, 16, 16, 32}, {208, 16, 16, 0}};
        for (int i = 0; i < 4; i++) {
            click(buttons[i]);
            expect(6, bytes6To9[i]);
            // The command holds for 990 ms and is gone after 1000 ms.
            idle(990);
            expect(6, bytes6To9[i]);
            idle(10);
            expect(6, 144, 16, 16, 0);
        }
    }

    @Test
    public void speedCyclesAndHeadlessTogglesInByte9() throws Exception {
        ControlActivity a = screen();
        int[] icons = {R.drawable.ic_speed_0, R.drawable.ic_speed_1, R.drawable.ic_speed_2};
        for (int i = 1; i <= 3; i++) {
            click(a.speedBtn);
            // Speed goes 1, 2, 0 over three clicks, and the icon follows the same index.
            expect(9, i % 3);
            assertEquals(icons[i % 3], icon(a.speedBtn));
        }
        click(a.noHeadBtn);
        // Headless adds 16 to byte 9 and keeps the speed bits: speed 1 gives 17, and turning
        // headless off leaves 1.
        expect(9, 16);
        assertEquals(R.drawable.ic_no_head_on, icon(a.noHeadBtn));
        click(a.speedBtn);
        expect(9, 17);
        click(a.noHeadBtn);
        expect(9, 1);
    }

    @Test
    public void trimsStepWithinRangeWithSoundIntoBytes6To8() throws Exception {
        ControlActivity a = screen();
        click(a.rotateHtv.findViewById(R.id.right_btn));
        // The pool exists only after the first sound was played, so it is read after the first
        // click.
        ShadowSoundPool sounds = sounds();
        sounds.notifyResourceLoaded(R.raw.btn_turn, true);
        click(a.leftRightHtv.findViewById(R.id.left_btn));
        click(a.forwardVtv.findViewById(R.id.top_btn));
        // After one rotate-right, one left and one forward-up step.
        expect(6, 17, 32 - 15, 15);
        assertEquals(3, sounds.getResourcePlaybacks(R.raw.btn_turn).size());
        // Stepping forward back to its middle plays btn_middle rather than btn_turn.
        click(a.forwardVtv.findViewById(R.id.bottom_btn));
        sounds.notifyResourceLoaded(R.raw.btn_middle, true);
        assertTrue(sounds.wasResourcePlayed(R.raw.btn_middle));
        for (int i = 0; i < 20; i++) {
            click(a.rotateHtv.findViewById(R.id.right_btn));
            click(a.forwardVtv.findViewById(R.id.bottom_btn));
        }
        // Rotate stops at 32 after 15 steps and forward at 0 after 16 steps.
        expect(6, 32, 0, 15);
        // Only steps that change a trim play btn_turn; clicks at a limit are silent.
        assertEquals(3 + 15 + 16, sounds.getResourcePlaybacks(R.raw.btn_turn).size());
    }

    @Test
    public void gravityTiltDrivesRightStickOnlyWithAccelerometer() throws Exception {
        ControlActivity a = screen();
        click(a.gravityBtn);
        // Without an accelerometer, gravity stays off and the trajectory button stays usable.
        assertEquals("device not support gravity", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_gravity_off, icon(a.gravityBtn));
        assertTrue(a.trajectoryBtn.isEnabled());
        SensorManager sm = (SensorManager) app.getSystemService(android.content.Context.SENSOR_SERVICE);
        Sensor acc = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(acc);
        click(a.gravityBtn);
        assertEquals(R.drawable.ic_gravity_on, icon(a.gravityBtn));
        // Gravity wholly on z reads as a centred right stick.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{0, 0, 9.8f}).build());
        expect(4, 64, 63);
        // top away (forward) and right side down: as the right stick pushed up and right
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(acc, new float[]{-6, 6, 7}).build());
        expect(4, 0, 127);
        touch(a.rightRv, ACTION_DOWN, .5f, .5f); // touch is ignored while tilting
        touch(a.rightRv, ACTION_UP, .5f, .5f);
        expect(4, 0, 127);
    }

    @Test
    public void trajectoryPadPathPlaysIntoBytes4And5() throws Exception {
        ControlActivity a = screen();
        View v = a.trajectoryView;
        // Recorded before the pad hides the stick, so the pad can be checked to take the stick's
        // place.
        int left = a.rightRv.getLeft(), top = a.rightRv.getTop();
        click(a.trajectoryBtn);
        idle(20); // a layout pass
        assertTrue(v.isShown());
        assertFalse(a.rightRv.isShown());
        assertEquals(left + "," + top, v.getLeft() + "," + v.getTop());
        // The pad keeps points 8 dp apart; this is one such step as a fraction of the pad's width.
        float s = 8 * app.getResources().getDisplayMetrics().density / v.getWidth(); // one point
        touch(v, ACTION_DOWN, .1f, .9f);
        // 8.5 steps, so the pad's floor of distance/step still yields 8 points despite rounding.
        touch(v, ACTION_MOVE, .1f + 8.5f * s, .9f); // 8 points right
        touch(v, ACTION_MOVE, .1f + 8 * s, .9f - 8.5f * s); // then 8 up
        touch(v, ACTION_UP, .1f + 8 * s, .9f - 8.5f * s);
        // A step right gives TrackView's x as (int)(63 + 127/2f) = (int)126.5 = 126, seen here in
        // byte 5.
        expect(4, 64, 126);
        // 400 ms is ten 40 ms periods, so playback is in the upward part.
        idle(400);
        expect(4, 0, 63); // as the right stick pushed up
        // All 16 moves take 640 ms, so by 800 ms playback has ended and both axes are centred.
        idle(400);
        expect(4, 64, 63);
    }
}
