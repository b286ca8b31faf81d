/*
 * Splits an http or https URL into host, port and host-with-port, and can swap the host while
 * keeping the stored URL in step. parse must run first, because replaceHostWithPort rewrites m_url
 * by searching for the host-with-port that parse recorded. This class never assigns m_isIP, so
 * getIsIP returns whatever a subclass or the default leaves there.
 */
package com.pelvotia.lib;

public class HttpURL {
    protected boolean m_isHttps;
    protected String m_host = "";
    protected String m_hostWithPort = "";
    protected String m_port = "";
    protected String m_url = "";
    protected boolean m_isIP;
    
    public String getHost() {
        return m_host;
    }
    public String getHostWithPort() {
        return m_hostWithPort;
    }
    public boolean getIsHttps()
    {
        return  m_isHttps;
    }
    public boolean getIsIP()
    {
        return m_isIP;
    }
    public String getPort() {
        return m_port;
    }
    public String getUrl() {
        return m_url;
    }
    
 
    public void parse(String url)
    {
        m_url = url;
        
        String[] schemeHeaders =  {"https://", "http://"};
        int schemeIndex = 0;
        int startIndex = -1;
        for (String scheme : schemeHeaders)
        {
            // The scheme match is case-sensitive and only at the start. schemeIndex ends as 0 for
            // https, 1 for http and 2 when neither matches.
            startIndex = m_url.startsWith(scheme) ? 0 : -1;
            if (-1 != startIndex)
            {
                startIndex += scheme.length();
                break;
            }
            else
                ++schemeIndex;
        }
        
        // Only an https prefix sets m_isHttps. A URL with no recognised scheme keeps its raw m_url
        // and gets empty host, port and host-with-port.
        m_isHttps = (0 == schemeIndex);
        if (-1 == startIndex)
        {
            m_hostWithPort = "";
            m_host = "";
            m_port = "";
            return;
        }
        

        int endIndex = m_url.indexOf("/", startIndex);
        if (-1 == endIndex) {
            endIndex = m_url.length();
        }
        int hostLength = endIndex - startIndex;
        m_hostWithPort = m_url.substring(startIndex, startIndex + hostLength);
        // The port is split off at the first colon, so "a.b:8080" gives host "a.b" and port
        // "8080"; an empty port means none was given.
        int index = m_hostWithPort.indexOf(":");
        if (-1 == index)
        {
            m_host = m_hostWithPort;
            m_port = "";
        }
        else
        {
            m_host = m_hostWithPort.substring(0, index);
            int portIndex = index + 1;
            m_port = m_hostWithPort.substring(portIndex);
        }
        
    }
    public void replaceHostWithPort(String host)
    {
        // The argument may carry its own port. Without one, the port is cleared rather than
        // keeping the old value.
        int index = host.indexOf(":");
        if (-1 != index)
        {
            m_host = host.substring(0, index);
            int portIndex = index + 1;
            m_port = host.substring(portIndex);
        }
        else
        {
            m_host = host;
            m_port = "";
        }
        
        String originalHostWithPort = m_hostWithPort;

        if (m_port.length() != 0)
            m_hostWithPort = m_host + ":" + m_port;
        else
            m_hostWithPort = m_host;
        
        // String.replace swaps every literal occurrence of the previous host-with-port in the URL,
        // not only the first one.
        m_url = m_url.replace(originalHostWithPort, m_hostWithPort);
    }
    
}
