package com.pelvotia.lib;

import android.util.SparseArray;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Runs tasks one at a time in the order they were added. A task stays at the head of the queue
 * while it runs, so cancelTask can remove it.
 */
public class HttpSession extends Thread {	
	
	private static HttpSession s_instance = null;
	private Object m_lock = null;
	private HttpSessionHandler m_handler = null;
	protected Queue<HttpTask> m_taskQueue;
	protected SparseArray<HttpTask> m_mapTask;
	protected int m_taskId;

	
	private HttpSession() {
		m_taskQueue = new LinkedList<HttpTask>();
		m_mapTask = new SparseArray<HttpTask>();
		m_lock = new Object();
		m_taskId = 0;
	}
	
	public static HttpSession getInstance() {
		if (s_instance == null) {	
			s_instance = new HttpSession();			
		}
		
		return s_instance;
	}

	/***
	 * 删除一个任务
	 * @param taskId
	 */
	public void cancelTask(int taskId) {
		synchronized(m_lock){
			HttpTask task = m_mapTask.get(taskId);
			m_mapTask.remove(taskId);
			for (HttpTask task1 : m_taskQueue) {
				if (task1 == task)
				{
					m_taskQueue.remove(task1);
					break;
				}
			}
			//任务可能已执行完毕并被移除
			if (task != null) {
				task.didCancel();
				// Disconnecting makes a running perform end early.
				task.getJavaHttp().disconnect();
			}
		}
	}
	/***
	 * 删除一个任务
	 * @param task
	 */
	public void cancelTask(HttpTask task) {
		synchronized(m_lock){
			m_mapTask.remove(task.getTaskId());
			for (HttpTask task1 : m_taskQueue) {
				if (task1 == task)
				{
					m_taskQueue.remove(task1);
					break;
				}
			}
			task.didCancel();
			task.getJavaHttp().disconnect();
		}
	}
	
	/***
	 * http任务
	 * @param task
	 */
	public void executeTask(HttpTask task) {
		task.setHandler(m_handler);
		pushTask(task);
	}
	
	/***
	 * 获得第一个未被执行的任务
	 * @return
	 *  HttpTask
	 */
	protected HttpTask frontTask() {
		synchronized(m_lock){
			HttpTask task = null;
			if (!m_taskQueue.isEmpty()) {
					task = m_taskQueue.peek();
					task.setIsPerform(true);
			}
			return task;
		}
	}
	
	/**
	 * 获得http session的handler
	 * @return
	 */
	public HttpSessionHandler getHandler() {
		return m_handler;
	}
	
	/*
	 * 任务是否存在
	 * @param task
	 * @return
	 * true,存在
	 * false,没有
	 */
	
	public boolean hasTask(HttpTask task) {
		synchronized(m_lock){
			return m_mapTask.get(task.getTaskId()) != null;
		}
	}
	
	
	/***
	 * 初始化http session
	 */
	public void init() {
		// The handler is created on the calling thread's Looper, so that thread must have one and
		// all callbacks run there. The thread starts only once.
		if (m_handler == null) {
			m_handler = new HttpSessionHandler();
			start();
		}
	}
	
	/***
	 * 弹出任务（包括队列、MAP）
	 */
	protected void popTask() {
		synchronized(m_lock) {
			if (!m_taskQueue.isEmpty()) {
				HttpTask task;
				task = m_taskQueue.poll();		
				
				int key = task.getTaskId();
				m_mapTask.remove(key);
			}
		}
		
	}
	/***
	 * 压入任务（包括队列、MAP）
	 * @param task
	 */
	protected void pushTask(HttpTask task) {
		// Ids start at 0 and only increase. The notify happens only when the queue goes from empty
		// to one task, because run waits only when it finds the queue empty, under the same lock.
		synchronized(m_lock){
			task.setTaskId(m_taskId);
			m_taskQueue.add(task);
			m_mapTask.put(m_taskId, task);
			m_taskId +=1;
			if (m_taskQueue.size() == 1) {
				m_lock.notify();
			}
		}
	}

	@Override
	public void run() {

		
		try {
			while(true) {		
				HttpTask task;
				synchronized(m_lock)
				{
					while ((task = frontTask()) == null)
						m_lock.wait();
				}
				task.perform();
				
				//检查是否被删除了
				if (hasTask(task))
				{
					popTask();	
				}
			}
		
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
	}
	
	
}
