/*
 * Tests of the album, photo and video paths of the control screen, driven through its buttons and
 * checked against the packets the test drone receives and the files that appear in SAVE_PATH.
 * added compares the folder listing before and after an action, so each recording check first
 * saves a snapshot of the listing. tap runs pending main-thread work after each click so that
 * later checks see its effects. photos and recording hold the checks that several tests share. The
 * library test calls FunctionUtils directly to cover the scaled, GL and H264 recorders and a
 * transfer type that none of them match.
 */
package com.galvovo.tello;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fh.lib.PlayInfo;
import com.galvovo.tello.app.MyApplication;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.activity.VideoPlayH264Activity;
import com.valdelix.baselibrary.activity.VideoPlayMp4Activity;
import com.valdelix.baselibrary.opengles.GLFrameRenderer;
import com.valdelix.baselibrary.utils.AudioRecordUtils;
import com.valdelix.baselibrary.utils.FunctionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MediaTest extends AppTest {

    private static void tap(Activity a, int id) {
        a.findViewById(id).performClick();
        // idle(0) runs whatever the click posted, so the next assertion sees its result.
        idle(0);
    }

    private static String next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Joins the started class name and the VIDEO_URL extra, giving a trailing "null" when the
        // intent has no URL, as for the return to ControlActivity.
        return i.getComponent().getClassName() + " " + i.getStringExtra("VIDEO_URL");
    }

    /** Files in SAVE_PATH not in the given list. */
    private static List<String> added(String[] before) {
        // The list is copied into an ArrayList because the list from Arrays.asList is fixed-size
        // and removeAll would throw on it.
        List<String> l = new ArrayList<>(Arrays.asList(new File(MyApplication.SAVE_PATH).list()));
        l.removeAll(Arrays.asList(before));
        return l;
    }

    @Test
    public void albumListsNewestFirstOpensPlayersAndGoesBack() throws Exception {
        File h264 = new File(MyApplication.SAVE_PATH, "a.h264"), mp4 = new File(MyApplication.SAVE_PATH, "b.mp4");
        // Both times lie ahead of the clock (mp4 at now + 70 s, h264 at now + 80 s), so the h264
        // is the newest file and must be listed first.
        long now = System.currentTimeMillis() + 60000;
        for (File f : new File[]{mp4, h264}) {
            new FileOutputStream(f).close();
            f.setLastModified(now += 10000);
        }
        ControlActivity c = start(ControlActivity.class);
        tap(c, R.id.album_btn);
        // Opening the album finishes the control screen, so the back press from the album has to
        // start ControlActivity again.
        assertTrue(c.isFinishing());
        Activity m = startNext(c);
        assertTrue(m instanceof MediaActivity);
        ListView list = (ListView) ((ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("a.h264", list.getAdapter().getItem(0));
        assertEquals("b.mp4", list.getAdapter().getItem(1));
        // Each item opens the player that matches its extension and passes the file path as
        // VIDEO_URL.
        shadowOf(list).performItemClick(1);
        assertEquals(VideoPlayMp4Activity.class.getName() + " " + mp4.getPath(), next(m));
        shadowOf(list).performItemClick(0);
        assertEquals(VideoPlayH264Activity.class.getName() + " " + h264.getPath(), next(m));
        m.onBackPressed();
        assertTrue(m.isFinishing());
        assertEquals(ControlActivity.class.getName() + " null", next(m));
    }

    /** Photo commands (6) the drone gets before the mirror command a rev_btn tap sends now. */
    private int photos(Activity c) throws IOException {
        // The rev_btn tap comes first so that its mirror packet marks the end of the window being
        // counted.
        tap(c, R.id.rev_btn);
        int[] n = {0};
        drone.packet(p -> {
            if (p.length == 1 && p[0] == 6) n[0]++;
            // Returns true on the one-byte mirror command, which is 2 when PlayInfo.mirror is set
            // and 1 otherwise; each one-byte 6 seen before it adds to the count.
            return p.length == 1 && p[0] == (PlayInfo.mirror ? 2 : 1);
        });
        return n[0];
    }

    @Test
    public void storageDeniedShowsAlertInsteadOfAlbumOrPhoto() throws Exception {
        // Both the read and the write storage permissions are denied.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        ControlActivity c = start(ControlActivity.class);
        tap(c, R.id.album_btn);
        assertEquals(app.getString(R.string.permissions_alert), ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        // the system is asked for the permission, nothing else opens
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(c).getNextStartedActivity().getAction());
        assertNull(shadowOf(c).getNextStartedActivity());
        tap(c, R.id.photo_btn);
        // The photo tap adds a second toast and, as photos shows, sends no photo command.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(0, photos(c));
    }

    @Test
    public void photoPlaysShutterSendsOnePerPressWindowAndSavedPhotoIsResized() throws Exception {
        ControlActivity c = start(ControlActivity.class);
        tap(c, R.id.photo_btn);
        // The wall time of the second press, from which the 800 ms wait is measured.
        long first = System.currentTimeMillis();
        tap(c, R.id.photo_btn);
        // Two quick presses give a single photo command, because the second press falls in the
        // same window.
        assertEquals(1, photos(c));
        ShadowSoundPool sound = sounds(); // the shutter was loaded on the first press
        // Marks the shutter sound as loaded; by the press after the window, two playbacks are
        // counted.
        sound.notifyResourceLoaded(R.raw.mic_photograph, true);
        // the window runs on the wall clock
        Drone.waitFor(() -> System.currentTimeMillis() > first + 800);
        tap(c, R.id.photo_btn);
        assertEquals(1, photos(c));
        assertEquals(2, sound.getResourcePlaybacks(R.raw.mic_photograph).size());
        // the SDK reports the photo it saved
        File jpg = new File(MyApplication.SAVE_PATH, "p.jpg");
        try (FileOutputStream out = new FileOutputStream(jpg)) {
            Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        byte[] path = jpg.getPath().getBytes();
        // cb_data type 0 carries the saved path's bytes and length, and the 64×36 JPEG is
        // rewritten at 1920×1080; the bounds-only decode reads the size back without loading the
        // pixels.
        c.cb_data(0, path, path.length);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(jpg.getPath(), o);
        assertEquals(1920, o.outWidth);
        assertEquals(1080, o.outHeight);
    }

    private static void recording(Activity c, boolean on) {
        Object icon = ((android.widget.ImageView) c.findViewById(R.id.video_btn)).getDrawable();
        // Recording shows as a running AnimationDrawable on video_btn and a visible chronometer.
        assertEquals(on, icon instanceof AnimationDrawable && ((AnimationDrawable) icon).isRunning());
        assertEquals(on, c.findViewById(R.id.video_time_chronometer).getVisibility() == View.VISIBLE);
        // While recording, these four buttons are disabled and not at alpha 1; when not recording,
        // they are enabled at full alpha.
        for (int id : new int[]{R.id.photo_btn, R.id.album_btn, R.id.rev_btn, R.id.vr_btn}) {
            View b = c.findViewById(id);
            assertEquals(!on, b.isEnabled());
            assertEquals(!on, b.getAlpha() == 1f);
        }
    }

    @Test
    public void videoButtonRecordsAndStopsAndLeavingStops() throws Exception {
        // The controller is kept so that video can pause and stop the screen itself, and destroy
        // in finally ends the screen even when a check fails.
        ActivityController<ControlActivity> screen = Robolectric.buildActivity(ControlActivity.class).setup();
        ControlActivity c = screen.get();
        try {
            video(screen, c);
        } finally {
            screen.destroy();
        }
    }

    private void video(ActivityController<ControlActivity> screen, ControlActivity c) throws Exception {
        idle(0);
        String[] before = new File(MyApplication.SAVE_PATH).list();
        tap(c, R.id.video_btn);
        // In these recording checks, command 7 follows each start tap and command 8 each stop.
        drone.command(7);
        recording(c, true);
        // Starting adds exactly one .mp4 to SAVE_PATH at once.
        List<String> files = added(before);
        assertEquals(1, files.size());
        assertTrue(files.get(0).endsWith(".mp4"));
        tap(c, R.id.video_btn);
        drone.command(8);
        recording(c, false);
        tap(c, R.id.video_btn);
        drone.command(7);
        // another screen opens over it
        tap(c, R.id.setting_btn);
        startNext(c);
        // Opening settings and stopping the screen must end the third recording, as command 8 and
        // the reset look show.
        screen.pause().stop();
        drone.command(8);
        recording(c, false);
    }

    /** Whether a recorder thread is running. */
    private static boolean recorderRuns() {
        // Matches by thread name, so any live thread called RecorderThread counts.
        for (Thread t : Thread.getAllStackTraces().keySet()) if (t.getName().equals("RecorderThread") && t.isAlive()) return true;
        return false;
    }

    @Test
    public void libraryRecordingCallsFeedAndEndRecorders() throws Exception {
        // an encoder with room for a frame, passing its input through
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(1 << 16, 1 << 16, (in, out) -> out.put(in)));
        ControlActivity c = start(ControlActivity.class);
        // mFrameRender is the renderer whose update calls feed frames to the recorders below.
        GLFrameRenderer r = c.mFrameRender;
        byte[] yuv = new byte[64 * 48 * 3 / 2];
        // calls[0] counts onStart and calls[1] counts onStop across all the recorders.
        int[] calls = {0, 0};
        FunctionUtils.OnRecordListener l = new FunctionUtils.OnRecordListener() {
            public void onStart() {
                calls[0]++;
            }

            public void onStop() {
                calls[1]++;
            }
        };
        String[] before = new File(MyApplication.SAVE_PATH).list();
        // The scaled recorder starts its thread at once and stops it on the stop call, leaving one
        // non-empty .mp4.
        FunctionUtils.record(false, true, l, 32, 24, "other", PlayInfo.deviceId);
        assertTrue(recorderRuns());
        for (int i = 0; i < 3; i++) r.update(yuv, 64, 48);
        FunctionUtils.record(false, false, l, 32, 24, "other", PlayInfo.deviceId);
        assertFalse(recorderRuns());
        List<String> files = added(before);
        assertEquals(1, files.size());
        File scaled = new File(MyApplication.SAVE_PATH, files.get(0));
        assertTrue(scaled.getName().endsWith(".mp4") && scaled.length() > 0);

        before = new File(MyApplication.SAVE_PATH).list();
        // recordByGL starts no thread on the call itself; the thread appears only once frames
        // reach the renderer, and after the stop call it ends with the next frame.
        FunctionUtils.recordByGL(true, l);
        assertFalse(recorderRuns());
        for (int i = 0; i < 3; i++) r.update(yuv, 64, 48);
        assertTrue(recorderRuns());
        FunctionUtils.recordByGL(false, l);
        r.update(yuv, 64, 48);
        assertFalse(recorderRuns());
        files = added(before);
        assertEquals(1, files.size());
        File gl = new File(MyApplication.SAVE_PATH, files.get(0));
        assertTrue(gl.getName().endsWith(".mp4") && gl.length() > 0);

        before = new File(MyApplication.SAVE_PATH).list();
        // The H264 path writes a .h264 file instead of an .mp4.
        FunctionUtils.recordByH264(c, false, true, l);
        drone.command(7);
        files = added(before);
        assertEquals(1, files.size());
        assertTrue(files.get(0).endsWith(".h264"));
        FunctionUtils.recordByH264(c, false, false, l);
        drone.command(8);
        // Three starts and three stops, one pair for each of the recorders above.
        assertEquals(3, calls[0]);
        assertEquals(3, calls[1]);

        // no matching transfer type: the normal recording, with sound stopped at once
        FunctionUtils.record(true, true, l, 32, 24, "other");
        drone.command(7);
        FunctionUtils.record(true, false, l, 32, 24, "other");
        drone.command(8);
        // Waits until no thread has an AudioRecordUtils frame on its stack, which means the sound
        // recording has ended.
        Drone.waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(stack -> Arrays.stream(stack)
                .anyMatch(f -> f.getClassName().equals(AudioRecordUtils.class.getName()))));
        // type 7 records through the screen's player view, which the fallback doesn't have
        PlayInfo.udpDevType = 7;
        FunctionUtils.record(false, true, l, 32, 24, "other");
        // Type 7 still reports onStart, which makes the fourth start.
        assertEquals(4, calls[0]);
    }
}
