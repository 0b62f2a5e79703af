// The forum's state for the forum server's stand-in: users, boards, threads, posts, private
// messages, reminders, favourites, pictures and articles, seeded from stubs/forum-data.txt.
package forumstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

final class Forum {
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    static final int PAGE = 10;
    private static final Map<String, Integer> FIELDS = Map.of("user", 11, "friend", 3, "category", 3, "board", 4,
            "thread", 5, "post", 8, "pm", 8, "smile", 2, "article", 4);

    static final class User {
        final int uid;
        final String name, password, token;
        String groupid = "10", gender = "", birthday = "", oltime = "0", recentnote = "";
        LocalDateTime regdate, lastvisit;
        final TreeSet<Integer> friends = new TreeSet<>();

        User(int uid, String name, String password) {
            this.uid = uid;
            this.name = name;
            this.password = password;
            this.token = md5(password);
        }
    }

    record Board(int fid, String name, boolean category, List<Board> children) {}

    static final class Topic {
        final int tid, fid;
        final String subject;
        int views;
        final List<Post> posts = new ArrayList<>();

        Topic(int tid, int fid, String subject) {
            this.tid = tid;
            this.fid = fid;
            this.subject = subject;
        }

        Post first() { return posts.get(0); }
        Post last() { return posts.get(posts.size() - 1); }
    }

    record Post(int pid, int tid, int author, LocalDateTime time, String content, int quote, int reply, List<String> pictures) {}

    record Pm(int pmid, int from, int to, LocalDateTime time, String subject, String message) {}

    /** A reminder for uid: from replied with post in thread t, which lands on page. */
    record Notice(int id, int uid, int from, Topic t, Post post, int page, String note) {}

    record Favorite(int favid, int uid, String idtype, int id, String description, LocalDateTime time) {}

    /** A pregnancy calendar article, kept under its id and shown at /show/id.html. */
    record Article(String title, String text) {}

    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<Integer, Board> boards = new LinkedHashMap<>();
    final Map<Integer, Topic> topics = new LinkedHashMap<>();
    final Map<Integer, Post> posts = new HashMap<>();
    final List<Pm> pms = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final List<Favorite> favorites = new ArrayList<>();
    /** Ids of the private messages and reminders not yet read. */
    final Set<Integer> newPms = new HashSet<>(), newNotices = new HashSet<>();
    final Map<String, byte[]> attachments = new HashMap<>();
    final List<String> smileys = new ArrayList<>();
    final Map<Integer, Article> articles = new HashMap<>();
    int nextUid = 1, nextTid = 1, nextPid = 1, nextPmid = 1, nextNotice = 1, nextFavid = 1, nextFile = 1;

