// Backend stand-in: the real PMT business backend commands battery cabinets and cannot be had, so this program stands in for it.
package standin;

import standin.Model.*;

import java.util.*;

import static standin.StandInServer.*;

/** Shop: categories, goods, specs, orders and their states, payment, returns, reviews; delivery addresses. */
class ShopApi {

    static void register(StandInServer s) {
        s.route("GET", "store/app/goodsType", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            for (GoodsType t : s.seed.goods_types) out.add(o("id", t.id, "gt_name", t.gt_name));
            return out;
        });

        s.route("GET", "store/app/goods", r -> {
            r.user();
            int gt = r.pi("gt_id", 0);
            String kw = r.p("g_name", r.p("keyword", "")).trim();
            List<Object> out = new ArrayList<>();
            for (SeedGoods g : s.goods.values()) {
                if (g.onshelves != 1 || (gt != 0 && g.gt_id != gt) || (!kw.isEmpty() && !g.g_name.contains(kw))) continue;
                out.add(goodsJson(s, g));
            }
            return out;
        });

        s.route("GET", "store/app/goodsSpecs", r -> {
            r.user();
            SeedGoods g = s.goods.get(r.pi("g_id", -1));
            if (g == null) return err("商品不存在");
            List<Object> out = new ArrayList<>();
            for (Spec sp : g.specs) out.add(specJson(g, sp));
            return out;
        });

