package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN SERVER: the school circle ("circle" of the data file): its classes with their members, its
 * posts (cid 0: posted to the whole school) with their replies, its ads with the place each takes in
 * the list, and each account's count of new messages (replies to its posts) with the latest sender.
 * The whole school's circle (cid 0) holds every post; a class's holds that class's posts, for its
 * members only. Pages are newest first, by start and size. The count reads 0 once the account has
 * cleared the "circle" red dot (RedDotOps), and counts again from the next reply.
 */
class CircleOps {

    private final StandInServer server;

    CircleOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject circle() {
        return server.data.getAsJsonObject("circle");
    }

    /** The classes of the account, as {cid, name}. */
    private JsonArray classesOf(JsonObject account) {
        JsonArray classes = new JsonArray();
        for (JsonElement e : circle().getAsJsonArray("classes")) {
            JsonObject c = e.getAsJsonObject();
            if (c.getAsJsonArray("uids").contains(account.get("uid"))) {
                JsonObject share = new JsonObject();
                share.add("cid", c.get("cid"));
                share.add("name", c.get("name"));
                classes.add(share);
            }
        }
        return classes;
    }

    /** The cid asked for: 0, or a class of the account. */
    private long scope(StandInServer.Call call) {
        long cid = call.num("cid");
        if (cid == 0) {
            return 0;
        }
        for (JsonElement e : classesOf(call.account())) {
            if (e.getAsJsonObject().get("cid").getAsLong() == cid) {
                return cid;
            }
        }
        throw new StandInServer.Refusal("您不在该班级");
    }

    /** An entry with its author's name and avatar from the accounts. */
    private JsonObject named(JsonObject entry) {
        JsonObject copy = entry.deepCopy();
        JsonObject author = server.accountById(entry.get("uid").getAsLong());
        copy.addProperty("realName", author == null ? "" : author.get("realName").getAsString());
        copy.addProperty("avatar", author == null ? "" : author.get("avatar").getAsString());
        return copy;
    }

    /** The ads of the whole school and of the class cid. */
    JsonObject getCircleAd(StandInServer.Call call) {
        long cid = scope(call);
        JsonArray ads = new JsonArray();
        for (JsonElement e : circle().getAsJsonArray("ads")) {
            long adCid = e.getAsJsonObject().get("cid").getAsLong();
            if (adCid == 0 || adCid == cid) {
                ads.add(e);
            }
        }
        return StandInServer.ok(ads);
    }

    /** A page of the circle of cid, with hasNext, the account's profile and its classes. */
    JsonObject getCircle(StandInServer.Call call) {
        long cid = scope(call);
        long start = call.num("start");
        long size = call.num("size");
        if (start < 0 || size <= 0) {
            throw new StandInServer.Refusal("参数错误");
        }
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement e : circle().getAsJsonArray("posts")) {
            if (cid == 0 || e.getAsJsonObject().get("cid").getAsLong() == cid) {
                posts.add(e.getAsJsonObject());
            }
        }
        posts.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        JsonArray list = new JsonArray();
        for (int i = (int) start; i < posts.size() && i < start + size; i++) {
            JsonObject post = named(posts.get(i));
            JsonArray replies = new JsonArray();
            for (JsonElement r : post.getAsJsonObject("comments").getAsJsonArray("list")) {
                replies.add(named(r.getAsJsonObject()));
            }
            post.getAsJsonObject("comments").add("list", replies);
            list.add(post);
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("hasNext", start + size < posts.size());
        page.add("profile", profile(call.account()));
        page.add("classes", classesOf(call.account()));
        return StandInServer.ok(page);
    }

    private JsonObject messagesOf(String uid) {
        JsonObject all = circle().getAsJsonObject("messages");
        if (!all.has(uid)) {
            JsonObject none = new JsonObject();
            none.addProperty("count", 0);
            none.addProperty("avatar", "");
            all.add(uid, none);
        }
        return all.getAsJsonObject(uid);
    }

    private JsonObject profile(JsonObject account) {
        String uid = account.get("uid").getAsString();
        JsonObject messages = messagesOf(uid);
        JsonObject dots = server.data.getAsJsonObject("redDots").getAsJsonObject(uid);
        if (dots != null && dots.has("circle") && !dots.get("circle").getAsBoolean()) {
            messages.addProperty("count", 0);
        }
        JsonObject profile = new JsonObject();
        profile.add("messageCount", messages.get("count"));
        profile.add("messageAvatar", messages.get("avatar"));
        return profile;
    }

    /** Adds the reply "content" to the post tid; its author gets a new message when someone else replied. */
    JsonObject circleReply(StandInServer.Call call) {
        long tid = call.num("tid");
        String content = call.str("content");
        JsonObject account = call.account();
        JsonObject post = null;
        long lastId = 0;
        for (JsonElement e : circle().getAsJsonArray("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("id").getAsLong() == tid) {
                post = p;
            }
            for (JsonElement r : p.getAsJsonObject("comments").getAsJsonArray("list")) {
                lastId = Math.max(lastId, r.getAsJsonObject().get("id").getAsLong());
            }
        }
        if (post == null) {
            throw new StandInServer.Refusal("该动态已被删除");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("id", lastId + 1);
        reply.add("uid", account.get("uid"));
        reply.addProperty("content", content);
        JsonObject comments = post.getAsJsonObject("comments");
        comments.getAsJsonArray("list").add(reply);
        comments.addProperty("count", comments.get("count").getAsInt() + 1);

        String owner = post.get("uid").getAsString();
        if (!owner.equals(account.get("uid").getAsString())) {
            JsonObject messages = messagesOf(owner);
            messages.addProperty("count", profile(server.accountById(post.get("uid").getAsLong()))
                    .get("messageCount").getAsInt() + 1);
            messages.add("avatar", account.get("avatar"));
            JsonObject allDots = server.data.getAsJsonObject("redDots");
            if (!allDots.has(owner)) {
                allDots.add(owner, new JsonObject());
            }
            allDots.getAsJsonObject(owner).addProperty("circle", true);
        }
        JsonArray list = new JsonArray();
        list.add(named(reply));
        JsonObject answer = new JsonObject();
        answer.addProperty("tid", tid);
        answer.add("list", list);
        return StandInServer.ok(answer);
    }
}
