package com.lornenex.oldage.faceswap.http;

import com.loopj.android.http.AsyncHttpClient;

/**
 * The app's HTTP client: android-async-http's AsyncHttpClient, set up by AppUtils.setupHttpClient.
 */
public class NetworkClient extends AsyncHttpClient {

    public NetworkClient(boolean fixNoHttpResponse, int httpPort, int httpsPort) {
        super(fixNoHttpResponse, httpPort, httpsPort);
    }
}
