/*
 * Sends the app's HTTP requests to its own server and to map and weather services, and keeps one
 * session cookie under the key "Cookie" in default shared preferences. The OkHttp helpers read the
 * saved Token bean for a Bearer header, add a TokenInterceptor to a new client on each call, and
 * react to some status codes with toasts or dialogs. When no token is stored, or the server
 * answers 451, returnLogin removes the token and, as throttled by isAlert, asks the user to log in
 * again. The HttpURLConnection helpers call sendpreference before a response is read and
 * afterpreference after the status code. Both act only on connections that isAppServer matches to
 * serverHead.
 */
package com.valrevia.PMTAndroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.amap.api.maps.model.LatLng;
import com.valrevia.PMTAndroid.activity.MainActivity;
import com.valrevia.PMTAndroid.activity.Mypowercard;
import com.valrevia.PMTAndroid.activity.YajinActivity;
import com.valrevia.PMTAndroid.activity.entry;
import com.valrevia.PMTAndroid.basic.MyActivityManager;
import com.valrevia.PMTAndroid.dialog.CustomDialog;
import com.valrevia.PMTAndroid.dialog.LoadingDialog;
import com.valrevia.PMTAndroid.entity.Token;
import com.mob.tools.utils.DeviceHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 网络请求协议工具类
 */
public class HttpUtil {

	public final static String NET_ERROR = "网络连接失败，请检查网络";

	private final static String BOUNDARY = "----WebKitFo";
	private final static String TAG = "UploadFile";

	/**
	 * Written only by sendpreference, with the first Set-Cookie value from a GET to the app server
	 * when no cookie was stored yet. The other methods read the cookie from preferences instead,
	 * and several declare a local variable with this same name.
	 */
	public static String cookie;

	/**
	 * Read from the pmt.serverHead system property when the class loads, falling back to the
	 * default. The endpoint constants below append relative paths directly, so the value must end
	 * with a slash. They are fixed at class load, while isAppServer parses serverHead again on
	 * every call.
	 */
	public static String serverHead = System.getProperty("pmt.serverHead", "https://api.example/xshd/");
	/**
	 * Can be overridden through the pmt.tengxunWeather system property when the class loads, just
	 * like serverHead.
	 */
	public static final String TENGXUN_WEATHER = System.getProperty("pmt.tengxunWeather", "https://wis.qq.com/weather/common");

	public static final String QUERY_WEATHER = "https://www.apiopen.top/weatherApi";

