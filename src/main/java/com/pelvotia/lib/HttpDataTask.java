/*
 * Runs one HTTP request through JavaHttp and collects the response body in memory. perform starts
 * the request and writes the body only for POST. It then reads 8192-byte chunks into m_data
 * through readData. After that it either ends through performEnd or, on an unknown host with a
 * candidate host left, rewrites the URL and calls perform again. didTaskFinish logs the exchange
 * and passes the bytes, response and error to didNativeComlection for tasks made by createForJni,
 * otherwise to the Java Callback. readData, didCancel and didTaskFinish all lock this object.
 */
package com.pelvotia.lib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.UnknownHostException;

public class HttpDataTask extends HttpTask
{		
	private static final long serialVersionUID = 1L;
	
	protected boolean m_isTaskSuccess = false;
	protected int m_nResultCode = -1;
	protected ByteArrayOutputStream m_data;	
	protected Callback m_callback;

	public static HttpDataTask createForJni()
	{
		HttpDataTask task = new HttpDataTask();
		task.setIsForJni(true);
		return task;
	}
	
	protected static native void didNativeComlection(int taskId, byte[] data, HttpResponse response, HttpError error);
	
	public void setCallback(Callback pCallback)
	{	
		m_callback = pCallback;
	} 
		   
	public interface Callback
	{
		public void didComlection(HttpDataTask task, byte[] data, HttpResponse response, HttpError error);
	}
		
	public void didCancel()
	{
		// Clears both delivery routes under the lock, so a later didTaskFinish still logs but
		// reports to neither.
		synchronized (this)
		{
			m_callback = null;
			m_isForJni = false;
		}
	}
	
	public void didProgress(long nDoneBytes, long nTotalBytes)
	{
	}
	
	public void didTaskFinish()
	{
		synchronized (this)
		{
			// data stays null when readData never ran, so callers get null rather than an empty
			// array for a body-less response.
			byte []data = null;
			try 
			{
				if (null != m_data)
				{
					data = m_data.toByteArray();
					m_data.close();
				}				
			}			 
			catch (IOException e)
			{
			}
			
			HttpLog.log( m_request, m_response, m_error );
			
			if (m_isForJni)
			{	
				didNativeComlection(m_taskId, data, m_response, m_error);
			}
			else if (null != m_callback)
			{
				m_callback.didComlection(this, data, m_response, m_error);
			}
		}
	}
		
	protected void performEnd()
	{
		getJavaHttp().disconnect();
		getHandler().sendFinishMsg(this);
	}
	
	// Retries the request with the current candidate host, keeping the original scheme and path.
	protected void performCandidate()
	{
		String str = m_request.currentCandidate();
		String ss = m_request.getURL();
		String ht = "http://";
		if (ss.indexOf("https://")==0)
			ht = "https://";
		
		// fs is the first slash after the scheme, so the path and query behind the old host are
		// kept behind the candidate host. Without such a slash the URL is only scheme plus
		// candidate, and any scheme but https becomes http.
		int fs = ss.indexOf("/", ht.length());
		String url = ht+str;
		if (-1!=fs)
		{
			url += ss.substring(fs);
		}
		m_request.setCurrentURL(url);
		m_error = null;
		// Moving to the next candidate before calling perform again means a second unknown host
		// tries a different host. Each retry nests one more perform call.
		m_request.nextCandidate();
		perform();
	}
	
	public void perform()
	{	
		m_usingCandidate = false;
		JavaHttp http = getJavaHttp();
		do 
		{
			boolean bRet = false;
			bRet = http.startRequest();
			if (!bRet)
				break;
			
			String strMethond = m_request.getHttpMethod();
			do
			{
				if (null==m_request.getHttpBody()) 
					break;
				
				if (!strMethond.equals("POST"))
					break;
				
				http.writeData(m_request.getHttpBody());
				
			}while (false);
			
			
			bRet = http.queryResponse();
			if (!bRet)
			{
				// This reads m_error, so a failed queryResponse must have set it. Only an unknown
				// host with a non-empty current candidate leads to a retry; any other failure ends
				// the task.
				if (m_error.getException() instanceof UnknownHostException)
				{
					String str = m_request.currentCandidate();
					if (null!=str && !str.isEmpty())
						m_usingCandidate = true;
				}
				break;
			}
			
			byte []buff;
			buff = new byte[8192];
			int nReaded = 0;
			while (null!=buff)
			{
				nReaded = http.readData(buff);
				if (nReaded > 0)
				{
					readData(buff, nReaded);
				}
				else
				{
					break;
				}
			}
		}while (false);
		
		if (!m_usingCandidate)
			performEnd();
		else
			performCandidate();
	}
	
	public void readData(byte [] buff, int nReaded)
	{
		synchronized (this)
		{
			// The buffer is created on the first chunk, which keeps m_data null for an empty body.
			if (null == m_data)
				m_data = new ByteArrayOutputStream();
			m_data.write( buff, 0, nReaded );
		}
	}
}
