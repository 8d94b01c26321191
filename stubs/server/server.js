'use strict';

// Local replacement for the app's REST server. The app's requests reach it as an HTTP proxy
// (the JVM's http.proxyHost/http.proxyPort), so the request line holds the app's absolute URL;
// only its path and query are read. State is kept in memory, seeded from seed.json at start:
// accounts and tokens, the lists, and the citizens and incidents each worker stores.
//
// Env: PORT (listens on 127.0.0.1:PORT), S3_URL (base URL of the S3 replacement with the
// bucket, e.g. https://127.0.0.1:4569/gotv-media): media keys the app sends are answered as
// URLs of the object there.
// Prints "listening <port>" once it takes requests.

const http = require('http');
const crypto = require('crypto');
const seed = require('./seed.json');

const PORT = Number(process.env.PORT || 8956);
const S3_URL = (process.env.S3_URL || '').replace(/\/+$/, '');

const accounts = seed.accounts.map((a) => Object.assign({}, a));
const citizens = [];
const incidents = [];
/* access token -> account */
const tokens = new Map();

/* seeded lists by _id, and each sub-category with its parent category */
const byId = (list) => new Map(list.map((o) => [o._id, o]));
const regions = byId(seed.regions);
const constituencies = byId(seed.constituencies);
const electoralAreas = byId(seed.electoral_areas);
const branches = byId(seed.branches);
const advocations = byId(seed.advocations);
const subCategories = new Map();
seed.categories.forEach((c) => c.sub_category_id.forEach((s) =>
  subCategories.set(s._id, { _id: s._id, name: s.name, category_id: { _id: c._id, name: c.name } })));

class HttpError extends Error {
  constructor(code, message) {
    super(message);
    this.code = code;
  }
}

const newId = () => crypto.randomBytes(12).toString('hex');
const str = (v) => (v === undefined || v === null ? '' : String(v).trim());

/* {_id, name} of a seeded place, or null */
function ref(map, id) {
  const o = map.get(str(id));
  return o ? { _id: o._id, name: o.name } : null;
}

function branchRef(id) {
  const b = branches.get(str(id));
  return b ? { _id: b._id, name: b.name, branch_code: b.branch_code } : null;
}

