// Backend stand-in: the real PMT business backend commands battery cabinets and cannot be had, so this program stands in for it.
package standin;

import standin.Model.*;
import standin.StandInServer.Req;

import java.util.*;

import static standin.StandInServer.*;

/** Battery: cabinets, stores, free batteries, reservation, the current battery, lock, track, orders, faults. */
class BatteryApi {
    static final long RESERVE_MS = 30 * 60_000L;

    static void register(StandInServer s) {
        s.route("GET", "hd/app/batteryCub", r -> {
            List<Object> out = new ArrayList<>();
            for (Place c : s.cabinets.values()) out.add(cabinetJson(s, c));
            return out;
        });
        s.route("GET", "hd/app/netPoint", r -> {
            List<Object> out = new ArrayList<>();
            for (Place c : s.stores.values()) out.add(storeJson(s, c));
            return out;
        });
        s.route("GET", "hd/app/netPointsDetails", r -> {
            List<Object> out = new ArrayList<>();
            for (Place c : s.cabinets.values()) { Map<String, Object> m = cabinetJson(s, c); m.put("obj_type", 1); out.add(m); }
            for (Place c : s.stores.values()) { Map<String, Object> m = storeJson(s, c); m.put("obj_type", 2); out.add(m); }
            return out;
        });
        // free batteries per place: obj_type 1 cabinet, 2 store
        s.route("GET", "hd/enableBatteryNum", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            for (Place c : s.cabinets.values()) out.add(o("obj_type", 1, "obj_id", c.id, "enableNum", free(s, 1, c.id).size()));
            for (Place c : s.stores.values()) out.add(o("obj_type", 2, "obj_id", c.id, "enableNum", free(s, 2, c.id).size()));
            return out;
        });

