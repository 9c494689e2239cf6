// Stand-in, on the JVM host (Robolectric), for the native GIF decoder behind android.graphics.Movie,
// which the host lacks (decodeStream answers null there): a GIF stream becomes a Movie whose
// duration is the sum of its frames' delays, as the device's decoder reports it.
package com.iflytek.uvoice;

import android.graphics.Movie;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

@Implements(Movie.class)
public class ShadowMovie {
    /**
     * Sum of the frame delays in milliseconds, set by decodeStream; a Movie created any other way
     * reports 0.
     */
    private int duration;

    @Implementation
    protected static Movie decodeStream(InputStream is) {
        byte[] gif;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            gif = out.toByteArray();
        } catch (IOException e) {
            return null;
        }
        // Anything shorter than header plus screen descriptor, or not starting with the GIF
        // signature, gives null.
        if (gif.length < 13 || !new String(gif, 0, 3).equals("GIF")) {
            return null;
        }
        int duration = 0;
        // Skips the 13 bytes of header and screen descriptor; if byte 10's top bit marks a global
        // colour table, its 3 << (n+1) bytes follow, e.g. low bits 7 give 768.
        int p = 13 + ((gif[10] & 0x80) != 0 ? 3 << ((gif[10] & 7) + 1) : 0);
        while (p < gif.length && gif[p] != 0x3B) {
            if (gif[p] == 0x21) {
                if ((gif[p + 1] & 0xff) == 0xF9) {
                    // A graphic control extension holds the frame delay in hundredths of a second,
                    // little-endian at offsets 4 and 5, so a delay of 5 adds 50 ms.
                    duration += 10 * ((gif[p + 4] & 0xff) | (gif[p + 5] & 0xff) << 8);
                }
                p = skipBlocks(gif, p + 2);
            } else if (gif[p] == 0x2C) {
                int flags = gif[p + 9];
                // The image descriptor is 10 bytes plus any local colour table, then one code-size
                // byte before the data blocks.
                p += 10 + ((flags & 0x80) != 0 ? 3 << ((flags & 7) + 1) : 0);
                p = skipBlocks(gif, p + 1);
            } else {
                return null;
            }
        }
        Movie movie = ReflectionHelpers.callConstructor(Movie.class, ReflectionHelpers.ClassParameter.from(long.class, 1L));
        ((ShadowMovie) Shadow.extract(movie)).duration = duration;
        return movie;
    }

    /**
     * Walks length-prefixed sub-blocks to the zero length and returns the index after it; lengths
     * 3 then 0 return p + 5.
     */
    private static int skipBlocks(byte[] gif, int p) {
        while (p < gif.length && gif[p] != 0) {
            p += (gif[p] & 0xff) + 1;
        }
        return p + 1;
    }

    @Implementation
    protected int duration() {
        return duration;
    }
}