/* the URL of a stored object in the S3 replacement; full URLs and empty values stay */
function mediaUrl(key) {
  key = str(key);
  if (!key || /^https?:\/\//i.test(key)) return key;
  return S3_URL + '/' + key.replace(/^\/+/, '').split('/').map(encodeURIComponent).join('/');
}

/* the id of a seeded object, or a 400 naming the field */
function known(map, id, field) {
  if (!map.has(str(id))) throw new HttpError(400, 'Unknown ' + field);
  return str(id);
}

function required(body, fields) {
  fields.forEach((f) => {
    if (!str(body[f])) throw new HttpError(400, f + ' is required');
  });
}

function ok(message, response) {
  const out = { status: 200, message: message };
  if (response !== undefined) out.response = response;
  return out;
}

/* the request's access token: "Bearer <token>" or the bare token */
function tokenOf(req) {
  return str(req.headers.authorization).replace(/^Bearer\s+/i, '');
}

/* the worker the request's access token belongs to */
function worker(req) {
  const account = tokens.get(tokenOf(req));
  if (!account) throw new HttpError(401, 'Unauthorized: please log in again');
  return account;
}

/* a page of a list: {docs, total, page, limit, pages}; page counts from 1 */
function paged(list, query) {
  const limit = Math.max(1, parseInt(query.get('limit'), 10) || 20);
  const page = Math.max(1, parseInt(query.get('page'), 10) || 1);
  return {
    docs: list.slice((page - 1) * limit, page * limit), total: list.length, page: page, limit: limit,
    pages: Math.ceil(list.length / limit),
  };
}

/* ---- accounts ---- */

function userJson(a) {
  return {
    _id: a._id, name: a.name, username: a.username, contact: a.contact, image: mediaUrl(a.image),
    isApproved: a.isApproved, first_login: a.first_login,
    region_id: ref(regions, a.region_id), constituency_id: ref(constituencies, a.constituency_id),
    electoral_area_id: ref(electoralAreas, a.electoral_area_id), branch_name_id: branchRef(a.branch_name_id),
  };
}

function login(body) {
  if (str(body.grant_type) !== 'password') throw new HttpError(400, 'Unsupported grant_type');
  const account = accounts.find((a) => a.username === str(body.username));
  if (!account || account.password !== str(body.password)) {
    throw new HttpError(401, 'Invalid user name or password');
  }
  const accessToken = crypto.randomBytes(24).toString('hex');
  tokens.set(accessToken, account);
  return {
    accessToken: accessToken, refreshToken: crypto.randomBytes(24).toString('hex'), token_type: 'Bearer',
    user: userJson(account),
  };
}

function resetPassword(req, body) {
  const account = worker(req);
  required(body, ['password']);
  account.password = str(body.password);
  account.first_login = false;
  return ok('Password updated successfully');
}

function logout(req) {
  worker(req);
  tokens.delete(tokenOf(req));
  return ok('Logged out successfully');
}

function signUp(body) {
  required(body, ['name', 'username', 'contact', 'password']);
  if (accounts.some((a) => a.username === str(body.username))) {
    throw new HttpError(409, 'User name already taken');
  }
  const account = {
    _id: newId(), name: str(body.name), username: str(body.username), contact: str(body.contact),
    password: str(body.password), image: '', isApproved: false, first_login: false,
    region_id: known(regions, body.region_id, 'region_id'),
    constituency_id: known(constituencies, body.constituency_id, 'constituency_id'),
    electoral_area_id: known(electoralAreas, body.electoral_area_id, 'electoral_area_id'),
    branch_name_id: known(branches, body.branch_name_id, 'branch_name_id'),
  };
  accounts.push(account);
  return ok('Registered successfully', userJson(account));
}

/* ---- citizens ---- */

/* a citizen with its places populated; referrals one level deep */
function citizenJson(c, depth) {
  const out = {
    _id: c._id, name: c.name, gender: c.gender, DOB: c.DOB, occupation: c.occupation, contact: c.contact,
    address: c.address, voter_id: c.voter_id, image: mediaUrl(c.image), status: c.status,
    advocation: advocations.get(c.advocation) || null, position_status: c.position_status,
    region: ref(regions, c.region), electoral_area: ref(electoralAreas, c.electoral_area),
    constituency: ref(constituencies, c.constituency), branchName: branchRef(c.branchName), branch_code: c.branch_code,
    branch_varification: c.branch_varification, voter_id_varification: c.voter_id_varification,
    citizen_branch_varification: c.citizen_branch_varification, createdAt: c.createdAt, updatedAt: c.updatedAt,
  };
  const other = (id) => citizens.find((o) => o._id === id);
  out.referred_by = c.referred_by && depth > 0 ? citizenJson(other(c.referred_by), 0) : c.referred_by;
  out.referred_to = depth > 0 ? c.referred_to.map((id) => citizenJson(other(id), 0)) : c.referred_to.slice();
  return out;
}

function myCitizen(account, id) {
  const c = citizens.find((o) => o._id === str(id) && o.worker === account._id);
  if (!c) throw new HttpError(404, 'Citizen not found');
  return c;
}

function addCitizen(req, body) {
  const account = worker(req);
  required(body, ['name', 'voter_id', 'position_status']);
  const referrer = str(body.referred_by)
    ? citizens.find((o) => o._id === str(body.referred_by) && o.worker === account._id) : null;
  if (str(body.referred_by) && !referrer) throw new HttpError(400, 'Unknown referred_by');
  const branchName = known(branches, body.branchName, 'branchName');
  const now = new Date().toISOString();
  const c = {
    _id: newId(), worker: account._id, name: str(body.name), gender: str(body.gender), DOB: str(body.DOB),
    occupation: str(body.occupation), contact: str(body.contact), address: str(body.address),
    voter_id: str(body.voter_id), image: str(body.image), status: 1,
    advocation: known(advocations, body.advocation, 'advocation'), position_status: str(body.position_status),
    region: known(regions, body.region, 'region'),
    electoral_area: known(electoralAreas, body.electoral_area, 'electoral_area'),
    constituency: known(constituencies, body.constituency, 'constituency'),
    branchName: branchName, branch_code: str(body.branch_code),
    referred_by: referrer ? referrer._id : null, referred_to: [],
    // the checks the flags stand for: the worker's own branch, a registered voter id, and
    // the branch code given matching the branch
    branch_varification: branchName === account.branch_name_id,
    voter_id_varification: seed.voters.some((v) => v.voter_id === str(body.voter_id)),
    citizen_branch_varification: branches.get(branchName).branch_code === str(body.branch_code),
    createdAt: now, updatedAt: now,
  };
  citizens.push(c);
  if (referrer) {
    referrer.referred_to.push(c._id);
    referrer.updatedAt = now;
  }
  return ok('Citizen added successfully', citizenJson(c, 1));
}

function setCitizenStatus(req, query, body) {
  const c = myCitizen(worker(req), query.get('citizenId'));
  const status = Number(body.status);
  if (status !== 1 && status !== 2) throw new HttpError(400, 'status must be 1 (Stand By) or 2 (Voted)');
  c.status = status;
  c.updatedAt = new Date().toISOString();
  return ok(status === 1 ? 'Citizen marked Stand By' : 'Citizen marked Voted', citizenJson(c, 1));
}

/* ---- incidents ---- */

function incidentJson(i) {
  const media = { image: mediaUrl(i.media.image) };
  if (i.media.video) media.video = mediaUrl(i.media.video);
  return {
    _id: i._id, headline: i.headline, description: i.description,
    categories_id: i.categories_id.map((id) => subCategories.get(id)),
    region: ref(regions, i.region), electoral_area: ref(electoralAreas, i.electoral_area),
    constituency: ref(constituencies, i.constituency), branch: branchRef(i.branch), media: media,
    createdAt: i.createdAt, updatedAt: i.updatedAt,
  };
}

function addIncident(req, body) {
  const account = worker(req);
  required(body, ['headline', 'description']);
  const categories = Array.isArray(body.categories_id) ? body.categories_id.map(str) : [];
  if (!categories.length) throw new HttpError(400, 'categories_id is required');
  categories.forEach((id) => known(subCategories, id, 'categories_id'));
  const media = body.media || {};
  if (!str(media.image)) throw new HttpError(400, 'media.image is required');
  const now = new Date().toISOString();
  const i = {
    _id: newId(), worker: account._id, headline: str(body.headline), description: str(body.description),
    categories_id: categories, region: known(regions, body.region, 'region'),
    electoral_area: known(electoralAreas, body.electoral_area, 'electoral_area'),
    constituency: known(constituencies, body.constituency, 'constituency'),
    branch: known(branches, body.branch, 'branch'),
    media: { image: str(media.image), video: str(media.video) }, createdAt: now, updatedAt: now,
  };
  incidents.push(i);
  return ok('Incident added successfully', incidentJson(i));
}

function myIncidents(req, query) {
  const account = worker(req);
  const mine = incidents.filter((i) => i.worker === account._id).reverse().map(incidentJson);
  return ok('Incidents', paged(mine, query));
}

function oneIncident(req, id) {
  const account = worker(req);
  const i = incidents.find((o) => o._id === id && o.worker === account._id);
  if (!i) throw new HttpError(404, 'Incident not found');
  return ok('Incident', incidentJson(i));
}

/* ---- lists ---- */

function voters(query) {
  const search = str(query.get('search')).toLowerCase();
  const found = seed.voters.filter((v) => !search
    || v.name.toLowerCase().includes(search) || v.voter_id.toLowerCase().includes(search));
  return ok(found.length ? 'Voters' : 'No voter found', paged(found, query));
}

/* ---- routing ---- */

function route(req, path, query, body) {
  const m = req.method;
  if (m === 'POST' && path === 'login') return login(body);
  if (m === 'POST' && path === 'reset-password') return resetPassword(req, body);
  if (m === 'PUT' && path === 'users/logout') return logout(req);
  if (m === 'POST' && path === 'members') return signUp(body);
  if (m === 'GET' && path === 'regions') return ok('Regions', seed.regions);
  if (m === 'GET' && path === 'constituencies') return ok('Constituencies', seed.constituencies);
  if (m === 'GET' && path === 'electoral-area') return ok('Electoral areas', seed.electoral_areas);
  if (m === 'GET' && path === 'branch-names') return ok('Branch names', seed.branches);
  if (m === 'GET' && path === 'voters') return voters(query);
  if (m === 'GET' && path === 'advocations') return ok('Advocations', seed.advocations);
  if (m === 'GET' && path === 'categories') return ok('Categories', seed.categories);
  if (m === 'GET' && path === 'citizens') {
    const account = worker(req);
    return ok('Citizens', citizens.filter((c) => c.worker === account._id).map((c) => citizenJson(c, 1)));
  }
  if (m === 'POST' && path === 'citizens') return addCitizen(req, body);
  if (m === 'PUT' && path === 'citizens') return setCitizenStatus(req, query, body);
  if (m === 'GET' && path === 'incidents') return myIncidents(req, query);
  if (m === 'POST' && path === 'incidents') return addIncident(req, body);
  if (m === 'GET' && path.startsWith('incidents/')) return oneIncident(req, path.slice('incidents/'.length));
  throw new HttpError(404, 'No route ' + m + ' /' + path);
}

/* JSON bodies, and form bodies (the app's POST_METHOD) as an object of fields */
function parseBody(req, text) {
  if (!text.trim()) return {};
  if (/json/i.test(req.headers['content-type'] || '') || /^\s*[{[]/.test(text)) {
    try {
      return JSON.parse(text);
    } catch (e) {
      throw new HttpError(400, 'Malformed JSON body');
    }
  }
  return Object.fromEntries(new URLSearchParams(text));
}

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    // an absolute URL (proxy form) or a plain path
    const url = new URL(req.url, 'http://localhost');
    const path = decodeURIComponent(url.pathname).replace(/^\/+|\/+$/g, '');
    let code = 200;
    let out;
    try {
      out = route(req, path, url.searchParams, parseBody(req, Buffer.concat(chunks).toString('utf8')));
    } catch (e) {
      code = e instanceof HttpError ? e.code : 500;
      out = { message: e instanceof HttpError ? e.message : 'Server error: ' + e.message };
    }
    const text = JSON.stringify(out);
    res.writeHead(code, { 'Content-Type': 'application/json; charset=utf-8', 'Content-Length': Buffer.byteLength(text) });
    res.end(text);
    console.log(req.method + ' /' + path + ' ' + code);
  });
});

server.listen(PORT, '127.0.0.1', () => console.log('listening ' + server.address().port));