	/**
	 * Each endpoint is serverHead followed by a relative path. Some constants share the same path:
	 * the goodsOrder, goodsAddress and trouble constants are identical strings.
	 */
	public final static String LOAD_UPDATE = serverHead + "media/downloadAndroid";
	public final static String QUERY_LATEST_CODE = serverHead+"media/latestCodeAndroid";
	public final static String QUERY_ISLOGIN = serverHead + "hd/isLogin";
	public final static String QUERY_BATTERY = serverHead + "hd/app/batteryCub";
	public final static String QUERY_NETPOINT = serverHead + "hd/app/netPoint";
	public final static String QUERY_ALL_DEVICE = serverHead + "hd/app/netPointsDetails";
	public final static String QUERY_ENABLE_BATTERY = serverHead + "hd/enableBatteryNum";
	public final static String QUERY_ACTIVITY = serverHead + "manage/app/activity";
	public final static String CLICK_ACTIVITY = serverHead + "manage/app/clickActivity";
	public final static String QUERY_CODE = serverHead + "auth/authCode";
	public final static String LOGIN = serverHead + "auth/customer/login";
	public final static String QUERY_BATTER_STATE = serverHead + "hd/app/batteryUseState";
	public final static String YUYUE_BATTERY = serverHead + "hd/app/reserveBattery";
	public final static String QUERY_BATTER_INFO = serverHead + "hd/app/batteryCurrent";
	public final static String QUERY_UNREAD_NUM = serverHead + "manage/app/unReadMsgNum";
	public final static String USE_BATTERY = serverHead + "hd/app/useBattery";
	public final static String QUERY_CODE_DETAILS = serverHead + "hd/app/codeDetails";
	public final static String BACK_BATTERY = serverHead + "hd/app/returnBattery";
	public final static String QUERY_USER_DETAIL = serverHead + "auth/userDetails";
	public final static String QUERY_HISTORY_LINE = serverHead + "hd/app/batteryLine";
	public final static String QUERY_BATTERY_ORDER = serverHead + "hd/app/bOrder";
	public final static String QUERY_DEPOSIT = serverHead + "manage/app/deposit";
	public final static String PAY_DEPOSIT = serverHead + "pay/payDeposit";
	public final static String RETURN_DEPOSIT = serverHead + "pay/refundDeposit";
	public final static String QUERY_MYCARD = serverHead + "manage/app/hdCard";
	public final static String QUERY_CARD = serverHead + "manage/app/myHDCard";
	public final static String QUERY_DAYS = serverHead + "manage/app/hdCardDays";
	public final static String BUY_TAOCAN = serverHead + "pay/payHDCard";
	public final static String PAY_GOODS = serverHead + "pay/payGoods";
	public final static String HD_ACTIVATE = serverHead + "manage/app/activateMyHDCard";
	public final static String REFRESH = serverHead + "auth/refreshAccessToken";
	public final static String REGISTER = serverHead + "auth/customer/register";
	public final static String QUERY_MESSAGE = serverHead + "manage/app/message";
	public final static String SET_MESSAGE_STATE = serverHead + "manage/app/messageIsRead";
	public final static String DELETE_MESSAGE = serverHead + "manage/app/messageIsDelete";
	/**
	 * A fixed image path under the media read endpoint, fetched as is with no parameters added.
	 */
	public final static String HD_PICTURE = serverHead + "media/read/image/app/1/appname.jpeg";
	/**
	 * Ends with "data=", so callers append the query value to this prefix.
	 */
	public final static String FACE_SHARE = serverHead + "media/read/code/image?data=";
	public final static String LOGIN_OUT = serverHead + "auth/logoutNow";
	public final static String QUERY_BATTERY_INFO = serverHead + "hd/battery";
	public final static String QUERY_SHOP_TYPE = serverHead + "store/app/goodsType";
	public final static String QUERY_SHOP = serverHead + "store/app/goods";
	public final static String QUERY_SHOP_SPECS = serverHead + "store/app/goodsSpecs";
	public final static String QUERY_SHOP_NUM = serverHead + "store/app/goodsOrderNum";
	public final static String QUERY_SHOP_ORDER = serverHead + "store/app/goodsOrder";
	public final static String SUBMIT_SHOP_ORDER = serverHead + "store/app/goodsOrder";

	public final static String RETURN_MONEY = serverHead + "pay/refundHDCard";
	public final static String ADD_GOODS_ADDRESS = serverHead + "store/app/goodsAddress";
	public final static String QUERY_GOODS_ADDRESS =  serverHead + "store/app/goodsAddress";
	public final static String MODIFY_ADDRESS = serverHead + "store/app/goodsAddress";
	public final static String QUERY_INVITE_FRIEND = serverHead + "manage/app/inviteDetail";
	public final static String QUERY_RULE = serverHead + "manage/app/inviteConditions";
	public final static String QUERY_LEVEL = serverHead + "manage/app/inviteRank";
	public final static String QUERY_TROUBLE = serverHead + "hd/app/trouble";
	public final static String UPLOAD_TROUBLE = serverHead + "hd/app/trouble";
	public final static String UPLOAD_IMAGE = serverHead + "media/upload/image/trouble";
	public final static String MODIFY_PASSWORD = serverHead + "auth/customer/mdfPwd";
	public final static String GET_MESSAGE = serverHead + "auth/smsCode";
	public final static String QUERY_COUPON = serverHead + "manage/app/coupon";
	public final static String DOWN_LOAD_IMAGE = serverHead + "media/read/image/coupon";
	public final static String QUERY_ACCOUNT = serverHead + "pay/payAction";
	public final static String QUERY_balanceStatistics = serverHead + "pay/balanceStatistics";
	public final static String QUERY_AWARD = serverHead + "manage/app/awards";
	public final static String RECEIVE_AWARD = serverHead + "manage/app/receiveAwards";
	public final static String MODIFY_PAY_PASSWARD = serverHead + "auth/customer/mdfPayPwd";
	public final static String QUERY_YANZHENGMA = serverHead + "auth/smsCodeNow";
	public final static String LOCK_SUBMIT = serverHead + "device/app/lock";
	public final static String ONLINE_CHAT = serverHead + "manage/app/onlineChat";
	public final static String SEND_CHAT = serverHead + "manage/app/sendMsg";
	public final static String QUERY_CHAT = serverHead + "manage/app/messageRecord";
	public final static String WXLOGIN = serverHead + "auth/customer/weChatLogin";
	public final static String WX_AUTHORIZE = serverHead + "auth/customer/wxAuthorize";
	public final static String BIND_WX = serverHead + "auth/customer/bindWxAndPhone";
	public final static String BALANCE_CHARGE = serverHead + "pay/payBalance";



