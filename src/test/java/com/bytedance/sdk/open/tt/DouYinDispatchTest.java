/*
 * Robolectric tests of how DouYinEntryActivity and DouYinOpenApi.handleIntent route intents by the
 * int stored under BaseResp.KEY_TYPE. A recorder handler appends "req" or "resp" plus the type, or
 * "error", to seen, so one list comparison proves both which callback ran and in what order. The
 * first test starts the entry screen with type 7 and then feeds types 5 to 8 through handleIntent.
 * The second checks that refused bundles record nothing and that an unhandled intent finishes the
 * entry screen.
 */
package com.bytedance.sdk.open.tt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.dalrano.douyinapi.DouYinEntryActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 13: record and share-to-contact bundles reach the handler through tt.d (5, 6) and tt.c (7, 8). */
@RunWith(RobolectricTestRunner.class)
public class DouYinDispatchTest {

    /**
     * JUnit makes a new test instance per method, so each test starts with an empty list.
     */
    private final List<String> seen = new ArrayList<String>();
    private final IApiEventHandler recorder = new IApiEventHandler() {
        public void onReq(BaseReq req) { seen.add("req" + req.getType()); }
        public void onResp(BaseResp resp) { seen.add("resp" + resp.getType()); }
        public void onErrorIntent(Intent intent) { seen.add("error"); }
    };

    /**
     * The bundle carries only the type, so handlers see nothing else.
     */
    private static Intent intentOfType(int type) {
        Bundle b = new Bundle();
        b.putInt(BaseResp.KEY_TYPE, type);
        return new Intent().putExtras(b);
    }

    @Test
    public void recordAndShareBundlesDispatchByType() {
        DouYinEntryActivity act = Robolectric.buildActivity(DouYinEntryActivity.class, intentOfType(7)).create().get();
        // a record request is not an authorization answer: the entry screen stays
        assertFalse(act.isFinishing());
        DouYinOpenApi api = DouYinOpenApiFactory.create(act);
        // Each of types 5 to 8 must be accepted.
        for (int type = 5; type <= 8; type++) {
            assertTrue(api.handleIntent(intentOfType(type), recorder));
        }
        // In the expected order, types 5 and 7 arrive as requests and 6 and 8 as responses.
        assertEquals(java.util.Arrays.asList("req5", "resp6", "req7", "resp8"), seen);
    }

    @Test
    public void mismatchedOrUnknownBundlesAreRefused() {
        // the bundle says 8 but the command is 7: checkArgs fails; d knows no record codes
        assertFalse(new c().handle(7, intentOfType(8).getExtras(), recorder));
        assertFalse(new d().handle(7, intentOfType(7).getExtras(), recorder));
        assertFalse(new c().handle(8, null, recorder));
        assertTrue(seen.isEmpty());
        // an intent no handler takes closes the entry screen through onErrorIntent
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, intentOfType(9)).create().get().isFinishing());
        // An intent with no extras carries no type at all, and it also closes the screen.
        assertTrue(Robolectric.buildActivity(DouYinEntryActivity.class, new Intent()).create().get().isFinishing());
    }
}
