// Stand-in for SimpleCropView's LoadCallback (com.isseiaoki.simplecropview.callback), in the package the app imports: the outcome of CropImageView.startLoad.
package com.lornenex.oldage.faceswap.bt;

/**
 * Stand-in for SimpleCropView's LoadCallback: the outcome of CropImageView.startLoad, on the UI
 * thread.
 */
public interface LoadCallback {
    void onSuccess();

    void onError(Throwable e);
}
