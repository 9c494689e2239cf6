/*
 * Holds one of a user's synthesized works, parsed from a JSONObject and exposed through the
 * BaseWorks accessors. The constructor copies each key only if it is present. Most numbers are
 * parsed from their string form with NumberParser. speaker_group and works_text_portion are parsed
 * again from their string values into SpeakerSimple and WorksTextPortion lists, while labels and
 * sensitive_words_detail come from JSON arrays. synth_stauts starts at SYNTH_STATUS_UNKOWN and the
 * synth* checks compare it with the status constants. getAnchorName and checkHighrisk build
 * display values from the speaker group and the sensitive word list.
 */
package com.iflytek.domain.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iflytek.common.util.NumberParser;
import com.iflytek.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserWorks extends BaseWorks{
	public String id;
	public String works_name;
	public int works_type;
	public String user_id;
	public String order_id;
	public String works_text;
	public String audio_url;
	public String img_url;
	public long audio_size;
	public long audio_duration;
	public String category_id;
	public String category_name;
	public String bgmusic_no;
	public String bgmusic_name;
	public String bgmusic_url;
	public String speaker_no;
	public String speaker_name;
	public String speaker_url;
	public int speaker_rate;
	public int speaker_volumn;
	public String has_multi_speaker;
	
	public ArrayList<SpeakerSimple> speaker_group;
	public int fee_status;
	public int export_status;
	public long create_at;
	
	public ArrayList<Label> labels;
	public ArrayList<WorksTextPortion> works_text_portion;
	
	public int sensitive_exist;
	public String sensitive_words;
	public int sensitive_level;
	public int sensitive_checked;
	/**
	 * Starts as an empty list and is replaced only when the JSON carries a non-null
	 * sensitive_words_detail array.
	 */
	public List<SensitiveWord> sensitive_words_detail = new ArrayList<>();
	
	/**
	 * Stays -1 (SYNTH_STATUS_UNKOWN) unless the synth_stauts key is present, so a work without it
	 * matches none of synthSuccess, synthError or synthIng.
	 */
	public int synth_stauts = -1;
	// 删除状态
	public boolean mSelectDelete;	
	
	public static final int SYNTH_STATUS_UNKOWN  = -1;	
	public static final int SYNTH_STATUS_ERROR 	 = 0;
	public static final int SYNTH_STATUS_SUCCUESS = 1;	
	public static final int SYNTH_STATUS_ING 	 = 2;

	// 非服务端返回字段
	public int percent = 0;
	public int toPercent = 0;
	public static final int FULL_PERCENT = 100;
	
	//	音频VIP控制
	public int pay_amount;
	public int speaker_vip;
	
	
	//铃声相关
	public int scene_no;
	public int is_ring;
	public String scene_name, scene_url;
	
	public UserWorks(JSONObject userWorks) {
			if( userWorks.containsKey("id") ){ 			
				this.id = userWorks.getString("id"); 
			}
			if( userWorks.containsKey("works_name") ){ 
				this.works_name = userWorks.getString("works_name"); 
			}
			if( userWorks.containsKey("works_type") ){ 
				this.works_type = NumberParser.parseInt(userWorks.getString("works_type")); 
			}
			if( userWorks.containsKey("user_id") ){ 
				this.user_id = userWorks.getString("user_id"); 
			}			
			if( userWorks.containsKey("order_id") ){ 
				this.order_id = userWorks.getString("order_id"); 
			}
			if( userWorks.containsKey("works_text") ){ 
				this.works_text = userWorks.getString("works_text"); 
			}
			if( userWorks.containsKey("audio_url") ){ 
				this.audio_url = userWorks.getString("audio_url"); 
			}
			if( userWorks.containsKey("img_url") ){ 
				this.img_url = userWorks.getString("img_url"); 
			}
			// audio_size is filled from the key "auido_size"; no other key sets it.
			if( userWorks.containsKey("auido_size") ){ 
				this.audio_size = NumberParser.parseLong(userWorks.getString("auido_size")); 
			}	
			
			if( userWorks.containsKey("audio_duration") ){ 
				this.audio_duration = NumberParser.parseLong(userWorks.getString("audio_duration")); 
			}
			if( userWorks.containsKey("category_id") ){ 
				this.category_id = userWorks.getString("category_id"); 
			}
			if( userWorks.containsKey("category_name") ){ 
				this.category_name = userWorks.getString("category_name"); 
			}
			if( userWorks.containsKey("bgmusic_no") ){ 
				this.bgmusic_no = userWorks.getString("bgmusic_no"); 
			}
			if( userWorks.containsKey("bgmusic_name") ){ 
				this.bgmusic_name = userWorks.getString("bgmusic_name"); 
			}
			if( userWorks.containsKey("bgmusic_url") ){ 
				this.bgmusic_url = userWorks.getString("bgmusic_url"); 
			}
			
			if( userWorks.containsKey("speaker_no") ){ 
				this.speaker_no = userWorks.getString("speaker_no");  
			}	
			if( userWorks.containsKey("speaker_name") ){ 
				this.speaker_name = userWorks.getString("speaker_name");  
			}	
			if( userWorks.containsKey("speaker_url") ){ 
				this.speaker_url = userWorks.getString("speaker_url");  
			}
			if( userWorks.containsKey("speaker_rate") ){ 
				this.speaker_rate =  NumberParser.parseInt(userWorks.getString("speaker_rate"));  
			}
			if( userWorks.containsKey("speaker_volumn") ){ 
				this.speaker_volumn = NumberParser.parseInt(userWorks.getString("speaker_volumn"));  
			}			
			if( userWorks.containsKey("has_multi_speaker") ){ 
				this.has_multi_speaker = userWorks.getString("has_multi_speaker");  
			}		
			
			if( userWorks.containsKey("speaker_group") ){ 
				// Because the value is fetched as text and then parsed, both a real JSON array and
				// a string holding array text are accepted. Each element is cast to JSONObject, so
				// elements must be objects.
				JSONArray speakerList = JSONArray.parseArray(userWorks.getString("speaker_group"));  
				if( speakerList!=null )
				{
					speaker_group = new ArrayList<SpeakerSimple>();
					for(Object json : speakerList){
						SpeakerSimple speakerSimple = new SpeakerSimple((JSONObject) json);
						speaker_group.add(speakerSimple);
					}
				}				
			}			
			
			if( userWorks.containsKey("synth_stauts") ){ 
				this.synth_stauts = NumberParser.parseInt(userWorks.getString("synth_stauts"));  
			}
			if( userWorks.containsKey("fee_status") ){ 
				this.fee_status = NumberParser.parseInt(userWorks.getString("fee_status"));  
			}
			if( userWorks.containsKey("export_status") ){ 
				this.export_status = NumberParser.parseInt(userWorks.getString("export_status")); 
			}
			
			if( userWorks.containsKey("create_at") ){ 
				this.create_at =NumberParser.parseLong(userWorks.getString("create_at"));   
			}		
			
			if( userWorks.containsKey("labels") ){ 
				// Each label element is also cast to JSONObject before a Label is built from it.
				JSONArray labelList = userWorks.getJSONArray("labels");  
				if( labelList!=null )
				{
					this.labels = new ArrayList<Label>();
					for(Object json : labelList){
						Label label = new Label((JSONObject) json);
						this.labels.add(label);
					}
				}
			}	
			
			if( userWorks.containsKey("works_text_portion") ){ 
				JSONArray portionList = JSONArray.parseArray(userWorks.getString("works_text_portion"));  
				if( portionList!=null )
				{
					this.works_text_portion = new ArrayList<WorksTextPortion>();
					for(Object json : portionList){
						WorksTextPortion wtp = new WorksTextPortion((JSONObject) json);
						this.works_text_portion.add(wtp);
					}
				}
			}	
			
			if( userWorks.containsKey("sensitive_exist") ){ 
				sensitive_exist = NumberParser.parseInt(userWorks.getString("sensitive_exist"));		
			}
			
			if( userWorks.containsKey("sensitive_words") ){ 
				sensitive_words = userWorks.getString("sensitive_words");		
			}
			if( userWorks.containsKey("sensitive_level") ){ 
				String level = userWorks.getString("sensitive_level");		
				// The non-empty check keeps a null or empty value from reaching getInteger, whose
				// Integer result is unboxed into the int field; such values leave sensitive_level
				// at 0.
				if(level != null && !level.isEmpty()){
					sensitive_level = userWorks.getInteger("sensitive_level"); 
				}
			}
			if( userWorks.containsKey("sensitive_checked") ){ 
				String checked = userWorks.getString("sensitive_checked");		
				// The same guard as for sensitive_level: a null or empty value leaves
				// sensitive_checked at 0.
				if(checked != null && !checked.isEmpty()){
					sensitive_checked = userWorks.getInteger("sensitive_checked"); 
				}
			}
			if( userWorks.containsKey("sensitive_words_detail") ){
				JSONArray list = userWorks.getJSONArray("sensitive_words_detail");
				if (list != null)
					sensitive_words_detail = JSON.parseArray(list.toJSONString(),SensitiveWord.class);
			}

			if( userWorks.containsKey("pay_amount") ){
				// Any exception here, including unboxing a null value, is printed and leaves
				// pay_amount at 0.
				try {
					pay_amount = userWorks.getInteger("pay_amount"); 
				} catch (Exception e) {
					e.printStackTrace();
				}								
			}
			if( userWorks.containsKey("speaker_vip") ){ 
				speaker_vip = NumberParser.parseInt(userWorks.getString("speaker_vip"));		
			}

			if( userWorks.containsKey("scene_no") ){ 
				// -1 is passed as the fallback value for scene_no.
				scene_no = NumberParser.parseIntOrDefault(userWorks.getString("scene_no"), -1);
			}
			if( userWorks.containsKey("is_ring") ){ 
				is_ring = NumberParser.parseInt(userWorks.getString("is_ring"));		
			}

			if( userWorks.containsKey("scene_name") ){ 
				scene_name = userWorks.getString("scene_name");		
			}
			if( userWorks.containsKey("scene_url") ){ 
				scene_url = userWorks.getString("scene_url");		
			}
		}
		
	public String checkHighrisk(){
			// Returns the text of the first detail word with level 1, and only when
			// sensitive_exist is 1. For example, words [(level 2, "a"), (level 1, "b")] give "b";
			// otherwise the result is "".
			if(sensitive_exist == 1 && sensitive_words_detail !=null && !sensitive_words_detail.isEmpty()){
				for(SensitiveWord sensitiveWord : sensitive_words_detail){
					 if(sensitiveWord.level == 1){
						 return sensitiveWord.text;
					 }
				}
			}
		return "";
	}
		
	@Override
	public String getWorksId()
	{
		return id;
	}
	
	@Override
	public String getAudioUrl()
	{
		return audio_url;
	}
	
	@Override
	public String getWorksName()
	{
		return works_name;
	}
	
	@Override
	public String getBgMusicName()
	{
		return bgmusic_name;
	}
	
	@Override
	public String getWorksText()
	{
		return works_text;
	}
	
	@Override
	public String getSpeakerName()
	{
		return speaker_name;
	}
	
	@Override
	public String getImgUrl()
	{
		return img_url;
	}
	
	@Override
	public String getSpeakerImgUrl()
	{
		return speaker_url;
	}

	@Override
	public String getSpeakerNo()
	{
		return speaker_no;
	}
	
	@Override
	public String getBgMusicNo()
	{
		return bgmusic_no;
	}
	
	@Override
	public String getBgMusicAudioUrl()
	{
		return bgmusic_url;
	}	
	
	@Override
	public boolean hasMultiSpeaker()
	{
		// Only the exact string "1" counts; null or any other value means a single speaker.
		return "1".equals(has_multi_speaker);
	}	
	
	@Override
	public int getType()
	{
		// Maps works_type 3 to 4 and every other value, including 0 when the key was absent, to 2.
		return works_type==3? 4: 2;
	}

	@Override
	public ArrayList<SpeakerSimple> getSpeaker_group()
	{
		return speaker_group;
	}


	@Override
	public int speakerSimpleSize()
	{
		return speaker_group!=null? speaker_group.size(): 0;
	}

	@Override
	public int textPortionSize()
	{
		return works_text_portion!=null? works_text_portion.size(): 0;
	}
	
	@Override
	public ArrayList<WorksTextPortion> getTextPortion()
	{
		return works_text_portion;
	}	
	
	public boolean synthSuccess()
	{
		// These checks compare synth_stauts against the constants, so the default -1 returns false
		// from all three.
		return synth_stauts==SYNTH_STATUS_SUCCUESS;
	}
	
	public boolean synthError()
	{
		return synth_stauts==SYNTH_STATUS_ERROR;
	}
	
	public boolean synthIng()
	{
		return synth_stauts==SYNTH_STATUS_ING;
	}

	@Override
	public int getSpeakerRate(){
		return speaker_rate;
	}
	
	@Override
	public int getPayAmount(){
		return pay_amount;
	}
	
	public String getAnchorName()
	{
		String text = speaker_name;
		// With multiple speakers, the names are joined with spaces: speakers "A" and "B" build " A
		// B", which is trimmed to "A B". If the joined text is blank, speaker_name is returned
		// instead.
		if( this.hasMultiSpeaker() && this.speakerSimpleSize()>0 )
		{
			text = "";
			for( SpeakerSimple tmpSpeaker: this.speaker_group )
			{
				text += " " + tmpSpeaker.speaker_name;
			}			
		}
		
		// When text is blank, speaker_name is returned as it is, even if it is null or blank
		// itself.
		return StringUtil.isNotBlank(text)? text.trim(): speaker_name;
	}
	
	@Override
	public int getSpeakerVip(){
		return speaker_vip;
	}
	
	@Override
	public void setSpeakerVip(int vip){
		speaker_vip = vip;
	}

	
	@Override
	public int getIsRing(){
		return is_ring;
	}
	
	public String getScene_name() {
		return scene_name;
	}

	public String getScene_url() {
		return scene_url;
	}
	
	@Override
	public void setIsRing(int is_ring){
		this.is_ring = is_ring;
	}
	
	@Override
	public int getSceneNo(){
		return scene_no;
	}
	
	@Override
	public void setSceneNo(int sceneno){
		this.scene_no = sceneno;
	}

	@Override
	public int getWorksType(){
		return works_type;
	}

	@Override
	public void setWorksType(int worksType) {
		this.works_type = worksType;
	}
}
