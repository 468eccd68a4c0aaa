/*
 * Turns Chartboost interstitial callbacks into runtime events named ChartboostEvent, each carrying
 * provider chartboost and a status string for the Lua side. LuaLoader builds this delegate in its
 * constructor and installs it during init. After that, loaded and noads answer a load request,
 * while opened, clicked and closed follow a show. Both should-methods return true, so the delegate
 * never holds the SDK back from fetching or displaying an interstitial.
 */
package plugin.bubadu.lib_ads.chartboost;

import com.bubadu.utils.BL_Events;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.HashMap;
import java.util.Map;

class ChartboostListener extends ChartboostDelegate {

    final LuaLoader loader;

    ChartboostListener(LuaLoader owner){
        loader = owner;
    }

    @Override
    public boolean shouldRequestInterstitial(String location) {
        return true;
    };

    @Override
    public boolean shouldDisplayInterstitial (String location) {
        return true;
    };

    @Override
    public void didCacheInterstitial (String location) {
        Map<String, String> params = new HashMap<>();
        params.put("provider", "chartboost");
        params.put("status", "loaded");
        BL_Events.sendRuntimeEvent("ChartboostEvent", params);
    };

    @Override
    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
        Map<String, String> params = new HashMap<>();
        params.put("provider", "chartboost");
        params.put("status", "noads");
        BL_Events.sendRuntimeEvent("ChartboostEvent", params);
    };

    /**
     * Sends nothing; the closed status comes from didCloseInterstitial and from
     * didClickInterstitial.
     */
    @Override
    public void didDismissInterstitial(String location) {
    };

    @Override
    public void didCloseInterstitial(String location) {
        Map<String, String> params = new HashMap<>();
        params.put("provider", "chartboost");
        params.put("status", "closed");
        BL_Events.sendRuntimeEvent("ChartboostEvent", params);
    };

    @Override
    public void didClickInterstitial(String location) {
        Map<String, String> params = new HashMap<>();
        params.put("provider", "chartboost");
        params.put("status", "clicked");
        BL_Events.sendRuntimeEvent("ChartboostEvent", params);

        Map<String, String> closedParams = new HashMap<>();
        closedParams.put("provider", "chartboost");
        closedParams.put("status", "closed");
        BL_Events.sendRuntimeEvent("ChartboostEvent", closedParams);
    };

    @Override
    public void didDisplayInterstitial(String location) {
        Map<String, String> params = new HashMap<>();
        params.put("provider", "chartboost");
        params.put("status", "opened");
        BL_Events.sendRuntimeEvent("ChartboostEvent", params);
    };

}
