package com.lornenex.oldage.faceswap.http;

import com.loopj.android.http.AsyncHttpResponseHandler;

/**
 * The base of the screens' response handlers. Its callbacks run on the looper of the thread that
 * made it (the main thread for the screens).
 */
public abstract class AsyncResponseHandler extends AsyncHttpResponseHandler {
}
