// Backend stand-in: the real PMT business backend commands battery cabinets and cannot be had, so this program stands in for it.
package standin;

import standin.Model.*;

import java.util.*;

import static standin.StandInServer.*;

/** Money: deposit, swap cards, balance ledger, coupons. Channel payments stay unpaid until a test marks them paid. */
class MoneyApi {

    static void register(StandInServer s) {
        s.route("GET", "manage/app/deposit", r -> { r.user(); return o("d_value", s.seed.deposit); });

        s.route("POST", "pay/payDeposit", r -> {
            User u = r.user();
            if (u.deposit > 0) return o("tag", "error", "info", "您已交纳押金");
            if (Math.abs(r.pd("pay_price", -1) - s.seed.deposit) > 0.005) return o("tag", "error", "info", "支付金额有误");
            return s.channelOrder(u, "deposit", 0, s.seed.deposit, r.pi("pay_type", 0), 0, 0);
        });

        s.route("POST", "pay/refundDeposit", r -> {
            User u = r.user();
            if (u.deposit <= 0) return err("您尚未交纳押金");
            if (u.batteryId != null) return err("请先归还电池再申请退押金");
            PayOrder paid = null;
            for (PayOrder p : s.payOrders.values()) if (p.userId == u.id && p.kind.equals("deposit") && p.paid && !p.refunded) paid = p;
            s.channelRefund(u, paid, "押金");
            u.deposit = 0;
            u.reservedBattery = null;
            return ok("押金退还成功，将原路退回");
        });

        // swap-card catalogue (buying one needs the deposit)
        s.route("GET", "manage/app/hdCard", r -> {
            User u = r.user();
            s.needDeposit(u);
            List<Object> out = new ArrayList<>();
            for (CardDef d : s.seed.cards) out.add(cardJson(s, d));
            return out;
        });

        s.route("GET", "manage/app/myHDCard", r -> {
            User u = r.user();
            refreshCards(u);
            List<Object> out = new ArrayList<>();
            for (int i = u.cards.size() - 1; i >= 0; i--) {
                MyCard c = u.cards.get(i);
                Map<String, Object> m = o("id", String.valueOf(c.id), "order_id", String.valueOf(c.orderId), "hc_info", cardJson(s, c.def),
                        "buy_time", c.buyTime, "hc_state", String.valueOf(c.state), "activation_time", c.activationTime,
                        "charge_time", c.chargeTime);
                if (!c.refundTime.isEmpty()) m.put("refund_time", c.refundTime);
                out.add(m);
            }
            return out;
        });

        s.route("GET", "manage/app/hdCardDays", r -> {
            User u = r.user();
            refreshCards(u);
            long left = 0;
            for (MyCard c : u.cards) if (c.state == 4) left += Math.max(0, parseTime(c.chargeTime) + duration(c.def) - System.currentTimeMillis());
            return o("limittimes", left);
        });

        s.route("POST", "pay/payHDCard", r -> {
            User u = r.user();
            s.needDeposit(u);
            CardDef d = null;
            for (CardDef x : s.seed.cards) if (x.id == r.pi("obj_id", -1)) d = x;
            if (d == null) return err("套餐不存在");
            double price = d.h_money;
            int couponId = r.pi("coupon_id", 0);
            if (couponId != 0) {
                UserCoupon c = s.usableCoupon(u, couponId, 1, price);
                if (c == null) return err("优惠券不可用");
                price = Math.max(0, price - c.def.facevalue);
            }
            int points = 0;
            if ("1".equals(r.p("points_state")) && u.points > 0) {
                double cut = Math.min(price, u.points * 0.01);
                points = (int) Math.round(cut * 100);
                price -= cut;
            }
            price = r2(price);
            if (Math.abs(r.pd("pay_price", -1) - price) > 0.011) return err("支付金额有误");
            int type = r.pi("pay_type", 0);
            if (type == 2 || price == 0) {
                if (price > 0) {
                    if (r.p("pay_pwd") == null) return err("请输入支付密码");
                    Map<String, Object> bad = s.checkPayPwd(u, r.p("pay_pwd"));
                    if (bad != null) return bad;
                    if (u.balance + 1e-9 < price) return err("余额不足");
                    u.balance = r2(u.balance - price);
                    s.ledger(u, 2, price);
                }
                PayOrder p = new PayOrder();
                p.no = "BAL" + (++s.seq); p.kind = "card"; p.userId = u.id; p.refId = d.id; p.amount = price; p.payType = 2;
                p.couponId = couponId; p.points = points; p.createTime = now();
                s.payOrders.put(p.no, p);
                s.completePayment(p);
                return ok("支付成功");
            }
            return s.channelOrder(u, "card", d.id, price, type, couponId, points);
        });

        s.route("PUT", "manage/app/activateMyHDCard", r -> {
            User u = r.user();
            s.needDeposit(u);
            refreshCards(u);
            MyCard c = myCard(u, r.pi("id", -1));
            if (c == null) return err("套餐不存在");
            if (c.state != 1) return err("该套餐不能激活");
            for (MyCard x : u.cards) if (x.state == 2 || x.state == 4) return err("已有生效中的套餐");
            c.state = 2; c.activationTime = now();
            if (u.batteryId != null) startCharging(s, u);
            return ok("激活成功");
        });

        s.route("POST", "pay/refundHDCard", r -> {
            User u = r.user();
            MyCard c = myCard(u, r.pi("obj_id", -1));
            if (c == null) return err("套餐不存在");
            if (c.state != 1) return err("已激活的套餐不能退款");
            c.state = 3; c.refundTime = now();
            if (c.payType != null && c.payType.equals("2")) {
                if (c.paid > 0) { u.balance = r2(u.balance + c.paid); s.ledger(u, 3, c.paid); }
            } else {
                PayOrder p = null;
                for (PayOrder x : s.payOrders.values()) if (x.kind.equals("card") && x.userId == u.id && x.paid && x.no.equals(c.payType)) p = x;
                s.channelRefund(u, p, "套餐");
            }
            return ok("退款成功");
        });

        s.route("GET", "manage/app/coupon", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            String today = now();
            for (UserCoupon c : u.coupons) {
                if (c.used || c.endTime.compareTo(today) < 0) continue;
                out.add(o("id", c.id, "c_id", c.def.c_id, "c_title", c.def.c_title, "create_time", c.createTime, "post_time", c.postTime,
                        "end_time", c.endTime, "minmoney", c.def.minmoney, "facevalue", c.def.facevalue, "ispost", 0, "isExpire", 0,
                        "type", c.def.type, "post_type", 1));
            }
            return out;
        });

