/*
 * Runs HttpDataTask, HttpDownloadTask and HttpUploadTask against an in-process JDK HttpServer on
 * loopback, with this class acting as the callback and delegate for all three. serve runs on
 * server threads and records what arrived: each path and Range header in seen, and the last body
 * in body. The callbacks record into done, resp, err and progress, and each test polls with
 * TestApp.await until done grows before it asserts. Further tests cover the HttpSession queue
 * order, cancellation and HttpLog's daily file.
 */
package com.pelvotia.lib;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.mivevo.npc.TestApp;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.LockSupport;

/** Data, download and upload tasks against a loopback server; the session queue and its log. */
@RunWith(RobolectricTestRunner.class)
public class HttpTaskTest implements HttpDataTask.Callback, HttpDownloadTask.Delegate, HttpUploadTask.Delegate {
	/**
	 * Fixed seed 7 gives the same 100000 bytes on every run, so partial files built from a prefix
	 * match what /file serves.
	 */
	private static final byte[] FILE = new byte[100000];
	static {
		new Random(7).nextBytes(FILE);
	}

	private Activity activity;
	private HttpServer server;
	private String host;
	/**
	 * Written from the server's executor threads, so a concurrent list is used here and body is
	 * volatile; body holds only the latest request's bytes, which the upload test reads.
	 */
	private final List<String> seen = new CopyOnWriteArrayList<String>();
	private volatile byte[] body;
	// What reached the callbacks, on the main thread.
	private final List<String> done = new ArrayList<String>();
	/**
	 * resp and err come from the latest completion callback only; progress keeps the latest
	 * "cur/total" report.
	 */
	private HttpResponse resp;
	private HttpError err;
	private String progress;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		LibMain.init(null, activity);
		// Port 0 lets the system pick a free port, which the host string then carries.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A cached pool serves requests in parallel, which the session test relies on to tell
		// queued execution from parallel execution.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::serve);
		server.start();
		host = "127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/** Echoes "METHOD /path body" (404 for /missing); /file serves FILE from the Range offset (206), /whole ignores Range. */
	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String range = ex.getRequestHeaders().getFirst("Range");
		body = ex.getRequestBody().readAllBytes();
		// An entry is the path alone, or "path Range" when a Range header was sent, e.g. "/file
		// bytes=30000-".
		seen.add(range == null ? path : path + " " + range);
		// The echo is trimmed, so a GET with an empty body gives "GET /a" with no trailing space.
		byte[] out = (ex.getRequestMethod() + " " + path + " " + new String(body, UTF_8)).trim().getBytes(UTF_8);
		int status = 200;
		if (path.equals("/slow"))
			LockSupport.parkNanos(300000000L);
		if (path.equals("/missing"))
			status = 404;
		if (path.equals("/file") || path.equals("/whole")) {
			// The offset is the Range value with every non-digit removed, e.g. "bytes=30000-"
			// becomes 30000; /whole always starts at 0.
			int from = path.equals("/file") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
			out = Arrays.copyOfRange(FILE, from, FILE.length);
			// Only a nonzero offset answers 206 with a Content-Range, e.g. "bytes
			// 30000-99999/100000"; offset 0 answers a plain 200 with the whole file.
			if (from > 0) {
				status = 206;
				ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (FILE.length - 1) + "/" + FILE.length);
			}
		}
		ex.sendResponseHeaders(status, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private static HttpRequest request(String url, String post) {
		HttpRequest request = new HttpRequest();
		request.setURL(url);
		// Without a POST body the request keeps its default method, which the echo shows as GET.
		if (post != null) {
			request.setHttpMethod("POST");
			request.setHttpBody(post.getBytes(UTF_8));
		}
		return request;
	}

	private HttpDataTask data(HttpRequest request) {
		HttpDataTask task = new HttpDataTask();
		task.setCallback(this);
		task.start(request);
		return task;
	}

	private HttpDataTask get(String path) {
		return data(request("http://" + host + path, null));
	}

	private void download(File file, String path) throws Exception {
		// Waits for done to grow past its size at the call, so it also works after earlier
		// completions in the same test.
		int before = done.size();
		HttpDownloadTask task = new HttpDownloadTask();
		task.setSavePath(file.getPath());
		task.setDelegate(this);
		task.start(request("http://" + host + path, null));
		TestApp.await(() -> done.size() > before);
	}

	/** A ".download" file cut off after `written` bytes of FILE, with the tail the task writes. */
	private static void partial(File file, int written, long total) throws IOException {
		// The layout is the first `written` bytes of FILE, then the four marker bytes, then total
		// and written as big-endian longs: 20 bytes after the data, e.g. 30020 bytes for
		// written=30000.
		ByteBuffer tail = ByteBuffer.allocate(written + 20).put(FILE, 0, written);
		tail.put(new byte[] {'b', 'o', 'y', 'i'}).putLong(total).putLong(written);
		Files.write(new File(file + ".download").toPath(), tail.array());
	}

	public void didComlection(HttpDataTask task, byte[] data, HttpResponse r, HttpError e) {
		// A null data array is recorded as a null entry in done.
		finish(data == null ? null : new String(data, UTF_8), r, e);
	}

	public void didComlection(HttpDownloadTask task, HttpResponse r, HttpError e) {
		finish("download", r, e);
	}

	public void didComlection(HttpUploadTask task, HttpResponse r, HttpError e) {
		finish("upload", r, e);
	}

	private void finish(String what, HttpResponse r, HttpError e) {
		done.add(what);
		resp = r;
		err = e;
	}

	public void didProgress(HttpDownloadTask task, long cur, long total) {
		// Overwritten on each report, so after a full transfer it should read "100000/100000".
		progress = cur + "/" + total;
	}

	public void didProgress(HttpUploadTask task, long cur, long total) {
		progress = cur + "/" + total;
	}

	@Test
	public void dataTaskDeliversGetAndPostBodiesWithStatus() throws Exception {
		get("/a");
		data(request("http://" + host + "/b", "ping"));
		TestApp.await(() -> done.size() == 2);
		// The order of done follows the start order, because the session runs tasks one at a time.
		assertEquals(Arrays.asList("GET /a", "POST /b ping"), done);
		assertEquals(200, resp.getStatusCode());
		assertNull(err);
	}

	@Test
	public void errorStatusReachesCallbackAsError() throws Exception {
		get("/missing");
		TestApp.await(() -> done.size() == 1);
		assertEquals(404, resp.getStatusCode());
		// A 404 delivers both the response with its status and a non-null error.
		assertNotNull(err);
	}

	@Test
	public void unknownHostIsRetriedOnCandidateHost() throws Exception {
		// The reserved .invalid domain never resolves, so the echoed "GET /x" proves the task
		// retried the same path on the candidate host.
		HttpRequest request = request("http://nohost.invalid/x", null);
		request.addCandidateHost(host);
		data(request);
		TestApp.await(() -> done.size() == 1);
		assertEquals(Arrays.asList("GET /x"), done);
		assertNull(err);
	}

	@Test
	public void downloadReportsProgressAndRenamesFileIntoPlace() throws Exception {
		File file = new File(activity.getFilesDir(), "fresh.bin");
		download(file, "/file");
		assertNull(err);
		// Even a fresh download sends "bytes=0-", which this server answers with 200; the
		// ".download" file is then gone because it was renamed into place.
		assertEquals(Arrays.asList("/file bytes=0-"), seen);
		assertEquals(FILE.length + "/" + FILE.length, progress);
		assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
		assertFalse(new File(file + ".download").exists());
	}

	@Test
	public void interruptedDownloadResumesWithRangeFromWrittenOffset() throws Exception {
		File file = new File(activity.getFilesDir(), "resume.bin");
		partial(file, 30000, FILE.length);
		download(file, "/file");
		assertNull(err);
		// With 30000 bytes already on disk, the task asks only for the rest, and the joined file
		// equals FILE.
		assertEquals(206, resp.getStatusCode());
		assertEquals(Arrays.asList("/file bytes=30000-"), seen);
		assertArrayEquals(FILE, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void resumeAnsweredWithWholeFileReplacesPartialOne() throws Exception {
		// A server that ignores Range answers 200 with the whole file.
		File whole = new File(activity.getFilesDir(), "whole.bin");
		partial(whole, 30000, FILE.length);
		download(whole, "/whole");
		assertNull(err);
		// The result is FILE exactly, not the 30000-byte prefix followed by the whole file.
		assertArrayEquals(FILE, Files.readAllBytes(whole.toPath()));
	}

	@Test
	public void uploadSendsFileAsMultipartAndReportsResponse() throws Exception {
		File file = new File(activity.getFilesDir(), "up.bin");
		Files.write(file.toPath(), FILE);
		HttpUploadTask task = new HttpUploadTask();
		task.setFilePath(file.getPath());
		task.setDelegate(this);
		task.start(request("http://" + host + "/upload", null));
		TestApp.await(() -> done.size() == 1);
		assertNull(err);
		assertEquals(200, resp.getStatusCode());
		assertEquals(FILE.length + "/" + FILE.length, progress);
		// ISO-8859-1 maps each byte to one char, so the random file bytes survive the conversion
		// for the contains check.
		String sent = new String(body, ISO_8859_1);
		assertTrue(sent.contains("filename=\"up.bin\""));
		// The file bytes must sit between the part header's blank line and the CRLF that leads
		// into the closing boundary.
		assertTrue(sent.contains("\r\n\r\n" + new String(FILE, ISO_8859_1) + "\r\n--"));
	}

	@Test
	public void sessionRunsTasksOneAtATimeInOrderAndCancelledOnesNeverCallBack() throws Exception {
		// The server answers in parallel and /slow takes 300 ms, so a task run beside it would finish first.
		get("/slow");
		HttpDataTask byId = get("/b");
		HttpDataTask byTask = get("/c");
		get("/d");
		// /b is cancelled through the session by id and /c through the task itself; neither
		// appears in seen, so neither request ever reached the server.
		HttpSession.getInstance().cancelTask(byId.getTaskId());
		byTask.cancel();
		TestApp.await(() -> done.size() == 2);
		assertEquals(Arrays.asList("GET /slow", "GET /d"), done);
		assertEquals(Arrays.asList("/slow", "/d"), seen);
	}

	@Test
	public void failedRequestIsWrittenToTheDayLogAndSuccessIsNot() throws Exception {
		String refused;
		// The port is bound and then released by try-with-resources, so connecting to it is
		// refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			refused = "http://127.0.0.1:" + closed.getLocalPort() + "/gone";
		}
		// External storage is marked mounted and the file log is enabled before HttpLog.init.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		HttpLog.setEnableFileLog(true);
		HttpLog.init(activity);
		try {
			get("/ok");
			data(request(refused, null));
			TestApp.await(() -> done.size() == 2);
		} finally {
			HttpLog.close();
			HttpLog.setEnableFileLog(false);
		}
		// The log file is named after the current day, e.g. "yyyy-MM-dd.txt", in the app's
		// external files directory.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		File log = new File(activity.getExternalFilesDir(null), day + ".txt");
		String text = new String(Files.readAllBytes(log.toPath()), UTF_8);
		assertTrue(text, text.contains("Url:" + refused + "\nMethod:GET\n"));
		assertTrue(text, text.contains("Error:java.net.ConnectException\n"));
		assertFalse(text, text.contains("/ok"));
	}
}
