/*
 * Splits plain text into TTS segments at punctuation, then joins short pieces into lines of
 * bounded length, and caches the list through AppInitHelper under the MD5 of the text. The
 * punctuation set depends on whether Han characters or Latin letters are more common. Each piece
 * becomes a TtsSegment whose text and tag come from LyricsParser; parseLyricLines does only that
 * last step, for lines that are already split.
 */
package com.iflytek.uvoice.helper;

import android.util.Log;

import com.iflytek.common.util.Md5Util;
import com.iflytek.common.util.StringUtil;
import com.iflytek.commonbizhelper.LyricsParser;
import com.iflytek.musicplayer.TtsSegment;
import com.iflytek.uvoice.res.advancedsetup.CreateWorkPresenter;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LyricParser {

    public static ArrayList<TtsSegment> parseLyric(String text) {
        if (StringUtil.isBlank(text)) {
            return null;
        }
        String key = Md5Util.md5(text);
        ArrayList<TtsSegment> lyricItems = AppInitHelper.getLrcItems(key);
        // A cached empty list counts as a miss, so the text is parsed again.
        if (lyricItems == null || lyricItems.size() <= 0) {
            String asciiSignPattern = "[?,;!.\n ]+";
            String cjkSignPattern = "[?,;!？，；、。！\n  ]+";
            String delHanStr = text.replaceAll("[\u4e00-\u9fa5]", ""); //剔除中文汉字
            int hanCount = delHanStr != null ? delHanStr.length() : 0; //非汉字字符数
            // Counts come from lengths after removal: for "ab中文" the Han-free string has length 2,
            // so hanCount is 4 - 2 = 2, and the letter count below is also 2.
            hanCount = text.length() - hanCount; //汉字数量
            String delLetterStr = text.replaceAll("[a-zA-Z]", ""); //剔除字母
            int letterCount = delLetterStr != null ? delLetterStr.length() : 0; //非字母字符数
            letterCount = text.length() - letterCount; //字母数量

            // A tie goes to the ASCII set, so the example above splits only on ASCII punctuation.
            String signPattern = hanCount > letterCount ? cjkSignPattern : asciiSignPattern;
            lyricItems = new ArrayList<TtsSegment>();

            ArrayList<String> sentences = new ArrayList<String>();

            // 标点
            Pattern p = Pattern.compile(signPattern);
            Matcher m = p.matcher(text);
            int lastIndex = 0;
            while (m.find()) {
                // Each piece keeps its trailing punctuation run; a run that starts right at
                // lastIndex, such as leading punctuation, adds no piece and is dropped.
                if (m.start() > lastIndex) {
                    sentences.add(text.substring(lastIndex, m.end()));
                }
                lastIndex = m.end();
            }
            if (lastIndex < text.length()) {
                sentences.add(text.substring(lastIndex));
            }

            // A piece whose cleaned length exceeds 30 stays alone; otherwise it takes in the next
            // piece while the joined cleaned length is at most 40, and index stays put so the
            // grown piece can take in more. Pieces that clean to 10, 10 and 25 characters (with
            // joins cleaning to the sums) become 20 and 25, since 20 + 25 exceeds 40.
            int index = 0;
            while (index < sentences.size()) {
                String s = sentences.get(index);
                if (countChars(s) > 30) {
                    index++;
                }
                else if (index + 1 < sentences.size()) {
                    String next = sentences.get(index + 1);
                    if (countChars(s + next) > 40) {
                        index++;
                    }
                    else {
                        sentences.remove(index);
                        sentences.remove(index);
                        sentences.add(index, s + next);
                    }
                }
                else {
                    index++;
                }
            }

            for (String s : sentences) {
                TtsSegment item = toLyricItem(s);
                lyricItems.add(item);
            }
            Log.e("", "mLrcItems " + lyricItems.size());
            AppInitHelper.saveLrcItems(lyricItems, key);
        }
        return lyricItems;
    }

    public static ArrayList<TtsSegment> parseLyricLines(ArrayList<String> lines) {
        ArrayList<TtsSegment> newItems = new ArrayList<TtsSegment>();
        for (String lyricLine : lines) {
            TtsSegment lyric = toLyricItem(lyricLine);
            newItems.add(lyric);
        }
        return newItems;
    }

    private static TtsSegment toLyricItem(String lyricLine) {
        TtsSegment lyricItem = new TtsSegment();
        lyricItem.text = LyricsParser.parseContent(lyricLine);
        lyricItem.tag = LyricsParser.parseTag(lyricLine);
        return lyricItem;
    }

    private static int countChars(String s) {
        return CreateWorkPresenter.cleanText(s).length();
    }

}