	public final static String DEFER_GET_GOODS = serverHead + "store/app/delayFinish";
	public final static String SURE_GET_GOODS = serverHead + "store/app/receiveGoods";
	public final static String REMARK_GOODS = serverHead + "store/app/remarkGoods";
	public final static String CANCEL_GOODS_ORDER = serverHead + "store/app/cancelGoodsOrder";
	public final static String RETURN_GOODS_MONEY = serverHead + "pay/refundGoods";
	public final static String UPLOAD_SHOP_IMAGE = serverHead + "media/upload/image/goodsOrder";
	/**
	 * One shared static instance that each method reassigns to the default SharedPreferences right
	 * before using it. It takes the application context in some places and the current activity in
	 * others.
	 */
	private static SharedPreferences preferences;

	public static int tokenCount = 0;
	public static LoadingDialog loadingDialog;
	/**
	 * Starts at 1 so the first isAlert call prompts.
	 */
	private static int count = 1;
	/**
	 * Time in milliseconds, from System.currentTimeMillis, of the last re-login prompt that
	 * isAlert allowed.
	 */
	static long lastPromptTime;
	/**
	 * 判断网络是否可用
	 *
	 * @return
	 */
	public static boolean isNetworkAvailable() {

		// Uses the application context from DeviceHelper, so this check needs no activity.
		Context context = DeviceHelper.getApplication();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			// 获取网络连接管理的对象
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			// True only when there is an active network and it reports itself available. No active
			// network, or no connectivity service, gives false.
			if (info != null && info.isAvailable()) {

				return true;
			}
		}
		return false;
	}


	/**
	 * Reset at the start of every okhttpGet and set to true by refreshPost when the refresh
	 * answers 451.
	 */
	private static boolean shownet = false;
	/**
	 * OkHttpClient get
	 * @param url
	 * @return
	 */
	public static String okhttpGet(String url, final Activity activity){
		String result = null;
		Log.d("info","==========path:"+url);

		shownet = false;
		Log.d("info","当前页面："+MyActivityManager.getInstance().getCurrentActivity());
		// The token bean is saved under the key "token". If it is null, no request is made:
		// returnLogin runs and the method returns null.
		Token token = (Token) SharePreferencesSave.getBean(activity,"token");
		// The network check runs on its own thread, which hands the Toast to the main thread and
		// ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The check uses the current activity, while the toast uses the activity passed
				// in. The request below does not wait for this thread, so the two run in parallel.
				if(!NetUtil.isNetworkConnected(MyActivityManager.getInstance().getCurrentActivity())){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

		Log.d("info","okget==token==="+(token != null));


		if(token != null){
			// A new client is built on every call. No timeouts are set, so OkHttp's defaults
			// apply.
			OkHttpClient  client = new OkHttpClient().newBuilder()
					.addInterceptor(new TokenInterceptor())
					.build();
			Request request = new Request.Builder().url(url)
					.addHeader("Authorization","Bearer "+ token.getAccess_token())
					.get()
					.build();
			Call call = client.newCall(request);
			Response response = null;
			try {
				// execute blocks the calling thread, so this method must not run on the main
				// thread. Android throws NetworkOnMainThreadException for network calls made
				// there.
				response = call.execute();
				String cookie = response.header("Set-Cookie");
				// Any non-empty Set-Cookie from this response replaces the stored cookie, whatever
				// the status code. This uses the application context, not the activity.
				if(cookie != null && !cookie.equals("")){
					preferences = PreferenceManager.getDefaultSharedPreferences(DeviceHelper.getApplication());
					preferences.edit().putString("Cookie", cookie).commit();
				}
				int getCode = response.code();

				// string() reads and consumes the body, so it is read once, before the status
				// checks. The 403 and 451 paths still return this text, and a 451 returns it after
				// returnLogin has started.
				result = response.body().string();
				// On 403 the deposit prompt is shown on the main thread and the body is returned.
				if(getCode == 403){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							new CustomDialog.Builder(activity)
									.setTitle("提示")
									.setMessage("请先交纳押金")
									.setPositionButton("去交纳", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Intent intent = new Intent(activity, YajinActivity.class);
											activity.startActivity(intent);
											dialog.dismiss();
										}
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									})
									.create()
									.show();
						}
					});
				}
				// A 401 here means the interceptor's retry failed too, after a refused refresh; like
				// a call without a token, it returns null.
				if(getCode == 401){
					Log.d("text","okhttpget 401 刷新");
					result = null;
				}
				if(getCode == 451){//重新登陆
					Log.d("text","okhttpget 451 重登");
					// The token is removed here, so the next call with this activity takes the
					// no-token branch until the user logs in again.
					returnLogin(activity);
				}

			} catch (final IOException e) {
				// An IOException can only come from execute or from reading the body, so result is
				// still null here and null is returned.
				e.printStackTrace();
			}
			return result;
		}else{
			Log.d("text","okhttpget token=null 重登");
			returnLogin(activity);
		}
		return null;
	}

	/**
	 * Posts the form to the LOGIN constant with the stored cookie, or an empty one, and no
	 * Authorization header. It returns the raw Response, which the caller must read and close. An
	 * IOException from execute propagates to the caller.
	 */
	public static Response okhttpLogin(String path,FormBody.Builder formBuilder) throws IOException {
		Response response = null;

		OkHttpClient  client = new OkHttpClient();
		FormBody body = formBuilder.build();
		preferences = PreferenceManager.getDefaultSharedPreferences(DeviceHelper.getApplication());
		// No cookie stored yet is sent as an empty one.
		String cookie = preferences.getString("Cookie", "");
		Request request = new Request.Builder()
				.url(LOGIN)
				.addHeader("cookie",cookie)
				.post(body)
				.build();
		Call call = client.newCall(request);
		response = call.execute();

		return response;

	}

	/**刷新token
	 *
	 * @return
	 */
	public static String refreshPost(String path,Activity activity){
		String result = null;
		FormBody.Builder formBuilder = new FormBody.Builder();
		Token token = (Token) SharePreferencesSave.getBean(activity,"token");
		String refresh_token = token.getRefresh_token();
		if(refresh_token != null){
			formBuilder.add("refreshToken",refresh_token);
		}
		FormBody body = formBuilder.build();
		Request request = new Request.Builder().url(path)
				.post(body)
				.build();
		OkHttpClient client = new OkHttpClient();
		try {
			Response response = client.newCall(request).execute();
			String reply = response.body().string();
			Log.d("info","刷新返回数据："+response.code());
			// Only 451 is handled: it forces a re-login and returns null. Every other status,
			// errors included, returns the body text for the caller to parse. An IOException
			// returns null.
			switch (response.code()){
				case 451:
					Log.d("text","refresh 451 重登");
					returnLogin(activity);
					shownet = true;
					return result;
				default:
					result = reply;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * OkHttpClient post
	 * @param path
	 * @return
	 */
	public static String okhttpPost(String path, FormBody.Builder formBuilder, Activity activity){
		String str = null;
		FormBody body = formBuilder.build();

		Token token = (Token) SharePreferencesSave.getBean(activity,"token");
		if(token != null){
			Log.d("info","post===token======================="+ (token != null));
			preferences = PreferenceManager.getDefaultSharedPreferences(DeviceHelper.getApplication());
			String cookie = preferences.getString("Cookie", "");
			Log.d("info","cookie==post==========="+ (cookie != null));

			Request request = new Request.Builder().url(path)
					.addHeader("Authorization", "Bearer " + token.getAccess_token())
					.addHeader("Cookie",cookie)
					.post(body)
					.build();
			OkHttpClient client = new OkHttpClient().newBuilder()
					.addInterceptor(new TokenInterceptor())
					.build();

			try {
				// Blocking call, so it must run off the main thread. Only a 403 gets a reaction
				// here; 401 and 451 bodies are returned like any other reply.
				Response response = client.newCall(request).execute();

				Log.d("info","cookie==============="+ (response.header("Cookie") != null));

				int postCode = response.code();
				str = response.body().string();
				// On 403 a toast is shown on the main thread and the body is returned.
				if(postCode == 403){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "请先交纳押金", Toast.LENGTH_SHORT).show();
						}
					});
				}

				Log.d("info","okpost============code:"+ postCode);
				Log.d("info","okpost============info:"+ str);



			} catch (IOException e) {
				e.printStackTrace();
			}
			return str;
		}else{
			Log.d("text","okhttpost token=null 重登");
			returnLogin(activity);
		}
		return null;
	}

	/**
	 * 上传文件
	 * @param path
	 * @param mbuilder
	 * @return
	 */
	public static String okhttpUpload(String path, MultipartBody.Builder mbuilder, Activity activity){
		String str = null;
		MultipartBody  body = mbuilder.build();
		Token token = (Token)SharePreferencesSave.getBean(activity,"token");
		Request request = new Request.Builder()
				.url(path)
				.addHeader("Authorization","Bearer " +token.getAccess_token())
				.post(body)
				.build();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.addInterceptor(new TokenInterceptor())
				.build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
			int postcode = response.code();
			str = response.body().string();
			Log.d("info","okpost============code:"+ postcode);
			Log.d("info","okpost============info:"+ str);


		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * put
	 * @param path
	 * @param formBuilder
	 * @return
	 */
	public static String okhttpPut(String path, FormBody.Builder formBuilder, Activity activity){

		String str = null;
		FormBody body = formBuilder.build();
		Token token = (Token)SharePreferencesSave.getBean(activity,"token");
		Request request = new Request.Builder()
				.url(path)
				.addHeader("Authorization","Bearer " + token.getAccess_token())
				.put(body)
				.build();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.addInterceptor(new TokenInterceptor())
				.build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
			int putCode = response.code();
			str = response.body().string();
			Log.d("info","okpost============code:"+ putCode);
			Log.d("info","okpost============info:"+ str);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * delete
	 * @param path
	 * @return
	 */
	public static String okhttpDelete(String path, Activity activity){

		String str = null;
		Token token = (Token)SharePreferencesSave.getBean(activity,"token");
		Request request = new Request.Builder()
				.url(path)
				.addHeader("Authorization","Bearer " + token.getAccess_token())
				.delete()
				.build();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.addInterceptor(new TokenInterceptor())
				.build();
		Response response = null;
		try {
			response = client.newCall(request).execute();
			int postCode = response.code();
			str = response.body().string();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 *
	 * @param path
	 * @param formBuilder
	 */
	public static void okhttpAsynchronousPost(String path, FormBody.Builder formBuilder, final Activity activity){

		FormBody body = formBuilder.build();
		Token token = (Token) SharePreferencesSave.getBean(activity,"token");

		Request request = new Request.Builder().url(path)
				.addHeader("Authorization", "Bearer " + token.getAccess_token())
				.post(body)
				.build();
		OkHttpClient client = new OkHttpClient().newBuilder()
				.addInterceptor(new TokenInterceptor())
				.build();
		Call call = client.newCall(request);
		// The callback runs on an OkHttp worker thread, so toasts are shown on the main thread and
		// the reply goes to Mypowercard's handler. Failures are ignored.
		call.enqueue(new Callback() {

			@Override
			public void onFailure(Call call, IOException e) {
				//回调失败的方法
			}
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				response.headers();
				int code = response.code();
				String body = response.body().string();
				Log.d("info","支付返回============"+ code + "=====" + body);
				// 500 and 504 each get a long toast. Any other code apart from 200 is logged only.
				if(code == 500){

					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "支付异常", Toast.LENGTH_LONG).show();
						}
					});
				}
				if(code == 200 && body != null){
					Message msg = new Message();
					msg.what = 2;
					msg.obj = body;
					Mypowercard.mypowercard.handler.sendMessage(msg);
				}
				if(code == 504){
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(activity, "支付超时",Toast.LENGTH_LONG).show();
						}
					});
				}

			}
		});
	}

	/**
	 * 获取图片
	 *
	 * @param strurl
	 *
	 * @return
	 */
	public static Bitmap getImg(String strurl) {
		// Returns null when the status is not 200 or an IOException occurs. It also returns null
		// when BitmapFactory cannot decode the stream.
		Bitmap bitmap = null;
		int resultCode = -1;
		try {
			URL url = new URL(
					strurl);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();

			// Must run before connect, because request properties such as the Cookie header cannot
			// be set once the connection is open.
			sendpreference(connection);

			connection.connect();
			resultCode = connection.getResponseCode();
			afterpreference(connection);
			Log.d("info","cookie============" + connection.getHeaderFields().keySet());
			Log.d("test", "resultCode:" + resultCode);
			if (HttpURLConnection.HTTP_OK == resultCode) {
				InputStream inputStream = connection.getInputStream();
				bitmap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}



	/*
	 * 添加参数的方法
	 */
	public static String createLinkString(Map<String, String> params, List<String> keys) {
		// Keys are sorted in natural String order; values are neither URL-encoded nor escaped. A
		// null value becomes the text "null" through String.valueOf. Example: {b=2, a=1} with no
		// skip list gives "a=1&b=2".
		List<String> keyList = new ArrayList<>(params.keySet());
		Collections.sort(keyList);
		String prestr = "";
		for (int i = 0; i < keyList.size(); i++) {
			String key = keyList.get(i);
			String value = String.valueOf(params.get(key));
			if (isSkip(key, keys))
				continue;
			prestr = prestr + key + "=" + value + "&";
		}
		// Removes the trailing "&". If the map is empty, or every key is skipped, prestr is "" and
		// substring(0, -1) throws StringIndexOutOfBoundsException. doPost only calls this method
		// for a non-empty map.
		prestr = prestr.substring(0, prestr.length() - 1);
		return prestr;
	}

	private static boolean isSkip(String key, List<String> skipKeys) {
		// A null skip list skips nothing. Otherwise the comparison is an exact, case-sensitive
		// equals.
		if (skipKeys == null)
			return false;
		for (String skipKey : skipKeys) {
			if (skipKey.equals(key))
				return true;
		}
		return false;
	}

	/**
	 * 测距 getrequest
	 *
	 * @return
	 */
	public static String httpget(String geo01, String geo02) {
		// The base URL can be changed with the pmt.amapDistance property. The origins and
		// destination strings are inserted as given, with no encoding.
		String path = System.getProperty("pmt.amapDistance", "http://restapi.amap.com/v3/distance") + "?key"
				+ "=YOUR_AMAP_DISTANCE_KEY&" + "origins="
				+ geo01 + "&" + "destination=" + geo02;
		HttpURLConnection connection;
		InputStream is = null;
		BufferedReader br = null;
		try {
			URL url = new URL(path);
			connection = (HttpURLConnection) url.openConnection();
			// Only the connect timeout is set; no read timeout is set here.
			connection.setConnectTimeout(5000); // 设置超时为5秒
			connection.setRequestMethod("GET");
			// For this host isAppServer normally returns false, so sendpreference and
			// afterpreference leave the cookie alone. They do nothing unless serverHead points to
			// the same protocol, host and port.
			sendpreference(connection);
			// getResponseCode connects and sends the request itself, so no explicit connect call
			// is needed.
			int resultCode = connection.getResponseCode();
			afterpreference(connection);
			if (HttpURLConnection.HTTP_OK == resultCode) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				is = connection.getInputStream();
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((readLine = br.readLine()) != null) {
					sb.append(readLine);
					// Every line, the last one included, is followed by "\r\n", so the text
					// differs from the raw body in its line endings.
					sb.append("\r\n");
				}
				return sb.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on any status other than 200, and after any caught exception.
		return null;
	}


	/**
	 * 向指定URL发送GET方法的请求
	 *
	 * @param url
	 *            发送请求的URL
	 * @return URL 代表远程资源的响应
	 */
	public static String doGet(String url) {
		String result = null;
		HttpURLConnection connection = null;
		BufferedReader in = null;
		InputStream is = null;
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			connection = (HttpURLConnection) realUrl.openConnection();

			connection.setRequestMethod("GET");
			// 15 seconds to connect and 60 seconds to read, set before sendpreference, which for a
			// GET with no stored cookie may already send the request.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);

			sendpreference(connection);

			// 建立实际的连接
			connection.connect();
			Log.d("info", connection.getResponseCode() + "connection.getResponseCode()");
			afterpreference(connection);
			// The second getResponseCode call returns the status already received; it does not
			// send a second request.
			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				is = connection.getInputStream();
				in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((readLine = in.readLine()) != null) {
					sb.append(readLine);
					sb.append("\r\n");
				}
				result = sb.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader, the stream and then the connection are released on every path, including
			// a non-200 status or an exception.
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;

	}

	/**
	 * 向指定 URL 发送POST方法的请求
	 *
	 * @param url
	 *            发送请求的 URL
	 * @param map
	 *            请求参数，按键排序后拼接为 name1=value1&name2=value2 的形式发送
	 * @return 所代表远程资源的响应结果
	 */
	public static String doPost(String url, Map map) {
		OutputStream os = null;
		InputStream is = null;
		BufferedReader reader = null;
		String result = null;
		HttpURLConnection connection = null;

		String param = "";
		if (map.size() != 0) {
			Log.d("info", "参数==" + map);
			param = createLinkString(map, null);
			Log.d("info", "参数2==" + param);
		}
		try {
			URL realUrl = new URL(url);
			Log.d("info", "url:" + realUrl);
			connection = (HttpURLConnection) realUrl.openConnection();
			connection.setRequestMethod("POST");
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(60000);

			sendpreference(connection);

			// 发送POST请求必须设置如下两行
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection
					.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");


			if (map.size() != 0) {
				os = connection.getOutputStream();
				PrintWriter out = new PrintWriter(new OutputStreamWriter(os,
						"utf-8"));
				// 发送请求参数
				out.print(param);
				out.flush();
			}

			// This is the point where the POST is actually sent and the response status is read,
			// so afterpreference must run after it.
			Log.d("info","code:"+connection.getResponseCode());
			Log.d("info","message:"+connection.getResponseMessage());
			afterpreference(connection);

			if (HttpURLConnection.HTTP_OK == connection.getResponseCode()) {
				is = connection.getInputStream();
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				StringBuffer sb = new StringBuffer();
				String readLine;
				while ((readLine = reader.readLine()) != null) {
					sb.append(readLine);
					sb.append("\r\n");
				}
				result = sb.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ex) {
					ex.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;

	}

	/**
	 * cookie存放加载
	 * @param connection
	 */
	public static void sendpreference(HttpURLConnection connection){

		// A fallback to MainActivity.mainActivity, because the preferences lookup below needs a
		// context. It runs before the host check, so it happens even for other hosts.
		if(MyActivityManager.getInstance().getCurrentActivity() == null){
			MyActivityManager.getInstance().setCurrentActivity(MainActivity.mainActivity);
		}

		if(!isAppServer(connection)){
			return;
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(MyActivityManager.getInstance().getCurrentActivity());
		String savedCookie = preferences.getString("Cookie", null);

		Log.d("cook","缓存获取cook=="+(savedCookie != null));
		// A non-empty stored cookie is sent as the request's Cookie header. Otherwise a GET is sent
		// here and only the first Set-Cookie value, if any, is stored and copied into the static
		// cookie field. A POST is not sent before its body is set; afterpreference stores its cookie.
		if(savedCookie != null && !savedCookie.equals("")){
			Log.d("info", "cookie-===========");
			connection.setRequestProperty("Cookie", savedCookie);
		}else if("GET".equals(connection.getRequestMethod())){

			Map<String, List<String>> map = connection.getHeaderFields();
			Log.d("info","map----cookie"+map.keySet());

			//保存cookie
			if(map.containsKey("Set-Cookie")){
				List<String> setCookies = map.get("Set-Cookie");
				// Only the first Set-Cookie value is kept; any further values in the list are
				// dropped.
				String cook = setCookies.get(0);
				Log.d("cook","缓存获取=="+(cook != null));
				preferences.edit().putString("Cookie", cook).commit();
				cookie = cook;
			}else{
				Log.d("info","cookie获取失败");
			}
		}
	}


	/**
	 * 获取cook存放加载
	 * @param connection
	 */
	public static void afterpreference(HttpURLConnection connection) {

		// Connections to any other host, protocol or port are left alone, so the app's session
		// cookie is never read or replaced by third-party responses.
		if(!isAppServer(connection)){
			return;
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(MyActivityManager.getInstance().getCurrentActivity());
		String savedCookie = preferences.getString("Cookie", null);
		// A local variable that hides the static cookie field. It stays "" when the response has
		// no Set-Cookie header.
		String cookie = "";
		Log.d("info","str========保存的cookie-------------"+ (savedCookie != null));
		Map<String, List<String>> map = connection.getHeaderFields();

		if(map.containsKey("Set-Cookie")){
			List<String> setCookies = map.get("Set-Cookie");
			cookie = setCookies.get(0);
			Log.d("info","str========最新的cookie-------------"+ (savedCookie != null));
		}

		//保存cookie
		if(savedCookie == null) {
			preferences.edit().putString("Cookie", cookie).commit();//第一次存储
		}else if(!savedCookie.equals(cookie) && !cookie.equals("")){
			//拿到最新的cookie
			preferences.edit().putString("Cookie", cookie).commit();
		}

	}

	/**
	 * 判断连接是否指向本应用服务器（协议、主机、端口均与 serverHead 一致）
	 * @param connection
	 * @return
	 */
	private static boolean isAppServer(HttpURLConnection connection) {
		try {
			URL base = new URL(serverHead);
			URL target = connection.getURL();
			int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
			int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
			return base.getProtocol().equalsIgnoreCase(target.getProtocol())
					&& base.getHost().equalsIgnoreCase(target.getHost())
					&& basePort == targetPort;
		} catch (MalformedURLException e) {
			return false;
		}
	}

	/**
	 * 逆地址解析
	 * @param latLng
	 * @return
	 */
	public static String httpgetlocation(LatLng latLng) {
		// The location is sent as longitude and then latitude, separated by a comma, taken
		// straight from the LatLng fields.
		String path = "https://restapi.amap.com/v3/geocode/regeo?output=json" + "&location=" + latLng.longitude
				+ "," + latLng.latitude + "&key=YOUR_AMAP_REGEO_KEY";
		HttpURLConnection connection;
		InputStream is = null;
		BufferedReader br = null;
		try {
			URL url = new URL(path);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000); // 设置超时为5秒
			connection.setRequestMethod("GET");
			sendpreference(connection);
			int resultCode = connection.getResponseCode();
			// Reading and returning the body works as in httpget: lines are joined with "\r\n",
			// and null is returned for a non-200 status or an exception.
			afterpreference(connection);
			if (HttpURLConnection.HTTP_OK == resultCode) {
				StringBuffer sb = new StringBuffer();
				String readLine;
				is = connection.getInputStream();
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((readLine = br.readLine()) != null) {
					sb.append(readLine);
					sb.append("\r\n");
				}
				return sb.toString();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (ProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}



	/**
	 * @param
	 * @Description:格式化url，把参数for循化出来显示
	 */
	public static String attachHttpGetParams(String url, LinkedHashMap<String, String> params) {

		// keySet and values of a LinkedHashMap iterate in the same insertion order, so the two
		// iterators stay paired entry by entry.
		Iterator<String> keys = params.keySet().iterator();
		Iterator<String> values = params.values().iterator();

		StringBuffer sb = new StringBuffer();
		sb.append("?");
		for (int i = 0; i < params.size(); i++) {
			String value = null;
			try {
				// Values are URL-encoded as UTF-8, but keys are added as given. A null value makes
				// encode throw; the exception is caught and the text "null" is appended. Example:
				// {a="x y", b="1"} gives "?a=x+y&b=1".
				value = URLEncoder.encode(values.next(), "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			sb.append(keys.next() + "=" + value);
			if (i != params.size() - 1)
				sb.append("&");
		}
		// An empty map still appends "?", so the result is the URL followed by a bare "?".
		return url + sb.toString();
	}


	/*
	 * 重登
	 */
	private static void returnLogin(final Activity activity){
		// The token is removed through the current activity's context on every call, even when the
		// prompt is throttled or the activity is null.
		SharePreferencesSave.removeBean(MyActivityManager.getInstance().getCurrentActivity(),"token");
		if(isAlert()){
			// The prompt is shown on the main thread, so the calling thread goes on and returns.
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						new CustomDialog.Builder(activity)
								.setTitle("提示")
								.setMessage("请先登录")
								.setPositionButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Confirming opens the entry screen, clears the MqttUtil
										// instance and finishes the activity that made the
										// request.
										dialog.dismiss();
										Intent intent = new Intent(activity,  entry.class);
										activity.startActivity(intent);
										MqttUtil.getInstance(activity).clear();
										activity.finish();
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								})
								.create()
								.show();
					}
				});
			}
		}
	}

	/*
	 * 首次调用时提示重登；之后 5 秒内的调用不再提示，超过 5 秒则重新计时并再次提示
	 */
	private static boolean isAlert(){

		// Throttles the re-login prompt. The first call records the time and returns true. Later
		// calls within 5000 ms of the recorded time return false; a call more than 5000 ms after it
		// records the time again and returns true. Example: calls at t=0, 3000, 6000 and 6100 ms
		// return true, false, true, false.
		if(count == 1) {
			lastPromptTime = System.currentTimeMillis();
			count++;
			Log.d("info", "重新登陆111===true" + lastPromptTime);
			return true;
		}else{
			count++;
			// The test is strictly greater than 5000. A call made exactly 5000 ms after the
			// recorded time still returns false and keeps the old time.
			if(System.currentTimeMillis() - lastPromptTime > 5000){
				lastPromptTime = System.currentTimeMillis();
				Log.d("info", "重新登陆222===true" + System.currentTimeMillis());
				return true;
			}
			Log.d("info", "重新登陆333===true");
			return  false;
		}

	}

}
