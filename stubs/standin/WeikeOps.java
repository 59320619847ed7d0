package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * STAND-IN SERVER: the light-course API's main page, course videos and V-coin page ("weike" of the
 * data file: partners, their categories and courses, adverts, the search hint, each account's V-coins
 * and the accounts that paid). A course marked deleted is still listed; its video answers an empty id.
 */
class WeikeOps {

    /** How many courses of a category the main page shows; "more" lists the rest. */
    private static final int COURSES_PER_CATEGORY = 4;

    private final StandInServer server;

    WeikeOps(StandInServer server) {
        this.server = server;
    }

    private JsonObject weike() {
        return server.data.getAsJsonObject("weike");
    }

    /** The page of the partner named (all partners for ""): adverts, categories with their first courses. */
    JsonObject getMileMain(StandInServer.Call call) {
        String uid = call.account().get("uid").getAsString();
        String isStudent = call.opt("is_student", "");
        if (!isStudent.equals("0") && !isStudent.equals("1")) {
            throw new StandInServer.Refusal("参数错误is_student");
        }
        String partnerName = call.opt("partnerName", "");
        JsonArray names = new JsonArray();
        String partnerId = null;
        String search = weike().get("search").getAsString();
        for (JsonElement e : weike().getAsJsonArray("partners")) {
            JsonObject partner = e.getAsJsonObject();
            names.add(partner.get("name"));
            if (partner.get("name").getAsString().equals(partnerName)) {
                partnerId = partner.get("id").getAsString();
                search = partner.get("search").getAsString();
            }
        }
        if (!partnerName.isEmpty() && partnerId == null) {
            throw new StandInServer.Refusal("没有该合作方");
        }
        JsonArray adverts = new JsonArray();
        for (JsonElement e : weike().getAsJsonArray("adverts")) {
            if (partnerId == null || e.getAsJsonObject().get("partnerId").getAsString().equals(partnerId)) {
                adverts.add(e);
            }
        }
        JsonArray content = new JsonArray();
        for (JsonElement e : weike().getAsJsonArray("categories")) {
            JsonObject category = e.getAsJsonObject();
            if (partnerId != null && !category.get("partnerId").getAsString().equals(partnerId)) {
                continue;
            }
            JsonArray list = new JsonArray();
            for (JsonElement c : weike().getAsJsonArray("courses")) {
                JsonObject course = c.getAsJsonObject();
                if (course.get("cate").getAsString().equals(category.get("id").getAsString())
                        && list.size() < COURSES_PER_CATEGORY) {
                    JsonObject item = new JsonObject();
                    item.add("id", course.get("id"));
                    item.add("mid", course.get("cate"));
                    item.add("name", course.get("name"));
                    list.add(item);
                }
            }
            JsonObject entry = new JsonObject();
            entry.add("name", category.get("name"));
            entry.add("partnerId", category.get("partnerId"));
            entry.add("pid_id", category.get("id"));
            entry.add("list", list);
            content.add(entry);
        }
        JsonObject message = new JsonObject();
        message.add("advert", adverts);
        message.add("content", content);
        message.add("partner", names);
        message.addProperty("search", search);
        message.addProperty("status", weike().getAsJsonArray("paid").contains(call.account().get("uid")) ? "1" : "0");
        JsonObject coins = weike().getAsJsonObject("coins");
        message.addProperty("icon", coins.has(uid) ? coins.get(uid).getAsString() : "0");
        return StandInServer.ok(message);
    }

    /** The video of course vid in category mid; an empty id when it is deleted or not there. */
    JsonObject getVideoDetail(StandInServer.Call call) {
        call.account();
        String vid = call.str("vid");
        String mid = call.str("mid");
        JsonObject message = new JsonObject();
        message.addProperty("id", "");
        message.addProperty("name", "");
        message.addProperty("video_url", "");
        for (JsonElement e : weike().getAsJsonArray("courses")) {
            JsonObject course = e.getAsJsonObject();
            if (course.get("id").getAsString().equals(vid) && course.get("cate").getAsString().equals(mid)
                    && !course.get("deleted").getAsBoolean()) {
                message.add("id", course.get("id"));
                message.add("name", course.get("name"));
                message.addProperty("video_url", server.url() + course.get("video").getAsString());
            }
        }
        return StandInServer.ok(message);
    }

    /** The V-coin page's address, for API 19 and later and for older ones. */
    JsonObject getVInfo(StandInServer.Call call) {
        call.account();
        JsonObject page = weike().getAsJsonObject("coinPage");
        JsonObject message = new JsonObject();
        message.addProperty("url", server.url() + page.get("url").getAsString());
        message.addProperty("urlAndFour", server.url() + page.get("urlAndFour").getAsString());
        return StandInServer.ok(message);
    }
}
