// Stand-in for the education cloud's servers, which cannot be had: a small Node program with no
// dependencies that listens on port 80 of the address stubs/hosts maps every host name the app calls to.
// Records start from stubs/data/*.json (merged into one object); each file in stubs/routes/ answers
// the paths of one part of the app, reading and changing those records in memory.
// Files in stubs/files/ are served under /files/; uploads are kept in stubs/files/up/.
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const here = __dirname;
const db = {};
for (const f of fs.readdirSync(path.join(here, 'data')).sort()) {
  if (f.endsWith('.json')) Object.assign(db, JSON.parse(fs.readFileSync(path.join(here, 'data', f), 'utf8')));
}
const routes = fs.readdirSync(path.join(here, 'routes')).sort()
  .filter((f) => f.endsWith('.js')).map((f) => require(path.join(here, 'routes', f)));

const TYPES = { '.png': 'image/png', '.jpg': 'image/jpeg', '.gif': 'image/gif', '.apk': 'application/vnd.android.package-archive' };

// Splits a multipart body into fields (into params) and files ({name: {filename, type, data}}).
function parseMultipart(body, boundary, params, files) {
  const sep = Buffer.from('--' + boundary);
  let pos = body.indexOf(sep);
  while (pos >= 0) {
    const start = pos + sep.length + 2;
    const next = body.indexOf(sep, start);
    if (next < 0) break;
    const part = body.slice(start, next - 2);
    const headEnd = part.indexOf('\r\n\r\n');
    const head = part.slice(0, headEnd).toString('utf8');
    const data = part.slice(headEnd + 4);
    const name = (/name="([^"]*)"/.exec(head) || [])[1];
    const filename = (/filename="([^"]*)"/.exec(head) || [])[1];
    if (name !== undefined) {
      if (filename !== undefined) files[name] = { filename, type: (/Content-Type: *(\S+)/i.exec(head) || [])[1], data };
      else params[name] = data.toString('utf8');
    }
    pos = next;
  }
}

// Saves an uploaded file under stubs/files/up/ and gives back the URL it is served from.
function saveUpload(req, file) {
  const dir = path.join(here, 'files', 'up');
  fs.mkdirSync(dir, { recursive: true });
  const name = Date.now() + '_' + Math.floor(Math.random() * 1e6) + path.extname(file.filename || '.jpg');
  fs.writeFileSync(path.join(dir, name), file.data);
  return req.base + '/files/up/' + name;
}

const server = http.createServer((request, response) => {
  const chunks = [];
  request.on('data', (c) => chunks.push(c));
  request.on('end', () => {
    const body = Buffer.concat(chunks);
    const u = new URL(request.url, 'http://' + (request.headers.host || 'localhost'));
    const params = {};
    const files = {};
    u.searchParams.forEach((v, k) => { params[k] = v; });
    const type = request.headers['content-type'] || '';
    if (type.startsWith('multipart/')) parseMultipart(body, /boundary=("?)([^";]+)\1/.exec(type)[2], params, files);
    else if (body.length) new URLSearchParams(body.toString('utf8')).forEach((v, k) => { params[k] = v; });
    const req = { method: request.method, path: u.pathname, host: u.host, base: 'http://' + u.host, params, files,
      headers: request.headers, body, db, saveUpload: (f) => saveUpload(req, f) };
    let reply;
    try {
      for (const route of routes) {
        reply = route(req);
        if (reply !== undefined) break;
      }
    } catch (e) {
      console.error(e);
      response.writeHead(500);
      response.end(String(e));
      return;
    }
    if (reply === undefined && u.pathname.startsWith('/files/')) {
      const file = path.join(here, 'files', path.normalize(decodeURIComponent(u.pathname.slice(7))).replace(/^(\.\.[/\\])+/, ''));
      if (fs.existsSync(file) && fs.statSync(file).isFile()) {
        const data = fs.readFileSync(file);
        response.writeHead(200, { 'Content-Type': TYPES[path.extname(file)] || 'application/octet-stream', 'Content-Length': data.length });
        response.end(data);
        return;
      }
    }
    if (reply === undefined) {
      response.writeHead(404, { 'Content-Type': 'text/plain' });
      response.end('not found: ' + request.url);
      return;
    }
    const text = Buffer.isBuffer(reply) ? reply : Buffer.from(typeof reply === 'string' ? reply : JSON.stringify(reply), 'utf8');
    response.writeHead(200, { 'Content-Type': typeof reply === 'string' || Buffer.isBuffer(reply) ? 'text/html; charset=utf-8' : 'application/json; charset=utf-8',
      'Content-Length': text.length });
    response.end(text);
  });
});

server.on('error', (e) => {
  // Another copy already answers on port 80 (a second Maven run): that one serves.
  if (e.code === 'EADDRINUSE') { console.log('stand-in server: port 80 already in use'); process.exit(0); }
  throw e;
});
// It listens on the address that stubs/hosts gives the app's host names.
const address = fs.readFileSync(path.join(here, 'hosts'), 'utf8').split('\n').find((l) => /^\d/.test(l)).split(/\s+/)[0];
server.listen(80, address, () => console.log('stand-in server listening on ' + address));
