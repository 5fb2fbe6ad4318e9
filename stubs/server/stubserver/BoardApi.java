// Part of the replacement server for the app's backend: community boards, topics, comments, likes.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.Req.m;

/**
 * Like and comment counts are counted from the state on each reply; "like" is present only when
 * the asking user likes the topic. Only its author may delete a topic or a comment. A board's
 * delivery_count is its people: the seed's members plus the users who chose it.
 */
final class BoardApi {
    private BoardApi() {
    }

    static void register(ReplacementServer s) {
        s.on("GET", "/api/v1/user/board", BoardApi::userBoards);
        s.on("GET", "/api/v1/user/board/default", BoardApi::defaultBoard);
        s.on("POST", "/api/v1/user/board", BoardApi::chooseBoard);
        s.on("GET", "/api/v1/board/near", BoardApi::nearBoards);
        s.on("GET", "/api/v1/board/{bid}/topic", BoardApi::topics);
        s.on("POST", "/api/v1/board/{bid}/topic", BoardApi::newTopic);
        s.on("GET", "/api/v1/board/{bid}/topic/{tid}", BoardApi::topicDetail);
        s.on("POST", "/api/v1/board/{bid}/topic/{tid}", BoardApi::comment);
        s.on("DELETE", "/api/v1/board/{bid}/topic/{tid}", BoardApi::deleteTopic);
        s.on("GET", "/api/v1/board/{bid}/topic/{tid}/post", BoardApi::comments);
        s.on("DELETE", "/api/v1/board/{bid}/topic/{tid}/post/{pid}", BoardApi::deleteComment);
        s.on("POST", "/api/v1/board/{bid}/topic/{tid}/like", q -> like(q, true));
        s.on("DELETE", "/api/v1/board/{bid}/topic/{tid}/like", q -> like(q, false));
        s.on("GET", "/api/v1/user/topic", BoardApi::userTopics);
    }

    static int people(State st, State.Board b) {
        int n = b.members;
        for (State.User u : st.users.values()) if (b._id.equals(u.bid)) n++;
        return n;
    }

    static Map<String, Object> boardJson(State st, State.Board b) {
        return m("_id", b._id, "name", b.name, "delivery_count", people(st, b), "city_id", b.city_id);
    }

    private static Object userBoards(Req q) {
        State.User u = q.user();
        List<Object> out = new ArrayList<>();
        State.Board b = u.bid == null ? null : q.st.boards.get(u.bid);
        if (b != null) out.add(m("bid", b._id, "board", boardJson(q.st, b)));
        return out;
    }

    /** The user's board, else the first board of the user's city, else the first board. */
    private static Object defaultBoard(Req q) {
        State.User u = q.user();
        State.Board b = u.bid == null ? null : q.st.boards.get(u.bid);
        int city = HomeApi.currentCityId(q);
        for (State.Board x : q.st.boards.values()) if (b == null && (city == 0 || x.city_id == city)) b = x;
        if (b == null) throw new Req.Fail(404, "附近暂无板块");
        return boardJson(q.st, b);
    }

    private static Object chooseBoard(Req q) {
        State.User u = q.user();
        State.Board b = q.st.boards.get(q.str("bid"));
        if (b == null) throw new Req.Fail(404, "板块不存在");
        u.bid = b._id;
        return Req.ok(m("bid", b._id, "name", b.name), "已加入" + b.name);
    }

    /** Boards by distance from the given point, or those whose name holds the word. */
    private static Object nearBoards(Req q) {
        String word = q.str("word");
        double lat = q.dbl("latitude", 0), lng = q.dbl("longitude", 0);
        List<State.Board> list = new ArrayList<>();
        for (State.Board b : q.st.boards.values()) if (word.isEmpty() || b.name.contains(word)) list.add(b);
        list.sort(Comparator.comparingDouble(b -> b.geo == null || b.geo.size() < 2 ? Double.MAX_VALUE
                : State.distance(lng, lat, b.geo.get(0), b.geo.get(1))));
        return q.page("boards", list, b -> boardJson(q.st, b));
    }

    private static State.Board board(Req q) {
        State.Board b = q.st.boards.get(q.var("bid"));
        if (b == null) throw new Req.Fail(404, "板块不存在");
        return b;
    }

    private static State.Topic topic(Req q) {
        State.Topic t = q.st.topics.get(q.var("tid"));
        if (t == null || t.deleted || !t.bid.equals(q.var("bid"))) throw new Req.Fail(404, "帖子不存在或已删除");
        return t;
    }

    static int postCount(State st, State.Topic t) {
        int n = 0;
        for (State.Post p : st.posts.values()) if (!p.deleted && t._id.equals(p.tid)) n++;
        return n;
    }

