/*
 * Holds one chat message's fields: type codes, text, sender and receiver ids and names, send time,
 * image path and bitmap, and an id. Objects come either from new Msg() or from getInstance, which
 * hands out one lazily created shared instance. Every field is read and written only through plain
 * getters and setters, so nothing checks values or keeps fields consistent with each other.
 * send_state starts true, and the other fields start at Java defaults (0, null).
 */
package com.valrevia.PMTAndroid.entity;

import android.graphics.Bitmap;

/**
 * 消息详情
 * 使用发送时将静态方法获得的对象实体赋值即可
 */

public class Msg {
    /**
     * The shared instance behind getInstance. It is created once and then kept, so a setter called
     * through any getInstance result changes what every other holder of it sees.
     */
    private static  Msg msg;

    /**
     * 消息类型，主要是为了对应消息的实际接口
     */
    private int type;
    /**
     * 消息内容
     */
    private String content;
    /**
     * 接受者名字
     */
    private String recv_us_name;
    /**
     * 接收者id
     */
    private int recv_us_id;
    /**
     * 发送成功状态，默认为true
     */
    private boolean send_state=true;
    /**
     * 发送者id
     */
    private int send_us_id;
    /**
     * 发送者名字
     */
    private String send_us_name;
    /**
     * 发送时间
     */
    private String send_time;
    /**
     * 消息类型时文字时的类型、还是图片时的类型
     */
    private int msg_type;
    /**
     * 消息如果是图片时的路径
     */
    private String img_path;
    /**
     * 消息如果是图片时的图片
     */
    private Bitmap bitmap;
    /**
     * 消息id，主要作用是每条消息的唯一码
     */
    private int id;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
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

    public String getSend_time() {
        return send_time;
    }

    public void setSend_time(String send_time) {
        this.send_time = send_time;
    }

    public int getSend_us_id() {
        return send_us_id;
    }

    public void setSend_us_id(int send_us_id) {
        this.send_us_id = send_us_id;
    }

    public String getSend_us_name() {
        return send_us_name;
    }

    public void setSend_us_name(String send_us_name) {
        this.send_us_name = send_us_name;
    }

    public boolean isSend_state() {
        return send_state;
    }

    public void setSend_state(boolean send_state) {
        this.send_state = send_state;
    }

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     * Nothing here resets it, so fields from an earlier message stay until they are set again.
     */
    public static Msg getInstance(){
        if(msg==null){
            msg = new Msg();
        }
        return msg;
    }

    public String getRecv_us_name() {
        return recv_us_name;
    }

    public void setRecv_us_name(String recv_us_name) {
        this.recv_us_name = recv_us_name;
    }
    public int getRecv_us_id() {
        return recv_us_id;
    }

    public void setRecv_us_id(int recv_us_id) {
        this.recv_us_id = recv_us_id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public String toString() {
        // Concatenates every field on one line. Null strings print as null, and the bitmap prints
        // through its own toString rather than its pixels.
        return "Msg{" +
                "type=" + type +
                ", content='" + content + '\'' +
                ", recv_us_name='" + recv_us_name + '\'' +
                ", recv_us_id=" + recv_us_id +
                ", send_state=" + send_state +
                ", send_us_id=" + send_us_id +
                ", send_us_name='" + send_us_name + '\'' +
                ", send_time='" + send_time + '\'' +
                ", msg_type=" + msg_type +
                ", img_path='" + img_path + '\'' +
                ", bitmap=" + bitmap +
                ", id=" + id +
                '}';
    }
}
