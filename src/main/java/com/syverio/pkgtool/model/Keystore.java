/*
 * Collects the signing credentials and algorithms for one APK signature, and mirrors each
 * non-empty value into a Properties object, so getProperties returns a map of what was set.
 * setInfo loads alias, keypass and storepass from such a map. checkSignerParameter checks that
 * those three are set together. The sign-type code selects the text used by getSignTypeDesc and
 * getLog.
 */
package com.syverio.pkgtool.model;

import com.syverio.pkgtool.util.StringUtils;

import java.util.Properties;

/**
 * 签名信息
 *
 */
public class Keystore {
	
	public final static String X509_SIGN="0";//X509签名
	public final static String CHANNEL_SIGN="1";//渠道签名
	public final static String GAME_SIGN="2";//游戏签名
	
	private String keyPathRoot = "";
	private String alias;
	private String keypass;
	private String storepass;
	private String signType;
	/**
	 * Defaults kept when setDigestalg or setSigalg receive an empty value.
	 */
	private String digestalg = "SHA1";
	private String sigalg = "MD5withRSA";
	
	private Properties properties = new Properties();
	public String getAlias() {
		return alias;
	}
	public void setAlias(String alias) {
		// Only non-empty values reach properties, and the other setters follow the same rule. An
		// empty value clears the field but leaves any earlier entry in properties in place.
		if(StringUtils.isNotEmpty(alias)){
			properties.put("alias", alias);
		}
		this.alias = alias;
	}
	public String getKeypass() {
		return keypass;
	}
	public void setKeypass(String keypass) {
		if(StringUtils.isNotEmpty(keypass)){
			properties.put("keypass", keypass);
		}
		this.keypass = keypass;
	}
	public String getStorepass() {
		return storepass;
	}
	public void setStorepass(String storepass) {
		if(StringUtils.isNotEmpty(storepass)){
			properties.put("storepass", storepass);
		}
		this.storepass = storepass;
	}
	
	public boolean isEmpty(){
		// Only alias and keypass are tested; storepass does not affect this result.
		return StringUtils.isEmpty(alias)&&StringUtils.isEmpty(keypass);
	}
	
	public String checkSignerParameter(){
		// Accepts the three values all empty or all set. Any mix returns the message, for example
		// alias and keypass present with storepass empty.
		if(	(StringUtils.isEmpty(alias)&&StringUtils.isEmpty(keypass)&&StringUtils.isEmpty(storepass))||
			(StringUtils.isNotEmpty(alias)&&StringUtils.isNotEmpty(keypass)&&StringUtils.isNotEmpty(storepass))){
			return null;
		}else{
			return "Encryption parameters abnormal, please check the alias, keypass, such as the storepass configuration parameters";
		}
	}
	
	public String getSignType() {
		return signType;
	}
	public String getSignTypeDesc() {
		// Any code other than "1" or "0", including null, is described as the game's signature.
		if(CHANNEL_SIGN.equals(signType)){
			return "Channel's signature";
		}else if(X509_SIGN.equals(signType)){
			return "x509 signature";
		}else {
			return "Game's signature"; 
		}
	}
	public void setSignType(String signType) {
		this.signType = signType;
		
		if(StringUtils.isNotEmpty(signType)){
			properties.put("signType", signType);
			properties.put("signType-desc",getSignTypeDesc());
		}
	}
	public String getKeyPathRoot() {
		return keyPathRoot;
	}
	public void setKeyPathRoot(String keyPathRoot) {
		if (StringUtils.isNotEmpty(keyPathRoot)){
			properties.put("keyPathRoot", keyPathRoot);
		}
		this.keyPathRoot = keyPathRoot;
	}
	public String getDigestalg() {
		return digestalg;
	}
	public void setDigestalg(String digestalg) {
		// An empty argument keeps the current value and records it in properties, so the key is
		// present after either branch.
		if (StringUtils.isEmpty(digestalg)){
			properties.put("digestalg", this.digestalg);
		}else{
			properties.put("digestalg", digestalg);
			this.digestalg = digestalg;
		}
	}
	public String getSigalg() {
		return sigalg;
	}
	public void setSigalg(String sigalg) {
		if (StringUtils.isEmpty(sigalg)){
			properties.put("sigalg", this.sigalg);
		}else{
			properties.put("sigalg", sigalg);
			this.sigalg = sigalg;
		}
	}
	public Properties getProperties() {
		return properties;
	}
	public void setInfo(Properties properties) {
		setAlias(properties.getProperty("alias"));
		String keypass = properties.getProperty("keypass");
		setKeypass(properties.getProperty("keypass"));
		String storepass = properties.getProperty("storepass");
		// storepass falls back to keypass: keypass "k" with no storepass sets both to "k". When
		// alias is also set, checkSignerParameter then passes.
		setStorepass(StringUtils.isEmpty(storepass)?keypass:storepass);
	}
	@Override
	public String toString() {
		return "Keystore [keyPathRoot=" + keyPathRoot + ", alias=" + alias
				+ ", keypass=" + keypass + ", storepass=" + storepass
				+ ", signType=" + signType + ", digestalg=" + digestalg
				+ ", sigalg=" + sigalg + "]";
	}
	public String getLog() {
		return "Signature :"+getSignTypeDesc();
	}
}
