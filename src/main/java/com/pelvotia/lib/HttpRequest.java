/*
 * Describes one HTTP call: the method (GET by default), headers, body, a 30-second timeout and a
 * list of candidate hosts that an index steps through. A retry stores its rewritten URL as the
 * current URL, which getFinalURL prefers over the original.
 */
package com.pelvotia.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * What an HttpTask sends. The current URL, when set, replaces the URL (a retry on a candidate
 * host); the candidate hosts are tried in order.
 */
public class HttpRequest
{
	protected String m_url;
	protected String m_currentUrl;
	protected String m_method = "GET";
	protected HashMap<String, String> m_headers = new HashMap<String, String>();
	protected byte[] m_body;
	protected int m_timeout = 30;
	protected List<String> m_candidateHosts = new ArrayList<String>();
	protected int m_candidateIndex = 0;

	public String getURL()
	{
		return m_url;
	}

	public void setURL(String url)
	{
		m_url = url;
	}

	public String getFinalURL()
	{
		// With the URL set to u and no current URL, u is used; after setCurrentURL(v), v is used
		// instead.
		return m_currentUrl != null ? m_currentUrl : m_url;
	}

	public String getCurrentURL()
	{
		return m_currentUrl;
	}

	public void setCurrentURL(String url)
	{
		m_currentUrl = url;
	}

	public String getHttpMethod()
	{
		return m_method;
	}

	public void setHttpMethod(String method)
	{
		m_method = method;
	}

	public byte[] getHttpBody()
	{
		return m_body;
	}

	public void setHttpBody(byte[] body)
	{
		m_body = body;
	}

	public void setHttpHeader(String name, String value)
	{
		// A second header with the same name replaces the first.
		m_headers.put(name, value);
	}

	public HashMap<String, String> allHeaders()
	{
		// Returns the map itself, so changes made through it reach this request.
		return m_headers;
	}

	/** In seconds. */
	public int getTimeout()
	{
		return m_timeout;
	}

	public void addCandidateHost(String host)
	{
		m_candidateHosts.add(host);
	}

	/** The candidate host to try next, or null when none is left. */
	public String currentCandidate()
	{
		// With hosts [a, b], index 0 gives a, one nextCandidate gives b, and a second gives null.
		return m_candidateIndex < m_candidateHosts.size() ? m_candidateHosts.get(m_candidateIndex) : null;
	}

	public void nextCandidate()
	{
		m_candidateIndex++;
	}
}
