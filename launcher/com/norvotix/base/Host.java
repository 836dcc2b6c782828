package com.norvotix.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The host's part under Robolectric: keeps the stack of activities that the app starts, creates
 * each started activity from its intent, and hands a finished activity's result back to the one
 * that asked for it, as Android's activity manager does. It supplies nothing of the app's own.
 */
public final class Host {

    private static final class Entry {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final List<Entry> stack = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answeredPermissions;

    /** Starts the launcher activity of the manifest, as a tap on the app's icon does. */
    public static Host launch() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        Host host = new Host();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
        host.push(Robolectric.buildActivity(MainActivity.class, intent), -1);
        return host;
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
    }

    @SuppressWarnings("unchecked")
    private void push(ActivityController<? extends Activity> controller, int requestCode) {
        if (!stack.isEmpty()) {
            stack.get(stack.size() - 1).controller.pause().stop();
        }
        stack.add(new Entry(controller, requestCode));
        controller.setup();
    }

    /** Runs the main looper and the started and finished activities until the condition holds. */
    public boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            step();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    /** One turn: due main-thread work, then one activity started or finished. */
    public void step() {
        step(50);
    }

    /** One turn in which the app's clock moves on by the given time. */
    public void step(long ms) {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        looper.idle();
        looper.idleFor(java.time.Duration.ofMillis(ms));
        if (stack.isEmpty()) {
            return;
        }
        Entry top = stack.get(stack.size() - 1);
        Activity activity = top.controller.get();
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.PermissionsRequest permissions = shadow.getLastRequestedPermission();
        if (permissions != null && permissions != answeredPermissions) {
            // The system's permission dialog: the user allows.
            answeredPermissions = permissions;
            shadowOf(activity.getApplication()).grantPermissions(permissions.requestedPermissions);
            int[] results = new int[permissions.requestedPermissions.length];
            activity.onRequestPermissionsResult(permissions.requestCode, permissions.requestedPermissions, results);
            return;
        }
        Intent started = shadow.getNextStartedActivity();
        if (started != null) {
            // Every start is listed once; one started for a result is listed with its code too.
            ShadowActivity.IntentForResult forResult = shadow.getNextStartedActivityForResult();
            int requestCode = forResult != null && forResult.intent.filterEquals(started) ? forResult.requestCode : -1;
            if (started.getComponent() == null) {
                // Another app's screen (a browser, the store, the system's permission dialog).
                System.out.println("Host: opens outside the app: " + started);
                return;
            }
            if (!deliverToRunning(started)) {
                push(build(started), requestCode);
            }
            return;
        }
        if (activity.isFinishing()) {
            pop();
        }
    }

    /** Removes the top activity and hands its result to the one below, which comes back. */
    private void pop() {
        Entry top = stack.get(stack.size() - 1);
        ShadowActivity shadow = shadowOf(top.controller.get());
        int resultCode = shadow.getResultCode();
        Intent data = shadow.getResultIntent();
        top.controller.pause().stop().destroy();
        stack.remove(stack.size() - 1);
        if (!stack.isEmpty()) {
            Entry caller = stack.get(stack.size() - 1);
            caller.controller.restart();
            if (top.requestCode >= 0) {
                shadowOf(caller.controller.get()).receiveResult(top.controller.getIntent(), resultCode, data);
            }
            caller.controller.resume();
        }
    }

    /**
     * As the system does for an intent to an activity already in the stack (a tapped notification):
     * with FLAG_ACTIVITY_CLEAR_TOP the activities above it finish; a single-top activity that is
     * then on top gets the intent through onNewIntent instead of a new instance.
     */
    private boolean deliverToRunning(Intent intent) {
        int index = stack.size() - 1;
        while (index >= 0 && !stack.get(index).controller.get().getComponentName().equals(intent.getComponent())) {
            index--;
        }
        boolean clearTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        if (index < 0 || (!clearTop && index != stack.size() - 1)) {
            return false;
        }
        Activity running = stack.get(index).controller.get();
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
        try {
            singleTop |= running.getPackageManager().getActivityInfo(running.getComponentName(), 0).launchMode
                    == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (!singleTop) {
            while (clearTop && stack.size() > index) {
                stack.get(stack.size() - 1).controller.get().finish();
                pop();
            }
            return false;
        }
        while (stack.size() - 1 > index) {
            stack.get(stack.size() - 1).controller.get().finish();
            pop();
        }
        stack.get(index).controller.newIntent(intent);
        return true;
    }

    /** The user leaves the app (the home key): the top screen pauses, stops and saves its state. */
    public void leave() {
        stack.get(stack.size() - 1).controller.pause().stop().saveInstanceState(new android.os.Bundle());
    }

    /** The user comes back to the app: the top screen restarts and resumes. */
    public void comeBack() {
        stack.get(stack.size() - 1).controller.restart().resume();
    }

    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> build(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
