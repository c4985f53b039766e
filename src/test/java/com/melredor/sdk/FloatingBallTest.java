/*
 * Covers the floating ball. With cached flags off, the init task adds no view. After login the
 * ball shows, hides while its centre activity is open, and comes back once that activity is
 * destroyed. The second test logs in with a refresh token from GameServer and follows the centre's
 * forum entry to CustomerServiceActivity.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melredor.CustomerServiceActivity;
import com.melredor.sdk.ball.FloatingMagnetView;
import com.melredor.sdk.ball.FloatingView;
import com.melredor.sdk.ball.XFCenterActivity;
import com.solnomex.example.GameActivity;
import com.solnomex.shxml.R;
import com.solnomex.stub.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 21: the floating ball after login and the centre it opens. */
@RunWith(RobolectricTestRunner.class)
public class FloatingBallTest {
    @Test
    public void noBallWhenCacheSaysNo() {
        Activity game = Robolectric.setupActivity(Activity.class);
        MLSDK sdk = MLSDK.getInstance();
        sdk.activity = game;
        // With the SL flag empty and the ML flag false, running the task directly must leave
        // FloatingView without a view.
        sdk.setCache("showFloat@SL", "");
        sdk.setCache("showFloat@ML", "false");
        new FloatingViewInitTask(sdk).run();
        assertNull(FloatingView.get(game).getView());
    }

    @Test
    public void ballAfterLoginOpensCentreWhichOpensCommunity() throws Exception {
        GameServer.start();
        GameServer.reset();
        GameServer.addAccount("ballfan", "pass123");
        GameServer.config().put("showFloat@ML", "true");
        GameActivity game = Robolectric.setupActivity(GameActivity.class);
        CoreJobsTest.waitUntil(() -> game.log.contains("onResult 1 init success"));
        MLSDK.getInstance().setCache("MLRefreshToken", GameServer.issueRefreshToken("ballfan"));
        game.login();
        // The ball appears only after login completes, hence the wait.
        CoreJobsTest.waitUntil(() -> FloatingView.get(game).getView() != null);
        FloatingMagnetView ball = FloatingView.get(game).getView();
        assertTrue(ball.isShown());

        ball.performClick();
        // The click hides the ball and starts the centre activity.
        assertEquals(View.GONE, ball.getVisibility());
        Intent centreIntent = shadowOf(game).getNextStartedActivity();
        assertEquals(XFCenterActivity.class.getName(), centreIntent.getComponent().getClassName());

        // Robolectric starts no activity on its own, so the centre is built from the captured
        // intent.
        ActivityController<XFCenterActivity> centre = Robolectric.buildActivity(XFCenterActivity.class, centreIntent).setup();
        centre.get().findViewById(R.id.ll_fanpage).performClick();
        Intent page = shadowOf(centre.get()).getNextStartedActivity();
        assertEquals(CustomerServiceActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("forum", page.getStringExtra("type"));
        assertTrue(page.getStringExtra("extContentUrl").contains("channel=1008601"));
        // The centre finishes itself after opening the page.
        assertTrue(centre.get().isFinishing());

        // Destroying the centre must make the ball visible again.
        centre.pause().stop().destroy();
        assertEquals(View.VISIBLE, ball.getVisibility());
    }
}
