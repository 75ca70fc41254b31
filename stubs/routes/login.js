// Stand-in routes: version check, login and the user's profile (/SNS/index.php?app=api&mod=Version|Login, app=mobileapi&mod=UserSpace).
'use strict';

// The user as the login reply's data carries it: every stored field but the password, with
// position and job title under cyuser.userExt1 and the avatar as a full URL.
function userJson(req, u) {
  const out = {};
  for (const k of Object.keys(u)) if (k !== 'password' && k !== 'position' && k !== 'job_title') out[k] = u[k];
  out.avatar_middle = u.avatar_middle.startsWith('http') ? u.avatar_middle : req.base + u.avatar_middle;
  out.cyuser = { userExt1: { position: u.position, job_title: u.job_title } };
  return out;
}

// doSaveProfile: the request field -> the stored user field it changes.
const PROFILE_FIELDS = { sex: 'sex', space_name: 'space_name', user_position: 'position', user_title: 'job_title', intro: 'intro' };

function saveProfile(req, u) {
  const p = req.params;
  if (p.subject !== undefined && p.grade !== undefined) {
    const subject = req.db.subjects.find((x) => x.code === p.subject);
    const grade = req.db.grades.find((x) => x.code === p.grade);
    if (!subject || !grade) return { status: false };
    u.subject = subject.name;
    u.grade = grade.name;
    return { status: true };
  }
  const key = Object.keys(PROFILE_FIELDS).find((k) => p[k] !== undefined);
  if (!key) return { status: false };
  if (key === 'sex' && p.sex !== '1' && p.sex !== '2') return { status: false };
  u[PROFILE_FIELDS[key]] = p[key];
  return { status: true };
}

function modifyPassword(p, u) {
  if (u.password !== p.oldpassword) return { statusCode: 0, message: '原密码错误' };
  if (!p.password || p.password !== p.repassword) return { statusCode: 0, message: '两次输入的密码不一致' };
  u.password = p.password;
  return { statusCode: 1 };
}

function saveAvatar(req, u) {
  const file = Object.values(req.files)[0];
  if (!file || !file.data.length) return { status: 0, msg: '没有上传文件' };
  u.avatar_middle = req.saveUpload(file);
  return { status: 1, data: { middle: u.avatar_middle } };
}

module.exports = function (req) {
  const p = req.params;
  const db = req.db;
  if (req.path.toLowerCase() !== '/sns/index.php') return undefined;
  if (p.app === 'api' && p.mod === 'Version' && p.act === 'update') {
    const r = db.release;
    return { Url: req.base + '/files/' + r.file, MustUpdate: r.MustUpdate, VersionName: r.VersionName, VersionCode: r.VersionCode };
  }
  if (p.app === 'api' && p.mod === 'Login' && p.act === 'login') {
    const u = db.users.find((x) => x.login === p.account);
    if (!u) return { status: 0, msg: '用户不存在', data: '' };
    if (u.password !== p.password) return { status: 0, msg: '密码错误', data: '' };
    return { status: 200, msg: 'success', data: userJson(req, u) };
  }
  if (p.app === 'mobileapi' && p.mod === 'UserSpace') {
    if (p.act === 'getGradeSubjectList') return { subjects: db.subjects, grades: db.grades };
    const acts = { doSaveProfile: 1, doModifyPassword: 1, doSaveAvatar: 1 };
    if (!acts[p.act]) return undefined;
    const u = db.users.find((x) => x.uid === p.mid);
    if (p.act === 'doSaveProfile') return u ? saveProfile(req, u) : { status: false };
    if (p.act === 'doModifyPassword') return u ? modifyPassword(p, u) : { statusCode: 0, message: '用户不存在' };
    return u ? saveAvatar(req, u) : { status: 0, msg: '用户不存在' };
  }
  return undefined;
};
