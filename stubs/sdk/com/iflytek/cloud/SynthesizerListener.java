// Stand-in for the speech SDK (not available here): callbacks of a speaking or synthesizing run,
// delivered on the main thread.
package com.iflytek.cloud;

import android.os.Bundle;

public interface SynthesizerListener {
    void onSpeakBegin();

    void onSpeakPaused();

    void onSpeakResumed();

    /** percent of the text synthesized so far; beginPos/endPos are character positions */
    void onBufferProgress(int percent, int beginPos, int endPos, String info);

    /** percent of the text played so far */
    void onSpeakProgress(int percent, int beginPos, int endPos);

    /** null when the text was spoken or written completely */
    void onCompleted(SpeechError error);

    void onEvent(int eventType, int arg1, int arg2, Bundle obj);
}
