// Stand-in for the MaxLeap SDK (not served): base type of the SDK's result callbacks.
package com.maxleap;

public abstract class MLCallback<T> {
}
