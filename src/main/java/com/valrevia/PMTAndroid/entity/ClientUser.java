/*
 * Holds the logged-in user's id, username and b_id in one lazily created shared instance, whose
 * fields stay 0 or null until set.
 */
package com.valrevia.PMTAndroid.entity;

import java.io.Serializable;

/**
 * 登录用户
 */
public class ClientUser implements Serializable {
    /**
     * Static, so it is not part of serialized state; a deserialized ClientUser is a separate
     * object from the one getInstance() returns.
     */
    private static ClientUser instance;
    private int id;
    private String username;
    private int b_id;

    public static ClientUser getInstance() {
        if (instance == null) {
            instance = new ClientUser();
        }
        return instance;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getB_id() {
        return b_id;
    }

    public void setB_id(int b_id) {
        this.b_id = b_id;
    }
}
