/*
 * Stores key-value settings in one private preferences file named after the app package, through
 * typed put and get helpers that commit each write at once. Higher-level helpers map a user's
 * fields onto fixed keys, so putUser, getUserInfo and removeUser must agree on the same key set.
 * Two counters are kept the same way. getUserInfo treats a missing login name as no stored user.
 */
package com.android.yinweidao.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.yinweidao.constant.UserInfo;

public class SharedPreferencesUtil {
    /**
     * Cached on first use and then shared by every call, whatever context later calls pass.
     */
    private static SharedPreferences sharedPreferences;

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        }

        return sharedPreferences;
    }

    /**
     * commit writes to disk synchronously before returning, and its success result is ignored.
     */
    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getString(Context context, String key) {
        // Returns null when the key was never written or was removed.
        return getSharedPreferences(context).getString(key, null);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static int getInt(Context context, String key) {
        // Yields 0 for a missing key, so an unset counter reads as zero.
        return getSharedPreferences(context).getInt(key, 0);
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        SharedPreferences.Editor editor = getSharedPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        return getSharedPreferences(context).getBoolean(key, def);
    }
    /**
     * Missing keys read as true here, unlike the three-argument form where the caller picks the
     * default.
     */
    public static boolean getBoolean(Context context, String key) {
        return getSharedPreferences(context).getBoolean(key, true);
    }

    /**
     * Key names under which putUser stores each user field; renaming one orphans values already
     * saved under the old name.
     */
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String LOGINNAME = "login_name";
    public static final String PASSWORD = "password";
    public static final String PROVINCE_ID = "provinceID";
    public static final String CITY_ID = "cityID";
    public static final String ICON = "icon";
    public static final String EMAIL = "email";
    public static final String ALIPAYID = "alipayID";
    public static final String PHONE_NUMBER = "phone_number";
    public static final String RECPHONE = "recphone";
    public static final String HASLOFIN = "hasLogin";



    /**
     * Each field goes through its own commit, so twelve separate disk writes happen in order.
     */
    public static void putUser(Context context, UserInfo userInfo){
        SharedPreferencesUtil.putString(context, ID, userInfo.getId());
        SharedPreferencesUtil.putString(context, NAME, userInfo.getName());
        SharedPreferencesUtil.putString(context, PROVINCE_ID, userInfo.getProvinceID());
        SharedPreferencesUtil.putString(context, CITY_ID, userInfo.getCityID());
        SharedPreferencesUtil.putString(context, ICON,userInfo.getIcon());
        SharedPreferencesUtil.putString(context, EMAIL, userInfo.getEmail());
        SharedPreferencesUtil.putString(context, ALIPAYID, userInfo.getAlipayID());
        SharedPreferencesUtil.putString(context, PHONE_NUMBER, userInfo.getPhone_number());
        SharedPreferencesUtil.putString(context, RECPHONE, userInfo.getRecphone());
        SharedPreferencesUtil.putBoolean(context,HASLOFIN,userInfo.isHasLogin());
        SharedPreferencesUtil.putString(context, LOGINNAME, userInfo.getLogin_name());
        SharedPreferencesUtil.putString(context, PASSWORD, userInfo.getPassword());
    }
    /**
     * Login name is the presence marker: if it was never saved or was removed, the method returns
     * null instead of a partly filled object.
     */
    public static UserInfo getUserInfo(Context context){
        UserInfo userInfo = new UserInfo();
        userInfo.setLogin_name(SharedPreferencesUtil.getString(context,LOGINNAME));
        if(userInfo.getLogin_name()==null){
            userInfo=null;
        }
        else {
            userInfo.setId(SharedPreferencesUtil.getString(context, ID));
            userInfo.setName(SharedPreferencesUtil.getString(context, NAME));
            userInfo.setProvinceID(SharedPreferencesUtil.getString(context, PROVINCE_ID));
            userInfo.setCityID(SharedPreferencesUtil.getString(context, CITY_ID));
            userInfo.setIcon(SharedPreferencesUtil.getString(context, ICON));
            userInfo.setEmail(SharedPreferencesUtil.getString(context, EMAIL));
            userInfo.setAlipayID(SharedPreferencesUtil.getString(context, ALIPAYID));
            userInfo.setPhone_number(SharedPreferencesUtil.getString(context, PHONE_NUMBER));
            userInfo.setRecphone(SharedPreferencesUtil.getString(context, RECPHONE));
            // With the two-argument getBoolean, a missing flag comes back true.
            userInfo.setHasLogin(SharedPreferencesUtil.getBoolean(context, HASLOFIN));
            userInfo.setLogin_name(SharedPreferencesUtil.getString(context, LOGINNAME));
            userInfo.setPassword(SharedPreferencesUtil.getString(context, PASSWORD));
        }
        return userInfo;
    }
    /**
     * Removes the same twelve keys that putUser writes, so getUserInfo afterwards returns null.
     */
    public static void removeUser(Context context){
        SharedPreferencesUtil.remove(context,ID);
        SharedPreferencesUtil.remove(context,NAME);
        SharedPreferencesUtil.remove(context,PROVINCE_ID);
        SharedPreferencesUtil.remove(context,CITY_ID);
        SharedPreferencesUtil.remove(context,ICON);
        SharedPreferencesUtil.remove(context,EMAIL);
        SharedPreferencesUtil.remove(context,ALIPAYID);
        SharedPreferencesUtil.remove(context,PHONE_NUMBER);
        SharedPreferencesUtil.remove(context,RECPHONE);
        SharedPreferencesUtil.remove(context,HASLOFIN);
        SharedPreferencesUtil.remove(context,LOGINNAME);
        SharedPreferencesUtil.remove(context,PASSWORD);
    }

    /**
     * Counters kept beside the user data but untouched by removeUser.
     */
    public static final String DESIGN_TIME = "designtimes";
    public static final String DESIGN_TIPS_TIME = "designtipstimes";

    public static void setDesignTimes(Context context, int times){
        SharedPreferencesUtil.putInt(context, DESIGN_TIME, times);
    }
    /**
     * Returns 0 until setDesignTimes has stored a value.
     */
    public static int getDesignTimes(Context context){
        return SharedPreferencesUtil.getInt(context, DESIGN_TIME);
    }

    public static void setDesignTipsTimes(Context context, int times){
        SharedPreferencesUtil.putInt(context, DESIGN_TIPS_TIME, times);
    }
    /**
     * Likewise 0 before the first setDesignTipsTimes call.
     */
    public static int getDesignTipsTimes(Context context){
        return SharedPreferencesUtil.getInt(context, DESIGN_TIPS_TIME);
    }
}
