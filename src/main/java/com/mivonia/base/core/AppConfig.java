/*
 * Loads app settings from the bundled XML resource R.xml.config into fields and serves them
 * through getters. load runs parseXml, which makes one pull-parser pass. That pass fills the
 * scalar fields, a LanguageConfig with its language lists, and a server list whose url and address
 * values are decrypted with the debugKey read earlier in the same pass. A server URL chosen at
 * runtime can be saved in the private preferences file debug, encrypted with the fixed cipher
 * field, and getServerUrl prefers that saved value over the first configured server. Failures
 * during load are printed and swallowed, so fields keep whatever parsing reached.
 */
package com.mivonia.base.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.mivonia.base.R;
import com.mivonia.base.bean.LanguageConfig;
import com.mivonia.base.bean.Server;
import com.mivonia.base.bean.Standby;
import com.mivonia.base.data.Cipher;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

public class AppConfig {
    protected Context context;
    /**
     * 应用类型
     */
    private String appType;
    /**
     * 客户名称
     */
    private String customer;
    /**
     * 解密私钥
     */
    private String debugKey;
    /**
     * 系统类型
     **/
    private String outType;
    /**
     * 版本号
     */
    private String version;
    /**
     * 设备类型
     **/
    private String devicesType;
    /**
     * 登陆结果校验
     */
    private String loginAction;
    /**
     * 获取设备信息验证
     */
    private String equipmentValidation;
    /**
     * 加密方式
     */
    private String encodeType;
    /**
     * 加密key
     */
    private String encodeKey;
    /**
     * 启动时间
     */
    private int startTime;
    /**
     * 启动页
     */
    private String guideAction;
    /**
     * 检查升级方式
     */
    private String versionCheckMethod;
    /**
     * 服务器列表
     */
    private List<Server> servers;
    /**
     * 多语言配置
     */
    private LanguageConfig languageConfig;
    /**
     * Private preferences file named debug; within this class only the Server_Context key is
     * written or read.
     */
    private SharedPreferences preferences;
    /**
     * 安卓deskey
     */
    private Cipher cipher = new Cipher("YOUR_KEY");

    /**
     * Only opens preferences; every config field stays null (startTime 0) until load is called.
     */
    public AppConfig(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("debug", Context.MODE_PRIVATE);
    }

