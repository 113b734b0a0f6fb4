// Stands in for the app's backend (the server behind pl.wm.mobilneapi.network.MService and the
// content database download of MDownloadManager), for local runs and tests. Not part of the app.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import apiserver.ApiServer.Part;
import apiserver.ApiServer.Request;
import apiserver.ApiServer.Response;

/**
 * State and rules of the stand-in. The data file seeds the state once; every post changes it and
 * later answers are computed from it. All requests run one at a time (dispatch is synchronized).
 * JSON keys follow the app's wrapper and model classes in pl.wm.mobilneapi.network.
 */
final class Backend {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    // ------------------------------------------------------------------ data file shapes

    static final class Data {
        int db_version;
        JsonObject font;
        Map<String, String> pages;
        Map<String, List<StatusD>> statuses;
        List<NotifyD> notifications;
        List<CategoryD> categories;
        List<ShareD> shares;
        List<UserD> users;
        List<LoginD> logins;
        List<Item> reports;
        List<Item> tasks;
        Map<String, JsonArray> list_elements;
        List<LComment> comments;
        List<VoteD> votes;
        List<PollD> polls;
        List<PollAnswer> poll_answers;
        List<ResolutionD> resolutions;
        List<ResolutionVote> resolution_votes;
        JsonArray events;
    }

    static final class StatusD {
        String name;
        String title;
    }

    static final class NotifyD {
        long id;
        String title;
        String status;
    }

    static final class CategoryD {
        long id;
        String name;
    }

    static final class FlatD {
        long id;
        String name;
    }

    static final class GroupD {
        String name;
        List<Long> users;
    }

    static final class ShareD {
        long id;
        String name;
        String address;
        List<FlatD> flats;
        List<GroupD> contractors;
        JsonArray contact;
    }

    static final class UserD {
        long id;
        String name;
        String role;
        String extrarole;
        int permission;
        List<Integer> areas;
        List<String> hide_action;
        List<Long> shares;
        List<Long> flats;
        String account;
    }

    static final class LoginD {
        long id;
        long code;
        long user;
    }

    /**
     * A report or a task. user is the assigned contractor of a report, or the worker a task is
     * for. seen holds the users who opened the item since its last change.
     */
    static final class Item {
        long id;
        long share;
        Long flat;
        long author;
        Long user;
        Long category;
        String title;
        String content;
        String contact;
        String date;
        String status;
        String created;
        List<String> images;
        List<ItemComment> comments;
        Set<Long> seen;
    }

    static final class ItemComment {
        long id;
        long user;
        String comment;
        String created;
        String image;
        boolean info;
    }

    /**
     * A comment on a content item, in the shape of the app's comments table. Dates are ISO 8601.
     */
    static final class LComment {
        Long id;
        String module;
        Long item_id;
        Long appuser_id;
        String added;
        String modified;
        String author;
        String title;
        String text;
        Integer score;
        Integer deleted;
    }

    static final class VoteD {
        long id;
        long list_id;
        long list_element_id;
        long appuser_id;
        String time;
    }

    static final class PollD {
        long id;
        String name;
        String description;
        String start;
        String finish;
        String show;
        String created;
        String address;
        int active;
        int done;
        List<QuestionD> questions;
    }

    static final class QuestionD {
        long id;
        String question;
        int type;
        List<AnswerD> answers;
    }

    static final class AnswerD {
        long id;
        String answer;
    }

    /**
     * One user's answers to a poll; each question entry is {id, answer} or {id, answers}.
     */
    static final class PollAnswer {
        long user;
        long poll;
        String startTime;
        String finishTime;
        List<JsonObject> questions;
    }

    static final class ResolutionD {
        long id;
        String name;
        String description;
        String start;
        String finish;
        String created;
        int active;
        int done;
        int show;
        /**
         * Votes needed for the result to count.
         */
        int quorum;
    }

    static final class ResolutionVote {
        long user;
        long resolution;
        boolean vote;
    }

    static final class Upload {
        final String contentType;
        final byte[] data;

