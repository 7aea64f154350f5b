package com.tianma.yigou;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tianma.yigou.backend.StandInBackend;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host's part of a run under Robolectric: starts activities the way Android would (launcher
 * intent, the activity an app started, a deep link resolved through the manifest), lets the main
 * looper and the stand-in backend's answers run, and reads what the screen shows.
 */
public final class AppHost {

    /** The activities started so far; the next test's Application closes those of the last one. */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private AppHost() {
    }

    /**
     * Drops the answers still on their way to an earlier test's screens and closes those screens, so
     * their callbacks, timers and listeners stop as a dead process's would.
     */
    static void closeEarlier() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        for (ActivityController<?> controller : started) {
            try {
                controller.close();
            } catch (RuntimeException e) {
                // an activity the test already finished or broke: nothing left to stop
            }
        }
        started.clear();
    }

    public static StandInBackend backend() {
        return StandInBackend.start();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Runs the main looper for the given time of the app's clock, letting network answers arrive:
     * before each step and at the end, the calls the app has made are waited for (up to 5 s of real
     * time) until their answers are posted to the main looper, however slow or busy the machine is.
     */
    public static void run(long millis) {
        long step = 100;
        for (long t = 0; t <= millis; t += step) {
            awaitCalls();
            shadowOf(Looper.getMainLooper()).idleFor(step, TimeUnit.MILLISECONDS);
        }
        awaitCalls();
    }

    private static void awaitCalls() {
        long bound = System.currentTimeMillis() + 5000;
        do {
            try {
                Thread.sleep(15);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        } while (calling() && System.currentTimeMillis() < bound);
    }

    /**
     * Whether a thread of the app is still at work on a call or its answer: running (or waiting for
     * the stand-in backend's answer, which a socket read shows as running) in the app's, its HTTP
     * client's or its schedulers' code. The stand-in backend's own threads are not the app's.
     */
    private static boolean calling() {
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            Thread.State state = thread.getState();
            if (thread == Thread.currentThread() || thread.getName().startsWith("MockWebServer")
                    || state != Thread.State.RUNNABLE && state != Thread.State.BLOCKED) {
                continue;
            }
            for (StackTraceElement frame : entry.getValue()) {
                if (frame.getClassName().matches("(okhttp3|retrofit2|io\\.reactivex|com\\.ixdelin|com\\.maxleap|com\\.bumptech)\\..*")) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Pays on the pay screen the intent opens, by Alipay answering "paid" (its server then tells the backend). */
    public static Activity payByAlipay(Intent pay) {
        new com.ixdelin.mobile.module.common.initializers.PayInit().init(app());
        com.alipay.sdk.app.PayTask.resultStatus = "9000";
        try {
            Activity screen = start(pay);
            click(screen, "Pay now");
            run(1500);
            return screen;
        } finally {
            com.alipay.sdk.app.PayTask.resultStatus = "6001";
        }
    }

    /** Signs a seeded member in with a texted code through the sign-in screen, as a user would. */
    public static void signIn(String phone) {
        com.ixdelin.mobile.module.common.utils.LoginNavigator.navigateToLogin(app());
        Activity login = followNext();
        ((android.widget.EditText) login.findViewById(R.id.login_phone)).setText(phone);
        click(login, "Get code");
        run(2000);
        ((android.widget.EditText) login.findViewById(R.id.login_code)).setText(backend().smsCode(phone));
        click(login, "Sign in");
        run(2000);
        org.junit.Assert.assertTrue(com.ixdelin.mobile.module.common.utils.UserManager.getInstance().isLogin(app()));
        shadowOf(app()).clearNextStartedActivities();
    }

    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app().getPackageName());
        return start(intent);
    }

    /** Opens an app link (module.x.y) the way the app's own links do: action ixdelin.action.goto. */
    public static Activity openLink(String key) {
        Uri uri = Uri.parse(app().getString(R.string.app_id) + "://" + key);
        return start(new Intent("ixdelin.action.goto", uri));
    }

    public static Activity start(Intent intent) {
        String cls = intent.getComponent() != null ? intent.getComponent().getClassName() : null;
        ResolveInfo info = app().getPackageManager().resolveActivity(intent, 0);
        if (info != null && info.activityInfo.targetActivity != null) {
            cls = info.activityInfo.targetActivity; // an activity-alias starts its target
        } else if (cls == null) {
            if (info == null) {
                throw new IllegalArgumentException("no activity for " + intent);
            }
            cls = info.activityInfo.name;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(cls);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            started.add(controller);
            Activity activity = controller.setup().get();
            run(300);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Hands a finished screen's result back to the screen that started it for one, as Android would. */
    public static void handBack(Activity caller, Activity done) {
        for (int i = 0; i < 25 && !done.isFinishing(); i++) {
            AppHost.run(200);
        }
        org.junit.Assert.assertTrue(done.isFinishing());
        // The result crosses processes in a parcel: the caller gets copies, not the callee's objects.
        Intent data = shadowOf(done).getResultIntent();
        if (data != null) {
            android.os.Parcel parcel = android.os.Parcel.obtain();
            data.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            data = Intent.CREATOR.createFromParcel(parcel);
            parcel.recycle();
        }
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), data);
        AppHost.run(1500);
    }

    /** On a checkout with no address yet, taps its address row and picks the member's first address. */
    public static void pickFirstAddress(Activity confirm) {
        click(confirm, "Please add a delivery address");
        Activity addresses = followNext();
        run(1000);
        android.widget.ListView list = addresses.findViewById(R.id.address_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        handBack(confirm, addresses);
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    public static Activity followNext() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next == null ? null : start(next);
    }

    public static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The last dialog still showing that this activity opened (not one of another screen's). */
    public static Dialog dialog(Activity activity) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog dialog = shown.get(i);
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                return dialog;
            }
        }
        return null;
    }

    /** The texts of the visible views of the activity and of the dialog over it. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            collect(dialog.getWindow().getDecorView(), out);
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** Clicks the first visible view showing exactly this text, in the dialog first. */
    public static boolean click(Activity activity, String text) {
        Dialog dialog = dialog();
        if (dialog != null && click(dialog.getWindow().getDecorView(), text)) {
            run(300);
            return true;
        }
        boolean done = click(activity.getWindow().getDecorView(), text);
        run(300);
        return done;
    }

    private static boolean click(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            View target = view;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            return target.performClick();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (click(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Sends a request to the stand-in backend's REST layer, as the platform or another member would
     * (a JSON body, or none when json is null); answers the status.
     */
    public static int send(String method, String path, String json) throws IOException {
        okhttp3.RequestBody body = method.equals("GET") ? null : json == null ? okhttp3.RequestBody.create(null, new byte[0])
                : okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), json);
        okhttp3.Request request = new okhttp3.Request.Builder().url(backend().baseUrl() + path).method(method, body).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return response.code();
        }
    }

    /** Draws the activity's window (and a dialog over it) into a PNG file. */
    public static void savePng(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int h = decor.getHeight() > 0 ? decor.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        Dialog dialog = dialog(activity);
        if (dialog != null) {
            View d = dialog.getWindow().getDecorView();
            canvas.save();
            canvas.translate(Math.max(0, (w - d.getWidth()) / 2f), Math.max(0, (h - d.getHeight()) / 2f));
            d.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
