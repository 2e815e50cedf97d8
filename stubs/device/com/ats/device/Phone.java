// Device stand-in: plays the phone's part under Robolectric. It gives what a device has (cameras,
// media durations, granted permissions, a network), starts each activity and service the app asks
// for as Android would, keeps the back stack (cleared down to a running instance for CLEAR_TOP), and
// lets a user (or a test) tap, type and go back. Where the app asks Google's or Facebook's sign-in for
// an account, it answers as Play services or the Facebook app would.
// It delivers push messages to the app's messaging service as Firebase does, and keeps the notification tray.
package com.ats.device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.BroadcastReceiver;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class Phone {

    /** How long, in milliseconds, every sound and video lasts on this device. */
    public static int mediaDurationMs = 10000;

    /** The Google account on this device, as Play services keeps it, and the user signed in to its Facebook app. */
    public String googleAccount = "{\"id\":\"20001\",\"obfuscatedIdentifier\":\"20001\",\"email\":\"ravi@gmail.example\","
            + "\"displayName\":\"Ravi Kumar\",\"photoUrl\":\"https://cdn.example/avatars/ravi.jpg\",\"expirationTime\":\"4102444800\","
            + "\"grantedScopes\":[\"profile\",\"email\"]}";
    public String facebookUserId = "10002", facebookToken = "EAAB10002";

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    public final List<Intent> sentIntents = new ArrayList<>();
    public final List<Service> services = new ArrayList<>();
    public final MediaStoreRows mediaStore = Robolectric.setupContentProvider(MediaStoreRows.class, "media");
    public boolean print = true;
    /** Whether each printed screen is also saved as a picture under target/screens (the start does). */
    public boolean pictures;
    private final AtomicInteger pending = new AtomicInteger();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private String lastToast;
    private Dialog lastDialog;
    /** The notification the last push posted. */
    public Notification posted;
    private boolean away;
    private int shots;

    public Phone() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera.front", true);
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(mediaDurationMs, 0));
        // The raw-audio decoder hands the PCM samples of a WAV track (ShadowSoundFile) on unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_RAW, new ShadowMediaCodec.CodecConfig(4096, 4096, (in, out) -> out.put(in)));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0); // the ringer is on
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The app's AsyncTasks run one after another on a background thread, as on a device; the
        // phone counts them so that it knows when the app has settled.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            pending.incrementAndGet();
            worker.execute(() -> {
                try {
                    task.run();
                } finally {
                    pending.decrementAndGet();
                }
            });
        });
    }

    /**
     * Puts a file the phone already holds on its shared storage (a path under it); its tracks and
     * frames come from the phone's media framework (ShadowSoundFile, ShadowVideoFrames).
     */
    public File putFile(String path) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(("stand-in media " + path).getBytes());
        }
        return file;
    }

    /** Opens the app's screen the way the launcher does. */
    public Activity launch(Class<? extends Activity> activity) {
        return open(new Intent(app, activity).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    /** Starts a screen as Android would, with the one below it paused and stopped, and shows it. */
    public Activity open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            if (!stack.isEmpty() && !current().isFinishing()) {
                stack.get(stack.size() - 1).pause().stop();
            }
            importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
            away = false;
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 && clearTop(type, intent)) {
                report();
                settle();
                return current();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            stack.add(controller);
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
            report();
            settle();
            return current();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP with a running instance of the type: the screens above it are finished;
     * a single-top instance (by flag or launch mode) gets the intent and shows again, any other is
     * finished too, to be started afresh. True when the instance took the intent.
     */
    private boolean clearTop(Class<? extends Activity> type, Intent intent) throws PackageManager.NameNotFoundException {
        int at = stack.size() - 1;
        while (at >= 0 && (stack.get(at).get().getClass() != type || stack.get(at).get().isFinishing())) {
            at--;
        }
        if (at < 0) {
            return false;
        }
        boolean singleTop = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0
                || app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        if (current().isFinishing()) {
            stack.get(stack.size() - 1).pause().stop(); // the finishing screen that asked, which open left showing
        }
        while (stack.size() > (singleTop ? at + 1 : at)) {
            ActivityController<? extends Activity> gone = stack.remove(stack.size() - 1);
            gone.get().finish();
            gone.destroy();
        }
        if (singleTop) {
            stack.get(at).newIntent(intent).restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return singleTop;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /**
     * Lets the app run until it is quiet: the main thread's due work, the background tasks, and the
     * delayed work due within the next two seconds; then starts what the app asked for.
     */
    public void settle() {
        Looper main = Looper.getMainLooper();
        long waited = 0;
        for (int quiet = 0, rounds = 0; quiet < 3 && rounds < 3000; rounds++) {
            boolean busy = pending.get() > 0 || !shadowOf(main).isIdle();
            shadowOf(main).idle();
            if (!busy && waited < 2000) {
                Duration next = shadowOf(main).getNextScheduledTaskTime();
                long due = next.toMillis() - android.os.SystemClock.uptimeMillis();
                if (next.toMillis() > 0 && due <= 2000 - waited) {
                    shadowOf(main).idleFor(Duration.ofMillis(Math.max(due, 0)));
                    waited += Math.max(due, 1);
                    busy = true;
                }
            }
            if (followStarts()) {
                busy = true;
            }
            quiet = busy ? 0 : quiet + 1;
            sleep(busy ? 5 : 20);
        }
        Activity top = current();
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).pause().stop().destroy();
            }
        }
        if (current() != top && current() != null) {
            stack.get(stack.size() - 1).restart().resume();
            shadowOf(main).idle();
            report();
        }
        noteToastAndDialog();
    }

    /** Starts the activities and services the app asked for; true when there was one. */
    private boolean followStarts() {
        boolean any = false;
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            if (service.getComponent() != null && service.getComponent().getPackageName().equals(app.getPackageName())) {
                startService(service);
            } else {
                say("Service intent not handled on this device: " + service);
            }
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next != null) {
            any = true;
            String type = next.getComponent() == null ? "" : next.getComponent().getClassName();
            if (type.endsWith(".SignInHubActivity") || type.equals("com.facebook.FacebookActivity")) {
                answerSignIn(next, type.equals("com.facebook.FacebookActivity"));
            } else if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
            } else {
                sentIntents.add(next);
                say("Intent sent: " + next + (next.getExtras() != null ? " " + next.getExtras() : ""));
            }
        }
        return any;
    }

    /** Answers the sign-in the app started for a result with this device's account, the user having agreed. */
    private void answerSignIn(Intent request, boolean facebook) {
        Intent answer = new Intent();
        try {
            if (facebook) {
                Parcelable asked = request.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
                AccessToken token = new AccessToken(facebookToken, FacebookSdk.getApplicationId(), facebookUserId,
                        Arrays.asList("public_profile", "email"), null, AccessTokenSource.FACEBOOK_APPLICATION_NATIVE, null, null, null);
                Method result = Class.forName("com.facebook.login.LoginClient$Result").getDeclaredMethod("createTokenResult", asked.getClass(), AccessToken.class);
                result.setAccessible(true);
                answer.putExtra("com.facebook.LoginFragment:Result", (Parcelable) result.invoke(null, asked, token));
            } else {
                answer.putExtra("googleSignInAccount", GoogleSignInAccount.zaa(googleAccount));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        say("Sign-in answered: " + request.getComponent().getShortClassName());
        shadowOf(current()).receiveResult(request, Activity.RESULT_OK, answer);
    }

    public Service startService(Intent intent) {
        try {
            Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Service service = Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get();
            services.add(service);
            say("Service started: " + type.getSimpleName());
            return service;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Finds a view by its id name on the screen, in a dialog that shows, or by its text. */
    public View find(String name) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(current().getWindow().getDecorView());
        int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
        if (id == 0) {
            id = app.getResources().getIdentifier(name, "id", "android");
        }
        for (View root : roots) {
            View view = id != 0 ? shown(root, id) : null;
            if (view == null && id != 0) {
                view = root.findViewById(id);
            }
            if (view == null) {
                view = byText(root, name);
            }
            if (view != null) {
                return view;
            }
        }
        throw new IllegalArgumentException("No view '" + name + "' on " + current().getClass().getSimpleName());
    }

    /** The first view with the id that shows on the screen (not a pager's page beside the shown one). */
    private View shown(View view, int id) {
        if (view.getId() == id && view.getGlobalVisibleRect(new Rect())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = shown(((ViewGroup) view).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View byText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Taps a view a moment after the last step, as a user would: the app's own threads (timers)
     * have posted their updates and the main thread has run them.
     */
    public void tap(String name) {
        sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(name);
        if (view.isClickable()) {
            view.performClick();
        } else {
            // A finger on a text that is no button lands on what holds it (a tab, a row).
            tapMiddle(view);
            frames(view);
        }
        settle();
    }

    /** Taps (or long-presses) the row at a position of a list, grid or recycler view. */
    public void tapRow(String name, int position, boolean longPress) {
        View list = find(name);
        if (list instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) list;
            adapterView.setSelection(position);
            relayout(list);
            View row = adapterView.getChildAt(position - adapterView.getFirstVisiblePosition());
            long id = adapterView.getItemIdAtPosition(position);
            if (longPress) {
                adapterView.getOnItemLongClickListener().onItemLongClick(adapterView, row, position, id);
            } else {
                adapterView.performItemClick(row, position, id);
            }
        } else {
            RecyclerView recycler = (RecyclerView) list;
            recycler.scrollToPosition(position);
            relayout(recycler);
            View row = recycler.findViewHolderForAdapterPosition(position).itemView;
            if (longPress) {
                row.performLongClick();
            } else {
                // A finger taps the row's middle, so the view there (a row's picture) takes the tap.
                tapMiddle(row);
            }
        }
        settle();
    }

    /** Lays a list out again at its size, so the rows a scroll brought in are there. */
    private static void relayout(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
    }

    /** Drags a finger up across a view (a list scrolls on, a vertical pager turns to its next page). */
    public void swipe(String name) {
        View view = find(name);
        long down = SystemClock.uptimeMillis();
        for (int step = 0; step <= 10; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            touch(view, action, view.getHeight() * (0.9f - 0.08f * step), down, down + step * 10);
        }
        frames(view);
        settle();
    }

    /** The screen draws a second of frames after a touch; a pager ends its scroll in them. */
    private static void frames(View view) {
        View root = view.getRootView();
        Canvas frame = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(frame);
        }
    }

    private void tapMiddle(View view) {
        long down = SystemClock.uptimeMillis();
        touch(view, MotionEvent.ACTION_DOWN, view.getHeight() / 2f, down, down);
        touch(view, MotionEvent.ACTION_UP, view.getHeight() / 2f, down, down + 50);
    }

    /** A finger at the middle of the view's width and at y in it, given to its window as the screen does. */
    private static void touch(View view, int action, float y, long down, long time) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        MotionEvent event = MotionEvent.obtain(down, time, action, at[0] + view.getWidth() / 2f, at[1] + y, 0);
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    public void type(String name, String text) {
        shadowOf(current()).setCurrentFocus(find(name)); // the field typed into has the focus, as on a device
        ((TextView) find(name)).setText(text);
        settle();
    }

    /** Presses the keyboard's action key (search, done, go) of a text field. */
    public void pressAction(String name) {
        TextView field = (TextView) find(name);
        int action = field.getImeOptions() & EditorInfo.IME_MASK_ACTION;
        field.onEditorAction(action == EditorInfo.IME_NULL ? EditorInfo.IME_ACTION_DONE : action);
        settle();
    }

    public void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            Activity activity = current();
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    /** The user presses Home: the app's screen is paused and stopped, and its process goes to the background. */
    public void home() {
        stack.get(stack.size() - 1).pause().stop();
        importance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        away = true;
        say("Home: the app is in the background");
    }

    private void importance(int importance) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), null);
        info.importance = importance;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    /**
     * A push message (its data) arrives: Firebase hands it to the service the app declares for
     * com.google.firebase.MESSAGING_EVENT, as a RemoteMessage from the app's sender.
     */
    public void push(Map<String, String> data) throws Exception {
        Bundle bundle = new Bundle();
        bundle.putString("from", "/topics/global");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        BroadcastReceiver seen = new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                say("Local broadcast: " + intent.getAction() + " " + intent.getExtras());
            }
        };
        LocalBroadcastManager.getInstance(app).registerReceiver(seen, new IntentFilter("pushNotification"));
        List<Notification> before = new ArrayList<>(shadowOf(notifications()).getAllNotifications());
        String type = app.getPackageManager().queryIntentServices(new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()), 0).get(0).serviceInfo.name;
        FirebaseMessagingService service = Robolectric.buildService(Class.forName(type).asSubclass(FirebaseMessagingService.class)).create().get();
        // Android replaces the extras of a PendingIntent updated with FLAG_UPDATE_CURRENT, where
        // Robolectric merges them: the new notification's PendingIntent is made afresh.
        ShadowPendingIntent.reset();
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        service.onMessageReceived(new RemoteMessage(bundle));
        settle();
        ShadowMediaPlayer.setCreateListener(null);
        LocalBroadcastManager.getInstance(app).unregisterReceiver(seen);
        for (MediaPlayer player : players) {
            if (player.isPlaying()) {
                say("Sound: " + shadowOf(player).getSourceUri() + " plays");
            }
        }
        for (Notification shown : shadowOf(notifications()).getAllNotifications()) {
            if (!before.contains(shown)) {
                posted = shown;
                Bitmap picture = (Bitmap) shown.extras.get(Notification.EXTRA_PICTURE);
                say("Notification: " + shown.extras.get(Notification.EXTRA_TITLE) + ": " + shown.extras.get(Notification.EXTRA_TEXT)
                        + (picture == null ? "" : " (picture " + picture.getWidth() + "x" + picture.getHeight() + ")"));
            }
        }
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** The user taps the newest notification in the tray (the last push posted): its intent starts, in a fresh task when it asks for one. */
    public Activity tapNotification() {
        Intent intent = shadowOf(posted.contentIntent).getSavedIntent();
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.remove(stack.size() - 1).destroy();
            }
        }
        return open(intent);
    }

    /** Lets the given time pass on the device. */
    public void waitFor(long millis) {
        for (long step = 0; step < millis; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - step)));
            settle();
        }
    }

    /**
     * The user chooses a file in the picker the app opened (ACTION_PICK): it goes to the Music folder,
     * and the picker answers with its media store Uri, whose DATA column the media store gives as the path.
     */
    public void pick(String path) throws IOException {
        Intent asked = sentIntents.get(sentIntents.size() - 1);
        final File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), new File(path).getName());
        file.getParentFile().mkdirs();
        Files.copy(new File(path).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ShadowContentResolver.registerProviderInternal(asked.getData().getAuthority(), new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
                MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
                cursor.addRow(new Object[]{file.getPath()});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String where, String[] args) { return 0; }
            public int update(Uri uri, ContentValues values, String where, String[] args) { return 0; }
        });
        shadowOf(current()).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(asked.getData(), 1)));
        settle();
    }

    private void noteToastAndDialog() {
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null && !toast.equals(lastToast)) {
            lastToast = toast;
            say("Toast: " + toast);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog != lastDialog) {
            lastDialog = dialog;
            StringBuilder texts = new StringBuilder();
            texts(dialog.getWindow().getDecorView(), texts);
            say("Dialog:" + texts);
        }
    }

    /** Prints the screen (its activity and visible texts) and saves a picture of it under target/screens. */
    public void report() {
        Activity activity = current();
        if (activity == null || !print || away) {
            return;
        }
        StringBuilder texts = new StringBuilder();
        texts(activity.getWindow().getDecorView(), texts);
        say("Screen " + activity.getClass().getSimpleName() + ":" + texts);
        if (!pictures) {
            return;
        }
        try {
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            File file = new File(dir, String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            say("  picture: " + file.getPath());
        } catch (Exception e) {
            say("  no picture: " + e);
        }
    }

    private void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (view.getId() > 0) {
            try {
                id = app.getResources().getResourceEntryName(view.getId());
            } catch (Exception e) {
                id = "";
            }
        }
        if (view instanceof WebView) {
            out.append("\n  [").append(id).append("] page: ").append(((WebView) view).getUrl());
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("\n  ").append(id.isEmpty() ? "" : "[" + id + "] ").append(((TextView) view).getText());
        } else if (view.isClickable() && !id.isEmpty()) {
            out.append("\n  [").append(id).append("]");
        }
        if (view instanceof AdapterView || view instanceof RecyclerView) {
            out.append("\n  [").append(id).append("] ").append(view instanceof AdapterView
                    ? ((AdapterView<?>) view).getCount() : ((RecyclerView) view).getAdapter() == null ? 0
                    : ((RecyclerView) view).getAdapter().getItemCount()).append(" rows:");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private void say(String line) {
        if (print) {
            System.out.println("[phone] " + line);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
