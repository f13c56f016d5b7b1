package com.cocos.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bytedance.msdk.api.v2.GMMediationAdSdk;
import com.cocos.game.adManager.AdFullVideoManager;
import com.cocos.game.adManager.AdInterstitialFullManager;
import com.cocos.game.adManager.AdInterstitialManager;
import com.cocos.game.adManager.AdRewardVideoManager;
import com.cocos.lib.JsbBridge;
import com.jallenia.ad.SQAdManager;
import com.jallenia.ad.delegate.DelegateFeed;
import com.jallenia.ad.delegate.DelegateFull;
import com.jallenia.ad.delegate.DelegateInterstitialNew;
import com.jallenia.ad.delegate.DelegateRewardVideo;
import com.jallenia.ad.delegate.DelegateSplash;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Starts AppActivity as Android would, with the report base URL pointed at a MockWebServer that
 * answers from {@link #answers}, and plays the script's side through JsbBridge.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected final MockWebServer server = new MockWebServer();
    protected final List<RecordedRequest> requests = new java.util.concurrent.CopyOnWriteArrayList<>();
    protected AppActivity activity;

    /** The report server's answer to a request: ad/behavior is keyed "ad/behavior.EVENTTYPE". */
    protected String answer(String key) {
        switch (key) {
            case "ad/switch":
                return "{\"code\":200,\"data\":{\"isShowAd\":\"1\"}}";
            case "ad/reportPlan":
                return "{\"code\":200,\"data\":{\"reportPlan\":1,\"cpmComplete\":150,\"cvrPlanId\":7}}";
            default:
                return "{\"code\":200,\"data\":{}}";
        }
    }

    private final List<String> setKeys = new ArrayList<>();

    @Before
    public void startApp() throws Exception {
        startApp(new String[0]);
    }

    /** (Re)starts the app from scratch, with settings given as key, value pairs over the shipped ones. */
    protected void startApp(String... settings) throws Exception {
        for (int i = 0; i < settings.length; i += 2) {
            System.setProperty(settings[i], settings[i + 1]);
            setKeys.add(settings[i]);
        }
        for (Class<?> c : new Class<?>[]{SDKManager.class, AdRewardVideoManager.class, AdFullVideoManager.class,
                AdInterstitialManager.class, AdInterstitialFullManager.class, DelegateRewardVideo.class,
                DelegateSplash.class, DelegateFeed.class, DelegateFull.class, DelegateInterstitialNew.class}) {
            reset(c, null);
        }
        Field app = SQAdManager.class.getDeclaredField("app"); // the last test's app still holds its ad switch
        app.setAccessible(true);
        app.set(null, null);
        GMMediationAdSdk.reset();
        JsbBridge.toScript.clear();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getPath().substring(1);
                String body = request.getBody().clone().readUtf8();
                String key = path.equals("ad/behavior") ? path + "." + body.replaceAll(".*eventType=(\\d+).*", "$1") : path;
                return new MockResponse().setBody(answer(key));
            }
        });
        System.setProperty("reportBaseUrl", server.url("/").toString()); // url() starts the server
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stopServer() throws Exception {
        setKeys.forEach(System::clearProperty);
        server.shutdown();
    }

    /** Empties the singletons, pools and counters that live in static fields between tests. */
    private static void reset(Class<?> c, Object owner) throws IllegalAccessException {
        for (Field f : c.getDeclaredFields()) {
            if ((owner == null) != Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            f.setAccessible(true);
            Object v = f.get(owner);
            if (f.getName().equals("_instance")) {
                f.set(null, null);
            } else if (v instanceof Collection) {
                ((Collection<?>) v).clear();
            } else if (v instanceof AtomicInteger) {
                ((AtomicInteger) v).set(0);
            } else if (v != null && v.getClass().getSimpleName().equals("AdPool")) {
                reset(v.getClass(), v);
            }
        }
    }

    /** Sends a script message, then lets the app answer: the main looper runs up to the given seconds ahead. */
    protected void send(String key, String json) {
        JsbBridge.fromScript(key, json);
        pump(10);
    }

    protected void pump(int seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(i < 20 ? 30 : 2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Pumps (a second of app time a round) until the condition holds, for at most 15 s of real time. */
    protected void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            pump(1);
        }
    }

    /** The arguments sent to script under an event, in order ("" for none). */
    protected List<String> sent(String event) {
        List<String> out = new ArrayList<>();
        synchronized (JsbBridge.toScript) {
            for (String[] m : JsbBridge.toScript) {
                if (m[0].equals(event)) {
                    out.add(m[1] == null ? "" : m[1]);
                }
            }
        }
        return out;
    }

    /** The report requests that the server got at a path, as their form bodies. */
    protected List<String> reports(String path) {
        List<String> out = new ArrayList<>();
        for (RecordedRequest r : requests) {
            if (r.getPath().equals("/" + path)) {
                out.add(r.getBody().clone().readUtf8());
            }
        }
        return out;
    }
}