    private static Map<String, Object> topicJson(Req q, State.Topic t) {
        State.User me = q.userOrNull();
        String descript = t.content == null ? "" : t.content.length() > 140 ? t.content.substring(0, 140) + "…" : t.content;
        return m("_id", t._id, "bid", t.bid, "author", Req.author(q.st, t.uid), "content", t.content, "descript", descript,
                "images", t.images, "tag", t.tag == null ? "" : t.tag, "crts", t.crts,
                "like", me != null && t.likes.contains(me._id) ? m("uid", me._id) : null,
                "like_count", t.likes.size(), "post_count", postCount(q.st, t));
    }

    private static Object topicPage(Req q, List<State.Topic> list) {
        list.sort(Comparator.comparingLong((State.Topic t) -> t.crts).reversed());
        return q.page("topics", list, t -> topicJson(q, t));
    }

    private static Object topics(Req q) {
        State.Board b = board(q);
        List<State.Topic> list = new ArrayList<>();
        for (State.Topic t : q.st.topics.values()) if (!t.deleted && b._id.equals(t.bid)) list.add(t);
        return topicPage(q, list);
    }

    private static Object userTopics(Req q) {
        State.User u = q.user();
        List<State.Topic> list = new ArrayList<>();
        for (State.Topic t : q.st.topics.values()) if (!t.deleted && u._id.equals(t.uid)) list.add(t);
        return topicPage(q, list);
    }

    private static Object newTopic(Req q) {
        State.User u = q.user();
        State.Board b = board(q);
        String content = q.str("content");
        List<String> images = q.list("images[]");
        if (content.isEmpty() && images.isEmpty()) throw new Req.Fail(301, "请输入内容");
        State.Topic t = new State.Topic();
        t._id = State.newId();
        t.bid = b._id;
        t.uid = u._id;
        t.content = content;
        t.images.addAll(images);
        t.tag = "";
        t.crts = State.now();
        q.st.topics.put(t._id, t);
        return Req.ok(m("_id", t._id, "bid", t.bid), "发布成功");
    }

    private static Object topicDetail(Req q) {
        return m("topic", topicJson(q, topic(q)));
    }

    private static Object deleteTopic(Req q) {
        State.User u = q.user();
        State.Topic t = topic(q);
        if (!u._id.equals(t.uid)) throw new Req.Fail(403, "只能删除自己发布的帖子");
        t.deleted = true;
        return Req.ok(null, "删除成功");
    }

    private static Object comment(Req q) {
        State.User u = q.user();
        State.Topic t = topic(q);
        String content = q.str("content");
        if (content.isEmpty()) throw new Req.Fail(301, "请输入评论内容");
        String pid = q.str("post_pid");
        if (!pid.isEmpty()) {
            State.Post parent = q.st.posts.get(pid);
            if (parent == null || parent.deleted || !t._id.equals(parent.tid)) throw new Req.Fail(404, "回复的评论不存在");
        }
        State.Post p = new State.Post();
        p._id = State.newId();
        p.tid = t._id;
        p.uid = u._id;
        p.content = content;
        p.reply_to = pid.isEmpty() ? null : pid;
        p.crts = State.now();
        q.st.posts.put(p._id, p);
        return Req.ok(m("_id", p._id, "post_count", postCount(q.st, t)), "评论成功");
    }

    private static Object comments(Req q) {
        State.Topic t = topic(q);
        List<State.Post> list = new ArrayList<>();
        for (State.Post p : q.st.posts.values()) if (!p.deleted && t._id.equals(p.tid)) list.add(p);
        list.sort(Comparator.comparingLong(p -> p.crts));
        return q.page("posts", list, p -> {
            State.Post parent = p.reply_to == null ? null : q.st.posts.get(p.reply_to);
            return m("_id", p._id, "content", p.content, "crts", p.crts, "author", Req.author(q.st, p.uid),
                    "post_pid", p.reply_to, "post_author", parent == null ? null : Req.author(q.st, parent.uid));
        });
    }

    private static Object deleteComment(Req q) {
        State.User u = q.user();
        State.Topic t = topic(q);
        State.Post p = q.st.posts.get(q.var("pid"));
        if (p == null || p.deleted || !t._id.equals(p.tid)) throw new Req.Fail(404, "评论不存在或已删除");
        if (!u._id.equals(p.uid)) throw new Req.Fail(403, "只能删除自己的评论");
        p.deleted = true;
        return Req.ok(m("post_count", postCount(q.st, t)), "删除成功");
    }

    private static Object like(Req q, boolean like) {
        State.User u = q.user();
        State.Topic t = topic(q);
        if (like) t.likes.add(u._id);
        else t.likes.remove(u._id);
        return m("like_count", t.likes.size());
    }
}
