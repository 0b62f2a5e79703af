// The stand-in for the forum's server: a small HTTP server on 127.0.0.1:80 that answers the
// client's requests from a forum kept in memory, seeded from stubs/forum-data.txt. It ignores the
// Host header (stubs/hosts points every host the client names here) and routes by path.
package forumstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import forumstub.Forum.Article;
import forumstub.Forum.Board;
import forumstub.Forum.Favorite;
import forumstub.Forum.Notice;
import forumstub.Forum.Pm;
import forumstub.Forum.Post;
import forumstub.Forum.Topic;
import forumstub.Forum.User;

import static forumstub.Forum.format;
import static forumstub.Forum.num;
import static forumstub.Http.esc;

public final class ForumServer {
    static final String DATA = "stubs/forum-data.txt";
    static final String XML = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n";
    static final String WWW = "http://www.forum.example";
    static final String ATTACHMENTS = "/data/attachment/forum/";
    static final String REGISTER = "/member.php?mod=register.php";
    private static final Pattern SMILEY = Pattern.compile(":([A-Za-z0-9_]+):");
    /** Guards forum: every request and every reload holds it. */
    private static final Object LOCK = new Object();
    private static Forum forum;
    private static HttpServer server;

    private ForumServer() {}

    /** Starts the server with the seed state; does nothing while it runs. */
    public static synchronized void start() {
        if (server != null) return;
        load();
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 50);
        } catch (IOException e) {
            throw new UncheckedIOException("forumstub: cannot bind 127.0.0.1:80", e);
        }
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "forumstub");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", ForumServer::serve);
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    /** Throws away all changes and reloads the seed file. */
    public static synchronized void reset() {
        load();
    }

    public static void main(String[] a) throws InterruptedException {
        start();
        System.out.println("forumstub listening on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    private static void load() {
        try {
            Forum f = Forum.load(Path.of(DATA));
            synchronized (LOCK) {
                forum = f;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** An answer: status, content type and body. */
    record Reply(int status, String type, byte[] body) {
        static Reply xml(String text) {
            return new Reply(200, "text/xml; charset=utf-8", (XML + text).getBytes(StandardCharsets.UTF_8));
        }

        static Reply html(int status, String title, String body) {
            String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"/>"
                    + "<meta name=\"viewport\" content=\"width=device-width\"/><title>" + esc(title) + "</title></head>\n"
                    + "<body>\n" + body + "</body></html>\n";
            return new Reply(status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void serve(HttpExchange ex) throws IOException {
        Reply r;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = Http.form(ex.getRequestURI().getRawQuery(), new HashMap<>());
            List<Http.Part> files = new ArrayList<>();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) Http.multipart(type, body, p, files);
            else Http.form(new String(body, StandardCharsets.ISO_8859_1), p);
            synchronized (LOCK) {
                r = route(forum, ex.getRequestMethod(), ex.getRequestURI().getPath(), p, files);
            }
        } catch (RuntimeException e) {
            r = new Reply(500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", r.type());
        ex.sendResponseHeaders(r.status(), r.body().length == 0 ? -1 : r.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(r.body());
        }
    }

    static Reply route(Forum f, String method, String path, Map<String, String> p, List<Http.Part> files) {
        if (path.startsWith("/v1_0_0/")) {
            Reply r = switch (path.substring(8)) {
                case "checkuser.php" -> Reply.xml(checkUser(f, p));
                case "forumlist.php" -> Reply.xml(forumList(f));
                case "threadlist.php" -> Reply.xml(threadList(f, p));
                case "view_thread.php" -> viewThread(f, p);
                case "postreceiver.php" -> Reply.xml(postReceiver(f, p, files));
                case "pmsend.php" -> Reply.xml(pmSend(f, p));
                case "pmlist.php" -> Reply.xml(pmList(f, p));
                case "pmview.php" -> Reply.xml(pmView(f, p));
                case "friendlist.php" -> Reply.xml(friendList(f, p));
                case "profile.php" -> Reply.xml(profile(f, p));
                case "userthreads.php" -> Reply.xml(userThreads(f, p));
                case "favorite.php" -> Reply.xml(favorite(f, p));
                case "notice.php" -> Reply.xml(notices(f, p));
                case "get_upm_unot_num.php" -> Reply.xml(unread(f, p));
                case "smile.php" -> Reply.xml(smileys(f));
                default -> null;
            };
            if (r != null) return r;
        } else if (path.equals("/member.php") && "register.php".equals(p.get("mod"))) {
            return register(f, method, p);
        } else if (path.startsWith("/images/")) {
            return new Reply(200, "image/png", Http.png(16, path.hashCode() & 0xffffff));
        } else if (path.startsWith(ATTACHMENTS) && f.attachments.containsKey(path.substring(ATTACHMENTS.length()))) {
            return new Reply(200, Http.contentType(path), f.attachments.get(path.substring(ATTACHMENTS.length())));
        } else if (path.startsWith("/show/") && path.endsWith(".html")) {
            Article a = f.articles.get(num(path.substring(6, path.length() - 5)));
            if (a != null)
                return Reply.html(200, a.title(), "<h2>" + esc(a.title()) + "</h2>\n<p>" + esc(a.text()).replace("\n", "</p>\n<p>") + "</p>\n");
        }
        return Reply.html(404, "404", "<p>404 Not Found: " + esc(path) + "</p>\n");
    }

    /** An empty element with the given attribute name/value pairs, values escaped. */
    static String el(String name, Object... attrs) {
        StringBuilder sb = new StringBuilder("<").append(name);
        for (int i = 0; i < attrs.length; i += 2)
            sb.append(' ').append(attrs[i]).append("=\"").append(esc(String.valueOf(attrs[i + 1]))).append('"');
        return sb.append("/>").toString();
    }

    static String keyString(String key, Object value) {
        return "<key>" + key + "</key><string>" + esc(String.valueOf(value)) + "</string>";
    }

    /** A failure of postreceiver.php (with other="") or of pmsend.php (other null). */
    static String fail(String error, String other) {
        return other == null ? el("result", "statu", 0, "error", error) : el("result", "statu", 0, "error", error, "other", other);
    }

    static LocalDateTime now() {
        return LocalDateTime.now().withNano(0);
    }

    static String text(Map<String, String> p, String key) {
        return p.getOrDefault(key, "").replace("\r\n", "\n").trim();
    }

    static String url(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String excerpt(String s, int max) {
        String t = s.replaceAll("\\s+", " ").trim();
        return t.length() <= max ? t : t.substring(0, max) + "...";
    }

    static String checkUser(Forum f, Map<String, String> p) {
        User u = f.byName(p.getOrDefault("username", ""));
        if (u == null || !u.password.equals(p.get("password"))) return el("user", "uid", "", "uname", "", "upsw", "");
        u.lastvisit = now();
        return el("user", "uid", u.uid, "uname", u.name, "upsw", u.token);
    }

    static String forumList(Forum f) {
        StringBuilder sb = new StringBuilder("<plist version=\"1.0\"><array>\n");
        for (Board c : f.boards.values()) {
            if (!c.category()) continue;
            sb.append("<dict>").append(keyString("name", c.name())).append(keyString("fid", c.fid()));
            sb.append("<key>forumlist</key><array>\n");
            for (Board b : c.children()) {
                sb.append("<dict>").append(keyString("fid", b.fid())).append(keyString("name", b.name()));
                sb.append("<key>subforumlist</key><array>");
                for (Board x : b.children())
                    sb.append("<dict>").append(keyString("fid", x.fid())).append(keyString("name", x.name())).append("</dict>");
                sb.append("</array></dict>\n");
            }
            sb.append("</array></dict>\n");
        }
        return sb.append("</array></plist>").toString();
    }

    static String threadList(Forum f, Map<String, String> p) {
        Board b = f.board(p.get("fid"));
        List<Topic> all = b == null || b.category() ? List.of() : f.threadsOf(b.fid());
        int page = Math.max(1, num(p.get("page")));
        StringBuilder sb = new StringBuilder("<threadlist>\n");
        sb.append(el("page", "baseurl", "", "total", Forum.pages(all.size()), "current", page)).append('\n');
        for (Topic t : Forum.page(all, page)) {
            Post first = t.first(), last = t.last();
            int replies = t.posts.size() - 1;
            sb.append(el("athread", "type", 1, "tid", t.tid, "fid", t.fid, "subject", t.subject, "author", f.name(first.author()),
                    "authorid", first.author(), "dateline", format(first.time()), "views", t.views,
                    "lastposter", f.name(last.author()), "lastpost", format(last.time()), "typename", "", "typeid", 0,
                    "iconurl", WWW + "/images/forum/icon_" + t.fid + ".png",
                    "heatlevel", replies >= 20 ? 3 : replies >= 10 ? 2 : replies >= 5 ? 1 : 0)).append('\n');
        }
        return sb.append("</threadlist>").toString();
    }

    static Reply viewThread(Forum f, Map<String, String> p) {
        Topic t = f.topic(p.get("tid"));
        if (t == null) return Reply.html(404, "主题不存在", "<p>主题不存在或已被删除</p>\n");
        t.views++;
        int page = Math.min(Math.max(1, num(p.get("page"))), Forum.pages(t.posts.size()));
        StringBuilder sb = new StringBuilder();
        sb.append("<h2 style=\"font-size:16px;margin:6px 0\">").append(esc(t.subject)).append("<a name=\"first\" id=\"first\"></a></h2>\n");
        sb.append("<table width=\"100%\"><tr><td>").append(esc(f.boards.get(t.fid).name())).append("</td><td align=\"right\">")
                .append(t.posts.size() - 1).append('/').append(t.views).append("</td></tr></table>\n");
        int floor = (page - 1) * Forum.PAGE;
        for (Post post : Forum.page(t.posts, page)) {
            String name = f.name(post.author()), quoted = excerpt(post.content(), 30);
            sb.append("<div class=\"post\"><a name=\"").append(post.pid()).append("\"></a>\n");
            sb.append("<div class=\"author\"><a href=\"uinfo://").append(post.author()).append("\">").append(esc(name)).append("</a> ")
                    .append("<a href=\"pmto://").append(post.author()).append('/').append(esc(url(name))).append("\">发消息</a> ")
                    .append("<span>#").append(++floor).append(' ').append(format(post.time())).append("</span></div>\n");
            Post cited = f.posts.get(post.quote() > 0 ? post.quote() : post.reply());
            if (cited != null) {
                // '&' stays raw: the client splits this link on '&' (no part of it reads as an entity).
                String link = WWW + "/forum.php?mod=redirect&goto=findpost&pid=" + cited.pid() + "&ptid=" + cited.tid();
                int citedFloor = f.topics.get(cited.tid()).posts.indexOf(cited) + 1;
                String label = post.quote() > 0 ? f.name(cited.author()) + " 发表于 " + format(cited.time())
                        : "回复 #" + citedFloor + " " + f.name(cited.author()) + " 的帖子";
                sb.append("<div class=\"quote\"><blockquote><a href=\"").append(link).append("\">").append(esc(label)).append("</a>");
                if (post.quote() > 0) sb.append("<br />").append(render(f, excerpt(cited.content(), 60)));
                sb.append("</blockquote></div>\n");
            }
            sb.append("<div class=\"message\">").append(render(f, post.content())).append("</div>\n");
            for (String pic : post.pictures())
                sb.append("<img src=\"").append(WWW).append(ATTACHMENTS).append(esc(pic)).append("\">\n");
            sb.append("<div class=\"ops\"><a href=\"reply://").append(post.pid()).append('/').append(esc(url(name))).append("\">回复</a> ")
                    .append("<a href=\"quote://").append(post.pid()).append('/').append(esc(url(quoted.isEmpty() ? name : quoted)))
                    .append("\">引用</a></div>\n</div>\n");
        }
        return Reply.html(200, t.subject, sb.toString());
    }

    /** Post text as HTML: escaped, line breaks kept, smiley keys shown as their pictures. */
    static String render(Forum f, String content) {
        Matcher m = SMILEY.matcher(esc(content).replace("\n", "<br />\n"));
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            String img = "<img src=\"" + WWW + "/images/smiley/" + m.group(1) + ".png\" alt=\"" + m.group(1) + "\" />";
            m.appendReplacement(sb, Matcher.quoteReplacement(f.smileys.contains(m.group(1)) ? img : m.group()));
        }
        return m.appendTail(sb).toString();
    }

    static String postReceiver(Forum f, Map<String, String> p, List<Http.Part> files) {
        User u = f.login(p.get("uid"), p.get("upsw"));
        if (u == null) return fail("用户验证失败，请重新登录", "");
        String subject = text(p, "subject"), contents = text(p, "contents");
        int quote = num(p.get("repquote")), reply = num(p.get("reppost"));
        Board b = f.board(p.get("fid"));
        Topic t = f.topic(p.get("tid"));
        if (num(p.get("tid")) == 0 && (b == null || b.category())) return fail("版块不存在", "");
        if (num(p.get("tid")) == 0 && subject.isEmpty()) return fail("标题不能为空", "");
        if (num(p.get("tid")) != 0 && t == null) return fail("主题不存在或已被删除", "");
        if (contents.isEmpty()) return fail("内容不能为空", "");
        for (int cited : new int[] {quote, reply}) {
            if (cited != 0 && (t == null || !f.posts.containsKey(cited) || f.posts.get(cited).tid() != t.tid))
                return fail("引用的帖子不存在", "");
        }
        if (t == null) t = f.addTopic(f.nextTid, b.fid(), subject);
        List<String> pictures = new ArrayList<>();
        for (Http.Part part : files)
            if (part.name().equals("photo") && part.data().length > 0) pictures.add(f.saveAttachment(part.filename(), part.data()));
        Post post = f.addPost(f.nextPid, t, u.uid, now(), contents, quote, reply, pictures);
        int page = Forum.pages(t.posts.size());
        if (t.first().author() != u.uid)
            f.addNotice(t.first().author(), u.uid, t, post, page, u.name + " 回复了您的主题 " + t.subject);
        return el("result", "statu", 1, "error", "", "other", post.pid() + "-" + page);
    }

    static String pmSend(Forum f, Map<String, String> p) {
        User u = f.login(p.get("uid"), p.get("upsw")), to = f.user(p.get("touid"));
        String message = text(p, "message"), subject = text(p, "subject");
        if (u == null) return fail("用户验证失败，请重新登录", null);
        if (to == null) return fail("收件人不存在", null);
        if (to == u) return fail("不能给自己发送短消息", null);
        if (message.isEmpty()) return fail("消息内容不能为空", null);
        f.addPm(f.nextPmid, u.uid, to.uid, now(), true, subject.isEmpty() ? excerpt(message, 20) : subject, message);
        return el("result", "statu", 1, "error", "");
    }

    static String pmList(Forum f, Map<String, String> p) {
        int uid = num(p.get("uid"));
        Map<Integer, Pm> latest = new LinkedHashMap<>();
        for (Pm m : f.pmsOf(uid, 0)) latest.putIfAbsent(m.from() == uid ? m.to() : m.from(), m);
        StringBuilder sb = new StringBuilder("<pms>\n");
        latest.forEach((other, m) -> sb.append(el("pm", "msgusername", f.name(other), "msguid", other,
                "new", f.pmsOf(uid, other).stream().filter(x -> x.to() == uid && f.newPms.contains(x.pmid())).count(),
                "subject", m.subject(), "dateline2", format(m.time()), "dateline", format(m.time()), "message", m.message(),
                "avatar", Forum.avatar(other))).append('\n'));
        return sb.append("</pms>").toString();
    }

    static String pmView(Forum f, Map<String, String> p) {
        int uid = num(p.get("uid")), other = num(p.get("pmuid"));
        StringBuilder sb = new StringBuilder("<pms>\n");
        for (Pm m : other == 0 ? List.<Pm>of() : f.pmsOf(uid, other)) {
            sb.append(el("pm", "fromavatar", Forum.avatar(m.from()), "new", m.to() == uid && f.newPms.contains(m.pmid()) ? 1 : 0,
                    "dateline", format(m.time()), "message", m.message(), "msgfromid", m.from(), "pmid", m.pmid())).append('\n');
            if (m.to() == uid) f.newPms.remove(m.pmid());
        }
        return sb.append("</pms>").toString();
    }

    static String friendList(Forum f, Map<String, String> p) {
        User u = f.user(p.get("uid"));
        StringBuilder sb = new StringBuilder("<friends>\n");
        for (int id : u == null ? List.<Integer>of() : u.friends) {
            User x = f.users.get(id);
            sb.append(el("friend", "uid", x.uid, "uname", x.name, "image", Forum.avatar(x.uid), "recentnote", x.recentnote));
            sb.append('\n');
        }
        return sb.append("</friends>").toString();
    }

    static String profile(Forum f, Map<String, String> p) {
        User u = f.user(p.get("getuid"));
        return u == null ? "<mine/>" : el("mine", "uname", u.name, "groupid", u.groupid, "regdate", format(u.regdate),
                "image", Forum.avatar(u.uid), "recentnote", u.recentnote, "gender", u.gender, "birthday", u.birthday,
                "lastvisit", format(u.lastvisit), "oltime", u.oltime);
    }

    static String userThreads(Forum f, Map<String, String> p) {
        StringBuilder sb = new StringBuilder("<threads>\n");
        for (Topic t : Forum.page(f.threadsBy(num(p.get("getuid"))), Math.max(1, num(p.get("limita")))))
            sb.append(el("thread", "tid", t.tid, "fid", t.fid, "fname", f.boards.get(t.fid).name(), "subject", t.subject,
                    "dateline", format(t.first().time()), "views", t.views)).append('\n');
        return sb.append("</threads>").toString();
    }

    static String favorite(Forum f, Map<String, String> p) {
        User found = f.byName(p.getOrDefault("username", ""));
        User u = found != null && found.token.equals(p.get("password")) ? found : null;
        String ac = p.getOrDefault("ac", ""), idtype = p.getOrDefault("idtype", "");
        int id = num(p.get("id")), favid = num(p.get("favid"));
        if (ac.equals("add")) {
            boolean known = idtype.equals("tid") ? f.topics.containsKey(id)
                    : idtype.equals("fid") && f.boards.containsKey(id) && !f.boards.get(id).category();
            boolean ok = u != null && known
                    && f.favorites.stream().noneMatch(x -> x.uid() == u.uid && x.idtype().equals(idtype) && x.id() == id);
            if (ok) f.favorites.add(new Favorite(f.nextFavid++, u.uid, idtype, id, p.getOrDefault("desc", ""), now()));
            return "<result>" + (ok ? 1 : 0) + "</result>";
        }
        if (ac.equals("del"))
            return "<result>" + (u != null && f.favorites.removeIf(x -> x.favid() == favid && x.uid() == u.uid) ? 1 : 0) + "</result>";
        if (!ac.equals("list")) return "<result>0</result>";
        List<Favorite> mine = new ArrayList<>();
        for (Favorite x : f.favorites)
            if (u != null && x.uid() == u.uid && (idtype.isEmpty() || x.idtype().equals(idtype))) mine.add(0, x);
        StringBuilder sb = new StringBuilder("<favorites>\n");
        for (Favorite x : Forum.page(mine, Math.max(1, num(p.get("page"))))) {
            Topic t = x.idtype().equals("tid") ? f.topics.get(x.id()) : null;
            sb.append(el("favorite", "favid", x.favid(), "idtype", x.idtype(), "id", x.id(), "fid", t != null ? t.fid : x.id(),
                    "title", t != null ? t.subject : f.boards.get(x.id()).name(), "description", x.description(),
                    "dateline", format(x.time()))).append('\n');
        }
        return sb.append("</favorites>").toString();
    }

    static String notices(Forum f, Map<String, String> p) {
        int uid = num(p.get("uid"));
        List<Notice> mine = new ArrayList<>();
        for (Notice n : f.notices) if (n.uid() == uid) mine.add(0, n);
        StringBuilder sb = new StringBuilder("<notices>\n");
        for (Notice n : Forum.page(mine, Math.max(1, num(p.get("page")))))
            sb.append(el("not", "from_avatar_url", Forum.avatar(n.from()), "type", "回复", "dateline", format(n.post().time()),
                    "note", n.note(), "news", f.newNotices.contains(n.id()) ? 1 : 0, "fid", n.t().fid, "tid", n.t().tid,
                    "pageto", n.page(), "subject", n.t().subject, "pid", n.post().pid())).append('\n');
        for (Notice n : mine) f.newNotices.remove(n.id());
        return sb.append("</notices>").toString();
    }

    static String unread(Forum f, Map<String, String> p) {
        int uid = num(p.get("uid")), pm = f.unreadPms(uid), notice = f.unreadNotices(uid);
        return "<dict>" + keyString("pm", pm == 0 ? "" : pm) + keyString("notice", notice == 0 ? "" : notice) + "</dict>";
    }

    static String smileys(Forum f) {
        StringBuilder sb = new StringBuilder("<smiles>\n");
        for (String s : f.smileys)
            sb.append(el("smile", "key", ":" + s + ":", "link", WWW + "/images/smiley/" + s + ".png", "name", s + ".png") + "\n");
        return sb.append("</smiles>").toString();
    }

    static Reply register(Forum f, String method, Map<String, String> p) {
        String form = "<form method=\"post\" action=\"" + esc(REGISTER) + "\">\n"
                + "<p>用户名 <input type=\"text\" name=\"username\"/></p>\n<p>密码 <input type=\"password\" name=\"password\"/></p>\n"
                + "<p><input type=\"submit\" value=\"注册\"/></p>\n</form>\n";
        if (!method.equalsIgnoreCase("POST")) return Reply.html(200, "注册", "<h2>注册新用户</h2>\n" + form);
        String name = text(p, "username"), password = p.getOrDefault("password", "");
        String error = name.isEmpty() ? "用户名不能为空" : name.contains("|") || name.length() > 15 ? "用户名不合法"
                : f.byName(name) != null ? "用户名 " + name + " 已被注册" : password.isEmpty() ? "密码不能为空" : null;
        if (error != null) return Reply.html(200, "注册失败", "<p>注册失败：" + esc(error) + "</p>\n" + form);
        User u = f.addUser(f.nextUid, name, password, now());
        return Reply.html(200, "注册成功", "<p>注册成功：" + esc(name) + "（uid " + u.uid + "），现在可以登录了。</p>\n");
    }
}
