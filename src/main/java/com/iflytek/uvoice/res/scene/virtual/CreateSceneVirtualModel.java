/*
 * Serializable holder for a list of scenes.
 */
package com.iflytek.uvoice.res.scene.virtual;

import com.iflytek.domain.bean.Scene;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 新建配音模块数据，场景列表
 */
public class CreateSceneVirtualModel implements Serializable {

    public ArrayList<Scene> scenes;
}
