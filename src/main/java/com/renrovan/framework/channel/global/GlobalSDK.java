/*
 * Process-wide singleton that ties the global channel together. init stores the host's invoker,
 * reads the tgscfg.xml asset into a cached ConfigMap and initializes TGSGooglePay. Later calls
 * read settings through getCustomParams, which asks the invoker first and the XML second.
 * selectLoginPlatform reads the supported platform list, picks a locale, applies it to the
 * activity's resources and hands off to LoginSelection, whose result goes back to the caller as a
 * JSON string. Purchase calls forward to the single TGSGooglePay instance, and toast reuses the
 * locale chosen at login so the failure text matches it.
 */
package com.renrovan.framework.channel.global;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.widget.Toast;

import com.renrovan.framework.channel.global.auth.SelectOption;
import com.renrovan.framework.channel.global.googlepay.TGSGooglePay;
import com.renrovan.framework.channel.global.listener.IGetCodeListener;
import com.renrovan.framework.channel.global.ui.LoginSelection;
import com.renrovan.sdk.core.Codes;
import com.renrovan.sdk.core.OnFinish;
import com.renrovan.sdk.core.OnSDKFinish;
import com.renrovan.sdk.debug.Debug;
import com.renrovan.sdk.json.Json;
import com.renrovan.sdk.utils.Utils;

