// Plays the phone's part in SystemClock.sleep, for Robolectric: on a phone a sleeping thread only
// waits, while Robolectric moves the clock forward for every thread that sleeps, so the retries of
// a request in the background brought the main looper's timers closer. Here the thread waits in
// real time and leaves the clock alone. Listed as a shadow in robolectric.properties.
package host;

import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;

@Implements(value = SystemClock.class, isInAndroidSdk = false)
public class PhoneSystemClock extends ShadowPausedSystemClock {

    @Implementation
    protected static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
