package com.ht.mangalmay.host;

import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.Executor;

/**
 * Host part (test side): Retrofit posts its callbacks to the main looper only on Dalvik. Under
 * Robolectric this shadow gives retrofit2.Platform the executor a phone would use, so the app's
 * callbacks touch views on the main thread.
 */
@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowPlatform {

    @Implementation
    protected Executor defaultCallbackExecutor() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Each callback is posted to the main looper's queue rather than run at once, so it runs
        // only when that looper processes its messages.
        return handler::post;
    }
}
