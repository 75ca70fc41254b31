// Stand-in routes: the resource centre (/search/index.php?m=Search&c=ResourceApi&a=...): count, lists, catalog, detail, comments, collect, score, preview page.
'use strict';

const fs = require('fs');
const path = require('path');

const FILES = path.join(__dirname, '..', 'files', 'resources');

// Epoch seconds as "yyyy-MM-dd HH:mm:ss" in China time.
function timeText(sec) {
  return new Date((Number(sec) + 8 * 3600) * 1000).toISOString().slice(0, 19).replace('T', ' ');
}

function fileUrl(req, name) {
  return name ? req.base + '/files/resources/' + name : '';
}

// 0-100, the mean of the ratings.
function score(r) {
  if (!r.scores.length) return 0;
  return Math.round(r.scores.reduce((a, s) => a + s.score, 0) / r.scores.length);
}

function page(list, p) {
  const ps = parseInt(p.ps, 10) || 10;
  const start = ((parseInt(p.p, 10) || 1) - 1) * ps;
  return list.slice(start, start + ps);
}

function newestFirst(list) {
  return list.slice().sort((a, b) => b.utime - a.utime);
}

// One row as the list parser reads it (vendorResId is the resource's id).
function listItem(req, r) {
  return { vendorResId: r.id, nametitle: r.title, utime: String(r.utime), extension: r.extension, vcount: r.viewcount,
    thumbUrl: fileUrl(req, r.thumb), fileurl: fileUrl(req, r.file), desc: r.description, commentscore: score(r) };
}

function set(v) {
  return v !== undefined && v !== '' && v !== '0000';
}

function sizeText(bytes) {
  return bytes >= 1024 * 1024 ? (bytes / 1024 / 1024).toFixed(1) + 'MB' : (bytes / 1024).toFixed(1) + 'KB';
}

function escapeHtml(s) {
  return String(s).replace(/[&<>"]/g, (c) => ({ '&': '&amp;', '<': '&lt;', '>': '&gt;', '"': '&quot;' }[c]));
}

module.exports = function (req) {
  const p = req.params;
  if (req.path !== '/search/index.php' || p.m !== 'Search' || p.c !== 'ResourceApi') return undefined;
  const db = req.db;
  const find = (id) => db.resItems.find((r) => r.id === id);
  const comments = (rid) => db.resComments.filter((c) => c.rid === rid);
  switch (p.a) {
    case 'resourceCount':
      return { total: db.resItems.length };
    case 'search': {
      const list = db.resItems.filter((r) => (!set(p.ph) || r.phase === p.ph) && (!set(p.s) || r.subject === p.s)
        && (!set(p.pb) || r.publisher === p.pb));
      return { data: page(newestFirst(list), p).map((r) => listItem(req, r)) };
    }
    case 'keySearch': {
      const k = (p.keyword || '').toLowerCase();
      const list = db.resItems.filter((r) => k && (r.title.toLowerCase().includes(k) || r.description.toLowerCase().includes(k)));
      return { data: page(newestFirst(list), p).map((r) => listItem(req, r)) };
    }
    case 'initNavs':
      return {
        phases: db.resPhases.map((x) => ({ phaseCode: x.phaseCode, phaseName: x.phaseName })),
        subjects: db.resSubjects.filter((x) => !set(p.ph) || x.phases.includes(p.ph))
          .map((x) => ({ subCode: x.subCode, subName: x.subName })),
        publishers: db.resPublishers.filter((x) => (!set(p.ph) || x.phases.includes(p.ph)) && (!set(p.s) || x.subjects.includes(p.s)))
          .map((x) => ({ pubverCode: x.pubverCode, pubverName: x.pubverName })),
      };
    case 'preview': {
      const r = find(p.resId);
      if (!r) return { data: null, msg: '资源不存在' };
      r.viewcount++;
      const length = fs.statSync(path.join(FILES, r.file)).size;
      const mine = r.scores.find((s) => s.login === p.loginName);
      return { data: {
        res: { id: r.id, title: r.title, lastmodify: timeText(r.utime), extension: r.extension,
          statistics: { viewcount: r.viewcount, score: score(r), commentcount: comments(r.id).length },
          thumburl: fileUrl(req, r.thumb), fileurl: fileUrl(req, r.file), description: r.description,
          previewurl: fileUrl(req, r.preview), length },
        prop: { size: sizeText(length) },
        scoreInfo: { info: mine ? { score: mine.score } : null },
      } };
    }
    case 'getComment': {
      const all = comments(p.rid).sort((a, b) => b.ctime - a.ctime);
      return { commentCounts: String(all.length), commentLists: page(all, p).map((c) => {
        const u = db.users.find((x) => x.login === c.login) || {};
        const avatar = u.avatar_middle || '';
        return { comment_id: String(c.id), avatar: avatar.startsWith('/') ? req.base + avatar : avatar, content: c.content,
          ctime: timeText(c.ctime).slice(0, 16), login: c.login, uname: u.uname || c.login, to_comment_id: c.toId,
          rid: c.rid, uid: u.uid || '' };
      }) };
    }
    case 'comment': {
      if (!find(p.rid) || !p.content) return undefined;
      const id = db.resComments.reduce((m, c) => Math.max(m, c.id), 0) + 1;
      db.resComments.push({ id, rid: p.rid, login: p.loginName, content: p.content, ctime: Math.floor(Date.now() / 1000), toId: '0' });
      return { status: true };
    }
    case 'collect': {
      if (!find(p.resId)) return undefined;
      if (db.resCollects.some((c) => c.resId === p.resId && c.login === p.loginName)) return { status: false };
      db.resCollects.push({ resId: p.resId, login: p.loginName });
      return { status: true };
    }
    case 'addScore': {
      const r = find(p.resId);
      const value = Math.round(parseFloat(p.score) * 20);
      if (!r || !(value >= 0 && value <= 100)) return undefined;
      const mine = r.scores.find((s) => s.login === p.loginName);
      if (mine) mine.score = value;
      else r.scores.push({ login: p.loginName, score: value });
      return { status: true };
    }
    case 'previewing': {
      const r = find(p.resId);
      if (!r) return undefined;
      const src = fileUrl(req, r.preview || r.file);
      return '<!DOCTYPE html><html><head><meta charset="utf-8"><title>' + escapeHtml(r.title) + '</title></head><body>'
        + '<h3>' + escapeHtml(r.title) + '</h3><embed src="' + escapeHtml(src) + '" width="100%" height="80%"></body></html>';
    }
    default:
      return undefined;
  }
};
