/*
 * Holds an HTTP answer's status code, reason text and headers.
 */
package com.pelvotia.lib;

import java.util.TreeMap;

/**
 * Status line and headers of an HTTP answer. Header names are looked up without regard to case.
 */
public class HttpResponse
{
	protected int m_statusCode;
	protected String m_description;
	/**
	 * CASE_INSENSITIVE_ORDER makes "content-type" and "Content-Type" one key, so a later add
	 * replaces an earlier one and either spelling finds it.
	 */
	protected TreeMap<String, String> m_headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public int getStatusCode()
	{
		return m_statusCode;
	}

	public void setStatusCode(int statusCode)
	{
		m_statusCode = statusCode;
	}

	public String getDescription()
	{
		return m_description;
	}

	public void setDescription(String description)
	{
		m_description = description;
	}

	public void addHttpHeader(String name, String value)
	{
		m_headers.put(name, value);
	}

	public String getHttpHeader(String name)
	{
		// Returns null when the header was never added.
		return m_headers.get(name);
	}
}
