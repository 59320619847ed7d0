package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * STAND-IN SERVER: the web pages and downloads that the app's WebViewActivity opens ("web" of the data
 * file). GET /web/PATH answers the file's bytes with its type; a download ("name") also names the file it
 * is saved as in a Content-Disposition header. A path that is not there answers 404.
 */
class WebOps {

    private final StandInServer server;

    WebOps(StandInServer server) {
        this.server = server;
    }

    void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/web/".length());
        JsonObject file = null;
        synchronized (server) {
            for (JsonElement e : server.data.getAsJsonObject("web").getAsJsonArray("files")) {
                if (e.getAsJsonObject().get("path").getAsString().equals(path)) {
                    file = e.getAsJsonObject();
                }
            }
        }
        if (file != null && file.has("name")) {
            exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.get("name").getAsString() + "\"");
        }
        StandInServer.send(exchange, file == null ? 404 : 200, file == null ? "text/plain" : file.get("type").getAsString(),
                (file == null ? "no such file" : file.get("content").getAsString()).getBytes(StandardCharsets.UTF_8));
    }
}
