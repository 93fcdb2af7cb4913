// Stand-in for the ad SDK: listener for complaints about an ad.
package com.qq.e.comm.listeners;

public interface NegativeFeedbackListener {

    void onComplainSuccess();
}
