/*
 * Keeps the logged-in account's number id, phone number, registration time and use state in one
 * shared object handed out by getInstance, with plain getters and setters and no checks.
 */
package com.valrevia.PMTAndroid.entity;

/**
 * 用户详情，主要是为了显示哪个用户进行了登陆
 * 和控制用户的一些数据
 * */

public class MyselfInfo {
    private static MyselfInfo myselfInfo;

    //电脑机的id
    private int b_id;
    //登陆进来的手机号
    private String phone_num;
    //注册时间
    private String create_time;
    //使用状态
    private String useState;

    /**
     * Lazily creates the shared instance on the first call and returns the same object afterwards,
     * so values set once stay visible to every caller.
     */
    public static MyselfInfo getInstance(){
        if(myselfInfo==null){
            myselfInfo = new MyselfInfo();
        }
        return myselfInfo;
    }

    public String getPhone_num() {
        return phone_num;
    }

    public void setPhone_num(String phone_num) {
        this.phone_num = phone_num;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getUseState() {
        return useState;
    }

    public void setUseState(String useState) {
        this.useState = useState;
    }

    public int getB_id() {
        return b_id;
    }

    public void setB_id(int b_id) {
        this.b_id = b_id;
    }
}
