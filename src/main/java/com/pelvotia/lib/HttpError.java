/*
 * Holds one request failure as a numeric code, a description and an optional exception.
 * setException derives both the code and the description from the exception, while setCode and
 * setDescription set them directly, for example to an HTTP status.
 */
package com.pelvotia.lib;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

public class HttpError{
	
	//字段
	protected Exception m_exception = null;
	//错误码
	protected int m_code;
	//错误描述
	protected String m_description;
	
	//预定错误码
	
	//url错误或不支持
	public static final int HttpBadUrl = -1000;
	//超时
	public static final int HttpTimeout = -1001;
	//不支持的URL
	public static final int HttpUnsupportURL = -1002;
	//无法寻址主机
	public static final int HttpCannotFindHost = -1003;
	//无法连接主机
	public static final int HttpCannotConnectToHost = -1004;
	//网络连接丢失
	public static final int HttpNetworkConnectionLost = -1005;
	//DNS查询失败
	public static final int HttpDNSLookupFailed = -1006;
	//无法解析http响应
	public static final int HttpCannotParseResponse = -1017;
	//其它错误
	public static final int HttpOtherError = -1999;
	
	/////////////////////////////////////////////////////////////////////////////
	/// Security 
	/////////////////////////////////////////////////////////////////////////////
	//
	// 定义已安全链接发生错误
	//
	public static final int HttpSecureConnectionFailed = -1200;
	
	//
	// 服务器证书不受信任
	//
	public static final int HttpServerCertificateUntrusted = -1202;
		
	/**
	 * Order matters: SSLHandshakeException is a subclass of SSLException, so it must be tested
	 * first to get -1202 instead of -1200. Any unmatched exception type maps to HttpOtherError.
	 */
	protected static int getExceptionCode(Exception e) {		
		int code = HttpOtherError;
		
		if (e instanceof MalformedURLException) {
			code = HttpBadUrl;
			
		} else if (e instanceof ConnectException) {
			code = HttpCannotConnectToHost;
			
		} else if (e instanceof NoRouteToHostException) {
			code = HttpCannotConnectToHost;

		} else if (e instanceof SocketTimeoutException) {
			code = HttpTimeout;
		
		} else if (e instanceof UnknownHostException) {
			code = HttpDNSLookupFailed;
			
		} else if (e instanceof SSLHandshakeException) {
			code = HttpServerCertificateUntrusted;
		} else if (e instanceof SSLException) {
			code = HttpSecureConnectionFailed;
		} 
				
		return code;
	}
	
	public int getCode() {
		return m_code;
	}
	
	public String getDescription() {
		return m_description;
	}
	
	/**
	 * 获得http引发的异常
	 * @return
	 */
	public Exception getException() {
		return m_exception;
	}

	public void setCode(int code) {
		this.m_code = code;
	}
	public void setDescription(String description) {
		this.m_description = description;
	}
	
	/**
	 * 添加http引发的异常
	 * @param exception
	 */
	public void setException(Exception exception) {
		this.m_exception = exception;
		// Overwrites any code and description set earlier.
		this.m_code = getExceptionCode(exception);
		this.m_description = exception.getLocalizedMessage();
	}
}
