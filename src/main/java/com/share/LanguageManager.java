/*
 * Chooses and applies the app's display language among Simplified Chinese, Traditional Chinese and
 * English, saving the choice under "language" in the "user_setting" preferences. Each construction
 * stores the resources' Configuration in a static field and applies a language at once. A stored
 * value wins; otherwise the device locale decides, and that result is not saved. changeLanguage
 * maps the locale to a code, commits it when asked, and updates the shared Configuration only when
 * the locale differs. The static getters read that Configuration and construct an instance first
 * if none exists.
 */
package com.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageManager {
    public final static Locale CHT = Locale.TRADITIONAL_CHINESE;
    public final static Locale CHS = Locale.SIMPLIFIED_CHINESE;
    public final static Locale ENG = Locale.ENGLISH;
    public final static String strZH = "zh_TW";
    public final static String strCN = "zh_CN";
    public final static String strEN = "en_US";
    public final static String strZHsh = "tc";
    public final static String strCNsh = "sc";
    public final static String strENsh = "en";
    /**
     * Shared by all instances and the static getters; getLocale reads it without a null check, so
     * a construction or a getLanguage call must come first.
     */
    private static Configuration conf;
    private Context context;
    private Resources res;
    private SharedPreferences userSetting;
    private SharedPreferences.Editor editor;

    public LanguageManager(Context c) {
        this.context = c;
        this.res = this.context.getResources();
        conf = res.getConfiguration();
        this.userSetting = c.getSharedPreferences("user_setting",
                Context.MODE_PRIVATE);
        this.editor = this.userSetting.edit();
        initLanguage();
    }

    /**
     * 初始化执行方法
     */
    public void initLanguage() {
        // An empty value means nothing is saved yet. For example, "zh_SG" gives Simplified and
        // "zh_HK" gives Traditional, and unrecognized locales give English.
        if (this.userSetting.getString("language", "").equals("")) {
            String language = Locale.getDefault().toString();
            if (language.contains("zh_CN") || language.contains("zh_SG")) {
                this.changeLanguage(CHS, false);
            } else {
                if (language.startsWith("en")) {
                    this.changeLanguage(ENG, false);
                } else if (language.contains("zh_HK") || language.contains("zh_TW")) {
                    this.changeLanguage(CHT, false);
                } else {
                    this.changeLanguage(ENG, false);
                }
            }
        } else {
            configLanguage();
        }
    }

    /**
     * 根据已存储的配置修改语言
     */
    public void configLanguage() {
        String language = this.userSetting.getString("language", "en_US");
        if (language.equals("zh_CN")) {
            this.changeLanguage(CHS, true);
        } else {
            // Any stored value other than "zh_CN" or "en_US" falls back to Traditional Chinese.
            if (language.equals(strEN))
                this.changeLanguage(ENG, true);
            else
                this.changeLanguage(CHT, true);
        }
    }

    /**
     * 修改语言
     */
    public void changeLanguage(Locale locale){
        this.changeLanguage(locale, true);
    }

    /**
     * 修改语言
     *
     * @param locale
     *            zh_TW-->中文繁体 zh_CN-->中文简体 en_US-->English
     */
    protected void changeLanguage(Locale locale, boolean shouldSave) {
        String value;
        // Any locale other than CHS or ENG is saved as "zh_TW", but conf still receives the passed
        // locale itself.
        if (locale.equals(CHS))
            value = strCN;
        else if (locale.equals(ENG))
            value = strEN;
        else
            value = strZH;
        if (shouldSave) {
            this.editor.putString("language", value);
            this.editor.commit();
        }
        if (!conf.locale.equals(locale)) {
            conf.locale = locale;
            res.updateConfiguration(conf, this.context.getApplicationContext()
                    .getResources().getDisplayMetrics());
        }
    }

    /**
     * 获得当前语言
     */
    public static String getLanguage(Context context) {
        if(conf == null){
            // Constructing sets the static conf as a side effect, and the instance is discarded.
            new LanguageManager(context);
        }
        return (conf.locale.equals(CHS) ? strCN
                : (conf.locale.equals(ENG) ? strEN : strZH));
    }

    public static String getLanguageShort(Context context) {
        if(conf == null){
            new LanguageManager(context);
        }
        return (conf.locale.equals(CHS) ? strCNsh
                : (conf.locale.equals(ENG) ? strENsh : strZHsh));
    }

    public static Locale getLocale(){
        return conf.locale;
    }

}
