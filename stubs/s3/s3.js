'use strict';

// Local replacement for Amazon S3: s3rver over HTTPS on 127.0.0.1, with the app's bucket.
// The Android SDK sends upload bodies aws-chunked (each chunk framed as
// "<hex size>;chunk-signature=<sig>\r\n<data>\r\n"), which s3rver would store as they come;
// the middleware below unframes them first, so the stored bytes and the ETag are the file's.
//
// Usage: node s3.js PORT KEY_FILE CERT_FILE DATA_DIR
// Prints "listening <port>" once it takes requests.

const fs = require('fs');
const { Readable } = require('stream');
const S3rver = require('s3rver');

const BUCKET = 'gotv-media';
const STREAMING = 'STREAMING-AWS4-HMAC-SHA256-PAYLOAD';

const [port, keyFile, certFile, directory] = process.argv.slice(2);

/**
 * Strips the aws-chunked framing from a whole request body.
 */
function decodeChunked(body) {
  const parts = [];
  let at = 0;
  for (;;) {
    const lineEnd = body.indexOf('\r\n', at);
    if (lineEnd < 0) throw new Error('aws-chunked body: chunk header without end');
    const size = parseInt(body.toString('latin1', at, lineEnd).split(';')[0], 16);
    if (isNaN(size)) throw new Error('aws-chunked body: bad chunk size');
    const start = lineEnd + 2;
    if (size === 0) return Buffer.concat(parts);
    parts.push(body.subarray(start, start + size));
    at = start + size + 2;
  }
}

/**
 * Koa middleware: replaces an aws-chunked request body by the plain bytes and fixes its headers.
 */
async function awsChunked(ctx, next) {
  if (ctx.get('x-amz-content-sha256') !== STREAMING) return next();
  const chunks = [];
  for await (const chunk of ctx.req) chunks.push(chunk);
  const data = decodeChunked(Buffer.concat(chunks));

  const headers = ctx.request.req.headers;
  headers['content-length'] = String(data.length);
  delete headers['x-amz-decoded-content-length'];
  const encoding = (headers['content-encoding'] || '')
    .split(',')
    .map(s => s.trim())
    .filter(s => s && s !== 'aws-chunked')
    .join(',');
  if (encoding) headers['content-encoding'] = encoding;
  else delete headers['content-encoding'];

  // s3rver's controllers read the body from ctx.req
  ctx.req = Readable.from([data]);
  return next();
}

const s3 = new S3rver({
  address: '127.0.0.1',
  port: Number(port),
  key: fs.readFileSync(keyFile),
  cert: fs.readFileSync(certFile),
  directory,
  silent: false,
  configureBuckets: [{ name: BUCKET }],
});
// s3rver's router is the last middleware it registers: decode in front of it
s3.middleware.splice(s3.middleware.length - 1, 0, awsChunked);

s3.run().then(
  address => console.log('listening ' + address.port),
  err => {
    console.error(err);
    process.exit(1);
  },
);
