// Plays the phone's part in sending a broadcast, for Robolectric: a phone hands each receiver the
// intent as it stood when sendBroadcast was called, while Robolectric keeps the sender's object
// and reads it only when it delivers. Listed as a shadow in robolectric.properties.
package host;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class PhoneContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected void sendBroadcast(Intent intent) {
        super.sendBroadcast(new Intent(intent));
    }
}
