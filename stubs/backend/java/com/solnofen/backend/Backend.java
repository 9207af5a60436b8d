package com.solnofen.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 替身后端：应用的 HTTP 后端在这里拿不到，这是它的一个小而能用的替代，只在本机（127.0.0.1）监听，
 * 应用的主机名经 hosts 文件（stubs/hosts）指到这里。它提供：
 * <ul>
 * <li>POST /adapter/api/requestEncrypt（新接口）和 /xiaomianao/requestEncrypt（旧接口）：表单字段 body
 * 是 util/ToolsAesCrypt 加密的 JSON（AES/ECB/PKCS5Padding，Base64），按 method_requestType（新）或
 * 数字 method（旧）分给各部分（Api）登记的接口，明文 JSON 应答 {errorCode, message, value} 或
 * {errorcode, message, entity}；</li>
 * <li>GET /files/...：stubs/backend/files/ 下的文件和七牛上传的文件（/files/uploads/key），
 * GET /wechat/pages/tips/...：协议页面（files/tips/）；</li>
 * <li>POST /（upload.qiniu.com）：七牛表单上传，验证 commonQuery_uploadToken / 902 发的凭证。</li>
 * </ul>
 * 端口默认 80，系统属性 solnofen.backend.port 可改；数据目录默认 stubs/backend，solnofen.backend.dir 可改。
 */
public class Backend {

	/** 各部分的接口；新的部分把自己的类加在这里 */
	private static final Api[] APIS = { new CoreApi(), new CommunityApi(), new AskApi(), new DiagnoseApi(), new FoundApi(),
			new HealthApi(), new PrescriptApi(), new NewsApi(), new SearchApi(), new PersonalApi() };

	/** 与应用 HttpInterface / Http 加密请求体所用的密钥相同 */
	private static final String AES_KEY = "AES_KEY_PLACEHOLDER";
	/** 签七牛上传凭证的密钥（凭证只由这个替身发，也只由它验） */
	private static final byte[] UPLOAD_SECRET = "solnofen-backend-upload".getBytes(StandardCharsets.UTF_8);
	private static final String BUCKET = "solnofen";

	private static Backend running;

	private final Map<String, Api.Handler> newApi = new HashMap<String, Api.Handler>();
	private final Map<String, Api.Handler> oldApi = new HashMap<String, Api.Handler>();
	private final Store store;
	private final File files;
	private Thread server;

	private Backend(File dir) throws IOException {
		store = new Store(new File(dir, "seed"));
		files = new File(dir, "files");
		for (Api api : APIS) {
			api.register(this);
		}
	}

