/*
 * Holds the latest live status of one battery pack. It covers connection, GPS position and times,
 * pack current and voltage, charge level, extremes of cell voltage and temperature, alarm data,
 * rental times, speed and mileage. One shared instance lives in a static field. getInstance
 * creates an empty one on first use, getBatteryCurrent reads it without creating one, and
 * setBatteryCurrent replaces it, so every reader sees whichever object was stored last. Fields are
 * plain mutable values with no validation, and the per-cell and alarm lists are kept as raw
 * strings.
 */
package com.valrevia.PMTAndroid.entity;

public class BatteryCurrent {
    // 共享的当前电池状态实例
    private static BatteryCurrent batteryCurrent;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards; if
     * setBatteryCurrent(null) ran in between, the next call creates a fresh instance with every
     * field at its default.
     */
    public static BatteryCurrent getInstance() {
        if (batteryCurrent == null) {
            batteryCurrent = new BatteryCurrent();
        }
        return batteryCurrent;
    }

    /**
     * Returns the stored instance without creating one, so it yields null until getInstance or
     * setBatteryCurrent has stored an object.
     */
    public static BatteryCurrent getBatteryCurrent() {
        return batteryCurrent;
    }

    /**
     * Replaces the shared instance for all later callers; an object handed out earlier by
     * getInstance keeps its values but is no longer the shared one.
     */
    public static void setBatteryCurrent(BatteryCurrent batteryCurrent) {
        BatteryCurrent.batteryCurrent = batteryCurrent;
    }

    /**
     * All fields from here on belong to each instance; only the static field above is shared.
     */
    private int b_id;
    private int connected_state;   //电池连接状态
    /**
     * Both timestamps are raw strings, so measuring how old a fix is relative to server_time needs
     * parsing first.
     */
    private String gps_time;  // 定位时间
    private String server_time; //收到定位包的时间
    /**
     * current and voltage are floats, while soc and the other charge levels are ints, so those
     * levels hold whole numbers only.
     */
    private float current; //电池组当前电流
    private float voltage; //电池组当前电压
    private int soc;   //soc
    private int selfsulfullval; //充满电池SOC
    private int selfsulremainingval; //停车剩余电量SOC
    private int heatingstate; //加热状态
    private String self_num;

    private int lockstate; //电池锁状态
    private int positionstate; //电池定位状态
    /**
     * Coordinates are primitive doubles, so an unset position reads as 0.0, 0.0 rather than as
     * missing.
     */
    private double enlon; //经度
    private double enlat;//纬度
    /**
     * The per-cell readings arrive as one string each; this class neither splits nor parses them,
     * so their format is whatever the setter received.
     */
    private String svoltlist; //单体电压
    private String stemplist; //温度列表

    /**
     * The extremes are stored as separate number/value pairs and are not computed from svoltlist
     * or stemplist, so they match the lists only if the caller sets them consistently.
     */
    private int maxvoltbattsingle;  //最大电压单体编号
    private float maxvoltbattsingval;//最大单体电池电压值
    private int minvoltbattsingle; //最小电压单体编号
    private float minvoltbattsingval;//最小单体电池电压值
    /**
     * Temperatures are ints, while the cell voltage extremes above are floats.
     */
    private int maxtempprobno;  //最高温度单体编号
    private int maxtempval; //最高温度值
    private int mintempprobno; //最⼩温度单体编号
    private int mintempval; //最低温度值
    /**
     * Raw alarm grade; alarmsign keeps the alarm list as an unparsed string.
     */
    private int maxalarmgrade; //报警等级
    private String alarmsign; //报警列表

    /**
     * Rental start and return times, again stored as raw strings.
     */
    private String start_time; //开始时间
    private String end_time; //归还时间
    private int state; //状态
    private String b_num;
    private int soctimes;
    /**
     * b_state, state and connected_state are three independent ints; setting one never changes
     * another.
     */
    private int b_state; //电池状态
    private int speed;  //车速
    /**
     * Mileage is a double and speed an int, so only mileage keeps fractional values.
     */
    private double mileage; //里程


    public int getSelfsulfullval() {
        return selfsulfullval;
    }

    public void setSelfsulfullval(int selfsulfullval) {
        this.selfsulfullval = selfsulfullval;
    }

    public int getSelfsulremainingval() {
        return selfsulremainingval;
    }

    public void setSelfsulremainingval(int selfsulremainingval) {
        this.selfsulremainingval = selfsulremainingval;
    }

    public int getHeatingstate() {
        return heatingstate;
    }

    public void setHeatingstate(int heatingstate) {
        this.heatingstate = heatingstate;
    }

    public String getSelf_num() {
        return self_num;
    }

    public void setSelf_num(String self_num) {
        this.self_num = self_num;
    }

    public int getB_id() {
        return b_id;
    }

    public void setB_id(int b_id) {
        this.b_id = b_id;
    }

    public String getGps_time() {
        return gps_time;
    }

    public void setGps_time(String gps_time) {
        this.gps_time = gps_time;
    }

    public String getServer_time() {
        return server_time;
    }

    public void setServer_time(String server_time) {
        this.server_time = server_time;
    }

    public float getCurrent() {
        return current;
    }

    public void setCurrent(float current) {
        this.current = current;
    }

    public float getVoltage() {
        return voltage;
    }

    public void setVoltage(float voltage) {
        this.voltage = voltage;
    }

    public int getSoc() {
        return soc;
    }

