/*
 * Package-private holder for two works lists, manWorks and robotWorks.
 */
package com.iflytek.uvoice.res.home;

import com.iflytek.domain.bean.Works;

import java.util.List;

/**
 * 首页“我要配音”样例：真人与合成两页作品
 */
class AudioTypeData {

    List<Works> manWorks;
    List<Works> robotWorks;
}
