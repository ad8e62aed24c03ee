// Stand-in for SimpleCropView's LoadCallback: the outcome of CropImageView.startLoad.
package com.isseiaoki.simplecropview.callback;

/**
 * Stand-in for SimpleCropView's LoadCallback: the outcome of CropImageView.startLoad, on the UI
 * thread.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
