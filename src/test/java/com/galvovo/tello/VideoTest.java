/*
 * Tests of the control screen's live-video features: the cover fade on the first frame, the VR
 * mode switch, box tracking, hand gestures and the stream player's restart on error. Frames are
 * fed straight into mFrameRender as 1280×720 YUV buffers. Private state of the screen, the
 * FollowView and the video view is read by reflection through field. Tracking tests call
 * startTracking, which draws a box and feeds three frames until track_go is enabled. endThreads
 * runs after each test and taps the track or hand button again while its thread field is still
 * set, so no worker thread outlives a test.
 */
package com.galvovo.tello;

import android.graphics.Rect;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fh.lib.PlayInfo;
import com.galvovo.tello.thread.DetectorHandThread;
import com.galvovo.tello.thread.TrackCalculationThread;
import com.galvovo.tello.thread.TrackThread;
import com.galvovo.tello.view.FollowView;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import tv.danmaku.ijk.media.widget.IjkVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoTest extends AppTest {

    private ControlActivity a;
    private FollowView follow;

    private static byte[] frame(int first) {
        // 1280 × 720 × 3 / 2 = 1,382,400 bytes, a full YUV420 frame; only the first byte differs
        // between frames.
        byte[] yuv = new byte[1280 * 720 * 3 / 2];
        yuv[0] = (byte) first;
        return yuv;
    }

    private void feed(byte[] yuv) {
        a.mFrameRender.update(yuv, 1280, 720);
    }

    private View view(int id) {
        return a.findViewById(id);
    }

    private void click(int id) {
        View v = view(id);
        // Fails if the view is hidden or disabled, so each click also checks that the button was
        // usable.
        assertTrue(v.isShown() && v.isEnabled());
        v.performClick();
        idle(0);
    }

    private int icon(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, not its superclasses.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private Rect rect(String name) throws Exception {
        return (Rect) field(follow, name);
    }

    private static void near(Rect r, int l, int t, int rr, int b) {
        // Each edge may differ by up to 2 pixels.
        assertEquals(l, r.left, 2);
        assertEquals(t, r.top, 2);
        assertEquals(rr, r.right, 2);
        assertEquals(b, r.bottom, 2);
    }

    private void touch(int action, int x, int y) {
        // The down time is 0 and the event time is the current uptime.
        follow.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private static void noThread(Class<?> type) {
        Drone.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(type::isInstance));
    }

    @After
    public void endThreads() throws Exception {
        idle(0);
        if (field(a, "trackThread") != null) view(R.id.track_btn).performClick();
        if (field(a, "detectorHandThread") != null) view(R.id.hand_btn).performClick();
    }

    /** Starts tracking and follows a box dragged from (40,40) to (240,240) until track_go is on. */
    private void startTracking() throws Exception {
        a = start(ControlActivity.class);
        // The FollowView is the second child of the layout that holds contentView.
        ViewGroup layout = (ViewGroup) a.contentView.getParent();
        follow = (FollowView) layout.getChildAt(1);
        click(R.id.track_btn);
        // Tracking reads a screen size of 800×450, in which the starting box spans 125,137 to
        // 675,437.
        assertEquals(800, GLFrameRenderer.mScreenWidth);
        assertEquals(450, GLFrameRenderer.mScreenHeight);
        assertTrue((Boolean) field(follow, "showDrawRect"));
        near(rect("drawRect"), 125, 137, 675, 437);
        touch(MotionEvent.ACTION_DOWN, 40, 40);
        touch(MotionEvent.ACTION_MOVE, 140, 140);
        touch(MotionEvent.ACTION_UP, 240, 240);
        // The first result after the drag sets followRect to the dragged box; the go button is
        // enabled only on the third result.
        result();
        near(rect("followRect"), 40, 40, 240, 240);
        View go = view(R.id.track_go_btn);
        assertFalse(go.isEnabled());
        result();
        assertFalse(go.isEnabled());
        result();
        assertTrue(go.isEnabled());
    }

    /** Feeds one frame and handles the tracker's answer to it. */
    private void result() throws Exception {
        Handler h = (Handler) field(a, "myHandler");
        feed(frame(0));
        long end = System.currentTimeMillis() + 5000;
        // Polls the real clock, for up to 5 s, until the tracker posts TRACK_TIME to the screen's
        // handler; idle(0) then handles that message.
        while (!h.hasMessages(TrackThread.TRACK_TIME)) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(1);
        }
        idle(0);
    }

    private void endTracking() throws Exception {
        click(R.id.track_btn);
        idle(200);
        // Ending tracking hides track_go, clears the view's touch flag and ends both tracking
        // threads.
        assertEquals(View.GONE, view(R.id.track_go_btn).getVisibility());
        assertFalse((Boolean) field(follow, "touch"));
        noThread(TrackThread.class);
        noThread(TrackCalculationThread.class);
    }

    @Test
    public void firstFrameFadesCoverOnce() {
        a = start(ControlActivity.class);
        View cover = view(R.id.background_iv);
        assertEquals(1, cover.getAlpha(), 0);
        // cb_data type 5 with an empty buffer fades the cover to 0; after alpha is reset to 1, a
        // second call leaves it there, so the fade happens only once.
        a.cb_data(5, new byte[0], 0);
        idle(0);
        assertEquals(0, cover.getAlpha(), 0);
        cover.setAlpha(1);
        a.cb_data(5, new byte[0], 0);
        idle(0);
        assertEquals(1, cover.getAlpha(), 0);
    }

    @Test
    public void vrButtonSwitchesThreeD() {
        a = start(ControlActivity.class);
        click(R.id.vr_btn);
        assertEquals(MyMediaCodec.SHOW_MODE_3D, MyMediaCodec.getInstance().getShowMode());
        // The button icon follows the mode, on for 3D and off for full screen.
        assertEquals(R.drawable.ic_vr_on, icon(R.id.vr_btn));
        click(R.id.vr_btn);
        assertEquals(MyMediaCodec.SHOW_MODE_FULLSCREEN, MyMediaCodec.getInstance().getShowMode());
        assertEquals(R.drawable.ic_vr_off, icon(R.id.vr_btn));
    }

    @Test
    public void drawnBoxIsTrackedAndSteersUntilResultsStop() throws Exception {
        startTracking();
        click(R.id.track_go_btn);
        click(R.id.altitude_hold_btn);
        result();
        // box centre (224,224) in the frame: vertical 39, distance 64, rotation 6 (+ fly flag)
        drone.packet(p -> p.length == 11 && p[1] == 8 && p[2] == (byte) 176 && p[4] == 63
                && p[6] == (byte) (6 | 128));
        // After 999 ms go is still on; 1 ms later, with no new result, tracking stops with a toast
        // and control byte 4 is back at 64.
        idle(999);
        assertEquals(R.drawable.ic_track_go_on, icon(R.id.track_go_btn));
        idle(1);
        assertEquals("停止跟随", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.ic_track_go_off, icon(R.id.track_go_btn));
        assertEquals(64, drone.control()[4]);
        idle(200);
        // 200 ms after the stop, the follow box is cleared.
        assertNull(rect("followRect"));
        endTracking();
    }

    @Test
    public void lostTargetShowsToastAndClearsBoxForLaterFrames() throws Exception {
        startTracking();
        click(R.id.track_go_btn);
        // the tracker answers "lost": TrackThread stops following and posts TRACK_LOSE
        ((TrackThread) field(a, "trackThread")).setFollow(false);
        ((Handler) field(a, "myHandler")).sendEmptyMessage(TrackThread.TRACK_LOSE);
        idle(0);
        assertEquals("目标丢失！", ShadowToast.getTextOfLatestToast());
        idle(200);
        assertEquals(R.drawable.ic_track_go_off, icon(R.id.track_go_btn));
        // After a loss, frames still get answers from the tracker, but no box comes back and go
        // stays disabled; drawRect is cleared and the view takes touches again.
        for (int i = 0; i < 3; i++) {
            result();
            assertNull(rect("followRect"));
            assertFalse(view(R.id.track_go_btn).isEnabled());
        }
        assertNull(rect("drawRect"));
        assertTrue((Boolean) field(follow, "touch"));
        endTracking();
    }

    @Test
    public void handGesturesTakePhotoAndToggleRecording() throws Exception {
        a = start(ControlActivity.class);
        click(R.id.hand_btn);
        TextView count = (TextView) view(R.id.hand_count_down_tv);
        byte[] photo = frame(1), video = frame(2);
        // Feeds the photo frame until the countdown shows 3; it then counts down once a second and
        // ends in photo command 6.
        Drone.waitFor(() -> {
            feed(photo);
            return "3".contentEquals(count.getText());
        });
        idle(1000);
        assertEquals("2", count.getText().toString());
        idle(1000);
        assertEquals("1", count.getText().toString());
        idle(1000);
        drone.command(6);
        idle(1200);
        View rec = view(R.id.video_btn);
        // The video frame toggles recording: the tag turns true with command 7, and after 3 s the
        // same frame turns it off with command 8.
        Drone.waitFor(() -> {
            feed(video);
            return (Boolean) rec.getTag();
        });
        drone.command(7);
        idle(3000);
        Drone.waitFor(() -> {
            feed(video);
            return !(Boolean) rec.getTag();
        });
        drone.command(8);
        click(R.id.hand_btn);
        noThread(DetectorHandThread.class);
    }

    @Test
    public void closingTheScreenEndsTrackingAndHandDetection() throws Exception {
        startTracking();
        // Leaving for the album and closing the screen ends the tracking threads without a tap on
        // track_btn.
        click(R.id.album_btn);
        startNext(a);
        close(a);
        noThread(TrackThread.class);
        noThread(TrackCalculationThread.class);
        a = start(ControlActivity.class);
        click(R.id.hand_btn);
        TextView count = (TextView) view(R.id.hand_count_down_tv);
        byte[] photo = frame(1);
        Drone.waitFor(() -> {
            feed(photo);
            return "3".contentEquals(count.getText());
        });
        click(R.id.album_btn);
        startNext(a);
        close(a);
        noThread(DetectorHandThread.class);
        // Three seconds would be enough for a countdown that was still running to finish.
        idle(3000);
        // the countdown takes no photo (6): the I-frame request (5) comes first
        BaseApplication.getInstance().requestIFrame();
        assertEquals(5, drone.packet(p -> p.length == 1 && (p[0] == 5 || p[0] == 6))[0]);
    }

    @Test
    public void streamErrorRestartsThePlayerWhileTheScreenLives() throws Exception {
        PlayInfo.udpDevType = 7;
        a = start(ControlActivity.class);
        IjkVideoView v = a.mjVideoView;
        IjkVideoView.IVideoView.OnErrorListener error = (IjkVideoView.IVideoView.OnErrorListener) field(v, "errorListener");
        // onError returns true; playing turns false at once and true again 1.5 s later.
        assertTrue(error.onError(v, 1, 0));
        idle(0);
        assertFalse((Boolean) field(v, "playing"));
        idle(1500);
        assertTrue((Boolean) field(v, "playing"));
        error.onError(v, 1, 0);
        // Closing right after a second error stops the restart, so after 1.5 s it is still not
        // playing.
        close(a);
        idle(1500);
        assertFalse((Boolean) field(v, "playing"));
    }
}
