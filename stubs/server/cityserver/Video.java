/*
 * Part of the stand-in for the app's server: the video platform that the seeded cameras name (their
 * IP and Port point here), as the video SDK stand-in asks it over HTTP. Its accounts are the
 * cameras' UserName/PassWord; a session's resource tree is one top control unit ("1", parent "0")
 * holding the cameras of its account, by their Number.
 */
package cityserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

final class Video {
    /** The camera layers (the boss map's, and XinTan's). */
    private static final long[] CAMERA_LAYERS = {41010002, 61010403};
    private final CityServer s;
    /** session id -> {userName, password} */
    final Map<String, String[]> sessions = new HashMap<>();

    Video(CityServer s) {
        this.s = s;
    }

    CityServer.Res route(CityServer.Req r) {
        if (r.path.equals("/vms/login")) {
            if (cameras(r.q("userName"), r.q("password")).isEmpty()) return CityServer.error(401, "用户名或密码错误");
            String id = UUID.randomUUID().toString();
            sessions.put(id, new String[]{r.q("userName"), r.q("password")});
            return CityServer.json(Json.obj("sessionId", id));
        }
        String[] account = sessions.get(r.q("sessionId"));
        if (account == null) return CityServer.error(401, "会话无效");
        List<Object> out = new ArrayList<>();
        if (r.path.equals("/vms/controlUnits")) {
            if (Json.lng(r.q("parentId")) == 0)
                out.add(Json.obj("id", "1", "parentId", "0", "name", Json.map(s.seed.get("region")).get("district") + "视频监控"));
            return CityServer.json(out);
        }
        if (r.path.equals("/vms/cameras")) {
            if (r.q("controlUnitId").equals("1"))
                for (Map<String, Object> a : cameras(account[0], account[1]))
                    out.add(Json.obj("id", a.get("Number"), "name", a.get("Name"), "controlUnitId", "1"));
            return CityServer.json(out);
        }
        return CityServer.error(404, "no such path: " + r.path);
    }

    private List<Map<String, Object>> cameras(String userName, String password) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (long layer : CAMERA_LAYERS)
            for (Map<String, Object> f : s.gis.features(layer, "\"USERNAME\"=? AND \"PASSWORD\"=?", Json.arr(userName, password), null, null))
                out.add(Gis.attrs(f));
        return out;
    }
}
