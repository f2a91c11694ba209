/*
 * Keeps one BLE link to a battery device and turns its notifications into screen updates and MQTT
 * messages. On connect it asks for high priority and an MTU of 200, then discovers services,
 * records characteristic UUIDs by property and enables notifications. Each notification is
 * hex-encoded and routed by prefix: a query frame gets a built reply, a lock frame goes to the
 * handler, and a header frame starts a report that later frames extend until its length field is
 * met. A complete report is parsed by tag and posted to handler for the Battery_info views, and is
 * also forwarded through MqttUtil with a fresh time and check code. Outgoing hex passes through
 * writeData, which queues segments of at most 400 bytes and writes one at a time, each next one
 * from onCharacteristicWrite.
 */
package com.valrevia.PMTAndroid.newBluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.amap.api.location.DPoint;
import com.valrevia.PMTAndroid.activity.Battery_info;
import com.valrevia.PMTAndroid.basic.BatteryTime;
import com.valrevia.PMTAndroid.basic.MyActivityManager;
import com.valrevia.PMTAndroid.entity.BatteryCurrent;
import com.valrevia.PMTAndroid.entity.LocateInfo;
import com.valrevia.PMTAndroid.message.VibratorUtil;
import com.valrevia.PMTAndroid.util.GCJ02_WGS84Utils;
import com.valrevia.PMTAndroid.util.HexUtil;
import com.valrevia.PMTAndroid.util.MqttUtil;
import com.valrevia.PMTAndroid.util.YunsuanDouble;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * All state is static, so the class serves one connection at a time and every callback and caller
 * shares the same buffers and flags.
 */
public class BlueViewConnect {

    private static String TAG = "info";

    /**
     * The write pair is set by initServiceAndChara and read by writeData, so writeData needs a
     * finished service discovery first.
     */
    private static UUID write_UUID_service;//可写服务
    private static UUID write_UUID_chara;//可写特征

    private static UUID read_UUID_service;//可读服务
    private static UUID read_UUID_chara;//可读特征

    private static UUID notify_UUID_service;//通知服务
    private static UUID notify_UUID_chara;//通知特征

    private static UUID indicate_UUID_service;//要求反馈服务
    private static UUID indicate_UUID_chara;//要求反馈特征

    /**
     * These handles are read by the callbacks and by writeData but never assigned in this class,
     * so the code that connects must set mBluetoothGatt before any callback arrives.
     */
    public static BluetoothAdapter mBluetoothAdapter = null;
    public static BluetoothLeScanner mBluetoothLeScanner;
    public static BluetoothGatt mBluetoothGatt = null;
    //待写入的分段，队首为正在写的一段，写完(onCharacteristicWrite)后再写下一段
    private static final LinkedList<byte[]> writeQueue = new LinkedList<>();

    /**
     * Values of Message.what that handler switches on.
     */
    private static final int SET_VIEW = 1;
    private static final int SHOW_WARNING = 2;
    private static final int DISCONNECT = 3;
    private static final int SHOW_SUO = 4;
    /**
     * Hex text of the report being put together: a header frame replaces it and each continuation
     * frame is appended to it.
     */
    public static String baowenTop = "";

    /**
     * Cell voltages in volts from the latest 0x08 segment; it is cleared only when that segment
     * reports a nonzero cell count, so a count of 0 keeps the old values.
     */
    public static List voltlist = new ArrayList();

    /**
     * Counts reports that carried at least one alarm; the warning popup is posted only when it
     * reaches 1, and it is never reset in this class.
     */
    private static int baojing_count=0;

    private static SharedPreferences preferences;

    /**
     * phone holds the stored account and is read again on each service discovery; querybaowen
     * holds a reply that is written at the end of the same notification and then cleared.
     */
    private static String phone="";
    private static String querybaowen="";

    /**
     * Alarm texts from the latest 0x07 segment; SHOW_WARNING is posted with this same list object,
     * not a copy.
     */
    private static List<String>bz_list=new ArrayList<>();
   private static int count=1;

