// Stand-in routes: login and the user's profile (/SNS/index.php?app=api&mod=Login, app=mobileapi&mod=UserSpace).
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

module.exports = function (req) {
  const p = req.params;
  if (req.path.toLowerCase() !== '/sns/index.php') return undefined;
  if (p.app === 'api' && p.mod === 'Login' && p.act === 'login') {
    const u = req.db.users.find((x) => x.login === p.account);
    if (!u) return { status: 0, msg: '用户不存在', data: '' };
    if (u.password !== p.password) return { status: 0, msg: '密码错误', data: '' };
    return { status: 200, msg: 'success', data: userJson(req, u) };
  }
  return undefined;
};
module.exports.userJson = userJson;