	/**
	 * 启动替身（已在运行时什么也不做），返回时端口上已有替身在监听；它的线程都是守护线程，不拦 JVM 退出。
	 * 同一 JVM 里可调用多次；端口已被占用时（Robolectric 给每个沙箱一个类加载器，别的类加载器已启动了它）
	 * 当作已在运行：这时返回的对象不服务，数据在先启动的那个里，所以测试只经由 HTTP（应用自己的调用）用替身。
	 */
	public static synchronized Backend start() {
		if (running != null) return running;
		try {
			Backend backend = new Backend(new File(System.getProperty("solnofen.backend.dir", "stubs/backend")));
			int port = Integer.getInteger("solnofen.backend.port", 80);
			try {
				final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
				backend.server = daemon(() -> {
					while (!server.isClosed()) {
						try {
							final Socket socket = server.accept();
							daemon(() -> backend.connection(socket));
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
			} catch (BindException e) {
				System.out.println("backend: port " + port + " is in use, taken as already running");
			}
			running = backend;
			return backend;
		} catch (IOException e) {
			throw new IllegalStateException("backend cannot start", e);
		}
	}

	private static Thread daemon(Runnable run) {
		Thread thread = new Thread(run, "backend");
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** 这个对象自己在监听（而不是别处已启动的替身） */
	public boolean serving() {
		return server != null;
	}

	/** 启动命令：一直运行到进程被结束 */
	public static void main(String[] args) throws InterruptedException {
		Backend backend = start();
		if (!backend.serving()) {
			System.exit(1);
		}
		System.out.println("backend: listening on 127.0.0.1:" + Integer.getInteger("solnofen.backend.port", 80));
		backend.server.join();
	}

	/** 登记新接口，name 为 method_requestType，如 login_loginWithPush */
	public void onNew(String name, Api.Handler handler) {
		newApi.put(name, handler);
	}

	/** 登记旧接口，code 为数字命令号，如 "115" */
	public void onOld(String code, Api.Handler handler) {
		oldApi.put(code, handler);
	}

	/** 一个连接上的一个请求（应答后关闭连接） */
	private void connection(Socket socket) {
		try (Socket s = socket) {
			s.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			String[] line = readLine(in).split(" ");
			Exchange ex = new Exchange();
			for (String header; !(header = readLine(in)).isEmpty(); ) {
				int colon = header.indexOf(':');
				if (colon > 0) {
					ex.headers.put(header.substring(0, colon).trim().toLowerCase(Locale.ROOT), header.substring(colon + 1).trim());
				}
			}
			if ("100-continue".equalsIgnoreCase(ex.headers.get("expect"))) {
				out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
			ex.body = new byte[Integer.parseInt(ex.headers.containsKey("content-length") ? ex.headers.get("content-length") : "0")];
			new DataInputStream(in).readFully(ex.body);
			try {
				serve(ex, line[0], new URI(line[1]).getPath());
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			}
			StringBuilder head = new StringBuilder("HTTP/1.1 " + ex.status + (ex.status == 200 ? " OK" : " Error") + "\r\n");
			for (Map.Entry<String, String> header : ex.replyHeaders.entrySet()) {
				head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
			}
			head.append("Content-Length: ").append(ex.reply.length).append("\r\nConnection: close\r\n\r\n");
			out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
			out.write(ex.reply);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int c; (c = in.read()) != '\n'; ) {
			if (c < 0) throw new EOFException();
			if (c != '\r') line.write(c);
		}
		return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
	}

	/** 一个请求（头的键为小写）和它的应答（头按原样大小写写出：七牛 SDK 认的是 X-Reqid） */
	private static class Exchange {
		final Map<String, String> headers = new HashMap<String, String>();
		byte[] body;
		int status;
		final Map<String, String> replyHeaders = new LinkedHashMap<String, String>();
		byte[] reply;
	}

	private void serve(Exchange ex, String method, String path) throws IOException {
		boolean post = "POST".equals(method);
		if (post && path.equals("/adapter/api/requestEncrypt")) {
			api(ex, true);
		} else if (post && path.equals("/xiaomianao/requestEncrypt")) {
			api(ex, false);
		} else if (post && path.equals("/")) {
			upload(ex);
		} else if (path.startsWith("/files/")) {
			file(ex, path.substring("/files/".length()));
		} else if (path.startsWith("/wechat/pages/tips/")) {
			file(ex, "tips/" + path.substring("/wechat/pages/tips/".length()));
		} else {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	/** 加密的接口请求：解密、分发、明文应答 */
	private void api(Exchange ex, boolean isNew) {
		int status = 200;
		int code = 0;
		String message = "";
		Object value = null;
		String name = "?";
		try {
			JSONObject json = JSON.parseObject(decrypt(form(ex.body).get("body")));
			name = isNew ? json.getString("method") + "_" + json.getString("requestType") : json.getString("method");
			Api.Handler handler = (isNew ? newApi : oldApi).get(name);
			if (handler == null) {
				throw new ApiError(404, "未知的接口：" + name);
			}
			Request request = new Request(json.getJSONObject("params"), json.getString("token"),
					json.getString(isNew ? "clientVersion" : "version"), store);
			synchronized (store) {
				value = handler.handle(request);
			}
		} catch (ApiError e) {
			code = e.code;
			message = e.getMessage();
		} catch (Exception e) {
			e.printStackTrace();
			status = e instanceof RuntimeException ? 500 : 400;
			code = status;
			message = "请求无法处理：" + e;
		}
		System.out.println("backend: " + name + " -> " + code);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put(isNew ? "errorCode" : "errorcode", code);
		reply.put("message", message);
		reply.put(isNew ? "value" : "entity", value);
		send(ex, status, "application/json; charset=utf-8",
				JSON.toJSONString(reply, SerializerFeature.WriteMapNullValue).getBytes(StandardCharsets.UTF_8));
	}

	/** 解开 ToolsAesCrypt.Encrypt：密钥为 UTF-8 字节补零或截断到 16 字节，密文 Base64（可有换行） */
	static String decrypt(String body) throws Exception {
		if (body == null) throw new IllegalArgumentException("no body field");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Arrays.copyOf(AES_KEY.getBytes(StandardCharsets.UTF_8), 16), "AES"));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(body)), StandardCharsets.UTF_8);
	}

	private static Map<String, String> form(byte[] body) throws IOException {
		Map<String, String> fields = new HashMap<String, String>();
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return fields;
	}

	/** GET 一个文件：七牛上传的，或 files/ 下的 */
	private void file(Exchange ex, String name) throws IOException {
		byte[] body = name.startsWith("uploads/") ? store.uploads.get(name.substring("uploads/".length())) : null;
		File file = new File(files, name);
		if (body == null && !name.contains("..") && file.isFile()) {
			body = Files.readAllBytes(file.toPath());
		}
		if (body == null) {
			send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
		} else if (name.endsWith(".html")) {
			send(ex, 200, "text/html; charset=utf-8", body);
		} else {
			send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", body);
		}
	}

	/** 七牛上传凭证：访问键:签名:URL 安全 Base64 的上传策略 {scope, deadline}，scope 为 空间:key */
	public static String uploadToken(String key) {
		JSONObject policy = new JSONObject();
		policy.put("scope", key == null ? BUCKET : BUCKET + ":" + key);
		policy.put("deadline", System.currentTimeMillis() / 1000 + 3600);
		String encoded = Base64.getUrlEncoder().encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
		return BUCKET + ":" + sign(encoded) + ":" + encoded;
	}

	private static String sign(String data) {
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(UPLOAD_SECRET, "HmacSHA1"));
			return Base64.getUrlEncoder().encodeToString(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** 七牛表单上传（multipart：token、key、file…）：验凭证，存文件，应答 {key, hash} 和 X-Reqid 头 */
	private void upload(Exchange ex) {
		ex.replyHeaders.put("X-Reqid", store.randomHex(8));
		Map<String, byte[]> parts = multipart(ex.headers.get("content-type"), ex.body);
		String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
		String key = parts.containsKey("key") ? new String(parts.get("key"), StandardCharsets.UTF_8) : null;
		byte[] data = parts.get("file");
		String[] t = token.split(":");
		JSONObject policy = null;
		// The first part of the token is never checked; only the signature made with this stub's
		// own secret and the deadline count. Qiniu instead uses that first part as the access key
		// to look up the secret it verifies with.
		if (t.length == 3 && t[1].equals(sign(t[2]))) {
			policy = JSON.parseObject(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8));
		}
		String error = null;
		if (policy == null || policy.getLongValue("deadline") < System.currentTimeMillis() / 1000) {
			error = "invalid upload token";
		} else if (data == null) {
			error = "file is missing";
		} else if (policy.getString("scope").startsWith(BUCKET + ":") && !policy.getString("scope").equals(BUCKET + ":" + key)) {
			error = "key doesn't match with scope";
		}
		if (error != null) {
			send(ex, error.startsWith("file") ? 400 : 401, "application/json", JSON.toJSONString(
					Collections.singletonMap("error", error)).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String hash;
		try {
			// The hash is the URL-safe Base64 of the plain SHA-1 of the data. Qiniu's own hash
			// (its etag) puts a 0x16 byte before the SHA-1 for files of up to 4 MB and hashes 4 MB
			// blocks for larger ones, so it differs from this stub's value, which is also the key
			// when none is given.
			hash = Base64.getUrlEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(data));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		if (key == null) key = hash;
		store.uploads.put(key, data);
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("key", key);
		reply.put("hash", hash);
		send(ex, 200, "application/json", JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8));
	}

	/** multipart/form-data 的各部分：name → 内容 */
	private static Map<String, byte[]> multipart(String contentType, byte[] body) {
		Map<String, byte[]> parts = new HashMap<String, byte[]>();
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(contentType));
		if (!b.find()) return parts;
		// ISO-8859-1 一字节一字符，切分后原样还原成字节
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(b.group(1)))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
			if (name.find() && part.endsWith("\r\n")) {
				parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		return parts;
	}

	private static void send(Exchange ex, int status, String type, byte[] body) {
		ex.status = status;
		ex.replyHeaders.put("Content-Type", type);
		ex.reply = body;
	}
}
