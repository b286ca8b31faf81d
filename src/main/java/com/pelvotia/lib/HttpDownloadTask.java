/*
 * Downloads a URL to a file with resume support, writing data into a temporary ".download" file
 * that always ends in a 20-byte tail: a marker, the total length and the bytes written so far.
 * perform runs on the worker thread and goes through these steps in order: initNamesAndPaths,
 * clearInterferenceFile (whose isMidFile check reloads both counters from a valid tail), a GET
 * with a Range header starting at m_writedBytes, adjustFilesizeFromResponse, the readData loop,
 * and endDownload, which strips the tail and renames the file. Progress and finish are posted
 * through the session handler, which calls didProgress and didTaskFinish. Those forward either to
 * native callbacks or to the Delegate. When the response query fails and a candidate host exists,
 * performCandidate rewrites the URL and runs perform again.
 */
package com.pelvotia.lib;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class HttpDownloadTask extends HttpTask{
	private static final long serialVersionUID = 1L;
	/**
	 * Java-side listener; didCancel clears it, so callbacks arriving after a cancel reach no one.
	 */
	protected Delegate m_delegate;
	/**
	 * Marker placed at the start of the file tail; hasVerifyCode checks the first four tail bytes
	 * against it.
	 */
	protected static byte[] VerifyCode = {'b','o','y','i'};	
	
	//文件路径
	protected String m_filePath = "";	
	//正式文件名
	protected String m_fileName = "";
	//临时文件名
	protected String m_midFileName = "";
	//临时文件路径
	protected String m_midFilePath = "";
	//服务器返回的文件长度
	protected long m_totalBytes = 0;
	//已写入的文件大小
	protected long m_writedBytes = 0;
	//当前进度
	protected int m_curProcess = 0;
	//路径是否初始化过
	protected boolean m_isPathInit = false;
	//文件末尾添加的字符长度: VerifyCode(4) + m_totalBytes(8) + m_writedBytes(8) = 20
	protected static int FileTailLength = VerifyCode.length +8 + 8;
	//为写临时文件而打开的文件流
	protected RandomAccessFile m_midFile = null;
	
	
	/**
	 * Its methods are called from didProgress and didTaskFinish, which run from handler messages
	 * rather than on the download thread.
	 */
	public interface Delegate
	{
		/**
		 * 更新下载进度 
		 * @param task 本任务
		 * @param curBytes 当前已经下载文件大小
		 * @param totalBytes 需要下载的文件总长度
		 * @category 更新下载进度
		 */
		void didProgress(HttpDownloadTask task, long curBytes, long totalBytes);
		
		/**
		 * 文件下载完成 
		 * @param task 本任务
		 * @param response HTTP响应
		 * @param error 任务执行时出现的错误信息，成功为 null
		 * @category 文件下载完成
		 */
		void didComlection(HttpDownloadTask task, HttpResponse response, HttpError error);

	}
		
	/**
	 * 供JNI层使用
	 * @param path
	 * @return
	 */
	public static HttpDownloadTask createForJni(String path)
	{
		// A task made here reports to the static native callbacks keyed by task id instead of to a
		// Delegate.
		HttpDownloadTask downloadTask = new HttpDownloadTask();		
		downloadTask.setSavePath(path);
		downloadTask.setIsForJni(true);
		return downloadTask;
	}
	
	protected static native void didNativeProgress(int taskId,long curBytes,long totalBytes);
	protected static native void didNativeComlection(int taskId,HttpResponse response,HttpError error);
	
	/**
	 * 根据http响应，调整要下载的文件大小
	 */
	protected boolean adjustFilesizeFromResponse() {
		
		// Returns true only for a 200 or 206 answer whose length header could be read; every other
		// path records an error and returns false.
		boolean isAdjust = false;
		long totalBytes = 0;
		HttpResponse response = getResponse();
		int statusCode = response.getStatusCode();
		if (statusCode == 200 ||
			statusCode == 206) {
			if (statusCode == 206) {
				String range = response.getHttpHeader("Content-Range");
				if (range == null) {
					recordHttpError(-1, "Content-Range is null");
					return isAdjust;
				}
				String[] listRange = range.split("/");
				if (listRange.length != 2) {
					recordHttpError(-1, "Content-Range is null");
					return isAdjust;
				}
				// The total comes from after the slash, e.g. "bytes 500-999/1000" splits into two
				// parts, giving 1000.
				totalBytes = Long.parseLong(listRange[1]);
				
			} else {
				String orgLength = response.getHttpHeader("Content-Length");
				if (orgLength == null || orgLength.equals("")) {
					recordHttpError(-1, "Content-Length is null");
					return isAdjust;
				}
				totalBytes = Long.parseLong(orgLength);
			}
			
			// A different total means the partial file belongs to other content, so it is dropped
			// and counting restarts from zero. A 200 answer is the whole file, so it restarts too.
			if (totalBytes != m_totalBytes || statusCode == 200) {
				// m_writedBytes is reset only when a temporary file actually exists.
				File file = new File(m_midFilePath);
				if (file.exists()) {
					m_writedBytes = 0;
					file.delete();
				}
				m_totalBytes = totalBytes;
			}
			
			// With a total of 0, the division in caculProcess gives NaN, which casts to 0.
			caculProcess();
			isAdjust = true;
		} else if (statusCode == 416){
			// The range was not satisfiable, so the temporary file is removed and a later run
			// cannot resume from it.
			File file = new File(m_midFilePath);
			if (file.exists()) {
				file.delete();
			}
			recordHttpError(statusCode, response.getDescription());
		} else {
			recordHttpError(statusCode, response.getDescription());
			
		}
		
		return isAdjust;
		
	}
		
    /**
     * 在缓冲区末尾添加字符
     * @param buf 写缓冲区
     * @param len buf有效数据的长度
     */
    protected void appendTail(byte[] buf, int len) {
    	// buf must have FileTailLength spare bytes after len, and m_writedBytes must already
    	// include this chunk. ByteBuffer writes the two longs big-endian.
    	System.arraycopy(VerifyCode, 0, buf, len, VerifyCode.length);
    	len += VerifyCode.length;
    	ByteBuffer byteTotal = ByteBuffer.allocate(8);
    	byteTotal.putLong(m_totalBytes);
    	System.arraycopy(byteTotal.array(), 0, buf, len, 8);
    	len += 8;
    	ByteBuffer byteWrited = ByteBuffer.allocate(8);
    	byteWrited.putLong(m_writedBytes);
    	System.arraycopy(byteWrited.array(), 0, buf, len, 8);
    }
	
	/**
	 * 计算百分比并通知代理
	 */
	protected void caculProcess() {
		synchronized(this) {		
			// The percent is truncated, e.g. 3000 of 8000 gives 37.5, then 37; a message is posted
			// only when this whole number changes.
			int curProcess = (int) (m_writedBytes*1.0/m_totalBytes * 100);
			if (curProcess != m_curProcess) {
				m_curProcess = curProcess;	
				getHandler().sendProgressMsg(this, m_writedBytes, m_totalBytes);
			}
		}
	}
	
	/**
	 * 清除干扰任务执行的干扰文件
	 */
	protected void clearInterferenceFile() { 
		// Removes any finished file at the target path. It also removes the temporary file unless
		// isMidFile accepts it, and that check leaves m_totalBytes and m_writedBytes set for the
		// Range header.
		if ( m_filePath != null) {
			File file = new File(m_filePath);
			if (file.exists()) {
				file.delete();
			}
			
			if (!isMidFile(m_midFilePath)) {
				file = new File(m_midFilePath);
				if (file.exists()) {
					file.delete();
				}
			}
			
		}
		
	}
	
	@Override
	public void didCancel() {
		// Clearing both targets under the same lock that didProgress and didTaskFinish take makes
		// those later calls do nothing.
		synchronized (this){
			m_delegate = null;
			m_isForJni = false;
		}
		
	}

	@Override
	public void didProgress(long curBytes, long totalBytes) {
		synchronized (this){
			// Native callbacks take precedence; the delegate is used only for non-JNI tasks.
			if (m_isForJni) {
				didNativeProgress(m_taskId, curBytes,totalBytes);
			} 
			else if (m_delegate != null) {
				m_delegate.didProgress(this,curBytes,totalBytes);
			}
		}
		
	}

	@Override
	public void didTaskFinish() {
		synchronized (this){
			if (m_isForJni) {
				didNativeComlection(m_taskId, m_response, m_error);
			} 
			else if (m_delegate != null) {
				m_delegate.didComlection(this, m_response, m_error);
			}
		}
	}
	
	/**
	 * 文件下载结束
	 */
	protected void endDownload() {
		try {
			// Success needs the written count to equal the total; a shorter stream is recorded as
			// a disconnect.
			if (m_writedBytes == m_totalBytes) {
				if (m_midFile != null) {
					// Truncation drops the 20-byte tail left after the last chunk, e.g. a
					// 1020-byte file with total 1000 becomes 1000 bytes.
					m_midFile.setLength(m_totalBytes);
					m_midFile.close();
				}				
				
				File file = new File(m_midFilePath);
				if (!file.renameTo(new File(m_filePath))) {
					recordHttpError(-1, "File rename failed");
				}
			} else {
				recordHttpError(-1, "Server disconnect");
			}
		} catch (IOException e) {
			recordHttpError(e);
		}				
	}
	
	public String getFileName() {
		return m_fileName;
	}
	
	/**
	 * 获得保存路径
	 * @return
	 */
	public String getSavePath() {
		return m_filePath;
	}
	
	/**
	 * 返回总长度
	 * @param buf
	 * @return
	 */
	protected long getTotalBytes(byte[] buf) {
		// Reads tail bytes 4 to 11 as a big-endian long, matching appendTail.
		return ByteBuffer.wrap(buf, VerifyCode.length, 8).getLong();
	}
	
	/**
	 * 返回已写入数据
	 * @param buf
	 * @return
	 */
	protected long getWritedBytes(byte[] buf) {
		// Reads tail bytes 12 to 19, the written count.
		return ByteBuffer.wrap(buf, VerifyCode.length + 8, 8).getLong();
	}
		
	/**
	 * 是否含有继续下载校验码
	 * @param buf
	 * @return
	 */
	protected boolean hasVerifyCode(byte[] buf) {
		// ByteBuffer.equals compares remaining bytes, so only the first four tail bytes take part.
		return ByteBuffer.wrap(buf, 0, VerifyCode.length)
				.equals(ByteBuffer.wrap(VerifyCode));
	}
	
	/**
	 * 初始化临时文件名、临时文件路径、正式文件名
	 * @return
	 * true, 成功
	 * false,失败
	 */
	protected boolean initNamesAndPaths() {
		// Runs its body once per task because of m_isPathInit, so a rerun through performCandidate
		// keeps the names. For example "a\b\c.zip" becomes "a/b/c.zip", with name "c.zip" and
		// temporary path "a/b/c.zip.download". If the path has no slash, the name stays empty.
		boolean ret_code = true;
		
		if (m_filePath == null) {
			recordHttpError(-1, "File path is null");
			ret_code = false;
		}
		else if (!m_isPathInit) {
			m_filePath = m_filePath.replace("\\", "/");			
			//文件名
			int index = m_filePath.lastIndexOf("/");			
			if (-1 !=index) {
				m_fileName = m_filePath.substring(index+1);
			}
			
			m_midFileName += m_fileName + ".download";
			m_midFilePath += m_filePath + ".download"; 	
			
			m_isPathInit = true;
		}
		
		return ret_code;
	}

	/**
	 * 是否为可继续下载的临时文件
	 * @param filePath 临时文件路径
	 * @return
	 * true，可继续下载
	 * false，不可继续下载
	 */
	protected boolean isMidFile(String filePath) {
		// Accepts a file only if it is at least 20 bytes long, its tail starts with the marker,
		// written is less than total, and written equals the length minus 20. For example, a tail
		// of 4096 of 10000 in a 4116-byte file is resumable. A missing file gives false.
		boolean ret_code = true;
		RandomAccessFile file = null;
		try {
			file = new RandomAccessFile(filePath, "r");
			
			long length = file.length();
			ret_code = (length >= FileTailLength) ? true:false;
			if (ret_code) {
				file.seek(length - FileTailLength);
				byte[] buf = new byte[FileTailLength];
				file.read(buf);
				ret_code = hasVerifyCode(buf);
				if (ret_code) {
					m_totalBytes = getTotalBytes(buf);	
					m_writedBytes = getWritedBytes(buf);
					ret_code = (m_writedBytes < m_totalBytes) ? true : false;
					if (ret_code) {
						ret_code = (m_writedBytes == (length - FileTailLength)) ? 
								true : false;
					}
				}
			}
			
			// A rejected file leaves both counters at zero, so the download restarts from byte 0.
			if (!ret_code) {
				m_totalBytes = 0;
				m_writedBytes = 0;				
			}
			
			file.close();
		} catch (FileNotFoundException e) {
			ret_code = false;
		} catch (IOException e) {
			ret_code = false;
		}
		
		return ret_code;
	}

	@Override
	public void perform() {
		
		//decide whether use ip
		m_usingCandidate = false;
		
		boolean isContinue = false;
		//步骤1，检查是否为前期的下载失败的文件
		//步骤2，检查是否有干扰文件，即检查正式的文件是否存在/或者临时文件的格式是否正确
		//如果1满足，则在这跳过新建初始化步骤
		isContinue = initNamesAndPaths();
		if (isContinue) {		
			clearInterferenceFile();
			
			JavaHttp http = getJavaHttp();
			HttpRequest request = getRequest();
			
			request.setHttpMethod("GET");
			
			// Gives "bytes=0-" for a fresh download or, for example, "bytes=4096-" when resuming.
			String headerRange = "bytes=" + m_writedBytes + "-";
			request.setHttpHeader("Range", headerRange);
			isContinue = http.startRequest();		
			
			if (isContinue) {		
				isContinue = http.queryResponse();
				if (!isContinue) {
					String candiIp = m_request.currentCandidate();
					if (m_error != null && candiIp != null && !candiIp.isEmpty()) {
						String url = m_request.getCurrentURL();
						if (url == null) {
							url = m_request.getURL();
						}
						String protocol = "http://";
						if (url.indexOf("https://") == 0) {
							protocol = "https://";
						}
						
						if (protocol.length() != url.indexOf(candiIp)) {
							m_usingCandidate = true;
						}
						
					}
				}
				else {
					//如果前面没有成功获得response响应，则此处不执行。
					isContinue = adjustFilesizeFromResponse();
					if (isContinue) {
						readData(http);						
					}
								
				}
			}
						
			// The connection is dropped after every attempt, whatever its result.
			http.disconnect();
				
		}
		
		try {
			if (m_midFile != null) {
				m_midFile.close();
			}
		} catch (IOException e) {
			recordHttpError(e);
	}
		
		// A candidate retry calls perform again on this same thread; only the last attempt posts
		// the finish message.
		if (m_usingCandidate) {
			performCandidate();
		}
		else {
			getHandler().sendFinishMsg(this);
		}
		
	}
	
	protected void performCandidate() {
		String candiIp = m_request.currentCandidate();
		
		String url = m_request.getURL();
		String protocol = "http://";
		if (url.indexOf("https://") == 0) {
			protocol = "https://";
		}
		int begin = url.indexOf("/", protocol.length());
		String newUrl = protocol + candiIp; 
		if (-1 != begin) {
			newUrl += url.substring(begin);
		}
		

		m_request.setCurrentURL(newUrl);
		
		// The error is cleared so the retry starts clean, and the candidate is advanced so the
		// next failure tries another.
		m_error = null;
		m_request.nextCandidate();
		perform();
	}
	
	/**
	 * 读取数据到文件
	 * @param http
	 */
	public void readData(JavaHttp http) {
		//文件存储			
		int len = 0;
		byte[] buf = null;
		len = 8*1024;				
		int off = len + HttpDownloadTask.FileTailLength; 
		// Reads at most 8192 bytes per chunk into a buffer of 8212 bytes, leaving room for the
		// tail.
		buf = new byte[off];//留出空间来写入文件末尾校验信息
		int byte_read = 0;
		
		while (true) {
			
			byte_read = http.readData(buf, len);
			// A count of zero or less ends the stream and triggers the completion check.
			if (byte_read <= 0) {
				//读写文件只在本线程中运行
				endDownload();
				break;
			}
			
			try {
				if (m_midFile == null) {
					// Opened once and kept open across chunks; perform closes it.
					m_midFile = new RandomAccessFile(m_midFilePath, "rw"); 
				}
				// Seeking to the data length makes each chunk overwrite the previous tail. After
				// an 8192-byte chunk the file is 8212 bytes, and the next chunk starts at 8192.
				m_midFile.seek(m_writedBytes);
				m_writedBytes += byte_read;
				appendTail(buf, byte_read);
				
				// Chunk and tail go out in one write, so the file on disk always ends with the
				// current counters.
				m_midFile.write(buf, 0, byte_read + HttpDownloadTask.FileTailLength);
				
				caculProcess();
			} catch (FileNotFoundException e) {
				recordHttpError(e);
				break;
			} catch (IOException e) {
				recordHttpError(e);
				break;
			}
		}
	}
	
	public void setDelegate(Delegate delegate) {
		this.m_delegate = delegate;
	}
	
	/**
	 * Takes effect only before the first perform, since initNamesAndPaths derives the names once.
	 */
	public void setSavePath(String path) {
		m_filePath = path;
	}

}
