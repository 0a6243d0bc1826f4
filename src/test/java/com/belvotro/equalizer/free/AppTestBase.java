package com.belvotro.equalizer.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AudioEffect;
import android.os.Looper;

import com.belvotro.equalizer.free.library.effects.EffectManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs each test on a freshly started app. EffectManager's sessions and cached settings live in
 * static fields, which outlive a test in Robolectric's shared sandbox, so they are dropped after
 * each test, as are the activities a test started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final Context context = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    protected <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        idle();
        return controller;
    }

    protected MainActivity launchMain() {
        return launch(MainActivity.class, context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName())).get();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** One of the effects the app holds on the given audio session, by its field name. */
    protected static <T extends AudioEffect> T effect(int sessionId, String name) throws Exception {
        return effect(sessions().get(sessionId), name);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends AudioEffect> T effect(Object session, String name) throws Exception {
        Field field = session.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(session);
    }

    @After
    public void tearDownApp() throws Exception {
        for (ActivityController<?> controller : controllers) {
            if (!controller.get().isDestroyed()) controller.pause().stop().destroy();
        }
        for (Integer id : new ArrayList<>(sessions().keySet())) {
            EffectManager.closeSession(id);
        }
        Field cached = EffectManager.class.getDeclaredField("cachedProfile");
        cached.setAccessible(true);
        cached.set(null, null);
    }

    @SuppressWarnings("unchecked")
    protected static Map<Integer, ?> sessions() throws Exception {
        Field field = EffectManager.class.getDeclaredField("sessions");
        field.setAccessible(true);
        return (Map<Integer, ?>) field.get(null);
    }
}
