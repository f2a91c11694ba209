/*
 * Holds one product listing as plain fields with a getter and a setter each, plus a cached cover
 * image. The class is Serializable, but coverBitmap is transient, so Java serialization skips it
 * and it comes back null after a round trip. Gson also leaves transient fields out by default.
 * List-like values such as specs_range, pic_pathlist and detial_piclist are kept as single
 * Strings, and no method here splits them. Time is a String as well and is never parsed.
 */
package com.valrevia.PMTAndroid.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 商品实体类
 */
public class Goods implements Serializable {

    /**
     * id : 1
     * g_name : 可可可可
     * create_time : 2017-08-08 09:51:21
     * gt_id : 1
     * gs_id : 2
     * gt_name : 测试1
     * gs_name : 测试6
     * full_num : 5
     * sale_num : 5
     * free_shipping : 1
     * onshelves : 1
     * specs_range : lhhjas,12dewf,12sdqwp
     * connect_phone : 联系电话
     * auto_recv_days : 6
     * cover_path : 封面图片地址
     * pic_pathlist : /PMS/img/one/abcd
     * detial_piclist : /PMS/img/two/abcef
     */

    private int id;
    private String g_name;
    private String create_time;
    /**
     * gt_id/gt_name and gs_id/gs_name come in pairs, but nothing here keeps a name in step with
     * its id. Changing one leaves the other as it was.
     */
    private int gt_id;
    private int gs_id;
    private String gt_name;
    private String gs_name;
    private int full_num;//满多少商品
    private int sale_num;//销售数量
    private int free_shipping;//is为1免费 0需付运费
    private int onshelves;//是否上架 1表示上架，0表示立即上架
    /**
     * In the sample above, specs_range is one comma-joined String. Any caller that needs the
     * separate entries must split it itself.
     */
    private String specs_range;
    private String connect_phone;
    /**
     * auto_recv_days is a plain int count that defaults to 0 when absent. No date arithmetic uses
     * it in this class.
     */
    private int auto_recv_days;
    private String cover_path;
    /**
     * When this object is filled by a mapper that matches JSON keys to field names, such as Gson,
     * these names, including the spelling detial_piclist, must match the keys. Renaming a field
     * would leave it unfilled.
     */
    private String pic_pathlist;
    private String detial_piclist;


    //补充字段
    private transient Bitmap coverBitmap;

    /**
     * Returns null until setCoverBitmap is called, and again after any deserialization.
     */
    public Bitmap getCoverBitmap() {
        return coverBitmap;
    }

    public void setCoverBitmap(Bitmap coverBitmap) {
        this.coverBitmap = coverBitmap;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getG_name() {
        return g_name;
    }

    public void setG_name(String g_name) {
        this.g_name = g_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public int getGt_id() {
        return gt_id;
    }

    public void setGt_id(int gt_id) {
        this.gt_id = gt_id;
    }

    public int getGs_id() {
        return gs_id;
    }

    public void setGs_id(int gs_id) {
        this.gs_id = gs_id;
    }

    public String getGt_name() {
        return gt_name;
    }

    public void setGt_name(String gt_name) {
        this.gt_name = gt_name;
    }

    public String getGs_name() {
        return gs_name;
    }

    public void setGs_name(String gs_name) {
        this.gs_name = gs_name;
    }

    public String getSpecs_range() {
        return specs_range;
    }

    public void setSpecs_range(String specs_range) {
        this.specs_range = specs_range;
    }

    public int getFull_num() {
        return full_num;
    }

    public void setFull_num(int full_num) {
        this.full_num = full_num;
    }

    public int getSale_num() {
        return sale_num;
    }

    public void setSale_num(int sale_num) {
        this.sale_num = sale_num;
    }

    public int getFree_shipping() {
        return free_shipping;
    }

    public void setFree_shipping(int free_shipping) {
        this.free_shipping = free_shipping;
    }

    public int getOnshelves() {
        return onshelves;
    }

    public void setOnshelves(int onshelves) {
        this.onshelves = onshelves;
    }

    public String getConnect_phone() {
        return connect_phone;
    }

    public void setConnect_phone(String connect_phone) {
        this.connect_phone = connect_phone;
    }

    public int getAuto_recv_days() {
        return auto_recv_days;
    }

    public void setAuto_recv_days(int auto_recv_days) {
        this.auto_recv_days = auto_recv_days;
    }

    public String getCover_path() {
        return cover_path;
    }

    public void setCover_path(String cover_path) {
        this.cover_path = cover_path;
    }

    public String getPic_pathlist() {
        return pic_pathlist;
    }

    public void setPic_pathlist(String pic_pathlist) {
        this.pic_pathlist = pic_pathlist;
    }

    public String getDetial_piclist() {
        return detial_piclist;
    }

    public void setDetial_piclist(String detial_piclist) {
        this.detial_piclist = detial_piclist;
    }

    @Override
    public String toString() {
        // Unlike the serialized form, toString does include coverBitmap, printed through the
        // Bitmap's own toString.
        return "Goods{" +
                "id=" + id +
                ", g_name='" + g_name + '\'' +
                ", create_time='" + create_time + '\'' +
                ", gt_id=" + gt_id +
                ", gs_id=" + gs_id +
                ", gt_name='" + gt_name + '\'' +
                ", gs_name='" + gs_name + '\'' +
                ", full_num=" + full_num +
                ", sale_num=" + sale_num +
                ", free_shipping=" + free_shipping +
                ", onshelves=" + onshelves +
                ", specs_range='" + specs_range + '\'' +
                ", connect_phone='" + connect_phone + '\'' +
                ", auto_recv_days=" + auto_recv_days +
                ", cover_path='" + cover_path + '\'' +
                ", pic_pathlist='" + pic_pathlist + '\'' +
                ", detial_piclist='" + detial_piclist + '\'' +
                ", coverBitmap=" + coverBitmap +
                '}';
    }
}
