/*
 * Holds one chat message exchanged with a service point, with a getter and a setter for each
 * field. getInstance also offers one lazily created shared record. The class keeps its implicit
 * public constructor, so separate records can still be made with new, apart from the shared one.
 */
package com.valrevia.PMTAndroid.entity;

/*
    用户在与网点聊天时产生的聊天记录
 */
public class ChatRecord {
    //id, send_us_type, send_us_name, send_time, content, msg_type, state, img_path
    private int id; //该条聊天消息id
    private int send_us_type;//发送方用户类型，1表示发送方为用户，2表示发送方为网点
    private String send_us_name; //发送该消息的用户名
    private String send_time; //网点用户发送该条消息的发送时间
    private String content; //该条消息的内容
    private String img_path; //该条消息携带的图片地址（如果存在的话）
    private int msg_type; //消息关联的类型：0代表无关联，1代表关联商品，2代表关联优惠券，3代表关联充电桩
    private int state; //该条消息的状态：0表示未被选中，1表示已被选中

    /**
     * The shared record stays null until getInstance first runs. It is static and nothing here
     * resets it, so it lives as long as the class stays loaded.
     */
    private static ChatRecord chatRecord = null;

    public static ChatRecord getInstance() {
        // The first call creates the record and later calls return that same object. Values set by
        // any earlier caller remain visible until they are overwritten, because the record is
        // never cleared.
        if (chatRecord == null) chatRecord = new ChatRecord();
        return chatRecord;
    }
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSend_us_type() {
        return send_us_type;
    }

    public void setSend_us_type(int send_us_type) {
        this.send_us_type = send_us_type;
    }

    public String getSend_us_name() {
        return send_us_name;
    }

    public void setSend_us_name(String send_us_name) {
        this.send_us_name = send_us_name;
    }

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public int getMsg_type() {
        return msg_type;
    }

    public void setMsg_type(int msg_type) {
        this.msg_type = msg_type;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
