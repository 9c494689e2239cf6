/*
 * Polls the server for one user work, identified by work id and synth type, until synthesis has
 * succeeded and an audio url is present. On each poll it reports the result to the PollingTask
 * listener. A success calls onFinished. An error calls onDelayChanged with code 0. Any other
 * non-null result reports progress and then calls onDelayChanged with code 2.
 */
package com.iflytek.uvoice.create.output;

import com.iflytek.common.util.StringUtil;
import com.iflytek.domain.network.AuthorizedRequest;
import com.iflytek.domain.network.BaseResponse;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request2.UserWorksQrySingleRequest;
import com.iflytek.uvoice.http.result.user.User_works_qry_singleResult;

public class SynthPollTask extends PollingTask {

    public String workId;
    public int synthType;

    public SynthPollTask(String workId){
        // The one-argument form uses synth type 1.
        this(workId, 1);
    }

    public SynthPollTask(String workId, int synthType){
        this.workId = workId;
        this.synthType = synthType;
        // The retry limit of 5 is handed to the PollingTask base class.
        setMaxRetries(5);
    }

    @Override
    public AuthorizedRequest createRequest() {
        return new UserWorksQrySingleRequest(this, workId, synthType);
    }

    @Override
    public boolean checkResult(BaseResponse baseResponse) {
        User_works_qry_singleResult result = (User_works_qry_singleResult) baseResponse;
        // A success flag alone is not enough, because audio_url must also be non-blank. A
        // successful work with a blank url is therefore reported as progress unless synthError is
        // set.
        boolean isOk = (result != null && result.user_works != null && result.user_works.synthSuccess()
                && StringUtil.isNotBlank(result.user_works.audio_url));
        if(isOk){
            if(listener != null) {
                listener.onFinished(result, this);
            }
        }else{
            // code 0 when synthesis failed, 2 while synthesis is still running
            if(result != null && result.user_works != null && result.user_works.synthError()){
                if(listener != null) {
                    listener.onDelayChanged(0, result.remaining_time, this);
                }
            }else if(listener != null && result != null){
                listener.onStepCompleted(result.percent , result.remaining_time, this);
                listener.onDelayChanged(2, result.remaining_time, this);
            }
        }
        // Only the success case returns true, so error and in-progress results both return false
        // to the base class.
        return isOk;
    }
}
