package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * STAND-IN SERVER: the classes ("classes" of the data file): their teachers (by uid) and students (by
 * student number id), master, settings, modules, album, news and pending join applications.
 */
class ClassOps {

    private static final int TEACHER = 1;
    private final StandInServer server;

    ClassOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject find(long cid) {
        for (JsonElement e : server.data.getAsJsonArray("classes")) {
            if (e.getAsJsonObject().get("cid").getAsLong() == cid) {
                return e.getAsJsonObject();
            }
        }
        throw new StandInServer.Refusal("班级不存在");
    }

    private static boolean isTeacher(JsonObject account) {
        return account.get("userType").getAsInt() == TEACHER;
    }

    /** A teacher is in a class by uid, a parent or student by the student number id. */
    private static boolean isMember(JsonObject clazz, JsonObject account) {
        return isTeacher(account)
                ? clazz.getAsJsonArray("teachers").contains(account.get("uid"))
                : clazz.getAsJsonArray("students").contains(account.get("studentNumberId"));
    }

    private JsonObject newsPage(JsonObject clazz, long start, long size) {
        if (start < 0 || size <= 0) {
            throw new StandInServer.Refusal("参数错误");
        }
        JsonArray all = clazz.getAsJsonArray("news");
        JsonArray list = new JsonArray();
        for (long i = start; i < Math.min(all.size(), start + size); i++) {
            list.add(all.get((int) i));
        }
        JsonObject page = new JsonObject();
        page.addProperty("hasNext", start + size < all.size());
        page.add("list", list);
        return page;
    }

    private String link(String path) {
        return path.isEmpty() || path.startsWith("http") ? path : server.url() + path;
    }

