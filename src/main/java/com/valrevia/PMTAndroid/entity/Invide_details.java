/*
 * Holds one user's invitation details within a time period. Instances can come from the shared
 * getInstance object or from either constructor. compareTo orders by invite_num with higher counts
 * first, so sorting a list of these puts the top inviter at index 0. All other fields are plain
 * values with getters and setters.
 */
package com.valrevia.PMTAndroid.entity;

/*
    某个用户的邀请明细（某个时间段之内）
 */
public class Invide_details implements Comparable<Invide_details> {

    private int inviter_id; //邀请方用户id
    private int invitee_id; //被邀请方用户id

    private String inviter_phone; //邀请方手机号
    private String invitee_phone; //被邀请方手机号

    private String invite_time; //发生邀请的时间
    private int time_type; //时间类型（1代表年，2代表月）

    private int invite_num; //在某个时间段之内邀请到的用户人数


    /**
     * 获取某个用户的邀请明细
     */

    private static Invide_details invide_details = null;

    /**
     * The first call creates the shared object with the no-argument constructor, and later calls
     * return that same object. Objects made with new are separate, so changes to them do not reach
     * the shared one.
     */
    public static Invide_details getInstance() {
        if (invide_details == null) invide_details = new Invide_details();
        return invide_details;
    }


    /**
     * Sets only the two phone numbers. Both ids, time_type and invite_num stay 0, and invite_time
     * stays null.
     */
    public Invide_details(String inviter_phone,String invitee_phone) {
        this.inviter_phone = inviter_phone;
        this.invitee_phone = invitee_phone;
    }

    /**
     * getInstance relies on this no-argument constructor, and it leaves every field at its Java
     * default.
     */
    public Invide_details() {}

    public int getInviter_id() {
        return inviter_id;
    }

    public void setInviter_id(int inviter_id) {
        this.inviter_id = inviter_id;
    }

    public int getInvitee_id() {
        return invitee_id;
    }

    public void setInvitee_id(int invitee_id) {
        this.invitee_id = invitee_id;
    }

    public String getInviter_phone() {
        return inviter_phone;
    }

    public void setInviter_phone(String inviter_phone) {
        this.inviter_phone = inviter_phone;
    }

    public String getInvitee_phone() {
        return invitee_phone;
    }

    public void setInvitee_phone(String invitee_phone) {
        this.invitee_phone = invitee_phone;
    }

    public String getInvite_time() {
        return invite_time;
    }

    public void setInvite_time(String invite_time) {
        this.invite_time = invite_time;
    }

    public int getTime_type() {
        return time_type;
    }

    public void setTime_type(int time_type) {
        this.time_type = time_type;
    }

    public int getInvite_num() {
        return invite_num;
    }

    public void setInvite_num(int invite_num) {
        this.invite_num = invite_num;
    }

    @Override
    public int compareTo(Invide_details invide_details) { //对其按照邀请的人数进行降序排列
        // For example, with this.invite_num = 3 and the other's = 5, the result is 5 - 3 = 2,
        // which is positive, so this object sorts after the other. Equal counts give 0, and a
        // stable sort then keeps their input order.
        return invide_details.getInvite_num() - this.invite_num;
    }

    @Override
    public String toString() {
        // Prints every instance field, but not the static shared instance.
        return "Invide_details{" +
                "inviter_id=" + inviter_id +
                ", invitee_id=" + invitee_id +
                ", inviter_phone='" + inviter_phone + '\'' +
                ", invitee_phone='" + invitee_phone + '\'' +
                ", invite_time='" + invite_time + '\'' +
                ", time_type=" + time_type +
                ", invite_num=" + invite_num +
                '}';
    }
}