   /**
    * True once baowenTop holds a whole report; set to false again at the end of every notification
    * so that a report is parsed and forwarded only once.
    */
   private static boolean isEnd;
    /**
     * Byte offset in the report of the first byte after the 0x05 tag, used to splice coordinates
     * in; 0 means no location segment has been seen yet.
     */
    private static long local_dex=0;

   /**
    * When false, received frames are not published to MQTT.
    */
   public static boolean isswitch=true;

   public static boolean islocation=false;

   /**
    * Coordinates are taken as GCJ-02 and converted to WGS-84 before forwarding; if either one is
    * 0, the report is forwarded without location.
    */
   public static double lon=0;
    public static double lat=0;

    private static DPoint dPoint=new DPoint();


    /**
     * Built with the no-argument constructor, so it uses the Looper of the thread that runs the
     * static initializer, and all view updates happen on that thread.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SET_VIEW:

                    // Shows the SOC on the gauge and keeps it with a timestamp in BatteryTime; the
                    // range estimate is SOC times 1.2 cut to an int, for example SOC 75 gives 90
                    // km.
                    BatteryCurrent batteryCurrent=(BatteryCurrent)msg.obj;
                    if(batteryCurrent!=null){

                     if(Battery_info.clockView2!=null){

                         BatteryTime.SOC=batteryCurrent.getSoc();
                         Battery_info.clockView2.setNum(Float.parseFloat("" + batteryCurrent.getSoc()));
                     }




                     if(Battery_info.text_xuhang!=null){

                         Battery_info.text_xuhang.setText((int)(batteryCurrent.getSoc()*1.2)+"公里  (注:此值仅供参考)");
                     }

                     if(Battery_info.text_battery_state!=null){

                         Battery_info.text_battery_state.setText("");
                     }
                        if(Battery_info.text_time!=null){
                            //获取时间
                            Date date=new Date();
                            SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            String time=simpleDateFormat.format(date);

                            BatteryTime.battery_time=time;

                            Battery_info.text_time.setText(""+time);


                        }





                    }
                    break;

                case SHOW_WARNING:

                    // The popup and the 1000 ms vibration happen only when there are alarm texts
                    // and the Battery_info screen exists.
                    List list=(List)msg.obj;

                    if(list.size()!=0){

                        if(Battery_info.battery_info!=null){

                            VibratorUtil.Vibrate(MyActivityManager.getInstance().getCurrentActivity(), 1000); //震动1000毫秒,第二个参数为震动时间。
                            Battery_info.showPopupWindow(list);

                        }

                    }

                    break;

                case DISCONNECT:
                    // Clears the shared SOC and time so that other screens show no stale values
                    // after the link drops.
                    BatteryTime.SOC=0;
                    BatteryTime.battery_time="";

                    if(BlueViewActivity.tv_cur_con_state!=null){
                        BlueViewActivity.tv_cur_con_state.setText("");
                    }

                    if(Battery_info.clockView2!=null){
                        Battery_info.clockView2.setNum(Float.parseFloat("" + 0));

                    }

                    if(Battery_info.text_xuhang!=null){
                        Battery_info.text_xuhang.setText("");
                    }

                    if(Battery_info.text_battery_state!=null){
                        Battery_info.text_battery_state.setText("蓝牙连接断开");
                        }


                    Toast t = Toast.makeText(MyActivityManager.getInstance().getCurrentActivity(),"蓝牙连接已断开", Toast.LENGTH_LONG);
                    t.setGravity(Gravity.CENTER, 0, 0);
                    t.show();
                    break;


                case SHOW_SUO:

                    // The lock frame is published before it is parsed, and both run on the handler
                    // thread rather than the Bluetooth callback thread.
                    String msg_suo=(String)msg.obj;
                    if(MqttUtil.isConnectSuccess&&isswitch) {
                        MqttUtil.publish(msg_suo);
                    }
                    if (msg_suo != null) {
                        parselock(msg_suo);
                    }
                    break;


                default:
                    break;
            }
        }
    };


    public static BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        // Shows the String in msg.obj as a short toast on the current activity.
        public Handler mHandlerLog = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                Toast.makeText(MyActivityManager.getInstance().getCurrentActivity(), (String)msg.obj, Toast.LENGTH_SHORT).show();

            }
        };

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            Log.d("info", "newState==========" + newState);

            // After this branch comes requestMtu, and on success onMtuChanged calls
            // discoverServices again, so discovery can be asked for twice on one connection.
            if (newState == BluetoothGatt.STATE_CONNECTED) {
                Log.d("Bluetooth", "");
                //新连接：之前连接上未写完的分段不会再有回调
                synchronized (BlueViewConnect.class) {
                    // The queue is cleared under the same class lock that writeData and
                    // onCharacteristicWrite use, so a stale head segment cannot block the first
                    // write of the new link.
                    writeQueue.clear();
                }
                try {
                    //requestConnectionPriority参数说明：高优先级（提高手机查找周围蓝牙设备的间隔，提高与蓝牙设备的数据传输交互间隔） 、平衡优化、低功耗 三种类型
                    mBluetoothGatt.requestConnectionPriority(BluetoothGatt.CONNECTION_PRIORITY_HIGH);
                    mBluetoothGatt.requestMtu(200);
                    Log.d("info", mBluetoothGatt.discoverServices() + "=========");
                } catch (Exception e) {
                    Log.e("tag", "dlfaldfo", e);
                }
                Log.d("Bluetooth", "");

            } else if (newState == BluetoothGatt.STATE_DISCONNECTED) {

                // On disconnect the GATT object is closed here, and the UI reset is posted as
                // DISCONNECT.
                islocation=false;
                gatt.close();

                    Message msg = new Message();
                    msg.what = DISCONNECT;
                    handler.sendMessage(msg);             //提示连接状态变化的handler

            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // The account is read again on each discovery, so a reply built later carries whatever
            // account is stored at that moment.
            preferences= PreferenceManager.getDefaultSharedPreferences(MyActivityManager.getInstance().getCurrentActivity());
            phone=preferences.getString("account","");

            if (status == BluetoothGatt.GATT_SUCCESS) {

                // Must run before the first writeData call, since it sets the write service and
                // characteristic that writeData looks up.
                initServiceAndChara();

                BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(""));
                BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(""));
                if (characteristic != null){
                    // Turning on local notification is not enough by itself, so each descriptor of
                    // the characteristic is also written with ENABLE_NOTIFICATION_VALUE for the
                    // device to start sending.
                    mBluetoothGatt.setCharacteristicNotification(characteristic, true);
                    Log.d ("info", "");

                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                    for (BluetoothGattDescriptor descriptor :descriptors) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        mBluetoothGatt.writeDescriptor(descriptor);
                    }

                }
                service.getCharacteristic(UUID.fromString(""));
            } else {
                Log.d("Bluetooth", "onServicesDiscovered received: " + status);
            }
        }

        // Reads one fixed characteristic; the result only shows up as log output in
        // onCharacteristicRead.
        private void readData() {
            BluetoothGattService service = mBluetoothGatt.getService(UUID.fromString(""));
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(""));

            mBluetoothGatt.readCharacteristic(characteristic);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            super.onMtuChanged(gatt, mtu, status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                // Service discovery is started once the MTU is agreed, so the larger packets are
                // in place before notifications begin.
                gatt.discoverServices();
            } else {
                Log.d("Bluetooth", "");
            }

        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d("Bluetooth", "" + characteristic.toString());
                Log.d("Bluetooth", "" + characteristic.describeContents());
                Log.d("Bluetooth", "" + characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d("Bluetooth", "onDescriptorWrite" + "onDescriptorWrite = " + status + ", descriptor =" + characteristic.getUuid().toString());
            synchronized (BlueViewConnect.class) {
                // The finished head segment is removed, and the next one, if any, is written with
                // the same characteristic; this callback drives the rest of a segmented writeData.
                writeQueue.poll();
                if (!writeQueue.isEmpty()) writeHead(characteristic);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {

            // Any notification counts as proof that the link is up, so the activity is told to
            // refresh its connection state.
            if(BlueViewActivity.tv_cur_con_state!=null){
                Message msg = Message.obtain();
                msg.what = BlueViewActivity.CONNECT_STATE;
                BlueViewActivity.handler.sendMessage(msg);
                Log.d("info", "");

            }



            //接收到数据，进行解析

            byte[] value = characteristic.getValue();

           // Later steps treat this text as two hex characters per byte, so hex index 2n is byte
           // n.
           String info=byteToString(value);



            if(info.startsWith("")){

                Log.d("test",""+info);
                StringBuffer buffer=new StringBuffer();

                if(phone!=""){
                    // Each digit of the account becomes "0" plus that digit, while other
                    // characters are copied; for example 138 becomes 010308.
                    for (int i = 0; i < phone.length(); i++) {
                        //获取每一位字符
                        String ch =  String.valueOf(phone.charAt(i));
                        if (TextUtils.isDigitsOnly(ch)) {
                            buffer.append("0"+ch);
                        }else{
                            buffer.append(ch);
                        }
                    }
                }

                // The reply keeps the first 3 bytes, sets byte 3 to 01 and the length field in hex
                // characters 44 to 48 to 0014, appends the encoded account before the last two
                // characters, then gets a new time from timec and a new check code from bbc.
                querybaowen= bbc(timec(info.substring(0, 6) + "01" + info.substring(8, 44) + "0014"+info.substring(48, info.length() - 5)+""+buffer.toString()+info.substring(info.length()-2)));

           Log.d("info","拼接后的01报文："+querybaowen);

               if(MqttUtil.isConnectSuccess&&isswitch) {
                   // The raw query frame is forwarded as it came in, while the built reply goes
                   // back to the device at the end of this callback.
                   MqttUtil.publish(info);
               }

            }else if(info.startsWith("")){

                // Lock frames go to handler, which publishes and parses them there.
                Message msg=new Message();
                msg.what=SHOW_SUO;
                msg.obj=info;
                handler.sendMessage(msg);

                Log.d("info","收到的锁车报文："+info);

            } else if(info.startsWith("")){


                islocation=true;

                // The 2-byte length field in hex characters 44 to 48 gives the data length; a
                // whole report is 25 bytes plus that, so 0x0064 needs 125 bytes, and a shorter
                // frame waits for more.
                int count=Integer.valueOf(info.substring(44,48),16);
                if(value.length<25+count){

                    Log.d("info",""+isEnd);

                    isEnd=false;

                }else{


                    Log.d("info",""+isEnd);

                    isEnd=true;
                }




                // A header frame drops any part-built report and starts a new one.
                baowenTop=info;

                Log.d("info",""+info);

            }else{
                // Continuation frames are appended, and the same rule is checked in hex
                // characters: a length of 0x0064 needs 250 characters in total.
                baowenTop=baowenTop+info;

                Log.d("info","拼接的02报文："+baowenTop);

                //收齐长度字段所示的字节数才是整条报文
                isEnd=baowenTop.length()>=(25+Integer.valueOf(baowenTop.substring(44,48),16))*2;
            }





            if(value!=null&&value.length>0){

                Log.d("info",""+isEnd);

                // Parsing runs before the reply write and the MQTT forward, so local_dex already
                // points into this report when the frame is spliced below.
                if(isEnd){

                    isEnd=true;



                    parsebaowen(baowenTop);

                }



                // The reply built from a query frame is sent only here, after the frame has been
                // handled, and is cleared so it is sent once.
                if(querybaowen!=""){

                     writeData(querybaowen);

                    querybaowen="";
                }




                //发送报文

                Log.d("info","判断isend==="+isEnd);

                if(MqttUtil.isConnectSuccess) {

                    Log.d("info",""+isEnd);
                    if (isEnd&&isswitch) {

                        if(lon!=0&&lat!=0){

                        try{
                            // Both coordinates are multiplied by 1,000,000 and cut to an int, so
                            // 22.5 becomes 22500000.
                            LocateInfo wgs84=GCJ02_WGS84Utils.gcj02_To_Wgs84(lat,lon);
                        //经度
                        String lonText=String.format("",(int)(wgs84.getLongitude()*1000000));
                        //纬度
                        String latText=String.format("",(int)(wgs84.getLatitude()*1000000));

                        // A 7-character result gets a leading 0, so that "00" plus both texts fill
                        // the 18 hex characters (9 bytes) of the location fields they replace.
                        if(lonText.length()==7){
                            lonText="0"+lonText;
                            }

                            if(latText.length()==7){

                                latText="0"+latText;

                            }
                            Log.d("转发经纬度3=======："+lonText,latText);


                        // Without a recorded location offset nothing is forwarded in this branch.
                        if(local_dex!=0){


                        // Replaces hex characters from local_dex*2 up to local_dex*2+18 with the
                        // new location, then renews the time and the check code before publishing.
                        String frame=baowenTop.substring(0,(int)local_dex*2)+"00"+lonText+latText+""+baowenTop.substring((int)local_dex*2+18);
                        Log.d("info",""+frame);
                            MqttUtil.publish(bbc(timec(frame)));
                          isEnd=false;
                        }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        }else{

                            //不带定位报文
                            String frame=baowenTop.substring(0,(int)local_dex*2)+""+baowenTop.substring((int)local_dex*2+18);
                            MqttUtil.publish(bbc(timec(frame)));
                             isEnd=false;
                        }

                    }

                }

                //整条报文已处理，其他报文不再重复解析、转发
                isEnd=false;
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor
                descriptor, int status) {
            Log.d("Bluetooth", "--------onDescriptorWrite-----" + "status:" + status);
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            Log.d("Bluetooth", "--------onReadRemoteRssi-----" + rssi);
        }

    };

    /**
     * 向写特征写入报文，超过400字节时分段发送；各段排队，上一段写完后再写下一段
     * @param data
     */
    public static synchronized void writeData(String data) {
        BluetoothGattService service = mBluetoothGatt.getService(write_UUID_service);
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(write_UUID_chara);
        byte[] value = HexUtil.hexStringToBytes(data);
        // Checked before adding: a write is started only when none is in flight, and otherwise the
        // onCharacteristicWrite chain picks up the new segments.
        boolean idle=writeQueue.isEmpty();
        if(value.length>400){

            Log.e(TAG, "writeData: " +"length="+ value.length);

            //超过400个字节就分段发送

            int dataLength=value.length;
            int needSendtime=dataLength%400!=0?dataLength/400+1:dataLength/400;

            for(int k=0;k<needSendtime;k++){

                byte[]send=null;

                // Only the last segment can be shorter than 400 bytes; an exact multiple such as
                // 800 gives two full segments.
                if(k==needSendtime-1){
                    send=new byte[dataLength-k*400];
                    System.arraycopy(value, k*400, send, 0, dataLength-k*400);
                }else{

                    send=new byte[400];
                    System.arraycopy(value, k*400, send, 0,  400);
                }

                writeQueue.add(send);

            }

        }else{

            Log.d("info",""+byteToString(value));

            writeQueue.add(value);

        }
        if(idle){
            writeHead(characteristic);
        }


    }

