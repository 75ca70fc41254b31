// Stand-in routes: the app list (/SNS/index.php app=mobileapi&mod=UserSpace&act=getAppList) and the growth-record (evaluation) API under /sgees/api/.
'use strict';
const crypto = require('crypto');

// Constanst.md5: md5 of the salt followed by the text, the salt as the app's source holds it.
const SALT = '<API_SALT>';
const token = (text) => crypto.createHash('md5').update(SALT + text, 'utf8').digest('hex');

const full = (req, u) => (u && !/^https?:/.test(u) ? req.base + u : u);
const pad = (n) => String(n).padStart(2, '0');
function now() {
  const d = new Date();
  return d.getFullYear() + '-' + pad(d.getMonth() + 1) + '-' + pad(d.getDate()) + ' ' + pad(d.getHours()) + ':' + pad(d.getMinutes());
}

// May this user see and add to the records of this student: the student themself, or a teacher of the student's class.
function mayUse(user, stu) {
  if (!user || !stu) return false;
  if (user.roleName === 'student') return user.userId === stu.stuId;
  return (user.roleName === 'teacher' || user.roleName === 'classleader') && user.classIds.includes(stu.classId);
}
// A teacher may delete any record of their students, a student only those they added.
const canDel = (user, rec) => user.roleName !== 'student' || rec.createBy === user.loginName;

function recordJson(req, db, user, r) {
  return { recordId: r.recordId, content: r.content, createTime: r.createTime, images: r.images.map((u) => full(req, u)), canDel: canDel(user, r) };
}
function studentJson(db, stu) {
  const cls = db.evalClasses.find((c) => c.classId === stu.classId);
  return { stuId: stu.stuId, stuName: stu.stuName, clazz: cls ? cls.className : '', stuTermId: stu.stuTermId };
}

function evaluation(req, api) {
  const db = req.db;
  const p = req.params;
  const user = db.evalUsers.find((u) => u.loginName === p.loginName);
  const student = (id) => db.evalStudents.find((s) => s.stuId === id);
  const fail = (msg) => ({ code: -1, msg });
  db.evalPending = db.evalPending || {};

  switch (api) {
    case 'getUserInfo': {
      if (p.token !== token(p.loginName)) return fail('令牌错误');
      if (!user) return fail('用户不存在');
      const classList = db.evalClasses.filter((c) => user.classIds.includes(c.classId));
      return { code: 0, msg: 'success', data: { roleName: user.roleName, classList } };
    }
    case 'listStudentByCharge': {
      if (p.token !== token(p.loginName)) return fail('令牌错误');
      if (!user || user.userId !== p.teacherId || !user.classIds.includes(p.classId)) return fail('无权查看该班级');
      const data = db.evalStudents.filter((s) => s.classId === p.classId).map((s) => ({ stuId: s.stuId, stuName: s.stuName }));
      return { code: 0, msg: 'success', data };
    }
    case 'getUserClassList': {
      if (p.token !== token(p.loginName)) return fail('令牌错误');
      if (!user) return fail('用户不存在');
      const data = db.evalClasses.filter((c) => user.classIds.includes(c.classId)).map((c) => ({ classId: c.classId, className: c.className,
        students: db.evalStudents.filter((s) => s.classId === c.classId).map((s) => ({ stuId: s.stuId, stuName: s.stuName })) }));
      return { code: 0, msg: 'success', data };
    }
    case 'getAllRecords': {
      if (p.token !== token(p.loginName)) return fail('令牌错误');
      const stu = student(p.stuId);
      if (!mayUse(user, stu)) return fail('无权查看该学生的记录');
      const limit = parseInt(p.limit, 10) || 10;
      const page = parseInt(p.page, 10) || 1;
      const all = db.growthRecords.filter((r) => r.stuId === stu.stuId);
      const list = all.slice((page - 1) * limit, page * limit).map((r) => recordJson(req, db, user, r));
      return { code: 0, msg: 'success', data: Object.assign(studentJson(db, stu), { total: all.length, page, limit, list }) };
    }
    case 'moral/editRecord': {
      if (p.token !== token(p.id)) return fail('令牌错误');
      const rec = db.growthRecords.find((r) => r.recordId === p.id);
      if (!rec || !mayUse(user, student(rec.stuId))) return fail('记录不存在');
      return { code: 0, msg: 'success', data: Object.assign(studentJson(db, student(rec.stuId)), recordJson(req, db, user, rec)) };
    }
    case 'growthRecord/delete': {
      if (p.token !== token(p.id)) return { code: '-1', msg: '令牌错误' };
      const rec = db.growthRecords.find((r) => r.recordId === p.id);
      if (!rec || !mayUse(user, student(rec.stuId)) || !canDel(user, rec)) return { code: '-1', msg: '无权删除该记录' };
      db.growthRecords.splice(db.growthRecords.indexOf(rec), 1);
      return { code: '0', msg: '删除成功' };
    }
    case 'addBefore': {
      // Opens an upload batch: the photos uploaded under its objType go to the record growth/add creates.
      const stu = student(p.stuId);
      if (!mayUse(user, stu) || stu.stuTermId !== p.stuTermId) return fail('无权为该学生添加记录');
      db.evalNextObj = (db.evalNextObj || 0) + 1;
      const objType = 'growth' + db.evalNextObj;
      db.evalPending[objType] = { stuId: stu.stuId, loginName: user.loginName, images: [] };
      return { code: 0, msg: 'success', data: { objType } };
    }
    case 'attach/upload': {
      if (p.token !== token(p.objId)) return { code: '-1', msg: '令牌错误' };
      const batch = db.evalPending[p.objType];
      if (!batch || batch.loginName !== p.loginName) return { code: '-1', msg: '上传批次不存在' };
      if (!req.files.file) return { code: '-1', msg: '没有文件' };
      batch.images.push(req.saveUpload(req.files.file));
      return { code: '0', msg: '上传成功' };
    }
    case 'growth/add': {
      if (p.token !== token(p.stuId)) return { code: '-1', msg: '令牌错误' };
      const batch = db.evalPending[p.tempObjType];
      const stu = student(p.stuId);
      if (!batch || batch.stuId !== p.stuId || batch.loginName !== p.loginName || stu.stuTermId !== p.stuTermId) return { code: '-1', msg: '上传批次不存在' };
      if (!(p.content || '').trim()) return { code: '-1', msg: '请输入内容' };
      const recordId = 'r' + (Math.max(0, ...db.growthRecords.map((r) => parseInt(r.recordId.slice(1), 10))) + 1);
      db.growthRecords.unshift({ recordId, stuId: p.stuId, content: p.content, createTime: now(), images: batch.images, createBy: p.loginName });
      delete db.evalPending[p.tempObjType];
      return { code: '0', msg: '添加成功' };
    }
    default:
      return undefined;
  }
}

module.exports = function (req) {
  const p = req.params;
  if (req.path.toLowerCase() === '/sns/index.php' && p.app === 'mobileapi' && p.mod === 'UserSpace' && p.act === 'getAppList') {
    return req.db.apps.map((a) => ({ app_name: a.app_name, compPKG: a.compPKG, compCLS: a.compCLS,
      download_url: full(req, a.download_url), app_icon: full(req, a.app_icon) }));
  }
  if (req.path.startsWith('/sgees/api/')) return evaluation(req, req.path.slice('/sgees/api/'.length));
  return undefined;
};