    /** The account's classes and its pending applications. */
    JsonObject getMyClassList(StandInServer.Call call) {
        JsonObject account = call.account();
        JsonArray list = new JsonArray();
        JsonArray applies = new JsonArray();
        for (JsonElement e : server.data.getAsJsonArray("classes")) {
            JsonObject clazz = e.getAsJsonObject();
            if (isMember(clazz, account)) {
                JsonObject item = new JsonObject();
                item.add("tagid", clazz.get("cid"));
                item.add("tagname", clazz.get("tagname"));
                item.addProperty("pic", link(clazz.get("pic").getAsString()));
                list.add(item);
            }
            for (JsonElement a : clazz.getAsJsonArray("applies")) {
                if (a.getAsJsonObject().get("uid").equals(account.get("uid"))) {
                    JsonObject apply = new JsonObject();
                    apply.add("id", a.getAsJsonObject().get("id"));
                    apply.add("cid", clazz.get("cid"));
                    apply.add("tagname", clazz.get("tagname"));
                    applies.add(apply);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("module", "我的班级");
        answer.add("list", list);
        answer.add("applies", applies);
        return StandInServer.ok(answer);
    }

    /** The class as the account sees it: its standing, the modules, album, and the first page of news. */
    JsonObject getMyClassDetailV3(StandInServer.Call call) {
        JsonObject account = call.account();
        JsonObject clazz = find(call.num("cid"));
        boolean member = isMember(clazz, account);
        JsonObject profile = new JsonObject();
        profile.addProperty("master", clazz.get("master").equals(account.get("uid")) ? 1 : 0);
        JsonObject camera = clazz.getAsJsonObject("camera").deepCopy();
        camera.addProperty("url", link(camera.get("url").getAsString()));
        profile.add("camera", camera);
        profile.add("checkin", clazz.get("checkin"));
        JsonObject vip = new JsonObject();
        String number = account.get("studentNumberId").getAsString();
        JsonObject paid = clazz.getAsJsonObject("vip");
        vip.addProperty("status", paid.has(number) ? paid.get(number).getAsInt() : 0);
        profile.add("vip", vip);
        profile.addProperty("number", !isTeacher(account) && member ? account.get("studentNumberId").getAsLong() : 0);
        profile.addProperty("quit", !member);
        JsonArray albums = new JsonArray();
        for (JsonElement e : clazz.getAsJsonArray("albums")) {
            JsonObject album = new JsonObject();
            album.addProperty("pic", link(e.getAsJsonObject().get("pic").getAsString()));
            album.addProperty("thumb", link(e.getAsJsonObject().get("thumb").getAsString()));
            albums.add(album);
        }
        JsonObject answer = new JsonObject();
        answer.add("profile", profile);
        answer.add("modules", clazz.get("modules"));
        answer.add("albums", albums);
        answer.add("news", newsPage(clazz, 0, 15));
        return StandInServer.ok(answer);
    }

    JsonObject getClassNews(StandInServer.Call call) {
        call.account();
        return StandInServer.ok(newsPage(find(call.num("cid")), call.num("start"), call.num("size")));
    }

    /** A teacher leaves the class (and is no longer its master). */
    JsonObject quitClass(StandInServer.Call call) {
        JsonObject account = call.account();
        JsonObject clazz = find(call.num("cid"));
        if (!isTeacher(account) || !isMember(clazz, account)) {
            throw new StandInServer.Refusal("您不在这个班级");
        }
        clazz.getAsJsonArray("teachers").remove(account.get("uid"));
        if (clazz.get("master").equals(account.get("uid"))) {
            clazz.addProperty("master", 0);
        }
        return StandInServer.ok("您已退出班级");
    }

    /** The account's student leaves the class, and with it the family bound to that student. */
    JsonObject parentQuitClass(StandInServer.Call call) {
        JsonObject account = call.account();
        long number = call.num("studentNumberId");
        JsonObject clazz = find(call.num("cid"));
        if (isTeacher(account) || number != account.get("studentNumberId").getAsLong() || !isMember(clazz, account)) {
            throw new StandInServer.Refusal("您不在这个班级");
        }
        clazz.getAsJsonArray("students").remove(new JsonPrimitive(number));
        JsonObject message = new JsonObject();
        message.addProperty("error", false);
        message.addProperty("alert", "您已退出班级");
        return StandInServer.ok(message);
    }

    /** Withdraws the account's pending application id to the class. */
    JsonObject cancelApply(StandInServer.Call call) {
        JsonObject account = call.account();
        long id = call.num("id");
        JsonArray applies = find(call.num("cid")).getAsJsonArray("applies");
        for (int i = 0; i < applies.size(); i++) {
            JsonObject apply = applies.get(i).getAsJsonObject();
            if (apply.get("id").getAsLong() == id && apply.get("uid").equals(account.get("uid"))) {
                applies.remove(i);
                return StandInServer.ok("已取消申请");
            }
        }
        throw new StandInServer.Refusal("申请不存在");
    }

    /** The class that the signed account uid is the master of. */
    private JsonObject mastered(StandInServer.Call call) {
        JsonObject account = call.account();
        JsonObject clazz = find(call.num("cid"));
        if (call.params.containsKey("uid") && call.num("uid") != account.get("uid").getAsLong()) {
            throw new StandInServer.Refusal("参数错误uid");
        }
        if (!clazz.get("master").equals(account.get("uid"))) {
            throw new StandInServer.Refusal("只有班主任可以编辑班级资料");
        }
        return clazz;
    }

    /** The class's settings, for its master. */
    JsonObject getClassSetting(StandInServer.Call call) {
        call.num("uid");
        JsonObject clazz = mastered(call);
        JsonObject answer = new JsonObject();
        answer.addProperty("pic", link(clazz.get("pic").getAsString()));
        for (String key : new String[]{"tagname", "class_year", "class_type", "joinperm", "note"}) {
            answer.add(key, clazz.get(key));
        }
        return StandInServer.ok(answer);
    }

    /** The master saves one setting: tagname, note, class_year, class_type (a key of "classTypes") or joinperm (0-2). */
    JsonObject setClassSetting(StandInServer.Call call) {
        JsonObject clazz = mastered(call);
        String key = call.str("field");
        switch (key) {
            case "tagname":
                String name = call.opt("value", "").trim();
                if (name.isEmpty()) {
                    refuse("班级名称不能为空");
                }
                clazz.addProperty(key, name);
                break;
            case "note":
                clazz.addProperty(key, call.opt("value", ""));
                break;
            case "class_year":
                clazz.addProperty(key, call.str("value"));
                break;
            case "class_type":
                JsonObject type = null;
                for (JsonElement e : server.data.getAsJsonArray("classTypes")) {
                    if (e.getAsJsonObject().get("key").getAsString().equals(call.str("value"))) {
                        type = e.getAsJsonObject();
                    }
                }
                if (type == null) {
                    refuse("班级类型不存在");
                }
                clazz.add(key, type.deepCopy());
                break;
            case "joinperm":
                long perm = call.num("value");
                if (perm < 0 || perm > 2) {
                    refuse("参数错误value");
                }
                clazz.addProperty(key, perm);
                break;
            default:
                refuse("参数错误field");
        }
        return StandInServer.ok("保存成功");
    }

    private static void refuse(String message) {
        throw new StandInServer.Refusal(message);
    }

    /** The master uploads the class's avatar (file0): it is kept, and pic names it. */
    JsonObject setClassAvatar(StandInServer.Call call) {
        JsonObject clazz = mastered(call);
        byte[] picture = call.files.get("file0");
        if (picture == null || picture.length == 0) {
            refuse("请先设置头像");
        }
        clazz.addProperty("avatar", Base64.getEncoder().encodeToString(picture));
        clazz.addProperty("pic", "/classes/" + clazz.get("cid").getAsString() + "/avatar_"
                + StandInServer.md5(clazz.get("avatar").getAsString()).substring(0, 8) + ".jpg");
        return StandInServer.ok("头像设置成功");
    }

    /** GET of a class's uploaded avatar at its pic path: the bytes it stored as a JPEG, or 404. */
    void serveAvatar(HttpExchange exchange) throws IOException {
        byte[] bytes = null;
        synchronized (server) {
            for (JsonElement e : server.data.getAsJsonArray("classes")) {
                JsonObject clazz = e.getAsJsonObject();
                if (clazz.has("avatar") && clazz.get("pic").getAsString().equals(exchange.getRequestURI().getPath())) {
                    bytes = Base64.getDecoder().decode(clazz.get("avatar").getAsString());
                }
            }
        }
        StandInServer.send(exchange, bytes == null ? 404 : 200, bytes == null ? "text/plain" : "image/jpeg",
                bytes == null ? "no such picture".getBytes(StandardCharsets.UTF_8) : bytes);
    }
}
