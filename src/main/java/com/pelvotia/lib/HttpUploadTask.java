/*
 * Uploads one local file as a multipart/form-data POST and reports progress and completion either
 * to native code or to a Java Delegate. perform runs the steps in order. init checks the request
 * and file, then builds the multipart head and tail and sets the headers. JavaHttp opens the
 * connection, upload streams the head, the file bytes and the tail, and finally the response is
 * read. Progress and finish messages go through the task's HttpSessionHandler. The didProgress and
 * didTaskFinish callbacks pick the native or delegate route under the task's lock, which didCancel
 * also takes to cut both routes off.
 */
package com.pelvotia.lib;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.UUID;

public class HttpUploadTask extends HttpTask{
   
    private static final long serialVersionUID = 1L;
    /**
     * Built by init; upload writes them, so init must succeed first.
     */
    protected byte[] m_beginPart;
    protected byte[] m_endPart;
    /**
     * Total bytes on the wire: head plus file plus tail. m_totalBytes is the file size alone, and
     * progress counts only file bytes.
     */
    protected long m_contentLength;
    protected long m_totalBytes = 0;
    protected long m_readBytes = 0;
    protected Delegate m_delegate;
    /**
     * The last whole percentage reported, so a progress message goes out only when this value
     * changes.
     */
    protected int m_curProcess = 0;
    protected String m_filePath = "";
    
    /**
     * Setting the JNI flag sends progress and completion to the native callbacks, and any delegate
     * is ignored.
     */
    public static HttpUploadTask createForJni(String filePath){
        HttpUploadTask task = new HttpUploadTask();
        task.setFilePath(filePath);
        task.setIsForJni(true);
        return task;
    }
    
    protected static native void didNativeComlection(int taskId, HttpResponse response, HttpError error);
    protected static native void didNativeProgress(int taskId, long readBytes, long totalBytes);
    
    protected void caculProcess() {
        synchronized (this) {
            // Example: 250 of 1000 bytes gives 25. Further reads within the same percent send
            // nothing, so at most one message goes out per percentage point.
            int process = (int)(1.0 * m_readBytes / m_totalBytes * 100);
            if (process != m_curProcess)
            {
                m_curProcess = process;
                getHandler().sendProgressMsg(this, m_readBytes, m_totalBytes);
            }
                        
        }
    }
    public void didCancel()
    {
        // Dropping the delegate and clearing the JNI flag makes later didProgress and
        // didTaskFinish calls do nothing. Taking the lock lets a callback already in progress
        // finish first.
        synchronized(this) {
            m_delegate = null;
            m_isForJni = false;
        }
    }
    public void didProgress(long readBytes, long totalBytes)
    {
        synchronized (this) {
            // When the JNI flag is set, the delegate is skipped even if one was given.
            if(m_isForJni)
            {
                didNativeProgress(m_taskId, readBytes, totalBytes);
                return;
            }
            if (m_delegate != null)
                m_delegate.didProgress(this, readBytes, totalBytes);
        }
        
    }
    public void didTaskFinish()
    {
        synchronized (this) {
            
            if (m_isForJni)
            {
                didNativeComlection(m_taskId, m_response, m_error);
                return;
            }
            
            if (m_delegate != null)
                m_delegate.didComlection(this, m_response, m_error);
        }
        
    }
    public String getFilePath() {
        return m_filePath;
    }
    
