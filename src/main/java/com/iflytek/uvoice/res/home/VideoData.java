/*
 * Package-private holder for a list of video templates.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.VideoTemplate;

import java.util.List;

/**
 * 首页视频合成配音模板
 */
class VideoData {

    List<VideoTemplate> templates;
}
