/*
 * Drives native modules the way the React Native runtime would, with no JavaScript running.
 * start() builds the host, and call() finds a @ReactMethod by reflection and feeds it converted
 * arguments plus a recording Promise. The fake bridge turns every JS module call into a line in
 * events. Each call ends by running the main looper and noting any new permission request, which
 * grantRequested() answers before the caller repeats the call. openStarted() then builds the
 * screen the module launched and remembers its request code, so forwardResult() can route that
 * screen's result back through the context.
 */
package com.evberex.crmdev;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.JSIModule;
import com.facebook.react.bridge.JSIModuleSpec;
import com.facebook.react.bridge.JavaScriptContextHolder;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.NativeArrayInterface;
import com.facebook.react.bridge.NativeDeltaClient;
import com.facebook.react.bridge.NativeModuleRegistry;
import com.facebook.react.bridge.NotThreadSafeBridgeIdleDebugListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import org.json.JSONArray;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

/**
 * Does React Native's part under Robolectric: starts MainApplication, makes a ReactApplicationContext over it with a
 * resumed activity as the current one, takes the modules from the package that MainApplication registers, calls their
 * methods as JavaScript would, and records each event and promise result sent back to JavaScript.
 */
public class Host {
    public final MainApplication app;
    public final Activity activity;
    public final ReactApplicationContext context;
    /**
     * Each line is "name: payload", built from the first two arguments of a JS module call; only
     * callers clear it.
     */
    public final List<String> events = new ArrayList<>();
    /**
     * Each line is the Promise method name followed by its arguments, for example "resolve: {}".
     */
    public final List<String> promises = new ArrayList<>();
    /**
     * Keyed by getName(), so a later module with the same name replaces an earlier one; the fake
     * bridge looks modules up here too.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    /**
     * Request code of each screen built by openStarted, or -1 when it was started without a result
     * request; forwardResult reads it back.
     */
    private final Map<Activity, Integer> requestCodes = new HashMap<>();
    /**
     * Set by every call(): the permissions newly requested by that call, or null.
     */
    private String[] lastRequested;

    private Host() throws Exception {
        app = (MainApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        context = new ReactApplicationContext(app);
        // The context gets the fake bridge and a resumed current activity before any module is
        // created, so each module built against it already sees both.
        context.initializeWithInstance(new Bridge());
        context.onHostResume(activity);
        // getPackages is protected on ReactNativeHost, so it is reached through its declared
        // method and made accessible.
        Method getPackages = ReactNativeHost.class.getDeclaredMethod("getPackages");
        getPackages.setAccessible(true);
        for (Object p : (List<?>) getPackages.invoke(app.getReactNativeHost())) {
            // Only CrmPackage instances contribute modules; other registered packages are ignored.
            if (p instanceof CrmPackage) {
                for (NativeModule m : ((ReactPackage) p).createNativeModules(context)) {
                    modules.put(m.getName(), m);
                }
            }
        }
    }

    public static Host start() {
        try {
            return new Host();
        } catch (Exception e) {
            // Any checked construction failure is wrapped in IllegalStateException, with the
            // original kept as its cause.
            throw new IllegalStateException(e);
        }
    }

    /** Calls "Module.method" with JavaScript's arguments; a Promise is added when the method takes one. */
    public void call(String moduleDotMethod, Object... args) {
        // With no dot, the whole string is used as the module name, and if that module exists the
        // lookup of names[1] throws ArrayIndexOutOfBoundsException; extra dotted parts are
        // ignored.
        String[] names = moduleDotMethod.split("\\.");
        NativeModule module = modules.get(names[0]);
        if (module == null) {
            throw new IllegalArgumentException("no module " + names[0] + " in " + modules.keySet());
        }
        // The first public @ReactMethod with the right name is used; overloads are not told apart
        // by their argument types.
        for (Method m : module.getClass().getMethods()) {
            if (m.getName().equals(names[1]) && m.isAnnotationPresent(ReactMethod.class)) {
                Class<?>[] types = m.getParameterTypes();
                Object[] values = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Argument positions count Promise parameters too. For parameters (String,
                    // Promise) and args ["a"], the values are ["a", a fresh promise]. A parameter
                    // beyond the given args gets null, which makes the invoke fail for a primitive
                    // parameter.
                    values[i] = types[i] == Promise.class ? promise() : convert(i < args.length ? args[i] : null, types[i]);
                }
                ShadowActivity shadow = shadowOf(activity);
                // Taken before the call so that a request left by an earlier call, compared by
                // identity, is not reported again.
                Object before = shadow.getLastRequestedPermission();
                try {
                    m.invoke(module, values);
                } catch (Exception e) {
                    // Reflection wraps the module's own exception in InvocationTargetException;
                    // its cause is rethrown so the real failure shows.
                    throw new IllegalStateException(e.getCause() != null ? e.getCause() : e);
                }
                // Work that the method posted to the main looper, such as a permission request,
                // runs here before the request is inspected.
                idle();
                ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
                lastRequested = asked != null && asked != before ? asked.requestedPermissions : null;
                if (lastRequested != null) {
                    // the system's permission dialog (grantRequested answers it) is no screen to open
                    shadow.getNextStartedActivityForResult();
                    // The application's list is drained as well, so a later openStarted finds only
                    // a real screen.
                    shadowOf(app).getNextStartedActivity();
                }
                return;
            }
        }
        throw new IllegalArgumentException("no @ReactMethod " + moduleDotMethod);
    }

    /** Calls a method with its arguments given as a JSON array, as the command line gives them. */
    public void call(String moduleDotMethod, String jsonArgs) throws Exception {
        // A null argument string counts as an empty array, so every parameter except a Promise
        // becomes null.
        JSONArray array = new JSONArray(jsonArgs == null ? "[]" : jsonArgs);
        Object[] args = new Object[array.length()];
        for (int i = 0; i < args.length; i++) {
            // JSON null becomes Java null rather than JSONObject.NULL. Numbers arrive as Integer,
            // Long or Double and are narrowed later by convert; for example, "[1, true]" gives
            // Integer 1 and Boolean true.
            args[i] = array.isNull(i) ? null : array.get(i);
        }
        call(moduleDotMethod, args);
    }

    /** The permissions the last call asked the user for, or null. */
    public String[] requested() {
        return lastRequested;
    }

    /** Grants what the last call asked for, as the user would. */
    public void grantRequested() {
        if (lastRequested != null) {
            // The grant is app-wide and stays in force for later calls.
            shadowOf(app).grantPermissions(lastRequested);
        }
    }

    /**
     * Runs the main looper's tasks that are due, as {@code idle()} of Robolectric's looper does, but at most a bounded
     * number: an animation that restarts itself, under the choreographer's self-advancing frames, would never end.
     */
    public void idle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Stops as soon as the looper is idle, or after 20000 tasks otherwise, leaving any
        // remaining tasks queued.
        for (int i = 0; i < 20000 && !looper.isIdle(); i++) {
            looper.runOneTask();
        }
    }