    protected boolean init() {
        boolean isinit = false;
        HttpRequest request = getRequest();
        do {
            if (request == null)
            {
                recordHttpError(-1, "Request is null");
                break;
            }
            
            if (m_filePath == null)
            {
                recordHttpError(-1, "File path is null");
                break;
            }
            
            // A missing file stops here with an error, so perform never opens a connection for it.
            File file = new File(m_filePath);
            if (!file.exists())
            {
                recordHttpError(-1, "File not exists");
                break;
            }
            // Only the part after the last "/" is sent as the form filename; a path with no slash
            // is sent whole.
            int index = m_filePath.lastIndexOf("/");
            String fileName = m_filePath;
            
            if (-1 != index)
                fileName = m_filePath.substring(index + 1);
            // The counters are reset so progress starts from zero on each init.
            m_readBytes = 0;
            m_totalBytes = file.length();
            // The same random boundary string must appear in the Content-Type header, the head and
            // the tail.
            String fileDes = "---------" + UUID.randomUUID().toString();
            request.setHttpHeader("Content-Type", "multipart/form-data; boundary=" + fileDes);
            request.setHttpMethod("POST");
            StringBuilder builder = new StringBuilder();
            builder.append("Content-Disposition: form-data;name=\"file\";filename=\"")
            .append(fileName)
            .append("\"\r\n");
            StringBuilder contentType = new StringBuilder();
            contentType.append("--")
            .append(fileDes)
            .append("\r\n")
            .append(builder.toString())
            .append("Content-Type:application/octet-stream\r\n\r\n");
            // getBytes uses the platform default charset. Lengths are taken from these same
            // arrays, so they match the bytes that upload writes.
            m_beginPart = contentType.toString().getBytes();
            m_endPart =  ("\r\n--" + fileDes + "--\r\n").getBytes();
            
            // Example: a 100-byte file with a 150-byte head and a 50-byte tail gives a
            // Content-Length of 300.
            m_contentLength = m_beginPart.length + m_endPart.length + m_totalBytes;
            request.setHttpHeader("Content-Length", String.valueOf(m_contentLength));
            
            isinit = true;
        }while(false);
        
        return isinit;
    }
    
    public void perform()
    {
        JavaHttp javaHttp = getJavaHttp();
        // This must be set before startRequest, which reads the chunk size when it configures the
        // connection.
        javaHttp.setChunkedSize(8192);
        // Any failed step breaks out and skips the rest, and each step has already recorded its
        // error on the task.
        do {
            if (!init())
                break;
            
            if (!javaHttp.startRequest())
                break;
            
            if (!upload(m_filePath, javaHttp))
                break;
            
            javaHttp.queryResponse();
            
        }while(false);
        
        // These two calls run on every path, so the connection is closed and the finish message is
        // sent whether the upload worked or not.
        javaHttp.disconnect();
        
        getHandler().sendFinishMsg(this);
    }
    
    public void setDelegate(Delegate delegate) {
        m_delegate = delegate;
    }

    public void setFilePath(String filePath) {
        m_filePath = filePath;
    }

    protected boolean upload(String filePath, JavaHttp javaHttp) {
        boolean issuc = false;
        DataInputStream ins = null;
        do {
            try{
                // The head is written before the file is opened, so a file that vanished after
                // init fails once part of the body has already gone out.
                if (!javaHttp.writeData(m_beginPart))
                    break;
                ins = new DataInputStream(new FileInputStream(filePath));
                byte[] buffer = new byte[8196];
                int num;
                // Each chunk is written, added to m_readBytes and used to update progress before
                // the next read.
                while((num = ins.read(buffer)) != -1)
                {
                    if (!javaHttp.writeData(buffer, num))
                        break;
                    m_readBytes += num;
                    caculProcess();
                }
                ins.close();
                // A failed write leaves num at the last chunk size rather than -1. This check
                // turns that into a failed upload after the file stream is closed.
                if (num != -1)
                    break;
                
                if (!javaHttp.writeData(m_endPart))
                    break;
                
                // Closing the output stream ends the request body before queryResponse asks for
                // the status.
                javaHttp.endWriteData();
                issuc = true;
            } catch(FileNotFoundException e) {
                recordHttpError(e);
                break;
            } catch(IOException e)  {
                recordHttpError(e);
                try {
                    if (ins != null)
                        ins.close();
                } catch(IOException e1) {
                }
                break;
            }
            
        }while(false);
        return issuc;
    }
    /**
     * Callbacks for a Java caller. They are invoked under the task's lock from didTaskFinish and
     * didProgress.
     */
    public interface Delegate {
        public void didComlection(HttpUploadTask task, HttpResponse resp, HttpError err);
        public void didProgress(HttpUploadTask task, long readBytes, long totalBytes);
    };
    
}
