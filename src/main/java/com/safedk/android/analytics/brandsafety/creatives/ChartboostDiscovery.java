/*
 * Turns the network's JSON ad responses into CreativeInfo objects and records a fill or no-fill
 * brand-safety event for each response. Two fixed URL lists are handed back through the
 * AdNetworkDiscovery methods: six request endpoints for input streams and three show endpoints for
 * output streams. generateInfo parses a whole response body. A 200 status yields a CreativeInfo, a
 * 404 only logs a no-fill event, and any other status or a parse failure returns null.
 * getAdIdFromStream reads only the ad_id field of the same kind of body.
 */
package com.safedk.android.analytics.brandsafety.creatives;

import com.safedk.android.analytics.StatsCollector;
import com.safedk.android.analytics.events.AdIntelligenceFillEvent;
import com.safedk.android.utils.Logger;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChartboostDiscovery implements AdNetworkDiscovery {

    private static final String TAG = "ChartboostDiscovery";

    @Override
    public List<String> registerInputStreamUrls() {
        // Each of interstitial, reward and inplay appears twice here, once under the webview v2
        // path and once under the plain path.
        return Arrays.asList("https://live.chartboost.com/webview/v2/interstitial/get",
                "https://live.chartboost.com/webview/v2/reward/get",
                "https://live.chartboost.com/webview/v2/inplay/get",
                "https://live.chartboost.com/interstitial/get",
                "https://live.chartboost.com/reward/get",
                "https://live.chartboost.com/inplay/get");
    }

    @Override
    public List<String> registerOutputStreamUrls() {
        return Arrays.asList("https://live.chartboost.com/interstitial/show",
                "https://live.chartboost.com/reward/show",
                "https://live.chartboost.com/inplay/show");
    }

    @Override
    public CreativeInfo generateInfo(String bufferValue) {
        CreativeInfo creativeInfo = null;
        try {
            JSONObject chartboostBufferValueObj = new JSONObject(bufferValue);

            // getInt throws if status is missing or not numeric. The outer catch then logs it and
            // null is returned with no event recorded.
            int status = chartboostBufferValueObj.getInt("status");
            Logger.d(TAG, "status = " + status);
            final int STATUS_OK = 200;
            final int STATUS_NO_FILL = 404;
            // Only 200 and 404 record an event. Any other status, for example 500, skips both
            // branches and returns null.
            if (status == STATUS_OK) {

                // link and ad_id are required, unlike creative and webview below. If either is
                // absent, getString throws and the outer catch runs, so no fill event and no
                // CreativeInfo result even though the status was 200.
                String link = chartboostBufferValueObj.getString("link");
                String adId = chartboostBufferValueObj.getString("ad_id");

                final String CREATIVE_ID = "creative_id";
                final String CREATIVE_OBJ = "creative";

                String creativeId = null;
                try {
                    // The creative field is read as a string and parsed again as a nested object.
                    // A failure here only leaves creativeId null and does not abort the fill.
                    JSONObject creativeObj = new JSONObject(chartboostBufferValueObj.getString(CREATIVE_OBJ));
                    creativeId = creativeObj.getString(CREATIVE_ID);
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }

                String videoUrl = null;
                final String WEBVIEW_OBJ = "webview";
                final String ELEMENTS_ARRAY = "elements";
                final String VALUE = "value";
                try {
                    // Scans webview.elements in order and keeps the value of the first element
                    // whose type is "videos". An element without a type throws, which ends the
                    // scan and leaves videoUrl null.
                    JSONObject webviewObj = new JSONObject(chartboostBufferValueObj.getString(WEBVIEW_OBJ));
                    JSONArray elementsArray = new JSONArray(webviewObj.getString(ELEMENTS_ARRAY));

                    for (int k = 0; k < elementsArray.length(); k++) {
                        JSONObject elementObj = elementsArray.getJSONObject(k);
                        final String TYPE = "type";
                        final String VIDEOS_TYPE = "videos";
                        if (elementObj.getString(TYPE).equals(VIDEOS_TYPE)) {
                            videoUrl = elementObj.getString(VALUE);
                            break;
                        }
                    }
                } catch (JSONException e) {
                    Logger.e(TAG, e.getMessage());
                }

                Logger.d(TAG, "link = " + link);
                Logger.d(TAG, "ad_id = " + adId);
                Logger.d(TAG, "creative_id = " + creativeId);
                Logger.d(TAG, "video_url = " + videoUrl);

                // add fill event
                StatsCollector.getInstance().addBrandSafetyEvent(new AdIntelligenceFillEvent("com.chartboost", true));

                // The four-argument constructor marks the info as filled.
                creativeInfo = new CreativeInfo(adId, creativeId, link, videoUrl);
            } else if (status == STATUS_NO_FILL) {
                // add no fill event
                StatsCollector.getInstance().addBrandSafetyEvent(new AdIntelligenceFillEvent("com.chartboost", false));
            }

        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }

        return creativeInfo;
    }

    private static final String AD_ID = "ad_id";

    @Override
    public String getAdIdFromStream(String bufferValue) {
        String adId = null;
        try {
            JSONObject chartboostBufferValueObj = new JSONObject(bufferValue);
            adId = chartboostBufferValueObj.getString(AD_ID);

        } catch (JSONException e) {
            Logger.e(TAG, e.getMessage());
        }
        return adId;
    }
}