        Upload(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private interface Handler {
        Object handle(Request r, Map<String, String> vars, UserD user) throws Exception;
    }

    private static final class Route {
        final String method;
        final String pattern;
        final boolean needsUser;
        final Handler handler;

        Route(String method, String pattern, boolean needsUser, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.needsUser = needsUser;
            this.handler = handler;
        }
    }

    // ------------------------------------------------------------------ state

    private final File contentDb;
    private final Data data;
    private final Map<Long, UserD> users = new LinkedHashMap<>();
    private final Map<Long, ShareD> shares = new LinkedHashMap<>();
    private final Map<Long, FlatD> flats = new HashMap<>();
    private final Map<Long, Long> flatShare = new HashMap<>();
    private final Map<String, Long> tokens = new LinkedHashMap<>();
    private final Map<String, Map<Long, Item>> items = new HashMap<>();
    private final List<LComment> listComments = new ArrayList<>();
    private final List<VoteD> votes = new ArrayList<>();
    private final List<PollAnswer> pollAnswers = new ArrayList<>();
    private final List<ResolutionVote> resolutionVotes = new ArrayList<>();
    private final List<JsonObject> pushRegistrations = new ArrayList<>();
    private final List<JsonObject> pushCommits = new ArrayList<>();
    private final List<JsonObject> contactMessages = new ArrayList<>();
    private final Map<String, Upload> uploads = new LinkedHashMap<>();
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private long nextId;

    Backend(File dataJson, File contentDb) throws IOException {
        this.contentDb = contentDb;
        try (Reader reader = new InputStreamReader(new FileInputStream(dataJson), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(reader, Data.class);
        }
        for (UserD u : list(data.users)) users.put(u.id, u);
        for (ShareD s : list(data.shares)) {
            shares.put(s.id, s);
            for (FlatD f : list(s.flats)) {
                flats.put(f.id, f);
                flatShare.put(f.id, s.id);
            }
        }
        items.put("reports", new LinkedHashMap<Long, Item>());
        items.put("tasks", new LinkedHashMap<Long, Item>());
        for (Item it : list(data.reports)) addItem("reports", it);
        for (Item it : list(data.tasks)) addItem("tasks", it);
        for (LComment c : list(data.comments)) {
            if (c.deleted == null) c.deleted = 0;
            listComments.add(c);
        }
        votes.addAll(list(data.votes));
        pollAnswers.addAll(list(data.poll_answers));
        resolutionVotes.addAll(list(data.resolution_votes));
        // New ids start above every id of the data file, so they never clash with seeded ones.
        nextId = 1000;
        for (Map<Long, Item> m : items.values()) {
            for (Item it : m.values()) {
                nextId = Math.max(nextId, it.id + 1);
                for (ItemComment c : it.comments) nextId = Math.max(nextId, c.id + 1);
            }
        }
        for (LComment c : listComments) nextId = Math.max(nextId, c.id + 1);
        for (VoteD v : votes) nextId = Math.max(nextId, v.id + 1);
        addRoutes();
    }

    private void addItem(String mode, Item it) {
        if (it.images == null) it.images = new ArrayList<>();
        if (it.comments == null) it.comments = new ArrayList<>();
        if (it.seen == null) it.seen = new HashSet<>();
        items.get(mode).put(it.id, it);
    }

    private static <T> List<T> list(List<T> l) {
        return l == null ? Collections.<T>emptyList() : l;
    }

    // ------------------------------------------------------------------ routing

    private void addRoutes() {
        route("POST", "api/user/sign-in", false, (r, v, u) -> signIn(r));
        route("GET", "api/user/info", true, (r, v, u) -> withUser(ok(null), u));
        route("GET", "api/extra/account", true, (r, v, u) -> account(u));
        route("GET", "api/user/contact/{mode}", true, (r, v, u) -> html(v.get("mode")));
        route("GET", "api/user/badge", true, (r, v, u) -> badge(u));
        route("POST", "api/push/register", false, (r, v, u) -> pushRegister(r));
        route("GET", "api/push/commit/id/{id}", true, (r, v, u) -> pushCommit(id(v), u));
        route("POST", "api/user/contact", true, (r, v, u) -> contact(r, u));
        route("POST", "api/user/avatar", true, (r, v, u) -> avatar(r, u));

        route("POST", "api/reports/send", true, (r, v, u) -> sendItem("reports", r, u));
        route("POST", "api/tasks/send", true, (r, v, u) -> sendItem("tasks", r, u));
        route("GET", "api/reports/lists", true, (r, v, u) -> itemList("reports", u));
        route("GET", "api/tasks/lists", true, (r, v, u) -> itemList("tasks", u));
        route("GET", "api/{mode}/show/{id}", true, (r, v, u) -> show(mode(v), id(v), u));
        route("GET", "api/{mode}/status", true, (r, v, u) -> statusList(mode(v)));
        route("POST", "api/{mode}/status/change", true, (r, v, u) -> changeStatus(mode(v), r, u));
        route("GET", "api/{mode}/shares", true, (r, v, u) -> districts(mode(v), u));
        route("GET", "api/{mode}/contractors/share/{id}", true, (r, v, u) -> executors(mode(v), id(v), u));
        route("GET", "api/{mode}/{id}/comments", true, (r, v, u) -> itemComments(mode(v), id(v), u));
        route("POST", "api/{mode}/{id}/comments/add", true, (r, v, u) -> addItemComment(mode(v), id(v), r, u));
        route("GET", "api/{mode}/{id}/contractors/assign", true, (r, v, u) -> contractors(mode(v), id(v), u));
        route("POST", "api/{mode}/{id}/contractors/assign/store", true, (r, v, u) -> assign(mode(v), id(v), r, u));
        route("GET", "api/{mode}/{id}/notify", true, (r, v, u) -> notifyList(mode(v), id(v), u));
        route("POST", "api/{mode}/{id}/notify", true, (r, v, u) -> sendNotify(mode(v), id(v), r, u));

        route("GET", "api/db/check", true, (r, v, u) -> dbCheck());
        route("GET", "api/db/download/version/{v}", true, (r, v, u) -> download(v.get("v")));
        route("GET", "api/db/list-elements/list/{id}", true, (r, v, u) -> listElements(v.get("id")));
        route("GET", "api/db/comments/mod/{module}/item/{item}/time/{time}/live/{live}", true,
                (r, v, u) -> listCommentsAnswer(v, null, u));
        route("POST", "api/db/comments/mod/{module}/item/{item}/time/{time}/live/{live}", true,
                (r, v, u) -> postListComments(v, r, u));
        route("POST", "api/db/list-vote", true, (r, v, u) -> vote(r, u));
        route("GET", "api/db/polls", true, (r, v, u) -> polls());
        route("GET", "api/db/poll/id/{id}", true, (r, v, u) -> poll(id(v), u));
        route("POST", "api/db/poll-result", true, (r, v, u) -> pollResult(r, u));
        route("GET", "api/db/resolutions/app/{app}", true, (r, v, u) -> resolutions());
        route("GET", "api/db/resolution/id/{id}/app/{app}", true, (r, v, u) -> resolution(id(v), u));
        route("POST", "api/db/resolution-result/app/{app}", true, (r, v, u) -> resolutionVote(r, u));
        route("GET", "api/db/events", true, (r, v, u) -> events());
        route("GET", "media/images/{size}/{name}", false, (r, v, u) -> image(v.get("name")));
    }

    private void route(String method, String pattern, boolean needsUser, Handler handler) {
        routes.add(new Route(method, pattern, needsUser, handler));
    }

    /**
     * Thrown for a path that looks like a route but names no such thing (a wrong mode or id).
     */
    private static final class NotFound extends Exception {
        private static final long serialVersionUID = 1L;

        NotFound(String message) {
            super(message);
        }
    }

    synchronized Response dispatch(Request r) throws Exception {
        if (r.method.equals("GET") && uploads.containsKey(r.path)) {
            Upload up = uploads.get(r.path);
            return Response.bytes(up.contentType, up.data);
        }
        for (Route route : routes) {
            Map<String, String> vars = ApiServer.match(r.path, route.pattern);
            if (vars == null || !route.method.equals(r.method)) continue;
            UserD user = r.token == null ? null : users.get(tokens.get(r.token));
            if (route.needsUser && user == null) return invalidToken(route);
            Object answer;
            try {
                answer = route.handler.handle(r, vars, user);
            } catch (NotFound e) {
                return Response.json(404, errorJson("NOT FOUND", e.getMessage()));
            }
            if (answer instanceof Response) return (Response) answer;
            return Response.json(200, GSON.toJson((JsonElement) answer));
        }
        return Response.json(404, errorJson("NOT FOUND", "Nieznany adres: " + r.method + " /" + r.path));
    }

    /**
     * A failed body with the header "Token: invalid", which makes the app log out. JSON answers
     * keep code 200 because the app reads headers only from a parsed body.
     */
    private Response invalidToken(Route route) {
        String message = "Sesja wygasła. Zaloguj się ponownie.";
        Response resp = route.pattern.startsWith("api/db/download")
                ? Response.json(401, errorJson("INVALID TOKEN", message))
                : Response.json(200, errorJson("INVALID TOKEN", message));
        resp.headers.put("Token", "invalid");
        return resp;
    }

    private static String mode(Map<String, String> v) throws NotFound {
        String mode = v.get("mode");
        if (!"tasks".equals(mode) && !"reports".equals(mode)) throw new NotFound("Nieznany moduł: " + mode);
        return mode;
    }

    private static long id(Map<String, String> v) throws NotFound {
        try {
            return Long.parseLong(v.get("id"));
        } catch (NumberFormatException e) {
            throw new NotFound("Nieprawidłowy identyfikator: " + v.get("id"));
        }
    }

    // ------------------------------------------------------------------ answers

    private static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "OK");
        if (message != null) o.addProperty("message", message);
        return o;
    }

