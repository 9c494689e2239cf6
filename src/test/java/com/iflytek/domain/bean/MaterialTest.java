/*
 * Checks that the three template material type names map to their constants and that an unknown
 * name, here video, gives 0.
 */
package com.iflytek.domain.bean;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MaterialTest {

    @Test
    public void eachTemplateMaterialTypeNameGivesItsType() {
        assertEquals(Material.TYPE_TEXT, Material.getType("text"));
        assertEquals(Material.TYPE_IMAGE, Material.getType("image"));
        assertEquals(Material.TYPE_TTS, Material.getType("tts_text"));
        assertEquals(0, Material.getType("video"));
    }
}
