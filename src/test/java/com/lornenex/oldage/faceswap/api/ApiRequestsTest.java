package com.lornenex.oldage.faceswap.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static server.StubServerRule.waitUntil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.objects.Category;
import com.android.objects.MetaDataCategory;
import com.android.objects.ResponseApp;
import com.android.objects.ShayariDataList;
import com.google.gson.reflect.TypeToken;
import com.lornenex.oldage.faceswap.al.AppConstants;
import com.lornenex.oldage.faceswap.al.AppUtils;
import com.lornenex.oldage.faceswap.http.AsyncResponseHandler;
import com.lornenex.oldage.faceswap.http.NetworkClient;
import com.lornenex.oldage.faceswap.json.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.function.BiConsumer;

import cz.msebera.android.httpclient.Header;
import server.StubServerRule;

/** The app's requests, sent by its client to the stub server and read by its parser. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    @Rule
    public final StubServerRule server = new StubServerRule();

    /** Runs one request on a set-up NetworkClient; its callbacks come on the main looper. */
    private byte[] send(BiConsumer<NetworkClient, AsyncResponseHandler> request) throws InterruptedException {
        final byte[][] body = new byte[1][];
        final boolean[] finished = {false};
        NetworkClient client = new NetworkClient(true, 80, 443);
        AppUtils.setupHttpClient(context, client, true);
        AsyncResponseHandler handler = new AsyncResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                body[0] = responseBody;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }

            @Override
            public void onFinish() {
                finished[0] = true;
            }
        };
        request.accept(client, handler);
        waitUntil(() -> finished[0]);
        return body[0];
    }

    private <T> T parse(byte[] body, Class<T> type) {
        return new JsonParser().fromJson(new String(body, StandardCharsets.UTF_8), type);
    }

    @Test
    public void appDataIsReadByItsJsonNames() throws Exception {
        AppUtils.setStringPref(context, AppConstants.fcmTokenKey, "token-1");
        byte[] body = send((c, h) -> c.post(context, ApiRequests.getBaseUrl(), ApiRequests.buildRequestParams(context), h));
        ResponseApp app = new JsonParser().fromJson(new String(body, StandardCharsets.UTF_8), new TypeToken<ResponseApp>() {
        }.getType());

        assertEquals(1, app.statuscode);
        assertEquals(1, app.add_data);
        assertEquals("token-1", app.token);
        assertEquals(3, app.moreAppDataArrayList.size());
        MetaDataCategory meta = new JsonParser().fromJson(app.meta_data, MetaDataCategory.class);
        assertTrue(meta.shayariSubCategoryDataArrayList.size() >= 2);
        assertEquals("textures/", meta.textureCategoryDatas.get(0).dir_path);
    }

    @Test
    public void shayariPagesHoldTwentyUntilStatusZero() throws Exception {
        ShayariDataList first = parse(send((c, h) -> c.post(context, ApiRequests.getShayariListUrl(), ApiRequests.getShayariListParams(context, "1", "0"), h)), ShayariDataList.class);
        ShayariDataList second = parse(send((c, h) -> c.post(context, ApiRequests.getShayariListUrl(), ApiRequests.getShayariListParams(context, "1", "20"), h)), ShayariDataList.class);
        String end = String.valueOf(20 + second.shayariDatas.size());
        ShayariDataList past = parse(send((c, h) -> c.post(context, ApiRequests.getShayariListUrl(), ApiRequests.getShayariListParams(context, "1", end), h)), ShayariDataList.class);

        assertEquals(1, first.statuscode);
        assertEquals(20, first.shayariDatas.size());
        assertEquals(1, second.statuscode);
        assertTrue(second.shayariDatas.size() > 0 && second.shayariDatas.size() < 20);
        assertEquals(0, past.statuscode);
        assertTrue(past.shayariDatas.isEmpty());
    }

    @Test
    public void ideaImagesAreServedAtTheAskedHeight() throws Exception {
        Category page = parse(send((c, h) -> c.post(context, ApiRequests.getIdeasUrl(), ApiRequests.getIdeasParams(context, "2", "0"), h)), Category.class);
        assertEquals(20, page.imageData.size());

        byte[] png = send((c, h) -> c.get(context, ApiRequests.getResizedImageUrl(page.imageData.get(0), 90), h));
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(90, bitmap.getHeight());
    }
}
