/*
 * Holds one card offered in the monthly-card rental mode as plain fields with a getter and a
 * setter each. It neither implements Serializable nor overrides toString. Every field starts at
 * its Java default, 0 or null, until set.
 */
package com.valrevia.PMTAndroid.entity;

/*
    租赁模式中包月卡租赁的卡
 */
public class HDCard {

    /**
     * id : 4
     * h_title : QQQ
     * create_time : 2017-07-17 11:11
     * h_money : 1.21
     * timeunit : 1
     * limittime : 2
     * ispost : 0
     * card_type : 3  //（0:全部 1:自行车 2：充电宝）
     */

    private int id;
    private String h_title;
    private String create_time;
    /**
     * h_money is a double, not a BigDecimal, so it matches Coupon's amounts but not
     * GoodsSpecs.money. Convert before doing arithmetic across the two types.
     */
    private double h_money;
    /**
     * timeunit and limittime are kept as two separate ints. Nothing here combines them into a
     * duration.
     */
    private int timeunit;
    private int limittime;
    private int ispost;
    private int card_type;
    /**
     * buy_num, finish_num and refund_num are missing from the sample above. They are primitive
     * ints that read 0 when never set.
     */
    private int buy_num;
    private int finish_num;
    private int refund_num ;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getH_title() {

        return h_title;
    }

    public void setH_title(String h_title) {
        this.h_title = h_title;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public double getH_money() {
        return h_money;
    }

    public void setH_money(double h_money) {
        this.h_money = h_money;
    }

    public int getTimeunit() {
        return timeunit;
    }

    public void setTimeunit(int timeunit) {
        this.timeunit = timeunit;
    }

    public int getLimittime() {
        return limittime;
    }

    public void setLimittime(int limittime) {
        this.limittime = limittime;
    }

    public int getIspost() {
        return ispost;
    }

    public void setIspost(int ispost) {
        this.ispost = ispost;
    }

    public int getCard_type() {
        return card_type;
    }

    public void setCard_type(int card_type) {
        this.card_type = card_type;
    }

    public int getBuy_num() {
        return buy_num;
    }

    public void setBuy_num(int buy_num) {
        this.buy_num = buy_num;
    }

    public int getFinish_num() {
        return finish_num;
    }

    public void setFinish_num(int finish_num) {
        this.finish_num = finish_num;
    }

    public int getRefund_num() {
        return refund_num;
    }

    public void setRefund_num(int refund_num) {
        this.refund_num = refund_num;
    }

}
