// Stand-in for the analytics SDK's user record (com.iflytek.sunflower.entity.UserEntity), which
// can't be had here: it holds the user fields FlowerCollector.bindUser is given.
package com.iflytek.sunflower.entity;

import java.util.HashMap;
import java.util.Map;

public class UserEntity {
    private String uId;
    private String uNumber;
    private String uType;
    private String uName;

    public void setuId(String uId) {
        this.uId = uId;
    }

    public void setUNumber(String uNumber) {
        this.uNumber = uNumber;
    }

    public void setUtype(String uType) {
        this.uType = uType;
    }

    public void setuName(String uName) {
        this.uName = uName;
    }

    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("uid", uId);
        map.put("unumber", uNumber);
        map.put("utype", uType);
        map.put("uname", uName);
        return map;
    }
}
