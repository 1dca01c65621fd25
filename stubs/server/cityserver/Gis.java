/*
 * Part of the stand-in for the app's server: the map services in the standard ArcGIS REST JSON
 * shapes (service descriptions, identify, query, applyEdits, project), the feature layers
 * (stored in H2 tables L_<layerId>), grids, addresses, tracks and worker positions. Coordinates are
 * kept in lon/lat (wkid 4490); 102100/3857 are Web Mercator, every other wkid is taken as lon/lat.
 */
package cityserver;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Gis {
    static final long GRID_LAYER = 4, ROAD_LAYER = 3, TRACK_LAYER = 41010001;
    static final int NATIVE = 4490;
    private static final double R = 6378137;
    private static final Pattern LAYER_PATH = Pattern.compile("/(\\w+)/(MapServer|FeatureServer)/(\\d+)(?:/(.*))?");
    private final CityServer s;

    Gis(CityServer s) {
        this.s = s;
    }

    CityServer.Res route(CityServer.Req r) {
        String p = r.path.replaceAll("/+$", "");
        if (p.equals("/Substrate/MapServer")) return CityServer.json(service("Substrate", true));
        if (p.equals("/UrbanManagement/MapServer")) return CityServer.json(service("UrbanManagement", false));
        if (p.equals("/UrbanManagement/MapServer/identify")) return CityServer.json(identify(r));
        if (p.equals("/UrbanManagement/GeometryServer/project")) return CityServer.json(project(r));
        if (p.equals("/google/MapServer/googleCoordinate")) {
            String[] xy = r.q("coordinate").split(",");
            double x = Json.dbl(xy[0]), y = Json.dbl(xy[1]);
            boolean lonLat = Math.abs(x) <= 180 && Math.abs(y) <= 90;
            double[] o = proj(x, y, lonLat ? NATIVE : 102100, lonLat ? 102100 : NATIVE);
            return CityServer.json(Json.obj("x", o[0], "y", o[1]));
        }
        Matcher m = Pattern.compile("/Monitor/TrackServer/(\\d+)/(\\d+)/history").matcher(p);
        if (m.matches()) return CityServer.json(history(Long.parseLong(m.group(1)), Long.parseLong(m.group(2)), r));
        m = LAYER_PATH.matcher(p);
        if (!m.matches() || layer(Long.parseLong(m.group(3))) == null) return CityServer.error(404, "no such layer: " + p);
        long id = Long.parseLong(m.group(3));
        String rest = m.group(4) == null ? "" : m.group(4);
        if (rest.isEmpty()) return CityServer.json(layerInfo(id));
        if (rest.equals("query")) return CityServer.json(query(id, r));
        if (rest.equals("applyEdits")) return CityServer.json(applyEdits(id, r));
        if (rest.matches("\\d+")) {
            Map<String, Object> f = s.db.get("L_" + id, Long.parseLong(rest));
            if (f == null) return CityServer.error(404, "要素不存在");
            return CityServer.json(out(f, null, wkid(r.q("outSR"), NATIVE), true));
        }
        return CityServer.error(404, "no such path: " + p);
    }

    // ---------------------------------------------------------------- layers and features

    Map<String, Object> layer(long id) {
        for (Map<String, Object> l : Json.list(s.seed.get("layers"))) if (Json.lng(l.get("id")) == id) return l;
        return null;
    }

    /** Stores a new feature; its featureId is the next one of the layer. */
    long add(long layerId, Map<String, Object> attrs, Map<String, Object> geometry) {
        String t = "L_" + layerId;
        s.db.table(t);
        long id = s.db.maxId(t) + 1;
        attrs.put("featureId", id);
        put(layerId, id, attrs, geometry);
        return id;
    }

    void put(long layerId, long id, Map<String, Object> attrs, Map<String, Object> geometry) {
        Map<String, Object> f = Json.obj("attributes", attrs);
        if (geometry != null) f.put("geometry", geometry);
        s.db.put("L_" + layerId, id, f, attrs);
    }

    List<Map<String, Object>> features(long layerId, String fixed, List<Object> args, String where, String order) {
        return s.db.find("L_" + layerId, fixed, args, where, order, false, 0, 0);
    }

    static Map<String, Object> attrs(Map<String, Object> f) {
        return Json.map(f.get("attributes"));
    }

    static Map<String, Object> geom(Map<String, Object> f) {
        return Json.map(f.get("geometry"));
    }

    /** A feature for a reply: attributes (only outFields, unless null or "*") and geometry in outSR. */
    private static Map<String, Object> out(Map<String, Object> f, String outFields, long outSR, boolean withGeometry) {
        Map<String, Object> a = new LinkedHashMap<>(attrs(f));
        if (outFields != null && !outFields.trim().isEmpty() && !outFields.trim().equals("*")) {
            Set<String> keep = new LinkedHashSet<>();
            for (String k : outFields.split(",")) keep.add(k.trim().toUpperCase());
            a.keySet().removeIf(k -> !keep.contains(k.toUpperCase()));
        }
        Map<String, Object> o = Json.obj("attributes", a);
        if (withGeometry && geom(f) != null) o.put("geometry", project(geom(f), NATIVE, outSR));
        return o;
    }

    private Map<String, Object> layerInfo(long id) {
        Map<String, Object> l = layer(id);
        Map<String, Object> o = Json.obj("id", id, "name", l.get("name"), "type", "Feature Layer",
                "displayField", Json.str(l.get("displayField")), "objectIdField", "featureId");
        if (l.get("geometryType") != null) o.put("geometryType", l.get("geometryType"));
        // Unlike an ArcGIS server, which reports a layer's declared schema, the field list here is
        // inferred from the stored attributes. A layer with no features therefore reports no
        // fields. Each field's type comes from the first non-null value seen: a Long gives
        // integer, a Double gives double, and anything else, including a field that is null
        // everywhere, gives string.
        o.put("fields", fields(features(id, null, new ArrayList<>(), null, null)));
        o.put("extent", envelope(s.seed.get("extent"), NATIVE));
        return o;
    }

    private static List<Object> fields(List<Map<String, Object>> feats) {
        Map<String, Object> seen = new LinkedHashMap<>();
        for (Map<String, Object> f : feats)
            for (Map.Entry<String, Object> e : attrs(f).entrySet())
                if (!seen.containsKey(e.getKey()) || seen.get(e.getKey()) == null) seen.put(e.getKey(), e.getValue());
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Object> e : seen.entrySet()) {
            Object v = e.getValue();
            String type = e.getKey().equals("featureId") ? "esriFieldTypeOID" : v instanceof Long ? "esriFieldTypeInteger"
                    : v instanceof Double ? "esriFieldTypeDouble" : "esriFieldTypeString";
            out.add(Json.obj("name", e.getKey(), "type", type, "alias", e.getKey()));
        }
        return out;
    }

    /** The ArcGIS layer query: where, text, objectIds, geometry + spatialRel, outFields, paging, count. */
    private Map<String, Object> query(long id, CityServer.Req r) {
        Map<String, Object> l = layer(id);
        List<Object> args = new ArrayList<>();
        StringBuilder fixed = new StringBuilder("1=1");
        if (!r.q("text").isEmpty() && l.get("displayField") != null) {
            fixed.append(" AND ").append(Db.q(Db.col(Json.str(l.get("displayField"))))).append(" LIKE ?");
            args.add("%" + r.q("text") + "%");
        }
        if (!r.q("objectIds").isEmpty()) {
            fixed.append(" AND \"ID\" IN (0");
            for (String oid : r.q("objectIds").split(",")) fixed.append(',').append(Json.lng(oid));
            fixed.append(')');
        }
        String order = r.q("orderByFields").isEmpty() ? null : r.q("orderByFields");
        List<Map<String, Object>> found = features(id, fixed.toString(), args, Db.where(r.q("where")), order);
        Geo g = r.q("geometry").isEmpty() ? null
                : geo(parseGeometry(r.q("geometry")), wkid(r.q("inSR"), -1));
        List<Map<String, Object>> hits = new ArrayList<>();
        for (Map<String, Object> f : found)
            if (g == null || (geom(f) != null && hit(g, geo(geom(f), NATIVE), r.q("spatialRel")))) hits.add(f);
        if (Json.truth(r.q("returnCountOnly"))) return Json.obj("count", (long) hits.size());
        if (Json.truth(r.q("returnIdsOnly"))) {
            List<Object> ids = new ArrayList<>();
            for (Map<String, Object> f : hits) ids.add(attrs(f).get("featureId"));
            return Json.obj("objectIdFieldName", "featureId", "objectIds", ids);
        }
        // ArcGIS caps a page at the layer's maxRecordCount and flags exceededTransferLimit. Here a
        // size of zero or less returns every hit from the offset on, with no cap and no flag.
        int size = (int) Json.lng(r.q.containsKey("pageSize") ? r.q("pageSize") : r.q("resultRecordCount"));
        int from = r.q.containsKey("pageSize") ? (int) Math.max(0, (Json.lng(r.q("pageIndex")) - 1) * size)
                : (int) Json.lng(r.q("resultOffset"));
        hits = hits.subList(Math.min(from, hits.size()), size > 0 ? Math.min(from + size, hits.size()) : hits.size());
        long outSR = wkid(r.q("outSR"), NATIVE);
        boolean withGeometry = !"false".equalsIgnoreCase(r.q("returnGeometry"));
        List<Object> feats = new ArrayList<>();
        for (Map<String, Object> f : hits) feats.add(out(f, r.q("outFields"), outSR, withGeometry));
        Map<String, Object> o = Json.obj("objectIdFieldName", "featureId", "displayFieldName", Json.str(l.get("displayField")));
        if (l.get("geometryType") != null) {
            o.put("geometryType", l.get("geometryType"));
            o.put("spatialReference", Json.obj("wkid", outSR));
        }
        o.put("fields", fields(hits));
        o.put("features", feats);
        return o;
    }

    /** adds / updates / deletes, as a JSON body or as form fields. */
    private Map<String, Object> applyEdits(long id, CityServer.Req r) {
        Map<String, Object> body;
        String text = r.body().trim();
        if (text.startsWith("{")) body = Json.parse(text);
        else {
            body = new LinkedHashMap<>();
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) body.put(CityServer.decode(pair.substring(0, eq), true),
                        CityServer.GSON.fromJson(CityServer.decode(pair.substring(eq + 1), true), Object.class));
            }
            for (String k : new String[]{"adds", "updates", "deletes"})
                if (!r.q(k).isEmpty()) body.put(k, CityServer.GSON.fromJson(r.q(k), Object.class));
        }
        List<Object> adds = new ArrayList<>(), updates = new ArrayList<>(), deletes = new ArrayList<>();
        // Edits are applied one at a time, and rollbackOnFailure is not read. An update or delete
        // of a featureId that is not stored only reports success false, while the other edits of
        // the request stay. ArcGIS by default rolls back the whole request when one edit fails.
        for (Map<String, Object> f : Json.list(body.get("adds"))) {
            Map<String, Object> a = attrs(f) == null ? new LinkedHashMap<String, Object>() : attrs(f);
            long fid = add(id, a, geom(f));
            adds.add(Json.obj("objectId", fid, "success", true));
        }
        for (Map<String, Object> f : Json.list(body.get("updates"))) {
            Map<String, Object> a = attrs(f);
            long fid = Json.lng(a.get("featureId") != null ? a.get("featureId") : a.get("OBJECTID"));
            Map<String, Object> old = s.db.get("L_" + id, fid);
            if (old != null) {
                attrs(old).putAll(a);
                attrs(old).put("featureId", fid);
                put(id, fid, attrs(old), geom(f) != null ? geom(f) : geom(old));
            }
            updates.add(Json.obj("objectId", fid, "success", old != null));
        }
        Object del = body.get("deletes");
        for (Object d : del instanceof List ? Json.objs(del) : Json.arr((Object[]) Json.str(del).split(","))) {
            if (Json.str(d).trim().isEmpty()) continue;
            long fid = Json.lng(d);
            boolean ok = s.db.get("L_" + id, fid) != null;
            s.db.delete("L_" + id, fid);
            deletes.add(Json.obj("objectId", fid, "success", ok));
        }
        return Json.obj("addResults", adds, "updateResults", updates, "deleteResults", deletes);
    }

    /** Layers hit within tolerance pixels of a point, as ArcGIS identify results. */
    private Map<String, Object> identify(CityServer.Req r) {
        Map<String, Object> pt = parseGeometry(r.q("geometry"));
        long sr = wkid(r.q("sr"), pt != null && pt.get("spatialReference") != null
                ? Json.lng(Json.map(pt.get("spatialReference")).get("wkid")) : NATIVE);
        List<Object> results = new ArrayList<>();
        if (pt == null) return Json.obj("results", results);
        double[] p = proj(Json.dbl(pt.get("x")), Json.dbl(pt.get("y")), sr, NATIVE);
        // ArcGIS identify requires tolerance, mapExtent and imageDisplay. Here a missing or
        // malformed extent or display falls back to a fixed 0.0005 degrees, and a missing
        // tolerance falls back to 5 pixels. Example: an extent 0.01 degrees wide on a 1000-pixel
        // display with tolerance 5 gives 5 × 0.01 / 1000 = 0.00005 degrees.
        double tol = 0.0005;
        String[] ext = r.q("mapExtent").split(","), disp = r.q("imageDisplay").split(",");
        if (ext.length == 4 && disp.length >= 2 && Json.dbl(disp[0]) > 0) {
            double[] a = proj(Json.dbl(ext[0]), Json.dbl(ext[1]), sr, NATIVE), b = proj(Json.dbl(ext[2]), Json.dbl(ext[3]), sr, NATIVE);
            tol = (r.q("tolerance").isEmpty() ? 5 : Json.dbl(r.q("tolerance"))) * Math.abs(b[0] - a[0]) / Json.dbl(disp[0]);
        }
        String spec = r.q("layers");
        // Only the mode "top" is treated specially, by stopping after the first layer with hits.
        // "visible", "all" or no mode all search every UrbanManagement layer, or just the listed
        // ids. ArcGIS would limit "visible" to the layers currently shown.
        String mode = spec.contains(":") ? spec.substring(0, spec.indexOf(':')) : spec;
        Set<Long> wanted = new LinkedHashSet<>();
        if (spec.contains(":")) for (String id : spec.substring(spec.indexOf(':') + 1).split(","))
            if (!id.trim().isEmpty()) wanted.add(Json.lng(id));
        for (Map<String, Object> l : Json.list(s.seed.get("layers"))) {
            long id = Json.lng(l.get("id"));
            if (!"UrbanManagement".equals(l.get("service")) || (!wanted.isEmpty() && !wanted.contains(id))) continue;
            int before = results.size();
            List<Map<String, Object>> near = new ArrayList<>();
            for (Map<String, Object> f : features(id, null, new ArrayList<>(), null, null))
                if (geom(f) != null && dist(geo(geom(f), NATIVE), p[0], p[1]) <= tol) near.add(f);
            near.sort(Comparator.comparingDouble(f -> dist(geo(geom(f), NATIVE), p[0], p[1])));
            for (Map<String, Object> f : near) {
                Map<String, Object> o = out(f, null, sr, !"false".equalsIgnoreCase(r.q("returnGeometry")));
                Map<String, Object> res = Json.obj("layerId", id, "layerName", l.get("name"),
                        "displayFieldName", l.get("displayField"), "value", Json.str(attrs(f).get(Json.str(l.get("displayField")))),
                        "attributes", o.get("attributes"), "geometryType", l.get("geometryType"));
                if (o.get("geometry") != null) {
                    Map<String, Object> g = Json.map(o.get("geometry"));
                    g.put("spatialReference", Json.obj("wkid", sr));
                    res.put("geometry", g);
                }
                results.add(res);
            }
            if (mode.equals("top") && results.size() > before) break;
        }
        return Json.obj("results", results);
    }

    // ---------------------------------------------------------------- services

    private Map<String, Object> service(String name, boolean tiled) {
        Map<String, Object> d = Json.map(Json.map(s.seed.get("services")).get(name));
        Map<String, Object> o = Json.obj("currentVersion", 10.51, "mapName", name,
                "serviceDescription", d.get("description"), "spatialReference", Json.obj("wkid", (long) NATIVE, "latestWkid", (long) NATIVE),
                "singleFusedMapCache", tiled, "units", "esriDecimalDegrees", "capabilities", "Map,Query,Data");
        o.put("initialExtent", envelope(s.seed.get("extent"), NATIVE));
        o.put("fullExtent", envelope(s.seed.get("extent"), NATIVE));
        List<Object> layers = new ArrayList<>();
        if (tiled) {
            List<Object> lods = new ArrayList<>();
            for (int i = 0; i <= 20; i++) {
                double res = 0.703125 / (1 << i);
                lods.add(Json.obj("level", (long) i, "resolution", res, "scale", res * 96 / 0.0254 * 111319.49));
            }
            o.put("tileInfo", Json.obj("rows", 256L, "cols", 256L, "dpi", 96L, "format", "PNG",
                    "origin", Json.obj("x", -180.0, "y", 90.0), "spatialReference", Json.obj("wkid", (long) NATIVE), "lods", lods));
            layers.add(Json.obj("id", 0L, "name", d.get("description"), "defaultVisibility", true, "parentLayerId", -1L));
        } else {
            for (Map<String, Object> l : Json.list(s.seed.get("layers")))
                if (name.equals(l.get("service")))
                    layers.add(Json.obj("id", l.get("id"), "name", l.get("name"), "defaultVisibility", true,
                            "parentLayerId", -1L, "geometryType", l.get("geometryType")));
        }
        o.put("layers", layers);
        return o;
    }

    private static Map<String, Object> envelope(Object ext, long wkid) {
        List<Object> e = Json.objs(ext);
        return Json.obj("xmin", Json.dbl(e.get(0)), "ymin", Json.dbl(e.get(1)), "xmax", Json.dbl(e.get(2)),
                "ymax", Json.dbl(e.get(3)), "spatialReference", Json.obj("wkid", wkid));
    }

    /** GeometryServer/project: geometries (object with geometryType, or an array) from inSR to outSR. */
    private Map<String, Object> project(CityServer.Req r) {
        Object g = CityServer.GSON.fromJson(r.q("geometries"), Object.class);
        List<Map<String, Object>> in = g instanceof List ? Json.list(g) : Json.list(Json.map(g).get("geometries"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> one : in) {
            long from = wkid(r.q("inSR"), -1);
            if (from < 0) from = one.get("spatialReference") != null ? Json.lng(Json.map(one.get("spatialReference")).get("wkid")) : NATIVE;
            Map<String, Object> p = project(one, from, wkid(r.q("outSR"), NATIVE));
            p.remove("spatialReference");
            out.add(p);
        }
        return Json.obj("geometries", out);
    }

    // ---------------------------------------------------------------- grids, addresses, people

    List<Map<String, Object>> grids() {
        return features(GRID_LAYER, null, new ArrayList<>(), null, null);
    }

    Map<String, Object> gridAt(double x, double y) {
        for (Map<String, Object> g : grids()) if (inside(geo(geom(g), NATIVE), x, y)) return g;
        return null;
    }

    Map<String, Object> gridByCode(String code) {
        for (Map<String, Object> g : grids()) if (code.equals(Json.str(attrs(g).get("BGCode")))) return g;
        return null;
    }

    List<Map<String, Object>> gridsOf(String login) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> g : grids())
            if (Json.objs(attrs(g).get("负责人")).contains(login)) out.add(g);
        return out;
    }

    /** The user's grids as GridInfo {name, center, points} in lon/lat. */
    List<Object> gridInfos(String login) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> g : gridsOf(login)) {
            List<Object> pts = new ArrayList<>();
            double sx = 0, sy = 0;
            double[][] ring = geo(geom(g), NATIVE).parts.get(0);
            for (double[] c : ring) pts.add(Json.obj("x", c[0], "y", c[1]));
            for (int i = 0; i < ring.length - 1; i++) {
                sx += ring[i][0];
                sy += ring[i][1];
            }
            out.add(Json.obj("name", attrs(g).get("BGName"), "center",
                    Json.obj("x", sx / (ring.length - 1), "y", sy / (ring.length - 1)), "points", pts));
        }
        return out;
    }

    /** Seeded addresses [poi, street, number, lon, lat] nearest first. */
    List<List<Object>> nearestAddresses(final double x, final double y) {
        List<List<Object>> all = new ArrayList<>();
        for (Object a : Json.objs(s.seed.get("addresses"))) all.add(Json.objs(a));
        Collections.sort(all, Comparator.comparingDouble(a -> Math.hypot(Json.dbl(a.get(3)) - x, Json.dbl(a.get(4)) - y)));
        return all;
    }

    /** code/identify: grid, sanitation department, nearest road and nearby address names of a point. */
    Map<String, Object> codeIdentify(CityServer.Req r) {
        Map<String, Object> g = parseGeometry(r.q("geometry"));
        long sr = wkid(r.q("sr"), NATIVE);
        double[] p = proj(Json.dbl(g.get("x")), Json.dbl(g.get("y")), sr, NATIVE);
        Map<String, Object> grid = gridAt(p[0], p[1]);
        List<Object> grids = new ArrayList<>(), env = new ArrayList<>(), roads = new ArrayList<>(), names = new ArrayList<>();
        if (grid != null) {
            Map<String, Object> a = attrs(grid);
            grids.add(Json.obj("feature", Json.obj("attributes", a)));
            env.add(Json.obj("feature", Json.obj("attributes", Json.obj("deptId", a.get("环卫部门Id"), "deptName", a.get("环卫部门")))));
        } else env.add(Json.obj());
        Map<String, Object> road = null;
        double best = Double.MAX_VALUE;
        for (Map<String, Object> f : features(ROAD_LAYER, null, new ArrayList<>(), null, null)) {
            double d = dist(geo(geom(f), NATIVE), p[0], p[1]);
            if (d < best) {
                best = d;
                road = f;
            }
        }
        if (road != null) roads.add(Json.obj("feature", Json.obj("attributes", attrs(road))));
        List<List<Object>> near = nearestAddresses(p[0], p[1]);
        for (int i = 0; i < Math.min(3, near.size()); i++) names.add(Json.obj("name", Json.str(near.get(i).get(1)) + near.get(i).get(2)));
        return Json.obj("grids", grids, "environmentalGrids", env, "addresss", roads, "geometryCodes", names);
    }

    /** code/belongs: the administrative units a grid belongs to. */
    List<Object> belongs(String code) {
        List<Object> out = new ArrayList<>();
        Map<String, Object> g = gridByCode(code);
        if (g == null) return out;
        for (String k : new String[]{"所属省级", "所属地级", "所属县级", "所属街道", "所属社区"})
            out.add(Json.obj("Key", k, "Value", attrs(g).get(k)));
        out.add(Json.obj("Key", "所属网格", "Value", attrs(g).get("BGName")));
        return out;
    }

    /** The reverse geocoder: nearest seeded address and the points of interest around. */
    CityServer.Res geocode(CityServer.Req r) {
        String[] ll = r.q("location").split(",");
        double lat = Json.dbl(ll[0]), lng = ll.length > 1 ? Json.dbl(ll[1]) : 0;
        List<List<Object>> near = nearestAddresses(lng, lat);
        Map<String, Object> region = Json.map(s.seed.get("region"));
        if (near.isEmpty()) return CityServer.json(Json.obj("status", 1L, "message", "无地址数据"));
        List<Object> a = near.get(0);
        List<Object> pois = new ArrayList<>();
        for (int i = 0; i < Math.min(5, near.size()); i++) {
            List<Object> n = near.get(i);
            pois.add(Json.obj("name", n.get(0), "addr", Json.str(region.get("district")) + n.get(1) + n.get(2),
                    "point", Json.obj("x", Json.dbl(n.get(3)), "y", Json.dbl(n.get(4))),
                    "distance", String.valueOf(Math.round(Math.hypot(Json.dbl(n.get(3)) - lng, Json.dbl(n.get(4)) - lat) * 111000))));
        }
        Map<String, Object> comp = Json.obj("province", region.get("province"), "city", region.get("city"),
                "district", region.get("district"), "street", a.get(1), "street_number", a.get(2));
        return CityServer.json(Json.obj("status", 0L, "result", Json.obj("location", Json.obj("lng", lng, "lat", lat),
                "formatted_address", Json.str(region.get("province")) + region.get("city") + region.get("district") + a.get(1) + a.get(2),
                "addressComponent", comp, "pois", pois)));
    }

    /** monitor/getPersonInfo: the user's grids as graphics with BelongName. */
    Map<String, Object> personInfo(long userId) {
        Map<String, Object> u = s.userById(userId);
        List<Object> out = new ArrayList<>();
        if (u != null) for (Map<String, Object> g : gridsOf(Json.str(u.get("loginName")))) {
            Map<String, Object> geometry = new LinkedHashMap<>(geom(g));
            geometry.put("spatialReference", Json.obj("wkid", (long) NATIVE));
            out.add(Json.obj("geometry", geometry, "attributes",
                    Json.obj("BelongName", attrs(g).get("BGName"), "BGCode", attrs(g).get("BGCode"))));
        }
        return Json.obj("grids", out);
    }

    /** monitor/<role>/queryStatus: people of a role and their latest positions. */
    Map<String, Object> status(String roleName, CityServer.Req r) {
        long outSR = wkid(r.q("outSR"), NATIVE);
        List<Object> persons = new ArrayList<>(), records = new ArrayList<>();
        for (Map<String, Object> role : Json.list(s.seed.get("roles"))) {
            if (!roleName.equalsIgnoreCase(Json.str(role.get("roleName")))) continue;
            for (Map<String, Object> u : s.users()) {
                if (!s.hasRole(u, Json.lng(role.get("roleId")))) continue;
                long uid = Json.lng(u.get("userId"));
                persons.add(Json.obj("userId", uid, "loginName", u.get("loginName"), "cname", u.get("cname")));
                List<Map<String, Object>> last = s.db.find("L_" + TRACK_LAYER, "\"PARENT_ID\"=?", Json.arr(uid), null, "timeStamp", true, 0, 1);
                if (last.isEmpty()) continue;
                Map<String, Object> a = attrs(last.get(0)), g = geom(last.get(0));
                double[] p = proj(Json.dbl(g.get("x")), Json.dbl(g.get("y")), NATIVE, outSR);
                long ts = Json.lng(a.get("timeStamp"));
                records.add(Json.obj("parent_id", uid, "lon", p[0], "lat", p[1], "timeStamp", ts,
                        "is_online", System.currentTimeMillis() / 1000 - ts < 30 * 60));
            }
        }
        return Json.obj("persons", persons, "records", records);
    }

    /** TrackServer history: the user's positions in time ("startMs,endMs"), oldest first. */
    private List<Object> history(long layerId, long userId, CityServer.Req r) {
        List<Object> args = Json.arr(userId);
        String fixed = "\"PARENT_ID\"=?";
        String[] t = r.q("time").split(",");
        if (t.length == 2) {
            fixed += " AND \"定位时间\" BETWEEN ? AND ?";
            args.add(new Timestamp(Json.lng(t[0])));
            args.add(new Timestamp(Json.lng(t[1])));
        }
        long outSR = wkid(r.q("outSR"), NATIVE);
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> f : s.db.find("L_" + layerId, fixed, args, null, "timeStamp", false, 0, 0)) {
            double[] p = proj(Json.dbl(geom(f).get("x")), Json.dbl(geom(f).get("y")), NATIVE, outSR);
            Map<String, Object> o = new LinkedHashMap<>(attrs(f));
            o.put("lon", p[0]);
            o.put("lat", p[1]);
            out.add(o);
        }
        return out;
    }

    // ---------------------------------------------------------------- geometry

    static long wkid(String s, long dflt) {
        return s == null || s.trim().isEmpty() ? dflt : Json.lng(s);
    }

    static boolean merc(long wkid) {
        return wkid == 102100 || wkid == 3857 || wkid == 102113 || wkid == 900913;
    }

    static double[] proj(double x, double y, long from, long to) {
        if (merc(from) == merc(to)) return new double[]{x, y};
        if (merc(from)) return new double[]{Math.toDegrees(x / R), Math.toDegrees(2 * Math.atan(Math.exp(y / R)) - Math.PI / 2)};
        return new double[]{R * Math.toRadians(x), R * Math.log(Math.tan(Math.PI / 4 + Math.toRadians(y) / 2))};
    }

    /** A copy of an ArcGIS JSON geometry with its coordinates projected; numbers come out as doubles. */
    static Map<String, Object> project(Map<String, Object> g, long from, long to) {
        Map<String, Object> o = new LinkedHashMap<>(g);
        if (g.containsKey("x")) {
            double[] p = proj(Json.dbl(g.get("x")), Json.dbl(g.get("y")), from, to);
            o.put("x", p[0]);
            o.put("y", p[1]);
        }
        if (g.containsKey("xmin")) {
            double[] a = proj(Json.dbl(g.get("xmin")), Json.dbl(g.get("ymin")), from, to);
            double[] b = proj(Json.dbl(g.get("xmax")), Json.dbl(g.get("ymax")), from, to);
            o.put("xmin", a[0]);
            o.put("ymin", a[1]);
            o.put("xmax", b[0]);
            o.put("ymax", b[1]);
        }
        for (String k : new String[]{"paths", "rings"}) {
            if (!g.containsKey(k)) continue;
            List<Object> parts = new ArrayList<>();
            for (Object part : Json.objs(g.get(k))) {
                List<Object> pts = new ArrayList<>();
                for (Object c : Json.objs(part)) pts.add(coord(Json.objs(c), from, to));
                parts.add(pts);
            }
            o.put(k, parts);
        }
        if (g.containsKey("points")) {
            List<Object> pts = new ArrayList<>();
            for (Object c : Json.objs(g.get("points"))) pts.add(coord(Json.objs(c), from, to));
            o.put("points", pts);
        }
        if (g.containsKey("spatialReference")) o.put("spatialReference", Json.obj("wkid", to));
        return o;
    }

    private static List<Object> coord(List<Object> c, long from, long to) {
        double[] p = proj(Json.dbl(c.get(0)), Json.dbl(c.get(1)), from, to);
        List<Object> out = new ArrayList<>(c);
        out.set(0, p[0]);
        out.set(1, p[1]);
        for (int i = 2; i < out.size(); i++) out.set(i, Json.dbl(out.get(i)));
        return out;
    }

    /** ArcGIS JSON, or the simple "x,y" / "xmin,ymin,xmax,ymax" forms; null when empty. */
    static Map<String, Object> parseGeometry(String s) {
        s = s.trim();
        if (s.isEmpty()) return null;
        if (s.startsWith("{")) return Json.parse(s);
        String[] v = s.split(",");
        if (v.length == 4) return Json.obj("xmin", Json.dbl(v[0]), "ymin", Json.dbl(v[1]), "xmax", Json.dbl(v[2]), "ymax", Json.dbl(v[3]));
        return Json.obj("x", Json.dbl(v[0]), "y", Json.dbl(v[1]));
    }

    /** Parts of a geometry in lon/lat: kind 0 points, 1 lines, 2 polygon rings. */
    static final class Geo {
        int kind;
        final List<double[][]> parts = new ArrayList<>();
    }

    /** A geometry in lon/lat; when inSR is negative, its own spatialReference (or lon/lat) is used. */
    static Geo geo(Map<String, Object> g, long inSR) {
        if (inSR < 0) inSR = g.get("spatialReference") != null ? Json.lng(Json.map(g.get("spatialReference")).get("wkid")) : NATIVE;
        Map<String, Object> n = project(g, inSR, NATIVE);
        Geo o = new Geo();
        if (n.containsKey("x")) o.parts.add(new double[][]{{Json.dbl(n.get("x")), Json.dbl(n.get("y"))}});
        else if (n.containsKey("xmin")) {
            double a = Json.dbl(n.get("xmin")), b = Json.dbl(n.get("ymin")), c = Json.dbl(n.get("xmax")), d = Json.dbl(n.get("ymax"));
            o.kind = 2;
            o.parts.add(new double[][]{{a, b}, {c, b}, {c, d}, {a, d}, {a, b}});
        } else {
            String k = n.containsKey("rings") ? "rings" : n.containsKey("paths") ? "paths" : "points";
            o.kind = k.equals("rings") ? 2 : k.equals("paths") ? 1 : 0;
            List<Object> parts = k.equals("points") ? Json.arr(n.get("points")) : Json.objs(n.get(k));
            for (Object part : parts) {
                List<Object> pts = Json.objs(part);
                double[][] a = new double[pts.size()][];
                for (int i = 0; i < a.length; i++) a[i] = new double[]{Json.dbl(Json.objs(pts.get(i)).get(0)), Json.dbl(Json.objs(pts.get(i)).get(1))};
                if (o.kind == 0) for (double[] p : a) o.parts.add(new double[][]{p});
                else o.parts.add(a);
            }
        }
        return o;
    }

    static boolean inside(Geo g, double x, double y) {
        if (g.kind != 2) return false;
        boolean in = false;
        for (double[][] ring : g.parts)
            for (int i = 0, j = ring.length - 1; i < ring.length; j = i++)
                if ((ring[i][1] > y) != (ring[j][1] > y)
                        && x < (ring[j][0] - ring[i][0]) * (y - ring[i][1]) / (ring[j][1] - ring[i][1]) + ring[i][0]) in = !in;
        return in;
    }

    /** Distance from a point to a geometry (0 inside a polygon). */
    static double dist(Geo g, double x, double y) {
        if (inside(g, x, y)) return 0;
        double best = Double.MAX_VALUE;
        for (double[][] part : g.parts) {
            if (part.length == 1) best = Math.min(best, Math.hypot(part[0][0] - x, part[0][1] - y));
            for (int i = 1; i < part.length; i++) best = Math.min(best, segDist(part[i - 1], part[i], x, y));
        }
        return best;
    }

    private static double segDist(double[] a, double[] b, double x, double y) {
        double dx = b[0] - a[0], dy = b[1] - a[1], len = dx * dx + dy * dy;
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, ((x - a[0]) * dx + (y - a[1]) * dy) / len));
        return Math.hypot(a[0] + t * dx - x, a[1] + t * dy - y);
    }

    /** The spatial relation of a query geometry q to a feature f (intersects, or contains/within). */
    static boolean hit(Geo q, Geo f, String rel) {
        if (rel.equals("esriSpatialRelContains")) return allIn(f, q);
        if (rel.equals("esriSpatialRelWithin")) return allIn(q, f);
        for (double[][] part : f.parts) for (double[] p : part) if (dist(q, p[0], p[1]) < 1e-9) return true;
        for (double[][] part : q.parts) for (double[] p : part) if (dist(f, p[0], p[1]) < 1e-9) return true;
        for (double[][] a : q.parts)
            for (double[][] b : f.parts)
                for (int i = 1; i < a.length; i++)
                    for (int j = 1; j < b.length; j++) if (cross(a[i - 1], a[i], b[j - 1], b[j])) return true;
        return false;
    }

    private static boolean allIn(Geo inner, Geo outer) {
        for (double[][] part : inner.parts) for (double[] p : part) if (dist(outer, p[0], p[1]) > 1e-9) return false;
        return true;
    }

    private static boolean cross(double[] a, double[] b, double[] c, double[] d) {
        return side(a, b, c) * side(a, b, d) < 0 && side(c, d, a) * side(c, d, b) < 0;
    }

    private static double side(double[] a, double[] b, double[] p) {
        return Math.signum((b[0] - a[0]) * (p[1] - a[1]) - (b[1] - a[1]) * (p[0] - a[0]));
    }

    static Calendar today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
