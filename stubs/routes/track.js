// Stand-in routes: the supervision statistics (/track/index.php?m=Home&c=Space|Home|ResourceRadar&a=...), computed from stubs/data/track.json.
'use strict';

// yyyyMMdd of the day `ago` days before today (local time, as the app formats its windows).
function day(ago) {
  const d = new Date();
  d.setDate(d.getDate() - ago);
  return String(d.getFullYear()) + String(d.getMonth() + 1).padStart(2, '0') + String(d.getDate()).padStart(2, '0');
}

// Sums `value(r)` per `key(r)` over the records, largest first; keys listed in `keys` start at 0.
function rank(records, key, value, keys) {
  const sums = new Map((keys || []).map((k) => [k, 0]));
  for (const r of records) sums.set(key(r), (sums.get(key(r)) || 0) + value(r));
  return [...sums.entries()].sort((a, b) => b[1] - a[1]);
}

module.exports = function (req) {
  const p = req.params;
  if (req.path.toLowerCase() !== '/track/index.php' || p.m !== 'Home') return undefined;
  const t = req.db.track;
  const from = p.timeStart || '00000000';
  const to = p.timeEnd || '99999999';
  const inWindow = (r) => day(r.ago) >= from && day(r.ago) <= to;
  const pct = (n, of) => (of ? Math.round((n * 1000) / of) / 10 : 0);

  // 空间建设率: per city, the share of its teachers with a space, and with a space active in the last 30 days.
  if (p.c === 'Space' && p.a === 'getTeacher') {
    const of = (c) => t.spaces.filter((s) => s.city === c);
    return {
      cat: t.cities,
      data: t.cities.map((c) => pct(of(c).length, t.teachers[c])),
      online: t.cities.map((c) => pct(of(c).filter((s) => s.active < 30).length, t.teachers[c])),
    };
  }

  // 设备使用: the province's figures for the window.
  if (p.c === 'Home' && p.a === 'getpreview') {
    const devices = t.devices.filter(() => p.province === t.province);
    const uses = t.deviceUses.filter((u) => inWindow(u) && devices.some((d) => d.id === u.device));
    const online = new Set(uses.map((u) => u.device)).size;
    const minutes = uses.reduce((s, u) => s + u.minutes, 0);
    return {
      deviceOnlineCount: online,
      teachUseTimes: uses.length,
      teachUseRate: Math.round(devices.length ? (online * 100) / devices.length : 0) + '%',
      avgTotalTimeData: (online ? minutes / online / 60 : 0).toFixed(1) + '小时',
      resourceUseDownload: devices.length ? t.downloads.filter(inWindow).reduce((s, d) => s + d.count, 0) : 0,
    };
  }

  if (p.c !== 'ResourceRadar') return undefined;
  const contributions = rank(t.contributions.filter(inWindow), (r) => r.city, (r) => r.count, t.cities);
  const downloads = rank(t.downloads.filter(inWindow), (r) => r.city, (r) => r.count, t.cities);

  // 热门资源top榜: cities by contributions, cities by spaces opened, subjects by downloads, device types by uses.
  if (p.a === 'topList') {
    const opened = rank(t.spaces.filter((s) => day(s.opened) >= from && day(s.opened) <= to), (s) => s.city, () => 1);
    const subjects = rank(t.downloads.filter(inWindow), (r) => r.subject, (r) => r.count);
    const type = (u) => t.devices.find((d) => d.id === u.device).type;
    const types = rank(t.deviceUses.filter(inWindow), type, () => 1);
    return {
      zygx: contributions.filter((e) => e[1] > 0).map((e) => ({ city: e[0] })),
      kjks: opened.map((e) => e[0]),
      zysy: subjects.map((e) => ({ subject: e[0] })),
      sbsy: types.map((e) => ({ type: e[0] })),
    };
  }
  // 资源贡献量排行榜 and 各地区资源下载量: every city, largest first.
  if (p.a === 'getUGCCityData') return { cat: contributions.map((e) => e[0]), data: contributions.map((e) => e[1]) };
  if (p.a === 'getDownCountInArea') return { cat: downloads.map((e) => e[0]), data: downloads.map((e) => e[1]) };
  return undefined;
};
