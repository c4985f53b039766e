package com.solnomex.account;
import org.junit.Test;
public class ScratchTmpTest extends AccountTestBase {
    @Test public void t() {
        System.out.println("MARK wx");
        com.tencent.mm.opensdk.openapi.IWXAPI api = com.tencent.mm.opensdk.openapi.WXAPIFactory.createWXAPI(game, "wx5d7e3a1c9b2f4e60", true);
        System.out.println("MARK reg");
        api.registerApp("wx5d7e3a1c9b2f4e60");
        System.out.println("MARK dy");
        com.dalrano.utils.DouYinLogin.init("abc");
        System.out.println("MARK motify");
        org.robolectric.Robolectric.buildActivity(MotifyPassword.class).create();
        System.out.println("MARK inflate");
        android.view.LayoutInflater.from(game).inflate(com.solnomex.shxml.R.layout.ml_tt_login, null);
        System.out.println("MARK build");
        org.robolectric.Robolectric.buildActivity(Login.class).create();
        System.out.println("MARK end");
    }
}
