// Stand-in for the app's backend (the JSON endpoints and the SOAP methods RequestService calls): a small
// working replacement that keeps installations, users, sounds, soundboards, videos, user activity and
// searches in a store seeded from stubs/server/seed.json, and computes every reply from it. It also stands in
// for Facebook's Graph API (graph.facebook.com): /me answers the seeded profile whose access token is given.
package com.ats.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import java.awt.image.BufferedImage;
import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Backend {

    private static final int PAGE = 3;
    private static final Pattern SOAP_PARAMETER = Pattern.compile("<(\\w+)>([^<]*)</\\1>");

    private final List<JSONObject> sounds = new ArrayList<JSONObject>();
    private final List<JSONObject> boards = new ArrayList<JSONObject>();
    private final List<JSONObject> videos = new ArrayList<JSONObject>();
    private final List<JSONObject> activity = new ArrayList<JSONObject>();
    private final Map<String, JSONObject> installations = new HashMap<String, JSONObject>();
    private final Map<String, JSONObject> users = new HashMap<String, JSONObject>();
    private final Map<String, Integer> searches = new HashMap<String, Integer>();
    private List<JSONObject> facebook;
    private int lastVideoId;

    Backend(JSONObject seed, Map<String, byte[]> files) {
        try {
            for (JSONObject sound : Backend.<JSONObject>list(seed.getJSONArray("sounds"))) {
                sounds.add(sound);
                String url = sound.getString("SongURL");
                files.put(url.substring(url.indexOf('/', 8) + 1), ("stand-in sound " + sound.getString("SoundName")).getBytes());
            }
            for (JSONObject board : Backend.<JSONObject>list(seed.getJSONArray("soundboards"))) {
                board.put("SoundboardImage", Base64.getEncoder().encodeToString(image("png", board.getString("Color"))));
                boards.add(board);
            }
            for (JSONObject video : Backend.<JSONObject>list(seed.getJSONArray("videos"))) {
                videos.add(video);
                lastVideoId = Math.max(lastVideoId, video.getInt("VideoID"));
                files.put("videos/" + video.getString("VideoURL"), ("stand-in video " + video.getString("VideoTitle")).getBytes());
                files.put("videothumburl/" + video.getString("VideoThumbURL"), image("jpg", video.getString("Color")));
            }
            JSONObject searched = seed.getJSONObject("searches");
            for (String word : Backend.<String>list(searched.names())) {
                searches.put(word, searched.getInt(word));
            }
            for (JSONObject user : Backend.<JSONObject>list(seed.getJSONArray("users"))) {
                users.put(user.getString("eMail"), user);
            }
            JSONObject avatars = seed.getJSONObject("avatars");
            for (String name : Backend.<String>list(avatars.names())) {
                files.put("avatars/" + name, image("jpg", avatars.getString(name)));
            }
            facebook = list(seed.getJSONArray("facebook"));
        } catch (Exception e) {
            throw new IllegalStateException("Bad seed data: " + e, e);
        }
    }

    StandIns.Reply handle(String host, String path, String soapAction, byte[] body) throws JSONException {
        String text = new String(body, StandardCharsets.UTF_8);
        if (soapAction != null) {
            String method = soapAction.replace("\"", "");
            method = method.substring(method.lastIndexOf('/') + 1);
            Map<String, String> in = new HashMap<String, String>();
            for (Matcher m = SOAP_PARAMETER.matcher(text); m.find(); ) {
                in.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                        .replace("&#13;", "\r").replace("&amp;", "&"));
            }
            JSONObject out = soap(method, in);
            if (out == null) {
                return new StandIns.Reply(404, "text/plain", "No such method " + method);
            }
            return new StandIns.Reply(200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                    + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                    + "<" + method + "Response xmlns=\"http://tempuri.org/\"><" + method + "Result>"
                    + out.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                    + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>");
        }
        JSONObject in = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
        JSONObject out = json(host.substring(0, host.indexOf('.')) + path.substring(path.lastIndexOf('/')), in);
        return out == null ? new StandIns.Reply(404, "text/plain", "No such endpoint " + host + path)
                : new StandIns.Reply(200, "application/json", out.toString());
    }

    private JSONObject soap(String method, Map<String, String> in) throws JSONException {
        switch (method) {
            case "DynoDB_NewInstallation":
                installations.put(in.get("objectId"), new JSONObject(in));
                return status("1");
            case "DynoDB_UpdateCountry_Channels": {
                JSONObject installation = installations.get(in.get("ObjectID"));
                return installation == null ? status("0").put("Message", "No such installation")
                        : status("1").put("Installation", installation.put("UserSelectedCountry", in.get("Country")).put("Channels", in.get("Channels")));
            }
            case "DynoDB_Update_acmSenderID": {
                JSONObject installation = installations.get(in.get("ObjectID"));
                return installation == null ? status("0").put("Message", "No such installation")
                        : status("1").put("Installation", installation.put("acmsenderID", in.get("acmSenderID")));
            }
            case "DynoDB_CheckUserAuthentication": {
                JSONObject user = users.get(in.get("eMail"));
                return user != null && user.optString("password").equals(in.get("password"))
                        ? status("1").put("User", profile(user)) : status("0").put("Message", "Wrong e-mail or password");
            }
            case "DynoDB_Add_Sounds": {
                JSONObject sound = new JSONObject().put("SBSID", "SB" + (sounds.size() + 1)).put("Lang", in.get("Language"));
                for (String key : new String[]{"SongID", "SongURL", "SoundName", "UploadedBy", "CreatedAt", "Email", "Hits", "Duration"}) {
                    sound.put(key, in.get(key));
                }
                sounds.add(sound);
                return status("1").put("SongID", sound.get("SongID")).put("SBSID", sound.get("SBSID"));
            }
            case "DynoDB_SearchByName": {
                String word = in.get("SoundName").trim().toLowerCase();
                Set<String> languages = split(in.get("Language").replace('+', ' '));
                JSONArray found = new JSONArray();
                for (JSONObject sound : largestFirst(sounds, "CreatedAt")) {
                    if (sound.getString("SoundName").toLowerCase().contains(word)
                            && (languages.isEmpty() || languages.contains(sound.getString("Lang").toLowerCase()))) {
                        found.put(sound);
                    }
                }
                if (found.length() > 0) {
                    searches.put(word, searches.containsKey(word) ? searches.get(word) + 1 : 1);
                }
                return status("1").put("Sounds", found);
            }
            default:
                return null;
        }
    }

    private JSONObject json(String endpoint, JSONObject in) throws JSONException {
        switch (endpoint) {
            case "sounds-api/getlatestsounds": {
                JSONObject out = page(largestFirst(having(sounds, "Lang", in.optString("Language")), "CreatedAt"),
                        in, "Sounds", "SongID", "SBSID", "Lang", "CreatedAt");
                return out.getJSONArray("Sounds").length() == 0 ? out.put("Message", "No sounds found") : out;
            }
            case "sounds-api/getsoundbysbsid": {
                JSONObject sound = find(sounds, "SBSID", in.optString("SBSID"));
                return sound == null ? status("0").put("Message", "No such sound") : status("1").put("Sound", new JSONArray().put(sound));
            }
            case "sounds-api/incrhitscount":
                return increment(find(sounds, "SongID", in.optString("SongID")), "Hits");
            case "sounds-api/retrieve-soundboards": {
                JSONArray out = new JSONArray();
                for (JSONObject board : having(boards, "Lang", in.optString("Language"))) {
                    JSONArray list = new JSONArray();
                    for (String sbsid : Backend.<String>list(board.getJSONArray("Sounds"))) {
                        JSONObject sound = find(sounds, "SBSID", sbsid);
                        list.put(new JSONObject(sound.toString()).put("SongName", sound.get("SoundName")));
                    }
                    out.put(new JSONObject().put("SoundBoardID", board.get("SoundBoardID")).put("SoundboardName", board.get("SoundboardName"))
                            .put("Lang", board.get("Lang")).put("SoundboardImage", board.get("SoundboardImage")).put("Sounds", list));
                }
                return status(out.length() > 0 ? "1" : "0").put("SoundBoards", out);
            }
            case "videos-api/addvideos-dynamodb": {
                JSONObject video = new JSONObject().put("VideoID", String.valueOf(++lastVideoId))
                        .put("Likes", "0").put("Hits", "0").put("Flag", "1");
                for (String key : new String[]{"VideoURL", "VideoThumbURL", "Category", "Email", "VideoTitle", "VideoDescription", "UploadedBy", "SoundID", "DeviceID", "CreatedAt"}) {
                    video.put(key, in.optString(key));
                }
                videos.add(video);
                return status("1").put("VideoID", video.get("VideoID"));
            }
            case "videos-api/latestvideos":
                return page(largestFirst(having(videos, "Flag", "1"), "CreatedAt"), in, "Videos", "VideoID", "Category", "CreatedAt");
            case "videos-api/getlatestvideos-bycategory":
                return page(largestFirst(having(having(videos, "Flag", "1"), "Category", in.optString("Category")), "CreatedAt"),
                        in, "Videos", "VideoID", "Category", "CreatedAt");
            case "videos-api/getpopularvideos":
                return page(largestFirst(having(videos, "Flag", "1"), "Hits"), in, "Videos", "VideoID", "Category", "CreatedAt");
            case "videos-api/getvideosbyemail": {
                List<JSONObject> mine = having(having(videos, "Flag", "1"), "Email", in.optString("Email"));
                return mine.isEmpty() ? status("1").put("Message", "End of table") : status("1").put("Videos", new JSONArray(largestFirst(mine, "CreatedAt")));
            }
            case "videos-api/updateflagval": {
                JSONObject video = find(videos, "VideoID", in.optString("VideoID"));
                return video == null ? status("0") : status("1").put("Flag", video.put("Flag", String.valueOf(in.optInt("Flag"))).get("Flag"));
            }
            case "videos-api/incrlikescount":
                return increment(find(videos, "VideoID", in.optString("VideoID")), "Likes");
            case "videos-api/incrhitscount":
                return increment(find(videos, "VideoID", in.optString("VideoID")), "Hits");
            case "users-api/users-signup": {
                JSONObject user = users.get(in.optString("eMail"));
                if (user == null) {
                    users.put(in.optString("eMail"), user = in);
                } else if ("signup".equals(in.optString("Loginwith")) && !user.optString("password").equals(in.optString("password"))) {
                    return status("0").put("Message", "This e-mail is already registered");
                }
                return status("1").put("User", profile(user));
            }
            case "activity-api/addrow-useractivity":
                activity.add(in.put("CreatedAt", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date())));
                return status("1");
            case "trends-api/gettrendingsearchkeywords": {
                List<Map.Entry<String, Integer>> counts = new ArrayList<Map.Entry<String, Integer>>(searches.entrySet());
                counts.sort(new Comparator<Map.Entry<String, Integer>>() {
                    public int compare(Map.Entry<String, Integer> a, Map.Entry<String, Integer> b) {
                        return b.getValue() - a.getValue();
                    }
                });
                JSONArray top = new JSONArray();
                for (int i = 0; i < counts.size() && i < 10; i++) {
                    top.put(new JSONObject().put("SoundName", counts.get(i).getKey()));
                }
                return new JSONObject().put("Status", 1).put("Keywords", new JSONArray()
                        .put(new JSONObject().put("FilteredJSON", new JSONObject().put("TopSearchKeywords", top).toString())));
            }
            default:
                return null;
        }
    }

    /** Facebook's Graph API: GET /<version>/me with the access token of a seeded profile. */
    StandIns.Reply graph(String path, String query) throws JSONException {
        for (JSONObject user : facebook) {
            if (path.endsWith("/me") && ("&" + query + "&").contains("&access_token=" + user.getString("token") + "&")) {
                // Every /me reply here carries email and picture, whereas the Graph API returns
                // only id and name unless the fields parameter asks for more.
                return new StandIns.Reply(200, "application/json", new JSONObject().put("id", user.get("id")).put("name", user.get("name"))
                        .put("email", user.get("email")).put("picture", new JSONObject().put("data", new JSONObject().put("url", user.get("picture")))).toString());
            }
        }
        // An unmatched token gets GraphMethodException code 100 here, whereas the Graph API
        // answers an invalid access token with OAuthException code 190.
        return new StandIns.Reply(400, "application/json", "{\"error\":{\"message\":\"Unsupported get request.\",\"type\":\"GraphMethodException\",\"code\":100}}");
    }

    private static JSONObject profile(JSONObject user) throws JSONException {
        return new JSONObject().put("userName", user.optString("userName")).put("eMail", user.optString("eMail")).put("PhotoURL", user.optString("PhotoURL"));
    }

    /** What the store holds, for runs and tests to look at (GET <setting>/store). */
    JSONObject store() throws JSONException {
        return new JSONObject().put("installations", new JSONObject(installations)).put("users", new JSONObject(users))
                .put("sounds", new JSONArray(sounds)).put("videos", new JSONArray(videos)).put("activity", new JSONArray(activity))
                .put("searches", new JSONObject(searches));
    }

    private static JSONObject status(String status) throws JSONException {
        return new JSONObject().put("Status", status);
    }

    /** One page of rows after the row the cursor names, with ExclusiveKey (the page's last row) when more rows follow. */
    private static JSONObject page(List<JSONObject> rows, JSONObject in, String listName, String id, String... cursorKeys) throws JSONException {
        int from = 0;
        if (!in.optBoolean("FreshServiceCall", true)) {
            from = rows.size();
            for (int i = 0; i < rows.size(); i++) {
                if (rows.get(i).optString(id).equals(in.optString(id))) {
                    from = i + 1;
                }
            }
        }
        int to = Math.min(from + PAGE, rows.size());
        JSONObject out = status("1").put(listName, new JSONArray(rows.subList(from, to)));
        if (to < rows.size()) {
            JSONObject cursor = new JSONObject().put(id, rows.get(to - 1).get(id));
            for (String key : cursorKeys) {
                cursor.put(key, rows.get(to - 1).get(key));
            }
            out.put("ExclusiveKey", new JSONArray().put(cursor));
        }
        return out;
    }

    private static JSONObject increment(JSONObject row, String key) throws JSONException {
        return row == null ? status("0").put("Message", "Not found")
                : status("1").put(key, row.put(key, String.valueOf(row.getInt(key) + 1)).get(key));
    }

    private static JSONObject find(List<JSONObject> rows, String key, String value) {
        for (JSONObject row : rows) {
            if (row.optString(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose key is one of the comma-separated values (a list like "[Hindi, Tamil]" too), ignoring case. */
    private static List<JSONObject> having(List<JSONObject> rows, String key, String values) {
        Set<String> wanted = split(values);
        List<JSONObject> out = new ArrayList<JSONObject>();
        for (JSONObject row : rows) {
            if (wanted.contains(row.optString(key).toLowerCase())) {
                out.add(row);
            }
        }
        return out;
    }

    private static Set<String> split(String values) {
        Set<String> out = new HashSet<String>();
        for (String value : values.replace("[", "").replace("]", "").split(",")) {
            if (value.trim().length() > 0) {
                out.add(value.trim().toLowerCase());
            }
        }
        return out;
    }

    /** Sorted by the key, largest first (dates as text, counts as numbers); equal rows keep their order. */
    private static List<JSONObject> largestFirst(List<JSONObject> rows, final String key) {
        List<JSONObject> out = new ArrayList<JSONObject>(rows);
        out.sort(new Comparator<JSONObject>() {
            public int compare(JSONObject a, JSONObject b) {
                return key.equals("Hits") ? b.optInt(key) - a.optInt(key) : b.optString(key).compareTo(a.optString(key));
            }
        });
        return out;
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> list(JSONArray array) throws JSONException {
        List<T> out = new ArrayList<T>();
        for (int i = 0; array != null && i < array.length(); i++) {
            out.add((T) array.get(i));
        }
        return out;
    }

    /** A solid picture in the colour (hex RGB) with a white circle in the middle. */
    private static byte[] image(String format, String color) throws IOException {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, (x - 48) * (x - 48) + (y - 48) * (y - 48) < 600 ? 0xFFFFFF : Integer.parseInt(color, 16));
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