        s.route("GET", "hd/app/batteryCurrent", r -> {
            User u = r.user();
            Battery b = u.batteryId == null ? null : s.batteries.get(u.batteryId);
            if (b == null) return err("当前没有使用中的电池");
            return batteryJson(b);
        });
        s.route("GET", "hd/battery", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            if (u.batteryId != null) out.add(batteryJson(s.batteries.get(u.batteryId)));
            return out;
        });

        s.route("POST", "hd/app/reserveBattery", r -> {
            User u = r.user();
            s.needDeposit(u);
            if (u.batteryId != null) return err("您已有使用中的电池，请先归还");
            if (u.reservedBattery != null && u.reservedUntil > System.currentTimeMillis()) return err("您已预约了电池，请勿重复预约");
            int type = r.pi("obj_type", 1) == 2 ? 2 : 1, id = r.pi("obj_id", -1);
            Place p = s.place(type, id);
            if (p == null) return err("网点不存在");
            if (p.state != 1) return err("该网点暂停服务");
            List<Battery> f = free(s, type, id);
            if (f.isEmpty()) return err("该网点暂无可用电池");
            u.reservedBattery = f.get(0).bId;
            u.reservedUntil = System.currentTimeMillis() + RESERVE_MS;
            return o("tag", "success", "info", "预约成功，请在30分钟内到" + p.net_name + "取电池", "b_id", u.reservedBattery,
                    "end_time", fmt(u.reservedUntil));
        });
        s.route("GET", "hd/app/batteryUseState", r -> {
            User u = r.user();
            if (u.batteryId != null) return o("state", 2, "b_id", u.batteryId, "info", "使用中");
            if (u.reservedBattery != null && u.reservedUntil > System.currentTimeMillis())
                return o("state", 1, "b_id", u.reservedBattery, "end_time", fmt(u.reservedUntil), "info", "已预约");
            return o("state", 0, "b_id", 0, "info", "未使用");
        });
        s.route("GET", "hd/app/codeDetails", r -> {
            r.user();
            String code = r.p("code", "");
            String[] p = code.split("-");
            try {
                Place c = s.place(Integer.parseInt(p[0]) == 2 ? 2 : 1, Integer.parseInt(p[p.length - 1]));
                if (c != null) return cabinetJson(s, c);
            } catch (Exception ignored) { }
            for (Battery b : s.batteries.values()) if (b.bNum.equals(code)) return batteryJson(b);
            return err("无效的编码");
        });

        s.route("GET", "hd/app/batteryLine", r -> {
            User u = r.user();
            long from = parseTime(r.p("start_time", "")), to = parseTime(r.p("end_time", ""));
            if (from < 0 || to < 0) return err("时间格式错误");
            if (to < from) return err("结束时间不能早于开始时间");
            List<Object> out = new ArrayList<>();
            for (Battery b : s.batteries.values())
                for (double[] t : b.track)
                    if ((int) t[3] == u.id && t[0] >= from && t[0] <= to)
                        out.add(o("b_id", b.bId, "enlat", t[1], "enlon", t[2], "gps_time", fmt((long) t[0])));
            return out;
        });

        s.route("GET", "hd/app/bOrder", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (int i = u.bOrders.size() - 1; i >= 0; i--) out.add(bOrderJson(u.bOrders.get(i)));
            return out;
        });

        // lock / unlock through the server: reply now, the battery's answer comes on MQTT cmdResp
        s.route("POST", "device/app/lock", r -> {
            User u = r.user();
            s.needDeposit(u);
            if (u.batteryId == null) return err("当前没有使用中的电池");
            String cmd = r.p("send_info", "");
            if (!cmd.equals("1") && !cmd.equals("2")) return err("指令错误");
            Battery b = s.batteries.get(u.batteryId);
            int uid = u.id;
            s.later(500, () -> {
                Map<String, Object> resp;
                if (!b.online) resp = o("result", "fail", "info", "电池不在线，指令发送失败");
                else if (b.holder != uid) resp = o("result", "fail", "info", "电池已归还");
                else { b.lockstate = cmd.equals("1") ? 1 : 0; resp = o("result", "success", "info", cmd.equals("1") ? "关锁成功" : "解锁成功"); }
                s.publish("customer/" + uid + "/cmdResp", GSON.toJson(o("send_info", "1;" + cmd, "response_info", GSON.toJson(resp))));
            });
            return ok("指令已发送");
        });

        s.route("POST", "hd/app/trouble", r -> {
            User u = r.user();
            String detail = r.p("detail", "").trim();
            if (detail.isEmpty()) return err("请填写故障描述");
            Trouble t = new Trouble();
            t.id = ++s.seq; t.userId = u.id; t.detail = detail; t.time = now();
            t.code = r.p("code", "").trim(); t.type = r.p("type", "");
            s.troubles.add(t);
            return o("tag", "success", "info", "提交成功", "data", String.valueOf(t.id));
        });
        s.route("GET", "hd/app/trouble", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (Trouble t : s.troubles) if (t.userId == u.id) {
                List<Object> imgs = new ArrayList<>();
                for (String i : t.images) imgs.add(o("pic_path", s.mediaUrl(i)));
                out.add(o("id", t.id, "detail", t.detail, "code", t.code, "type", t.type, "create_time", t.time, "state", 1, "pic_pathlist", imgs));
            }
            return out;
        });
        s.prefix("POST", "media/upload/image/trouble/", r -> {
            User u = r.user();
            String[] seg = r.path.substring("media/upload/image/trouble/".length()).split("/");
            Trouble t = null;
            for (Trouble x : s.troubles) if (seg.length == 2 && String.valueOf(x.id).equals(seg[0]) && x.userId == u.id) t = x;
            if (t == null) return err("故障记录不存在");
            StandInServer.Part p = r.parts.get("media_file");
            if (p == null || p.data.length == 0) return err("请选择图片");
            String key = "trouble/" + t.id + "/" + seg[1];
            s.uploads.put(key, p.data);
            if (!t.images.contains(key)) t.images.add(key);
            return ok("图片上传成功");
        });
    }

    static Map<String, Object> cabinetJson(StandInServer s, Place c) {
        return o("id", c.id, "net_name", c.net_name, "manager_id", c.manager_id, "old_manager_id", c.old_manager_id,
                "net_lon", c.lon, "net_lat", c.lat, "address", c.address, "state", c.state, "pageview", c.pageview,
                "img_path", s.mediaUrl("net/1/" + c.id + ".png"), "enableNum", free(s, 1, c.id).size());
    }

    static Map<String, Object> storeJson(StandInServer s, Place c) {
        return o("id", c.id, "net_name", c.net_name, "connect_phone", c.connect_phone, "net_lon", c.lon, "net_lat", c.lat,
                "address", c.address, "state", c.state, "img_path", s.mediaUrl("net/2/" + c.id + ".png"), "enableNum", free(s, 2, c.id).size());
    }

    /** Batteries sitting at a place, not held, not under a live reservation. */
    static List<Battery> free(StandInServer s, int type, int id) {
        Set<Integer> reserved = new HashSet<>();
        for (User u : s.users.values()) if (u.reservedBattery != null && u.reservedUntil > System.currentTimeMillis()) reserved.add(u.reservedBattery);
        List<Battery> out = new ArrayList<>();
        for (Battery b : s.batteries.values()) if (b.holder == 0 && b.objType == type && b.objId == id && !reserved.contains(b.bId) && b.soc >= 20) out.add(b);
        return out;
    }

    static Map<String, Object> batteryJson(Battery b) {
        double max = 0, min = 99; int maxNo = 0, minNo = 0;
        for (int i = 0; i < b.svol.size(); i++) {
            double v = b.svol.get(i);
            if (v > max) { max = v; maxNo = i + 1; }
            if (v < min) { min = v; minNo = i + 1; }
        }
        int tmax = 0, tmin = 0;
        if (!b.stemp.isEmpty()) { tmax = Collections.max(b.stemp); tmin = Collections.min(b.stemp); }
        return o("b_id", b.bId, "b_num", b.bNum, "soc", b.soc, "lockstate", b.lockstate, "alarmsign", b.alarmsign,
                "maxalarmgrade", b.alarmGrade, "enlat", b.lat, "enlon", b.lon, "voltage", (float) b.voltage, "current", (float) b.current,
                "connected_state", b.online ? 1 : 0, "state", 1, "b_state", 1, "speed", 0, "mileage", b.mileage,
                "maxvoltbattsingle", maxNo, "minvoltbattsingle", minNo, "maxvoltbattsingval", (float) max, "minvoltbattsingval", (float) (min == 99 ? 0 : min),
                "maxtempprobno", 1, "maxtempval", tmax, "mintempprobno", 2, "mintempval", tmin,
                "svoltlist", o("svol", b.svol), "stemplist", o("stemp", b.stemp),
                "gps_time", now(), "server_time", now());
    }

    static Map<String, Object> bOrderJson(BOrder o) {
        Map<String, Object> m = o("id", o.id, "o_num", o.oNum, "b_id", o.bId, "b_num", o.bNum, "b_type", o.bType, "b_volt", o.bVolt,
                "hd_user_id", o.hdUserId, "hd_user_name", o.hdUserName, "net_name", o.netName, "return_net_name", o.returnNetName,
                "in_time", o.inTime, "state", o.state, "money", o.money);
        if (!o.endTime.isEmpty()) m.put("end_time", o.endTime);
        return m;
    }

    /** The cabinet hands out a battery: the user's reservation there, or a free one. */
    static Integer take(StandInServer s, User u, int type, int id) {
        if (u == null || u.batteryId != null || u.deposit <= 0) return null;
        Place p = s.place(type, id);
        if (p == null) return null;
        Battery b = null;
        if (u.reservedBattery != null && u.reservedUntil > System.currentTimeMillis()) {
            Battery rb = s.batteries.get(u.reservedBattery);
            if (rb.objType == type && rb.objId == id && rb.holder == 0) b = rb;
        }
        if (b == null) { List<Battery> f = free(s, type, id); if (f.isEmpty()) return null; b = f.get(0); }
        u.reservedBattery = null;
        b.holder = u.id; b.objType = 0; b.objId = 0; b.lat = p.lat; b.lon = p.lon; b.lockstate = 0;
        b.track.add(new double[]{System.currentTimeMillis(), p.lat, p.lon, u.id});
        u.batteryId = b.bId;
        BOrder o = new BOrder();
        o.id = ++s.seq; o.oNum = "B" + System.currentTimeMillis(); o.bId = b.bId; o.bNum = b.bNum; o.bType = b.bType; o.bVolt = b.bVolt;
        o.hdUserId = u.id; o.hdUserName = u.nickname; o.netName = p.net_name; o.inTime = now();
        u.bOrders.add(o);
        MoneyApi.startCharging(s, u);
        log("user " + u.phone + " took battery " + b.bNum + " at " + p.net_name);
        return b.bId;
    }

    /** The user puts the battery into a cabinet: the order closes (free with a running card, else the swap price). */
    static boolean giveBack(StandInServer s, User u, int type, int id) {
        if (u == null || u.batteryId == null) return false;
        Place p = s.place(type, id);
        if (p == null) return false;
        Battery b = s.batteries.get(u.batteryId);
        b.holder = 0; b.objType = type; b.objId = id; b.lat = p.lat; b.lon = p.lon; b.lockstate = 0;
        u.batteryId = null;
        for (BOrder o : u.bOrders) if (o.state == 1 && o.bId == b.bId) {
            o.state = 2; o.endTime = now(); o.returnNetName = p.net_name;
            if (!MoneyApi.hasRunningCard(s, u)) {
                o.money = s.seed.swap_price;
                if (u.balance >= o.money) { u.balance = r2(u.balance - o.money); s.ledger(u, 2, o.money); }
            }
        }
        log("user " + u.phone + " returned battery " + b.bNum + " at " + p.net_name);
        return true;
    }

    static void move(StandInServer s, User u, double lat, double lon) {
        Battery b = s.batteries.get(u.batteryId);
        if (!b.track.isEmpty()) {
            double[] last = b.track.get(b.track.size() - 1);
            b.mileage = r2(b.mileage + distance(last[1], last[2], lat, lon) / 1000.0);
        }
        b.lat = lat; b.lon = lon;
        b.track.add(new double[]{System.currentTimeMillis(), lat, lon, u.id});
    }
}
