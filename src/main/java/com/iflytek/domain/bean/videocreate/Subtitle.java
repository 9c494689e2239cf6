/*
 * Splits a subtitle line that holds a ${id:text} marker into four parts: the frame prefix up to
 * the first ']', the marker, its id, and a copy with the marker replaced by its text. getLine()
 * returns frame plus targetStr if targetStr is set, else that copy, else the raw line.
 */
package com.iflytek.domain.bean.videocreate;

import com.iflytek.common.util.StringUtil;

import java.io.Serializable;

public class Subtitle implements Serializable
{
	public String original;
	public String frame;
	public String targetStr;
	public String id;
	public String replaceStr;
	public String trimRStr;
public Subtitle(String original )
{
	frame  ="";
if(StringUtil.isNotBlank(original) )
{
	this.original = original;
	if(original.contains("${"))
{
		int begin=original.indexOf("$"),end=original.lastIndexOf("}");
		frame = original.substring(0, original.indexOf("]")+1);
		if(begin>=0&&begin<original.length()&&end>=0&&end<original.length())
{
	replaceStr= original.substring(begin, end + 1);
	// The id runs up to the last ':' before the final '}'. For "[0,2]hi ${5:Hello}", frame is
	// "[0,2]", id is "5" and trimRStr is "[0,2]hi Hello".
	int splicIndex = original.lastIndexOf(":", end);
	if(splicIndex>begin+2)
	{
		id = original.substring(begin + 2, splicIndex);
	}
	if(splicIndex>begin)
		trimRStr = this.original.replace(replaceStr, this.original.substring(splicIndex + 1, end));
}
}
}
}
public String getLine()
{
	if(StringUtil.isNotBlank(targetStr))
		return frame+targetStr;
	else
		if(StringUtil.isNotBlank(trimRStr))
			return trimRStr;
		else
			return original;
}
}
