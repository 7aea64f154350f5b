// Stand-in for the MaxLeap social SDK "Hermes" (not served): the callback of a Hermes call, run on the main thread.
package com.maxleap.social;

public interface DataHandler<T> {

    void onSuccess(T result);

    void onError(HermsException e);
}
