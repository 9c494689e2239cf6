// Stand-in for the speech SDK (not available here): engine initialisation callback.
package com.iflytek.cloud;

public interface InitListener {
    /** code 0 means the engine is ready */
    void onInit(int code);
}
