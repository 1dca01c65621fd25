/*
 * Part of the stand-in for the app's server: puts seed.json into the store. Times in the seed are
 * written relative to the start ("now-3h", "now+90m", "day-2 08:30" = two days ago at 08:30) and
 * become "yyyy-MM-dd HH:mm:ss"; compact component rows get their full attribute set here; a camera
 * Port "{port}" becomes this server's port.
 */
package cityserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

final class Seed {
    private static final Pattern TIME = Pattern.compile("(now|day)([+-]\\d+)?([mhd]?)(?: (\\d{1,2}):(\\d{2}))?");

    private Seed() {
    }

    static Object times(Object o) {
        if (o instanceof String) {
            Matcher m = TIME.matcher((String) o);
            return m.matches() ? Json.time(at(m)) : o;
        }
        if (o instanceof Map) for (Map.Entry<String, Object> e : Json.map(o).entrySet()) e.setValue(times(e.getValue()));
        if (o instanceof List) {
            List<Object> l = Json.objs(o);
            for (int i = 0; i < l.size(); i++) l.set(i, times(l.get(i)));
        }
        return o;
    }

    private static long at(Matcher m) {
        int n = m.group(2) == null ? 0 : Integer.parseInt(m.group(2));
        Calendar c;
        if (m.group(1).equals("day")) {
            c = Gis.today();
            c.add(Calendar.DATE, n);
            if (m.group(4) != null) {
                c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(4)));
                c.set(Calendar.MINUTE, Integer.parseInt(m.group(5)));
            }
        } else {
            c = Calendar.getInstance();
            c.set(Calendar.MILLISECOND, 0);
            c.add(m.group(3).equals("d") ? Calendar.DATE : m.group(3).equals("h") ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, n);
        }
        return c.getTimeInMillis();
    }

    static void load(CityServer s) throws IOException {
        Map<String, Object> seed = s.seed;
        for (Map.Entry<String, Object> e : Json.map(seed.get("files")).entrySet()) s.files.put(e.getKey(), png(Json.str(e.getValue())));
        List<Map<String, Object>> layers = Json.list(seed.get("layers"));
        for (Map<String, Object> l : layers) {
            long id = Json.lng(l.get("id"));
            s.db.table("L_" + id);
            if (l.get("fields") != null) s.db.ensure("L_" + id, Json.map(l.get("fields")));
            for (Map<String, Object> f : Json.list(l.get("features"))) {
                Map<String, Object> a = new LinkedHashMap<>(Gis.attrs(f));
                // a camera whose video platform is this server
                if ("{port}".equals(a.get("Port"))) a.put("Port", String.valueOf(s.port()));
                s.gis.add(id, a, Gis.geom(f));
            }
        }
        // components: [code, lon, lat, state(, files)] plus the layer's componentAttributes, after the
        // grids and roads they refer to
        for (Map<String, Object> l : layers) {
            for (Object row : Json.objs(l.get("components"))) {
                List<Object> c = Json.objs(row);
                String code = Json.str(c.get(0));
                double x = Json.dbl(c.get(1)), y = Json.dbl(c.get(2));
                Map<String, Object> type = s.flows.componentType(code);
                List<Object> addr = s.gis.nearestAddresses(x, y).get(0);
                Map<String, Object> grid = s.gis.gridAt(x, y);
                Map<String, Object> a = Json.obj("ObjCode", code, "ObjName", type.get("name"), "ObjState", c.get(3),
                        "ObjPosition", Json.str(addr.get(1)) + addr.get(2), "Street", addr.get(1),
                        "BGCode", grid == null ? "" : Gis.attrs(grid).get("BGCode"), "Files", c.size() > 4 ? c.get(4) : "");
                List<Object> depts = Json.objs(type.get("depts"));
                for (int i = 0; i < 3; i++) {
                    a.put("DeptName" + (i + 1), depts.get(i));
                    for (Map<String, Object> d : Json.list(seed.get("componentDepts")))
                        if (d.get("name").equals(depts.get(i))) a.put("DeptCode" + (i + 1), d.get("code"));
                }
                a.putAll(Json.map(l.get("componentAttributes")));
                long id = s.gis.add(Json.lng(l.get("id")), a, Json.obj("x", x, "y", y));
                a.put("ObjId", code + "-" + String.format("%04d", id));
                s.gis.put(Json.lng(l.get("id")), id, a, Json.obj("x", x, "y", y));
            }
        }
        for (Map.Entry<String, Object> e : Json.map(seed.get("tracks")).entrySet()) {
            Object uid = s.userByLogin(e.getKey()).get("userId");
            for (Object p : Json.objs(e.getValue())) {
                List<Object> pt = Json.objs(p);
                String time = Json.str(pt.get(2));
                s.gis.add(Gis.TRACK_LAYER, Json.obj("parent_id", uid, "定位时间", time,
                        "timeStamp", Db.timestamp(time).getTime() / 1000), Json.obj("x", Json.dbl(pt.get(0)), "y", Json.dbl(pt.get(1))));
            }
        }
        // working hours for each day around today
        SimpleDateFormat ymd = new SimpleDateFormat("yyyyMMdd");
        for (int d = -45; d <= 45; d++) {
            Calendar c = Gis.today();
            c.add(Calendar.DATE, d);
            Map<String, Object> a = new LinkedHashMap<>(Json.map(seed.get("signSettings")));
            a.put("日期", ymd.format(c.getTime()));
            s.gis.add(Flows.SIGN_SETTING_LAYER, a, null);
        }
        s.flows.load();
    }

    /** A small image of one colour, standing for a photo. */
    private static byte[] png(String colour) throws IOException {
        BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(colour.replace("#", ""), 16);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
