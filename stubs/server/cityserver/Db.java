/*
 * Part of the stand-in for the app's server: the H2 store. Each table keeps one JSON document per
 * row (DATA) and, beside it, one column per top-level value, named as the app names it (Chinese
 * column names; ASCII letters upper-cased as H2 does for unquoted names), so that the where
 * clauses the app sends run on H2 as they are. Booleans are stored as 0/1, as SQL Server's bit.
 */
package cityserver;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

final class Db {
    private static int instances;
    private final Connection c;
    /** table -> column -> SQL type */
    private final Map<String, Map<String, String>> cols = new HashMap<>();

    Db() {
        try {
            // The driver itself, not DriverManager: a test sandbox's class loader has its own copy.
            c = new org.h2.Driver().connect("jdbc:h2:mem:cityserver" + (++instances) + ";MODE=MSSQLServer;DB_CLOSE_DELAY=-1", new Properties());
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    void clear() {
        exec("DROP ALL OBJECTS");
        cols.clear();
    }

    void close() {
        try {
            exec("SHUTDOWN");
            c.close();
        } catch (Exception ignored) {
            // already closed
        }
    }

    static String col(String key) {
        return key.toUpperCase(Locale.ROOT);
    }

    static String q(String id) {
        return "\"" + id.replace("\"", "\"\"") + "\"";
    }

    /** The app's where text, or null when it has none. */
    static String where(String w) {
        return w == null || w.trim().isEmpty() ? null : w;
    }

    boolean has(String table) {
        return cols.containsKey(table);
    }

    Map<String, String> columns(String table) {
        return cols.get(table);
    }

    void table(String t) {
        if (cols.containsKey(t)) return;
        exec("CREATE TABLE " + q(t) + " (\"ID\" BIGINT PRIMARY KEY, \"DATA\" CLOB)");
        cols.put(t, new LinkedHashMap<String, String>());
    }

    /** Adds a column for each plain value whose name the table lacks, typed after the value. */
    void ensure(String t, Map<String, Object> proj) {
        Map<String, String> cs = cols.get(t);
        StringBuilder add = new StringBuilder();
        for (Map.Entry<String, Object> e : proj.entrySet()) {
            Object v = e.getValue();
            String k = e.getKey(), name = col(k);
            if (v == null || v instanceof Map || v instanceof List || cs.containsKey(name)
                    || name.equals("ID") || name.equals("DATA")) continue;
            String type = v instanceof Boolean ? "INT" : v instanceof Number ? "DOUBLE"
                    : v instanceof Date || k.endsWith("时间") || k.endsWith("时限") ? "TIMESTAMP" : "VARCHAR";
            add.append(add.length() == 0 ? "" : ", ").append(q(name)).append(' ').append(type);
            cs.put(name, type);
        }
        if (add.length() > 0) exec("ALTER TABLE " + q(t) + " ADD (" + add + ")");
    }

    /** Inserts or replaces row id: the document and its projected columns. */
    void put(String t, long id, Map<String, Object> data, Map<String, Object> proj) {
        table(t);
        ensure(t, proj);
        Map<String, Object> byCol = new HashMap<>();
        for (Map.Entry<String, Object> e : proj.entrySet()) byCol.put(col(e.getKey()), e.getValue());
        Map<String, String> cs = cols.get(t);
        StringBuilder names = new StringBuilder("\"ID\",\"DATA\""), marks = new StringBuilder("?,?");
        List<Object> args = new ArrayList<>();
        args.add(id);
        args.add(CityServer.GSON.toJson(data));
        for (Map.Entry<String, String> e : cs.entrySet()) {
            names.append(',').append(q(e.getKey()));
            marks.append(",?");
            args.add(conv(e.getValue(), byCol.get(e.getKey())));
        }
        update("MERGE INTO " + q(t) + " (" + names + ") KEY(\"ID\") VALUES (" + marks + ")", args.toArray());
    }

    Map<String, Object> get(String t, long id) {
        if (!has(t)) return null;
        List<Map<String, Object>> r = rows("SELECT \"DATA\" FROM " + q(t) + " WHERE \"ID\"=?", id);
        return r.isEmpty() ? null : Json.parse(String.valueOf(r.get(0).get("DATA")));
    }

    void delete(String t, long id) {
        if (has(t)) update("DELETE FROM " + q(t) + " WHERE \"ID\"=?", id);
    }

    long maxId(String t) {
        if (!has(t)) return 0;
        Object m = rows("SELECT MAX(\"ID\") M FROM " + q(t)).get(0).get("M");
        return m == null ? 0 : ((Number) m).longValue();
    }

    /**
     * The documents matching fixed (with args) and the app's where, ordered by the app's order
     * text ("a DESC, b" or a name with desc), from offset, at most limit (0: all).
     */
    List<Map<String, Object>> find(String t, String fixed, List<Object> args, String where,
                                   String order, boolean desc, int offset, int limit) {
        if (!has(t)) return new ArrayList<>();
        String sql = "SELECT \"DATA\" FROM " + q(t) + clause(fixed, where) + orderBy(t, order, desc)
                + (limit > 0 ? " OFFSET " + offset + " ROWS FETCH NEXT " + limit + " ROWS ONLY" : "");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> r : rows(sql, args.toArray())) out.add(Json.parse(String.valueOf(r.get("DATA"))));
        return out;
    }

    long count(String t, String fixed, List<Object> args, String where) {
        if (!has(t)) return 0;
        return ((Number) rows("SELECT COUNT(*) N FROM " + q(t) + clause(fixed, where), args.toArray())
                .get(0).get("N")).longValue();
    }

    private static String clause(String fixed, String where) {
        return " WHERE (" + (fixed == null ? "1=1" : fixed) + ")" + (where == null ? "" : " AND (" + where + ")");
    }

    private String orderBy(String t, String order, boolean desc) {
        StringBuilder sb = new StringBuilder();
        String last = desc ? " DESC" : "";
        if (order != null) {
            for (String part : order.split(",")) {
                String[] w = part.trim().split("\\s+");
                String name = col(w[0]);
                if (!cols.get(t).containsKey(name)) continue;
                boolean d = w.length > 1 ? w[1].equalsIgnoreCase("DESC") : desc;
                last = d ? " DESC" : "";
                sb.append(sb.length() == 0 ? " ORDER BY " : ", ").append(q(name)).append(last);
            }
        }
        return sb.append(sb.length() == 0 ? " ORDER BY " : ", ").append("\"ID\"").append(last).toString();
    }

    List<Map<String, Object>> rows(String sql, Object... args) {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            List<Map<String, Object>> out = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    for (int i = 1; i <= md.getColumnCount(); i++) {
                        Object v = rs.getObject(i);
                        if (v instanceof java.sql.Clob) v = ((java.sql.Clob) v).getSubString(1, (int) ((java.sql.Clob) v).length());
                        row.put(md.getColumnLabel(i), v);
                    }
                    out.add(row);
                }
            }
            return out;
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private void update(String sql, Object... args) {
        try (PreparedStatement ps = c.prepareStatement(sql)) {
            for (int i = 0; i < args.length; i++) ps.setObject(i + 1, args[i]);
            ps.executeUpdate();
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    private void exec(String sql) {
        try (Statement s = c.createStatement()) {
            s.execute(sql);
        } catch (SQLException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    /** A JSON value as the column type wants it. */
    private static Object conv(String type, Object v) {
        if (v == null || v instanceof Map || v instanceof List) return null;
        switch (type) {
            case "INT":
                return v instanceof Boolean || v instanceof Number || !Json.str(v).isEmpty() ? (Object) (int) (Json.truth(v) ? 1 : Json.lng(v)) : null;
            case "DOUBLE":
                if (v instanceof Number) return ((Number) v).doubleValue();
                if (v instanceof Boolean) return (Boolean) v ? 1.0 : 0.0;
                try {
                    return Double.parseDouble(Json.str(v).trim());
                } catch (NumberFormatException e) {
                    return null;
                }
            case "TIMESTAMP":
                if (v instanceof Date) return new Timestamp(((Date) v).getTime());
                if (v instanceof Number) return new Timestamp(((Number) v).longValue());
                return timestamp(Json.str(v));
            default:
                return v instanceof Date ? Json.time(((Date) v).getTime()) : v instanceof Double && (Double) v == Math.rint((Double) v)
                        ? String.valueOf(((Double) v).longValue()) : String.valueOf(v);
        }
    }

    /** "yyyy-MM-dd[ HH:mm[:ss]]" (or with '/' or 'T') as a Timestamp; null when it is none. */
    static Timestamp timestamp(String s) {
        s = s.trim().replace('/', '-').replace('T', ' ');
        if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) s += " 00:00:00";
        else if (s.matches("\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{2}")) s += ":00";
        try {
            return Timestamp.valueOf(s);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
