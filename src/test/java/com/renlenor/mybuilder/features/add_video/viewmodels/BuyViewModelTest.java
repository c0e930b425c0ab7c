/*
 * Drives the buy view model through two actions on one instance. A remote asset stored under a key
 * makes the buy link take that asset's preview URL instead of the action's own URL. A key with no
 * stored asset leaves the website link with the action's URL. After either action is set, the
 * view-all state moves from IDLE to BACK.
 */
package com.renlenor.mybuilder.features.add_video.viewmodels;

import com.renlenor.mybuilder.App;
import com.renlenor.mybuilder.data.local.AssetGeneric;
import com.renlenor.mybuilder.data.remote.Asset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BuyViewModelTest {

    @Test
    public void theLinkTakesTheStoredAssetsUrlThenTheViewGoesBack() {
        Asset stored = new Asset();
        stored.setKey("k1");
        stored.setPreviewUrl("http://localhost/preview/k1");
        // The stored key k1 is what the first action below looks up; k2 is deliberately never
        // stored.
        App.getDataManager().addObject(stored);
        BuyViewModel model = new BuyViewModel();
        assertEquals(BuyViewModel.Buy.IDLE, model.startViewAll().getValue());

        // The link is requested before the action is set, and the website link below follows the
        // same order.
        model.getBuyLink();
        model.setAction(new AssetGeneric("1", "k1", "Buy", "video", "http://localhost/own"), true);
        assertEquals("http://localhost/preview/k1", model.getBuyLink().getValue().getUrl());
        // Setting an action moves the view state from IDLE to BACK.
        assertEquals(BuyViewModel.Buy.BACK, model.startViewAll().getValue());

        // Without a stored asset of that key, the website link keeps its own URL.
        model.initBuyView(BuyViewModel.Buy.WEBSITE);
        model.getWebsiteLink();
        model.setAction(new AssetGeneric("2", "k2", "Site", "video", "http://localhost/own"), false);
        assertEquals("http://localhost/own", model.getWebsiteLink().getValue().getUrl());
        assertEquals(BuyViewModel.Buy.BACK, model.startViewAll().getValue());
    }
}
