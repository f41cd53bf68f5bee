/*
 * Two Robolectric checks of the ad code. AppOpenAdActivity, launched with a session id, finishes
 * itself during setup without showing anything. AdChainRegistry.ChainWrapper is given a two-item
 * chain whose handler fails every load it receives. The caller's callback gets a single "no_ad"
 * failure and never the handler's own "no fill" error.
 */
package com.velvonor.file.explorer.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.velvonor.file.explorer.AppHostTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import ads.AdChainRegistry;
import ads.AdItem;
import ads.AdStageHandler;
import common.AdCallback;

/** Ads with the stand-in that never has one: the app-open screen closes, the fallback chain ends empty. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest extends AppHostTest {

    @Test
    public void theAppOpenAdScreenClosesWithoutASession() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppOpenAdActivity.class)
                .putExtra("app_open_ad_session_id", "session-1");
        // setup() runs create through resume, so finishing here means the screen closed itself
        // while starting.
        AppOpenAdActivity screen = Robolectric.buildActivity(AppOpenAdActivity.class, intent).setup().get();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theFallbackChainTriesTheNextAdAndEndsWithoutOne() {
        final List<String> tried = new ArrayList<>();
        // A handler that records the id of each ad it is asked to load and fails it with "no
        // fill"; its other stages do nothing.
        AdStageHandler network = new AdStageHandler() {
            public void prepare(Context c, AdItem item, AdCallback callback) {
            }

            public void load(Context c, AdItem item, AdCallback callback) {
                tried.add(item.id);
                callback.onFailed("no fill");
            }

            public void show(Context c, AdItem item, AdCallback callback) {
            }

            public void fail(Context c, AdItem item, AdCallback callback) {
            }

            public void skip(Context c, AdItem item, AdCallback callback) {
            }
        };
        AdItem first = new AdItem();
        first.id = "first";
        // The second ad is linked through next, so the wrapper has a follow-up to try after the
        // first fails.
        first.next = new AdItem();
        first.next.id = "second";
        final List<String> failures = new ArrayList<>();

        new AdChainRegistry.ChainWrapper(network).load(RuntimeEnvironment.getApplication(), first, new AdCallback() {
            @Override
            public void onFailed(String error) {
                failures.add(error);
            }
        });

        // Only "first" reached this handler, so "second" was not loaded through it.
        assertEquals(List.of("first"), tried);
        // The next ad goes to the ad network's stand-in, which has none either.
        assertEquals(List.of("no_ad"), failures);
    }
}