    //写入队首的一段；协议栈拒绝的写入不会有回调，队列随之丢弃
    private static void writeHead(BluetoothGattCharacteristic characteristic) {
        characteristic.setValue(writeQueue.peek());
        if(!mBluetoothGatt.writeCharacteristic(characteristic)){
            writeQueue.clear();
        }
    }

    /**
     * Scans every characteristic of every service; a later match for the same property replaces an
     * earlier one, a write-without-response characteristic also fills the write slot, and one
     * characteristic can fill several slots.
     */
    private static void initServiceAndChara() {
        List<BluetoothGattService> services = mBluetoothGatt.getServices();
        for (BluetoothGattService bluetoothGattService : services) {
            List<BluetoothGattCharacteristic> characteristics = bluetoothGattService.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                int charaProp = characteristic.getProperties();
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
                    read_UUID_chara = characteristic.getUuid();
                    read_UUID_service = bluetoothGattService.getUuid();
                    Log.e(TAG, "read_chara=" + read_UUID_chara + "----read_service=" + read_UUID_service);
                }
                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                    write_UUID_chara = characteristic.getUuid();
                    write_UUID_service = bluetoothGattService.getUuid();
                    Log.e(TAG, "write_chara=" + write_UUID_chara + "----write_service=" + write_UUID_service);
                }

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    write_UUID_chara = characteristic.getUuid();
                    write_UUID_service = bluetoothGattService.getUuid();
                    Log.e(TAG, "write_chara=" + write_UUID_chara + "----write_service=" + write_UUID_service);
                }

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                    notify_UUID_chara = characteristic.getUuid();
                    notify_UUID_service = bluetoothGattService.getUuid();
                    Log.e(TAG, "notify_chara=" + notify_UUID_chara + "----notify_service=" + notify_UUID_service);
                }

                if ((charaProp & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
                    indicate_UUID_chara = characteristic.getUuid();
                    indicate_UUID_service = bluetoothGattService.getUuid();
                    Log.e(TAG, "indicate_chara=" + indicate_UUID_chara + "----indicate_service=" + indicate_UUID_service);
                }
            }
        }
    }


    /**
     * Reads tagged segments from byte 30, just after the time field that timec rewrites in bytes
     * 24 to 29. The loop stops with one byte left over, which leaves the final check byte unread.
     * A segment that runs past the end makes ByteBuffer throw BufferUnderflowException.
     */
    private static void parsebaowen(String baowen){

   Log.d ("info","");

        ByteBuffer byteBuffer = ByteBuffer.wrap(hexString2Bytes(baowen));
        int offset=30;
        byteBuffer.position(offset);
        BatteryCurrent batteryCurrent=new BatteryCurrent ();

        while (byteBuffer.remaining ()>1){
            // Each branch must consume exactly its segment's length, because the next byte read is
            // taken as the next tag; an unknown tag consumes only the tag byte itself.
            byte tag = byteBuffer.get ();

            if(tag==0x06){

                // 跳过该数据段的字段
                int volt_length=byteBuffer.get ()&0xff;
                short msg_info1=byteBuffer.getShort ();
                int msg_info2=byteBuffer.get ()&0xff;
                short temp_length=byteBuffer.getShort ();
                byte info1=byteBuffer.get ();
                byte info2=byteBuffer.get ();
                byte info3=byteBuffer.get ();
                byte info4=byteBuffer.get ();


            }


           else if(tag==0x08){


                // Raw 500 gives 50.0 V; current has an offset of 10000, so 10250 gives 25.0 A and
                // 9900 gives -10.0 A.
                float voltage=(byteBuffer.getShort()&0xffff) * 0.1f;//电压 uint16 0.1V，偏移量0
                float current=((byteBuffer.getShort()&0xffff) -10000) * 0.1f ;//电流 uint16 0.1A，偏移量10000
                batteryCurrent.setVoltage(voltage);
                batteryCurrent.setCurrent(current);

                int soc=byteBuffer.get()&0xff;//uint8 %
                batteryCurrent.setSoc(soc);
                    //获取电压上报数目
                    int volt_num=byteBuffer.get()&0xff;
                        if(volt_num!=0){
                            //上报了每个电压的值
                            voltlist.clear ();

                            for (int k=0;k<volt_num;k++){
                                // Each cell value is read as unsigned and scaled by 0.001, so 3300
                                // gives 3.3 V.
                                short info=byteBuffer.getShort ();

                                double volt=YunsuanDouble. mul (info&0xffff,0.001);//@MULTI=0.001
                                voltlist.add ((float) volt);
                                Log.d("info",""+volt);
                            }
                        }

                    // These two bytes are read only to keep the buffer in step; the shown range
                    // comes from SOC in the handler.
                    int xuhang_info=byteBuffer.getShort()&0xffff;

                    Message msg = new Message();

                    msg.what = SET_VIEW;
                    msg.obj = batteryCurrent;//电池数据传回handler处理
                    handler.sendMessage(msg);
                Log.d("info","volt_num:"+volt_num);

                Log.d("info","volt_num:"+batteryCurrent.toString());

            }
            else if(tag==0x09){

                // A count byte followed by that many bytes, all skipped.
                int temp_num=byteBuffer.get()&0xff;

                if(temp_num!=0){

                    for (int m=0;m<temp_num;m++){

                       int tem_info=byteBuffer.get()&0xff;

                    }
                }
                Log.d("info","09======"+temp_num);

            }
            else if(tag==0x0A){
                // Two counted lists in a row, each a count byte then that many one-byte entries.
                int fadianqi_num=byteBuffer.get ()&0xFF;
                if(fadianqi_num>0){

                    for(int i=0;i<fadianqi_num;i++){

                          int xuhao =byteBuffer.get()&0xFF;

                    }

                }

                int ws_num=byteBuffer.get()&0xff;

                  if(ws_num>0){

                      for(int j=0;j<ws_num;j++){

                          int js_value=byteBuffer.get()&0xFF;

                      }


                  }


            }

            else if(tag==0x30){

                // Three single bytes and a 4-byte int come before the lock fault byte.
                int label=byteBuffer.get ();

                int last_one=byteBuffer.get ();

                int xinhao=byteBuffer.get ();

               double shuangbiangzhi=byteBuffer.getInt ()*1.0;

                if(shuangbiangzhi<0){
                    Math.abs(shuangbiangzhi);
                }

                  // Only the values 0 and 1 are passed on as LOCK_STATE, and only while the lock
                  // view exists.
                  int suocheguzhang= byteBuffer.get ()&0xff ;

                if(Battery_info.suo!=null){

                    Message msg= Message.obtain();
                    msg.what=Battery_info.LOCK_STATE;
                    if(suocheguzhang==0){
                        msg.obj=0;

                        Battery_info.handlers.sendMessage(msg);
                    }else if(suocheguzhang==1){
                        msg.obj=1;

                        Battery_info.handlers.sendMessage(msg);
                    }



                }

            }

            else if(tag==0x05){
                // 定位信息，记录其位置以便替换经纬度

                local_dex=byteBuffer.position ();

                // Nine bytes are read here, which is exactly the span onCharacteristicChanged
                // replaces with the forwarded coordinates.
                int one_shou = byteBuffer.get ()&0xFF;
                int dingweixinxi=byteBuffer.getInt ();
                int to_jingdu =byteBuffer.getInt ();


                Log.d("info",""+one_shou+""+dingweixinxi+""+to_jingdu);

            }

            else if(tag==0x07){
               bz_list.clear();

                // A count byte, then two bit-mask bytes; each set bit adds one alarm text, and
                // bits 6 and 7 of the first mask are not checked.
                int fac_jingnum = byteBuffer.get ()&0xFF;
                byte bytes1 = byteBuffer.get ();  //uint8 bit mask

                StringBuilder sb = new StringBuilder();

                if ((bytes1 & 0x01) == 1) {
                    sb.append("").append("");
                    bz_list.add("");
                }
                if (((bytes1 & 0x02) >> 1) == 1) {
                    sb.append("单体一致性报警\n");
                    bz_list.add("单体一致性报警");
                }
                if (((bytes1 & 0x04) >> 2) == 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes1 & 0x08) >> 3) == 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes1 & 0x10) >> 4) == 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes1 & 0x20) >> 5) == 1) {
                    sb.append("电流过放报警\n");
                    bz_list.add("电流过放报警");
                }
                byte bytes2 = byteBuffer.get ();  //uint8 bit mask
                if ((bytes2 & 0x01) == 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes2 & 0x02) >> 1)== 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes2 & 0x04) >> 2)== 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes2 & 0x08) >> 3)== 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes2 & 0x10) >> 4)== 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes2 & 0x20) >> 5) == 1) {
                    sb.append("单体过压报警\n");

                    bz_list.add("单体过压报警");

                }
                if (((bytes2 & 0x40) >> 6) == 1) {
                    sb.append("");
                    bz_list.add("");
                }
                if (((bytes2 & 0x80) >> 7) == 1) {
                    sb.append("");

                    bz_list.add("");

                }

                //只在第一次出现告警时弹窗
                if(!sb.toString().equals("")){

                    baojing_count+=1;

                    if(baojing_count==1){

                        Message msg = new Message();
                        msg.what = SHOW_WARNING;
                        msg.obj = bz_list;
                        handler.sendMessage(msg);

                    }

                }


                Log.d("info",""+fac_jingnum);

                Log.d("info",""+sb.toString());


            }

        }


    }

    /**
     * 锁车回执报文解析
     * @param lock_info
     */
    private static void parselock(String lock_info){
        ByteBuffer byteBuffer = ByteBuffer.wrap(hexString2Bytes(lock_info));

        int offset=31;
        byteBuffer.position(offset);

         int lock_status=byteBuffer.get()&0xff;

        if(Battery_info.suo!=null){

        if(lock_status==1){

            Battery_info.suo.setText("");

            Toast t = Toast.makeText(MyActivityManager.getInstance().getCurrentActivity(),"", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();
        }

        if(lock_status==2){

            Battery_info.suo.setText("");

            Toast t = Toast.makeText(MyActivityManager.getInstance().getCurrentActivity(),"", Toast.LENGTH_LONG);
            t.setGravity(Gravity.CENTER, 0, 0);
            t.show();

        }

        }

        Log.d("info",""+lock_status);

    }


    //byte数组转换为字符串
    public static String byteToString(byte[] bytes) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            sb.append(String.format("", bytes[i]));
        }
        return sb.toString();
    }



    /*
     * 去掉16进制字符串末尾两位，并追加异或校验码
     */
    public static String  bbc(String hexString) {

        hexString=hexString.substring(0,hexString.length()-2);

        String compact = hexString.replace(" ", "");

        char[] temp = compact.toCharArray();

        int length = compact.length()/2;

        byte[] dest = new byte[length];

        String sourceTemp = "";

        for (int i=0;i<length;i++){

            int p = i*2;

            // Each character is looked up by its index in sourceTemp, and the pair is combined as
            // high times 16 plus low.
            dest[i] = ((byte)(sourceTemp.indexOf(temp[p])*16+sourceTemp.indexOf(temp[p+1])));

        }

        byte[] xor_value = new byte[1];

        for (int i=0;i<length;i++){
            xor_value[0] = (byte)(xor_value[0]^dest[i]);
        }

        String result = Integer.toHexString(xor_value[0]&0xff);
        if(result.length()==1){
            result="0"+result;
        }
        result = result.toUpperCase();

        hexString =hexString + result ;

        return hexString;

    }


    /**
     * 用当前时间替换报文中的时间字段
     * @param
     * @return
     */
    public static String timec(String hexString){

        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("");
        String date = sdf.format(now);
        System.out.println (date);

        String[] time=new String[6];
        String[] total_time=new String[6];
        String timeall="";
        for (int i=0;i<6;i++){

            // Relies on the formatted date holding at least twelve characters, read as six
            // two-digit decimal fields.
            time[i]=date.substring(i*2,i*2+2);
            int hex=Integer.parseInt(time[i]);

            if(hex>=0&&hex<16){

                total_time[i]="0"+Integer.toHexString(hex);

            }else {

                total_time[i] = Integer.toHexString(hex);
            }

            timeall+=total_time[i];

        }

        timeall=timeall.toUpperCase ();


        return hexString.substring(0,48) + timeall + hexString.substring(60);

    }


    //把16进制字符串转成字节数组
    public static byte[] hexString2Bytes(String src){
        int size = src.length();
        byte[] ret = new byte[size/2];
        byte[] tmp = src.getBytes();
        for(int i=0; i< size/2; i++){
            ret[i] = uniteBytes(tmp[ i * 2], tmp[ i*2+1]);
        }
        return ret;
    }

    private static byte uniteBytes(byte src0, byte src1){
        // Each character is decoded alone with Byte.decode as one nibble; the high one is shifted
        // left by 4 and ORed with the low one, so the characters 1 and 2 give 0x12.
        byte ret = Byte.decode("" + new String (new byte[]{src0})).byteValue();
        ret = (byte)(ret<<4);
        byte low = Byte.decode("" + new String (new byte[]{src1})).byteValue();
        ret = (byte)(ret | low);
        return ret;
    }


}
