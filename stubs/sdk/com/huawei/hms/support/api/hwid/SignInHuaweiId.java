// Stand-in for the Huawei account of a sign-in (com.huawei.hms.support.api.hwid.SignInHuaweiId);
// see com.huawei.android.hms.agent.HMSAgent. It holds what the sign-in answer carries.
package com.huawei.hms.support.api.hwid;

public class SignInHuaweiId {
    private final String unionId;
    private final String openId;
    private final String displayName;
    private final String photoUrl;

    public SignInHuaweiId(String unionId, String openId, String displayName, String photoUrl) {
        this.unionId = unionId;
        this.openId = openId;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getOpenId() {
        return openId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }
}
