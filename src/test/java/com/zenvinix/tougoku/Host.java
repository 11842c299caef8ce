/*
 * Plays the device around the app in Robolectric tests. It keeps its own activity stack of
 * controllers, with parallel lists of request codes and of the activities it stopped. settle idles
 * the main looper, handles LocationService, sends the monitor file's CLOSE_WRITE, opens started
 * activities and closes finished ones, repeating until a pass changes nothing. Every user action
 * ends in settle, so callers always see a stable stack. Download is taken as running while
 * OpeningActivity's static mObserver is non-null. Intents for other packages go to external
 * instead of being opened.
 */
package com.zenvinix.tougoku;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Environment;
import android.os.IInterface;
import android.os.FileObserver;
import android.os.Looper;
import android.os.SystemClock;

import com.zenvinix.tougoku.location.LocationService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import contentserver.ContentServer;

/**
 * The host's part of a run in Robolectric: what a device's system, kernel and other apps do for
 * the app, and nothing of the app's own work. It keeps the activity stack (opens the app's
 * activities that were started, pauses the one below, hands results back and resumes it when the
 * top one finishes), builds LocationService when it is started or bound, delivers CLOSE_WRITE on
 * files/monitor, answers the barcode scanner's request, simulates GPS fixes, and records the
 * intents meant for other apps (mail, maps, browser).
 */
final class Host {
    /**
     * The barcode scanner's action; scan finds its pending request in external by it.
     */
    static final String SCAN = "com.google.zxing.client.android.SCAN";

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Bottom first, so top() is the last element; open and close keep it aligned index by index
     * with requestCodes.
     */
    final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** The request code each activity of the stack was started with (-1: no result wanted). */
    private final List<Integer> requestCodes = new ArrayList<>();
    /**
     * Activities stopped because a full-screen activity opened over them; close restarts one only
     * if it is listed here.
     */
    private final List<Activity> stopped = new ArrayList<>();
    /** Intents for other apps: the mail chooser, the maps app, the barcode scanner. */
    final List<Intent> external = new ArrayList<>();
    /**
     * Null until the service is first started or bound, and again after it is stopped.
     */
    ServiceController<LocationService> locationService;
    /**
     * Non-null only between serve and stopServing.
     */
    private ContentServer server;