        s.route("GET", "store/app/goodsOrderNum", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (int st = 1; st <= 5; st++) {
                int n = 0;
                for (GoodsOrder go : s.goodsOrders) if (go.userId == u.id && go.gState == st) n++;
                out.add(o("g_state", st, "num", n));
            }
            return out;
        });

        s.route("GET", "store/app/goodsOrder", r -> {
            User u = r.user();
            int st = r.pi("g_state", -1);
            List<Object> out = new ArrayList<>();
            for (int i = s.goodsOrders.size() - 1; i >= 0; i--) {
                GoodsOrder go = s.goodsOrders.get(i);
                if (go.userId == u.id && (st < 0 || go.gState == st)) out.add(orderJson(s, go));
            }
            return out;
        });

        // place an order; the reply is a JSON string holding the JSON (the app strips quotes and backslashes)
        s.route("POST", "store/app/goodsOrder", r -> {
            User u = r.user();
            Map<String, Object> res = placeOrder(s, u, r);
            return GSON.toJson(GSON.toJson(res));
        });

        s.route("POST", "pay/payGoods", r -> {
            User u = r.user();
            GoodsOrder go = order(s, u, r.pi("obj_id", -1));
            if (go == null || go.orderId != r.pi("order_id", -2)) return err("订单不存在");
            if (go.gState != 1) return err("订单状态已改变");
            double price = go.price;
            if (Math.abs(r.pd("pay_price", -1) - price) > 0.011) return err("支付金额有误");
            if (go.payType == 2 || price == 0) {
                if (price > 0) {
                    Map<String, Object> bad = s.checkPayPwd(u, r.p("pay_pwd"));
                    if (bad != null) return bad;
                    if (u.balance + 1e-9 < price) return err("余额不足");
                    u.balance = r2(u.balance - price);
                    s.ledger(u, 2, price);
                }
                PayOrder p = new PayOrder();
                p.no = "BAL" + (++s.seq); p.kind = "goods"; p.userId = u.id; p.refId = go.id; p.amount = price; p.payType = 2; p.createTime = now();
                s.payOrders.put(p.no, p);
                s.completePayment(p);
                return ok("支付成功");
            }
            for (PayOrder p : s.payOrders.values())      // one open channel order per goods order
                if (p.kind.equals("goods") && p.refId == go.id && !p.paid) p.refunded = true;
            return s.channelOrder(u, "goods", go.id, price, go.payType, 0, 0);
        });

        s.route("POST", "store/app/cancelGoodsOrder", r -> {
            GoodsOrder go = order(s, r.user(), r.pi("id", -1));
            if (go == null) return err("订单不存在");
            if (go.gState != 1) return err("该订单不能取消");
            go.gState = 0;
            return ok("订单已取消");
        });
        s.route("POST", "store/app/delayFinish", r -> {
            GoodsOrder go = order(s, r.user(), r.pi("id", -1));
            if (go == null) return err("订单不存在");
            if (go.gState != 3) return err("该订单不能延期收货");
            if (go.delayCounts >= 1) return err("每个订单只能延期一次");
            go.delayCounts++;
            return ok("已延长收货时间3天");
        });
        s.route("POST", "store/app/receiveGoods", r -> {
            GoodsOrder go = order(s, r.user(), r.pi("id", -1));
            if (go == null) return err("订单不存在");
            if (go.gState != 3) return err("该订单不能确认收货");
            go.gState = 4;
            return ok("确认收货成功");
        });
        s.route("POST", "store/app/remarkGoods", r -> {
            GoodsOrder go = order(s, r.user(), r.pi("id", -1));
            String c = r.p("g_comment", "").trim();
            if (go == null) return err("订单不存在");
            if (go.gState != 4) return err("该订单不能评价");
            if (c.isEmpty()) return err("请填写评价内容");
            go.comment = c; go.gState = 6;
            return ok("评价成功");
        });

        // refund: paid but not shipped -> money back now; shipped/received with a return request -> after-sales
        s.route("POST", "pay/refundGoods", r -> {
            User u = r.user();
            GoodsOrder go = order(s, u, r.pi("obj_id", -1));
            if (go == null || go.orderId != r.pi("order_id", -2)) return err("订单不存在");
            if (go.gState == 2) {
                refundMoney(s, u, go);
                go.gState = 5; go.refundReason = r.p("refund_reason", "");
                return ok("退款成功，款项将原路退回");
            }
            if ((go.gState == 3 || go.gState == 4) && r.p("recv_type") != null) {
                if (r.p("refund_reason") == null) return err("请选择退款原因");
                go.gState = 5;
                go.refundReason = r.p("refund_reason") + (r.p("refund_expatiation") == null ? "" : ":" + r.p("refund_expatiation"));
                return ok("退货申请已提交，请等待审核");
            }
            return err("该订单不能退款");
        });
        s.prefix("POST", "media/upload/image/goodsOrder/", r -> {
            User u = r.user();
            String[] seg = r.path.substring("media/upload/image/goodsOrder/".length()).split("/");
            GoodsOrder go = seg.length == 2 ? order(s, u, parseInt(seg[0])) : null;
            if (go == null) return err("订单不存在");
            StandInServer.Part p = r.parts.get("media_file");
            if (p == null || p.data.length == 0) return err("请选择图片");
            String key = "goodsOrder/" + go.id + "/" + seg[1];
            s.uploads.put(key, p.data);
            if (!go.images.contains(key)) go.images.add(key);
            return ok("图片上传成功");
        });

        // ------------------------------------------------------------ addresses
        s.route("GET", "store/app/goodsAddress", r -> addressList(r.user(), r.pi("isdefault", 0)));
        s.route("POST", "store/app/goodsAddress", r -> {
            User u = r.user();
            Address a = new Address();
            String bad = fill(a, r);
            if (bad != null) return err(bad);
            a.id = u.nextAddr++;
            if (u.addresses.isEmpty()) a.isdefault = 1;
            if (a.isdefault == 1) for (Address x : u.addresses) x.isdefault = 2;
            u.addresses.add(a);
            return ok("添加成功");
        });
        s.route("PUT", "store/app/goodsAddress", r -> {
            User u = r.user();
            Address a = address(u, r.pi("id", -1));
            if (a == null) return err("地址不存在");
            Address n = new Address();
            String bad = fill(n, r);
            if (bad != null) return err(bad);
            a.receiver_name = n.receiver_name; a.receiver_phone = n.receiver_phone; a.province = n.province; a.city = n.city;
            a.area = n.area; a.street = n.street; a.address = n.address;
            if (n.isdefault == 1) { for (Address x : u.addresses) x.isdefault = 2; a.isdefault = 1; }
            else if (a.isdefault == 1 && u.addresses.size() > 1) {
                a.isdefault = 2;
                for (Address x : u.addresses) if (x != a) { x.isdefault = 1; break; }
            }
            return ok("修改成功");
        });
        s.prefix("DELETE", "store/app/goodsAddress/", r -> {
            User u = r.user();
            Address a = address(u, parseInt(r.path.substring("store/app/goodsAddress/".length())));
            if (a == null) return err("地址不存在");
            u.addresses.remove(a);
            if (a.isdefault == 1 && !u.addresses.isEmpty()) u.addresses.get(0).isdefault = 1;
            return ok("删除成功");
        });
    }

    static int parseInt(String v) { try { return Integer.parseInt(v.trim()); } catch (Exception e) { return -1; } }

    static Map<String, Object> goodsJson(StandInServer s, SeedGoods g) {
        double lo = Double.MAX_VALUE, hi = 0; int full = 0, sale = 0;
        for (Spec sp : g.specs) { lo = Math.min(lo, sp.money); hi = Math.max(hi, sp.money); full += sp.full_num; sale += sp.sale_num; }
        String range = g.specs.isEmpty() ? "0" : lo == hi ? MoneyApi.f2(lo) : MoneyApi.f2(lo) + "-" + MoneyApi.f2(hi);
        List<Object> pics = new ArrayList<>(), detail = new ArrayList<>();
        for (String p : g.pics) pics.add(o("pic_path", s.mediaUrl("goods/" + g.id + "/" + p + ".png")));
        for (String p : g.detail_pics) detail.add(o("pic_path", s.mediaUrl("goods/" + g.id + "/" + p + ".png")));
        String gtName = "";
        for (GoodsType t : s.seed.goods_types) if (t.id == g.gt_id) gtName = t.gt_name;
        return o("id", g.id, "g_name", g.g_name, "create_time", "2024-01-01 00:00:00", "gt_id", g.gt_id, "gs_id", g.gs_id,
                "gt_name", gtName, "gs_name", g.gs_name, "full_num", full, "sale_num", sale, "free_shipping", g.free_shipping,
                "onshelves", g.onshelves, "specs_range", range, "connect_phone", g.connect_phone, "auto_recv_days", g.auto_recv_days,
                "cover_path", s.mediaUrl("goods/" + g.id + "/cover.png"), "pic_pathlist", pics, "detial_piclist", detail);
    }

    static Map<String, Object> specJson(SeedGoods g, Spec sp) {
        return o("id", sp.id, "name", sp.name, "money", sp.money, "full_num", sp.full_num, "sale_num", sp.sale_num, "g_id", g.id,
                "g_name", g.g_name, "gs_name", g.gs_name, "connect_phone", g.connect_phone, "auto_recv_days", g.auto_recv_days);
    }

    static Map<String, Object> addressJson(Address a) {
        return o("id", a.id, "receiver_name", a.receiver_name, "receiver_phone", a.receiver_phone, "province", a.province,
                "city", a.city, "area", a.area, "street", a.street == null ? "" : a.street, "address", a.address, "isdefault", a.isdefault);
    }

    static List<Object> addressList(User u, int isdefault) {
        List<Object> out = new ArrayList<>();
        for (Address a : u.addresses) if (isdefault == 0 || a.isdefault == isdefault) out.add(addressJson(a));
        return out;
    }

    static String fill(Address a, StandInServer.Req r) {
        a.receiver_name = r.p("receiver_name", "").trim();
        a.receiver_phone = r.p("receiver_phone", "").trim();
        a.province = r.p("province", "").trim(); a.city = r.p("city", "").trim(); a.area = r.p("area", "").trim();
        a.street = r.p("street", "").trim(); a.address = r.p("address", "").trim();
        a.isdefault = "1".equals(r.p("isdefault")) ? 1 : 2;
        if (a.receiver_name.isEmpty()) return "请填写收货人";
        if (!isPhone(a.receiver_phone)) return "请填写正确的手机号";
        if (a.province.isEmpty() || a.city.isEmpty()) return "请选择所在地区";
        if (a.address.isEmpty()) return "请填写详细地址";
        return null;
    }

    static Address address(User u, int id) {
        for (Address a : u.addresses) if (a.id == id) return a;
        return null;
    }

    static GoodsOrder order(StandInServer s, User u, int id) {
        for (GoodsOrder go : s.goodsOrders) if (go.id == id && go.userId == u.id) return go;
        return null;
    }

    static Map<String, Object> placeOrder(StandInServer s, User u, StandInServer.Req r) {
        Address a = address(u, r.pi("address_id", -1));
        if (a == null) return err("请选择收货地址");
        SeedGoods g = s.goods.get(r.pi("g_id", -1));
        if (g == null || g.onshelves != 1) return err("商品不存在或已下架");
        Spec sp = null;
        for (Spec x : g.specs) if (x.id == r.pi("specs_id", -1)) sp = x;
        if (sp == null) return err("请选择规格");
        int n = r.pi("g_num", 0);
        if (n <= 0) return err("请选择数量");
        if (sp.full_num < n) return err("库存不足");
        int payType = r.pi("pay_type", 0);
        if (payType != 1 && payType != 2 && payType != 3) return err("请选择支付方式");
        double price = sp.money * n;
        UserCoupon c = null;
        int cid = r.pi("coupon_id", 0);
        if (cid != 0) {
            c = s.usableCoupon(u, cid, 2, price);
            if (c == null) return err("优惠券不可用");
            price = Math.max(0, price - c.def.facevalue);
        }
        GoodsOrder go = new GoodsOrder();
        go.id = ++s.seq; go.orderId = ++s.seq; go.userId = u.id; go.gNum = n; go.payType = payType;
        go.goNumber = "G" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + go.id;
        go.createTime = now(); go.price = r2(price); go.goods = g; go.spec = sp; go.coupon = c;
        go.address = new Address();
        go.address.id = a.id; go.address.receiver_name = a.receiver_name; go.address.receiver_phone = a.receiver_phone;
        go.address.province = a.province; go.address.city = a.city; go.address.area = a.area; go.address.street = a.street; go.address.address = a.address;
        go.pointsState = "1".equals(r.p("points_state")) ? 1 : 0;
        s.goodsOrders.add(go);
        return o("tag", "success", "info", "下单成功", "data", o("obj_id", String.valueOf(go.id), "order_id", String.valueOf(go.orderId)));
    }

    static Map<String, Object> orderJson(StandInServer s, GoodsOrder go) {
        Map<String, Object> m = o("id", go.id, "order_id", go.orderId, "price", go.price, "pay_time", go.payTime, "create_time", go.createTime,
                "specs_info", o("id", go.spec.id, "name", go.spec.name, "money", go.spec.money, "g_id", go.goods.id, "g_name", go.goods.g_name,
                        "gs_name", go.goods.gs_name, "connect_phone", go.goods.connect_phone, "auto_recv_days", go.goods.auto_recv_days),
                "address_info", addressJson(go.address));
        if (go.coupon != null) m.put("coupon_info", o("id", go.coupon.id, "c_title", go.coupon.def.c_title, "facevalue", go.coupon.def.facevalue, "type", go.coupon.def.type));
        m.putAll(o("go_number", go.goNumber, "g_num", go.gNum, "g_state", go.gState, "g_comment", go.comment, "points", go.points,
                "points_state", go.pointsState, "pay_type", go.payType, "delay_counts", go.delayCounts,
                "cover_path", s.mediaUrl("goods/" + go.goods.id + "/cover.png")));
        return m;
    }

    /** A paid goods order: stock moves, the coupon is spent, the order waits for shipping. */
    static void orderPaid(StandInServer s, User u, PayOrder p) {
        for (GoodsOrder go : s.goodsOrders) if (go.id == p.refId && go.gState == 1) {
            go.gState = 2; go.payTime = now();
            go.spec.full_num -= go.gNum; go.spec.sale_num += go.gNum;
            if (go.coupon != null) go.coupon.used = true;
        }
    }

    static void refundMoney(StandInServer s, User u, GoodsOrder go) {
        go.spec.full_num += go.gNum; go.spec.sale_num -= go.gNum;
        PayOrder paid = null;
        for (PayOrder p : s.payOrders.values()) if (p.kind.equals("goods") && p.refId == go.id && p.paid) paid = p;
        if (paid == null) return;
        if (paid.payType == 2) { if (paid.amount > 0) { u.balance = r2(u.balance + paid.amount); s.ledger(u, 3, paid.amount); } paid.refunded = true; }
        else s.channelRefund(u, paid, "商品");
    }

    static boolean ship(StandInServer s, String idOrGo) {
        for (GoodsOrder go : s.goodsOrders)
            if ((String.valueOf(go.id).equals(idOrGo) || go.goNumber.equals(idOrGo)) && go.gState == 2) {
                go.gState = 3;
                s.addMessage(s.users.get(go.userId), 1, "您购买的" + go.goods.g_name + "已发货，订单号" + go.goNumber, null);
                return true;
            }
        return false;
    }
}
