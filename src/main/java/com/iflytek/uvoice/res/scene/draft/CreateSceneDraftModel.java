/*
 * Serializable holder for a list of user drafts.
 */
package com.iflytek.uvoice.res.scene.draft;

import com.iflytek.domain.bean.UserDrafts;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 待完成配音（草稿）模块数据
 */
public class CreateSceneDraftModel implements Serializable {

    public ArrayList<UserDrafts> drafts;
}
