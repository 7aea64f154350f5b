// Stand-in for the MaxLeap IM SDK (not served): an IM callback that ignores errors.
package com.maxleap.im;

public abstract class SimpleDataHandler<T> implements DataHandler<T> {

    @Override
    public void onError(ParrotException e) {
    }
}
