package com.quasanix.screenlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** What Android does for the app under Robolectric: a back stack that follows the app's startActivity and finish calls. */
public class Host {

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();

    public Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            stack.add(controller);
            controller.setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The top screen turned: Android destroys it and builds it anew from its saved state. */
    public Activity rotate() throws InterruptedException {
        stack.get(stack.size() - 1).recreate();
        return run(2000);
    }

    /** Runs the main looper and background work for about millis of app time, following started and finished screens. */
    public Activity run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
            step();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return top();
    }

    private void step() {
        // Robolectric keeps one queue of started screens for the whole app: they were started by the screen on top.
        Activity starter = top();
        // The queue gives the newest first: launch them in the order they were started.
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(starter).getNextStartedActivityForResult()) != null) started.add(0, next);
        for (ShadowActivity.IntentForResult s : started) {
            if (s.intent.getComponent() == null) continue;
            launch(s.intent);
            if (s.requestCode >= 0) requests.put(top(), new Object[] {starter, s.requestCode});
        }
        while (stack.size() > 1 && top().isFinishing()) {
            Activity done = top();
            ActivityController<? extends Activity> c = stack.remove(stack.size() - 1);
            c.pause().stop().destroy();
            Object[] req = requests.remove(done);
            if (req != null) {
                ShadowActivity shadow = shadowOf(done);
                ReflectionHelpers.callInstanceMethod(Activity.class, req[0], "onActivityResult",
                        ClassParameter.from(int.class, req[1]), ClassParameter.from(int.class, shadow.getResultCode()),
                        ClassParameter.from(Intent.class, shadow.getResultIntent()));
            }
            stack.get(stack.size() - 1).resume();
        }
    }

    private final java.util.Map<Activity, Object[]> requests = new java.util.HashMap<>();

    /** The texts a user sees on the top screen, one per line. */
    public static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        collect(view, sb);
        return sb.toString();
    }

    private static void collect(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), sb);
        }
    }
}
