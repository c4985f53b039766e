/*
 * Checks core helpers in isolation with a plain Activity. These are request signing, which plugin
 * types the factory builds, RSA against the server's key file, device id caching and an AES round
 * trip. Fields are built per test instance. setUp points the MLSDK singleton at the new activity
 * and loads its properties, which tests change and then restore in finally blocks.
 */
package com.melredor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.melredor.sdk.solnomex.ManweiUser;
import com.melredor.sdk.utils.Base64;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.MLPropertiesUtils;
import com.melredor.sdk.utils.PhoneIUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.solnomex.utils.AESEncode;
import com.taptap.utils.TapUtils;

import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The rules the core rests on, and job 26 (library calls). */
@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {
    /**
     * A fresh activity per test; the singleton sdk is re-pointed at it in setUp.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private final MLSDK sdk = MLSDK.getInstance();
    private Properties settings;

    @Before
    public void setUp() {
        sdk.activity = activity;
        settings = MLPropertiesUtils.initProperties(activity);
    }

    private static String md5(String s) throws Exception {
        // Lowercase hex of the UTF-8 bytes, zero-padded to 32 digits so leading zeros are kept.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void signatureCoversEveryParamAndHeader() throws Exception {
        Map<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        params.put("n", null);
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-App-Time", "9");
        String sign = MLHttpUtils.Sign(params, headers, "key");
        // Worked example: params b=2, a=1, n=null and header X-App-Time=9 give
        // a=1&b=2&n=&x-app-time=9. Keys are sorted, null becomes empty, and the header name is
        // lowercased and mixed in with the params. The secret is then appended with no separator
        // before hashing.
        assertEquals(md5("a=1&b=2&n=&x-app-time=9key"), sign);
        params.put("a", "3");
        // Changing a param value, a header value or the secret must each change the signature.
        assertNotEquals(sign, MLHttpUtils.Sign(params, headers, "key"));
        params.put("a", "1");
        headers.put("X-App-Time", "8");
        assertNotEquals(sign, MLHttpUtils.Sign(params, headers, "key"));
        assertNotEquals(sign, MLHttpUtils.Sign(params, headers, "other"));
    }

    @Test
    public void pluginFactoryMakesOnlyNamedPlugins() {
        // The user plugin reads these two settings; finally removes them.
        settings.setProperty("taptap_clientId", "tap-id");
        settings.setProperty("taptap_clientToken", "tap-token");
        try {
            assertTrue(MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_USER) instanceof ManweiUser);
        } finally {
            settings.remove("taptap_clientId");
            settings.remove("taptap_clientToken");
        }
        // No share plugin is named, and an unknown type such as 99 yields null instead of
        // throwing.
        assertNull(MLPluginFactory.getInstance().initPlugin(MLPluginFactory.PLUGIN_TYPE_SHARE));
        assertNull(MLPluginFactory.getInstance().initPlugin(99));
        // job 26: the user plugin's init found the TapTap SDK by reflection
        assertTrue(TapUtils.calls.contains("init:tap-id;updateGame;"));
    }

    @Test
    public void rsaRoundTripsWithTheServerKey() throws Exception {
        // The path is relative to the working directory, so tests must run from the project root.
        String privateKey = new String(Files.readAllBytes(Paths.get("stubs/server/rsa_private.key")), "UTF-8").trim();
        String cipher = RSAUtils.encrypt("pass123", sdk.getPublicKey(), "UTF-8");
        assertEquals("pass123", RSAUtils.decrypt(cipher, privateKey, "UTF-8"));
        String sign = RSAUtils.sign("order=1", privateKey, "UTF-8");
        assertTrue(RSAUtils.verify("order=1", sign, sdk.getPublicKey(), "UTF-8"));
        // A signature over one text must not verify another.
        assertTrue(!RSAUtils.verify("order=2", sign, sdk.getPublicKey(), "UTF-8"));
        // the block form splits by bytes: 60 Chinese characters are 180 bytes in UTF-8
        String text = String.join("", Collections.nCopies(30, "中文"));
        // The block form takes a key object and raw bytes, so the Base64 PKCS#8 text is decoded
        // first.
        RSAPrivateKey key = (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(privateKey)));
        String blocks = RSAUtils.rsaPublicKeyEncrypt(sdk.getPublicKey(), text);
        assertEquals(text, RSAUtils.rsaPrivateKeyDecrypt(key, Base64.decode(blocks)));
    }

    @Test
    public void deviceIdIsCachedAndAesRoundTrips() throws Exception {
        // The first call generates and caches a value; overwriting the cache then shows later
        // calls read the cache.
        String first = PhoneIUtils.getIMEI(activity, 0);
        assertTrue(sdk.getCache("ImeiCache").length() > 0);
        sdk.setCache("ImeiCache", "860000000000001");
        assertEquals("860000000000001", PhoneIUtils.getIMEI(activity, 0));
        assertNotEquals("860000000000001", first);
        // Android M-N: without the phone-state permission the IMEI is empty, and nothing throws
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        // Restored in finally so later tests keep the permission.
        phone.setReadPhoneStatePermission(false);
        try {
            assertEquals("", PhoneIUtils.getImeiAndroidM(activity, 0));
        } finally {
            phone.setReadPhoneStatePermission(true);
        }
        AESEncode aes = new AESEncode();
        // Only the round trip is checked, not the cipher text.
        assertEquals("pass123", aes.decrypt(aes.encrypt("pass123")));
    }
}
