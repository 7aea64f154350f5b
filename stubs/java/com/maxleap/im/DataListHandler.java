// Stand-in for the MaxLeap IM SDK (not served): the callback of an IM call that answers a list.
package com.maxleap.im;

import java.util.List;

public interface DataListHandler<T> {

    void onSuccess(List<T> list);

    void onError(ParrotException e);
}