    private static JsonObject error(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ERROR");
        o.addProperty("message", message);
        JsonArray errors = new JsonArray();
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        errors.add(e);
        o.add("errors", errors);
        return o;
    }

    String errorJson(String code, String message) {
        return GSON.toJson(error(code, message));
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String isoNow() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date());
    }

    private static Date parseDate(String s) {
        if (s == null) return null;
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s);
        } catch (ParseException e) {
            return null;
        }
    }

    private static Long parseLong(String s) {
        if (s == null) return null;
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JsonObject jsonBody(Request r) {
        String text = r.bodyText().trim();
        if (text.isEmpty()) return new JsonObject();
        JsonElement e = new JsonParser().parse(text);
        return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Long lng(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return null;
        try {
            return e.getAsLong();
        } catch (RuntimeException ex) {
            return null;
        }
    }

    private static JsonArray longs(Iterable<? extends Number> values) {
        JsonArray a = new JsonArray();
        if (values != null) for (Number n : values) a.add(n);
        return a;
    }

    private static JsonArray strings(Iterable<String> values) {
        JsonArray a = new JsonArray();
        if (values != null) for (String s : values) a.add(s);
        return a;
    }

    private static JsonObject idName(long id, String name) {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", name);
        return o;
    }

    // ------------------------------------------------------------------ user

    /**
     * The MAuth.Auth block of a user: role, permission bits, areas, hidden actions, the contacts
     * of the user's buildings and the buildings ("shares") with the flats the user may pick.
     */
    private JsonObject auth(UserD u) {
        JsonObject o = new JsonObject();
        o.addProperty("id", u.id);
        o.addProperty("name", u.name);
        o.addProperty("role", u.role);
        if (u.extrarole != null) o.addProperty("extrarole", u.extrarole);
        o.addProperty("permission", u.permission);
        o.add("areas", longs(u.areas));
        o.add("hide_action", strings(u.hide_action));
        JsonArray blocks = new JsonArray();
        JsonArray contacts = new JsonArray();
        for (Long sid : list(u.shares)) {
            ShareD s = shares.get(sid);
            if (s == null) continue;
            JsonObject b = new JsonObject();
            b.addProperty("id", s.id);
            b.addProperty("name", s.name);
            b.addProperty("address", s.address);
            JsonArray fl = new JsonArray();
            for (FlatD f : list(s.flats)) {
                if (u.flats == null || u.flats.contains(f.id)) fl.add(idName(f.id, f.name));
            }
            b.add("flats", fl);
            blocks.add(b);
            if (s.contact != null) contacts.addAll(s.contact);
        }
        o.add("shares", blocks);
        o.add("contact", contacts);
        return o;
    }

    private JsonObject withUser(JsonObject answer, UserD u) {
        answer.add("user", auth(u));
        return answer;
    }

    private JsonObject signIn(Request r) {
        Long id = parseLong(r.field("id"));
        Long code = parseLong(r.field("code"));
        for (LoginD l : list(data.logins)) {
            if (id != null && code != null && l.id == id && l.code == code && users.containsKey(l.user)) {
                UserD u = users.get(l.user);
                byte[] bytes = new byte[16];
                random.nextBytes(bytes);
                String token = hex(bytes);
                tokens.put(token, u.id);
                JsonObject answer = withUser(ok("Zalogowano jako " + u.name + "."), u);
                answer.getAsJsonObject("user").addProperty("token", token);
                return answer;
            }
        }
        return error("WRONG CREDENTIALS", "Nieprawidłowy numer lokalu lub kod dostępu.");
    }

    private JsonObject account(UserD u) {
        if (u.account == null) return error("NO DATA", "Brak danych konta dla tego użytkownika.");
        JsonObject o = ok(null);
        o.addProperty("responseHtml", u.account);
        return o;
    }

    private JsonObject html(String mode) throws NotFound {
        String html = data.pages == null ? null : data.pages.get(mode);
        if (html == null) throw new NotFound("Nieznana strona kontaktowa: " + mode);
        JsonObject o = ok(null);
        o.addProperty("html", html);
        return o;
    }

    private JsonObject badge(UserD u) {
        JsonArray badges = new JsonArray();
        String[][] types = {{"reports", "showReportsList"}, {"tasks", "showTasksList"}};
        for (String[] t : types) {
            int count = 0;
            for (Item it : items.get(t[0]).values()) {
                if (visible(t[0], it, u) && !it.seen.contains(u.id)) count++;
            }
            JsonObject b = new JsonObject();
            b.addProperty("type", t[1]);
            b.addProperty("value", count);
            badges.add(b);
        }
        JsonObject o = ok(null);
        o.add("badges", badges);
        return o;
    }

    /**
     * Open to callers without a user: the app registers at process start, possibly before
     * sign-in. One registration per device id; a newer one replaces it.
     */
    private JsonObject pushRegister(Request r) {
        if (blank(r.field("uid")) || blank(r.field("registrationId"))) {
            return error("MISSING FIELDS", "Brak identyfikatora urządzenia lub tokenu.");
        }
        JsonObject reg = new JsonObject();
        for (Map.Entry<String, String> f : r.fields.entrySet()) reg.addProperty(f.getKey(), f.getValue());
        Long userId = r.token == null ? null : tokens.get(r.token);
        if (userId != null) reg.addProperty("user_id", userId);
        reg.addProperty("time", now());
        for (int i = 0; i < pushRegistrations.size(); i++) {
            if (r.field("uid").equals(str(pushRegistrations.get(i), "uid"))) {
                pushRegistrations.remove(i);
                break;
            }
        }
        pushRegistrations.add(reg);
        return ok("Urządzenie zostało zarejestrowane.");
    }

    private JsonObject pushCommit(long id, UserD u) {
        JsonObject c = new JsonObject();
        c.addProperty("id", id);
        c.addProperty("user_id", u.id);
        c.addProperty("time", now());
        pushCommits.add(c);
        return ok(null);
    }

    private Set<Long> flatsOf(UserD u) {
        Set<Long> result = new LinkedHashSet<>();
        if (u.flats != null) {
            result.addAll(u.flats);
        } else {
            for (Long sid : list(u.shares)) {
                ShareD s = shares.get(sid);
                if (s != null) for (FlatD f : list(s.flats)) result.add(f.id);
            }
        }
        return result;
    }

    /**
     * A message to the administration, form-encoded or multipart with up to four images.
     */
    private JsonObject contact(Request r, UserD u) {
        if (blank(r.field("text"))) return error("EMPTY TEXT", "Wpisz treść wiadomości.");
        long id = nextId++;
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("user_id", u.id);
        for (Map.Entry<String, String> f : r.fields.entrySet()) m.addProperty(f.getKey(), f.getValue());
        JsonArray images = new JsonArray();
        int n = 0;
        for (Part p : r.files.values()) {
            String path = "uploads/contact-" + id + "-" + (++n) + "." + extension(p);
            uploads.put(path, new Upload(contentType(p), p.data));
            images.add(path);
        }
        m.add("images", images);
        m.addProperty("time", now());
        contactMessages.add(m);
        return ok("Wiadomość została wysłana do administracji.");
    }

    /**
     * Stored where the app's avatar address points: media/avatar/{md5 of the user id}.jpg.
     */
    private JsonObject avatar(Request r, UserD u) {
        Part p = r.files.get("image");
        if (p == null) return error("NO IMAGE", "Wybierz zdjęcie.");
        uploads.put("media/avatar/" + md5(Long.toString(u.id)) + ".jpg", new Upload(contentType(p), p.data));
        return ok("Zdjęcie profilowe zostało zmienione.");
    }

    // ------------------------------------------------------------------ tasks and reports

    private boolean isManager(UserD u, Item it) {
        return "manager".equals(u.role) && list(u.shares).contains(it.share);
    }

    /**
     * Managers see everything in their buildings, contractors what is assigned to them, and
     * everybody what they sent.
     */
    private boolean visible(String mode, Item it, UserD u) {
        return it.author == u.id || isManager(u, it) || (it.user != null && it.user == u.id);
    }

    private boolean canChange(Item it, UserD u) {
        return isManager(u, it) || (it.user != null && it.user == u.id);
    }

    private Item item(String mode, long id, UserD u) throws NotFound {
        Item it = items.get(mode).get(id);
        if (it == null || !visible(mode, it, u)) {
            throw new NotFound(mode.equals("tasks") ? "Nie znaleziono zadania." : "Nie znaleziono zgłoszenia.");
        }
        return it;
    }

    /**
     * After a change only its author counts as having seen the item, so it is new again for the
     * others.
     */
    private static void changed(Item it, UserD u) {
        it.seen.clear();
        it.seen.add(u.id);
    }

    private StatusD status(String mode, String name) {
        List<StatusD> statuses = data.statuses == null ? null : data.statuses.get(mode);
        for (StatusD s : list(statuses)) if (s.name.equals(name)) return s;
        return null;
    }

    private String userName(Long id) {
        UserD u = id == null ? null : users.get(id);
        return u == null ? null : u.name;
    }

    private String flatLabel(Item it) {
        ShareD s = shares.get(it.share);
        String building = s == null ? "" : (s.address != null ? s.address : s.name);
        FlatD f = it.flat == null ? null : flats.get(it.flat);
        return f != null ? building + ", " + f.name : building + ", cała wspólnota";
    }

    /**
     * A Task of the app's MTasks, as the given user sees it.
     */
    private JsonObject taskJson(String mode, Item it, UserD viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("id", it.id);
        String title = it.title;
        if (title == null && it.category != null) {
            for (CategoryD c : list(data.categories)) if (c.id == it.category) title = c.name;
        }
        if (title != null) o.addProperty("title", title);
        o.addProperty("content", it.content);
        if (it.contact != null) o.addProperty("contact", it.contact);
        o.addProperty("from_name", userName(it.author));
        String contractor = userName(it.user);
        if (contractor != null) o.addProperty("contractor_name", contractor);
        o.addProperty("flat", flatLabel(it));
        o.addProperty("created", it.created);
        if (it.date != null) o.addProperty("date", it.date);
        o.addProperty("status", it.status);
        StatusD s = status(mode, it.status);
        o.addProperty("statusLabel", s != null ? s.title : it.status);
        o.add("images", strings(it.images));
        o.addProperty("changestatus", canChange(it, viewer));
        o.addProperty("preview", true);
        return o;
    }

    private JsonObject tasksAnswer(String mode, List<Item> list, UserD u) {
        JsonArray tasks = new JsonArray();
        for (Item it : list) tasks.add(taskJson(mode, it, u));
        JsonObject o = ok(null);
        o.add("tasks", tasks);
        return o;
    }

    /**
     * Newest first.
     */
    private JsonObject itemList(String mode, UserD u) {
        List<Item> result = new ArrayList<>();
        for (Item it : items.get(mode).values()) if (visible(mode, it, u)) result.add(it);
        Collections.sort(result, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                int c = String.valueOf(b.created).compareTo(String.valueOf(a.created));
                return c != 0 ? c : Long.compare(b.id, a.id);
            }
        });
        return tasksAnswer(mode, result, u);
    }

    private JsonObject show(String mode, long id, UserD u) {
        Item it = items.get(mode).get(id);
        if (it == null || !visible(mode, it, u)) {
            return error("NOT FOUND", mode.equals("tasks") ? "Nie znaleziono zadania." : "Nie znaleziono zgłoszenia.");
        }
        it.seen.add(u.id);
        return tasksAnswer(mode, Collections.singletonList(it), u);
    }

    /**
     * A report (share_id, flat_id, content, contact, category_id) or a task (share_id, user_id,
     * flat_id, title, content, date), multipart with up to four images image1..image4.
     */
    private JsonObject sendItem(String mode, Request r, UserD u) {
        boolean task = mode.equals("tasks");
        if ((u.permission & (task ? 4 : 1)) == 0) {
            return error("NO PERMISSION", task ? "Nie masz uprawnień do dodawania zadań." : "Nie masz uprawnień do dodawania zgłoszeń.");
        }
        Long share = parseLong(r.field("share_id"));
        if (share == null || !list(u.shares).contains(share) || !shares.containsKey(share)) {
            return error("WRONG SHARE", "Wybierz budynek.");
        }
        Long flat = parseLong(r.field("flat_id"));
        if (flat != null && flat == -1) flat = null;
        if (flat != null && !share.equals(flatShare.get(flat))) {
            return error("WRONG FLAT", "Wybrany lokal nie należy do tego budynku.");
        }
        String content = r.field("content");
        if (blank(content)) return error("EMPTY CONTENT", task ? "Wpisz treść zadania." : "Wpisz treść zgłoszenia.");

        Item it = new Item();
        it.share = share;
        it.flat = flat;
        it.author = u.id;
        it.content = content.trim();
        it.status = "new";
        it.created = now();
        if (task) {
            Long worker = parseLong(r.field("user_id"));
            if (worker == null || !contractorsOf(share).contains(worker)) {
                return error("WRONG USER", "Wybierz wykonawcę zadania.");
            }
            if (blank(r.field("date"))) return error("EMPTY DATE", "Wybierz termin wykonania zadania.");
            it.user = worker;
            it.title = blank(r.field("title")) ? null : r.field("title").trim();
            it.date = r.field("date").trim();
        } else {
            it.contact = blank(r.field("contact")) ? null : r.field("contact").trim();
            it.category = parseLong(r.field("category_id"));
        }
        it.id = nextId++;
        addItem(mode, it);
        for (int i = 1; i <= 4; i++) {
            Part p = r.files.get("image" + i);
            if (p == null) continue;
            String path = "uploads/" + mode + "-" + it.id + "-" + i + "." + extension(p);
            uploads.put(path, new Upload(contentType(p), p.data));
            it.images.add(path);
        }
        changed(it, u);
        JsonObject answer = ok(task ? "Zadanie zostało dodane." : "Zgłoszenie zostało wysłane.");
        answer.addProperty("id", it.id);
        return answer;
    }

    private JsonObject statusList(String mode) {
        JsonArray list = new JsonArray();
        List<StatusD> statuses = data.statuses == null ? null : data.statuses.get(mode);
        for (StatusD s : list(statuses)) {
            JsonObject o = new JsonObject();
            o.addProperty("name", s.name);
            o.addProperty("title", s.title);
            list.add(o);
        }
        JsonObject o = ok(null);
        o.add("contactStatus", list);
        return o;
    }

    private ItemComment addComment(Item it, UserD u, String text, boolean info) {
        ItemComment c = new ItemComment();
        c.id = nextId++;
        c.user = u.id;
        c.comment = text;
        c.created = now();
        c.info = info;
        it.comments.add(c);
        changed(it, u);
        return c;
    }

    /**
     * Body {contact_id, status} sets a status; {contact_id, notify} sends one of the notifications
     * and sets the status it names, if any. Both leave an info entry in the comments.
     */
    private JsonObject changeStatus(String mode, Request r, UserD u) throws NotFound {
        JsonObject body = jsonBody(r);
        Long id = lng(body, "contact_id");
        Item it = item(mode, id == null ? -1 : id, u);
        if (!canChange(it, u)) return error("NO PERMISSION", "Nie masz uprawnień do zmiany statusu.");
        String statusName = str(body, "status");
        Long notifyId = lng(body, "notify");
        String message;
        if (!blank(statusName)) {
            StatusD s = status(mode, statusName);
            if (s == null) return error("WRONG STATUS", "Nieznany status: " + statusName);
            it.status = s.name;
            addComment(it, u, "Zmiana statusu: " + s.title, true);
            message = "Status został zmieniony.";
        } else if (notifyId != null && notifyId != 0) {
            NotifyD n = null;
            for (NotifyD candidate : list(data.notifications)) if (candidate.id == notifyId) n = candidate;
            if (n == null) return error("WRONG NOTIFY", "Nieznane powiadomienie.");
            StatusD s = n.status == null ? null : status(mode, n.status);
            if (s != null) it.status = s.name;
            addComment(it, u, "Wysłano powiadomienie: " + n.title, true);
            message = "Powiadomienie zostało wysłane.";
        } else {
            return error("EMPTY STATUS", "Wybierz status.");
        }
        StatusD current = status(mode, it.status);
        JsonObject contactStatus = new JsonObject();
        contactStatus.addProperty("name", it.status);
        contactStatus.addProperty("title", current != null ? current.title : it.status);
        JsonObject answer = ok(message);
        answer.add("contactStatus", contactStatus);
        return answer;
    }

    private JsonObject itemComments(String mode, long id, UserD u) throws NotFound {
        Item it = item(mode, id, u);
        it.seen.add(u.id);
        JsonArray list = new JsonArray();
        for (ItemComment c : it.comments) {
            JsonObject o = new JsonObject();
            o.addProperty("id", c.id);
            o.addProperty("comment", c.comment);
            o.addProperty("created", c.created);
            o.addProperty("user", userName(c.user));
            if (c.image != null) o.addProperty("image", c.image);
            o.addProperty("me", c.user == u.id);
            o.addProperty("info", c.info);
            list.add(o);
        }
        JsonObject answer = ok(null);
        answer.add("comments", list);
        return answer;
    }

    /**
     * JSON body {comment}, or multipart with a comment part and an optional image part.
     */
    private JsonObject addItemComment(String mode, long id, Request r, UserD u) throws NotFound {
        Item it = item(mode, id, u);
        String text = r.contentType != null && r.contentType.toLowerCase().startsWith("application/json")
                ? str(jsonBody(r), "comment") : r.field("comment");
        Part image = r.files.get("image");
        if (blank(text) && image == null) return error("EMPTY COMMENT", "Wpisz treść komentarza lub dodaj zdjęcie.");
        ItemComment c = addComment(it, u, text == null ? "" : text.trim(), false);
        if (image != null) {
            c.image = "uploads/" + mode + "-" + it.id + "-c" + c.id + "." + extension(image);
            uploads.put(c.image, new Upload(contentType(image), image.data));
        }
        return ok("Komentarz został dodany.");
    }

    /**
     * Every user of the building's contractor groups, in group order.
     */
    private List<Long> contractorsOf(long share) {
        List<Long> result = new ArrayList<>();
        ShareD s = shares.get(share);
        if (s != null) {
            for (GroupD g : list(s.contractors)) {
                for (Long id : list(g.users)) if (!result.contains(id) && users.containsKey(id)) result.add(id);
            }
        }
        return result;
    }

    private JsonArray persons(List<Long> ids) {
        JsonArray a = new JsonArray();
        for (Long id : ids) a.add(idName(id, userName(id)));
        return a;
    }

    /**
     * The subcontractors that can be assigned, as one group.
     */
    private JsonObject contractors(String mode, long id, UserD u) throws NotFound {
        Item it = item(mode, id, u);
        if (!canChange(it, u)) return error("NO PERMISSION", "Nie masz uprawnień do przypisania podwykonawcy.");
        JsonObject group = new JsonObject();
        group.addProperty("name", "Podwykonawcy");
        group.add("users", persons(contractorsOf(it.share)));
        JsonArray groups = new JsonArray();
        groups.add(group);
        JsonObject answer = ok(null);
        answer.add("contractors", groups);
        return answer;
    }

    private JsonObject assign(String mode, long id, Request r, UserD u) throws NotFound {
        Item it = item(mode, id, u);
        if (!canChange(it, u)) return error("NO PERMISSION", "Nie masz uprawnień do przypisania podwykonawcy.");
        Long worker = lng(jsonBody(r), "user_id");
        if (worker == null || !contractorsOf(it.share).contains(worker)) {
            return error("WRONG USER", "Wybierz podwykonawcę z listy.");
        }
        it.user = worker;
        addComment(it, u, "Przypisano podwykonawcę: " + userName(worker), true);
        return ok("Podwykonawca został przypisany.");
    }

    private JsonObject notifyList(String mode, long id, UserD u) throws NotFound {
        item(mode, id, u);
        JsonArray list = new JsonArray();
        for (NotifyD n : list(data.notifications)) {
            JsonObject o = new JsonObject();
            o.addProperty("id", n.id);
            o.addProperty("title", n.title);
            StatusD s = n.status == null ? null : status(mode, n.status);
            if (s != null) o.addProperty("statusLabel", s.title);
            list.add(o);
        }
        JsonObject answer = ok(null);
        answer.add("notifications", list);
        return answer;
    }

    /**
     * Body {message}: a free-text notification, kept as an info entry in the comments.
     */
    private JsonObject sendNotify(String mode, long id, Request r, UserD u) throws NotFound {
        Item it = item(mode, id, u);
        if (!canChange(it, u)) return error("NO PERMISSION", "Nie masz uprawnień do wysyłania powiadomień.");
        String message = str(jsonBody(r), "message");
        if (blank(message)) return error("EMPTY MESSAGE", "Wpisz treść powiadomienia.");
        addComment(it, u, "Powiadomienie: " + message.trim(), true);
        return ok("Powiadomienie zostało wysłane.");
    }

    private JsonObject districts(String mode, UserD u) {
        JsonArray list = new JsonArray();
        for (Long sid : list(u.shares)) {
            ShareD s = shares.get(sid);
            if (s == null) continue;
            JsonObject o = idName(s.id, s.name);
            JsonArray fl = new JsonArray();
            for (FlatD f : list(s.flats)) fl.add(idName(f.id, f.name));
            o.add("flats", fl);
            list.add(o);
        }
        JsonObject answer = ok(null);
        answer.add("shares", list);
        return answer;
    }

    private JsonObject executors(String mode, long share, UserD u) {
        ShareD s = shares.get(share);
        if (s == null || !list(u.shares).contains(share)) return error("WRONG SHARE", "Nieznany budynek.");
        JsonArray groups = new JsonArray();
        for (GroupD g : list(s.contractors)) {
            List<Long> ids = new ArrayList<>();
            for (Long id : list(g.users)) if (users.containsKey(id)) ids.add(id);
            JsonObject o = new JsonObject();
            o.addProperty("name", g.name);
            o.add("users", persons(ids));
            groups.add(o);
        }
        JsonObject answer = ok(null);
        answer.add("contractors", groups);
        return answer;
    }

    // ------------------------------------------------------------------ content

    private JsonObject dbCheck() {
        JsonObject db = new JsonObject();
        db.addProperty("version", data.db_version);
        JsonObject answer = ok(null);
        answer.add("db", db);
        if (data.font != null) answer.add("font", data.font);
        return answer;
    }

    private Object download(String version) throws IOException {
        if (!String.valueOf(data.db_version).equals(version)) {
            return Response.json(404, errorJson("NOT FOUND", "Brak bazy w wersji " + version + "."));
        }
        if (!contentDb.isFile()) {
            return Response.json(404, errorJson("NOT FOUND", "Brak pliku bazy: " + contentDb.getPath()));
        }
        return Response.bytes("application/octet-stream", Files.readAllBytes(contentDb.toPath()));
    }

    private JsonObject listElements(String listId) {
        JsonArray elements = data.list_elements == null ? null : data.list_elements.get(listId);
        JsonObject answer = ok(null);
        answer.add("elementsList", elements == null ? new JsonArray() : elements.deepCopy());
        return answer;
    }

    private static long epochSeconds(String iso) {
        if (iso == null) return 0;
        try {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(iso).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * The comments of the item in the path changed at or after {time} (Unix seconds; 0 = all),
     * deleted ones included, plus any extra comments given.
     */
    private JsonObject listCommentsAnswer(Map<String, String> v, List<LComment> extra, UserD u) {
        String module = v.get("module");
        Long item = parseLong(v.get("item"));
        Long time = parseLong(v.get("time"));
        List<LComment> result = new ArrayList<>();
        for (LComment c : listComments) {
            if (!c.module.equals(module) || item == null || c.item_id.longValue() != item) continue;
            long changedAt = epochSeconds(c.modified != null ? c.modified : c.added);
            if (time != null && time > 0 && changedAt < time) continue;
            result.add(c);
        }
        if (extra != null) for (LComment c : extra) if (!result.contains(c)) result.add(c);
        JsonObject answer = ok(null);
        answer.add("commentsList", GSON.toJsonTree(result));
        return answer;
    }

    /**
     * Body {commentsList: [...]}. One comment per user and item: a comment of the same user on the
     * same item is updated, otherwise a new one gets a server id. The signed-in user is the owner
     * whatever appuser_id says; dates are set here.
     */
    private JsonObject postListComments(Map<String, String> v, Request r, UserD u) {
        JsonObject body = jsonBody(r);
        JsonElement listElement = body.get("commentsList");
        if (listElement == null || !listElement.isJsonArray() || listElement.getAsJsonArray().size() == 0) {
            return listCommentsAnswer(v, null, u);
        }
        List<LComment> saved = new ArrayList<>();
        for (JsonElement e : listElement.getAsJsonArray()) {
            if (!e.isJsonObject()) continue;
            JsonObject in = e.getAsJsonObject();
            String module = str(in, "module") != null ? str(in, "module") : v.get("module");
            Long item = lng(in, "item_id") != null ? lng(in, "item_id") : parseLong(v.get("item"));
            if (item == null) return error("WRONG ITEM", "Nieznany element.");
            String text = str(in, "text");
            Long score = lng(in, "score");
            Long deleted = lng(in, "deleted");
            boolean isDeleted = deleted != null && deleted == 1;
            if (!isDeleted && blank(text) && score == null) return error("EMPTY COMMENT", "Wpisz komentarz lub wystaw ocenę.");

            LComment c = null;
            for (LComment existing : listComments) {
                if (existing.module.equals(module) && existing.item_id.longValue() == item
                        && existing.appuser_id != null && existing.appuser_id == u.id) {
                    c = existing;
                }
            }
            if (c == null) {
                c = new LComment();
                c.id = nextId++;
                c.module = module;
                c.item_id = item;
                c.appuser_id = u.id;
                c.added = isoNow();
                listComments.add(c);
            }
            c.modified = isoNow();
            c.author = str(in, "author") != null ? str(in, "author") : u.name;
            c.title = str(in, "title");
            c.text = text == null ? "" : text.trim();
            c.score = score == null ? null : (int) Math.max(1, Math.min(5, score));
            c.deleted = isDeleted ? 1 : 0;
            saved.add(c);
        }
        JsonObject answer = listCommentsAnswer(v, saved, u);
        answer.addProperty("message", "Komentarz został zapisany.");
        return answer;
    }

    private JsonArray userVotes(long listId, UserD u) {
        List<VoteD> result = new ArrayList<>();
        for (VoteD vote : votes) if (vote.appuser_id == u.id && vote.list_id == listId) result.add(vote);
        return GSON.toJsonTree(result).getAsJsonArray();
    }

    /**
     * Form list, element. One vote per user and element; a second one answers the error code
     * "VOTED ALREADY". Both answers carry the user's votes on that list.
     */
    private JsonObject vote(Request r, UserD u) {
        Long listId = parseLong(r.field("list"));
        Long element = parseLong(r.field("element"));
        if (listId == null || element == null) return error("WRONG ELEMENT", "Nieznany element listy.");
        for (VoteD vote : votes) {
            if (vote.appuser_id == u.id && vote.list_element_id == element) {
                JsonObject answer = error("VOTED ALREADY", "Twój głos na ten element został już oddany.");
                answer.add("votes", userVotes(listId, u));
                return answer;
            }
        }
        VoteD vote = new VoteD();
        vote.id = nextId++;
        vote.list_id = listId;
        vote.list_element_id = element;
        vote.appuser_id = u.id;
        vote.time = isoNow();
        votes.add(vote);
        JsonObject answer = ok("Dziękujemy, Twój głos został oddany.");
        answer.add("votes", userVotes(listId, u));
        return answer;
    }

    /**
     * A content image (DataHelpers.imageUrl, any size such as "n" or "z1"): one plain placeholder,
     * a grey square, for every .png name.
     */
    private Response image(String name) throws Exception {
        if (!name.endsWith(".png")) throw new NotFound("Nieznany obraz: " + name);
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, 0x9E9E9E);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Response.bytes("image/png", png.toByteArray());
    }

    private JsonObject events() {
        JsonObject answer = ok(null);
        answer.add("events", data.events == null ? new JsonArray() : data.events.deepCopy());
        return answer;
    }

    // ------------------------------------------------------------------ polls

    private PollD pollById(long id) {
        for (PollD p : list(data.polls)) if (p.id == id) return p;
        return null;
    }

    private JsonObject pollJson(PollD p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("name", p.name);
        if (p.description != null) o.addProperty("description", p.description);
        o.addProperty("start", p.start);
        o.addProperty("finish", p.finish);
        o.addProperty("show", p.show);
        o.addProperty("created", p.created);
        o.addProperty("active", p.active);
        o.addProperty("done", p.done);
        if (p.address != null) o.addProperty("address", p.address);
        return o;
    }

    private boolean answered(PollD p, UserD u) {
        for (PollAnswer a : pollAnswers) if (a.poll == p.id && a.user == u.id) return true;
        return false;
    }

    private JsonObject polls() {
        JsonArray list = new JsonArray();
        for (PollD p : list(data.polls)) list.add(pollJson(p));
        JsonObject answer = ok(null);
        answer.add("polls", list);
        return answer;
    }

    /**
     * Questions while the user may still answer; results once the user answered or the poll is
     * done.
     */
    private JsonObject poll(long id, UserD u) {
        PollD p = pollById(id);
        if (p == null) return error("NOT FOUND", "Nie znaleziono ankiety.");
        JsonObject answer = ok(null);
        answer.add("poll", pollJson(p));
        if (answered(p, u) || p.done == 1) {
            answer.add("questions", new JsonArray());
            answer.add("results", results(p));
        } else {
            JsonArray questions = new JsonArray();
            for (QuestionD q : list(p.questions)) {
                JsonObject o = new JsonObject();
                o.addProperty("id", q.id);
                o.addProperty("question", q.question);
                o.addProperty("type", q.type);
                JsonArray answers = new JsonArray();
                for (AnswerD a : list(q.answers)) {
                    JsonObject ao = new JsonObject();
                    ao.addProperty("id", a.id);
                    ao.addProperty("answer", a.answer);
                    answers.add(ao);
                }
                o.add("answers", answers);
                questions.add(o);
            }
            answer.add("questions", questions);
            answer.add("results", new JsonArray());
        }
        return answer;
    }

    private static float percent(int count, int of) {
        return of == 0 ? 0f : Math.round(1000f * count / of) / 10f;
    }

    /**
     * Every question with the share of each answer among the users who answered it, in percent
     * with one decimal. Free-text questions list no answers.
     */
    private JsonArray results(PollD p) {
        JsonArray result = new JsonArray();
        for (QuestionD q : list(p.questions)) {
            int respondents = 0;
            Map<Long, Integer> counts = new HashMap<>();
            for (PollAnswer pa : pollAnswers) {
                if (pa.poll != p.id) continue;
                for (JsonObject qa : list(pa.questions)) {
                    if (lng(qa, "id") == null || lng(qa, "id") != q.id) continue;
                    respondents++;
                    if (q.type == 1 && lng(qa, "answer") != null) {
                        counts.merge(lng(qa, "answer"), 1, Integer::sum);
                    } else if (q.type == 2 && qa.get("answers") != null && qa.get("answers").isJsonArray()) {
                        for (JsonElement e : qa.getAsJsonArray("answers")) counts.merge(e.getAsLong(), 1, Integer::sum);
                    }
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", q.id);
            o.addProperty("question", q.question);
            o.addProperty("type", q.type);
            JsonArray answers = new JsonArray();
            if (q.type != 0) {
                for (AnswerD a : list(q.answers)) {
                    JsonObject ao = new JsonObject();
                    ao.addProperty("id", a.id);
                    ao.addProperty("answer", a.answer);
                    Integer c = counts.get(a.id);
                    ao.addProperty("percent", percent(c == null ? 0 : c, respondents));
                    answers.add(ao);
                }
            }
            o.add("answers", answers);
            result.add(o);
        }
        return result;
    }

    /**
     * Body PollResponse {id, startTime, finishTime, questions: [{id, answer} | {id, answers}]}:
     * the answer is text for free-text questions and an answer id for single choice; answers are
     * the ids chosen in a multiple-choice question.
     */
    private JsonObject pollResult(Request r, UserD u) {
        JsonObject body = jsonBody(r);
        Long id = lng(body, "id");
        PollD p = id == null ? null : pollById(id);
        if (p == null) return error("NOT FOUND", "Nie znaleziono ankiety.");
        Date now = new Date();
        Date start = parseDate(p.start);
        Date finish = parseDate(p.finish);
        if (p.active != 1 || p.done == 1 || (start != null && now.before(start)) || (finish != null && now.after(finish))) {
            return error("POLL CLOSED", "Ankieta jest zamknięta.");
        }
        if (answered(p, u)) return error("ALREADY ANSWERED", "Ta ankieta została już przez Ciebie wypełniona.");

        List<JsonObject> stored = new ArrayList<>();
        JsonElement qs = body.get("questions");
        if (qs != null && qs.isJsonArray()) {
            for (JsonElement e : qs.getAsJsonArray()) {
                if (!e.isJsonObject()) continue;
                JsonObject in = e.getAsJsonObject();
                Long qid = lng(in, "id");
                QuestionD q = null;
                for (QuestionD candidate : list(p.questions)) if (qid != null && candidate.id == qid) q = candidate;
                if (q == null) return error("WRONG ANSWER", "Nieznane pytanie ankiety.");
                JsonObject out = new JsonObject();
                out.addProperty("id", q.id);
                if (q.type == 0) {
                    out.addProperty("answer", str(in, "answer"));
                } else if (q.type == 1) {
                    Long a = lng(in, "answer");
                    if (a == null || !hasAnswer(q, a)) return error("WRONG ANSWER", "Nieprawidłowa odpowiedź na pytanie: " + q.question);
                    out.addProperty("answer", a);
                } else {
                    JsonArray chosen = new JsonArray();
                    JsonElement as = in.get("answers");
                    if (as != null && as.isJsonArray()) {
                        for (JsonElement ae : as.getAsJsonArray()) {
                            long a = ae.getAsLong();
                            if (!hasAnswer(q, a)) return error("WRONG ANSWER", "Nieprawidłowa odpowiedź na pytanie: " + q.question);
                            chosen.add(a);
                        }
                    }
                    out.add("answers", chosen);
                }
                stored.add(out);
            }
        }
        PollAnswer pa = new PollAnswer();
        pa.user = u.id;
        pa.poll = p.id;
        pa.startTime = str(body, "startTime");
        pa.finishTime = str(body, "finishTime");
        pa.questions = stored;
        pollAnswers.add(pa);
        JsonObject answer = ok("Dziękujemy za wypełnienie ankiety.");
        answer.add("results", results(p));
        return answer;
    }

    private static boolean hasAnswer(QuestionD q, long id) {
        for (AnswerD a : list(q.answers)) if (a.id == id) return true;
        return false;
    }

    // ------------------------------------------------------------------ resolutions

    private ResolutionD resolutionById(long id) {
        for (ResolutionD r : list(data.resolutions)) if (r.id == id) return r;
        return null;
    }

    private static JsonObject resolutionJson(ResolutionD r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        o.addProperty("name", r.name);
        if (r.description != null) o.addProperty("description", r.description);
        o.addProperty("start", r.start);
        o.addProperty("finish", r.finish);
        o.addProperty("created", r.created);
        o.addProperty("active", r.active);
        o.addProperty("done", r.done);
        o.addProperty("show", r.show);
        return o;
    }

    private static JsonObject result(int count, int of) {
        JsonObject o = new JsonObject();
        float p = percent(count, of);
        o.addProperty("value", p);
        o.addProperty("percentage", p + "%");
        o.addProperty("count", String.valueOf(count));
        return o;
    }

    /**
     * Shares of yes, no and not voting among the owners, the share that voted (all), and quorum 1
     * when at least the resolution's quorum of votes was given.
     */
    private JsonObject resolutionResults(ResolutionD r) {
        int eligible = 0;
        for (UserD u : users.values()) if ("owner".equals(u.role)) eligible++;
        int yes = 0;
        int no = 0;
        for (ResolutionVote v : resolutionVotes) {
            if (v.resolution != r.id) continue;
            if (v.vote) yes++;
            else no++;
        }
        int voted = yes + no;
        eligible = Math.max(eligible, voted);
        JsonObject o = new JsonObject();
        o.add("yes", result(yes, eligible));
        o.add("no", result(no, eligible));
        o.add("non", result(eligible - voted, eligible));
        o.add("all", result(voted, eligible));
        o.addProperty("quorum", voted >= Math.max(1, r.quorum) ? 1 : 0);
        return o;
    }

    private boolean votedOn(ResolutionD r, UserD u) {
        for (ResolutionVote v : resolutionVotes) if (v.resolution == r.id && v.user == u.id) return true;
        return false;
    }

    /**
     * The app id in the path is accepted as it is: the data holds one app.
     */
    private JsonObject resolutions() {
        JsonArray list = new JsonArray();
        for (ResolutionD r : list(data.resolutions)) list.add(resolutionJson(r));
        JsonObject answer = ok(null);
        answer.add("resolutions", list);
        return answer;
    }

    /**
     * Results are included once the user voted or the resolution shows them.
     */
    private JsonObject resolution(long id, UserD u) {
        ResolutionD r = resolutionById(id);
        if (r == null) return error("NOT FOUND", "Nie znaleziono uchwały.");
        JsonObject answer = ok(null);
        answer.add("resolution", resolutionJson(r));
        if (r.show == 1 || votedOn(r, u)) answer.add("results", resolutionResults(r));
        return answer;
    }

    /**
     * Body ResolutionResponse {id, vote}. One vote per user; a second one answers "VOTED ALREADY".
     */
    private JsonObject resolutionVote(Request r, UserD u) {
        JsonObject body = jsonBody(r);
        Long id = lng(body, "id");
        ResolutionD res = id == null ? null : resolutionById(id);
        if (res == null) return error("NOT FOUND", "Nie znaleziono uchwały.");
        Date now = new Date();
        Date start = parseDate(res.start);
        Date finish = parseDate(res.finish);
        if (res.active != 1 || res.done == 1 || (start != null && now.before(start)) || (finish != null && now.after(finish))) {
            return error("RESOLUTION CLOSED", "Głosowanie nad tą uchwałą jest zamknięte.");
        }
        if (votedOn(res, u)) return error("VOTED ALREADY", "Twój głos w sprawie tej uchwały został już oddany.");
        JsonElement vote = body.get("vote");
        ResolutionVote v = new ResolutionVote();
        v.user = u.id;
        v.resolution = res.id;
        v.vote = vote != null && !vote.isJsonNull() && vote.getAsBoolean();
        resolutionVotes.add(v);
        JsonObject answer = ok(null);
        answer.add("results", resolutionResults(res));
        JsonArray messages = new JsonArray();
        messages.add("Twój głos został zapisany.");
        answer.add("messages", messages);
        return answer;
    }

    // ------------------------------------------------------------------ uploads and state

    synchronized Upload upload(String path) {
        return uploads.get(ApiServer.normalizePath(path));
    }

    private static String extension(Part p) {
        if (p.filename != null) {
            int dot = p.filename.lastIndexOf('.');
            if (dot >= 0) {
                String ext = p.filename.substring(dot + 1).toLowerCase();
                if (ext.matches("[a-z0-9]{1,5}")) return ext;
            }
        }
        String ct = p.contentType == null ? "" : p.contentType.toLowerCase();
        if (ct.contains("png")) return "png";
        if (ct.contains("gif")) return "gif";
        return "jpg";
    }

    private static String contentType(Part p) {
        String ct = p.contentType == null ? "" : p.contentType.toLowerCase();
        if (ct.startsWith("image/") && !ct.startsWith("image/*")) return p.contentType;
        String ext = extension(p);
        if (ext.equals("png")) return "image/png";
        if (ext.equals("gif")) return "image/gif";
        return "image/jpeg";
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    /**
     * Lowercase hex MD5, as the app's avatar address uses.
     */
    static String md5(String s) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    synchronized String stateJson() {
        JsonObject o = new JsonObject();
        o.add("reports", GSON.toJsonTree(new ArrayList<>(items.get("reports").values())));
        o.add("tasks", GSON.toJsonTree(new ArrayList<>(items.get("tasks").values())));
        o.add("comments", GSON.toJsonTree(listComments));
        o.add("votes", GSON.toJsonTree(votes));
        o.add("poll_answers", GSON.toJsonTree(pollAnswers));
        o.add("resolution_votes", GSON.toJsonTree(resolutionVotes));
        o.add("push_registrations", GSON.toJsonTree(pushRegistrations));
        o.add("push_commits", GSON.toJsonTree(pushCommits));
        o.add("contact_messages", GSON.toJsonTree(contactMessages));
        o.add("tokens", GSON.toJsonTree(tokens));
        o.add("uploads", GSON.toJsonTree(new ArrayList<>(uploads.keySet())));
        return GSON.toJson(o);
    }
}
