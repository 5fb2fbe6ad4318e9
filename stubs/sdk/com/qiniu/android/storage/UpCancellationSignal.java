/*
 * Stand-in for Qiniu's UpCancellationSignal: asked during an upload whether to give it up.
 */
package com.qiniu.android.storage;

public interface UpCancellationSignal {

    boolean isCancelled();
}
