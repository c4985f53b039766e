/*
 * Calls an optional TapTap helper class through reflection, so the SDK runs whether or not that
 * class is present. initTapTap must come first: it loads the class into tapUtilsClass and calls
 * its init. The other two methods return with no effect while that field is null. Exceptions from
 * reflection are printed, and other Throwables are swallowed without output.
 */
package com.melredor.sdk.utils;

import android.app.Activity;

import java.lang.reflect.Method;

public class TapInvokeUtils {

    static Class tapUtilsClass =null;

    public static void initTapTap(Activity activity, String clientId,String clientToken) {

        try {
            tapUtilsClass = Class.forName("com.taptap.utils.TapUtils");
            // A failed load leaves the field unchanged; a failed init lookup or call still leaves
            // the class set, so later calls go ahead.
            if (tapUtilsClass == null) return;
            Method method = tapUtilsClass.getDeclaredMethod("init", Activity.class,String.class,String.class);
            method.invoke(tapUtilsClass,activity, clientId, clientToken);
        } catch (Exception e) {
            e.printStackTrace();
        }catch (Throwable e) {
        }

    }


    public static void openReviewInTapTap(Activity activity,String packageName) {

        if (tapUtilsClass == null) {
            return;
        }
        try {
            Method method = tapUtilsClass.getDeclaredMethod("openReviewInTapTap", Activity.class,String.class);

            method.invoke(tapUtilsClass, activity,packageName);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
    }


    public static void updateGame(Activity activity) {
        if (tapUtilsClass == null) {
            return;
        }
        try {
            Method method = tapUtilsClass.getDeclaredMethod("updateGame",Activity.class);

            method.invoke(tapUtilsClass, activity);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }

    }








}
