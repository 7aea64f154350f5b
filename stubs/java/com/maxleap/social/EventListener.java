// Stand-in for the MaxLeap social SDK (not served): told how a share or sign-in through a third party ended.
package com.maxleap.social;

public interface EventListener {
    void onSuccess();

    void onCancel();

    void onError(HermsException e);
}
