package vn.privanor.yosport;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.jalsavan.library.volley.ApiRequestHelper;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.api.LocalApiServer;
import vn.privanor.yosport.app.BaseApplication;
import vn.privanor.yosport.model.AuthToken;
import vn.privanor.yosport.util.ApiFunctionHelper;
import vn.privanor.yosport.util.DataPersistentHelper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Drives the app under Robolectric the way Android does: the manifest's application is already
 * created by Robolectric; activities are launched with their intents, every activity one of them
 * starts is created in turn, and the main looper runs while the local API server answers.
 */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper until the condition holds (or the time is up); returns the condition. */
    public static boolean waitFor(Callable<Boolean> condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        try {
            while (true) {
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return true;
                }
                if (System.currentTimeMillis() > end) {
                    return false;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static final Set<Request<?>> inFlight = Collections.synchronizedSet(new HashSet<Request<?>>());
    private static RequestQueue watchedQueue;

    /** Counts the app's requests from now on, from queued to delivered on the main thread. */
    private static void watchRequests() {
        RequestQueue queue = ReflectionHelpers.getStaticField(ApiRequestHelper.class, "mRequestQueue");
        inFlight.clear();
        if (queue != null && queue != watchedQueue) {
            watchedQueue = queue;
            queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
                @Override
                public void onRequestEvent(Request<?> request, int event) {
                    if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                        inFlight.add(request);
                    } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                        inFlight.remove(request);
                    }
                }
            });
        }
    }

    /**
     * Runs the main looper for the given time, then on while the app's requests are still on their
     * way (5 s more at the most), so a slow machine shows what a fast one does.
     */
    public static void settle(long millis) {
        final long end = System.currentTimeMillis() + millis;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > end && inFlight.isEmpty();
            }
        }, millis + 5000);
    }

    /**
     * Creates, starts and resumes an activity with the intent. The content providers of the
     * manifest (the Facebook SDK's init provider) are created first, as Android does before any
     * activity; Robolectric leaves them out.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        // Android grants the manifest's normal permissions at install (the Facebook SDK checks this one).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "vn.privanor.yosport.FacebookInitProvider");
        watchRequests();
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** The next activity the app asked Android to start, created and resumed; null when none. */
    @SuppressWarnings("unchecked")
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return launch(c, intent);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits until the app starts another activity and returns it created and resumed. */
    public static Activity waitForNext(long millis) {
        final Activity[] next = new Activity[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = next();
                return next[0] != null;
            }
        }, millis);
        return next[0];
    }

    /**
     * Starts the app from the given start activity and follows every activity it starts until
     * none follows within the time; returns them in order.
     */
    public static List<Activity> start(Class<? extends Activity> startActivity, long millis) {
        List<Activity> reached = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), startActivity.getName());
        Activity activity = launch(startActivity, intent);
        while (activity != null) {
            reached.add(activity);
            activity = waitForNext(millis);
        }
        return reached;
    }

    /** The texts of every shown TextView (buttons included) under the view. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (text.length() > 0) {
                texts.add(text);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** The texts of the activity's window and of every dialog fragment it shows. */
    public static List<String> screenTexts(Activity activity) {
        List<String> texts = texts(activity.getWindow().getDecorView());
        for (DialogFragment dialog : dialogs(activity)) {
            if (dialog.getDialog().isShowing()) {
                texts.addAll(texts(dialog.getDialog().getWindow().getDecorView()));
            }
        }
        return texts;
    }

    /** The dialog fragments of the activity and of its fragments (child fragment managers). */
    private static List<DialogFragment> dialogs(Activity activity) {
        List<DialogFragment> dialogs = new ArrayList<>();
        if (activity instanceof FragmentActivity) {
            collectDialogs(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), dialogs);
        }
        return dialogs;
    }

    private static void collectDialogs(List<Fragment> fragments, List<DialogFragment> dialogs) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                dialogs.add((DialogFragment) fragment);
            }
            if (fragment != null && fragment.isAdded()) {
                collectDialogs(fragment.getChildFragmentManager().getFragments(), dialogs);
            }
        }
    }

    /** Waits until the list (or grid) holds the count of rows, and asserts that it does. */
    public static void waitForCount(final AdapterView<?> list, final int count) {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getCount() == count;
            }
        }, 5000);
        assertEquals(count, list.getCount());
    }

    /** Waits until the activity (or one of its dialogs) shows all the texts; returns whether it does. */
    public static boolean waitForTexts(final Activity activity, final String... texts) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screenTexts(activity).containsAll(Arrays.asList(texts));
            }
        }, 5000);
    }

    /** Waits for a toast (since ShadowToast.reset()); returns the text of the latest one. */
    public static String waitForToast() {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > 0;
            }
        }, 5000);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The added fragment of the type in the fragment manager. */
    public static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A view of the dialog fragment shown under the tag. */
    public static View dialogView(FragmentActivity activity, String tag, int id) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    /** Clicks the shown view whose text is the given one, in the activity or one of its dialogs. */
    public static void tap(Activity activity, String text) {
        List<View> roots = new ArrayList<>();
        roots.add(activity.getWindow().getDecorView());
        for (DialogFragment dialog : dialogs(activity)) {
            roots.add(0, dialog.getDialog().getWindow().getDecorView());
        }
        for (View root : roots) {
            View view = find(root, text);
            if (view != null) {
                // As a touch: the nearest view that takes clicks gets it (a row around the text,
                // or the list's item click when the row itself takes none).
                while (!view.isClickable() && !view.hasOnClickListeners() && view.getParent() instanceof View
                        && !(view.getParent() instanceof AdapterView)) {
                    view = (View) view.getParent();
                }
                if (view.getParent() instanceof AdapterView && !view.isClickable() && !view.hasOnClickListeners()) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("nothing shows \"" + text + "\": " + screenTexts(activity));
    }

    private static View find(View view, String text) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Puts a SIM of the operator (MCC+MNC, e.g. 45201 MobiFone, 45204 Viettel) in the phone. */
    public static void simOperator(String code) {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimOperator(code);
        shadowOf(tm).setNetworkOperator(code);
    }

    /**
     * Drags the list to its end as a finger does (the window enters touch mode), then lets the view
     * tree report the scroll as the next drawn frame does on a device (Robolectric draws none).
     */
    public static void scrollToEnd(AbsListView list) {
        ReflectionHelpers.callInstanceMethod(ReflectionHelpers.callInstanceMethod(list, "getViewRootImpl"),
                "ensureTouchModeLocally", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        for (int i = 0; i < 50 && list.canScrollList(1); i++) {
            list.scrollListBy(list.getHeight() / 2);
            ShadowLooper.idleMainLooper();
        }
        reportScroll(list);
    }

    /** Lets the view tree report a scroll of the view, as the next drawn frame does on a device. */
    public static void reportScroll(View view) {
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
        ShadowLooper.idleMainLooper();
    }

    /** Ends a pull on the refresh layout: it shows its spinner and tells its refresh listener. */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(layout, "mListener")).onRefresh();
        ShadowLooper.idleMainLooper();
    }

    /** Leaves the app logged in as after an earlier session: the user's token and the login flag stored. */
    public static void loggedIn(String username, String password) {
        final DataPersistentHelper dph = ((BaseApplication) RuntimeEnvironment.getApplication()).getDataPersistentHelper();
        ApiFunctionHelper.doLoginViaUsernameAndPassword(RuntimeEnvironment.getApplication(), "loggedIn", username, password,
                new Response.Listener<AuthToken>() {
                    @Override
                    public void onResponse(AuthToken token) {
                        dph.setAuthToken(token);
                        dph.setUserLogin(true);
                    }
                }, null, null);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return dph.isUserLogin();
            }
        }, 5000);
    }

    /**
     * The share dialog the Facebook SDK opened (its FacebookActivity, which needs facebook.com)
     * comes back posted, with the result that activity returns; returns the dialog's intent.
     */
    public static Intent facebookShared(Activity activity, String postId) {
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Bundle values = new Bundle();
        values.putString("post_id", postId);
        shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK, NativeProtocol.createProtocolResultIntent(dialog.intent, values, null));
        ShadowLooper.idleMainLooper();
        return dialog.intent;
    }

    /** Forgets the bearer token the library keeps in a static field between tests of one JVM. */
    public static void forgetToken() {
        ApiRequestHelper.setBearer(null);
    }

    /**
     * The local API server of one test (a JUnit rule): started before it, stopped after it, and the
     * bearer token forgotten.
     */
    public static class ApiServer extends ExternalResource {
        public LocalApiServer server;

        @Override
        protected void before() throws Exception {
            restart();
        }

        @Override
        protected void after() {
            server.stop();
            forgetToken();
        }

        /** A new server, in place of one the test stopped. */
        public void restart() throws Exception {
            server = new LocalApiServer().start(LocalApiServer.PORT);
        }
    }
}
