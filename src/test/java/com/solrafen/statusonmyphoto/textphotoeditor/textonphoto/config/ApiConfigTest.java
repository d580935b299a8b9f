/*
 * Robolectric tests that build requests with ApiConfig's URL and parameter builders, send them as
 * the screens do, and check the JSON the local backend returns. The ideas test pages through
 * category 1591 while MyApplication's image list holds the images already shown. The gallery test
 * parses a directory listing into URLs, and the last test checks that a saved token reaches the
 * device parameters. Every request goes through post, which starts the backend, sends one POST and
 * idles until a callback has stored the body.
 */
package com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.objects.Category;
import com.android.objects.ImageData;
import com.bs.apps.AppDriver;
import com.bs.apps.MyApplication;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.AppUtils;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.PrefKeyValues;
import com.solrafen.statusonmyphoto.textphotoeditor.textonphoto.ads.RequestCodes;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import cz.msebera.android.httpclient.Header;

// The requests the screens make, built and sent as they build and send them (MyIdeasListActivity, BackgroundActivity,
// SplashActivity), against the backend stand-in (stubs/backend/data).
@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {

    @Test
    public void ideasPagesExcludeTheIdsAlreadyShown() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyApplication application = (MyApplication) activity.getApplication();
        // An empty shown-image list means nothing is excluded, so the first request returns a full
        // page.
        application.setImageList(new ArrayList<>());
        Category first = ideas(activity, "0");
        assertEquals(1, first.statuscode);
        assertEquals(20, first.imageData.size());

        // Storing the first page as the shown list is what the next request's excluded ids come
        // from, as the loop below checks.
        application.setImageList(first.imageData);
        Category second = ideas(activity, "20");
        assertEquals(5, second.imageData.size()); // category 1591 holds 25
        for (ImageData image : second.imageData) {
            assertFalse(AppUtils.joinImageIds(first.imageData).contains(image.id));
        }

        // all shown: the list's end
        first.imageData.addAll(second.imageData);
        application.setImageList(first.imageData);
        // With all 25 ids of the category shown, no rows are left and the answer carries
        // statuscode 0 instead of 1.
        assertEquals(0, ideas(activity, "25").statuscode);
    }

    @Test
    public void galleryListingOfOneCategory() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The gallery key "background/101" goes in the basic params. The answer is a bare JSON
        // array of URL strings, not a statuscode object.
        String response = post(activity, ApiConfig.buildDirListUrl(), ApiConfig.buildBasicParams("background/101"));
        ArrayList<String> urls = new Gson().fromJson(response, new TypeToken<ArrayList<String>>() {
        }.getType());
        assertEquals(3, urls.size());
        // Only the suffix is checked, so the assertion does not depend on the host part of the
        // URL.
        assertTrue(urls.get(0).endsWith("files/background/nature_1_480x800.png"));
    }

    @Test
    public void appDataCallCarriesTheFcmToken() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // REFID and FCM_TOKEN must be the same key, so a token saved under REFID is the one the
        // device parameters carry.
        assertEquals(RequestCodes.REFID, PrefKeyValues.FCM_TOKEN);
        AppUtils.saveStringPref(activity, RequestCodes.REFID, "token-42");
        // RequestParams.toString lists the encoded key=value pairs, so the saved token must appear
        // as fcm_token=token-42.
        assertTrue(ApiConfig.buildDeviceParams(activity).toString().contains("fcm_token=token-42"));
    }

    private static Category ideas(Activity activity, String offset) throws Exception {
        // One page of category 1591 starting at the given offset, parsed into a Category holding
        // statuscode and imageData.
        String response = post(activity, ApiConfig.buildIdeasImagesUrl(), ApiConfig.buildImageParams(activity, "1591", offset));
        return new Gson().fromJson(response, new TypeToken<Category>() {
        }.getType());
    }

    // MyIdeasListActivity.loadMoreImages' client: the body of the answer
    private static String post(Activity activity, String url, RequestParams params) throws Exception {
        AppDriver.startBackend();
        AtomicReference<String> body = new AtomicReference<>();
        AsyncHttpClient httpClient = new AsyncHttpClient(true, 80, 443);
        // The client is configured through the app's own helper before the request, so the request
        // carries the settings the screens' requests do.
        AppUtils.configureHttpRequest(activity, httpClient, true);
        httpClient.post(activity, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                body.set(new String(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // A failure also sets the body, with the status and error, so the wait below still
                // ends and the caller's assertion shows why.
                body.set("failed " + statusCode + " " + error);
            }
        });
        // The answer is delivered asynchronously, so the test idles until one of the two callbacks
        // has set the body.
        AppDriver.idleUntil(() -> body.get() != null);
        return body.get();
    }
}