import java.io.InputStream;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GlobalSDK {

    public static final String TAG = "[sdktgs.globalsdk]";

    /**
     * Created eagerly and the constructor is private, so every caller shares the same login UI,
     * pay object, invoker, cached config and locale.
     */
    private static final GlobalSDK mGlobalSDK = new GlobalSDK();
    private final LoginSelection mLoginSelection = new LoginSelection();
    private final TGSGooglePay mTGSGooglePay = new TGSGooglePay();


    /**
     * Set by init; while it is null, getCustomParams reads only the XML and uploadLog returns
     * false.
     */
    private GlobalCSharpInvoker mGlobalCSharpInvoker;

    /**
     * Optional; callGetCodeListener does nothing while this is null.
     */
    private IGetCodeListener getCodeListener;

    public static final String BACKGROUND_COLOR = "backgroundColor";

    private static final String TOAST_LOGIN_FAILED = "LoginFailed";

    private static final String SUPPORT_PLATFORM = "support_platform";

    /**
     * Result of the last successful asset parse; a failed read leaves whatever was cached before,
     * which may be null.
     */
    private ConfigMap mXmlConfigMap;

    private GlobalSDK() {
    }

    public static GlobalSDK getInstance() {
        return mGlobalSDK;
    }

    public boolean init(Activity activity, String configJson, boolean force, OnSDKFinish finish, GlobalCSharpInvoker invoker) {
        // A null invoker keeps the one stored by an earlier init instead of clearing it.
        this.mGlobalCSharpInvoker = invoker != null ? invoker : this.mGlobalCSharpInvoker;
        // The OnSDKFinish is wrapped so the result goes through the UI-thread helper in Utils; a
        // null finish is passed on as null.
        return initial(activity, configJson, force, finish != null ? (code, msg, data) -> Utils.notifySdkFinishTryInUiThread(activity, code, msg, data, finish) : null);
    }

    /**
     * Returns true after reporting CODE_SUCCEED, or false after reporting CODE_FAIL with the
     * exception text.
     */
    private boolean initial(Activity activity, Object configs, boolean force, OnFinish<String> finish) {
        try {
            // Open the empty activity when forced or when no xml config could be read
            if (force || getXmlConfig(activity, false) == null) {
                activity.startActivity(new Intent(activity, EmptyActivity.class));
            }
            Debug.D(TAG, "Initial android global channel.AAR version=3.1.5");

            // An exception from pay setup skips the success report and goes to the catch, which
            // reports failure instead.
            mTGSGooglePay.initial(activity, null);
            // Success and exception both go through finish.
            Utils.notifyFinishTryInUiThread(activity, Codes.CODE_SUCCEED, "Succeed", null, finish);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            Debug.D(TAG, "Exception init android channel selection.e=" + e);
            Utils.notifyFinishTryInUiThread(activity, Codes.CODE_FAIL, "Exception.e=" + e, null, finish);
            return false;
        }
    }

    public void setGetCodeListener(IGetCodeListener listener) {
        this.getCodeListener = listener;
    }

    /**
     * Forwards the three values to the listener set by setGetCodeListener, if one is set.
     */
    public void callGetCodeListener(boolean bool, int code, String msg) {
        if (this.getCodeListener != null) {
            this.getCodeListener.onResult(bool, code, msg);
        }

    }

    /**
     * Locale chosen by the last selectLoginPlatform call that had a resource configuration; it is
     * null before that and is read by toast.
     */
    private Locale mLocale;

    public Locale getCurrentLocal() {
        return mLocale;
    }

    /**
     * Returns the cache as is when the activity is null or when a map is cached and force is
     * false. Each failure path logs and returns the previous cache: a missing stream, an empty
     * root, no usable entries or an exception. Callers therefore get null only if nothing was ever
     * parsed.
     */
    private ConfigMap getXmlConfig(Activity activity, boolean force) {
        if (activity == null || this.mXmlConfigMap != null && !force) {
            return this.mXmlConfigMap;
        } else {

            InputStream is = null;

            try {
                String assetFileName = "tgscfg.xml";
                Debug.D(TAG, "Read android channel config.assetName=" + assetFileName);
                Resources resources = activity.getResources();
                AssetManager assets = (resources != null) ? resources.getAssets() : null;
                is = (assets != null) ? assets.open(assetFileName) : null;
                if (is == null) {
                    Debug.D(TAG, "Fail read android channel config while inputStream null.assetName=" + assetFileName);
                    return this.mXmlConfigMap;
                } else {
                    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
                    DocumentBuilder documentBuilder = (documentBuilderFactory != null) ? documentBuilderFactory.newDocumentBuilder() : null;
                    Document document = (documentBuilder != null) ? documentBuilder.parse(is) : null;
                    Element docElement = (document != null) ? document.getDocumentElement() : null;
                    if (docElement == null) {
                        Debug.D(TAG, "Fail  read android channel config while xml element invalid.document=" + document);
                        return this.mXmlConfigMap;
                    } else {
                        ConfigMap xmlConfig = this.parseConfigXml(docElement);
                        if (xmlConfig == null) {
                            Debug.D(TAG, "Fail  read android channel config while xml element parse fail.");
                            return this.mXmlConfigMap;
                        } else {
                            // Only a parse that produced entries replaces the cache.
                            this.mXmlConfigMap = xmlConfig;
                            Debug.D(TAG, "Succeed read android channel config.size=" + xmlConfig.size());
                            return xmlConfig;
                        }
                    }
                }
            } catch (Exception e) {
                Debug.D(TAG, "Exception get android channel xml config while read asset config.e=" + e);
                e.printStackTrace();
            } finally {
                // Closes the stream on every path, including the early returns inside the try.
                Utils.closeSafe(is);
            }

            return this.mXmlConfigMap;
        }
    }

    /**
     * Returns the same fixed provider name whatever activity is passed.
     */
    public String getPayProvider(Activity activity) {
        String payProvider = "googleChannelPay";
        Debug.D(TAG, "Got tgs global pay provider." + payProvider);
        return payProvider;
    }

    public boolean selectLoginPlatform(Activity activity, String config, OnSDKFinish finish) {
        // A null or empty config skips parsing and passes a null option, so no language override
        // is applied.
        Json json = config != null && config.length() > 0 ? Json.json(config) : null;
        return selectLoginPlatform(activity, (json != null) ? new SelectOption(json) : null, finish);
    }

    public boolean selectLoginPlatform(Activity activity, SelectOption option, OnSDKFinish finish) {
        // Read through getCustomParams, so a non-empty value from the invoker replaces the XML
        // list.
        String supportPlatformsText = getCustomParams(activity, SUPPORT_PLATFORM);
        String[] supportPlatforms = (supportPlatformsText != null) ? supportPlatformsText.split(",") : null;
        // length is -1 when no value is found at all. An empty string splits into one empty entry,
        // so it has length 1 and passes this check.
        int length = (supportPlatforms != null) ? supportPlatforms.length : -1;
        if (length <= 0) {
            Debug.D(TAG, "Fail login android channel while support platforms empty.NOT initialed?.length=" + length + " " + supportPlatformsText);
            // No platforms were found, usually because init has not run.
            Utils.notifySdkFinishTryInUiThread(activity, Codes.CODE_ARGS_INVALID, "support platforms empty.NOT initialed?.length=" + length, null, finish);
            return false;
        } else {
            String language = (option != null) ? option.getLanguage() : null;
            Locale locale = null;

            // The option's language comes first, then the first system locale, then the JVM
            // default, so locale is never null below.
            if (language != null && language.length() > 0) {
                // Unknown codes give null, which lets the system locale below take over.
                locale = convertLanguageToLocale(language);
                if (locale == null) {
                    Debug.D(TAG, "Fail convert language to local with language.language=" + language);
                } else {
                    Debug.D(TAG, "Converted language to local with language.language=" + language + " local=" + locale);
                }
            }

            Resources resources = (activity != null) ? activity.getResources() : null;
            Configuration config = (resources != null) ? resources.getConfiguration() : null;
            if (locale == null && config != null) {
                // The first entry of the configuration's locale list is the user's top preferred
                // locale.
                LocaleList locales = config.getLocales();
                if (locales != null && locales.size() > 0) {
                    locale = locales.get(0);
                }
                Debug.D(TAG, "Fetch setting language config." + new StringBuilder().append("sdkInt=").append(Build.VERSION.SDK_INT).append(" local=").append(locale).toString());
            }

            if (locale == null) {
                locale = Locale.getDefault();
            }
            // Setting config.locale and calling updateConfiguration changes the locale of these
            // Resources for later string lookups, such as the loginFailed text in toast. mLocale
            // is stored only on this branch.
            if (config != null) {
                Debug.D(TAG, "Update language config." + new StringBuilder().append("language=").append(language).append(" local=").append(locale).toString());
                config.locale = locale;
                mLocale = locale;
                resources.updateConfiguration(config, null);
            } else {
                Debug.D(TAG, "Fail update language config while config invalid." + new StringBuilder().append("language=").append(language).append(" local=").append(locale).toString());
            }

            Debug.D(TAG, "To show select android channel login platform before login." + new StringBuilder().append("option=").append(option != null).append(" ").append("supportPlatformsText").append(supportPlatformsText).toString());
            // Returns whatever LoginSelection returns. The selection callback is turned into a
            // JSON string with platform, action, emailAddress and emailCode, each taken from
            // selectedPlatform or null when none was selected.
            return mLoginSelection.selectLoginPlatformByNames(activity, supportPlatforms, this, option, (finish != null) ? (code, msg, selectedPlatform) -> Utils.notifySdkFinishTryInUiThread(activity, code, msg, (new Json()).putSafe("platform", selectedPlatform != null ? selectedPlatform.getPlatform() : null).putSafe("action", selectedPlatform != null ? selectedPlatform.getAction() : null).putSafe("emailAddress", selectedPlatform != null ? selectedPlatform.getEmailAddress() : null).putSafe("emailCode", selectedPlatform != null ? selectedPlatform.getEmailCode() : null).toString(), finish) : null);
        }
    }

    /**
     * Forwards the switch to the shared TGSGooglePay instance used by the purchase calls below.
     */
    public void setPurchaseTimeLimitSwitch(boolean isOn) {
        Debug.D(TAG, "Set purchase time limit switch.isOn: " + isOn);
        mTGSGooglePay.setPurchaseTimeLimitSwitch(isOn);
    }

    /**
     * Delegates to the same LoginSelection instance that selectLoginPlatform shows.
     */
    public boolean dismissLoginPlatforms(Activity activity) {
        return mLoginSelection.dismissLoginPlatforms(activity);
    }

    //增加用于查询商品详情
    public boolean tgsQueryProductDetailsAsync(String[] productIdArray, String[] productTypeArray, OnSDKFinish finish) {
        return mTGSGooglePay.tgsQueryProductDetailsAsync(productIdArray, productTypeArray, finish);
    }

    //拉起购买弹框
    public boolean tgsLaunchBillingFlow(String productId, String productType, String orderId, OnSDKFinish finish, Activity activity) {
        return mTGSGooglePay.tgsLaunchBillingFlow(productId, productType, orderId, finish, activity);
    }

    //成功购买后进行消耗
    public boolean consumePurchaseProduct(String purchaseToken, OnSDKFinish finish) {
        return mTGSGooglePay.consumePurchaseProduct(purchaseToken, finish);
    }

    public GlobalCSharpInvoker getGlobalCSharpInvoker() {
        return this.mGlobalCSharpInvoker;
    }

    /**
     * Off the UI thread it reposts itself with runOnUiThread and returns true at once, before any
     * toast is shown. On the UI thread it handles only the LoginFailed key, in any case, and other
     * keys return false.
     */
    public boolean toast(final Activity activity, final String key, final String msg) {
        if (activity != null && key != null) {
            if (!Utils.isUiThread()) {
                Debug.D(TAG, "To runInUiThread toast android channel login." + new StringBuilder().append("key=").append(key).append(" ").append(activity != null).toString());
                activity.runOnUiThread(() -> {
                    GlobalSDK.this.toast(activity, key, msg);
                });
                return true;
            } else if (key.equalsIgnoreCase(TOAST_LOGIN_FAILED)) {
                Resources resources = activity.getResources();
                Locale locale = this.mLocale;
                Configuration config = (resources != null) ? resources.getConfiguration() : null;
                // Reapplies the login locale when the resource configuration differs from it, so
                // the string is looked up in the language chosen at login.
                if (locale != null && config != null && (config.locale == null || !config.locale.equals(locale))) {
                    Debug.D(TAG, "Update resource language config while toast." + locale);
                    config.locale = locale;
                    resources.updateConfiguration(config, null);
                }

                // With no resources the toast shows an empty text instead of failing.
                String str = resources != null ? resources.getString(R.string.loginFailed) : null;
                str = str != null ? str : "";
                Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
                return true;
            } else {
                return false;
            }
        } else {
            Debug.D(TAG, "Fail toast android channel login while activity or key invalid." + new StringBuilder().append("key=").append(key).append(" ").append(activity != null).toString());
            return false;
        }
    }

    /**
     * Builds a map from every string element under the root at any depth, keyed by its name
     * attribute, with the element's whole text content as the value. For example, two elements
     * named a and b give two entries. A later element with the same name overwrites the earlier
     * one, and the method returns null when no entries were stored.
     */
    private ConfigMap parseConfigXml(Element docElement) {
        if (docElement == null) {
            Debug.D(TAG, "Fail parse android global sdk config element while element root invalid.");
            return null;
        } else {
            NodeList nodes = docElement.getElementsByTagName("string");
            int length = (nodes != null) ? nodes.getLength() : -1;
            if (length <= 0) {
                Debug.D(TAG, "Fail parse android global sdk config element while length invalid.root=" + docElement);
                return null;
            } else {
                ConfigMap configMap = new ConfigMap();

                for (int m = 0; m < length; ++m) {
                    Node node = nodes.item(m);
                    if (node != null) {
                        NamedNodeMap attributes = node.getAttributes();
                        int attrLength = (attributes != null) ? attributes.getLength() : -1;

                        for (int n = 0; n < attrLength; ++n) {
                            Node attributeNode = attributes.item(n);
                            if (attributeNode != null) {
                                String attributeName = attributeNode.getNodeName();
                                // The attribute name is matched ignoring case, so NAME also
                                // counts.
                                if (attributeName != null && "name".equalsIgnoreCase(attributeName)) {
                                    String attributeValue = attributeNode.getTextContent();
                                    if (attributeValue != null) {
                                        String textContent = node.getTextContent();
                                        textContent = (textContent != null) ? textContent : "";
                                        configMap.put(attributeValue, textContent);
                                    }
                                }
                            }
                        }
                    }
                }

                return (configMap.size() > 0) ? configMap : null;
            }
        }
    }

    /**
     * The invoker's value wins only when it is non-empty. Null or "" falls through to the XML
     * config, which may be read from assets now if not cached. The method returns null when
     * neither source has the key.
     */
    public String getCustomParams(Activity activity, String key) {
        String valueFromCSharp = (this.mGlobalCSharpInvoker != null) ? this.mGlobalCSharpInvoker.getValue(key) : null;
        if (valueFromCSharp != null && valueFromCSharp.length() > 0) {
            Debug.D(TAG, "Get global custom params from c#." + "key=" + key);
            return valueFromCSharp;
        } else {
            ConfigMap config = getXmlConfig(activity, false);
            String value = (config != null && key != null) ? config.get(key) : null;
            Debug.D(TAG, "Get global custom params from xml." + new StringBuilder().append("key=").append(key).append(" ").append("valueLength=").append(value != null ? value.length() : -1).append(" ").append("xmlParsed=").append(config != null).toString());
            return value;
        }
    }

    public String getXmlConfigString(Activity activity) {
        // Any exception while building the JSON leaves result as "", so callers get an empty
        // string rather than an error.
        ConfigMap configMap = getXmlConfig(activity, false);
        String result = "";
        try {
            JSONObject configMapJson = new JSONObject(configMap);
            result = configMapJson.toString();
        } catch (Exception ignored) {

        }
        Debug.D(TAG, "getXmlConfigString result is : \n" + result);
        return result;

    }

    /**
     * Maps short codes to Locale objects, ignoring case, and gives null for any code not listed.
     * Several aliases share one locale (po and pt, sp and es, jp and ja). cn gives simplified
     * Chinese while zh gives plain zh, id becomes in and kr becomes ko.
     */
    private Locale convertLanguageToLocale(String language) {
        if (language == null) {
            return null;
        } else if (language.equalsIgnoreCase("cn")) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if (language.equalsIgnoreCase("de")) {
            return new Locale("de");
        } else if (language.equalsIgnoreCase("fr")) {
            return new Locale("fr");
        } else if (!language.equalsIgnoreCase("po") && !language.equalsIgnoreCase("pt")) {
            if (language.equalsIgnoreCase("pl")) {
                return new Locale("pl");
            } else if (language.equalsIgnoreCase("zh")) {
                return new Locale("zh");
            } else if (language.equalsIgnoreCase("id")) {
                return new Locale("in");
            } else if (!language.equalsIgnoreCase("sp") && !language.equalsIgnoreCase("es")) {
                if (language.equalsIgnoreCase("ru")) {
                    return new Locale("ru");
                } else if (language.equalsIgnoreCase("ar")) {
                    return new Locale("ar");
                } else if (language.equalsIgnoreCase("tr")) {
                    return new Locale("tr");
                } else if (language.equalsIgnoreCase("vi")) {
                    return new Locale("vi");
                } else if (language.equalsIgnoreCase("th")) {
                    return new Locale("th");
                } else if (language.equalsIgnoreCase("it")) {
                    return new Locale("it");
                } else if (language.equalsIgnoreCase("en")) {
                    return new Locale("en");
                } else if (!language.equalsIgnoreCase("jp") && !language.equalsIgnoreCase("ja")) {
                    if (language.equalsIgnoreCase("kr")) {
                        return new Locale("ko");
                    } else if (language.equalsIgnoreCase("uk")) {
                        return new Locale("uk");
                    } else {
                        return language.equalsIgnoreCase("nl") ? new Locale("nl") : null;
                    }
                } else {
                    return new Locale("ja");
                }
            } else {
                return new Locale("es");
            }
        } else {
            return new Locale("pt");
        }
    }


    /**
     * Static entry point that forwards to the invoker's uploadCallback, replacing each null
     * argument with an empty string; it returns false when init has not stored an invoker.
     */
    public static boolean uploadLog(String path, String callbackId, String postType, String data, String unityGameObject) {
        GlobalCSharpInvoker globalCSharpInvoker = GlobalSDK.getInstance().getGlobalCSharpInvoker();
        if (globalCSharpInvoker != null) {
            return globalCSharpInvoker.uploadCallback(
                    path != null ? path : "",
                    callbackId != null ? callbackId : "",
                    postType != null ? postType : "",
                    data != null ? data : "",
                    unityGameObject != null ? unityGameObject : ""
            );
        } else {
            return false;
        }
    }
}
