// Backend stand-in: the real PMT business backend commands battery cabinets and cannot be had, so this program stands in for it.
package standin;

import standin.Model.*;
import standin.StandInServer.HttpErr;
import standin.StandInServer.Req;

import java.util.*;

import static standin.StandInServer.*;

/** Account: captcha, SMS codes, register, login, tokens, passwords, WeChat; also weather and AMap REST. */
class AccountApi {

    static void register(StandInServer s) {
        // captcha image; the session cookie carries its text to the login
        s.route("GET", "auth/authCode", r -> {
            Session ss = r.session(true);
            String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
            StringBuilder c = new StringBuilder();
            for (int i = 0; i < 4; i++) c.append(alphabet.charAt(s.rnd.nextInt(alphabet.length())));
            ss.captcha = c.toString();
            s.lastCaptcha = ss.captcha;
            log("captcha for session " + ss.id + ": " + ss.captcha);
            return s.image(s.png("captcha", 120, 40));
        });

        H smsCode = r -> {
            String phone = r.p("phone_num", r.p("phone", ""));
            if (!isPhone(phone)) return err("请输入正确的手机号");
            String[] last = s.sms.get(phone);
            if (last != null && System.currentTimeMillis() - Long.parseLong(last[1]) < s.smsIntervalMillis)
                return err("验证码发送过于频繁，请稍后再试");
            String code = String.format("%06d", s.rnd.nextInt(1_000_000));
            s.sms.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            s.lastSms.put(phone, code);
            Session ss = r.session(!r.path.equals("auth/smsCodeNow"));   // smsCodeNow comes without a cookie: no new session
            if (ss != null) ss.smsPhone = phone;
            log("SMS to " + phone + ": 验证码 " + code);
            return ok("验证码已发送");
        };
        s.route("GET", "auth/smsCode", smsCode);
        // smsCodeNow: the code for the logged-in user's own phone (pay password change)
        s.route("GET", "auth/smsCodeNow", r -> {
            User u = r.user();
            r.q.put("phone_num", u.phone);
            return smsCode.handle(r);
        });

        s.route("POST", "auth/customer/register", r -> {
            String phone = r.p("phone_num", ""), pwd = r.p("password", ""), code = r.p("yz_num", ""), nick = r.p("nickname", "");
            if (!isPhone(phone)) return err("请输入正确的手机号");
            if (s.byPhone.containsKey(phone)) return err("该手机号已注册");
            if (!smsOk(s, phone, code)) return err("验证码错误或已过期");
            if (pwd.length() < 6) return err("密码长度不能少于6位");
            if (nick.trim().isEmpty()) return err("请输入昵称");
            User u = s.newUser(phone, nick.trim(), pwd);
            s.sms.remove(phone);
            String inviter = r.p("inviter", r.p("invite_phone"));
            if (inviter != null && s.byPhone.containsKey(inviter)) MessageApi.invite(s, inviter, phone);
            log("registered user " + u.id + " " + phone);
            return ok("注册成功");
        });

        s.route("POST", "auth/customer/login", r -> {
            Session ss = r.session(false);
            String captcha = ss == null ? null : ss.captcha;
            if (ss != null) ss.captcha = null;                  // one try per captcha
            String phone = r.p("username", ""), pwd = r.p("password", ""), code = r.p("validateCode", "");
            if (captcha == null || !captcha.equalsIgnoreCase(code.trim())) return err("验证码错误");
            User u = s.byPhone.get(phone);
            if (u == null || u.password == null || !u.password.equals(pwd)) return err("用户名或密码错误");
            return loginReply(s, u, r.session(true), "登录成功");
        });

        s.route("POST", "auth/refreshAccessToken", r -> {
            Tok old = s.byRefresh.get(r.p("refreshToken", ""));
            if (old == null || old.refreshExpires < System.currentTimeMillis())
                throw new HttpErr(451, err("登录已失效，请重新登录"));
            s.byAccess.remove(old.access);
            old.access = s.hex(16);
            old.accessExpires = System.currentTimeMillis() + s.accessTtlSeconds * 1000;
            s.byAccess.put(old.access, old);
            return s.tokenJson(old);
        });

        // forgotten password: the phone is the one the session's SMS code went to
        s.route("POST", "auth/customer/mdfPwd", r -> {
            Session ss = r.session(false);
            String phone = ss == null ? null : ss.smsPhone;
            if (phone == null) return err("请先获取验证码");
            if (!smsOk(s, phone, r.p("yz_num", ""))) return err("验证码错误或已过期");
            User u = s.byPhone.get(phone);
            if (u == null) return err("该手机号未注册");
            String pwd = r.p("pwd", "");
            if (pwd.length() < 6) return err("密码长度不能少于6位");
            u.password = pwd;
            s.sms.remove(phone);
            for (Tok t : new ArrayList<>(s.byAccess.values())) if (t.userId == u.id) s.revoke(t);
            return ok("密码修改成功");
        });

        s.route("POST", "auth/customer/mdfPayPwd", r -> {
            User u = r.user();
            if (!smsOk(s, u.phone, r.p("yz_num", ""))) return err("验证码错误或已过期");
            String pwd = r.p("pay_pwd", r.p("pwd", ""));
            if (!pwd.matches("\\d{6}")) return err("支付密码为6位数字");
            u.payPwd = pwd;
            s.sms.remove(u.phone);
            return ok("支付密码设置成功");
        });

        s.route("GET", "auth/logoutNow", r -> {
            User u = r.user();
            s.revoke(r.tok);
            for (Session ss : s.sessions.values()) if (ss.userId != null && ss.userId == u.id && ss.id.equals(r.tok.sessionId)) ss.userId = null;
            s.wsClose(r.tok.sessionId);
            return ok("退出成功");
        });

        s.route("GET", "hd/isLogin", r -> { r.user(); return ok("true"); });

        s.route("GET", "auth/userDetails", r -> userDetails(s, r.user()));

        // WeChat login: the code stands for an openid (mapWxCode); unknown openid -> bind a phone first
        s.route("POST", "auth/customer/weChatLogin", r -> {
            Session ss = r.session(true);
            String openid = exchange(s, r.p("code", ""));
            if (openid == null) return err("微信授权失败，请重试");
            User u = null;
            for (User x : s.users.values()) if (openid.equals(x.openid)) u = x;
            if (u == null) { ss.pendingOpenid = openid; return ok("false"); }
            return loginReply(s, u, ss, "登录成功");
        });

        s.route("POST", "auth/customer/bindWxAndPhone", r -> {
            Session ss = r.session(true);
            String phone = r.p("phone_num", "");
            if (!isPhone(phone)) return err("请输入正确的手机号");
            String openid = exchange(s, r.p("code", ""));
            if (openid == null) openid = ss.pendingOpenid;
            if (openid == null) return err("微信授权失败，请重试");
            for (User x : s.users.values()) if (openid.equals(x.openid)) return err("该微信已绑定手机号");
            User u = s.byPhone.get(phone);
            if (u != null && u.openid != null) return err("该手机号已绑定其他微信");
            if (u == null) { u = s.newUser(phone, "微信用户" + phone.substring(7), null); log("user " + u.id + " created by WeChat bind"); }
            u.openid = openid;
            ss.pendingOpenid = null;
            return ok("绑定成功");
        });

        // WeChat authorisation for paying with WeChat
        s.route("POST", "auth/customer/wxAuthorize", r -> {
            User u = r.user();
            String openid = exchange(s, r.p("code", ""));
            if (openid == null) return err("微信授权失败，请重试");
            for (User x : s.users.values()) if (x != u && openid.equals(x.openid)) return err("该微信已绑定其他账号");
            u.openid = openid;
            return ok("授权成功");
        });

        // ------------------------------------------------------------ foreign hosts
        // Tencent weather (wis.qq.com/weather/common): {"data":{observe, air, forecast_24h, index},"message","status"}
        s.route("GET", "~/weather/common", r -> {
            Weather w = findWeather(s, r.p("city"), r.p("province"), r.p("county"));
            Map<String, Object> data = new LinkedHashMap<>();
            if (w != null) {
                Set<String> types = new HashSet<>(Arrays.asList(r.p("weather_type", "observe|forecast_24h|air|index").split("\\|")));
                if (types.contains("observe")) data.put("observe", o("degree", w.degree, "weather", w.weather, "humidity", w.humidity,
                        "wind_direction", w.wind_direction, "wind_power", w.wind_power, "update_time", now().replaceAll("[- :]", "").substring(0, 12)));
                if (types.contains("air")) data.put("air", o("aqi_name", w.aqi_name));
                if (types.contains("forecast_24h")) {
                    Map<String, Object> f = new LinkedHashMap<>();
                    for (int i = 0; i < w.forecast.size(); i++) {
                        List<String> d = w.forecast.get(i);
                        f.put(String.valueOf(i), o("time", fmt(System.currentTimeMillis() + (i - 1) * 86_400_000L).substring(0, 10),
                                "day_weather", d.get(0), "min_degree", d.get(1), "max_degree", d.get(2),
                                "day_wind_direction", d.get(3), "day_wind_power", d.get(4)));
                    }
                    data.put("forecast_24h", f);
                }
                if (types.contains("index")) {
                    Map<String, Object> ix = new LinkedHashMap<>();
                    for (Map.Entry<String, List<String>> e : w.index.entrySet()) ix.put(e.getKey(), o("name", e.getValue().get(0), "info", "", "detail", e.getValue().get(1)));
                    data.put("index", ix);
                }
            }
            return o("data", data, "message", "OK", "status", 200);
        });
        // AMap distance: origins=lon,lat|lon,lat&destination=lon,lat -> great-circle metres
        s.route("GET", "~/v3/distance", r -> {
            double[] dest = lonLat(r.p("destination"));
            String origins = r.p("origins");
            if (dest == null || origins == null) return o("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
            List<Object> res = new ArrayList<>();
            String[] os = origins.split("\\|");
            for (int i = 0; i < os.length; i++) {
                double[] ori = lonLat(os[i]);
                if (ori == null) return o("status", "0", "info", "INVALID_PARAMS", "infocode", "20000");
                long m = Math.round(distance(ori[1], ori[0], dest[1], dest[0]));
                res.add(o("origin_id", String.valueOf(i + 1), "dest_id", "1", "distance", String.valueOf(m), "duration", String.valueOf(m / 4)));
            }
            return o("status", "1", "info", "OK", "infocode", "10000", "count", String.valueOf(res.size()), "results", res);
        });
    }

    static boolean smsOk(StandInServer s, String phone, String code) {
        String[] c = s.sms.get(phone);
        return c != null && c[0].equals(code.trim()) && System.currentTimeMillis() - Long.parseLong(c[1]) < 5 * 60_000L;
    }

    /** WeChat's code -> openid exchange: each code once. */
    static String exchange(StandInServer s, String code) {
        if (code == null || code.isEmpty() || s.usedWxCodes.contains(code)) return null;
        String openid = s.wxCodes.get(code);
        if (openid != null) s.usedWxCodes.add(code);
        return openid;
    }

    /** Issues tokens; a login from another session kicks the earlier sessions of the user (loginDown). */
    static Map<String, Object> loginReply(StandInServer s, User u, Session ss, String info) {
        for (Tok t : new ArrayList<>(s.byRefresh.values())) {
            if (t.userId != u.id) continue;
            s.revoke(t);
            if (!ss.id.equals(t.sessionId) && t.refreshExpires > System.currentTimeMillis()) {
                String terminal = "customer@" + u.id;              // the app's MQTT client id: customer@<user id>@<its own part>
                for (String c : s.mqttClients()) if (c.startsWith(terminal + "@")) terminal = c;
                s.publish("customer/" + u.id + "/loginDown", GSON.toJson(o("terminal_uid", terminal, "info", "您的账号已在其他设备登录", "time", now())));
                s.wsPush(u.id, ss.id, "loginDown", o("tag", "error", "info", "您的账号已在其他设备登录"));
                Session old = s.sessions.get(t.sessionId);
                if (old != null) old.userId = null;
            }
        }
        for (Tok t : new ArrayList<>(s.byAccess.values())) if (t.userId == u.id) s.revoke(t);
        ss.userId = u.id;
        Tok t = s.issueToken(u, ss.id);
        return o("tag", "success", "info", info, "data", o(
                "user", o("id", u.id, "username", u.phone, "nickname", u.nickname, "b_id", u.batteryId == null ? 0 : u.batteryId),
                "token", s.tokenJson(t)));
    }

    /** The user's details; "id" must come first (the app checks the text starts with {"id). */
    static Map<String, Object> userDetails(StandInServer s, User u) {
        return o("id", u.id, "username", u.phone, "nickname", u.nickname, "phone_num", u.phone,
                "balance", r2(u.balance), "deposit_value", r2(u.deposit), "points_value", u.points,
                "b_id", u.batteryId == null ? 0 : u.batteryId, "is_wx", u.openid == null ? 0 : 1,
                "has_pay_pwd", u.payPwd == null ? 0 : 1, "create_time", u.createTime);
    }

    static Weather findWeather(StandInServer s, String city, String province, String county) {
        for (String q : new String[]{county, city, province}) {
            if (q == null || q.trim().isEmpty()) continue;
            String k = q.trim().replaceAll("[市省区县]$", "");
            for (Weather w : s.seed.weather) if (w.city.replaceAll("[市]$", "").equals(k)) return w;
            for (Weather w : s.seed.weather) if (w.province.replaceAll("[省]$", "").equals(k)) return w;
        }
        return null;
    }

    static double[] lonLat(String v) {
        if (v == null) return null;
        String[] p = v.trim().split(",");
        if (p.length != 2) return null;
        try { return new double[]{Double.parseDouble(p[0]), Double.parseDouble(p[1])}; } catch (Exception e) { return null; }
    }
}
