/*
 * Lazily created singleton holding configuration read from the application's manifest meta-data.
 * loadConfig has to run before getApplicationContext and the domain fields reflect the app. It
 * stores the context and requires an app key, either from meta-data or already set on APPKEY. It
 * also overrides the chat and group domains and rebuilds their "@" suffixes. The static domain
 * fields keep their defaults when the meta-data leaves them out.
 */
package com.garrevex.icsterm.chat.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.garrevex.icsterm.chat.sdk.util.EMLog;

@SuppressWarnings("unused")
public class FWChatConfig {
	
	private static final String CONFIG_EASEMOB_APPKEY
			= "EASEMOB_APPKEY";
	
	private static final String CONFIG_EASEMOB_CHAT_ADDRESS
			= "EASEMOB_CHAT_ADDRESS";
	
	private static final String CONFIG_EASEMOB_API_URL
			= "EASEMOB_API_URL";

    private static final String CONFIG_EASEMOB_CHAT_DOMAIN
            = "EASEMOB_CHAT_DOMAIN";

    private static final String CONFIG_EASEMOB_GROUP_DOMAIN
            = "EASEMOB_GROUP_DOMAIN";

	static final String SHARE_SERCRET = "share-secret";
	static final String TOKEN_ENTITY = "entities";
	static final String UUID = "uuid";

	/**
	 * Defaults that loadConfig may replace; each suffix field is recomputed there from its domain.
	 */
	static  String DOMAIN = "easemob.com";
    static  String DOMAIN_SUFFIX = "@easemob.com";
    static  String MUC_DOMAIN = "conference.easemob.com";
    static  String MUC_DOMAIN_SUFFIX = "@conference.easemob.com";

	private static final String TAG = "conf";

	// 同步各个平台要传这个参数
	public String APPKEY = null;
	String AccessToken = null;

	public static boolean debugMode=false;

	private static boolean debugTrafficMode = false;
	
	/**
	 * Created on the first call to getInstance.
	 */
	private static FWChatConfig instance = null;
	
	Context applicationContext = null;

	boolean isHttps = false;

	boolean isGetBlackList = false;

	public enum EMEnvMode {
		EMSandboxMode, EMProductMode, EMDevMode,
	}

	private FWChatConfig(){
		
	}
	
	public static FWChatConfig getInstance() {
		if (instance == null) {
			instance = new FWChatConfig();
		}
		return instance;
	}
	
	public static boolean isDebugTrafficMode() {
		return debugTrafficMode;
	}

	/**
	 * Throws RuntimeException when the package info or the meta-data bundle is missing, or when no
	 * app key comes from either source; otherwise returns true.
	 */
	boolean loadConfig(Context context) {
		applicationContext = context;
		String packageName = context.getPackageName();
		String ai = null;
		String aurl = null;
		ApplicationInfo appInfo;

		try {
			appInfo = applicationContext
					.getPackageManager().getApplicationInfo(
							packageName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			EMLog.e(TAG, e.getMessage());
			throw new RuntimeException("找不到ApplicationInfo");
		}
		Bundle metaData = appInfo.metaData;
		if (metaData == null) {
			throw new RuntimeException("请确认meta属性写在清单文件里的application节点以内");
		}
		String appkey = metaData.getString(CONFIG_EASEMOB_APPKEY);
		// A key set in code before loading is enough only when the manifest supplies none.
		if (appkey == null &&  APPKEY == null) {
			Log.e(TAG, "EASEMOB_APPKEY is not set in AndroidManifest file");
			throw new RuntimeException("必须在清单文件里填写正确的EASEMOB_APPKEY");
		}
		// APPKEY takes the manifest value here when one is given.
		if (appkey != null) {
			APPKEY = appkey;
		}
		EMLog.i(TAG, "EASEMOB_APPKEY is set to:" + APPKEY);

		ai = metaData.getString(CONFIG_EASEMOB_CHAT_ADDRESS);
		aurl = metaData.getString(CONFIG_EASEMOB_API_URL);
		String domain = metaData.getString(CONFIG_EASEMOB_CHAT_DOMAIN);
        if (domain != null) {
            DOMAIN = domain;
        }
        // Example: a meta-data chat domain d gives DOMAIN_SUFFIX "@d"; without one, the suffix is
        // built from the current DOMAIN.
        DOMAIN_SUFFIX ="@"+DOMAIN;
        String mucDomain = metaData.getString(CONFIG_EASEMOB_GROUP_DOMAIN);
        if (mucDomain != null) {
            MUC_DOMAIN = mucDomain;
        }
        MUC_DOMAIN_SUFFIX ="@"+MUC_DOMAIN;

		if (ai != null) {
			ai.equals("");
		}
		if (aurl != null) {
			aurl.equals("");
		}
		
		printConfig();
		return true;
	}
	
	
	private void printConfig(){
	}

    public String getDomain() {
        return DOMAIN;
    }
    
    public Context getApplicationContext() {
    	return applicationContext;
    }

    public String getStorageUrl(){
    	return "";
    }
    /**
     * With the empty host, only the scheme prefix chosen by isHttps is returned.
     */
    public String getHttpHost(){
    	String host="";
    	return isHttps ? "https://" + host : "http://" + host;
    }

    public boolean getIsHttps() {
    	return isHttps;
    }

    void setEnv(EMEnvMode env){

    }
    public EMEnvMode getEnvMode(){
    	return null;
    }

}
