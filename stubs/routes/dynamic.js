// Stand-in routes: the dynamic (social feed) tab: space, feed, posting, uploads, likes, forwards, comments, follows (/SNS/index.php).
'use strict';

const now = () => Math.floor(Date.now() / 1000);
const url = (req, u) => (!u || u.startsWith('http') ? u : req.base + u);
// The app sends the SNS uid, except the feed list, which sends the platform id (cyuid).
const user = (db, id) => db.users.find((u) => u.uid === String(id) || u.cyuid === String(id));
const followings = (db, uid) => db.dyn_follows.filter((f) => f.uid === uid).map((f) => f.fid);
const followers = (db, uid) => db.dyn_follows.filter((f) => f.fid === uid).map((f) => f.uid);
const nextId = (list, key) => list.reduce((m, x) => Math.max(m, x[key]), 0) + 1;
const page = (list, p) => {
  const limit = parseInt(p.limit, 10) || 10;
  const start = ((parseInt(p.page, 10) || 1) - 1) * limit;
  return list.slice(start, start + limit);
};

function attachJson(req, ids) {
  return ids.map((id) => req.db.dyn_attach.find((a) => a.attach_id === id)).filter(Boolean).map((a) => ({
    attach_id: String(a.attach_id), attach_name: a.attach_name, attach_url: url(req, a.url), extension: a.extension, size: a.size,
  }));
}

// One feed as JsonUtil.getDynamicInfo reads it; a forward carries its source under sourceInfo.
function feedJson(req, f) {
  const db = req.db;
  const u = user(db, f.uid) || {};
  const comments = db.dyn_comments.filter((c) => c.feed_id === f.feed_id).length;
  const out = {
    feed_id: String(f.feed_id), uid: f.uid, type: f.sid ? 'repost' : (f.attach.length ? 'postimage' : 'post'), app: 'public', from: '0',
    publish_time: f.ctime, comment_count: String(comments), repost_count: String(db.dyn_feeds.filter((x) => x.sid === f.feed_id).length),
    comment_all_count: String(comments), digg_count: String(f.diggs.length), is_repost: f.sid ? '1' : '0', gid: '0', client_ip: '127.0.0.1',
    feed_content: f.body, description: '', other: '', ctime: String(f.ctime), uname: u.uname, user_group: u.role,
    avatar_big: url(req, u.avatar_middle), avatar_middle: url(req, u.avatar_middle), avatar_small: url(req, u.avatar_middle),
    record_id: '0', has_attach: f.attach.length ? '1' : '0', feedType: f.sid ? 'repost' : 'post',
    diggUsers: f.diggs.length ? f.diggs.map((id) => ({ uname: (user(db, id) || {}).uname })) : null, api_source: '',
  };
  if (f.attach.length) out.attach = attachJson(req, f.attach);
  const src = f.sid && db.dyn_feeds.find((x) => x.feed_id === f.sid);
  if (src) {
    out.sourceInfo = { uname: (user(db, src.uid) || {}).uname, feed_content: src.body, has_attach: src.attach.length ? '1' : '0' };
    if (src.attach.length) out.sourceInfo.attach = attachJson(req, src.attach);
  }
  return out;
}

function followJson(req, me, uid) {
  const u = user(req.db, uid);
  return {
    uid: u.uid, uname: u.uname, school: u.school, avatar_middle: url(req, u.avatar_middle),
    follow_state: { following: followings(req.db, me).includes(uid) ? 1 : 0, follower: followers(req.db, me).includes(uid) ? 1 : 0 },
  };
}

