/*
 * Wraps one HttpURLConnection for one HttpTask. startRequest opens and configures it from the
 * task's request. writeData and readData open the output and input streams on first use,
 * queryResponse copies the status and headers onto the task, and disconnect closes everything
 * once. Every failure is recorded on the owning task with recordHttpError and signalled by a false
 * or zero return rather than a thrown exception. The lock on this object covers creating the
 * connection and streams and the close path, so a disconnect cannot run in the middle of creating
 * a stream.
 */
package com.pelvotia.lib;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class JavaHttp {
    /**
     * Set by startRequest; queryResponse, readData and writeData use it without a null check, so
     * startRequest must succeed first.
     */
    protected HttpURLConnection m_httpConnection ;
    protected InputStream m_reader;
    protected OutputStream m_writer;
    protected HttpTask m_task;
    /**
     * Set by the first disconnect even when no connection existed yet; every later disconnect then
     * does nothing.
     */
    protected boolean m_isDisconnect;
    /**
     * 0 leaves the connection's default output mode; any other value turns on chunked streaming
     * with that chunk size.
     */
    protected int m_chunkedSize;
    
    static private final HostnameVerifier NullHostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }
    };
    
    private static boolean isIp(URL url)
    {
        //正则表达示
        String host=url.getHost();
        String regex="([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern patt=Pattern.compile(regex);

        Matcher matcher=patt.matcher(host);

        return matcher.matches();
    }
    private static void trustAllHosts() {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
            public java.security.cert.X509Certificate[] getAcceptedIssuers() {
                return null;
            }
            
            public void checkClientTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }
            
            public void checkServerTrusted(X509Certificate[] chain,
                                           String authType) throws CertificateException {
            }
        }};
        
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc
                                                          .getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
   
    public JavaHttp(HttpTask task) {
        
        m_task = task;
        m_isDisconnect  = false;
        m_chunkedSize = 0;
    }
    
    public void disconnect()
    {
        synchronized(this)
        {
            do {
                if (null == m_httpConnection)
                    break;
                
                if (m_isDisconnect)
                    break;
                // Closes the reader and writer before the connection. A close error is ignored, so
                // the connection is still released.
                try {
                    if (m_reader != null)
                        m_reader.close();
                    
                    if (m_writer != null)
                        m_writer.close();
                    
                    
                }catch(IOException e) {
                    // ignore
                }
                
                m_httpConnection.disconnect();
                
            }while(false);
            
            m_isDisconnect = true;
        }
    }
    
    /**
     * Closing only the reader does not set m_isDisconnect, so a later disconnect still closes the
     * connection.
     */
    public void endReadData() {
        synchronized(this)
        {
            do {
                if (m_reader != null)
                {
                    try{
                        m_reader.close();
                    }catch(IOException e) {
                        // ignore
                    }
                }
            }while(false);
        }
    }
    public void endWriteData() {
        synchronized(this)
        {
            do {
                if (m_writer != null)
                {
                    try{
                        m_writer.close();
                    }catch(IOException e) {
                        // ignore
                    }
                }
            }while(false);
        }
    }
    
    public boolean queryResponse() {
        boolean issuc = false;
        
        do {
            try{
                // getResponseCode connects and sends the request if that has not happened yet,
                // then reads the status line.
                int statusCode = m_httpConnection.getResponseCode();
                HttpResponse response = new HttpResponse();
                response.setStatusCode(statusCode);
                response.setDescription(m_httpConnection.getResponseMessage());
                
                // Index 0 holds the status line, whose key is null, so starting there would end
                // the loop at once. The loop stops at the first null key.
                int i =1;
                while (true) {
                    String header = m_httpConnection.getHeaderFieldKey(i);
                    if (null == header)
                        break;
                    // Looking up by name returns the last value for that name, so a repeated
                    // header is added once per occurrence, always with that same value.
                    String value = m_httpConnection.getHeaderField(header);
                    response.addHttpHeader(header, value);
                    i++;
                }
                // The response is set only when the status and headers were both read; on failure
                // the task keeps whatever response it had.
                m_task.setResponse(response);
                issuc = true;
            }catch(UnknownHostException e) {
                
                m_task.recordHttpError(e);
                break;
            }
            catch(IOException e) {
                m_task.recordHttpError(e);
                break;
            }
        }while(false);
        
        
        return issuc;
        
    }
    
    /**
     * Returns the number of bytes read or -1 at end of stream. After an IOException it returns 0,
     * having recorded the error and disconnected.
     */
    public int readData(byte[] buffer) {
        int readed = 0;
        try {
            do {
                synchronized(this)
                {
                    if (m_reader == null)
                    {
                        // The input stream is opened on first read. For an HTTP error status
                        // getInputStream throws, which lands in the catch below.
                        m_reader = m_httpConnection.getInputStream();
                    }
                }
                
                readed = m_reader.read(buffer);
                
            }while(false);
            
        }catch (IOException e) {
            m_task.recordHttpError(e);
            
            disconnect();
        }
        return readed;
    }
    
    /**
     * Same as readData(byte[]), but reads at most len bytes into the start of buffer.
     */
    public int readData(byte[] buffer, int len) {
        int readed = 0;
        try {
            do {
                synchronized(this)
                {
                    if (m_reader == null)
                    {
                        m_reader = m_httpConnection.getInputStream();
                    }
                }
                
                readed = m_reader.read(buffer, 0, len);
            }while(false);
            
        }catch (IOException e) {
            m_task.recordHttpError(e);
            
            disconnect();
        }
        return readed;
    }
    
    public void setChunkedSize(int size) {
        m_chunkedSize = size;
    }
    
    protected void setRequestHeader(HttpRequest request) {
        // Each request header is applied with setRequestProperty, which replaces any earlier value
        // for the same key.
        HashMap<String, String> headerMap = request.allHeaders();
        if (null != headerMap)
        {
            Iterator header =  headerMap.keySet().iterator();
            String key;
            while(header.hasNext())
            {
                key  = (String) header.next();
                String value = headerMap.get(key);
                m_httpConnection.setRequestProperty(key, value);
            }
        }
    }
    
    public boolean startRequest() {
        boolean isIntilize = false;
        HttpRequest request = m_task.getRequest();
        do {
            if (request == null)
            {
                m_task.recordHttpError(-1, "Request is null");
                break;
            }
            
            try {
                String url = request.getFinalURL();
                URL m_url = new URL(url);
                // openConnection does not connect yet, so the settings applied below still take
                // effect.
                URLConnection connection = m_url.openConnection();
                if (m_url.getProtocol().toLowerCase().equals("https")) {
                    HttpsURLConnection https = (HttpsURLConnection) connection;
                    https.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
                }
                
                
                synchronized(this)
                {
                    m_httpConnection = (HttpURLConnection) connection;
                    // Chunked mode must be chosen before the connection is used, which is why it
                    // is set right after the connection is created.
                    if (m_chunkedSize != 0)
                        m_httpConnection.setChunkedStreamingMode(m_chunkedSize);
                }
                
                m_httpConnection.setRequestMethod(request.getHttpMethod());
                // The request timeout is in seconds and is converted to milliseconds, so 30
                // becomes 30000. It limits connecting only, not reading.
                m_httpConnection.setConnectTimeout(request.getTimeout() * 1000);
                
                // Only POST turns on output, so writeData can succeed only for POST requests.
                if (request.getHttpMethod().equals("POST"))
                    m_httpConnection.setDoOutput(true);
                
                m_httpConnection.setDoInput(true);
                
                setRequestHeader(request);
                isIntilize = true;
                
            }  catch(MalformedURLException e) {
                m_task.recordHttpError(e);
                break;
            }
            catch (IOException e) {
                m_task.recordHttpError(e);
                break;
            }
        } while(false);
        return isIntilize;
    }
    
    public boolean writeData(byte[] data) {
        return writeData(data, data.length);
    }
    
    /**
     * The output stream is opened on the first write, and every write is flushed at once. An
     * IOException records the error, disconnects and returns false.
     */
    public boolean writeData(byte[] data, int length) {
        boolean iswrited = false;
        do {
            try{
                synchronized(this)
                {
                    if (m_writer == null) {
                        m_writer = m_httpConnection.getOutputStream();
                    }
                }
                
                m_writer.write(data, 0, length);
                m_writer.flush();
                iswrited = true;
            }catch (IOException e) {
                m_task.recordHttpError(e);
                disconnect();
            }
        }while(false);
        
        return iswrited;
    }
    
}
