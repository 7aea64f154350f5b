// Stand-in for the MaxLeap IM SDK (not served): the callback of an IM call.
package com.maxleap.im;

public interface DataHandler<T> {

    void onSuccess(T result);

    void onError(ParrotException e);
}
