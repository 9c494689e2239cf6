/*
 * Converts work text between two forms: the editor form, where pauses look like "[0.5秒]", and the
 * synthesis form with [pN], [ddN] and [sdN] markers. It also splits marker-free text into timed
 * LrcRow lines. The conversions run Matcher append loops, so text between markers is copied
 * unchanged. parse strips every marker, cuts the text into sentences at punctuation or newlines,
 * and gives each sentence a start time proportional to its character count.
 */
package com.iflytek.commonbizhelper;

import com.lg.lrcview_master.LrcRow;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 作品文本处理。文本中的标记：[pN]停顿N毫秒，[ddN]延时N毫秒，[sdN]音效；
 * 编辑框中停顿显示为"[0.5秒]"的形式。
 */
public class LyricsParser {
    /** 合成文本中的全部标记 */
    private static final String TAG_PATTERN = "\\[(((d|s)d)|p)([0-9]+)\\]";
    /** 延时和音效标记，朗读时不出声 */
    private static final String SILENT_TAG_PATTERN = "\\[(d|s)d([0-9]+)\\]";
    /** 编辑框中显示的停顿 */
    private static final Pattern DISPLAY_PAUSE = Pattern.compile("\\[(\\d+\\.?\\d*)秒\\]");
    /**
     * Matches only pause markers, with the millisecond count in group 1.
     */
    private static final Pattern SPEAK_PAUSE = Pattern.compile("\\[p([0-9]+)\\]");
    /**
     * A match is a run of non-delimiter characters plus any delimiters after it, so "你好，世界。"
     * splits into "你好，" and "世界。".
     */
    private static final Pattern SENTENCE = Pattern.compile("[^?,;!？，；、。！\n]+[?,;!？，；、。！\n]*");

    /** 去掉全部标记，得到计数和显示的文字 */
    public static String filterText(String text) {
        return filterText(text, TAG_PATTERN);
    }

    /** 去掉regex匹配的内容 */
    public static String filterText(String text, String regex) {
        if (text == null) {
            return null;
        }
        // A null or empty regex leaves the text unchanged.
        return regex == null || regex.length() == 0 ? text : text.replaceAll(regex, "");
    }

    /** 编辑框文本转为合成文本："[0.5秒]"转为"[p500]" */
    public static String toSpeakText(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = DISPLAY_PAUSE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Converts seconds to milliseconds with rounding: "0.5" gives 500, and "1.25" gives
            // 1250.
            long ms = Math.round(Double.parseDouble(m.group(1)) * 1000);
            m.appendReplacement(sb, "[p" + ms + "]");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** 合成文本转为编辑框文本："[p500]"转为"[0.5秒]" */
    public static String format(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = SPEAK_PAUSE.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Converts milliseconds to seconds and drops a trailing ".0": 500 gives "0.5", and
            // 2000 gives "2.0", then "2".
            String seconds = String.format(Locale.US, "%s", Long.parseLong(m.group(1)) / 1000.0)
                    .replaceAll("\\.0$", "");
            m.appendReplacement(sb, "[" + seconds + "秒]");
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** 一句歌词中朗读的文字，保留停顿[pN] */
    public static String parseContent(String line) {
        return line == null ? null : line.replaceAll(SILENT_TAG_PATTERN, "");
    }

    /** 一句歌词中的标记，按出现顺序连接 */
    public static String parseTag(String line) {
        StringBuilder sb = new StringBuilder();
        if (line != null) {
            // Whole matches are appended in order, so "a[p300]b[sd2]" gives "[p300][sd2]".
            Matcher m = Pattern.compile(TAG_PATTERN).matcher(line);
            while (m.find()) {
                sb.append(m.group());
            }
        }
        return sb.toString();
    }

    /**
     * 把作品文本按句拆成歌词行，时长按各句字数分配到totalMs内
     */
    public static List<LrcRow> parse(String text, int totalMs) {
        List<LrcRow> rows = new ArrayList<LrcRow>();
        String plain = filterText(text);
        if (plain == null) {
            return rows;
        }
        List<String> lines = new ArrayList<String>();
        Matcher m = SENTENCE.matcher(plain);
        int chars = 0;
        while (m.find()) {
            // Trimming removes surrounding spaces and newlines, and lines left empty are skipped,
            // so only visible characters count toward the split.
            String line = m.group().trim();
            if (line.length() > 0) {
                lines.add(line);
                chars += line.length();
            }
        }
        long time = 0;
        for (String line : lines) {
            rows.add(new LrcRow(time, line));
            // Start times accumulate each line's share using integer division. With totalMs 10000
            // and lines of 3 and 7 characters, the lines start at 0 and 3000. When no line is
            // found the loop never runs, so chars is never used as a zero divisor.
            time += (long) totalMs * line.length() / chars;
        }
        return rows;
    }
}
