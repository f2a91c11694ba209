// Backend stand-in: the real PMT business backend commands battery cabinets and cannot be had, so this program stands in for it.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import standin.Model.*;
import standin.StandInServer.Reply;
import standin.StandInServer.Req;

import java.util.*;

import static standin.StandInServer.*;

/** Messages, awards, online chat, invitations, media (images), and the WebSocket requests. */
class MessageApi {

    static void register(StandInServer s) {
        s.route("GET", "manage/app/message", r -> {
            User u = r.user();
            List<Object> out = new ArrayList<>();
            for (int i = u.messages.size() - 1; i >= 0; i--) {
                MsgRel m = u.messages.get(i);
                if (!m.deleted) out.add(o("id", m.id, "m_id", m.mId, "m_type", m.mType, "message", m.message, "u_id", u.id,
                        "u_type", 1, "state", m.state, "post_time", m.postTime));
            }
            return out;
        });
        s.route("PUT", "manage/app/messageIsRead", r -> {
            MsgRel m = msg(r.user(), r.pi("id", -1));
            if (m == null) return err("消息不存在");
            m.state = 1;
            return ok("已读");
        });
        s.route("DELETE", "manage/app/messageIsDelete", r -> {
            MsgRel m = msg(r.user(), r.pi("id", -1));
            if (m == null) return err("消息不存在");
            m.deleted = true;
            return ok("删除成功");
        });
        s.route("GET", "manage/app/unReadMsgNum", r -> {
            int n = 0;
            for (MsgRel m : r.user().messages) if (!m.deleted && m.state == 0) n++;
            return o("num", n);
        });

        // a reward message's award: cash ("5.0") or a coupon, one of the two
        s.route("GET", "manage/app/awards", r -> {
            User u = r.user();
            int mId = r.pi("id", -1);
            Award a = s.awards.get(mId);
            if (a == null || !hasMessage(u, mId)) return err("该消息没有奖励");
            Integer taken = u.awardState.get(mId);
            CouponDef cd = s.couponDef(a.c_id);
            return o("id", mId, "money", String.valueOf(a.money), "state", taken == null ? 0 : 1, "accounts_type", taken == null ? 0 : taken,
                    "coupon_value", cd == null ? o("c_id", 0, "c_title", "无") : o("c_id", cd.c_id, "c_title", cd.c_title, "facevalue", cd.facevalue));
        });
        s.route("POST", "manage/app/receiveAwards", r -> {
            User u = r.user();
            int mId = r.pi("id", -1);
            Award a = s.awards.get(mId);
            if (a == null || !hasMessage(u, mId)) return err("该消息没有奖励");
            if (u.awardState.containsKey(mId)) return err("奖励已领取");
            String t = r.p("accounts_type", "");
            if (t.contains(",")) return err("只能选择一种奖励");
            if (t.equals("1")) {
                CouponDef cd = s.couponDef(a.c_id);
                if (cd == null) return err("该奖励没有优惠券");
                s.giveCoupon(u, cd);
            } else if (t.equals("2")) {
                if (a.money <= 0) return err("该奖励没有现金");
                u.balance = r2(u.balance + a.money);
                s.ledger(u, 4, a.money);
            } else return err("请选择奖励");
            u.awardState.put(mId, Integer.parseInt(t));
            return ok("领取成功");
        });

        // ------------------------------------------------------------ online chat
        s.route("GET", "manage/app/onlineChat", r -> {
            User u = r.user();
            Agent a = agent(s, u);
            if (a == null) return err("暂无客服在线");
            String first = u.chats.isEmpty() ? now() : u.chats.get(0).sendTime;
            return o("tag", "success", "info", "连接成功", "data", o("recv_us_id", a.id, "recv_us_name", a.name, "send_us_id", u.id,
                    "send_us_name", u.nickname, "send_time", first.compareTo(now()) < 0 ? first : now()));
        });
        s.route("POST", "manage/app/sendMsg", r -> {
            User u = r.user();
            Agent a = agent(s, u);
            if (a == null || r.pi("recv_us_id", -1) != a.id) return err("客服不存在");
            ChatRec c = new ChatRec();
            c.id = ++s.seq; c.sendUsType = 2; c.sendUsId = u.id; c.sendUsName = u.nickname; c.recvUsId = a.id; c.sendTime = now();
            c.msgType = r.pi("msg_type", 1);
            StandInServer.Part pic = r.parts.get("a_pic");
            if (pic != null) {
                if (pic.data.length == 0) return err("图片为空");
                String key = "chat/" + c.id + ".png";
                s.uploads.put(key, pic.data);
                c.msgType = 2; c.imgPath = s.mediaUrl(key);
            } else {
                c.content = r.p("content", "").trim();
                if (c.content.isEmpty()) return err("消息不能为空");
            }
            u.chats.add(c);
            if (c.msgType == 1) for (Topic t : s.seed.service_topics)
                if (c.content.contains(t.keyword)) { String ans = t.answer; s.later(800, () -> agentSays(s, u, ans)); break; }
            return ok("发送成功");
        });
        s.route("GET", "manage/app/messageRecord", r -> {
            User u = r.user();
            int page = Math.max(1, r.pi("page", 1)), size = Math.max(1, r.pi("pageSize", 20));
            List<Object> out = new ArrayList<>();
            int end = u.chats.size() - (page - 1) * size, start = Math.max(0, end - size);
            for (int i = start; i < end; i++) out.add(chatJson(u.chats.get(i)));
            return out;
        });

        // ------------------------------------------------------------ invitations
        s.route("GET", "manage/app/inviteConditions", r -> {
            r.user();
            List<Object> rules = new ArrayList<>();
            for (Map<String, Object> m : s.seed.invite_rules)
                rules.add(o("type", ((Number) m.get("type")).intValue(), "con_content", m.get("con_content")));
            return GSON.toJson(GSON.toJson(rules));            // a JSON string holding the array, as the app reads it
        });
        s.route("GET", "manage/app/inviteDetail", r -> {
            r.user();
            List<Object> out = new ArrayList<>();
            for (int i = s.invites.size() - 1; i >= 0; i--) {
                Invite v = s.invites.get(i);
                out.add(o("inviter_id", v.inviterId, "invitee_id", v.inviteeId, "inviter_phone", mask(v.inviterPhone),
                        "invitee_phone", mask(v.inviteePhone), "invite_time", fmt(v.time), "time_type", period(v.time), "invite_num", 1));
            }
            return out;
        });
        s.route("GET", "manage/app/inviteRank", r -> {
            r.user();
            List<Map<String, Object>> out = new ArrayList<>();
            for (int tt = 0; tt <= 1; tt++) {
                Map<String, int[]> count = new LinkedHashMap<>();
                Map<String, Integer> ids = new HashMap<>();
                for (Invite v : s.invites) if (period(v.time) == tt) { count.computeIfAbsent(v.inviterPhone, k -> new int[1])[0]++; ids.put(v.inviterPhone, v.inviterId); }
                List<Map.Entry<String, int[]>> es = new ArrayList<>(count.entrySet());
                es.sort((a, b) -> b.getValue()[0] - a.getValue()[0]);
                for (Map.Entry<String, int[]> e : es)
                    out.add(o("inviter_id", ids.get(e.getKey()), "invitee_id", 0, "inviter_phone", mask(e.getKey()), "invitee_phone", "",
                            "invite_time", now(), "time_type", tt, "invite_num", e.getValue()[0]));
            }
            return out;
        });

        // ------------------------------------------------------------ media
        s.route("GET", "media/read/code/image", r -> {
            String data = r.p("data", "");
            if (!s.byPhone.containsKey(data)) return new Reply(404, bytes("{\"tag\":\"error\",\"info\":\"用户不存在\"}"), "application/json;charset=UTF-8");
            return s.image(qr(data, 300));
        });
        s.prefix("GET", "media/read/image/", r -> {
            String key = r.path.substring("media/read/image/".length());
            byte[] up = s.uploads.get(key);
            if (up != null) return new Reply(200, up, key.endsWith(".png") ? "image/png" : "image/jpeg");
            String[] seg = key.split("/");
            boolean known = key.equals("app/1/appname.jpeg")
                    || (seg.length == 3 && seg[0].equals("coupon") && seg[2].equals("bg.jpeg") && s.couponDef(ShopApi.parseInt(seg[1])) != null)
                    || (seg.length == 3 && seg[0].equals("net") && s.place(ShopApi.parseInt(seg[1]), ShopApi.parseInt(seg[2].replace(".png", ""))) != null)
                    || (seg.length == 3 && seg[0].equals("goods") && goodsPicture(s, ShopApi.parseInt(seg[1]), seg[2]));
            if (!known) return new Reply(404, bytes("{\"tag\":\"error\",\"info\":\"图片不存在\"}"), "application/json;charset=UTF-8");
            return s.image(s.png(key, 240, 240));
        });
    }

