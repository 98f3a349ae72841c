package com.galvovo.tello;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.SoundPool;

import com.fh.lib.PlayInfo;
import com.galvovo.tello.utils.SPUtils;
import com.valdelix.baselibrary.utils.SoundPoolUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as on a phone connected to a drone: PlayInfo as the SDK sets it on connection, the
 * drone played by a {@link Drone} on this machine, storage permission granted, the help pages
 * already seen. Screens a test starts are closed after it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected Drone drone;
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void connectDrone() throws Exception {
        drone = new Drone();
        PlayInfo.deviceId = "drone";
        PlayInfo.udpDevType = 2;
        PlayInfo.transMode = 0;
        PlayInfo.decodeType = 0;
        PlayInfo.mirror = false;
        new SPUtils(app).saveShowHelp(false);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // SoundPoolUtil keeps its pool in static fields: each test starts with none loaded.
        soundPoolField().set(null, null);
        soundField("sounds").getType().getMethod("clear").invoke(soundField("sounds").get(null));
        soundField("loaded").getType().getMethod("clear").invoke(soundField("loaded").get(null));
    }

    private static Field soundField(String name) throws ReflectiveOperationException {
        Field field = SoundPoolUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Field soundPoolField() throws ReflectiveOperationException {
        return soundField("soundPool");
    }

    /** The pool SoundPoolUtil made in this test, on its first play. */
    protected static ShadowSoundPool sounds() throws ReflectiveOperationException {
        return shadowOf((SoundPool) soundPoolField().get(null));
    }

    @After
    public void closeScreens() throws IOException {
        for (ActivityController<?> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        drone.close();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle(0);
        return screen.get();
    }

    /** Ends a started screen as the system does once it is left: pause, stop, destroy. */
    protected void close(Activity activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) screen.pause().stop().destroy();
        }
    }

    /** Starts the screen the given one asked for, as the system would. */
    protected Activity startNext(Activity from) throws ClassNotFoundException {
        Intent next = shadowOf(from).getNextStartedActivity();
        return start(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
    }

    /** Lets this much time pass on the main looper. */
    protected static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }
}
