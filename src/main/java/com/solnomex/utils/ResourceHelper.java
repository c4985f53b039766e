/*
 * Resolves resource ids from strings shaped like "R.type.name". getIdentifier asks the Resources
 * system. getResource and getResouceArray read fields of the app's generated R class through
 * findResourceValue, returning 0 or an empty array when nothing matches.
 */
package com.solnomex.utils;

import android.content.Context;

import java.lang.reflect.Field;

public class ResourceHelper {

	/**
	 * Loads <package>.R, picks the nested class whose simple name equals resType, and returns the
	 * static value of field resName; returns null if nothing matches or reflection fails.
	 */
	private static Object findResourceValue(Context context, String resName, String resType) {

        String rstype = context.getPackageName()+".R";

        try {
            Class rtype = Class.forName(rstype);
            Class<?>[] rclasses = rtype.getClasses();
            for(Class<?> rc : rclasses)
            {
                if(!rc.getSimpleName().equals(resType))
                    continue;
                Field[] fields = rc.getFields();
                for(Field f : fields)
                {
                    if(f.getName().equals(resName))
                        return f.get(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
		return null;
	}

	public static int getIdentifier(Context context, String resourceString) {
		if (null != resourceString) {
			// Limit 3 keeps later dots in the name: "R.string.a.b" gives type "string" and name
			// "a.b".
			String[] parts = resourceString.split("\\.", 3);
			if (parts.length == 3) {
				return context.getResources().getIdentifier(parts[2], parts[1], context.getPackageName());
			}
		}
		// Returned for a null string or one with fewer than three parts.
		return 0;
	}
	
	public static int[] getResouceArray(Context context, String resourceString) {
		String[] parts = resourceString.split("\\.", 3);
		if(parts.length == 3) {
			Object objValue = findResourceValue(context, parts[2], parts[1]);
			if(objValue == null) 
				return new int[0];
			// The field must hold an int[], as styleable arrays do; an int field would throw
			// ClassCastException here.
			return (int[])objValue;
		} else {
			return new int[0];
		}
	}

	public static int getResource(Context context, String resourceString) {
		String[] parts = resourceString.split("\\.", 3);
		if(parts.length == 3) {
			Object objValue = findResourceValue(context, parts[2], parts[1]);
			if(objValue == null) 
				return 0;
			// An int field comes back boxed as Integer and is unboxed here.
			return (Integer)objValue;
		} else {
			return 0;
		}
	}
}
