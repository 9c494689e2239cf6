/*
 * Checks that converting a planar frame with padding keeps the luma and moves split chroma behind
 * zero padding.
 */
package com.iflytek.uvoice.create.video.encode;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class FrameConverterTest {

    @Test
    public void planarFrameWithPaddingKeepsLumaAndSplitsChromaBehindThePadding() {
        FrameConverter converter = new FrameConverter();
        converter.setSize(4, 2);
        converter.setPlanar(true);
        converter.setPadding(2);
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 10, 11, 12, 13};
        // For 4x2 the luma is 8 bytes; then two zeros; chroma pairs (10,11),(12,13) become 11,13
        // then 10,12.
        assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 0, 0, 11, 13, 10, 12}, converter.convert(frame));
    }
}
