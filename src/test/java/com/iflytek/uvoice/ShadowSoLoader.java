// Stand-in, on the JVM host (Robolectric), for the native-library loader the image library starts
// in the Application: there are no .so files to find or load here, so both calls do nothing.
package com.iflytek.uvoice;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(SoLoader.class)
public class ShadowSoLoader {
    @Implementation
    protected static void init(Context context, int flags) {
    }

    @Implementation
    protected static boolean loadLibrary(String name) {
        return true;
    }
}