        s.route("GET", "pay/payAction", r -> {
            User u = r.user();
            int a = r.pi("action", 0);
            List<Object> out = new ArrayList<>();
            for (int i = u.actions.size() - 1; i >= 0; i--) {
                Action x = u.actions.get(i);
                if (a == 0 || x.action == a) out.add(o("action", x.action, "a_money", String.format(Locale.ROOT, "%.2f", x.money), "a_time", x.time));
            }
            return out;
        });

        s.route("GET", "pay/balanceStatistics", r -> {
            User u = r.user();
            double[] sum = new double[6];
            for (Action x : u.actions) sum[x.action] += x.money;
            return Collections.singletonList(o("hd_uid", u.id, "add_balance", f2(sum[1]), "pay_balance", f2(sum[2]),
                    "refund_balance", f2(sum[3]), "receive_balance", f2(sum[4]), "cash_balance", f2(sum[5])));
        });

        // balance top-up through WeChat/Alipay
        s.route("POST", "pay/payBalance", r -> {
            User u = r.user();
            double amount = r2(r.pd("pay_price", 0));
            if (amount <= 0) return err("请输入充值金额");
            return s.channelOrder(u, "balance", 0, amount, r.pi("pay_type", 0), 0, 0);
        });
    }

    static String f2(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    static Map<String, Object> cardJson(StandInServer s, CardDef d) {
        int buy = 0, fin = 0, ref = 0;
        for (User u : s.users.values()) for (MyCard c : u.cards) if (c.def == d) { buy++; if (c.state == 5) fin++; if (c.state == 3) ref++; }
        return o("id", d.id, "h_title", d.h_title, "create_time", "2024-01-01 00:00:00", "h_money", d.h_money, "timeunit", d.timeunit,
                "limittime", d.limittime, "ispost", d.ispost, "card_type", d.card_type, "buy_num", buy, "finish_num", fin, "refund_num", ref);
    }

    static long duration(CardDef d) {
        long day = 86_400_000L;
        return d.limittime * (d.timeunit == 3 ? 7 * day : d.timeunit == 1 ? 30 * day : day);
    }

    static MyCard myCard(User u, int id) {
        for (MyCard c : u.cards) if (c.id == id) return c;
        return null;
    }

    static void refreshCards(User u) {
        for (MyCard c : u.cards)
            if (c.state == 4 && parseTime(c.chargeTime) + duration(c.def) < System.currentTimeMillis()) c.state = 5;
    }

    static boolean hasRunningCard(StandInServer s, User u) {
        refreshCards(u);
        for (MyCard c : u.cards) if (c.state == 4) return true;
        return false;
    }

    /** With a battery in hand, an activated card starts counting (charge_time). */
    static void startCharging(StandInServer s, User u) {
        if (hasRunningCard(s, u)) return;
        for (MyCard c : u.cards) if (c.state == 2) { c.state = 4; c.chargeTime = now(); return; }
    }

    /** A paid card order: the card is the user's (not activated yet); coupon and points are spent. */
    static void grantCard(StandInServer s, User u, PayOrder p) {
        CardDef d = null;
        for (CardDef x : s.seed.cards) if (x.id == p.refId) d = x;
        MyCard c = new MyCard();
        c.id = ++s.seq; c.def = d; c.orderId = s.seq; c.buyTime = now(); c.paid = p.amount;
        c.payType = p.payType == 2 ? "2" : p.no;
        u.cards.add(c);
        for (UserCoupon uc : u.coupons) if (uc.id == p.couponId) uc.used = true;
        u.points = Math.max(0, u.points - p.points);
    }
}