    /**
     * Any int is accepted; no 0–100 limit is applied to the charge level.
     */
    public void setSoc(int soc) {
        this.soc = soc;
    }


    public int getPositionstate() {
        return positionstate;
    }

    public void setPositionstate(int positionstate) {
        this.positionstate = positionstate;
    }

    public double getEnlon() {
        return enlon;
    }

    public void setEnlon(double enlon) {
        this.enlon = enlon;
    }

    public double getEnlat() {
        return enlat;
    }

    public void setEnlat(double enlat) {
        this.enlat = enlat;
    }

    public String getSvoltlist() {
        return svoltlist;
    }

    public void setSvoltlist(String svoltlist) {
        this.svoltlist = svoltlist;
    }




    public int getMaxvoltbattsingle() {
        return maxvoltbattsingle;
    }

    public void setMaxvoltbattsingle(int maxvoltbattsingle) {
        this.maxvoltbattsingle = maxvoltbattsingle;
    }

    public float getMaxvoltbattsingval() {
        return maxvoltbattsingval;
    }

    public void setMaxvoltbattsingval(float maxvoltbattsingval) {
        this.maxvoltbattsingval = maxvoltbattsingval;
    }

    public int getMinvoltbattsingle() {
        return minvoltbattsingle;
    }

    public void setMinvoltbattsingle(int minvoltbattsingle) {
        this.minvoltbattsingle = minvoltbattsingle;
    }

    public float getMinvoltbattsingval() {
        return minvoltbattsingval;
    }

    public void setMinvoltbattsingval(float minvoltbattsingval) {
        this.minvoltbattsingval = minvoltbattsingval;
    }

    public int getMaxtempprobno() {
        return maxtempprobno;
    }

    public void setMaxtempprobno(int maxtempprobno) {
        this.maxtempprobno = maxtempprobno;
    }

    public int getMaxtempval() {
        return maxtempval;
    }

    public void setMaxtempval(int maxtempval) {
        this.maxtempval = maxtempval;
    }

    public int getMintempprobno() {
        return mintempprobno;
    }

    public void setMintempprobno(int mintempprobno) {
        this.mintempprobno = mintempprobno;
    }

    public int getMintempval() {
        return mintempval;
    }

    public void setMintempval(int mintempval) {
        this.mintempval = mintempval;
    }

    public int getMaxalarmgrade() {
        return maxalarmgrade;
    }

    public void setMaxalarmgrade(int maxalarmgrade) {
        this.maxalarmgrade = maxalarmgrade;
    }

    public String getAlarmsign() {
        return alarmsign;
    }

    public void setAlarmsign(String alarmsign) {
        this.alarmsign = alarmsign;
    }

    public String getStemplist() {
        return stemplist;
    }

    public void setStemplist(String stemplist) {
        this.stemplist = stemplist;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    /**
     * Connection state as a raw int; no values are defined here.
     */
    public int getConnected_state() {
        return connected_state;
    }

    public void setConnected_state(int connected_state) {
        this.connected_state = connected_state;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getB_num() {
        return b_num;
    }

    public void setB_num(String b_num) {
        this.b_num = b_num;
    }

    public int getSoctimes() {
        return soctimes;
    }

    public void setSoctimes(int soctimes) {
        this.soctimes = soctimes;
    }

    public int getB_state() {
        return b_state;
    }

    public void setB_state(int b_state) {
        this.b_state = b_state;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public double getMileage() {
        return mileage;
    }

    public void setMileage(double mileage) {
        this.mileage = mileage;
    }

    public int getLockstate() {
        return lockstate;
    }

    /**
     * Lock state is stored as given; the class defines no meaning for its values.
     */
    public void setLockstate(int lockstate) {
        this.lockstate = lockstate;
    }

    @Override
    public String toString() {
        // Lists fields as name=value pairs in an order that differs from the declarations:
        // lockstate follows soc and self_num comes last. selfsulfullval, selfsulremainingval and
        // heatingstate do not appear, so log output built from this string won't show them.
        return "BatteryCurrent{" +
                "b_id=" + b_id +
                ", connected_state=" + connected_state +
                ", gps_time='" + gps_time + '\'' +
                ", server_time='" + server_time + '\'' +
                ", current=" + current +
                ", voltage=" + voltage +
                ", soc=" + soc +
                ", lockstate=" + lockstate +
                ", positionstate=" + positionstate +
                ", enlon=" + enlon +
                ", enlat=" + enlat +
                ", svoltlist='" + svoltlist + '\'' +
                ", stemplist='" + stemplist + '\'' +
                ", maxvoltbattsingle=" + maxvoltbattsingle +
                ", maxvoltbattsingval=" + maxvoltbattsingval +
                ", minvoltbattsingle=" + minvoltbattsingle +
                ", minvoltbattsingval=" + minvoltbattsingval +
                ", maxtempprobno=" + maxtempprobno +
                ", maxtempval=" + maxtempval +
                ", mintempprobno=" + mintempprobno +
                ", mintempval=" + mintempval +
                ", maxalarmgrade=" + maxalarmgrade +
                ", alarmsign='" + alarmsign + '\'' +
                ", start_time='" + start_time + '\'' +
                ", end_time='" + end_time + '\'' +
                ", state=" + state +
                ", b_num='" + b_num + '\'' +
                ", soctimes=" + soctimes +
                ", b_state=" + b_state +
                ", speed=" + speed +
                ", mileage=" + mileage +
                ", self_num='" + self_num + '\'' +
                '}';
    }

}
