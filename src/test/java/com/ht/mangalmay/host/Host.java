package com.ht.mangalmay.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.net.ConnectivityManager;
import android.os.Looper;



import com.ht.mangalmay.Config;
import com.ht.mangalmay.helper.ConstantData;
import com.ht.mangalmay.helper.RetrofitInterface;
import com.ht.mangalmay.service.MediaPlayerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Host part (test side), used by the tests and the start alike: what Android itself does around
 * the app. It creates the manifest's providers, and starts the services the app starts, hands MediaPlayerService's binder to
 * bindService, gives MediaPlayer a duration, and lets the main looper run while the app waits on
 * the stand-in server.
 */
public class Host {

    /**
     * Every MediaPlayer data source reports this duration in ms; the 100 passed with it is the
     * preparation delay in ms.
     */
    public static final int TRACK_MS = 60000;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private static int startId;
    /**
     * Read once at class load, so serverDown(false) can restore the port after proxyTo has
     * overwritten the property.
     */
    private static final String STUB_PORT = System.getProperty("http.proxyPort");

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A fresh process: the app's static state as at start, a player that can be bound. */
    @SuppressWarnings("unchecked")
    public static void boot() throws Exception {
        // Android creates the manifest's providers before the app runs (the Facebook SDK starts there)
        for (ProviderInfo p : app().getPackageManager().getPackageInfo(app().getPackageName(),
                PackageManager.GET_PROVIDERS).providers)
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(p.name), p.authority);
        // Robolectric may keep statics between tests, so the service controllers and the app's
        // player fields are reset to their start values.
        services.clear();
        Config.isPlayerServiceBound = false;
        Config.player = null;
        ConstantData.playIndex = -1;
        ConstantData.isplayDataChange = false;
        MediaPlayerService.player_state = "stop";
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(TRACK_MS, 100));
        // This one instance is both what bindService hands out and what player() returns, so tests
        // drive the same service the app is bound to.
        ServiceController<MediaPlayerService> player = Robolectric.buildService(MediaPlayerService.class).create();
        services.put(MediaPlayerService.class.getName(), player);
        shadowOf(app()).setComponentNameAndServiceForBindService(
                new ComponentName(app(), MediaPlayerService.class), player.get().onBind(null));
    }

    public static MediaPlayerService player() {
        return (MediaPlayerService) services.get(MediaPlayerService.class.getName()).get();
    }

    /** Runs onStartCommand for every service the app started since the last call. */
    @SuppressWarnings("unchecked")
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // only the app's own services run here (no Play services on this host)
            if (intent.getComponent() == null)
                continue;
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                // A service is built and created on its first start only; later starts reuse it,
                // so onCreate runs once per boot.
                try {
                    c = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                services.put(name, c);
            }
            // startId keeps rising across all services and boots, so every start gets a new id.
            c.withIntent(intent).startCommand(0, ++startId);
        }
    }

    public static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the app's connectivity check reports offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Lets the main looper and the app's worker threads run until cond holds (10 s at most). */
    public static void waitFor(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling before checking lets callbacks posted by worker threads run. Services started
            // meanwhile are run too.
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            if (cond.getAsBoolean())
                return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // This throws AssertionError once 10 s pass without cond holding.
        fail("condition not reached");
    }

    /** True when the app's API client (RetrofitInterface) has no call queued or running. */
    public static boolean callsDone() {
        Dispatcher d = ((OkHttpClient) RetrofitInterface.retrofit.callFactory()).dispatcher();
        return d.runningCallsCount() + d.queuedCallsCount() == 0;
    }

    /**
     * The stand-in unreachable (the proxy setting points at a closed port) or back again. The API
     * client's idle connections are dropped so its next call asks the proxy setting anew.
     */
    public static void serverDown(boolean down) throws IOException {
        // No call may be in flight while the proxy port changes, or it could reach either server.
        waitFor(Host::callsDone);
        String port = STUB_PORT;
        if (down)
            try (ServerSocket s = new ServerSocket(0)) {
                port = String.valueOf(s.getLocalPort());
            }
        // With down false, the port stays the one read at class load.
        proxyTo(port);
    }

    /**
     * Every call answered with this HTTP status and body by a tiny local server, pointed at by the
     * proxy setting as serverDown does; serverDown(false) brings the stand-in back.
     */
    public static void serverAnswers(int status, String body) throws IOException {
        waitFor(Host::callsDone);
        ServerSocket server = new ServerSocket(0);
        Thread t = new Thread(() -> {
            while (true)
                try (java.net.Socket s = server.accept()) {
                    java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(s.getInputStream()));
                    // The request headers are read up to the blank line and then ignored; every
                    // request gets the same answer.
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine())
                        ;
                    s.getOutputStream().write(("HTTP/1.1 " + status + " Stand-in\r\nContent-Type: application/json\r\n"
                            + "Content-Length: " + body.length() + "\r\nConnection: close\r\n\r\n" + body).getBytes());
                } catch (IOException e) {
                }
        });
        // A daemon thread, so the never-ending accept loop does not keep the JVM alive.
        t.setDaemon(true);
        t.start();
        proxyTo(String.valueOf(server.getLocalPort()));
    }

    /** Points the proxy settings at port and drops the API client's idle connections. */
    private static void proxyTo(String port) {
        // Both properties are set, since calls may use either scheme.
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyPort", port);
        ((OkHttpClient) RetrofitInterface.retrofit.callFactory()).connectionPool().evictAll();
    }
}
