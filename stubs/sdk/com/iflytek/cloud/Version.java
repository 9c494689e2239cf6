// Stand-in for the speech SDK (not available here): the version of this stand-in engine.
package com.iflytek.cloud;

public class Version {
    public static String getVersion() {
        return "1.0.0";
    }
}