    /**
     * The getServerUrl result is discarded, but the call throws when servers is null or empty, and
     * that exception, like any parse error, is printed and swallowed, so callers cannot tell
     * whether load succeeded.
     */
    public void load() {
        try {
            parseXml();
            getServerUrl();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags are matched by name alone, wherever they sit in the tree. Holder variables track the
     * element currently open: each is created on its start tag, handed to its parent on its end
     * tag and then cleared. nextText reads a leaf element's text and leaves the parser on that
     * leaf's end tag, which the END_TAG branch then sees.
     */
    private void parseXml() throws Exception {
        // Non-null only between a languageConfig start tag and the first enable end tag; an enable
        // element anywhere else is ignored.
        Boolean enable = null;
        LanguageConfig.LanguageList languageList = null;
        Server server = null;
        Standby standby = null;
        // Becomes true at the servers end tag, not its start, so the whole servers block is parsed
        // normally and only what follows it goes to the hooks.
        boolean inServers = false;

        XmlResourceParser xmlParser = context.getResources().getXml(R.xml.config);
        int eventType = xmlParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:// 文档开始事件,可以进行数据初始化处理
                    break;
                case XmlPullParser.START_TAG:// 开始元素事件
                    // After servers has closed, every start tag goes to the subclass hook; with
                    // the base no-op, built-in tags placed after servers are not read.
                    if (inServers) {
                        onUnknownStartTag(xmlParser.getName(), xmlParser);
                        break;
                    }
                    if ("appType".equals(xmlParser.getName())) {
                        appType = xmlParser.nextText();
                    } else if ("customer".equals(xmlParser.getName())) {
                        customer = xmlParser.nextText();
                    } else if ("outType".equals(xmlParser.getName())) {
                        outType = xmlParser.nextText();
                    } else if ("version".equals(xmlParser.getName())) {
                        version = xmlParser.nextText();
                    } else if ("devicesType".equals(xmlParser.getName())) {
                        devicesType = xmlParser.nextText();
                    } else if ("startTime".equals(xmlParser.getName())) {
                        // parseInt throws NumberFormatException on empty or non-numeric text,
                        // which aborts the rest of the parse through load's catch.
                        startTime = Integer.parseInt(xmlParser.nextText());
                    } else if ("versionCheckMethod".equals(xmlParser.getName())) {
                        versionCheckMethod = xmlParser.nextText();
                    } else if ("loginAction".equals(xmlParser.getName())) {
                        loginAction = xmlParser.nextText();
                    } else if ("guideAction".equals(xmlParser.getName())) {
                        guideAction = xmlParser.nextText();
                    } else if ("debugKey".equals(xmlParser.getName())) {
                        // decryptUrl builds its cipher from this field, so debugKey must come
                        // before servers in the XML for url and address to decode with it.
                        debugKey = xmlParser.nextText();
                    } else if ("equipmentValidation".equals(xmlParser.getName())) {
                        equipmentValidation = xmlParser.nextText();
                    } else if ("encodeType".equals(xmlParser.getName())) {
                        encodeType = xmlParser.nextText();
                    } else if ("encodeKey".equals(xmlParser.getName())) {
                        encodeKey = xmlParser.nextText();
                    } else if ("servers".equals(xmlParser.getName())) {
                        // server elements must sit after this tag, since their end tag appends to
                        // this list, which is null until here.
                        servers = new ArrayList<Server>();
                    } else if ("languageConfig".equals(xmlParser.getName())) {
                        languageConfig = new LanguageConfig();
                        // Makes an enable tag acceptable from now on; the false placeholder is
                        // replaced by the parsed text.
                        enable = new Boolean(false);
                    } else if ("enable".equals(xmlParser.getName())) {
                        if (enable != null) {
                            // parseBoolean gives true only for "true" in any case, e.g. "TRUE"
                            // gives true and "yes" gives false.
                            enable = Boolean.parseBoolean(xmlParser.nextText());
                            languageConfig.setEnable(enable);
                        }
                    } else if ("defField".equals(xmlParser.getName())) {
                        // defField, defUploadField, tabName and selectSql expect a languageConfig
                        // start tag before them, since languageConfig is null until then.
                        languageConfig.setDefField(xmlParser.nextText());
                    } else if ("defUploadField".equals(xmlParser.getName())) {
                        languageConfig.setDefUploadField(xmlParser.nextText());
                    } else if ("tabName".equals(xmlParser.getName())) {
                        languageConfig.setTabName(xmlParser.nextText());
                    } else if ("selectSql".equals(xmlParser.getName())) {
                        languageConfig.setSelectSql(xmlParser.nextText());
                    } else if ("languageList".equals(xmlParser.getName())) {
                        languageList = new LanguageConfig.LanguageList();
                    } else if ("language".equals(xmlParser.getName())) {
                        // language, tabField and remark outside a languageList element are
                        // ignored.
                        if (languageList != null) {
                            languageList.setLanguage(xmlParser.nextText());
                        }
                    } else if ("tabField".equals(xmlParser.getName())) {
                        if (languageList != null) {
                            languageList.setTabField(xmlParser.nextText());
                        }
                    } else if ("remark".equals(xmlParser.getName())) {
                        if (languageList != null) {
                            languageList.setRemark(xmlParser.nextText());
                        }
                    } else if ("server".equals(xmlParser.getName())) {
                        server = new Server();
                    } else if ("name".equals(xmlParser.getName())) {
                        // name outside a server is ignored, whereas url and address below need an
                        // open server or standby respectively.
                        if (server != null) {
                            server.setName(xmlParser.nextText());
                        }
                    } else if ("url".equals(xmlParser.getName())) {
                        // The stored URL is the decrypted text, or an empty string when decryption
                        // fails.
                        server.setUrl(decryptUrl(xmlParser.nextText()));
                    } else if ("standby".equals(xmlParser.getName())) {
                        standby = new Standby();
                    } else if ("address".equals(xmlParser.getName())) {
                        // Each address is decrypted and passed to addAddress in document order.
                        standby.addAddress(decryptUrl(xmlParser.nextText()));
                    }
                    break;
                case XmlPullParser.END_TAG:// 结束元素事件
                    // The hook runs first, then the chain below still handles the same end tag.
                    if (inServers) {
                        onUnknownEndTag(xmlParser.getName());
                    }
                    if ("enable".equals(xmlParser.getName())) {
                        if (enable != null) {
                            enable = null;
                        }
                    } else if ("languageList".equals(xmlParser.getName())) {
                        // Hands the finished list to languageConfig, which must already exist.
                        languageConfig.addLanguage(languageList);
                        languageList = null;
                    } else if ("server".equals(xmlParser.getName())) {
                        // When standby nests inside server, its end tag arrives first, so the
                        // server is complete with its standby when added here.
                        servers.add(server);
                        server = null;
                    } else if ("standby".equals(xmlParser.getName())) {
                        server.setStandby(standby);
                        standby = null;
                    } else if ("servers".equals(xmlParser.getName())) {
                        inServers = true;
                    }
                    break;
                default:
                    break;
            }
            // Text and whitespace events between tags fall to default and are skipped by this
            // call.
            eventType = xmlParser.next();
        }
    }