    static boolean goodsPicture(StandInServer s, int gid, String file) {
        SeedGoods g = s.goods.get(gid);
        if (g == null) return false;
        String n = file.replace(".png", "");
        return n.equals("cover") || g.pics.contains(n) || g.detail_pics.contains(n);
    }

    static MsgRel msg(User u, int id) {
        for (MsgRel m : u.messages) if (m.id == id && !m.deleted) return m;
        return null;
    }

    static boolean hasMessage(User u, int mId) {
        for (MsgRel m : u.messages) if (m.mId == mId) return true;
        return false;
    }

    static Agent agent(StandInServer s, User u) {
        return s.seed.agents.isEmpty() ? null : s.seed.agents.get(u.id % s.seed.agents.size());
    }

    static Map<String, Object> chatJson(ChatRec c) {
        Map<String, Object> m = o("id", c.id, "send_us_type", c.sendUsType, "send_us_id", c.sendUsId, "send_us_name", c.sendUsName,
                "recv_us_id", c.recvUsId, "send_time", c.sendTime, "content", c.content, "msg_type", c.msgType);
        if (!c.imgPath.isEmpty()) m.put("img_path", c.imgPath);   // only picture messages carry a path
        return m;
    }

    /** An agent's chat message to the user: stored and pushed on customer/<id>/newChatMsg. */
    static void agentSays(StandInServer s, User u, String text) {
        Agent a = agent(s, u);
        ChatRec c = new ChatRec();
        c.id = ++s.seq; c.sendUsType = 1; c.sendUsId = a.id; c.sendUsName = a.name; c.recvUsId = u.id; c.sendTime = now();
        c.msgType = 1; c.content = text;
        u.chats.add(c);
        s.publish("customer/" + u.id + "/newChatMsg", GSON.toJson(chatJson(c)));
    }