    /** Reads the seed file; the comment lines at its top describe the format. */
    static Forum load(Path file) throws IOException {
        Forum f = new Forum();
        int n = 0;
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            n++;
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] a = line.replace("\\n", "\n").split("\\|", -1);
            try {
                if (!FIELDS.containsKey(a[0]) || a.length != FIELDS.get(a[0])) throw new IllegalArgumentException("bad record");
                f.seed(a);
            } catch (RuntimeException e) {
                throw new IOException(file + ":" + n + ": " + e, e);
            }
        }
        for (Topic t : f.topics.values()) if (t.posts.isEmpty()) throw new IOException(file + ": thread " + t.tid + " has no post");
        return f;
    }

    private void seed(String[] a) {
        switch (a[0]) {
            case "user" -> {
                User u = addUser(Integer.parseInt(a[1]), a[2], a[3], date(a[7]));
                u.groupid = a[4];
                u.gender = a[5];
                u.birthday = a[6];
                u.lastvisit = date(a[8]);
                u.oltime = a[9];
                u.recentnote = a[10];
            }
            case "friend" -> {
                user(a[1]).friends.add(user(a[2]).uid);
                user(a[2]).friends.add(user(a[1]).uid);
            }
            case "category" -> boards.put(Integer.parseInt(a[1]), new Board(Integer.parseInt(a[1]), a[2], true, new ArrayList<>()));
            case "board" -> {
                Board b = new Board(Integer.parseInt(a[1]), a[3], false, new ArrayList<>());
                boards.get(Integer.parseInt(a[2])).children.add(b);
                boards.put(b.fid, b);
            }
            case "thread" -> addTopic(Integer.parseInt(a[1]), board(a[2]).fid, a[3]).views = Integer.parseInt(a[4]);
            case "post" -> {
                List<String> pictures = new ArrayList<>();
                for (String name : a[7].split(",")) {
                    if (name.isEmpty()) continue;
                    attachments.put(name, Http.png(48, name.hashCode() & 0xffffff));
                    pictures.add(name);
                }
                addPost(Integer.parseInt(a[1]), topics.get(Integer.parseInt(a[2])), user(a[3]).uid, date(a[4]), a[5],
                        Integer.parseInt(a[6]), 0, pictures);
            }
            case "pm" -> addPm(Integer.parseInt(a[1]), user(a[2]).uid, user(a[3]).uid, date(a[4]), a[5].equals("0"), a[6], a[7]);
            case "smile" -> {
                for (String s : a[1].split(",")) if (!s.isBlank()) smileys.add(s.trim());
            }
            case "article" -> articles.put(Integer.parseInt(a[1]), new Article(a[2], a[3]));
            default -> throw new IllegalStateException(a[0]);
        }
    }

    User addUser(int uid, String name, String password, LocalDateTime regdate) {
        User u = new User(uid, name, password);
        u.regdate = regdate;
        u.lastvisit = regdate;
        users.put(uid, u);
        nextUid = Math.max(nextUid, uid + 1);
        return u;
    }

    Topic addTopic(int tid, int fid, String subject) {
        Topic t = new Topic(tid, fid, subject);
        topics.put(tid, t);
        nextTid = Math.max(nextTid, tid + 1);
        return t;
    }

    Post addPost(int pid, Topic t, int author, LocalDateTime time, String content, int quote, int reply, List<String> pictures) {
        Post p = new Post(pid, t.tid, author, time, content, quote, reply, pictures);
        t.posts.add(p);
        posts.put(pid, p);
        nextPid = Math.max(nextPid, pid + 1);
        return p;
    }

    void addPm(int pmid, int from, int to, LocalDateTime time, boolean unread, String subject, String message) {
        pms.add(new Pm(pmid, from, to, time, subject, message));
        if (unread) newPms.add(pmid);
        nextPmid = Math.max(nextPmid, pmid + 1);
    }

    void addNotice(int uid, int from, Topic t, Post post, int page, String note) {
        notices.add(new Notice(nextNotice, uid, from, t, post, page, note));
        newNotices.add(nextNotice++);
    }

    /** Keeps an uploaded picture and returns its file name under /data/attachment/forum/. */
    String saveAttachment(String filename, byte[] data) {
        String name = "upload-" + nextFile++ + "." + Http.extension(filename, data);
        attachments.put(name, data);
        return name;
    }

    static LocalDateTime date(String s) {
        return s.isEmpty() ? null : LocalDateTime.parse(s, DATE);
    }

    static String format(LocalDateTime t) {
        return t == null ? "" : t.format(DATE);
    }

    static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A request's number, 0 when missing or not a number. */
    static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    User user(String uid) { return users.get(num(uid)); }
    Board board(String fid) { return boards.get(num(fid)); }
    Topic topic(String tid) { return topics.get(num(tid)); }

    String name(int uid) {
        User u = users.get(uid);
        return u == null ? "" : u.name;
    }

    User byName(String name) {
        for (User u : users.values()) if (u.name.equals(name)) return u;
        return null;
    }

    /** The user whose uid and upsw token both match, or null. */
    User login(String uid, String token) {
        User u = user(uid);
        return u != null && u.token.equals(token) ? u : null;
    }

    static String avatar(int uid) {
        return "http://www.forum.example/images/avatar/" + uid + ".png";
    }

    static int pages(int count) {
        return Math.max(1, (count + PAGE - 1) / PAGE);
    }

    /** The items of a 1-based page, none past the end. */
    static <T> List<T> page(List<T> list, int page) {
        int from = (Math.max(page, 1) - 1) * PAGE;
        return from >= list.size() ? List.of() : list.subList(from, Math.min(list.size(), from + PAGE));
    }

    /** Threads of a board, latest activity first. */
    List<Topic> threadsOf(int fid) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) if (t.fid == fid) list.add(t);
        list.sort(Comparator.comparing((Topic t) -> t.last().time()).thenComparingInt(t -> t.last().pid()).reversed());
        return list;
    }

    /** Threads started by a user, newest first. */
    List<Topic> threadsBy(int uid) {
        List<Topic> list = new ArrayList<>();
        for (Topic t : topics.values()) if (t.first().author() == uid) list.add(t);
        list.sort(Comparator.comparing((Topic t) -> t.first().time()).thenComparingInt(t -> t.tid).reversed());
        return list;
    }

    /** Messages to or from uid (only those with other, when other is not 0), newest first. */
    List<Pm> pmsOf(int uid, int other) {
        List<Pm> list = new ArrayList<>();
        for (Pm m : pms)
            if (m.from() == uid && (other == 0 || m.to() == other) || m.to() == uid && (other == 0 || m.from() == other)) list.add(m);
        list.sort(Comparator.comparing(Pm::time).thenComparingInt(Pm::pmid).reversed());
        return list;
    }

    int unreadPms(int uid) {
        return (int) pms.stream().filter(m -> m.to() == uid && newPms.contains(m.pmid())).count();
    }

    int unreadNotices(int uid) {
        return (int) notices.stream().filter(n -> n.uid() == uid && newNotices.contains(n.id())).count();
    }
}
