// Stand-in, on the JVM host (Robolectric), for the image library's native parts: there is no native
// library here, so encoded images are kept in its Java buffer memory (chunk type 1) and resized by its
// Java transcoder (type 1).
package com.iflytek.uvoice;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImagePipelineConfig.class)
public class ShadowImagePipelineConfig {
    @Implementation
    protected int getMemoryChunkType() {
        return 1;
    }

    @Implementation
    protected Integer getImageTranscoderType() {
        return 1;
    }
}
