/*
 * Holds a text audit reply: the result code and description, the sensitive word lists, and a
 * parsed list of SensitiveWord entries. The nested parser maps the body through JsonResultParser
 * and then decodes senstive_words_detail into mSenstiveWordList. The two helpers read that list.
 * getWordsLevel picks one word with a level, and only when audit_ret is 0. getHighrisk gives the
 * text of the first word.
 */
package com.iflytek.uvoice.http.result;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.bean.SensitiveWord;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.http.parser.JsonResultParser;

import java.io.IOException;

import java.util.ArrayList;
import java.util.List;

/**
 * Title: @CommAduitTextResult
 * Description: 文本审核结果
 */
public class CommAduitTextResult extends BaseResponse {


    public int audit_ret;

    public String audit_ret_desc;

    /**
     * Starts as an empty list, so callers see an empty list rather than null when nothing
     * overwrites it.
     */
    public List<String> senstive_words = new ArrayList<>();

    public String senstive_words_detail;

    //扩展字段
    public String ext_field;


    //-------------------tools----------------------
    @JSONField(deserialize = false)
    public List<SensitiveWord> mSenstiveWordList = new ArrayList<>();

    /**
     * 获取词语等级
     */
    public SensitiveWord getWordsLevel(){
        // Walks the list once. A level-1 word returns at once; otherwise the first word with a
        // level above 0 is kept. For levels [2, 3, 1] the result is the level-1 entry, for [0, 3,
        // 2] it is the level-3 entry, and a non-zero audit_ret gives null.
        SensitiveWord level = null;
        if (audit_ret == 0 && mSenstiveWordList != null && !mSenstiveWordList.isEmpty()){
            for (SensitiveWord sensitiveWord : mSenstiveWordList) {
                //等级为1的词直接返回
                if (1 == sensitiveWord.level){
                    return sensitiveWord;
                }
                //否则记录第一个有等级的词
                if (sensitiveWord.level > 0 && level == null){
                    level = sensitiveWord;
                }
            }
        }
        return level;
    }

    /**
     * 获取第一个敏感词
     */
    public String getHighrisk(){
        // Returns the first entry's text whatever its level, or "" for a null or empty list.
        if (mSenstiveWordList != null && !mSenstiveWordList.isEmpty()){
            for (SensitiveWord sensitiveWord : mSenstiveWordList) {
                return sensitiveWord.text;
            }
        }
        return "";
    }

    /**
     * Maps the body, then fills mSenstiveWordList from the senstive_words_detail array text.
     */
    public static class ResponseParser extends JsonResultParser {
        public ResponseParser() {
            super(CommAduitTextResult.class);
        }

        @Override
        public BaseResponse parse(String text) throws IOException {
            // The cast holds because the constructor registers CommAduitTextResult.class with
            // JsonResultParser.
            CommAduitTextResult result = (CommAduitTextResult) super.parse(text);
            // When the detail text is blank, mSenstiveWordList keeps its empty default and both
            // helpers find no words.
            if (StringUtil.isNotBlank(result.senstive_words_detail)) {
                result.mSenstiveWordList = JSON.parseArray(result.senstive_words_detail, SensitiveWord.class);
            }
            return result;
        }
    }
}
