/*
 * Holds one message delivered to a user, with a getter and a setter for each field, and is
 * Serializable. id is a boxed Integer, so it is null until set, while the other numbers read 0.
 * Under a Gson built to honor @Expose, u_id and u_type are written to JSON but not read from it,
 * and the unannotated fields are excluded in both directions.
 */
package com.valrevia.PMTAndroid.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class MessageRelation implements Serializable {

    private Integer id;
    private int m_id;
    private int m_type;
    private String message;

    @Expose(deserialize = false,serialize = true)
    private int u_id;



    @Expose(deserialize = false,serialize = true)
    private int u_type;

    private int state;

    /**
     * post_time is a plain String that is never parsed here.
     */
    private String post_time;

    /**
     * id : 123
     * m_id : 1
     * m_type : 0
     * message : 消息
     * u_id : 1
     * u_type : 1
     * state : 0
     * post_time : 2017-10-11
     */






    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public int getM_id() {
        return m_id;
    }

    public void setM_id(int m_id) {
        this.m_id = m_id;
    }

    public int getU_id() {
        return u_id;
    }

    public void setU_id(int u_id) {
        this.u_id = u_id;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getU_type() {
        return u_type;
    }

    public void setU_type(int u_type) {
        this.u_type = u_type;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }

    public int getM_type() {
        return m_type;
    }

    public void setM_type(int m_type) {
        this.m_type = m_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }




}
