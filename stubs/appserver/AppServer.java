/*
 * A stand-in for the app's own server (accounts, feedback and the task / sign-in calls), for tests
 * and for the README's start command. It keeps everything in memory and forgets it on stop.
 *
 * Every request is a POST with a form-encoded UTF-8 body; only the path is looked at, so the app's
 * different hosts can all be pointed here. Every answer is HTTP 200 with the JSON envelope
 * {"code": int, "msg": String, "data": ...}: code 0 is success, code > 0 a failure whose msg the app
 * shows to the user. An unknown path gets HTTP 404.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;

public class AppServer {
    private static final int OK = 0;
    private static final int BAD_REQUEST = 1;
    private static final int NOT_SIGNED_IN = 2;
    private static final int WRONG_CREDENTIALS = 3;
    private static final int NOT_FOUND = 4;
    private static final int CONFLICT = 5;

    private static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private final HttpServer server;

    // All state below is guarded by "this".
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, User> usersByName = new HashMap<>();
    private final Map<String, Task> tasks = new LinkedHashMap<>();
    private final List<String> feedback = new ArrayList<>();
    private long lastUserId = 0;
    private long lastTaskId = 0;

    private static class User {
        String id;
        String name;
        String password;
        String mobile;
        String token;
    }

    private static class Task {
        String id;
        String ownerId;
        String name;
        final TreeSet<String> signInDates = new TreeSet<>();
        String lastSignInTime = "";
        String lastUnSignInTime = "";
    }

    /** A failed request: becomes an envelope with this code and message. */
    private static class Failure extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private AppServer(HttpServer server) {
        this.server = server;
    }

    /** Starts a server on 127.0.0.1 at the given port (0 picks a free one). */
    public static AppServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        AppServer app = new AppServer(http);
        http.createContext("/", app::handle);
        http.start();
        return app;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** A copy of every feedback text kept so far, oldest first. */
    public synchronized List<String> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        AppServer app = start(port);
        System.out.println(app.baseUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!isKnownPath(path)) {
                send(exchange, 404, "{\"code\":404,\"msg\":\"接口不存在\",\"data\":null}");
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, "{\"code\":405,\"msg\":\"请使用POST请求\",\"data\":null}");
                return;
            }

            JsonObject envelope = new JsonObject();
            try {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JsonElement data = dispatch(path, parseForm(body));
                envelope.addProperty("code", OK);
                envelope.addProperty("msg", "成功");
                envelope.add("data", data);
            } catch (Failure f) {
                envelope.addProperty("code", f.code);
                envelope.addProperty("msg", f.getMessage());
                envelope.add("data", null);
            }
            send(exchange, 200, GSON.toJson(envelope));
        } catch (RuntimeException e) {
            send(exchange, 500, "{\"code\":500,\"msg\":\"服务器内部错误\",\"data\":null}");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Form fields by name; a name may appear more than once. */
    private static Map<String, List<String>> parseForm(String body) throws Failure {
        Map<String, List<String>> form = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                name = URLDecoder.decode(name, StandardCharsets.UTF_8);
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                throw new Failure(BAD_REQUEST, "请求格式错误");
            }
            form.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    /** The first non-empty value of a field, or "" when it is missing or always empty. */
    private static String param(Map<String, List<String>> form, String name) {
        for (String value : form.getOrDefault(name, List.of())) {
            if (!value.isEmpty()) {
                return value;
            }
        }
        return "";
    }

    private static String required(Map<String, List<String>> form, String name) throws Failure {
        String value = param(form, name);
        if (value.isEmpty()) {
            throw new Failure(BAD_REQUEST, "缺少参数：" + name);
        }
        return value;
    }

    private static boolean isKnownPath(String path) {
        switch (path) {
            case "/User/login":
            case "/User/saveRegUserInfo":
            case "/User/resetPassword":
            case "/User/resetUserMobile":
            case "/Task/FeedBack":
            case "/Task/pushTask":
            case "/Task/myTasks":
            case "/Task/addTask":
            case "/Task/removeTask":
            case "/Task/updateTaskName":
            case "/Task/checkTask":
            case "/Task/getTaskDetailbyId":
                return true;
            default:
                return false;
        }
    }

    private synchronized JsonElement dispatch(String path, Map<String, List<String>> form) throws Failure {
        switch (path) {
            case "/User/login":
                return login(form);
            case "/User/saveRegUserInfo":
                return register(form);
            case "/User/resetPassword":
                return resetPassword(form);
            case "/User/resetUserMobile":
                return resetUserMobile(form);
            case "/Task/FeedBack":
                return saveFeedback(form);
            case "/Task/pushTask":
                return pushTask(form);
            case "/Task/myTasks":
                return myTasks(form);
            case "/Task/addTask":
                return addTask(form);
            case "/Task/removeTask":
                return removeTask(form);
            case "/Task/updateTaskName":
                return updateTaskName(form);
            case "/Task/checkTask":
                return checkTask(form);
            case "/Task/getTaskDetailbyId":
                return taskDetail(form);
            default:
                throw new IllegalStateException("unrouted path " + path);
        }
    }

    // ---- /User/* ----

    private JsonElement login(Map<String, List<String>> form) throws Failure {
        User user = usersByName.get(param(form, "user_name"));
        if (user == null || !user.password.equals(param(form, "user_password"))) {
            throw new Failure(WRONG_CREDENTIALS, "用户名或密码错误");
        }
        return loginData(user);
    }

    private JsonElement register(Map<String, List<String>> form) throws Failure {
        String name = required(form, "user_name");
        String password = required(form, "user_password");
        String mobile = required(form, "user_mobile");
        if (usersByName.containsKey(name)) {
            throw new Failure(CONFLICT, "用户名已存在");
        }

        User user = new User();
        user.id = String.valueOf(++lastUserId);
        user.name = name;
        user.password = password;
        user.mobile = mobile;
        user.token = UUID.randomUUID().toString().replace("-", "");
        usersById.put(user.id, user);
        usersByName.put(user.name, user);
        return loginData(user);
    }

    private static JsonObject loginData(User user) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user.id);
        data.addProperty("user_token", user.token);
        data.addProperty("user_name", user.name);
        return data;
    }

    /**
     * Step 1 checks the name, step 2 the name and mobile, step 3 also sets the new password. Each
     * success names the step that comes next; 4 means done.
     */
    private JsonElement resetPassword(Map<String, List<String>> form) throws Failure {
        String step = param(form, "step");
        if (!step.equals("1") && !step.equals("2") && !step.equals("3")) {
            throw new Failure(BAD_REQUEST, "步骤参数错误");
        }

        User user = usersByName.get(param(form, "user_name"));
        if (user == null) {
            throw new Failure(NOT_FOUND, "用户名不存在");
        }
        if (!step.equals("1") && !user.mobile.equals(param(form, "user_mobile"))) {
            throw new Failure(WRONG_CREDENTIALS, "手机号码与用户名不匹配");
        }
        if (step.equals("3")) {
            user.password = required(form, "user_password");
        }

        JsonObject data = new JsonObject();
        data.addProperty("next_step", Integer.parseInt(step) + 1);
        return data;
    }

    private JsonElement resetUserMobile(Map<String, List<String>> form) throws Failure {
        User user = currentUser(form);
        String newMobile = required(form, "new_mobile");
        if (!user.password.equals(param(form, "user_password"))) {
            throw new Failure(WRONG_CREDENTIALS, "密码错误");
        }
        user.mobile = newMobile;
        return null;
    }

    // ---- /Task/* ----

    private JsonElement saveFeedback(Map<String, List<String>> form) throws Failure {
        String content = param(form, "content");
        if (content.isBlank()) {
            throw new Failure(BAD_REQUEST, "反馈内容不能为空");
        }
        feedback.add(content);
        return null;
    }

    private JsonElement pushTask(Map<String, List<String>> form) throws Failure {
        User user = currentUser(form);
        String[] names;
        try {
            names = GSON.fromJson(required(form, "task_info"), String[].class);
        } catch (JsonParseException e) {
            throw new Failure(BAD_REQUEST, "任务信息格式错误");
        }
        if (names == null) {
            throw new Failure(BAD_REQUEST, "任务信息格式错误");
        }
        for (String name : names) {
            if (name == null || name.isBlank()) {
                throw new Failure(BAD_REQUEST, "任务名称不能为空");
            }
        }
        for (String name : names) {
            newTask(user, name);
        }
        return null;
    }

    private JsonElement myTasks(Map<String, List<String>> form) throws Failure {
        User user = currentUser(form);
        JsonArray list = new JsonArray();
        for (Task task : tasks.values()) {
            if (task.ownerId.equals(user.id)) {
                list.add(taskJson(task));
            }
        }
        return list;
    }

    private JsonElement addTask(Map<String, List<String>> form) throws Failure {
        User user = currentUser(form);
        String name = param(form, "task_name");
        if (name.isBlank()) {
            throw new Failure(BAD_REQUEST, "任务名称不能为空");
        }
        Task task = newTask(user, name);

        JsonObject data = new JsonObject();
        data.addProperty("task_id", task.id);
        return data;
    }

    private JsonElement removeTask(Map<String, List<String>> form) throws Failure {
        Task task = ownTask(currentUser(form), form);
        tasks.remove(task.id);
        return null;
    }

    private JsonElement updateTaskName(Map<String, List<String>> form) throws Failure {
        Task task = ownTask(currentUser(form), form);
        String name = param(form, "task_name");
        if (name.isBlank()) {
            throw new Failure(BAD_REQUEST, "任务名称不能为空");
        }
        task.name = name;
        return null;
    }

    /** status "1" signs the task in on task_date, "0" takes that sign-in back. */
    private JsonElement checkTask(Map<String, List<String>> form) throws Failure {
        Task task = ownTask(currentUser(form), form);
        String status = param(form, "status");
        String date = date(form, "task_date").toString();

        if (status.equals("1")) {
            task.signInDates.add(date);
            task.lastSignInTime = date;
        } else if (status.equals("0")) {
            task.signInDates.remove(date);
            task.lastUnSignInTime = date;
            if (task.lastSignInTime.equals(date)) {
                task.lastSignInTime = "";
            }
        } else {
            throw new Failure(BAD_REQUEST, "签到状态错误");
        }
        return null;
    }

    /** The task's sign-in dates within the year and month of task_month. */
    private JsonElement taskDetail(Map<String, List<String>> form) throws Failure {
        Task task = ownTask(currentUser(form), form);
        String monthPrefix = date(form, "task_month").toString().substring(0, 8); // "yyyy-MM-"

        JsonArray dates = new JsonArray();
        for (String date : task.signInDates) {
            if (date.startsWith(monthPrefix)) {
                dates.add(date);
            }
        }
        JsonObject data = new JsonObject();
        data.add("dates", dates);
        return data;
    }

    // ---- helpers ----

    /** The user that the request's user_id names. */
    private User currentUser(Map<String, List<String>> form) throws Failure {
        User user = usersById.get(param(form, "user_id"));
        if (user == null) {
            throw new Failure(NOT_SIGNED_IN, "用户未登录");
        }
        return user;
    }

    /** The task that task_id names, if it belongs to the user. */
    private Task ownTask(User user, Map<String, List<String>> form) throws Failure {
        Task task = tasks.get(param(form, "task_id"));
        if (task == null || !task.ownerId.equals(user.id)) {
            throw new Failure(NOT_FOUND, "任务不存在");
        }
        return task;
    }

    private Task newTask(User user, String name) {
        Task task = new Task();
        task.id = String.valueOf(++lastTaskId);
        task.ownerId = user.id;
        task.name = name;
        tasks.put(task.id, task);
        return task;
    }

    private static JsonObject taskJson(Task task) {
        JsonObject json = new JsonObject();
        json.addProperty("task_id", task.id);
        json.addProperty("task_name", task.name);
        json.addProperty("task_days_cnt", task.signInDates.size());
        json.addProperty("lastSignInTime", task.lastSignInTime);
        json.addProperty("lastUnSignInTime", task.lastUnSignInTime);
        return json;
    }

    /** A yyyy-MM-dd field. */
    private static LocalDate date(Map<String, List<String>> form, String name) throws Failure {
        try {
            return LocalDate.parse(required(form, name));
        } catch (DateTimeParseException e) {
            throw new Failure(BAD_REQUEST, "日期格式错误：" + name);
        }
    }
}
