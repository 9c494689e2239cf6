/*
 * Holds one home-page section: its Prog picks which of the five content lists the section shows,
 * and valid reports whether that list has entries. getType defers to Prog.getHomepageProgType and
 * gives -1 when no Prog is set.
 */
package com.iflytek.domain.bean;

import java.io.Serializable;
import java.util.ArrayList;

/***
 * 每个分区的内容...
 * 
 *
 */
public class Location implements Serializable {
    public Prog prog;//Prog_id,Prog_Name,Prog_Type,Prog_Type_SUB,ext_field
	public int area_id;
	public String location_name;
	public int location_id;
	public int display_type;
	public ArrayList<Works> mWorks;
	public ArrayList<Banner> mBanners;
	public ArrayList<Speaker> mSpeakers;
	public ArrayList<Category> mCategorys;
	public ArrayList<VideoTemplate> mVideos;
	
	public int getType(){
        return prog != null ? prog.getHomepageProgType() : -1;
    }
	
	public boolean valid(){
	    // Both works types read mWorks, while -1 and any unlisted code fall through to false. For
	    // example, prog_type 3 maps to 49 (banner), so only a non-empty mBanners makes that
	    // section valid.
	    switch (getType()) {
        case Prog.HOMEPAGE_PROGTYPE_AUDIOSAMPLE:
        case Prog.HOMEPAGE_PROGTYPE_BRANDWORKS:
            return mWorks != null && mWorks.size()>0;
        case Prog.HOMEPAGE_PROGTYPE_BANNER:
            return mBanners != null && mBanners.size()>0;
        case Prog.HOMEPAGE_PROGTYPE_CATEGORY:
            return mCategorys != null && mCategorys.size()>0;
        case Prog.HOMEPAGE_PROGTYPE_VIDEOTEMPLATE:
            return mVideos != null && mVideos.size()>0;
        case Prog.HOMEPAGE_PROGTYPE_SPEAKER:
            return mSpeakers != null && mSpeakers.size()>0;
        default:
            break;
        }
	    return false;
	}

    /**
     * True only if some category's id equals MORE_ID; a null or empty list gives false.
     */
    public boolean containAllCategory() {
	    if(mCategorys == null || mCategorys.isEmpty()){
	        return false;
        }
	    for(Category category:mCategorys){
	        if(Category.MORE_ID.equals(category.category_id)){
	            return true;
            }
        }
        return false;
    }
}
