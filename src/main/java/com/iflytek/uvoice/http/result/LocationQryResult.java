/*
 * Holds a location list with a count and index access that do not throw on a bad position.
 */
package com.iflytek.uvoice.http.result;

import com.iflytek.domain.bean.Location;
import com.iflytek.domain.network.BaseResponse;

import java.util.ArrayList;

public class LocationQryResult extends BaseResponse {
    
    public ArrayList<Location> locations = new ArrayList<Location>();

    public int locationSize(){
        return locations != null ? locations.size() : 0;
    }

    public Location get(int position){
        // A position below 0, or at or past the size, gives null; locationSize also covers a null
        // list.
        return (position >= 0 && position < locationSize() ? locations.get(position) : null);
    }
    
}