    /** 0 this month, 1 last month, 2 older. */
    static int period(long t) {
        Calendar now = Calendar.getInstance(), c = Calendar.getInstance();
        c.setTimeInMillis(t);
        int months = (now.get(Calendar.YEAR) - c.get(Calendar.YEAR)) * 12 + now.get(Calendar.MONTH) - c.get(Calendar.MONTH);
        return Math.min(2, Math.max(0, months));
    }

    /** Records an invitation; reaching an invite rule's count gives the inviter a reward message. */
    static void invite(StandInServer s, String inviterPhone, String inviteePhone) {
        User a = s.byPhone.get(inviterPhone), b = s.byPhone.get(inviteePhone);
        Invite v = new Invite();
        v.inviterId = a == null ? 0 : a.id; v.inviteeId = b == null ? 0 : b.id;
        v.inviterPhone = inviterPhone; v.inviteePhone = inviteePhone; v.time = System.currentTimeMillis();
        s.invites.add(v);
        if (a == null) return;
        int n = 0;
        for (Invite x : s.invites) if (x.inviterPhone.equals(inviterPhone)) n++;
        for (Map<String, Object> rule : s.seed.invite_rules)
            if (((Number) rule.get("type")).intValue() == n) {
                Award aw = new Award();
                aw.money = rule.get("money") == null ? 0 : ((Number) rule.get("money")).doubleValue();
                aw.c_id = rule.get("c_id") == null ? 0 : ((Number) rule.get("c_id")).intValue();
                s.addMessage(a, 2, "恭喜您成功邀请" + n + "位好友，" + rule.get("con_content"), aw);
            }
    }

    // ------------------------------------------------------------ WebSocket
    /** WebSocket method -> the HTTP call it answers like (method, path). */
    static final Map<String, String[]> WS = new HashMap<>();
    static {
        WS.put("queryGoodsAddress", new String[]{"GET", "store/app/goodsAddress"});
    }

    static String websocket(StandInServer s, String sessionId, String text) {
        JsonObject in = parseObj(text);
        if (in == null || !in.has("method")) return null;
        String method = in.get("method").getAsString();
        Map<String, String> params = new LinkedHashMap<>();
        if (in.has("response")) {
            JsonElement e = in.get("response");
            JsonObject p = e.isJsonObject() ? e.getAsJsonObject() : e.isJsonPrimitive() ? parseObj(e.getAsString()) : null;
            if (p != null) for (Map.Entry<String, JsonElement> f : p.entrySet())
                params.put(f.getKey(), f.getValue().isJsonPrimitive() ? f.getValue().getAsString() : f.getValue().toString());
        }
        User u;
        synchronized (s) {
            Session ss = s.sessions.get(sessionId);
            u = ss == null || ss.userId == null ? null : s.users.get(ss.userId);
        }
        if (u == null) return GSON.toJson(o("method", method, "response", err("请先登录")));
        if (method.equals("heart")) return GSON.toJson(o("method", "heart", "response", o("tag", "success", "info", "heart", "time", now())));
        String[] route = WS.get(method);
        if (route == null) return GSON.toJson(o("method", method, "response", err("未知的请求")));
        Req r = s.new Req();
        r.method = route[0];
        r.path = route[1];
        r.q.putAll(params);
        r.presetUser = u;
        Reply rep = s.dispatch(r);
        String body = new String(rep.body, java.nio.charset.StandardCharsets.UTF_8);
        JsonElement resp;
        try { resp = com.google.gson.JsonParser.parseString(body); } catch (Exception e) { resp = new com.google.gson.JsonPrimitive(body); }
        return GSON.toJson(o("method", method, "response", resp));
    }
}
