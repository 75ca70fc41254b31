// Stand-in routes: school news (/EduResource/index.php?app=api&mod=News|Images) and questions and answers (/SNS/index.php?app=mobileapi&mod=OnlineAnswer).
'use strict';

const now = () => Math.floor(Date.now() / 1000);
const nextId = (list, key) => String(list.reduce((m, x) => Math.max(m, Number(x[key])), 0) + 1);
const absolute = (req, url) => (url.startsWith('http') ? url : req.base + url);
function page(list, p) {
  if (p.page === undefined) return list;
  const limit = Number(p.limit) || 10;
  const start = (Math.max(Number(p.page) || 1, 1) - 1) * limit;
  return list.slice(start, start + limit);
}

function user(req, uid) {
  return req.db.users.find((u) => u.uid === String(uid));
}

function questionJson(req, q) {
  const u = user(req, q.uid) || {};
  return { qid: q.qid, title: q.title, uname: u.uname, uid: q.uid, ctime: q.ctime, viewcount: String(q.viewcount),
    answer_count: String(req.db.questionAnswers.filter((a) => a.qid === q.qid).length), tags: q.tags };
}

function answerJson(req, a) {
  const u = user(req, a.uid) || {};
  return { ansid: a.ansid, uid: a.uid, uname: u.uname, ctime: a.ctime, content: a.content,
    avatar_middle: absolute(req, u.avatar_middle || '/files/avatar.png'), comment_count: String(a.comment_count),
    agree_count: String(a.agree_uids.length) };
}

function news(req) {
  const p = req.params;
  const db = req.db;
  if (p.mod === 'News' && p.act === 'news') {
    const list = db.questionsNews.slice().sort((a, b) => b.created - a.created);
    return { newsList: page(list, p).map((n) => ({ news_id: n.news_id, news_title: n.news_title, author: n.author,
      created: n.created, hits: String(n.hits) })) };
  }
  if (p.mod === 'News' && p.act === 'getNewsById') {
    const n = db.questionsNews.find((x) => x.news_id === p.newsId);
    if (!n) return { newsContent: null };
    n.hits++;
    return { newsContent: { news_title: n.news_title, author: n.author, updated: n.updated, created: n.created,
      hits: String(n.hits), news_content: n.news_content.replace(/src="\//g, 'src="' + req.base + '/') } };
  }
  if (p.mod === 'Images' && p.act === 'images') {
    return { imgList: db.questionsNewsImages.map((i) => ({ news_id: i.news_id, img_url: absolute(req, i.img) })) };
  }
  return undefined;
}

function questions(req) {
  const p = req.params;
  const db = req.db;
  const q = db.questions.find((x) => x.qid === p.qid);
  const a = db.questionAnswers.find((x) => x.ansid === p.aid && x.qid === p.qid);
  switch (p.act) {
    case 'getAllQuestionList':
      return page(db.questions.slice().sort((x, y) => y.ctime - x.ctime || y.qid - x.qid), p).map((x) => questionJson(req, x));
    case 'getQuestionListByUid':
      return db.questions.filter((x) => x.uid === p.uid).sort((x, y) => y.ctime - x.ctime || y.qid - x.qid).map((x) => questionJson(req, x));
    case 'getQuestionById': {
      if (!q) return { status: '0', msg: '问题不存在' };
      q.viewcount++;
      const answers = db.questionAnswers.filter((x) => x.qid === q.qid);
      const best = answers.find((x) => x.ansid === q.best_answer);
      const others = answers.filter((x) => x !== best).map((x) => answerJson(req, x));
      return Object.assign(questionJson(req, q), { content: q.content, bestanswer: best ? answerJson(req, best) : null,
        answers: others.length ? others : null });
    }
    case 'publishQuestion':
      if (!user(req, p.uid) || !(p.title || '').trim()) return { status: '0', msg: '发布失败' };
      db.questions.push({ qid: nextId(db.questions, 'qid'), uid: p.uid, title: p.title, content: p.content || '',
        tags: (p.tag_ids || '').trim() || null, ctime: now(), viewcount: 0, best_answer: null });
      return { status: '200', msg: '发布成功' };
    case 'answer':
      if (!q || !user(req, p.uid) || !(p.content || '').trim()) return { status: '0', msg: '回答失败' };
      db.questionAnswers.push({ ansid: nextId(db.questionAnswers, 'ansid'), qid: q.qid, uid: p.uid, content: p.content,
        ctime: now(), comment_count: 0, agree_uids: [] });
      return { status: '200', msg: '回答成功' };
    case 'addAgree':
      if (!a || !user(req, p.uid)) return { status: '0', msg: '回答不存在' };
      if (a.agree_uids.includes(p.uid)) return { status: '0', msg: '已经赞同过了' };
      a.agree_uids.push(p.uid);
      return { status: '200', msg: '赞同成功' };
    case 'adoptAnswer':
      if (!a) return { status: '0', msg: '回答不存在' };
      if (q.uid !== p.uid) return { status: '0', msg: '只有提问者可以采纳' };
      if (q.best_answer) return { status: '0', msg: '已有最佳答案' };
      q.best_answer = a.ansid;
      return { status: '200', msg: '采纳成功' };
    case 'deleteAnswerByAid':
      if (!a) return { status: '0', msg: '回答不存在' };
      if (a.uid !== p.uid) return { status: '0', msg: '只能删除自己的回答' };
      db.questionAnswers.splice(db.questionAnswers.indexOf(a), 1);
      if (q.best_answer === a.ansid) q.best_answer = null;
      return { status: '200', msg: '删除成功' };
    default:
      return undefined;
  }
}

module.exports = function (req) {
  const path = req.path.toLowerCase();
  if (path === '/eduresource/index.php' && req.params.app === 'api') return news(req);
  if (path === '/sns/index.php' && req.params.app === 'mobileapi' && req.params.mod === 'OnlineAnswer') return questions(req);
  return undefined;
};
