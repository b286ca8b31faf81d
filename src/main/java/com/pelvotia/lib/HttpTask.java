/*
 * Abstract base for one HTTP job. A subclass implements perform and the didCancel, didProgress and
 * didTaskFinish callbacks. The base holds the request, response, error, tag and id that those
 * steps share. start stores the request and hands the task to the HttpSession singleton, and
 * cancel goes through the same singleton. Each task owns one JavaHttp built with a back reference
 * to itself, so connection code can record errors and responses straight onto the task.
 */
package com.pelvotia.lib;

import java.io.Serializable;

public abstract class HttpTask implements Serializable{
    private static final long serialVersionUID = 1L;
    protected HttpRequest m_request;
    protected HttpResponse m_response;
    protected HttpError m_error;
    protected HttpSessionHandler m_handler;
    protected boolean m_usingCandidate = false;
    protected String m_tag;
    protected int m_taskId = -1;
    protected boolean m_isForJni = false;
    protected boolean m_isPerform = false;
    /**
     * Created together with the task, so every task gets its own connection helper; nothing here
     * replaces it later.
     */
    protected JavaHttp m_javaHttp = new JavaHttp(this);
    
    public void cancel()
    {
        HttpSession.getInstance().cancelTask(this);
    }

    abstract public void didCancel();
    
    abstract public void didProgress(long readBytes, long totalBytes);
    
    abstract public void didTaskFinish();
    
    public HttpError getError() {
        return m_error;
    }
    
    protected HttpSessionHandler getHandler() {
        return m_handler;
    }
    
    protected boolean getIsPerform() {
        return m_isPerform;
    }
    
    protected JavaHttp getJavaHttp() {
        return m_javaHttp;
    }
    
    public HttpRequest getRequest() {
        return m_request;
    }
    public HttpResponse getResponse() {
        return m_response;
    }
    public int getTaskId() {
        return m_taskId;
    }

    /**
     * If either tag is null the result is false, so an untagged task never matches any tag.
     */
    public boolean isCurrentTag(String tag) {
        if (tag == null || m_tag == null)
            return false;
        
        return m_tag.equals(tag);
    }
    public boolean isForJni() {
        return m_isForJni;
    }

    public boolean isUsingCandidate() {
        return m_usingCandidate;
    }
    
    abstract public void perform();

    /**
     * Both recordHttpError overloads replace any earlier error, so only the last failure recorded
     * is kept.
     */
    public void recordHttpError(int code, String desc) {
        HttpError error = new HttpError();
        error.setCode(code);
        error.setDescription(desc);
        setError(error);
    }
    
    public void recordHttpError(Exception e) {
        HttpError error = new HttpError();
        error.setException(e);
        // An exception without a message leaves the description null.
        error.setDescription(e.getLocalizedMessage());
        setError(error);
    }
    
    public void setError(HttpError error) {
        m_error = error;
    }
    
    protected void setHandler(HttpSessionHandler handler) {
        m_handler = handler;
    }
    

    public void setIsForJni(boolean isForJni) {
        m_isForJni = isForJni;
        
    }
    protected void setIsPerform(boolean isPerform) {
        m_isPerform = isPerform;
    }
    
    public void setResponse(HttpResponse resp) {
        
        m_response = resp;
    }
    
    public void setTag(String tag) {
        m_tag = tag;
    }
    public void setTaskId(int taskId) {
        m_taskId = taskId;
    }
    
    /**
     * Returns m_taskId as it stands once executeTask returns; it stays -1 unless setTaskId was
     * called before then.
     */
    public int start(HttpRequest request) {
        m_request = request;
        HttpSession.getInstance().executeTask(this);
        return m_taskId;
    }
    
}