    public String getAppType() {
        return appType;
    }

    public String getCustomer() {
        return customer;
    }

    public String getDebugKey() {
        return debugKey;
    }

    /**
     * Getter names differ from the XML tags: this returns loginAction, getFirstLaunchAction
     * returns guideAction, getSplashDuration returns startTime and getVersionCheckParam returns
     * versionCheckMethod.
     */
    public String getDefaultAction() {
        return loginAction;
    }

    public String getFirstLaunchAction() {
        return guideAction;
    }

    public String getOutType() {
        return outType;
    }

    public String getVersion() {
        return version;
    }

    public int getSplashDuration() {
        return startTime;
    }

    public String getEquipmentValidation() {
        return equipmentValidation;
    }

    public String getDevicesType() {
        return devicesType;
    }

    public String getEncodeType() {
        return encodeType;
    }

    public String getEncodeKey() {
        return encodeKey;
    }

    public String getVersionCheckParam() {
        return versionCheckMethod;
    }

    /**
     * 获取多语言配置
     *
     * @return 返回多语言配置
     */
    public LanguageConfig getLanguageConfig() {
        return languageConfig;
    }

    /**
     * Called for each start tag met after servers has closed, with the parser positioned on that
     * tag, so an override may read its text with nextText.
     */
    public void onUnknownStartTag(String startTag, XmlResourceParser parser) {
    }

    /**
     * Called for each end tag after servers has closed, before the built-in end-tag handling for
     * that same tag.
     */
    public void onUnknownEndTag(String endTag) {
    }

    /**
     * Builds a new Cipher from debugKey on each call. The toast is reached only when decryption
     * throws: it logs, shows a long toast and returns an empty string, so one bad entry leaves an
     * empty URL instead of stopping the parse.
     */
    private String decryptUrl(String encryptedUrl) {
        try {
            Cipher dec = new Cipher(debugKey);
            return dec.decrypt(encryptedUrl);
        } catch (Exception e) {
            Logger.error("config", "servers --> server --> url --> 解密失败 " + e.getMessage());
        }
        ToastUtil.showLong(this.context, "URL 错误");
        return "";
    }

    public List<Server> getServers() {
        return servers;
    }

    /**
     * Stored encrypted with the fixed cipher; commit writes synchronously before returning.
     */
    public void saveServerUrl(String url) {
        saveEncrypted("Server_Context", url);
    }

    /**
     * Returns null when nothing was saved, unlike getServerUrl, which falls back to the config.
     */
    public String getSavedServerUrl() {
        return readSettingOrDefault("Server_Context", null);
    }

    public String getServerUrl() {
        // The default is evaluated before the lookup, so this throws when servers is null or empty
        // even if a URL was saved. Example: servers [A, B] and nothing saved gives A's URL.
        return readSettingOrDefault("Server_Context", servers.get(0).getUrl());
    }

    private void saveEncrypted(String key, String text) {
        preferences.edit().putString(key, encrypt(text)).commit();
    }

    private String readSetting(String key) {
        return readSettingOrDefault(key, null);
    }

    /**
     * Only stored values are decrypted; defValue is returned unchanged, so callers pass a plain
     * value.
     */
    private String readSettingOrDefault(String key, String defValue) {
        String value = preferences.getString(key, null);
        if (value != null) {
            value = decrypt(value);
        } else {
            value = defValue;
        }
        return value;
    }

    private String encrypt(String text) {
        return cipher.encrypt(text);
    }

    private String decrypt(String text) {
        return cipher.decrypt(text);
    }

    @Override
    public String toString() {
        return "Config{" +
                "appType='" + appType + '\'' +
                ", customer='" + customer + '\'' +
                ", debugKey='" + debugKey + '\'' +
                ", outType='" + outType + '\'' +
                ", version='" + version + '\'' +
                ", devicesType='" + devicesType + '\'' +
                ", loginAction='" + loginAction + '\'' +
                ", guideAction='" + guideAction + '\'' +
                ", startTime=" + startTime +
                ", versionCheckMethod='" + versionCheckMethod + '\'' +
                ", equipmentValidation='" + equipmentValidation + '\'' +
                ", encodeType='" + encodeType + '\'' +
                ", encodeKey='" + encodeKey + '\'' +
                ", servers=" + servers +
                ", languageConfig=" + languageConfig +
                ", context=" + context +
                ", preferences=" + preferences +
                ", des=" + cipher +
                '}';
    }
}
