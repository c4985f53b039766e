/*
 * Reads device identifiers and the local IPv4 address. getIMEI picks a TelephonyManager or
 * system-property lookup by API level and stores the outcome in the MLSDK cache, including a
 * "None" marker, so later calls skip the lookup. getDefaultId builds an ID from Build field
 * lengths plus the tail of the advertising ID, and falls back to a random UUID. The MSA ID methods
 * reach an optional class through reflection: initMsaId must run first, because it stores the
 * class that getMsaId and setMsaId need.
 */
package com.melredor.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melredor.sdk.MLSDK;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 *  处理设备信息
 */
public class PhoneIUtils {
    private static final String TAG = PhoneIUtils.class.getSimpleName();

    /**
     * 拿到imsi
     *
     * @return
     */
    public static String getImsi(Context context) {
        // Returns null only when the telephony service is absent; any exception from
        // getSubscriberId reaches the caller.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getSubscriberId();
        } else {
            return null;
        }
    }




    /**
     * 得到ime的方法，此方法在6.0版本以下使用
     *
     * @param context 上下文
     * @return 得到手机的ime
     */
    public static String getImeiOrMeid(Context context) {
        // Same pattern as getImsi but calls getDeviceId; exceptions are not caught.
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            return telephonyManager.getDeviceId();
        } else {
            return null;
        }
    }
    /**
     * 获取IMEI号码
     *
     * @param slotID 有的手机都是双卡。给手机的位置上加上ID号。
     * @param context  上下文
     * @return 得到IMEI号码并返回数据
     */
    public static String getIMEI(Context context, int slotID) {
        String imei = "";

        // A stored "None" marks an earlier lookup that found nothing, so it maps to an empty
        // string without asking the device again.
        if (!TextUtils.isEmpty(MLSDK.getInstance().getCache("ImeiCache"))) {
            if (MLSDK.getInstance().getCache("ImeiCache").equals("None")) {
                imei = "";
            } else {
                imei = MLSDK.getInstance().getCache("ImeiCache");
            }
            return imei;
        }

        // Below M the plain device ID is used. From M up to O a system property is read, with a
        // slot-indexed fallback. From O on getImei is used, with a MEID fallback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            imei = getImeiOrMeid(context);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            imei =  getImeiAndroidM(context, slotID);
        } else {
            imei = getIMEIAndroidO(context, slotID);
        }

        // A null or empty result is cached as "None", so this method does not retry while that
        // cache entry stands; a non-empty result is cached as it is.
        if (TextUtils.isEmpty(imei)) {
            MLSDK.getInstance().setCache("ImeiCache", "None");
            imei = "";
        } else {
            MLSDK.getInstance().setCache("ImeiCache", imei);
        }
        return imei;
    }
    @TargetApi(Build.VERSION_CODES.O)

    public static String getIMEIAndroidO(Context context, int slotID) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception here, for example from a missing permission, makes the method return
            // null, which getIMEI caches as "None".
            String imei = tm.getImei(slotID);
            if (TextUtils.isEmpty(imei)) {
                Log.e(TAG, "Meid：" + tm.getMeid());
                return tm.getMeid();
            }
            return imei;
        }catch (Exception e) {
            return null;
        }
    }
    @TargetApi(Build.VERSION_CODES.M)
    public static String getImeiAndroidM(Context context, int slotID) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method method = classType.getMethod("get", String.class, String.class);
            // The hidden SystemProperties.get is called by reflection and returns the given
            // default "" when the property is unset.
            String imeiOrMeid = (String) method.invoke(null, "ril.gsm.imei", "");

            method.invoke(null, "ril.cdma.meid", "");
            if (!TextUtils.isEmpty(imeiOrMeid)) {
                // The list holds one entry per slot: "A,B" with slotID 1 gives "B". A lone ","
                // splits into zero entries and falls back to getDeviceId(slotID).
                String[] imeis = imeiOrMeid.split(",");
                if (imeis == null || imeis.length <= 0) {
                    return telephonyManager.getDeviceId(slotID);
                }
                if (imeis.length > 1) {
                    // A slotID outside the list throws ArrayIndexOutOfBoundsException, which is
                    // caught below as a RuntimeException, so "" is returned.
                    return imeis[slotID];
                }
                return imeis[0];
            }
            return telephonyManager.getDeviceId(slotID);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // No phone-state permission, or no IMEI for this slot.
            e.printStackTrace();
        }
        // Every caught failure ends here with "", which getIMEI treats the same as no IMEI.
        return "";
    }

    /**
     * 由设备信息和广告ID的后12位拼出设备ID，取不到广告ID时返回随机UUID
     */
    public static String getDefaultId() {
        // "35" plus one digit for each of 13 Build fields, each digit being that field's length
        // mod 10, gives 15 characters; for example, a MODEL of length 12 contributes 2.
        String fullDeviceId = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10) + (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10) + (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10) + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10) + (Build.TYPE.length() % 10) + (Build.USER.length() % 10);

        // A fresh UUID is made on every call, so the fallback value differs between calls.
        String defaultId = UUID.randomUUID().toString().toUpperCase();
        try {
            String adVertisingID = MLSDK.getInstance().getAdVertisingID(MLSDK.getInstance().getContext());
            if (adVertisingID == null) {
                return defaultId;
            }
            if (adVertisingID.length() == 0) {
                return defaultId;
            }
            // Keeps the last 12 characters. An ID shorter than 12 makes substring throw, which is
            // caught below and returns the UUID. With a 36-character ID the result is 15 + 12 = 27
            // characters.
            adVertisingID=adVertisingID.substring(adVertisingID.length()-12, adVertisingID.length());
            String merId=fullDeviceId+adVertisingID;
            Log.d(TAG, merId);
            return merId;
        } catch (Exception e) {
            return defaultId;
        }
    }



    /*
     * Get the current ip address
     */
    public static String getIPAddress() {
        try {
            // Returns the first non-loopback IPv4 address in interface enumeration order and skips
            // IPv6 addresses; no match, or any exception, gives "".
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        String sAddr = addr.getHostAddress().toUpperCase();
                        boolean isIPv4 = addr instanceof Inet4Address;
                        if (isIPv4)
                            return sAddr;
                    }
                }
            }
        } catch (Exception ex) {}

        return "";
    }


    /**
     * Set only by initMsaId once the class loads; while it is null, getMsaId returns null and
     * setMsaId does nothing.
     */
    static Class oaidUtilsClass =null;


    public static void  initMsaId(Context ctx) {

        try {
            // If loading fails the field keeps its earlier value. If the class loads but the
            // method lookup fails, the field stays set.
            oaidUtilsClass = Class.forName("com.melredor.sdk.deviceUtils.OAIDUtils");
            if (oaidUtilsClass == null) return;
            Method initMsaId = oaidUtilsClass.getDeclaredMethod("initMsaId",Context.class);
            // The class object is passed as the receiver, which reflection ignores when the method
            // is static.
            initMsaId.invoke(oaidUtilsClass,ctx);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable e) {
        }

    }


    public static String getMsaId() {

        if (oaidUtilsClass == null) {
            return null;
        }
        try {
            Method getMsaId = oaidUtilsClass.getDeclaredMethod("getMsaId");
            // Any reflection failure returns null, the same result as when the class was never
            // loaded.
            return (String) getMsaId.invoke(oaidUtilsClass);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return null;
    }

    public static void setMsaId(String msaid) {
        if (oaidUtilsClass == null) {
            return;
        }
        try {
            Method setMsaId = oaidUtilsClass.getDeclaredMethod("setMsaId", String.class);
            setMsaId.invoke(oaidUtilsClass, msaid);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

    }




}
