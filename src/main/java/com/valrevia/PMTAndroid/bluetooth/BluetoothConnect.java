/*
 * Finds a Bluetooth LE battery device, connects to it over GATT, reassembles its notification
 * frames, turns decoded battery readings and alarms into UI updates, and forwards frames over
 * MQTT. initbluetooth must run first: it sets the adapter and scanner and starts the scan.
 * scanCallback stops the scan on a matching device and connects with mGattCallback, whose
 * connection, MTU and discovery callbacks lead to notifications being enabled. Each notification
 * is classified in onCharacteristicChanged, which grows baowenTop until isEnd. It then runs
 * parsebaowen, sends any pending querybaowen and publishes the frame. All state is static, so
 * every caller shares one scan, one connection and one reassembly buffer.
 */
package com.valrevia.PMTAndroid.bluetooth;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valrevia.PMTAndroid.activity.Battery_info;
import com.valrevia.PMTAndroid.basic.MyActivityManager;
import com.valrevia.PMTAndroid.entity.BatteryCurrent;
import com.valrevia.PMTAndroid.message.VibratorUtil;
import com.valrevia.PMTAndroid.util.HexUtil;
import com.valrevia.PMTAndroid.util.MqttUtil;
import com.valrevia.PMTAndroid.util.YunsuanDouble;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class BluetoothConnect {

	/**
	 * The adapter and scanner are set by initbluetooth, and the GATT handle by the scan callback.
	 * The callbacks dereference these without checks, so they must be set before any callback
	 * fires.
	 */
	private static BluetoothAdapter mBluetoothAdapter;
	private static BluetoothLeScanner mBluetoothLeScanner;
	private static BluetoothGatt mBluetoothGatt;

	private static String TAG = "info";

	//保存UUID
	private static UUID read_UUID_chara;//读特征
	/**
	 * These pairs are filled by initServiceAndChara. When several characteristics have the same
	 * property, the last one visited overwrites the earlier ones. Only the write pair is read
	 * back, by writeData.
	 */
	private static UUID read_UUID_service;//读服务
	private static UUID write_UUID_chara;//写特征
	private static UUID write_UUID_service;//写服务
	private static UUID notify_UUID_chara;//通知特征
	private static UUID notify_UUID_service;//通知服务
	private static UUID indicate_UUID_chara;//指示特征
	private static UUID indicate_UUID_service;//指示服务

	/**
	 * True once baowenTop holds a whole frame. It is cleared at the end of every notification
	 * handled with data.
	 */
	private static boolean isEnd;//是否是整条报文
	/**
	 * Text of the frame being reassembled. A frame-start notification replaces it, and any other
	 * notification in the last branch appends to it.
	 */
	private static String baowenTop="";//上行报文体

	/**************************************************************************
	 * 自定义变量
	 **************************************************************************/
	public static List voltlist=new ArrayList<>();//电压列表
	/**
	 * Reply frame built from an incoming notification. writeData sends it once during the same
	 * notification, and it is then reset to empty.
	 */
	private static String querybaowen="";//查询配置报文要下发的
	/**
	 * Set to true in onServicesDiscovered whatever the status.
	 */
	private static boolean isdiscover;//是否发现服务
	/**
	 * Set when a matching device is found. The 20-second timeout in initbluetooth checks it to
	 * decide whether to give up.
	 */
	private static boolean isscan = false;
	/**
	 * Counts decoded alarm blocks with at least one label. The dialog is shown only when it
	 * reaches 1, and nothing in this class resets it.
	 */
	private static int baojing_count=0;//报警标记变量
	/**
	 * Message codes for the handler. SET_VIEW carries a BatteryCurrent and SHOW_WARNING carries
	 * alarm text.
	 */
	private static final int SET_VIEW = 1;
	private static final int SHOW_WARNING = 2;
	private static String address="";
	/**
	 * Login account read from shared preferences in initbluetooth. Its digits are spliced into the
	 * reply frame.
	 */
	private static String phone="";
	private static SharedPreferences preferences;
	/**************************************************************************
	 * 逻辑控制制
	 **************************************************************************/
	//处理UI
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// GATT callbacks arrive off the UI thread, so parsebaowen hands its results here
			// through sendMessage instead of touching the views itself.
			switch (msg.what) {
				case SET_VIEW:
					BatteryCurrent batteryReal= (BatteryCurrent) msg.obj;
					if (null!=batteryReal){
						if (Battery_info.clockView2!=null){
							// The gauge takes the raw SOC. It comes from one unsigned byte, so it
							// lies between 0 and 255.
							Battery_info.clockView2.setCompleteDegree(Float.parseFloat(""+batteryReal.getSoc()));
						}
						if (Battery_info.text_xuhang!=null){
							// The range estimate is SOC times 1.2, truncated to an integer. For
							// example, an SOC of 80 shows 96.
							Battery_info.text_xuhang.setText(""+(int)(batteryReal.getSoc()*1.2)+"公里  (注:此值仅供参考)");
						}
						if (Battery_info.text_battery_state!=null){
							Battery_info.text_battery_state.setText("");
						}
					}

					break;
				case SHOW_WARNING:
					String baojin= (String) msg.obj;
					// Vibrates the current activity for 1000 ms, then shows the alarm text in a
					// dialog whose button only dismisses it.
					VibratorUtil.Vibrate(MyActivityManager.getInstance().getCurrentActivity(), 1000);
					new AlertDialog.Builder(Battery_info.battery_info)
							.setTitle("")
							.setMessage(baojin)
							.setPositiveButton("", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create().show();
					break;
			}
		}
	};

	/* 扫描回调 */
	private static ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			Log.d("info","callbackType:"+ callbackType + "result:" + result);
			BluetoothDevice device=result.getDevice();

			// The null check runs before equals, so devices that advertise no name are skipped.
			if (device.getName()!=null && device.getName().equals("")){
				isscan=true;
				// The address has its colons removed before byteToString turns its characters'
				// bytes into text.
				address=byteToString(device.getAddress().replace(":","").getBytes());
				// Scanning stops before connecting, so later advertisements from the same device
				// do not start a second connection. connectGatt uses autoConnect=true over LE
				// transport.
				mBluetoothLeScanner.stopScan(scanCallback);
				//连接成功后，连接回调监听
				mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(device.getAddress()).connectGatt(MyActivityManager.getInstance().getCurrentActivity(), true, mGattCallback, BluetoothDevice.TRANSPORT_LE);
			}
		}
	};


	/* 连接后回调*/
	public static BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			super.onConnectionStateChange(gatt, status, newState);
			Log.d("info","newState" + "==========" + newState);
			// On connect it asks for high connection priority and a 200-byte MTU, then starts
			// service discovery. onMtuChanged starts discovery again when the MTU request
			// succeeds, so discovery can be requested twice.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				Log.d("Bluetooth", "");
				try {
					mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
					mBluetoothGatt.requestMtu(200);
					Log.d("info",mBluetoothGatt.discoverServices()+"=========");
				} catch (Exception e) {
					Log.e("tag","dlfaldfo",e);
				}
				Log.d("Bluetooth", "");
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				//提示交给主线程，回调线程继续处理重连或关闭
				handler.post(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(MyActivityManager.getInstance().getCurrentActivity(), "", Toast.LENGTH_LONG).show();
					}
				});
				// On a disconnect with success status it reconnects on the same object. Status 133
				// or GATT_FAILURE closes the object, which then delivers no more callbacks. Any
				// other status asks for discovery again.
				if (status == BluetoothGatt.GATT_SUCCESS) {
					gatt.connect();
					Log.d("Bluetooth", "");
				} else if (status == 133 || status == BluetoothGatt.GATT_FAILURE) {
					gatt.close();
					Log.d("Bluetooth", "");
				} else
					mBluetoothGatt.discoverServices();
			}
		}

		@Override
		public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
			super.onMtuChanged(gatt, mtu, status);
			// Discovery runs only after a successful MTU change. A failed MTU change only logs,
			// which leaves discovery to the request made in onConnectionStateChange.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				gatt.discoverServices();
			}else{
				Log.d("Bluetooth", "");
			}
		}
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			isdiscover=true;
			Log.d("info","-------------------onServicesDiscovered‘’-----------");
			if (status == BluetoothGatt.GATT_SUCCESS) {
				if (Battery_info.Text_blue!=null){
					Battery_info.Text_blue.setText("");
				}
				// Runs before any write, so writeData's service and characteristic UUIDs are
				// filled from the freshly discovered services.
				initServiceAndChara();

				/** 获得通知特征 **/
				BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(""));
				BluetoothGattCharacteristic notifyCharact = gattService.getCharacteristic(UUID.fromString(""));
				if(null!=notifyCharact) {
					mBluetoothGatt.setCharacteristicNotification(notifyCharact, true);
					Log.d("info","");
					BluetoothGattDescriptor bluetoothGattDescriptor = notifyCharact.getDescriptor(UUID.fromString(""));
					bluetoothGattDescriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					mBluetoothGatt.writeDescriptor(bluetoothGattDescriptor);
				}
				/** 获得读特征 **/
				BluetoothGattCharacteristic readCharact = gattService.getCharacteristic(UUID.fromString(""));
			} else {
				Log.d("Bluetooth", "onServicesDiscovered received: " + status);
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			Log.d("Bluetooth","--------onDescriptorWrite-----");
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Log.d("Bluetooth","--------onReadRemoteRssi-----"+rssi);
		}


		// Requests a read of a fixed characteristic. The value arrives asynchronously in
		// onCharacteristicRead.
		private void readData(){
			BluetoothGattService gattService = mBluetoothGatt.getService(UUID.fromString(""));
			BluetoothGattCharacteristic readCharact = gattService.getCharacteristic(UUID.fromString(""));
			mBluetoothGatt.readCharacteristic(readCharact);
		}
		// Converts the hex command to bytes and writes them in pieces of at most 400 bytes. For
		// example, 950 bytes gives 950 % 400 = 150, so count = 3 and the pieces are 400, 400 and
		// 150. Exactly 800 bytes gives two pieces of 400. Every piece goes to the same
		// characteristic through consecutive writeCharacteristic calls.
		private void writeData(String cmd){
			BluetoothGattService gattService = mBluetoothGatt.getService(write_UUID_service);
			BluetoothGattCharacteristic characteristic = gattService.getCharacteristic(write_UUID_chara);
			byte[] bytes = HexUtil.hexStringToBytes(cmd);
			if (bytes.length > 400) {
				Log.e(TAG, "writeData: length=" + bytes.length);
				int maxper = 400;
				int count = 0;//分包个数
				if (bytes.length % maxper != 0) {
					count = bytes.length / maxper + 1;
				} else {
					count = bytes.length / maxper;
				}
				byte[] sendbyte = null;
				for (int i = 0; i < count; i++) {
					if (i == count - 1) {
						sendbyte = new byte[bytes.length - i * maxper];
						System.arraycopy(bytes, i * maxper, sendbyte, 0, bytes.length - i * maxper);//数组拷贝
					} else {
						sendbyte = new byte[maxper];
						System.arraycopy(bytes, i * maxper, sendbyte, 0, maxper);
					}
					Log.d("info",""+byteToString(sendbyte));
					characteristic.setValue(sendbyte);
					mBluetoothGatt.writeCharacteristic(characteristic);
				}
			}else{
				characteristic.setValue(bytes);
				mBluetoothGatt.writeCharacteristic(characteristic);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,int status) {
			// A successful read is only logged. Nothing in the class stores the value.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				Log.d("Bluetooth",""+ characteristic.toString());
				Log.d("Bluetooth", "" + characteristic.describeContents());
				Log.d("Bluetooth", "" + characteristic.getValue());
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			//指令发送结果的回调，这里只记录日志
			Log.d("Bluetooth", "onDescriptorWriteonDescriptorWrite = "+status+""+", descriptor =" + characteristic.getUuid().toString());
		}
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			// 这个是设备返回的指令
			byte[] data = characteristic.getValue();
			String received = byteToString(data);
			if (received.startsWith("")) {
				Log.d("test",""+received);
				StringBuffer buffer=new StringBuffer();
				// Each digit of the account is written as '0' plus the digit, so "12" becomes
				// "0102". Non-digit characters are copied unchanged.
				if (phone!=""){
					for (int i=0;i<phone.length();i++){
						String number=String.valueOf(phone.charAt(i));
						if (TextUtils.isDigitsOnly(number)){
							buffer.append("0"+number);
						}else{
							buffer.append(number);
						}
					}
				}

				// Keeps characters 0-5, drops 6-7, keeps everything up to the last two characters,
				// inserts the account digits, and re-adds the last two. bbc then replaces those
				// last two with a recomputed XOR checksum. The received text must be at least 10
				// characters long.
				querybaowen=  received.substring(0,6)+""+received.substring(8,received.length()-2)+""+ buffer +received.substring(received.length()-2);
				querybaowen=bbc(querybaowen);
				Log.d("info","拼接后的报文："+querybaowen);
				//发送MQTT

				if (MqttUtil.isConnectSuccess){
					MqttUtil.publish(received);
				}



			} else if(received.startsWith("")) {
				Log.d("info","");
				//发送MQTT

				if (MqttUtil.isConnectSuccess){
					MqttUtil.publish(received);
				}


			}else{
				if (received.startsWith("")){
					Log.d("info",""+received);
					// Bytes 22-23 hold a big-endian body length, and adding 25 gives the total
					// frame size. For example, 0x00 and 0x30 give 48 + 25 = 73 bytes. A 20-byte
					// first notification then leaves isEnd false. The & 0xff keeps signed bytes
					// from sign-extending into the shift.
					int lengthHigh=data[22];
					int lengthLow=data[23];
					int length=((lengthHigh&0xff)<<8|(lengthLow&0xff))+25;
					baowenTop=received;
					//收到的字节数少于报文长度时还有后续分包
					if (data.length<length){
						isEnd=false;

					}else{
						isEnd=true;
					}

				}else{
					// Continuations are appended as text. Completeness is judged by reading the
					// same length field as characters 44-47, that is bytes 22-23 at two characters
					// per byte. For example, length 0x0030 needs (25 + 48) * 2 = 146 characters.
					baowenTop=baowenTop+received;
					//收齐长度字段所示的字节数才是整条报文
					isEnd=baowenTop.length()>=(25+Integer.valueOf(baowenTop.substring(44,48),16))*2;
				}

			}
			Log.d("info","data："+received);
			Log.d("info","data size："+data.length);
			Log.d("info","baowen size："+baowenTop.length());
			Log.d("info","");
			//解析电池电流数据
			if(data != null && data.length > 0) {
				Log.d("info","是否是整条报文："+isEnd);

				// Only a whole frame is parsed, so partial frames never reach parsebaowen.
				if (isEnd){
					parsebaowen(baowenTop);
				}

				//下发配置报文
				if (querybaowen!=""){
					// The reply built earlier in this same callback is sent and then cleared, so
					// each qualifying notification triggers at most one write.
					writeData(querybaowen);
					Log.d("info",""+querybaowen);

					querybaowen="";
				}

				//发送MQTT
				if (MqttUtil.isConnectSuccess){
					if (isEnd){
						// A whole frame is published after timec puts the current time in and bbc
						// recomputes its checksum. The raw frame is not published in this path.
						MqttUtil.publish(bbc(timec(baowenTop)));
					}
				}
				//整条报文已处理，其他报文不再重复解析、转发
				isEnd=false;
			}
		}
	};

	/* 初始化蓝牙信息 */
	public static void initbluetooth(){
		// Must be called before any scan or GATT callback can run, since it sets the adapter and
		// scanner they use. The scan has no filter, so every advertisement reaches scanCallback.
		Log.d("info","");
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		mBluetoothLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
		mBluetoothLeScanner.startScan(scanCallback);
		/**
		 * 获取登录手机号
		 */
		 preferences = PreferenceManager.getDefaultSharedPreferences(MyActivityManager.getInstance().getCurrentActivity());
		 // An empty default means that, with no saved account, reply frames carry no account
		 // digits.
		 phone= preferences.getString("account", "");
		Log.d("info",""+phone);
		/**
		 * 创建Handler对象，20秒后如果没有扫描到指定蓝牙就停止扫描此蓝牙，并给出提示
		 */
		Handler mHandler=new Handler();

		// The Handler is bound to the calling thread's Looper. After 20000 ms, if no device
		// matched, the scan stops and the user is told. When a match happened, nothing is done.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isscan){
					mBluetoothLeScanner.stopScan(scanCallback);
					if (Battery_info.Text_blue!=null){
						Battery_info.Text_blue.setText("");
					}

					Toast.makeText(MyActivityManager.getInstance().getCurrentActivity(),"未扫描到蓝牙",Toast.LENGTH_SHORT).show();
				}
			}
		},20000);
	}

	/**
	 * 解析返回报文
	 */
	private static void parsebaowen(String params) {
		// Skips the 30-byte header (bytes 0-29), then reads blocks until one byte or less remains.
		// Each block starts with a one-byte identifier followed by fields of fixed or counted
		// size. An unknown identifier consumes only that one byte, so the next byte is read as a
		// new identifier. A block shorter than its layout throws BufferUnderflowException.
		Log.d("info","");
		ByteBuffer byteBuffer=ByteBuffer.wrap(hexString2Bytes(params));
		byteBuffer.position(30);//删除报文记录头部
		BatteryCurrent batteryReal= new BatteryCurrent();
		// 处理数据
		while (byteBuffer.remaining()>1){
			//数据标识符
			byte data_id=byteBuffer.get();
			//数据长度，本字段长度固定为 1个字节
			if(data_id==0x06){
				//1字节 云端计数器
				int code=0xFF&byteBuffer.get();
				//2字节  VC100 计数器
				short vc100_counter=byteBuffer.getShort();
				//1字节 vc100 定位好标志   0表示未定位，1表示定位
				byte gps_complete=byteBuffer.get();
				//	2字节  卫星个数
				short gps_satellite=byteBuffer.getShort();
				//1字节  vc100当前版本号
				byte vc100_version=byteBuffer.get();
				//1字节  VC100 系统状态值
				byte vc100_system_state=byteBuffer.get();
				//1字节  VC100 报警
				byte vc100_warning=byteBuffer.get();
				//1字节  VC100 内部温度值
				byte vc100_temperature=byteBuffer.get();
			}else if(data_id==0x08){
				//实时数据
				//2字节 总电压 （当前总电压 0.1V）
				float voltage=0f;
				// Voltage comes in units of 0.1 V. For example, a raw 500 gives 50.0 V.
				voltage=0.1f*(0xFFFF & byteBuffer.getShort());

				//2字节 总电流    (当前电池电流（-1000.0 到 1000.0） 0.1A)
				float current=0f;
				// Current is offset by 10000 in units of 0.1 A. A raw 10250 gives 25.0 A and a raw
				// 9500 gives -50.0 A.
				current=((0xFFFF & byteBuffer.getShort())-10000)*0.1f;

				//1字节  电池电量SOC  (当前总电池电量 1%)

				int soc=0;
				soc=byteBuffer.get() & 0xff ;


				//1字节    实时电池包个数m
				int volt_num=byteBuffer.get() & 0xff;
				// The cell list is cleared only when a non-zero count arrives. A count of 0 keeps
				// the previous cells. Each cell is raw × 0.001 V, so 3300 gives 3.3.
				if (volt_num!=0){
					voltlist.clear();
					for (int i=0;i<volt_num;i++){
						double volt=YunsuanDouble.mul(byteBuffer.getShort() & 0xffff , 0.001);
						voltlist.add((float) volt);
						Log.d("info",""+volt);
					}
				}
				Message msg = new Message();
				// Moves the buffer past the two status bytes. This value is not stored on
				// batteryReal.
				int state=byteBuffer.getShort(); //电池状态
				msg.what=SET_VIEW;
				batteryReal.setVoltage(voltage);
				batteryReal.setCurrent(current);
				batteryReal.setSoc(soc);
				msg.obj=batteryReal;
				// A new BatteryCurrent goes to the UI each time a 0x08 block is decoded.
				handler.sendMessage(msg);
				Log.d("info","volt_num:"+volt_num);
				Log.d("info","volt_num:"+batteryReal.toString());

			}else if(data_id==0x09){
				//仅解析电池
				int tempnumber=byteBuffer.get() & 0xff;
				if(tempnumber!=0){
					for(int i=0;i<tempnumber;i++){
						byte temp=byteBuffer.get();
					}
				}
				Log.d("info","09======"+tempnumber);
			}else if (data_id==0x0A){
				//电池温度12  仅解析电池
				int probetemp=byteBuffer.get() & 0xff;
				if (probetemp>0){
					for (int j=0;j<probetemp;j++){
						byte temp2=byteBuffer.get();
					}
				}
				int relaytemp=byteBuffer.get()&0xff;
				if (relaytemp>0){
					for (int k=0;k<relaytemp;k++){
						byte temp3=byteBuffer.get();
					}
				}
			}else if(data_id==0x30){
				//电池容量，仅解析电池
				byte code1=byteBuffer.get();
				byte code2=byteBuffer.get();
				byte code3=byteBuffer.get();
				double sectionVoltage=byteBuffer.getInt();
				if(sectionVoltage>=0){

				}else {
					Math.abs(sectionVoltage);
				}

				byte end=byteBuffer.get();

			}else if(data_id==0x05){
				//电池状态，平台多使用此数据
				int state=	byteBuffer.get()&0xff;//电池状态点击 是否是反向，1：反向，0：正向
				int volt_cap=byteBuffer.getInt();
				int chage_cap=byteBuffer.getInt();
				Log.d("info",state+""+volt_cap+""+chage_cap);

			}else if(data_id==0x07){
				//电池状态，平台多使用此数据
				int warnlen=byteBuffer.get()&0xff;//1字节 总报警个数(这里的报警需要完善)
				byte low_1=byteBuffer.get();//低字节，按位表示的，
				String alert="";
				if ((low_1&0x01)==0x01){
					alert=alert+""+""+"";
				}
				if (((low_1&0x02)>> 1)==1){
					alert=alert+"单体一致性报警"+"\n";
				}
				if (((low_1&0x04)>> 2)==1){
					alert=alert+""+"";
				}
				if (((low_1&0x08)>> 3)==1){
					alert=alert+""+"";
				}
				if (((low_1&0x10)>> 4)==1){
					alert=alert+""+"";
				}
				if (((low_1&0x20)>> 5)==1){
					alert=alert+"电流过放报警"+"\n";
				}

				byte high_1=byteBuffer.get();//高字节，按位表示的.这里的报警需要完善
				if ((high_1&0x01)==0x01){
					alert=alert+""+"";
				}
				if (((high_1&0x02)>> 1)==1){
					alert=alert+""+"";
				}
				if (((high_1&0x04)>> 2)==1){
					alert=alert+""+"";
				}
				if (((high_1&0x08)>> 3)==1){
					alert=alert+""+"";
				}
				if (((high_1&0x10)>> 4)==1){
					alert=alert+""+"";
				}
				if (((high_1&0x20)>> 5)==1){
					alert=alert+"单体过压报警"+"\n";
				}

				if (((high_1&0x40)>> 6)==1){
					alert=alert+""+"";
				}

				if (((high_1&0x80)>> 7)==1){
					alert=alert+""+"";
				}
				//只在第一次出现报警时弹出提示
				if (!alert.equals("")){
					// The count rises for every block with labels, but only the first ever posts
					// SHOW_WARNING.
					baojing_count=baojing_count+1;
					if (baojing_count==1){
						Message msg = new Message();
						msg.what=SHOW_WARNING;
						msg.obj=alert;
						handler.sendMessage(msg);
					}
				}
				Log.d("info",""+warnlen);
				Log.d("info",""+alert);
			}
		}

	}

	//获取服务和特征值
	private static void initServiceAndChara() {
		// Every characteristic is tested against every property, so one characteristic can fill
		// several pairs. WRITE and WRITE_NO_RESPONSE share the write fields, and the later match
		// wins.
		List<BluetoothGattService> bluetoothGattServices = mBluetoothGatt.getServices();
		for (BluetoothGattService bluetoothGattService : bluetoothGattServices) {
			List<BluetoothGattCharacteristic> gattCharacteristics = bluetoothGattService.getCharacteristics();
			for (BluetoothGattCharacteristic characteristic : gattCharacteristics) {
				int charaProp = characteristic.getProperties();
				if ((charaProp&BluetoothGattCharacteristic.PROPERTY_READ)>0){
					read_UUID_chara=characteristic.getUuid();
					read_UUID_service=bluetoothGattService.getUuid();
					Log.e(TAG,"read_chara="+read_UUID_chara+"----read_service="+read_UUID_service);
				}

				if ((charaProp&BluetoothGattCharacteristic.PROPERTY_WRITE)>0){
					write_UUID_chara=characteristic.getUuid();
					write_UUID_service=bluetoothGattService.getUuid();
					Log.e(TAG,"write_chara="+write_UUID_chara+"----write_service="+write_UUID_service);
				}

				if ((charaProp&BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)>0){
					write_UUID_chara=characteristic.getUuid();
					write_UUID_service=bluetoothGattService.getUuid();
					Log.e(TAG,"write_chara="+write_UUID_chara+"----write_service="+write_UUID_service);
				}
				if ((charaProp&BluetoothGattCharacteristic.PROPERTY_NOTIFY)>0){
					notify_UUID_chara=characteristic.getUuid();
					notify_UUID_service=bluetoothGattService.getUuid();
					Log.e(TAG,"notify_chara="+notify_UUID_chara+"----notify_service="+notify_UUID_service);
				}
				if ((charaProp&BluetoothGattCharacteristic.PROPERTY_INDICATE)>0){
					indicate_UUID_chara=characteristic.getUuid();
					indicate_UUID_service=bluetoothGattService.getUuid();
					Log.e(TAG,"indicate_chara="+indicate_UUID_chara+"----indicate_service="+indicate_UUID_service);
				}
			}
		}
	}


	/**
	 * byte转换成string
	 */
	public static String byteToString(byte[] data){

		// Formats each byte with the shared pattern and concatenates the results in order. Callers
		// index the result as two characters per byte.
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < data.length; i++) {

			stringBuffer.append(String.format("", data[i]));
		}
		return stringBuffer.toString();

	}


	/**
	 * 下面是对字符串进行异或运算
	 */
	public static String bbc(String params){
		// Drops the last two characters (the old checksum) and strips spaces. It then maps each
		// character pair to a byte through the lookup string's indexOf and XORs all the bytes. The
		// result is appended to the unstripped text as two uppercase hex digits. For example, 0x12
		// and 0x34 give 0x26, so "26" is appended, and 0x05 is padded to "05".
		String old=params.substring(0,params.length()-2);
		params=params.substring(0,params.length()-2);
		params = params.replace(" ", "");
		char[] hexChars = params.toCharArray(); // 把字符串转换成字符数组
		byte[] bytes = new byte[params.length() / 2]; // 每两个字符是一个字节，所以字节数组长度是字符串长度除以2
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) ("".indexOf(hexChars[i * 2]) * 16 + ""
					.indexOf(hexChars[i * 2 + 1]));
			bytes[i] = (byte) (bytes[i] & 0xff);
		}

		byte[] rel = new byte[1];

		for (int i = 0; i < bytes.length; i++) {
			rel[0] = (byte) (rel[0] ^ bytes[i]);
		}
		String last=old;
		String hex = Integer.toHexString(rel[0] & 0xFF);
		if (hex.length() == 1) {
			hex = '0' + hex;
		}
		last = last + hex.toUpperCase()  ;
		return last;
	}



	/**
	 * 查询指令处理方法。
	 * @param cmd
	 * @return
	 */
	public static String timec(String cmd){
		//替换 登录时间
		Date date = new Date();
		// Takes six two-character decimal fields from the formatted date and converts each to two
		// hex digits. For example, "45" becomes "2D" and "09" stays "09". dateText must have at
		// least 12 characters.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("");
		String dateText =simpleDateFormat.format(date);
		System.out.println(dateText);
		String[] asciiTime = new String[6];
		String[] dataTime = new String[6];

		String lastTime = "";
		for (int i = 0; i < dataTime.length; i++) {
			dataTime[i] = dateText.substring(i * 2, i * 2 + 2);
			int hex = Integer.parseInt(dataTime[i]);
			if(hex >= 0 && hex <16){
				asciiTime[i] = "0" + Integer.toHexString(hex);
			}
			else{
				asciiTime[i] = Integer.toHexString(hex);
			}
			lastTime = lastTime + asciiTime[i];
		}
		// The 12 hex characters replace characters 48-59, that is frame bytes 24-29. cmd must be
		// at least 60 characters long.
		return cmd.substring(0, 48) + lastTime.toUpperCase() + cmd.substring(60);
	}


	/**
	 * 把 16进制字符串 变成 byte[]
	 * @param hexString
	 * @return
	 */
	public static byte[] hexString2Bytes(String hexString) {
		// Combines each pair of characters into one byte. An odd trailing character is ignored.
		byte[] ret = new byte[hexString.length() / 2];
		byte[] tmp = hexString.getBytes();
		for (int i = 0; i < ret.length; i++) {
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	private static byte uniteBytes(byte src0, byte src1) {
		// Byte.decode parses the prefixed character and throws NumberFormatException if it cannot.
		// The first value is shifted into the high nibble and ORed with the second.
		byte b0 = Byte.decode("" + new String(new byte[] { src0 })).byteValue();
		b0 = (byte) (b0 << 4);
		byte b1 = Byte.decode("" + new String(new byte[] { src1 })).byteValue();
		byte ret = (byte) (b0 | b1);
		return ret;
	}


}
