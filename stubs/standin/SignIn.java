package standin;

import android.content.Context;

import com.belsatra.weixiao.MainConfig;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * SIGN-IN STAND-IN, not part of the app: signing in is a service that is not rebuilt. This asks the
 * stand-in server for one of its accounts and stores it where ConfigDao and UserConfigDao read the
 * signed-in account, as the app's sign-in would, then signs the campus API's address anew.
 */
public class SignIn {

    public static JsonObject signIn(Context context, String serverUrl, String account, String password) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl + "/weixiao/api.php?op=login").openConnection();
        conn.setRequestMethod("POST");
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        out.write(("account=" + URLEncoder.encode(account, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8"))
                .getBytes("UTF-8"));
        out.close();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            body.write(buf, 0, n);
        }
        JsonObject answer = JsonParser.parseString(body.toString("UTF-8")).getAsJsonObject();
        if (!answer.get("result").getAsBoolean()) {
            throw new IOException(answer.get("message").getAsString());
        }
        JsonObject user = answer.getAsJsonObject("message");
        context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().clear()
                .putLong("uid", user.get("uid").getAsLong())
                .putInt("userType", user.get("userType").getAsInt())
                .putBoolean("bureau", user.get("bureau").getAsBoolean())
                .putString("userName", user.get("account").getAsString())
                .putString("realName", user.get("realName").getAsString())
                .putString("tel", user.get("tel").getAsString())
                .putString("avatarUrl", serverUrl + user.get("avatar").getAsString())
                .putLong("cid", user.get("cid").getAsLong())
                .putLong("studentNumberId", user.get("studentNumberId").getAsLong())
                .putString("account", user.toString())
                .commit();
        context.getSharedPreferences("user_config", Context.MODE_PRIVATE).edit().clear()
                .putString("userKey", user.get("userKey").getAsString())
                .commit();
        MainConfig.sid = user.get("sid").getAsString();
        MainConfig.initUrl();
        return user;
    }
}
