// Plays the phone's part for the app under Robolectric, and no more: starts the server stand-in,
// grants the permissions the app asks for, launches the main screen, creates and starts each
// service the app asks for (destroying it again when it is stopped), and runs the main looper so
// answers and broadcasts arrive.
package host;

import android.Manifest;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stw.bachataradio21.HomeActivityNew;

import static org.robolectric.Shadows.shadowOf;

public class Phone {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the server stand-in, grants the app's permissions and opens the main screen. */
    public static ActivityController<HomeActivityNew> launch() throws IOException {
        RadioServer.start();
        services.clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ActivityController<HomeActivityNew> controller = Robolectric.buildActivity(HomeActivityNew.class).setup();
        // a second on screen: the fragments start the player service after half a second
        run(1000);
        return controller;
    }

    /** Runs the main looper through the given time of its clock, in 50 ms steps of real time too. */
    public static void run(long millis) {
        for (long t = 0; t <= millis; t += 50) {
            step();
        }
    }

    /** Runs the main looper until the condition holds; false if it still does not after 20 s. */
    public static boolean runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return true;
            }
            step();
        }
        return condition.getAsBoolean();
    }

    private static void step() {
        deliverServices();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliverServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        Intent intent;
        while ((intent = shadow.getNextStoppedService()) != null) {
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        for (Iterator<ServiceController<? extends Service>> it = services.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                controller.destroy();
            }
        }
        while ((intent = shadow.getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            Class type;
            try {
                type = Class.forName(name);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            if (IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type, intent).create().handleIntent().destroy();
                continue;
            }
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }
}