    public void idleFor(long millis) {
        // Unlike idle(), this advances the looper's clock by millis and runs the tasks that fall
        // due within it, so delayed posts fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper while other threads (network, devices) work, until done says so or millis have passed. */
    public boolean settle(long millis, BooleanSupplier done) throws InterruptedException {
        // Polls in 50 ms steps: each step advances the looper clock by 50 ms, checks done, then
        // sleeps 50 ms of real time so other threads can work. For millis 5000 that is up to 100
        // steps; millis of zero or less skips the loop and checks done once.
        for (long waited = 0; waited < millis; waited += 50) {
            idleFor(50);
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** Waits up to millis for the app to start an activity, then opens it as {@link #openStarted()} does. */
    public Activity openStarted(long millis) throws Exception {
        // Peeking leaves both start records queued for openStarted() to consume; the wait ends as
        // soon as either list holds a start.
        settle(millis, () -> shadowOf(activity).peekNextStartedActivityForResult() != null
                || shadowOf(app).peekNextStartedActivity() != null);
        return openStarted();
    }

    /** Builds and resumes the activity that the last step started, or returns null when none was started. */
    public Activity openStarted() throws ClassNotFoundException {
        // Robolectric records a start for result in the application's list too: take it from both
        ShadowActivity.IntentForResult forResult = shadowOf(activity).getNextStartedActivityForResult();
        Intent appStart = shadowOf(app).getNextStartedActivity();
        // A start for result wins, so its request code is kept; otherwise the application's plain
        // start is used.
        Intent intent = forResult != null ? forResult.intent : appStart;
        // The component is resolved through the app's package manager, so an intent that no
        // manifest activity matches yields null, as when nothing was started.
        ComponentName target = intent == null ? null : intent.resolveActivity(app.getPackageManager());
        if (target == null) {
            return null;
        }
        // Throws ClassCastException if the resolved class is not an Activity.
        Class<? extends Activity> type = Class.forName(target.getClassName()).asSubclass(Activity.class);
        // setup() takes the screen through create, start and resume with the launching intent
        // before it is returned.
        Activity started = Robolectric.buildActivity(type, intent).setup().get();
        requestCodes.put(started, forResult != null ? forResult.requestCode : -1);
        // Runs what the new screen posted during setup before the caller inspects it.
        idle();
        return started;
    }

    /** Hands a started activity's result to the modules, as React Native's activity does. */
    public void forwardResult(Activity started) {
        ShadowActivity shadow = shadowOf(started);
        // The request code is unboxed from requestCodes, so started must be a screen returned by
        // openStarted; otherwise the lookup is null and this throws NullPointerException.
        context.onActivityResult(activity, requestCodes.get(started), shadow.getResultCode(), shadow.getResultIntent());
        // Lets work that the receiving module posts to the main looper finish before the caller
        // reads promises or events.
        idle();
    }

    private Promise promise() {
        // Each Promise parameter gets a fresh proxy; every method called on it, resolve and reject
        // alike, appends one line.
        return proxy(Promise.class, (name, args) -> {
            StringBuilder line = new StringBuilder(name);
            for (Object a : args) {
                // Throwable arguments are recorded by message only, so reject("E", error) gives
                // "reject: E: " followed by the error's message.
                line.append(": ").append(a instanceof Throwable ? ((Throwable) a).getMessage() : a);
            }
            return promises.add(line.toString());
        });
    }

    private static Object convert(Object value, Class<?> type) {
        // Only conversions from Number to int and to double are made. intValue truncates, so 2.9
        // becomes 2. Any other value, such as a Boolean for a boolean parameter or a String, is
        // passed through unchanged.
        if (value instanceof Number && (type == Integer.class || type == int.class)) {
            return ((Number) value).intValue();
        }
        if (value instanceof Number && (type == Double.class || type == double.class)) {
            return ((Number) value).doubleValue();
        }
        return value;
    }

    private static Object onMainThread(String name, Object[] args) throws Exception {
        switch (name) {
            case "runOnQueue":
                // runOnQueue only posts, so the runnable runs at the next idle of the main looper,
                // not during the call.
                new android.os.Handler(Looper.getMainLooper()).post((Runnable) args[0]);
                return null;
            case "callOnQueue":
                FutureTask<?> task = new FutureTask<>((java.util.concurrent.Callable<?>) args[0]);
                // callOnQueue runs the callable at once on the caller's thread and returns the
                // finished FutureTask, so get() does not wait.
                task.run();
                return task;
            case "isOnThread":
                return Looper.myLooper() == Looper.getMainLooper();
            default:
                // Other queue methods return null, which proxy() turns into false for boolean
                // results.
                return null;
        }
    }

    /** The JavaScript side of the bridge: its queues run on the main looper and its event emitter records each event. */
    private class Bridge implements CatalystInstance {
        private final MessageQueueThread main = proxy(MessageQueueThread.class, Host::onMainThread);

        @Override public ReactQueueConfiguration getReactQueueConfiguration() {
            // Every queue getter returns the same main queue, so UI, native-module and JS queue
            // work all runs on the main looper; destroy returns null.
            return proxy(ReactQueueConfiguration.class, (n, a) -> n.equals("destroy") ? null : main);
        }
        @Override public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
            // Every method of every JS module records its first two arguments, so an emit of
            // "tiPhoneStatus" with "accepted" becomes "tiPhoneStatus: accepted". A call with fewer
            // than two arguments throws ArrayIndexOutOfBoundsException.
            return proxy(type, (n, a) -> events.add(a[0] + ": " + a[1]));
        }
        @Override public void runJSBundle() { }
        /**
         * Reports the bundle as already run, though no script is ever loaded.
         */
        @Override public boolean hasRunJSBundle() { return true; }
        @Override public String getSourceURL() { return null; }
        @Override public void invokeCallback(int id, NativeArrayInterface arguments) { }
        @Override public void callFunction(String module, String method, NativeArray arguments) { }
        @Override public void destroy() { }
        @Override public boolean isDestroyed() { return false; }
        @Override public void initialize() { }
        @Override public <T extends NativeModule> boolean hasNativeModule(Class<T> type) { return false; }
        @Override public <T extends NativeModule> T getNativeModule(Class<T> type) { return null; }
        /**
         * Name lookups and the full list share Host's modules map, while lookups by class always
         * miss.
         */
        @Override public NativeModule getNativeModule(String name) { return modules.get(name); }
        @Override public <T extends JSIModule> T getJSIModule(Class<T> type) { return null; }
        @Override public Collection<NativeModule> getNativeModules() { return modules.values(); }
        @Override public void extendNativeModules(NativeModuleRegistry registry) { }
        @Override public void addBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) { }
        @Override public void removeBridgeIdleDebugListener(NotThreadSafeBridgeIdleDebugListener listener) { }
        @Override public void registerSegment(int id, String path) { }
        @Override public void setGlobalVariable(String name, String json) { }
        @Override public JavaScriptContextHolder getJavaScriptContextHolder() { return null; }
        @Override public void addJSIModules(List<JSIModuleSpec> specs) { }
        @Override public void handleMemoryPressure(int level) { }
        @Override public void loadScriptFromAssets(AssetManager assets, String url, boolean sync) { }
        @Override public void loadScriptFromFile(String file, String url, boolean sync) { }
        @Override public void loadScriptFromDeltaBundle(String url, NativeDeltaClient client, boolean sync) { }
        @Override public void setSourceURLs(String device, String remote) { }
    }

    interface Handler {
        /**
         * Receives the invoked method's name and its arguments, which are never null.
         */
        Object handle(String name, Object[] args) throws Exception;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Handler handler) {
        // Object's own methods are answered here: equals compares identity, hashCode is the
        // identity hash, and toString returns the interface name.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? System.identityHashCode(p) : type.getName();
            }
            Object result = handler.handle(m.getName(), a == null ? new Object[0] : a);
            // A boolean method returns true only for Boolean.TRUE, so null becomes false; a void
            // method returns null; any other result is returned as the handler gave it.
            return m.getReturnType() == boolean.class ? Boolean.TRUE.equals(result) : m.getReturnType() == void.class ? null : result;
        });
    }
}
