/*
 * Holds a dubbing configuration: version, duration, background music and voice names, and a list
 * of audio clips. parser() must run after the clips are loaded. It reads a ${id:original} marker
 * from each clip resource, fills mId and mOriginal, and drops clips that have no id. hasModify()
 * then compares each clip's resource with mOriginal to report whether any clip was replaced.
 */
package com.iflytek.domain.bean.videocreate;

import com.alibaba.fastjson.annotation.JSONField;
import com.iflytek.common.util.StringUtil;

import java.io.Serializable;
import java.util.List;

public class Dubbing implements Serializable
{
	private String version;
	private int duration;
	private String bgm;
	private String voice;
	public String mBgmPath;
	public String mVoicePath;
	public static class Clip implements Serializable
	{
		public String resource;
		public int begin;
		public int end;
		public String type;
		public double volumn;
		public int speed;
		public int gains;
		// "float" is a Java keyword, so the JSON key is mapped onto floatX
		@JSONField(name = "float")
		private String floatX;

		 public String getFloat()
		{
			return floatX;
		}

		public void setFloat(String t)
		{
			 floatX = t;
		}
		 /**
		  * A blank value restores mOriginal, so clearing a resource undoes its replacement.
		  * mOriginal is set only by Dubbing.parser().
		  */
		 public void setResource(String resource)
		 {
			 if(StringUtil.isNotBlank(resource))
			 this.resource = resource;
			 else
				 this.resource = mOriginal;
		 }
		public String mOriginal;
		public String adelay;
		public String tmpIndex;
		public String mId;
		public String mFilePath;
		// builds the audio delay filter for the given input track
		public void setAdelay(int track)
		{
			tmpIndex ="[a"+track+"]";
			// begin is forced to at least 1 and keeps that value. For track 2 and begin 0, adelay
			// becomes "[2:a]adelay=1[a2];" and tmpIndex holds the label "[a2]".
			if(begin<=0)
				begin=1;
			adelay="["+track+":a]adelay="+begin +tmpIndex+";";
		}
		public String anchor;
	}
	public String getVoice()
	{
		return voice;
	}
	public void setVoice(String voice)
	{
		this.voice = voice;
	}
	public String getBgm()
	{
		return bgm;
	}
	public void setBgm(String bgm)
	{
		this.bgm = bgm;
	}
	public int getDuration()
	{
		return duration;
	}
	public void setDuration(int duration)
	{
		this.duration = duration;
	}
	public String getVersion()
	{
		return version;
	}
	public void setVersion(String version)
	{
		this.version = version;
	}
	public List<Clip> clips;

	public void setBgmPath(String filename)
	{
		// filename is joined without a separator, so it must carry its own trailing separator.
		mBgmPath = filename+bgm;
	}
	public void setVoicePath(String filename)
	{
		mVoicePath = filename+voice;
	}

	public int clipSize()
	{
		return clips!=null?clips.size():0;
	}

	/**
	 *解析当前配置中的资源标志id:original
	 * ${id:original}
	 */
	 public void parser()
	 {
		 if(clipSize()>0)
		 {
			 for(int i=0;i<clips.size();i++)
			 {
				 Clip c=clips.get(i);
				 if(StringUtil.isNotBlank(c.resource))
				 {
					 // Only the first "${" and the first "}" are used. For example, "a/${7:b.mp3}"
					 // gives mId "7" and mOriginal "a/b.mp3".
					 int begin=c.resource.indexOf("${"),end=c.resource.indexOf("}");
					 if(begin>=0&&end>begin)
					 {
						 String targetStr=c.resource.substring(begin,end+1);
						String[] results= c.resource.substring(begin+2,end).split(":");
						 if(results.length>1)
						 {
							 c.mId = results[0];
							 c.mOriginal = c.resource.replace(targetStr, results[1]);
						 }
					 }
				 }
				// A clip without an id is removed, and i steps back so the element shifted into
				// slot i is still visited.
				if(StringUtil.isBlank(c.mId))
				{
					clips.remove(i);
					i--;
				}
			 }
		 }
	 }

	public Clip getClip(int index)
	{
		if(index>=0&&index<clipSize())
			return clips.get(index);
		else
			return null;
	}

	/**
	 * 是否有资源被修改过
	 */
	public boolean hasModify()
	{
		if(clipSize()>0)
		{
			for(Clip c:clips)
			{
				if(StringUtil.isNotBlank(c.resource))
				{
					// A clip whose resource is blank never counts as modified.
					if(!c.resource.equals(c.mOriginal))
						return true;
				}
			}

		}
		return false;
	}
}
