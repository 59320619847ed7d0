package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * STAND-IN SERVER: the school tab ("schoolModules", "bureauModules", "schoolAlbums", "schoolNews",
 * "systemMessages" and "schoolShop" of the data file). Pictures, icons and pages are stored as paths
 * and answered as addresses on this server.
 */
class SchoolOps {

    /** The news that come with the tab's data: the app's page size. */
    private static final int FIRST_PAGE = 10;

    private final StandInServer server;

    SchoolOps(StandInServer server) {
        this.server = server;
    }

    /** Copies of the items, newest first by field when given, their paths in fields made addresses here. */
    private JsonArray answer(JsonArray items, String newest, String... fields) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : items) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            for (String field : fields) {
                String path = item.get(field).getAsString();
                if (path.startsWith("/")) {
                    item.addProperty(field, server.url() + path);
                }
            }
            list.add(item);
        }
        if (newest != null) {
            list.sort(Comparator.comparingLong((JsonObject o) -> o.get(newest).getAsLong()).reversed());
        }
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private JsonArray modules(StandInServer.Call call) {
        String key = call.account().get("bureau").getAsBoolean() ? "bureauModules" : "schoolModules";
        return answer(server.data.getAsJsonArray(key), null, "icon", "url");
    }

    private JsonObject newsPage(long start, long size) {
        if (start < 0 || size <= 0) {
            throw new StandInServer.Refusal("参数错误");
        }
        JsonArray all = answer(server.data.getAsJsonArray("schoolNews"), "updatetime", "thumb");
        JsonArray list = new JsonArray();
        for (long i = start; i < Math.min(all.size(), start + size); i++) {
            list.add(all.get((int) i));
        }
        JsonObject page = new JsonObject();
        page.add("list", list);
        page.addProperty("hasNext", start + size < all.size());
        return page;
    }

    /** The modules of the account's school tab (a bureau account: the bureau's). */
    JsonObject getClassConfig(StandInServer.Call call) {
        return StandInServer.ok(modules(call));
    }

    /** The tab: modules, the school's photos and the account's class's (all classes' without one), the first news. */
    JsonObject getSchoolFragmentDataV3(StandInServer.Call call) {
        JsonObject albums = server.data.getAsJsonObject("schoolAlbums");
        long cid = call.account().get("cid").getAsLong();
        JsonArray classes = new JsonArray();
        for (JsonElement e : albums.getAsJsonArray("classes")) {
            if (cid == 0 || e.getAsJsonObject().get("cid").getAsLong() == cid) {
                classes.add(e);
            }
        }
        JsonObject photos = new JsonObject();
        photos.add("school", answer(albums.getAsJsonArray("school"), "dateline", "thumb", "pic"));
        photos.add("classes", answer(classes, "dateline", "thumb", "pic"));
        JsonObject tab = new JsonObject();
        tab.add("modules", modules(call));
        tab.add("albums", photos);
        tab.add("news", newsPage(0, FIRST_PAGE));
        return StandInServer.ok(tab);
    }

    /** The page of news from "start" with at most "size" items, and whether more remain. */
    JsonObject getSchoolNewsListV3(StandInServer.Call call) {
        call.account();
        return StandInServer.ok(newsPage(call.num("start"), call.num("size")));
    }

    /** The newest system message's id and how many are newer than "id". */
    JsonObject getMessageCenter(StandInServer.Call call) {
        call.account();
        long id = call.num("id");
        long last = 0;
        int count = 0;
        for (JsonElement e : server.data.getAsJsonArray("systemMessages")) {
            long messageId = e.getAsJsonObject().get("id").getAsLong();
            last = Math.max(last, messageId);
            if (messageId > id) {
                count++;
            }
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("last", last);
        answer.addProperty("count", count);
        return StandInServer.ok(answer);
    }

    /** The address of the school's shop, or a refusal when it has none. */
    JsonObject getShoplDataFromTest(StandInServer.Call call) {
        call.account();
        JsonObject shop = server.data.getAsJsonObject("schoolShop");
        if (shop == null || !shop.get("open").getAsBoolean()) {
            throw new StandInServer.Refusal("本校未开通商城");
        }
        return StandInServer.ok(server.url() + shop.get("url").getAsString());
    }
}
