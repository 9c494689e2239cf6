/*
 * Converts text to toneless lowercase pinyin through pinyin4j, and offers single-character letter
 * and digit checks.
 */
package com.iflytek.common.util;

import android.util.SparseArray;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PinyinUtil {

	private static SparseArray<String> cache = new SparseArray<String>() ;

	/**
	 * 将文本转换为拼音；首字符为英文字母时只返回该字母的小写形式
	 * @param pinyinkey 待转换的文本
	 * @param pinyinfirst 文本为空时的返回值
	 * @return 转换结果，出错时返回空串
	 */
	public static String getPinyinInitial(String pinyinkey, String pinyinfirst) {
		try {
			// Null or whitespace-only input returns pinyinfirst unchanged.
			if(StringUtil.isBlank(pinyinkey)){
				return pinyinfirst ;
			}

			HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat() ;
			format.setCaseType(HanyuPinyinCaseType.LOWERCASE) ;
			format.setToneType(HanyuPinyinToneType.WITHOUT_TONE) ;
			// WITH_V writes the vowel ü as the letter v.
			format.setVCharType(HanyuPinyinVCharType.WITH_V) ;
			pinyinkey = pinyinkey.trim() ;
			char[] input = pinyinkey.toCharArray() ;
			String output = "" ;
			if (input != null) {
				// A leading ASCII letter short-circuits the whole conversion: "Abc中" returns just
				// "a".
				if ((input[0] >= 'a' && input[0] <= 'z') || (input[0] >= 'A' && input[0] <= 'Z')) {
					output = String.valueOf(input[0]) ;
					return output.toLowerCase() ;
				}
				try {
					for (int i = 0 ; i < input.length ; i++ ) {
						// Characters in U+4E00 to U+9FA5 take the first reading pinyin4j lists, so
						// a character with several readings always gets that one; anything else is
						// copied as is, so "中国1" gives "zhongguo1".
						if (java.lang.Character.toString(input[i]).matches("[\\u4E00-\\u9FA5]+")) {
							String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i], format) ;
							output += temp[0] ;
						} else
							output += java.lang.Character.toString(input[i]) ;
					}
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					// A format error stops the loop but keeps the output built so far.
					e.printStackTrace() ;
				}
			}
			pinyinkey = output ;
		} catch (Exception e) {
			// Any other exception makes the result an empty string.
			pinyinkey = "" ;
		}
		return pinyinkey ;
	}

	public static boolean isLetter(char c) {
		String str = "" + c ;
		Pattern p = Pattern.compile("^[A-Za-z]+$") ;
		Matcher m = p.matcher(str) ;
		return m.matches() ;
	}
	
	public static boolean isDigit(char c) {
		String str = "" + c ;
		// Applied to a single character, this matches only 0 through 9.
		Pattern p = Pattern.compile("[0-9]*") ;
		Matcher m = p.matcher(str) ;
		return m.matches() ;
	}

}
