// Backend stand-in: the real PMT business backend commands battery cabinets and cannot be had, so this program stands in for it.
package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Seed file shape (stubs/server/seed.json) and the in-memory state of the stand-in backend. */
public class Model {

    // ---------------------------------------------------------------- seed (read with Gson)
    public static class Seed {
        public double deposit = 299.0;
        public double swap_price = 5.0;
        public List<Integer> register_coupons = new ArrayList<>();
        public List<Place> cabinets = new ArrayList<>();
        public List<Place> stores = new ArrayList<>();
        public List<SeedBattery> batteries = new ArrayList<>();
        public List<GoodsType> goods_types = new ArrayList<>();
        public List<SeedGoods> goods = new ArrayList<>();
        public List<CardDef> cards = new ArrayList<>();
        public List<CouponDef> coupons = new ArrayList<>();
        public List<Map<String, Object>> invite_rules = new ArrayList<>();
        public List<SeedInvite> invites = new ArrayList<>();
        public List<SeedMessage> messages = new ArrayList<>();
        public List<Agent> agents = new ArrayList<>();
        public List<Topic> service_topics = new ArrayList<>();
        public List<Weather> weather = new ArrayList<>();
    }

    /** A cabinet (obj_type 1) or a store (obj_type 2). */
    public static class Place {
        public int id, manager_id, old_manager_id, pageview, state = 1;
        public String net_name, address, connect_phone = "";
        public double lat, lon;
    }

    public static class SeedBattery {
        public int b_id, b_volt = 48, soc = 100, obj_type = 1, obj_id;
        public String b_num, b_type = "48V20Ah";
        public double voltage = 52.1, current = 0.0;
        public List<Double> svol = new ArrayList<>();
        public List<Integer> stemp = new ArrayList<>();
    }

    public static class GoodsType { public int id; public String gt_name; }

    public static class SeedGoods {
        public int id, gt_id, gs_id = 1, free_shipping = 1, onshelves = 1, auto_recv_days = 7;
        public String g_name, gs_name, connect_phone = "";
        public List<String> pics = new ArrayList<>();
        public List<String> detail_pics = new ArrayList<>();
        public List<Spec> specs = new ArrayList<>();
    }

    public static class Spec {
        public int id, full_num, sale_num;
        public String name;
        public double money;
    }

    public static class CardDef {
        public int id, timeunit = 2, limittime = 30, ispost = 0, card_type = 1;
        public String h_title;
        public double h_money;
    }

    public static class CouponDef {
        public int c_id, type = 1, valid_days = 30;
        public String c_title;
        public double minmoney, facevalue;
    }

    public static class SeedInvite { public String inviter_phone, invitee_phone; public int days_ago; }

    public static class SeedMessage {
        public int m_id, m_type = 1, days_ago;
        public String message;
        public Award award;
    }

    public static class Award { public double money; public int c_id; }

    public static class Agent { public int id; public String name; }

    public static class Topic { public String keyword, answer; }

    public static class Weather {
        public String province, city, degree, weather, aqi_name, wind_direction = "", wind_power = "";
        public String humidity = "";
        /** each entry: [day_weather, min_degree, max_degree, day_wind_direction, day_wind_power] */
        public List<List<String>> forecast = new ArrayList<>();
        /** index key (comfort, carwash...) -> [name, detail] */
        public Map<String, List<String>> index = new LinkedHashMap<>();
    }

    // ---------------------------------------------------------------- state
    public static class User {
        public int id;
        public String phone, nickname, password, payPwd, openid;
        public double balance, deposit;
        public int points;
        public String createTime;
        public Integer batteryId;            // battery in hand
        public Integer reservedBattery;      // reserved, not yet taken
        public long reservedUntil;
        public int nextAddr = 1;
        public List<Address> addresses = new ArrayList<>();
        public List<MyCard> cards = new ArrayList<>();
        public List<UserCoupon> coupons = new ArrayList<>();
        public List<MsgRel> messages = new ArrayList<>();
        public List<Action> actions = new ArrayList<>();
        public List<BOrder> bOrders = new ArrayList<>();
        public List<ChatRec> chats = new ArrayList<>();
        public Map<Integer, Integer> awardState = new LinkedHashMap<>(); // m_id -> accounts_type taken
    }

    public static class Address {
        public int id, isdefault = 2;
        public String receiver_name, receiver_phone, province, city, area, street = "", address;
    }

    public static class MyCard {
        public int id, state = 1;            // hc_state 1 new, 2 activated, 3 refunded, 4 charging, 5 expired
        public CardDef def;
        public int orderId;                  // pay order row id
        public String buyTime, activationTime = "", chargeTime = "", refundTime = "";
        public double paid;
        public String payType;
    }

    public static class UserCoupon {
        public int id;
        public CouponDef def;
        public String createTime, postTime, endTime;
        public boolean used;
    }

    public static class MsgRel {
        public int id, mId, mType, state;    // state 0 unread
        public String message, postTime;
        public boolean deleted;
    }

    public static class Action {
        public int action;                   // 1 top-up, 2 spending, 3 refund, 4 gift, 5 withdrawal
        public double money;
        public String time;
        public Action(int a, double m, String t) { action = a; money = m; time = t; }
    }

    public static class Battery {
        public int bId, bVolt, soc, lockstate, objType, objId, holder, alarmGrade;
        public String bNum, bType, alarmsign = "";
        public double voltage, current, mileage, lat, lon;
        public boolean online = true;
        public List<Double> svol = new ArrayList<>();
        public List<Integer> stemp = new ArrayList<>();
        public List<double[]> track = new ArrayList<>();   // {time millis, lat, lon}
    }

    public static class BOrder {
        public int id, bId, state = 1, hdUserId;
        public String oNum, bNum, bType, hdUserName, netName, returnNetName = "", inTime, endTime = "";
        public int bVolt;
        public double money;
    }

    public static class ChatRec {
        public int id, sendUsType, sendUsId, recvUsId, msgType;
        public String sendUsName, sendTime, content = "", imgPath = "";
    }

    public static class GoodsOrder {
        public int id, orderId, userId, gNum, gState = 1, payType, points, pointsState, delayCounts;
        public String goNumber, createTime, payTime = "", comment = "";
        public double price;
        public SeedGoods goods;
        public Spec spec;
        public Address address;
        public UserCoupon coupon;
        public String refundReason = "";
        public List<String> images = new ArrayList<>();
    }

    /** An order with a payment channel (WeChat/Alipay): stays unpaid until a test marks it paid. */
    public static class PayOrder {
        public String no, kind;              // deposit | card | goods | balance
        public int userId, refId, payType, couponId, points;
        public double amount;
        public boolean paid, refunded;
        public String createTime;
    }

    public static class Invite {
        public int inviterId, inviteeId;
        public String inviterPhone, inviteePhone;
        public long time;
    }

    public static class Trouble {
        public int id, userId;
        public String detail, code, type, time;
        public List<String> images = new ArrayList<>();
    }

    public static class Session {
        public String id, captcha, smsPhone, pendingOpenid;
        public Integer userId;
    }

    public static class Tok {
        public String access, refresh;
        public int userId;
        public long accessExpires, refreshExpires;
        public String sessionId;
    }
}
