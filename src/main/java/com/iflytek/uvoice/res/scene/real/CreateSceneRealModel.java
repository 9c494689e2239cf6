/*
 * Serializable holder for a list of tags.
 */
package com.iflytek.uvoice.res.scene.real;

import com.iflytek.domain.bean.Tag;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 真人配音类型模块数据
 */
public class CreateSceneRealModel implements Serializable {

    public ArrayList<Tag> tags;
}