const acts = {
  getUserInfo(req, p) {
    const db = req.db;
    const u = user(db, p.uid);
    if (!u) return { statusCode: -1, message: '用户不存在' };
    const space = db.dyn_space[u.uid] || { credit: 0, unread: 0 };
    const a = url(req, u.avatar_middle);
    return {
      uid: u.uid, uname: u.uname, feed_count: db.dyn_feeds.filter((f) => f.uid === u.uid).length,
      follower_count: followers(db, u.uid).length, following_count: followings(db, u.uid).length,
      userCredit: space.credit, unread_information_total: space.unread,
      share: db.dyn_feeds.filter((f) => f.uid === u.uid && f.sid).length,
      avatar: { avatar_original: a, avatar_big: a, avatar_middle: a, avatar_small: a, avatar_tiny: a },
    };
  },
  // The user's own feeds and those of the users they follow, newest first.
  getFeedList(req, p) {
    const u = user(req.db, p.uid);
    if (!u) return { statusCode: 0, data: [] };
    const uids = [u.uid].concat(followings(req.db, u.uid));
    const list = req.db.dyn_feeds.filter((f) => uids.includes(f.uid)).sort((a, b) => b.ctime - a.ctime || b.feed_id - a.feed_id);
    return { statusCode: 1, data: page(list, p).map((f) => feedJson(req, f)) };
  },
  sendFeed(req, p) {
    if (!user(req.db, p.uid)) return { status: 0, msg: '用户不存在' };
    const ids = p.attach_id ? p.attach_id.split('|').map(Number) : [];
    const feed = { feed_id: nextId(req.db.dyn_feeds, 'feed_id'), uid: String(p.uid), body: p.body || '', ctime: now(), attach: ids, diggs: [], sid: 0 };
    req.db.dyn_feeds.push(feed);
    return { status: 1, msg: '发布成功', feed_id: feed.feed_id };
  },
  // A forward of a forward points at the original feed.
  shareFeed(req, p) {
    const src = req.db.dyn_feeds.find((f) => String(f.feed_id) === String(p.sid));
    if (!src || !user(req.db, p.mid)) return { status: 0, msg: '转发失败' };
    const feed = { feed_id: nextId(req.db.dyn_feeds, 'feed_id'), uid: String(p.mid), body: p.body || '', ctime: now(), attach: [], diggs: [], sid: src.sid || src.feed_id };
    req.db.dyn_feeds.push(feed);
    return { status: 1, msg: '转发成功', feed_id: feed.feed_id };
  },
  addDigg(req, p) {
    const f = req.db.dyn_feeds.find((x) => String(x.feed_id) === String(p.feed_id));
    if (!f || !user(req.db, p.mid)) return { status: 0 };
    if (f.diggs.includes(String(p.mid))) return { status: 0 };
    f.diggs.push(String(p.mid));
    return { status: 1 };
  },
  getCommentList(req, p) {
    const db = req.db;
    const list = db.dyn_comments.filter((c) => String(c.feed_id) === String(p.row_id)).sort((a, b) => b.ctime - a.ctime || b.comment_id - a.comment_id);
    return {
      status: true,
      data: {
        data: page(list, p).map((c) => {
          const u = user(db, c.uid) || {};
          return { comment_id: String(c.comment_id), uid: c.uid, content: c.content, ctime: c.ctime, user_info: { uname: u.uname, avatar_middle: url(req, u.avatar_middle) } };
        }),
      },
    };
  },
  // A reply names the user replied to at the head of its text.
  addComment(req, p) {
    const db = req.db;
    const f = db.dyn_feeds.find((x) => String(x.feed_id) === String(p.row_id));
    if (!f || !user(db, p.mid) || !p.content) return { status: 0, msg: '评论失败' };
    const to = p.to_comment_id && p.to_comment_id !== '0' ? user(db, p.to_uid) : null;
    const c = {
      comment_id: nextId(db.dyn_comments, 'comment_id'), feed_id: f.feed_id, uid: String(p.mid), ctime: now(),
      content: (to ? '回复@' + to.uname + '：' : '') + p.content, to_comment_id: Number(p.to_comment_id) || 0, to_uid: to ? to.uid : '0',
    };
    db.dyn_comments.push(c);
    return { status: 1, msg: '评论成功' };
  },
  getMyFollowing(req, p) {
    const me = (user(req.db, p.mid) || {}).uid;
    return { status: true, data: page(followings(req.db, me).reverse(), p).map((uid) => followJson(req, me, uid)) };
  },
  follower(req, p) {
    const me = (user(req.db, p.mid) || {}).uid;
    return { status: true, data: page(followers(req.db, me).reverse(), p).map((uid) => followJson(req, me, uid)) };
  },
  doFollow(req, p) {
    const me = user(req.db, p.uid);
    const other = user(req.db, p.fid);
    if (!me || !other || me === other) return { status: false, message: '关注失败' };
    if (followings(req.db, me.uid).includes(other.uid)) return { status: false, message: '已经关注' };
    req.db.dyn_follows.push({ uid: me.uid, fid: other.uid });
    return { status: true, message: '关注成功' };
  },
  unFollow(req, p) {
    const me = user(req.db, p.uid);
    const i = req.db.dyn_follows.findIndex((f) => me && f.uid === me.uid && f.fid === String(p.fid));
    if (i < 0) return { status: false, message: '尚未关注' };
    req.db.dyn_follows.splice(i, 1);
    return { status: true, message: '取消关注成功' };
  },
};

module.exports = function (req) {
  const p = req.params;
  if (req.path.toLowerCase() !== '/sns/index.php') return undefined;
  if (p.app === 'mobileapi' && p.mod === 'UserSpace' && Object.prototype.hasOwnProperty.call(acts, p.act)) return acts[p.act](req, p);
  // A feed photo: multipart field Filedata, kept under stubs/files/up/.
  if (p.app === 'widget' && p.mod === 'Upload' && p.act === 'save') {
    const file = req.files.Filedata;
    if (!file) return { status: 0 };
    const a = {
      attach_id: nextId(req.db.dyn_attach, 'attach_id'), attach_name: file.filename, url: req.saveUpload(file),
      extension: (file.filename.split('.').pop() || '').toLowerCase(), size: String(file.data.length),
    };
    req.db.dyn_attach.push(a);
    return { status: 1, data: { attach_id: a.attach_id } };
  }
  return undefined;
};