    Host() {
        // The system creates LocationService when it is first bound (BIND_AUTO_CREATE).
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LocationService.class),
                new Binder() {
                    @Override
                    public IInterface queryLocalInterface(String descriptor) {
                        // Each interface lookup builds the service if needed and asks its own
                        // binder, calling onBind with a null intent.
                        return locationService().onBind(null).queryLocalInterface(descriptor);
                    }
                });
        // Forced to mounted so code that checks external storage takes the mounted path in every
        // test.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        }
    }

    /** Starts the content server stand-in. */
    Host serve() throws Exception {
        return serve(ContentServer.CONTENT);
    }

    /** Starts the content server stand-in on the given folder. */
    Host serve(File content) throws Exception {
        // Stops any earlier server first, so serving twice never leaves two servers on the port.
        stopServing();
        server = ContentServer.start(ContentServer.PORT, content);
        return this;
    }

    void stopServing() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Starts the app from the launcher and runs the clock past the splash screen. */
    OpeningActivity launch() {
        // Started from the launcher, so nothing waits for its result: request code -1.
        stack.add(Robolectric.buildActivity(SplashActivity.class).setup());
        requestCodes.add(-1);
        settle();
        // 2000 ms of looper time passes the splash screen; the settle inside idleFor opens
        // whatever it started.
        idleFor(2000);
        // Returns the uppermost OpeningActivity in the stack, or null if there is none.
        return awaitDownload();
    }

    /** Waits until the download ends (the observer has seen the finished marker, or an error dialog shows). */
    OpeningActivity awaitDownload() {
        settle();
        // The loop sleeps in real time, so its 30 s limit is measured by the system clock, not the
        // looper's. On timeout it does not fail; it returns whatever OpeningActivity the stack
        // holds.
        long end = System.currentTimeMillis() + 30000;
        while (observer() != null && !(top() instanceof HttpErrorDispDialogActivity)
                && System.currentTimeMillis() < end) {
            sleep(20);
            settle();
        }
        return find(OpeningActivity.class);
    }

    /**
     * The kernel reports to the watching observer the close of files/monitor once the download
     * wrote its end marker after the watch began (Robolectric's FileObserver reports no CLOSE_WRITE).
     */
    private boolean closeWrite() {
        File monitor = new File(app.getFilesDir(), "monitor");
        FileObserver observer = observer();
        // No event while nothing watches, before the file exists, or while it still holds only the
        // start text; any other content, even an empty read, counts as the end marker.
        if (observer == null || !monitor.exists() || "DL start !!!".equals(read(monitor))) {
            return false;
        }
        // Fires on every settle pass while the condition holds, and settle ends only after a pass
        // changes nothing, so the watcher must clear mObserver once it has handled the end.
        observer.onEvent(FileObserver.CLOSE_WRITE, "monitor");
        return true;
    }

    /**
     * mObserver is static, so it is read with a null target; a missing field fails the test with
     * an AssertionError.
     */
    private static FileObserver observer() {
        try {
            Field field = OpeningActivity.class.getDeclaredField("mObserver");
            field.setAccessible(true);
            return (FileObserver) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper's clock forward. */
    void idleFor(long millis) {
        // Runs the paused main looper forward by the given time, dispatching messages that fall
        // due, then settles.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** A GPS fix at the given place, as the location provider reports it after the update interval. */
    void moveTo(double latitude, double longitude) {
        // The clock first moves by LOC_MIN_TIME, so successive positions are always at least that
        // far apart in looper time.
        idleFor(LocationService.LOC_MIN_TIME);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Accuracy of 5 m; both timestamps are set to now so the location reads as current.
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Idling delivers the simulated location to listeners on the main looper before settle
        // reacts to what they did.
        shadowOf(Looper.getMainLooper()).idle();
        settle();
    }

    /** Switches the GPS provider of the device settings on or off. */
    void setGps(boolean enabled) {
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
    }

    /** The barcode scanner app returns the scanned text to the activity that asked for it. */
    void scan(String text) {
        Activity asker = top();
        Intent request = null;
        // The latest scan request wins and is removed, so each call answers one request.
        for (Intent intent : external) {
            if (SCAN.equals(intent.getAction())) {
                request = intent;
            }
        }
        external.remove(request);
        Intent result = new Intent();
        // A null text stands for a cancelled scan: RESULT_CANCELED with no SCAN_RESULT extra,
        // which QrCodeActivity ignores.
        if (text != null) {
            result.putExtra("SCAN_RESULT", text);
        }
        // The result goes to the current top, which is QrCodeActivity when the camera button
        // opened it.
        shadowOf(asker).receiveResult(request, text == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, result);
        settle();
    }

    Activity top() {
        // Null on an empty stack, as after leave.
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    <T extends Activity> T find(Class<T> type) {
        // Searches from the top, so the uppermost instance of the type wins.
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (type.isInstance(stack.get(i).get())) {
                return (T) stack.get(i).get();
            }
        }
        return null;
    }

    /** Presses the device's back key on the top activity. */
    void back() {
        // onBackPressed is called directly; settle then closes the activity if it finished.
        top().onBackPressed();
        settle();
    }

    /** Clicks a view of the top activity (or of its custom title). */
    void click(int id) {
        // Throws NullPointerException when the top activity has no view with this id.
        top().findViewById(id).performClick();
        settle();
    }

    /** Taps a row of a list or grid of the top activity; a disabled row takes no tap. */
    void clickRow(int listId, int position) {
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) top().findViewById(listId);
        android.widget.ListAdapter adapter = (android.widget.ListAdapter) list.getAdapter();
        // A disabled row is skipped without failing, so the test sees no change.
        if (adapter.isEnabled(position)) {
            // A fresh row view is built for the click; the list's listener gets the same position
            // and id a real tap would give.
            list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
        }
        settle();
    }

    /** Starts the app with the content served, presses start and agrees to the terms. */
    QuestListActivity questList() throws Exception {
        // The server keeps running; callers stop it in their own cleanup.
        serve().launch();
        click(R.id.start_button);
        // On this fresh run start opens the user agreement; agreeing finishes it and leaves the
        // quest list on top.
        click(R.id.agree_button);
        return (QuestListActivity) top();
    }

    /**
     * Does what the system does after the app acted: starts and stops services, opens the app's
     * activities that were started, and closes finished ones, handing back their results.
     */
    void settle() {
        boolean changed = true;
        while (changed) {
            shadowOf(Looper.getMainLooper()).idle();
            // Non-short-circuit | so both the service queue and the monitor check run on every
            // pass.
            changed = services() | closeWrite();
            // Robolectric hands out the newest start first; the system opens them in start order.
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            for (ShadowActivity.IntentForResult next; (next = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                // The same start is popped from the plain started-activity queue too, keeping both
                // queues in step.
                shadowOf(app).getNextStartedActivity();
                started.add(0, next);
            }
            for (ShadowActivity.IntentForResult next : started) {
                changed = true;
                open(next.intent, next.requestCode);
            }
            // One finished activity is closed per pass; the break rescans after the stack has
            // shrunk and the one below has resumed, which may finish more.
            for (int i = stack.size() - 1; i >= 0; i--) {
                if (stack.get(i).get().isFinishing()) {
                    close(i);
                    changed = true;
                    break;
                }
            }
        }
    }

    private boolean services() {
        boolean changed = false;
        Intent started;
        // Any service start is taken as a start of LocationService; startCommand gets flags 0 and
        // start id 1 each time.
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            changed = true;
            locationService();
            locationService.startCommand(0, 1);
        }
        // Any stop request destroys LocationService; a stop before it was built still counts as a
        // change.
        while (shadowOf(app).getNextStoppedService() != null) {
            changed = true;
            if (locationService != null) {
                locationService.destroy();
                locationService = null;
            }
        }
        return changed;
    }

    private LocationService locationService() {
        if (locationService == null) {
            // Only created here; startCommand runs separately, so binding alone yields a created
            // but unstarted service.
            locationService = Robolectric.buildService(LocationService.class).create();
        }
        return locationService.get();
    }

    /** The user leaves the app: every activity is closed, the top one first. */
    void leave() {
        // Top first, so each activity is destroyed before the one below it; no results are handed
        // back and nothing is resumed.
        for (int i = stack.size() - 1; i >= 0; i--) {
            stack.get(i).get().finish();
            stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        requestCodes.clear();
        stopped.clear();
        // Settle afterwards still handles service stops the destroyed activities asked for.
        settle();
    }

    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // An intent with no explicit component, or naming another package, is for another app: it
        // is recorded and the stack is left as it is.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            external.add(intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            // The class must load in the test class path, otherwise the test fails.
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        // A finishing activity below is left alone; a later settle pass closes it.
        if (below != null && !below.get().isFinishing()) {
            below.pause();
        }
        // setup takes the new activity through create, start and resume and makes it visible.
        ActivityController<? extends Activity> opened = Robolectric.buildActivity(type, intent).setup();
        // An activity below a dialog is only paused; below a full screen it is stopped as well.
        if (below != null && !below.get().isFinishing() && !opened.get().getWindow().isFloating()) {
            below.stop();
            stopped.add(below.get());
        }
        stack.add(opened);
        requestCodes.add(requestCode);
    }

    private void close(int index) {
        ActivityController<? extends Activity> closing = stack.remove(index);
        int requestCode = requestCodes.remove(index);
        Activity activity = closing.get();
        // After removal, the index equals the size only if the closed activity was the last
        // element, the top.
        boolean wasTop = index == stack.size();
        if (wasTop) {
            // Only the top was resumed; the ones below are already paused.
            closing.pause();
        }
        closing.stop().destroy();
        // Closing an activity below the top leaves the top untouched: no restart, result or
        // resume.
        if (wasTop && !stack.isEmpty()) {
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            // Restarted only if this host stopped it, so an activity under a dialog goes straight
            // from paused to resumed.
            if (stopped.remove(below.get())) {
                below.restart();
            }
            // Only when it was started for a result (not -1); the code and intent are what the
            // closing activity set, such as RESULT_AGREED from the agreement screen.
            if (requestCode >= 0) {
                shadowOf(below.get()).callOnActivityResult(requestCode, shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            }
            // Resumed after the result, as on Android, where onActivityResult comes before
            // onResume.
            below.resume();
        }
    }

    /** The text of a TextView of the top activity. */
    String text(int id) {
        return ((android.widget.TextView) top().findViewById(id)).getText().toString();
    }

    /** Types into the keyword field of the top activity and presses decide. */
    void type(String code) {
        ((android.widget.EditText) top().findViewById(R.id.edittext)).setText(code);
        click(R.id.decide_button);
    }

    /** Replaces ASCII text in a file, leaving its other bytes as they are. */
    static void replace(File file, String from, String to) throws Exception {
        // ISO-8859-1 maps each byte to one char and back, so other bytes survive unchanged and
        // only exact matches of from are replaced.
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // Fails when the text is absent, so a file is never edited to no effect.
        if (!text.contains(from)) {
            throw new AssertionError(from + " not in " + file);
        }
        Files.write(file.toPath(), text.replace(from, to).getBytes(StandardCharsets.ISO_8859_1));
    }

    static String read(File file) {
        try {
            // Uses the platform default charset; a missing or unreadable file reads as the empty
            // string.
            return new String(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return "";
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of dropping it, so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }
}
