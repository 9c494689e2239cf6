/*
 * Serializable snapshot of the creation page's draft: speaker, background music, synthesis
 * parameters and rate. Writing it with Java serialization also requires the referenced Speaker,
 * BgMusic and SynthInfo objects to be serializable.
 */
package com.iflytek.uvoice.helper;

import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Speaker;
import com.iflytek.domain.bean.SynthInfo;

import java.io.Serializable;

/**
 * 制作页的草稿：主播、背景音、合成参数和语速
 */
public class DraftRequest implements Serializable {
    public Speaker speaker;
    public BgMusic bgMusic;
    public SynthInfo synthInfo;
    public int rate;

    public DraftRequest(Speaker speaker, BgMusic bgMusic, SynthInfo synthInfo, int rate) {
        this.speaker = speaker;
        this.bgMusic = bgMusic;
        this.synthInfo = synthInfo;
        this.rate = rate;
    }
}
