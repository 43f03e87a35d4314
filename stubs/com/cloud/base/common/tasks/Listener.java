// Stand-in for Play services' OnCompleteListener.
package com.cloud.base.common.tasks;

public interface Listener<T> {
    void onComplete(Task<T> task);
}
