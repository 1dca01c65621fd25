/*
 * Part of the stand-in for the app's server: the case flows (cases 41010100, illegal buildings
 * 41050000, components 41030000) with their nodes, tasks and tracks, stored in H2 tables
 * FLOW_<flowId> (one row per instance, form fields as columns), and the /professions/urban paths.
 */
package cityserver;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Flows {
    static final long CASES = 41010100, COMPONENTS = 41030000;
    static final long SIGN_LAYER = 41000601, SIGN_SETTING_LAYER = 41000641, SIMPLE_LAW_LAYER = 41000501, SANITATION_LAYER = 41000701;
    private static final Pattern TASKS = Pattern.compile("instances/tasks/(Todo|Already|Launch)/query");
    private static final Pattern INSTANCE = Pattern.compile("instances/(\\d+)(/transition(/info)?)?");
    private static final Pattern FLOW_OP = Pattern.compile("(\\d+)/(createEmptyForm|launchThenApply)");
    private final CityServer s;
    private long nextTask;

    Flows(CityServer s) {
        this.s = s;
    }

    CityServer.Res route(CityServer.Req r) {
        String p = r.path.replaceAll("/+$", "");
        Matcher m;
        if (p.startsWith("/Case/FlowServer/")) {
            String rest = p.substring("/Case/FlowServer/".length());
            if (rest.equals("instances/query")) return list(r, null);
            if ((m = TASKS.matcher(rest)).matches()) return list(r, m.group(1));
            if ((m = INSTANCE.matcher(rest)).matches()) {
                Map<String, Object> inst = find(Long.parseLong(m.group(1)));
                if (inst == null) return CityServer.error(404, "案件不存在");
                if (m.group(3) != null) return CityServer.json(transitionInfo(inst));
                if (m.group(2) != null) return transition(inst, r);
                Map<String, Object> o = caseInfo(inst, null, firstHolder(inst));
                o.put("track", track(inst));
                return CityServer.json(o);
            }
            if ((m = FLOW_OP.matcher(rest)).matches()) {
                Map<String, Object> flow = flow(Long.parseLong(m.group(1)));
                if (flow == null) return CityServer.error(404, "流程不存在");
                if (m.group(2).equals("createEmptyForm")) return CityServer.json(flow.get("defaults"));
                return launchThenApply(Long.parseLong(m.group(1)), r);
            }
            return CityServer.error(404, "no such path: " + p);
        }
        String q = p.substring("/professions/urban/".length());
        Map<String, Object> seed = s.seed;
        switch (q) {
            case "case":
                return CityServer.json(Json.obj("sources", seed.get("caseSources"), "levels", seed.get("caseLevels"),
                        "events", seed.get("eventClasses"), "components", seed.get("componentClasses")));
            case "case/launch":
                return launch(CASES, r);
            case "illegal/launch":
                return launch(41050000, r);
            case "case/postSimpleCaseForm":
                return simpleLaw(r);
            case "environmentalSanitation/types":
                return CityServer.json(seed.get("sanitationTypes"));
            case "environmentalSanitation/post":
                return sanitation(r);
            case "operation/enforcementOfficer":
                return CityServer.json(seed.get("lawBasis"));
            case "operation/dailySign":
                return sign(r);
            case "evaluation/case":
                return CityServer.json(statistics(Json.parse(r.body())));
            case "component/typeInfo":
                return typeInfo(r.q("code"));
            case "code/identify":
                return CityServer.json(s.gis.codeIdentify(r));
            case "code/belongs":
                return CityServer.json(s.gis.belongs(r.q("code")));
            case "code/getDisposeTime": {
                long ms = System.currentTimeMillis() + Json.lng(r.q("day")) * 86400000L
                        + Json.lng(r.q("hour")) * 3600000L + Json.lng(r.q("minute")) * 60000L;
                return CityServer.json(Json.time(ms));
            }
            case "monitor/getPersonInfo":
                return CityServer.json(s.gis.personInfo(Json.lng(r.q("userId"))));
            default:
        }
        if ((m = Pattern.compile("case/(\\d+)/supervise").matcher(q)).matches()) return supervise(Long.parseLong(m.group(1)), r);
        if ((m = Pattern.compile("monitor/([^/]+)/queryStatus").matcher(q)).matches()) return CityServer.json(s.gis.status(m.group(1), r));
        return CityServer.error(404, "no such path: " + p);
    }

    // ---------------------------------------------------------------- flows and nodes

    Map<String, Object> flow(long id) {
        return Json.map(Json.map(s.seed.get("flows")).get(String.valueOf(id)));
    }

    static String table(long flowId) {
        return "FLOW_" + flowId;
    }

    private static Map<String, Object> node(Map<String, Object> flow, Object nameOrId) {
        for (Map<String, Object> n : Json.list(flow.get("nodes")))
            if (n.get("name").equals(nameOrId) || (nameOrId instanceof Number && Json.lng(n.get("id")) == Json.lng(nameOrId)))
                return n;
        return null;
    }

    private List<Object> roleUsers(Map<String, Object> node) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> u : s.users())
            for (Object role : Json.objs(node.get("roles")))
                if (s.hasRole(u, Json.lng(role)) && !out.contains(u.get("userId"))) out.add(u.get("userId"));
        return out;
    }

    /** Tables for each flow, then the seeded instances. */
    void load() {
        nextTask = 1;
        for (String id : Json.map(s.seed.get("flows")).keySet()) {
            String t = table(Long.parseLong(id));
            s.db.table(t);
            Map<String, Object> cols = Json.obj("CUR_NODE_ID", 0L, "NODE_NAME", "", "TRIGGER_STAMP", new Date(),
                    "FLOW_IS_END", false, "HOLDERS", "", "DONE_BY", "", "REPORTER", 0L);
            cols.putAll(Json.map(flow(Long.parseLong(id)).get("defaults")));
            s.db.ensure(t, cols);
        }
        for (Map<String, Object> c : Json.list(s.seed.get("cases"))) {
            long flowId = Json.lng(c.get("flow"));
            Map<String, Object> flow = flow(flowId);
            Map<String, Object> form = Json.map(c.get("form"));
            List<Object> steps = Json.objs(c.get("history"));
            List<Object> first = Json.objs(steps.get(0));
            Map<String, Object> reporter = s.userByLogin(Json.str(first.get(1)));
            fill(flowId, form, reporter, Json.str(first.get(2)));
            Map<String, Object> inst = Json.obj("instanceId", c.get("id"), "flowId", flowId, "flowName", flow.get("name"),
                    "caption", c.get("caption"), "reporterId", reporter.get("userId"), "createTime", first.get(2),
                    "flowIsEnd", false, "form", form, "history", new ArrayList<>());
            form.put("flow_instance_id", c.get("id"));
            form.put("flow_definition_id", flowId);
            String trigger = Json.str(first.get(2));
            for (Object st : steps) {
                List<Object> step = Json.objs(st);
                Map<String, Object> u = s.userByLogin(Json.str(step.get(1)));
                history(inst).add(task(node(flow, step.get(0)), Json.lng(u.get("userId")), trigger, Json.str(step.get(2)), Json.str(step.get(3)), false));
                trigger = Json.str(step.get(2));
            }
            List<Object> holders = new ArrayList<>();
            for (Object login : Json.objs(c.get("holders"))) holders.add(s.userByLogin(Json.str(login)).get("userId"));
            advance(inst, node(flow, c.get("node")), holders, Json.str(c.get("limit")), trigger);
            save(inst);
        }
    }

    /** What the server itself fills in a new form: reporter, report time, serial number, grid and place. */
    private void fill(long flowId, Map<String, Object> form, Map<String, Object> user, String time) {
        boolean cases = flowId == CASES;
        Map<String, Object> defaults = Json.map(flow(flowId).get("defaults"));
        if (Json.str(form.get("上报人姓名")).isEmpty()) {
            form.put("上报人Id", cases ? (Object) String.valueOf(user.get("userId")) : user.get("userId"));
            form.put("上报人姓名", user.get("cname"));
        }
        if (Json.str(form.get("上报时间")).isEmpty()) form.put("上报时间", time);
        if (defaults.containsKey("流水号") && Json.str(form.get("流水号")).isEmpty()) {
            String day = time.substring(0, 10).replace("-", "");
            long n = s.db.count(table(flowId), "\"流水号\" LIKE ?", Json.arr(day + "%"), null) + 1;
            form.put("流水号", (cases ? "" : "WZ") + day + String.format("%04d", n));
        }
        double x = Json.dbl(form.get("lon")), y = Json.dbl(form.get("lat"));
        String placeKey = cases ? "案件位置" : "所在位置";
        if (x != 0 && defaults.containsKey(placeKey) && Json.str(form.get(placeKey)).isEmpty()) {
            List<Object> a = s.gis.nearestAddresses(x, y).get(0);
            form.put(placeKey, Json.str(a.get(1)) + a.get(2));
        }
        Map<String, Object> grid = s.gis.gridAt(x, y);
        if (grid != null && defaults.containsKey("所属网格") && Json.str(form.get("所属网格")).isEmpty()) form.put("所属网格", Gis.attrs(grid).get("BGCode"));
    }

    // ---------------------------------------------------------------- instances and tasks

    private static List<Map<String, Object>> history(Map<String, Object> inst) {
        return Json.list(inst.get("history"));
    }

    private static Map<String, Object> form(Map<String, Object> inst) {
        return Json.map(inst.get("form"));
    }

    private Map<String, Object> task(Map<String, Object> node, long uid, String trigger, String complete, String opinion, boolean fallback) {
        return Json.obj("taskId", nextTask++, "nodeId", node.get("id"), "nodeName", node.get("name"), "userId", uid,
                "triggerTime", trigger, "completeTime", complete, "opinion", opinion, "isFallback", fallback);
    }

    /** Moves the instance to node: a new task for the assigned users, or for the node's roles. */
    private void advance(Map<String, Object> inst, Map<String, Object> node, List<Object> assign, String limitTime, String time) {
        inst.put("nodeId", node.get("id"));
        inst.put("nodeName", node.get("name"));
        inst.put("taskId", nextTask++);
        inst.put("triggerTime", time);
        inst.put("limitTime", limitTime == null ? "" : limitTime);
        List<Object> holders = new ArrayList<>();
        for (Object uid : assign == null ? new ArrayList<>() : assign)
            if (s.userById(Json.lng(uid)) != null && !holders.contains(Json.lng(uid))) holders.add(Json.lng(uid));
        boolean end = Json.truth(node.get("end"));
        inst.put("flowIsEnd", end);
        inst.put("holders", end ? new ArrayList<>() : holders.isEmpty() ? roleUsers(node) : holders);
    }

    private void save(Map<String, Object> inst) {
        Map<String, Object> proj = new LinkedHashMap<>(form(inst));
        StringBuilder holders = new StringBuilder(","), done = new StringBuilder(",");
        for (Object h : Json.objs(inst.get("holders"))) holders.append(Json.lng(h)).append(',');
        for (Map<String, Object> t : history(inst).subList(1, history(inst).size())) done.append(Json.lng(t.get("userId"))).append(',');
        proj.put("CUR_NODE_ID", inst.get("nodeId"));
        proj.put("NODE_NAME", inst.get("nodeName"));
        proj.put("TRIGGER_STAMP", Db.timestamp(Json.str(inst.get("createTime"))));
        proj.put("FLOW_IS_END", inst.get("flowIsEnd"));
        proj.put("HOLDERS", holders.toString());
        proj.put("DONE_BY", done.toString());
        proj.put("REPORTER", inst.get("reporterId"));
        s.db.put(table(Json.lng(inst.get("flowId"))), Json.lng(inst.get("instanceId")), inst, proj);
    }

    private Map<String, Object> find(long id) {
        for (String f : Json.map(s.seed.get("flows")).keySet()) {
            Map<String, Object> inst = s.db.get(table(Long.parseLong(f)), id);
            if (inst != null) return inst;
        }
        return null;
    }

    private long firstHolder(Map<String, Object> inst) {
        List<Object> h = Json.objs(inst.get("holders"));
        return h.isEmpty() ? 0 : Json.lng(h.get(0));
    }

    /** A new instance: the start node's task done by the user, then on to the flow's launch node. */
    private Map<String, Object> create(long flowId, Map<String, Object> form, CityServer.Req r, String opinion, String caption, String limitTime) {
        Map<String, Object> flow = flow(flowId);
        String now = Json.now();
        long id = 0;
        for (String f : Json.map(s.seed.get("flows")).keySet()) id = Math.max(id, s.db.maxId(table(Long.parseLong(f))));
        id++;
        fill(flowId, form, r.user, now);
        form.put("flow_instance_id", id);
        form.put("flow_definition_id", flowId);
        Map<String, Object> inst = Json.obj("instanceId", id, "flowId", flowId, "flowName", flow.get("name"), "caption", caption,
                "reporterId", r.uid(), "createTime", now, "flowIsEnd", false, "form", form, "history", new ArrayList<>());
        history(inst).add(task(node(flow, flow.get("start")), r.uid(), now, now, opinion, false));
        advance(inst, node(flow, flow.get("launchTo")), null, limitTime, now);
        save(inst);
        return inst;
    }

    /** The task a list row stands for: the open one, the user's last done one, or the start one. */
    private Map<String, Object> caseInfo(Map<String, Object> inst, Map<String, Object> task, long uid) {
        Map<String, Object> flow = flow(Json.lng(inst.get("flowId")));
        boolean open = task == null;
        List<Map<String, Object>> h = history(inst);
        String trigger = Json.str(open ? inst.get("triggerTime") : task.get("triggerTime"));
        String limit = open ? Json.str(inst.get("limitTime")) : "";
        Timestamp limitTs = Db.timestamp(limit);
        Map<String, Object> form = new LinkedHashMap<>(Json.map(flow.get("defaults")));
        form.putAll(form(inst));
        boolean ended = Json.truth(inst.get("flowIsEnd"));
        return Json.obj("taskId", open ? inst.get("taskId") : task.get("taskId"), "flowId", inst.get("flowId"),
                "flowName", inst.get("flowName"), "instanceId", inst.get("instanceId"),
                "nodeId", open ? inst.get("nodeId") : task.get("nodeId"), "nodeName", open ? inst.get("nodeName") : task.get("nodeName"),
                "taskDefinitionId", open ? inst.get("nodeId") : task.get("nodeId"), "userId", open ? uid : task.get("userId"),
                "type", "", "status", open && !ended ? "待办" : "已办", "completed", !open || ended,
                "triggerTime", trigger, "completeTime", open ? "" : task.get("completeTime"), "flowIsEnd", ended,
                "caption", Json.str(inst.get("caption")), "opinion", Json.str((open ? h.get(h.size() - 1) : task).get("opinion")),
                "tableId", inst.get("flowId"), "formId", inst.get("instanceId"), "isReceive", true, "isRead", true,
                "isCollect", false, "receiveTime", trigger, "readTime", trigger, "limitTime", limit,
                "timeout", open && !ended && limitTs != null && limitTs.getTime() < System.currentTimeMillis(),
                "position", "", "endTime", open ? "" : task.get("completeTime"), "urgentTime", "",
                "assignUsers", inst.get("holders"), "localMedia", "", "key", "", "createTime", inst.get("createTime"),
                "form", form);
    }

    /** instances/query and the Todo / Already / Launch task boxes of the token's user. */
    private CityServer.Res list(CityServer.Req r, String box) {
        long flowId = r.q("flowId").isEmpty() ? CASES : Json.lng(r.q("flowId"));
        if (flow(flowId) == null) return CityServer.error(404, "流程不存在");
        long uid = r.uid();
        StringBuilder fixed = new StringBuilder("1=1");
        List<Object> args = new ArrayList<>();
        if ("Todo".equals(box)) fixed.append(" AND \"HOLDERS\" LIKE ? AND \"FLOW_IS_END\"=0");
        if ("Already".equals(box)) fixed.append(" AND \"DONE_BY\" LIKE ?");
        if ("Launch".equals(box)) fixed.append(" AND \"REPORTER\"=?");
        if (box != null) args.add(box.equals("Launch") ? (Object) uid : "%," + uid + ",%");
        String[] time = r.q("time").split(",");
        if (time.length == 2) {
            fixed.append(" AND \"TRIGGER_STAMP\" BETWEEN ? AND ?");
            args.add(new Timestamp(Json.lng(time[0])));
            args.add(new Timestamp(Json.lng(time[1])));
        }
        String where = Db.where(r.q("where"));
        if (Json.truth(r.q("returnCountOnly")))
            return CityServer.json(Json.obj("count", s.db.count(table(flowId), fixed.toString(), args, where)));
        String order = !r.q("order").isEmpty() ? r.q("order") : !r.q("orderByFields").isEmpty() ? r.q("orderByFields") : "TRIGGER_STAMP";
        int size = (int) Json.lng(r.q("pageSize"));
        int offset = size > 0 ? (int) Math.max(0, (Json.lng(r.q("pageIndex")) - 1) * size) : 0;
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> inst : s.db.find(table(flowId), fixed.toString(), args, where, order, Json.truth(r.q("desc")), offset, size)) {
            Map<String, Object> task = null;
            List<Map<String, Object>> h = history(inst);
            if ("Launch".equals(box)) task = h.get(0);
            if ("Already".equals(box))
                for (int i = h.size() - 1; i > 0 && task == null; i--) if (Json.lng(h.get(i).get("userId")) == uid) task = h.get(i);
            out.add(caseInfo(inst, task, box == null ? firstHolder(inst) : uid));
        }
        return CityServer.json(out);
    }

    /** Entry 0 is the creation; every later entry a done task, with who did it. */
    private List<Object> track(Map<String, Object> inst) {
        List<Map<String, Object>> h = history(inst);
        List<Object> out = new ArrayList<>();
        out.add(Json.obj("recordId", 0L, "fromNodeName", "开始", "toNodeName", h.get(0).get("nodeName"),
                "userInfo", userInfo(Json.lng(inst.get("reporterId"))), "transitionTime", inst.get("createTime"),
                "opinion", "", "isFallback", false));
        for (int i = 0; i < h.size(); i++) {
            Map<String, Object> t = h.get(i);
            out.add(Json.obj("recordId", t.get("taskId"), "fromNodeName", t.get("nodeName"),
                    "toNodeName", i + 1 < h.size() ? h.get(i + 1).get("nodeName") : inst.get("nodeName"),
                    "userInfo", userInfo(Json.lng(t.get("userId"))), "transitionTime", t.get("completeTime"),
                    "opinion", t.get("opinion"), "isFallback", t.get("isFallback")));
        }
        return out;
    }

    private Map<String, Object> userInfo(long uid) {
        Map<String, Object> u = s.userById(uid);
        if (u == null) return Json.obj("userId", uid, "cname", "", "role", "");
        String dept = "";
        for (Map<String, Object> d : Json.list(s.seed.get("departs")))
            if (Json.lng(d.get("id")) == Json.lng(u.get("departId"))) dept = Json.str(d.get("name"));
        return Json.obj("userId", uid, "cname", u.get("cname"), "role", dept, "roleName", s.roleNames(u));
    }

    private List<Object> transitionInfo(Map<String, Object> inst) {
        Map<String, Object> flow = flow(Json.lng(inst.get("flowId")));
        Map<String, Object> cur = node(flow, inst.get("nodeId"));
        List<Object> transitions = new ArrayList<>();
        if (!Json.truth(inst.get("flowIsEnd")))
            for (Object name : Json.objs(cur.get("to"))) {
                Map<String, Object> n = node(flow, name);
                List<Object> users = new ArrayList<>();
                for (Object uid : roleUsers(n)) users.add(Json.obj("userId", uid));
                transitions.add(Json.obj("toNodeName", n.get("name"), "toNodeId", n.get("id"),
                        "assignPaths", Json.arr(Json.obj("type", "user", "status", "", "users", users))));
            }
        return Json.arr(Json.obj("Key", String.valueOf(inst.get("taskId")), "Value",
                Json.obj("fromNodeName", cur.get("name"), "fromNodeId", cur.get("id"), "transitions", transitions)));
    }

    /** The holder sends the case on to nodeId: the posted form is merged, the task done. */
    private CityServer.Res transition(Map<String, Object> inst, CityServer.Req r) {
        Map<String, Object> body = Json.parse(r.body());
        if (body == null) return CityServer.posted(false, "提交内容为空");
        if (Json.truth(inst.get("flowIsEnd"))) return CityServer.posted(false, "案件已办结");
        if (!Json.objs(inst.get("holders")).contains(r.uid())) return CityServer.posted(false, "您不是当前环节的办理人");
        Map<String, Object> flow = flow(Json.lng(inst.get("flowId")));
        Map<String, Object> cur = node(flow, inst.get("nodeId"));
        Map<String, Object> to = node(flow, Json.lng(body.get("nodeId")));
        if (to == null || !Json.objs(cur.get("to")).contains(to.get("name"))) return CityServer.posted(false, "请选择下一环节");
        Map<String, Object> posted = Json.map(body.get("form"));
        if (posted != null) for (Map.Entry<String, Object> e : posted.entrySet())
            if (e.getValue() != null) form(inst).put(e.getKey(), e.getValue());
        String now = Json.now();
        boolean back = Json.lng(to.get("id")) < Json.lng(cur.get("id"));
        history(inst).add(task(cur, r.uid(), Json.str(inst.get("triggerTime")), now, Json.str(body.get("opinion")), back));
        advance(inst, to, Json.objs(body.get("assignUsers")), Json.str(body.get("limitTime")), now);
        save(inst);
        return CityServer.posted(true, "已提交至" + to.get("name"));
    }

    private CityServer.Res launch(long flowId, CityServer.Req r) {
        Map<String, Object> body = Json.parse(r.body());
        Map<String, Object> form = body == null ? null : Json.map(body.get("form"));
        if (form == null) return CityServer.posted(false, "表单为空");
        if (flowId == CASES && Json.str(form.get("案件标题")).isEmpty())
            form.put("案件标题", Json.str(form.get("案件位置")) + Json.str(form.get("案件类型")));
        String caption = flowId == CASES ? Json.str(form.get("案件类型")) : Json.str(form.get("违章类型"));
        Map<String, Object> inst = create(flowId, form, r, Json.str(body.get("opinion")), caption, Json.str(body.get("limitTime")));
        Map<String, Object> o = Json.obj("transition", true, "message", "上报成功，流水号" + form(inst).get("流水号"),
                "instanceId", inst.get("instanceId"));
        return CityServer.json(o);
    }

    private CityServer.Res supervise(long id, CityServer.Req r) {
        Map<String, Object> inst = find(id);
        if (inst == null) return CityServer.error(404, "案件不存在");
        Map<String, Object> f = form(inst);
        f.put("是否已督办", true);
        f.put("督办时间", Json.now());
        f.put("督办人Id", r.uid());
        f.put("督办人姓名", r.user.get("cname"));
        f.put("督办理由", Json.str(Json.parse(r.body()).get("opinion")));
        save(inst);
        return CityServer.json(Json.obj("instanceId", id, "success", true, "message", "已督办"));
    }

    /** Components: the change is launched as a flow and applied to the component layer at once. */
    private CityServer.Res launchThenApply(long flowId, CityServer.Req r) {
        Map<String, Object> body = Json.parse(r.body());
        Map<String, Object> form = body == null ? null : Json.map(body.get("form"));
        if (form == null) return CityServer.posted(false, "表单为空");
        String caption = Json.str(body.get("caption"));
        if (flowId == COMPONENTS) {
            String op = Json.str(form.get("变更类型")).isEmpty() ? caption : Json.str(form.get("变更类型"));
            Map<String, Object> type = componentType(Json.str(form.get("ObjCode")));
            if (type == null) return CityServer.posted(false, "未知的部件类型");
            long layer = Json.lng(type.get("layer"));
            Map<String, Object> g = Gis.parseGeometry(Json.str(form.get("component_geometry")));
            if (g != null) {
                long wkid = g.get("spatialReference") == null ? Gis.NATIVE : Json.lng(Json.map(g.get("spatialReference")).get("wkid"));
                g = Gis.project(g, wkid, Gis.NATIVE);
                g.remove("spatialReference");
                g.remove("z");
            }
            long fid = Json.lng(form.get("component_feature_id"));
            Map<String, Object> old = fid > 0 ? s.db.get("L_" + layer, fid) : null;
            if (!op.equals("新增") && old == null) return CityServer.posted(false, "部件不存在");
            if (op.equals("删除")) s.db.delete("L_" + layer, fid);
            else {
                Map<String, Object> attrs = old == null ? new LinkedHashMap<>(Json.map(flow(COMPONENTS).get("defaults"))) : Gis.attrs(old);
                attrs.remove("变更类型");
                for (String k : attrs.keySet().toArray(new String[0])) if (form.get(k) != null) attrs.put(k, form.get(k));
                if (old == null) {
                    if (g == null) return CityServer.posted(false, "缺少部件位置");
                    fid = s.gis.add(layer, attrs, g);
                    attrs.put("ObjId", form.get("ObjCode") + "-" + String.format("%04d", fid));
                    form.put("component_feature_id", fid);
                }
                s.gis.put(layer, fid, attrs, g != null ? g : Gis.geom(old));
            }
        }
        create(flowId, form, r, caption, caption, "");
        return CityServer.posted(true, caption + "已提交");
    }

    Map<String, Object> componentType(String code) {
        for (Map<String, Object> big : Json.list(s.seed.get("componentClasses")))
            for (Map<String, Object> t : Json.list(big.get("Value"))) if (code.equals(t.get("code"))) return t;
        return null;
    }

    private CityServer.Res typeInfo(String code) {
        Map<String, Object> t = componentType(code);
        if (t == null) return CityServer.error(404, "未知的部件类型");
        List<Object> depts = Json.objs(t.get("depts"));
        return CityServer.json(Json.obj("name", t.get("name"), "layerId", t.get("layer"), "allDepts", s.seed.get("componentDepts"),
                "availableDepts", Json.arr(Json.obj("DeptName1", depts.get(0), "DeptName2", depts.get(1), "DeptName3", depts.get(2)))));
    }

    // ---------------------------------------------------------------- statistics

    /** evaluation/case: counts over the stored cases, grouped as asked, in time ("startMs,endMs"). */
    private Map<String, Object> statistics(Map<String, Object> body) {
        String t = table(CASES);
        List<String> groups = new ArrayList<>();
        for (Object g : Json.objs(body.get("groupByFieldsForStatistics")))
            if (s.db.columns(t).containsKey(Db.col(Json.str(g)))) groups.add(Json.str(g));
        StringBuilder sql = new StringBuilder("SELECT ");
        for (String g : groups) sql.append("CAST(").append(Db.q(Db.col(g))).append(" AS VARCHAR) ").append(Db.q(g)).append(", ");
        sql.append("COUNT(*) N, SUM(\"确认立案\") L, SUM(\"确认派遣\") P, SUM(\"FLOW_IS_END\") J FROM ").append(Db.q(t)).append(" WHERE 1=1");
        List<Object> args = new ArrayList<>();
        String[] time = Json.str(body.get("time")).split(",");
        if (time.length == 2) {
            sql.append(" AND \"TRIGGER_STAMP\" BETWEEN ? AND ?");
            args.add(new Timestamp(Json.lng(time[0])));
            args.add(new Timestamp(Json.lng(time[1])));
        }
        String where = Db.where(Json.str(body.get("where")));
        if (where != null) sql.append(" AND (").append(where).append(")");
        if (!groups.isEmpty()) {
            sql.append(" GROUP BY ");
            for (int i = 0; i < groups.size(); i++) sql.append(i > 0 ? ", " : "").append(Db.q(Db.col(groups.get(i))));
        }
        List<Object> features = new ArrayList<>();
        for (Map<String, Object> row : s.db.rows(sql.toString(), args.toArray())) {
            Map<String, Object> a = new LinkedHashMap<>();
            for (String g : groups) a.put(g, row.get(g));
            long n = Json.lng(row.get("N")), l = Json.lng(row.get("L")), j = Json.lng(row.get("J"));
            a.put("上报数", n);
            a.put("立案数", l);
            a.put("派遣数", Json.lng(row.get("P")));
            a.put("结案数", j);
            a.put("应结案数", l);
            a.put("结案率", l == 0 ? "0%" : String.format("%.1f%%", 100.0 * j / l));
            features.add(Json.obj("attributes", a));
        }
        return Json.obj("report", Json.obj("type", Json.str(body.get("type")), "features", features));
    }

    // ---------------------------------------------------------------- reports kept as features

    private CityServer.Res sanitation(CityServer.Req r) {
        Map<String, Object> body = Json.parse(r.body());
        if (body == null) return CityServer.error(400, "提交内容为空");
        for (String k : new String[]{"localMedia", "key", "createTime", "featureId"}) body.remove(k);
        body.put("上报人Id", r.uid());
        body.put("上报人姓名", r.user.get("cname"));
        body.put("上报时间", Json.now());
        long fid = s.gis.add(SANITATION_LAYER, body, point(body));
        return CityServer.json(Json.obj("success", true, "featureId", fid, "message", "上报成功"));
    }

    private CityServer.Res simpleLaw(CityServer.Req r) {
        Map<String, Object> body = Json.parse(r.body());
        List<Map<String, Object>> adds = body == null ? null : Json.list(body.get("adds"));
        if (adds == null || adds.isEmpty()) return CityServer.error(400, "提交内容为空");
        Map<String, Object> a = Json.map(adds.get(0).get("attributes"));
        a.remove("featureId");
        a.put("执法人员Id", r.uid());
        a.put("上报时间", Json.now());
        long fid = s.gis.add(SIMPLE_LAW_LAYER, a, point(body));
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        a.put("登存流水号", "DC" + day + String.format("%04d", fid));
        a.put("整改流水号", "ZG" + day + String.format("%04d", fid));
        s.gis.put(SIMPLE_LAW_LAYER, fid, a, point(body));
        return CityServer.json(Json.arr(Json.obj("featureId", fid, "登存流水号", a.get("登存流水号"), "整改流水号", a.get("整改流水号"))));
    }

    private static Map<String, Object> point(Map<String, Object> body) {
        return body.get("lon") == null ? null : Json.obj("x", Json.dbl(body.get("lon")), "y", Json.dbl(body.get("lat")));
    }

    /** operation/dailySign: the first of the day signs in, the second signs out; late, early or off-grid is noted. */
    private CityServer.Res sign(CityServer.Req r) {
        Map<String, Object> body = Json.parse(r.body());
        if (body == null) return CityServer.posted(false, "提交内容为空");
        long uid = r.uid();
        Calendar day = Gis.today();
        List<Map<String, Object>> today = s.gis.features(SIGN_LAYER, "\"签到人ID\"=? AND \"签到时间\">=?",
                Json.arr(uid, new Timestamp(day.getTimeInMillis())), null, null);
        List<Map<String, Object>> settings = s.gis.features(SIGN_SETTING_LAYER, "\"日期\"=?",
                Json.arr(new SimpleDateFormat("yyyyMMdd").format(day.getTime())), null, null);
        String hm = new SimpleDateFormat("HH:mm").format(new Date());
        String reason = "";
        double x = Json.dbl(body.get("lon")), y = Json.dbl(body.get("lat"));
        Map<String, Object> grid = s.gis.gridAt(x, y);
        if (grid == null || !Json.objs(Gis.attrs(grid).get("负责人")).contains(r.user.get("loginName"))) reason = "不在责任网格内";
        if (today.isEmpty()) {
            if (!settings.isEmpty() && hm.compareTo(Json.str(Gis.attrs(settings.get(0)).get("上午上班时间"))) > 0)
                reason = (reason.isEmpty() ? "" : reason + "；") + "迟到";
            Map<String, Object> a = Json.obj("签到人Id", uid, "签到人姓名", r.user.get("cname"), "签到时间", Json.now(),
                    "签到异常", !reason.isEmpty(), "异常原因", reason, "签到备注", Json.str(body.get("remark")),
                    "签退时间", "", "签退备注", "", "是否已签退", false);
            s.gis.add(SIGN_LAYER, a, Json.obj("x", x, "y", y));
            return CityServer.posted(true, "签到成功");
        }
        Map<String, Object> f = today.get(0), a = Gis.attrs(f);
        if (Json.truth(a.get("是否已签退"))) return CityServer.posted(false, "今日已签退");
        if (!settings.isEmpty() && hm.compareTo(Json.str(Gis.attrs(settings.get(0)).get("下午下班时间"))) < 0)
            reason = (reason.isEmpty() ? "" : reason + "；") + "早退";
        a.put("签退时间", Json.now());
        a.put("签退备注", Json.str(body.get("remark")));
        a.put("是否已签退", true);
        if (!reason.isEmpty()) {
            a.put("签到异常", true);
            a.put("异常原因", Json.str(a.get("异常原因")).isEmpty() ? reason : a.get("异常原因") + "；" + reason);
        }
        s.gis.put(SIGN_LAYER, Json.lng(a.get("featureId")), a, Gis.geom(f));
        return CityServer.posted(true, "签退成功");
    }
}
