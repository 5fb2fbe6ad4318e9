/*
 * Validates user-entered account fields and builds the common request parameters plus an MD5
 * signature over them. The validators are independent length and regex checks. For signing,
 * getRequestSignature reads the stored user's secure key, builds the fixed parameter list with
 * buildCommonParamList and hashes it in signParams. buildCommonRequestParams produces the same
 * keys for the actual request, so the two builders must stay in step for the signature to cover
 * what is sent.
 */
package com.talrator.gege.util;

import android.text.TextUtils;

import com.android.mglibrary.network.MGRequestParams;
import com.android.mglibrary.util.MGDeviceInfoUtil;
import com.android.mglibrary.util.MGLogUtil;
import com.android.mglibrary.util.MGMD5Util;
import com.android.mglibrary.util.MGPackageUtil;
import com.talrator.gege.AppApplication;
import com.talrator.gege.config.GlobalConfig;
import com.talrator.gege.network.model.rsp.UserModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 密码强度验证
 * 
 * 
 */
public class LoginUtils {

	/**
	 * 验证用户昵称是否有效
	 * @param nickname
	 * @return
	 */
	public static boolean isValidNickname(String nickname) {

		// Accepts 4 to 10 characters containing at least one ASCII digit or letter; e.g. "ab__"
		// passes, while four Chinese characters fail because neither matcher finds anything.
		if (nickname.length() < 4 || nickname.length() > 10) {
			return false;
		}

		int valid = 0;

		Matcher hasNumber = Pattern.compile("\\d").matcher(nickname);

		if (hasNumber.find()) {
			valid++;
		}


		Matcher hasLetter = Pattern.compile("[a-zA-Z]").matcher(nickname);
		if (hasLetter.find()) {
			valid++;
		}

		if (valid < 1) {
			return false;
		}
		return true;
	}
	/**
	 * 验证密码长度
	 * @param password
	 * @return
	 */
	public static boolean isPasswordLengthValid(String password) {
		if (password.length() < 6 || password.length() > 20) {
			return false;
		}
		return true;
	}

	/**
	 * 验证12位恰好id有效性
	 * @param idNumber
	 * @return
	 */
	public static boolean isValidIdNumber(String idNumber) {
		// matches() requires the whole string to match, so exactly twelve digits pass; an
		// eleven-digit string or one with spaces fails.
		Matcher m = Pattern.compile("[0-9]{12}$").matcher(idNumber);
		return m.matches();
	}

	/**
	 * 验证邮箱有效性
	 * @param email
	 * @return
	 */
	public static boolean isValidEmail(String email) {
		Matcher m = Pattern.compile("^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$").matcher(email);
		return m.matches();
	}

	/**
	 * 验证密码
	 * @param password
	 * @return
	 */
	public static boolean isStrongPassword(String password) {
		// Needs 6 to 20 characters and at least two of three classes: digits, ASCII letters and
		// the listed symbols; e.g. "abcdef" scores 1 and fails, "abc123" scores 2 and passes.
		if (password.length() < 6 || password.length() > 20) {
			return false;
		}

		int valid = 0;

		Matcher hasNumber = Pattern.compile("\\d").matcher(password);

		if (hasNumber.find()) {
			valid++;
		}


		Matcher hasLetter = Pattern.compile("[a-zA-Z]").matcher(password);
		if (hasLetter.find()) {
			valid++;
		}

		Matcher hasSymbol = Pattern.compile("[-.!@#$%^&*()+?]").matcher(password);
		if (hasSymbol.find()) {
			valid++;
		}

		if (valid < 2) {
			return false;
		}
		return true;
	}

	/**
	 * 仅用于前台请求数据签名，登录用户有效，未登录返回空
	 * @return 经处理的签名
	 */
	public static String getRequestSignature(){
		// Returns an empty string both when no user is stored and when the secure key is empty, so
		// callers can't tell the two cases apart from the result.
		UserModel userModel = PersistentData.getInstance().getUserInfo();
		if(userModel == null){
			return "";
		}
		String token = userModel.getSecure_key();
		if (!TextUtils.isEmpty(token)) {
			return signParams(buildCommonParamList(), token);
		} else {
			return "";
		}
	}

	private static List<NameValuePair> buildCommonParamList(){
		List<NameValuePair> postValuePairs = new ArrayList<NameValuePair>();

		AppApplication app = AppApplication.getInstance();

		// The order of these pairs is the order signed in signParams, so reordering or adding keys
		// changes the signature.
		postValuePairs.add(new BasicNameValuePair("app_name", "gege"));
		postValuePairs.add(new BasicNameValuePair("appver", MGPackageUtil.getVersionName(app)));

		postValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(GlobalConfig.getLatitude())));
		postValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(GlobalConfig.getLongitude())));
		postValuePairs.add(new BasicNameValuePair("network", MGDeviceInfoUtil.getNetworkType(app)));
		postValuePairs.add(new BasicNameValuePair("os",  "android"));
		postValuePairs.add(new BasicNameValuePair("osver", MGDeviceInfoUtil.getOsVersion(app)));
		postValuePairs.add(new BasicNameValuePair("phonemodel",  MGDeviceInfoUtil.getPhoneModel(app)));
		// Seconds since the epoch, truncated to int.
		postValuePairs.add(new BasicNameValuePair("timestamp", String.valueOf((int)(System.currentTimeMillis()/1000))));

		postValuePairs.add(new BasicNameValuePair("udid", MGDeviceInfoUtil.getUdid(app)));
		return postValuePairs;
	}

	public static MGRequestParams buildCommonRequestParams(){

		AppApplication app = AppApplication.getInstance();
		MGRequestParams params = new MGRequestParams();

		params.put("app_name", "gege");
		params.put("appver", MGPackageUtil.getVersionName(app));

		params.put("latitude", String.valueOf(GlobalConfig.getLatitude()));
		params.put("longitude", String.valueOf(GlobalConfig.getLongitude()));
		params.put("network", MGDeviceInfoUtil.getNetworkType(app));
		params.put("os",  "android");
		params.put("osver", MGDeviceInfoUtil.getOsVersion(app));
		params.put("phonemodel",  MGDeviceInfoUtil.getPhoneModel(app));
		params.put("timestamp", String.valueOf((int)(System.currentTimeMillis()/1000)));

		params.put("udid", MGDeviceInfoUtil.getUdid(app));

		return params;
	}

	/**
	 * Joins pairs as name=value&, appends key=token and returns the upper-case MD5 hex of the
	 * default-charset bytes; e.g. pairs a=1 and b=2 with token T hash "a=1&b=2&key=T". If
	 * MGMD5Util throws IOException the result is null.
	 */
	private static String signParams(List<NameValuePair> postValuePairs, String token) {
		StringBuilder urlBuilder = new StringBuilder();
		for (int i = 0; i < postValuePairs.size(); i++){
			urlBuilder.append(postValuePairs.get(i).getName());
			urlBuilder.append('=');
			urlBuilder.append(postValuePairs.get(i).getValue());
			urlBuilder.append('&');
		}
		urlBuilder.append("key=");
		// keyStart marks where the token begins, so the log line shows everything up to key=
		// followed by *** instead of the token.
		int keyStart = urlBuilder.length();
		urlBuilder.append(token);
		// 日志中不输出密钥
		MGLogUtil.log(urlBuilder.substring(0, keyStart) + "***");

		String md5 = null;
		try{
			md5 = MGMD5Util.md5Hex(urlBuilder.toString().getBytes()).toUpperCase();
		}catch (IOException e){
		}
		MGLogUtil.log(md5);
		return md5;
	}
}
