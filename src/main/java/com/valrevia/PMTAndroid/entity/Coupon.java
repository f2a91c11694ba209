/*
 * Carries one coupon's data as plain fields with a getter and a setter each, and toString prints
 * all of them. The class is Serializable and every field is a primitive or a String, so a whole
 * coupon can go through Java serialization unchanged. All times are stored as plain Strings and
 * never parsed here, so their format is whatever the caller set. No method checks ranges or
 * relations between fields, so any value is accepted as given.
 */
package com.valrevia.PMTAndroid.entity;

import java.io.Serializable;

public class Coupon implements Serializable {

    /**
     * id : 4
     * c_title : 广告周赠券
     * create_time : 2017-07-28 15:19
     * post_time : 2017-08-01 00:00:00
     * minmoney : 0.01
     * facevalue : 50
     * end_time : 2017-12-31 00:00:00
     * ispost : 1
     * isExpire : 1 // 该优惠券是否过期（0：未过期， 1：已过期）
     * type : 1
     * post_type : 3   // 投放类型(1:全部 2：自行车 3：充电宝)
     * path : 图片地址
     */

    private int id;
    private String c_title;
    private String create_time;
    private String post_time;
    /**
     * Both money amounts are doubles that default to 0.0 when never set. No method here compares
     * minmoney with facevalue or applies either amount to a price.
     */
    private double minmoney;
    private double facevalue;
    private String end_time;
    /**
     * ispost, isExpire, type and post_type are int codes taken as given. A value outside the codes
     * listed in the sample above is stored without complaint.
     */
    private int ispost;
    private int isExpire;
    private int type;
    private int post_type;
    /**
     * c_id is a separate field from id, is missing from the sample above, and defaults to 0 when
     * absent. Both ids appear in toString, so keep them apart when reading logs.
     */
    private int c_id;
    private String path;
    public int getC_id() {
        return c_id;
    }

    public void setC_id(int c_id) {
        this.c_id = c_id;
    }
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPost_time() {
        return post_time;
    }

    public void setPost_time(String post_time) {
        this.post_time = post_time;
    }







    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getC_title() {
        return c_title;
    }

    public void setC_title(String c_title) {
        this.c_title = c_title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public double getMinmoney() {
        return minmoney;
    }

    public void setMinmoney(double minmoney) {
        this.minmoney = minmoney;
    }

    public double getFacevalue() {
        return facevalue;
    }

    public void setFacevalue(double facevalue) {
        this.facevalue = facevalue;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public int getIspost() {
        return ispost;
    }

    public void setIspost(int ispost) {
        this.ispost = ispost;
    }

    public int getIsExpire() {
        return isExpire;
    }

    public void setIsExpire(int isExpire) {
        this.isExpire = isExpire;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPost_type() {
        return post_type;
    }

    public void setPost_type(int post_type) {
        this.post_type = post_type;
    }

    @Override
    public String toString() {
        // The output includes all thirteen fields, with the String ones wrapped in single quotes,
        // so an empty String shows as '' and a null one as 'null'.
        return "Coupon{" +
                "id=" + id +
                ", c_title='" + c_title + '\'' +
                ", create_time='" + create_time + '\'' +
                ", post_time='" + post_time + '\'' +
                ", minmoney=" + minmoney +
                ", facevalue=" + facevalue +
                ", end_time='" + end_time + '\'' +
                ", ispost=" + ispost +
                ", isExpire=" + isExpire +
                ", type=" + type +
                ", post_type=" + post_type +
                ", c_id=" + c_id +
                ", path='" + path + '\'' +
                '}';
    }
}
