/*
 * Robolectric tests for the log viewer and the two video players of the base library. The log test
 * writes a marker line, lists the log files, opens the first one as text and shares it from the
 * text screen and by a long press. It then deletes all logs and checks that a log folder which
 * can't be listed gives an empty list. The player test makes an empty .mp4 and an empty .h264,
 * gives both a shadowed 60 s duration, opens each from the album, and drives play, seek and pause,
 * plus the VR toggle and share for the mp4. shared reads the oldest started intent not yet taken,
 * so it has to run right after the share click it checks.
 */
package com.galvovo.tello;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.Interface.MyMediaCodec;
import com.valdelix.baselibrary.R;
import com.valdelix.baselibrary.activity.LookTextActivity;
import com.valdelix.baselibrary.activity.VideoPlayH264Activity;
import com.valdelix.baselibrary.activity.VideoPlayMp4Activity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LogAndPlayerTest extends AppTest {

    /** Checks that the screen asked to share this file through the chooser. */
    private static void shared(Activity a, File file, String type) {
        // getNextStartedActivity takes the oldest started intent not yet consumed, so this finds
        // the chooser only if nothing else was started since the last check.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(type, send.getType());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void logFilesListOpenShareAndDeleteAll() throws Exception {
        char[] filler = new char[1000];
        Arrays.fill(filler, '.');
        LogUtils.i("marker", new String(filler)); // a full buffer is written out
        Activity list = start(com.valdelix.baselibrary.activity.LogListActivity.class);
        // idle(1500) gives the list screen time to fill before its rows are read.
        idle(1500);
        RecyclerView rows = list.findViewById(R.id.content_pv);
        idle(0);
        File[] files = LogRecordUtils.getFiles();
        // There is one row per log file, and the first row shows the first file's name, so the
        // list keeps the order of LogRecordUtils.getFiles.
        assertEquals(files.length, rows.getChildCount());
        View row = rows.getChildAt(0);
        assertEquals(files[0].getName(), ((TextView) row).getText().toString());
        // Tapping a row opens the file's text, which may fill in later, so the test waits until
        // the marker shows.
        row.performClick();
        Activity text = startNext(list);
        TextView content = text.findViewById(R.id.content_tv);
        Drone.waitFor(() -> content.getText().toString().contains("marker"));
        text.findViewById(R.id.share_btn).performClick();
        shared(text, files[0], "text/*");
        row.performLongClick();
        shared(list, files[0], "text/*");
        assertTrue(text instanceof LookTextActivity);
        // Deleting needs the positive button of the confirm dialog; afterwards the file is gone
        // and the list screen is finishing.
        list.findViewById(R.id.delete_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(files[0].exists());
        assertTrue(list.isFinishing());
        // a log folder that can't be listed shows an empty list
        File folder = files[0].getParentFile();
        // File.delete removes a directory only when it is empty, so this also shows that
        // delete-all left nothing; a plain file at the folder's path then can't be listed.
        assertTrue(folder.delete() && folder.createNewFile());
        list = start(com.valdelix.baselibrary.activity.LogListActivity.class);
        idle(1500);
        assertEquals(0, ((RecyclerView) list.findViewById(R.id.content_pv)).getChildCount());
    }

    @Test
    public void playersShowProgressSeekPauseAndShare() throws Exception {
        // Both files are empty; only the shadowed duration of 60000 ms makes the players treat
        // them as 60 s videos.
        File mp4 = new File(BaseApplication.SAVE_PATH, "a.mp4");
        File h264 = new File(BaseApplication.SAVE_PATH, "b.h264");
        for (File f : new File[]{mp4, h264}) {
            assertTrue(f.createNewFile());
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "60000");
        }
        Intent albumIntent = MediaActivity.intent(app, ControlActivity.class, BaseApplication.SAVE_PATH);
        Activity album = start(MediaActivity.class, albumIntent);
        ListView files = (ListView) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        // The album's order isn't fixed here, so each pass works out from the shown name which
        // player it expects.
        for (int i = 0; i < 2; i++) {
            files.performItemClick(null, i, 0);
            Activity player = startNext(album);
            String name = ((TextView) player.findViewById(R.id.name_tv)).getText().toString();
            boolean isMp4 = name.equals(mp4.getName());
            assertEquals(isMp4 ? VideoPlayMp4Activity.class : VideoPlayH264Activity.class, player.getClass());
            play(player);
            if (isMp4) {
                ImageView vr = player.findViewById(R.id.vr_btn);
                // The icon after a tap depends on the mode before it: from any mode other than 3D
                // the first tap shows ic_media_vr_on, and the second tap shows the other icon.
                boolean on = MyMediaCodec.getInstance().getShowMode() != MyMediaCodec.SHOW_MODE_3D;
                vr.performClick();
                assertEquals(on ? R.drawable.ic_media_vr_on : R.drawable.ic_media_vr_off, icon(vr));
                vr.performClick();
                assertEquals(on ? R.drawable.ic_media_vr_off : R.drawable.ic_media_vr_on, icon(vr));
                player.findViewById(R.id.share_btn).performClick();
                shared(player, mp4, "video/*");
            } else {
                assertEquals(h264.getName(), name);
            }
        }
    }

    /**
     * Reads, through the Robolectric shadow, which resource the drawable was created from.
     */
    private static int icon(View image) {
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    /** Plays a 60 s file: time and progress run, a seek moves them, pause holds them. */
    private static void play(Activity player) {
        TextView time = player.findViewById(R.id.current_time_tv);
        SeekBar bar = player.findViewById(R.id.seek_bar);
        View playBtn = player.findViewById(R.id.play_btn);
        idle(10_250);
        assertEquals("00:00:10", time.getText().toString());
        assertEquals("00:01:00", ((TextView) player.findViewById(R.id.length_tv)).getText().toString());
        // Progress is in ten-thousandths of the length: 10 s of 60 s gives 10000 × 10 / 60 = 1666
        // after truncation, so the bar follows the whole seconds shown and not the 10.25 s that
        // ran.
        assertEquals(1666, bar.getProgress());
        // Setting 5000 alone doesn't seek; the seek happens in onStopTrackingTouch, which maps
        // 5000 of 10000 to 30 s of 60.
        bar.setProgress(5000);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        idle(500);
        assertEquals("00:00:30", time.getText().toString());
        // After the extra 0.5 s the bar may have moved on, but by less than 100, which is under
        // 0.6 s.
        assertTrue(bar.getProgress() >= 5000 && bar.getProgress() < 5100);
        // The first tap pauses and swaps in the play icon, so five idle seconds leave the time at
        // 30; the second tap resumes, giving 35 after five more seconds.
        playBtn.performClick();
        assertEquals(android.R.drawable.ic_media_play, icon(playBtn));
        idle(5000);
        assertEquals("00:00:30", time.getText().toString());
        playBtn.performClick();
        assertEquals(android.R.drawable.ic_media_pause, icon(playBtn));
        idle(5000);
        assertEquals("00:00:35", time.getText().toString());
    }
}
