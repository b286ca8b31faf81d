/*
 * Carries task callbacks from the download thread to the thread this Handler is bound to. The send
 * methods pack the task and byte counts into a Bundle, and handleMessage unpacks them and calls
 * didTaskFinish or didProgress on the task. Messages with other codes, or with no task stored, are
 * ignored.
 */
package com.pelvotia.lib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public class HttpSessionHandler extends Handler {

	public static final int HttpTaskFinish = 1;
	public static final int HttpTaskProgress = 2;
	

	@Override
	public void handleMessage(Message msg) {
		//获得Message中的Bundle数据
		Bundle bundle = msg.peekData();
		
		HttpTask task = (HttpTask) bundle.getSerializable("task");
		if (task != null) {
			if (HttpTaskFinish == msg.what) {
				task.didTaskFinish();
			} else if (HttpTaskProgress == msg.what) {
				// These keys must match those written by sendProgressMsg.
				long curBytes = bundle.getLong("curBytes");
				long totalBytes = bundle.getLong("totalBytes");
				task.didProgress(curBytes, totalBytes);
			}
		}

	}
	
	public void sendFinishMsg(HttpTask task) {
		
		Message msg = new Message();
		msg.what = HttpTaskFinish;							
		
		Bundle b = new Bundle(); 
		b.putSerializable("task", task); 
		msg.setData(b); 
		// 将Bundle对象作为Message对象的一部分发送给接收者
		
		sendMessage(msg);		
		
	}
	
	public void sendProgressMsg(HttpTask task, long curBytes, long totalBytes) {
		
		Message msg = new Message();
		msg.what = HttpTaskProgress;
		
		Bundle b = new Bundle(); 
		b.putLong("curBytes", curBytes);
		b.putLong("totalBytes", totalBytes);
		b.putSerializable("task", task); 
		
		msg.setData(b); 
		// 将Bundle对象作为Message对象的一部分发送给接收者
		
		sendMessage(msg);	
	}
}
