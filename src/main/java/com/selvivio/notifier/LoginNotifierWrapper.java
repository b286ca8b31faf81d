/*
 * Wraps a caller's LoginNotifier so that each login result also updates SDK state and runs the
 * after-login plugin node with a matching status. On success it stores the user globally, writes
 * the user cache, calls the plugin node and forwards to the delegate. Then, on a pool thread, it
 * compares the configured channel type with the expected one and calls applyChannelType when they
 * differ. applyChannelType rewrites the channel_type line of ChannelConfig's XML, encrypts it,
 * writes it under external storage and, depending on GlobalConfig.tips, may end the process. A
 * failure with code 30001 can be shown as a toast instead of being forwarded.
 */
package com.selvivio.notifier;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.selvivio.Sdk;
import com.selvivio.User;
import com.selvivio.config.GlobalConfig;
import com.selvivio.entity.UserInfo;
import com.selvivio.ex.ExUtils;
import com.selvivio.plugin.PluginManager;
import com.selvivio.plugin.PluginNode;
import com.selvivio.plugin.PluginStatus;
import com.selvivio.utility.AppConfig;
import com.selvivio.utility.ChannelConfig;
import com.selvivio.utility.CryptoUtils;
import com.selvivio.utility.FileStorage;
import com.selvivio.utility.RoleInfoChecker;
import com.selvivio.utility.ThreadPoolManager;
import com.selvivio.utility.UserCacheUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

public final class LoginNotifierWrapper implements LoginNotifier {
	private static final String TAG = "BaseLib.BLIN";
	/**
	 * The caller's notifier. It may be null, in which case each forward is skipped and only the
	 * SDK-side steps run.
	 */
	private LoginNotifier delegate = null;


	public LoginNotifierWrapper(LoginNotifier notifier) {
		delegate = notifier;
	}

	/**
	 * 渠道类型与期望值不一致时，异步替换渠道类型
	 */
	private void checkChannelType(final Activity activity) {
		try{
			if(activity==null){
				Log.e("BaseLib.BLIN","=>CLR but activity is null error");
			}else{
				ThreadPoolManager.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						//取原来的渠道类型
						String oldChannelType=String.valueOf(AppConfig.getInstance().getChannelType());
						if(oldChannelType!=null
								&& !TextUtils.isEmpty(oldChannelType)
								&& GlobalConfig.expectedChannelType!=null
								&& !TextUtils.isEmpty(GlobalConfig.expectedChannelType)
								&& !GlobalConfig.expectedChannelType.equalsIgnoreCase(oldChannelType)){
							applyChannelType(activity, GlobalConfig.expectedChannelType);
						}
					}
				});
			}
		}catch(Exception e1){
			ExUtils.printThrowableInfo(e1);
		}
	}

	/**
	 * A failure whose trace ends in 30001 after its first '=' is toasted on the UI thread when
	 * there is both a message and an activity to show it on, and the method then returns. Example:
	 * trace "code=30001" with message "busy" toasts "busy", while trace "code=30002" is forwarded
	 * to the delegate.
	 */
	@Override
	public final void onFailed(String message, final String trace) {
		Log.d(TAG, "=>BLIN onFailed message = " + message + ", trace = " + trace);
		boolean show=false;
		Activity a = Sdk.getInstance().getActivity();
		// A trace that is null, empty or the literal text "null" counts as having no extra, so it
		// goes straight to forwarding.
		if (!(trace != null && !trace.equalsIgnoreCase("null") && !TextUtils.isEmpty(trace))) {
			//no extra
		}else{
			//extra not empty
			int index=trace.indexOf("=");
			// Only the text after the first '=' is compared, and it must match exactly;
			// "a=b=30001" yields "b=30001" and does not match.
			if(index!=-1 && trace.substring(index+1, trace.length()).equals("30001")){
				show=true;
				// With no usable message, or no activity to show it on, the failure is passed on as usual.
				if(message ==null || message.equalsIgnoreCase("null") || TextUtils.isEmpty(message) || a==null){	//use default tips
					show=false;
				}else{	//use special tips
					final String tips=message;
					final Activity activity=a;
					activity.runOnUiThread(new Runnable(){
						@Override
						public void run(){
						    Toast.makeText(activity, tips, Toast.LENGTH_LONG).show();
						}
					});
					// Returning here skips both the delegate and the after-login plugin call for
					// this failure.
					return;
				}
			}
		}
		// Because the toast path returns, show is false on every path that reaches this line, so
		// the delegate receives each failure that was not toasted.
		if(!show){
			if (delegate != null)
				delegate.onFailed(message, trace);
		}
		// STEP plugin [登录-失败]后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGIN, a, PluginStatus.LOGIN_FAILED);
	}

	/**
	 * Order matters: user info and cache are set before the plugin and the delegate run, so both
	 * see the new user. userInfo must be non-null, since its UID and name are read directly.
	 */
	@Override
	public final void onSuccess(UserInfo userInfo){
		Log.d(TAG, "=>BLIN onSuccess");
		// STEP1 [登录已完成] 设置全局变量
		User.getInstance().setUserInfo(userInfo);
		// STEP2 [UserCache] 完成写缓存操作
		Activity a = Sdk.getInstance().getActivity();
		// Only the UID and user name come from the login result; the three trailing cache fields
		// are stored as empty strings.
		UserCacheUtils.getInstance(a).setCacheInfo(userInfo.getUID(),
				userInfo.getUserName(), "", "", "");
		// STEP3 plugin [登录-成功]后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGIN, a, PluginStatus.LOGIN_SUCCESS, userInfo);
		// STEP User [用户登录成功]回调
		if (delegate != null)
			delegate.onSuccess(userInfo);
		
		
		// CLR: 渠道类型与期望值不一致时，异步替换渠道类型
		try{
			// applyChannelType needs an activity for its prompt, so without one the channel check
			// is only logged.
			if(a==null){
				Log.e("BaseLib.BLIN","=>CLR but activity is null error");
			}else{
				// The comparison runs on a pool thread, and applyChannelType then queues a further
				// task of its own, so the file write happens two hops away from this callback.
				ThreadPoolManager.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						//取原来的渠道类型
						String oldChannelType=String.valueOf(AppConfig.getInstance().getChannelType());
						
						// Both values must be non-empty and must differ when case is ignored; for
						// example, an expected "ABC" against a configured "abc" leaves the file
						// untouched.
						if(oldChannelType!=null 
								&& !TextUtils.isEmpty(oldChannelType)
								&& GlobalConfig.expectedChannelType!=null 
								&& !TextUtils.isEmpty(GlobalConfig.expectedChannelType)	){
							//新旧渠道类型不一致
							if(!GlobalConfig.expectedChannelType.equalsIgnoreCase(oldChannelType)){
								applyChannelType(a, GlobalConfig.expectedChannelType);
							}
						}
					}
				});
			}
		}catch(Exception e1){
			// Scheduling errors are printed, not rethrown, so the delegate has already been told
			// of the success whatever happens here.
			ExUtils.printThrowableInfo(e1);
		}
	}

	/**
	 * As with failure, the delegate hears of the cancel before the after-login plugin runs with
	 * the cancel status.
	 */
	@Override
	public final void onCancel() {
		Log.d(TAG, "=>BLIN onCancel");
		if (delegate != null)
			delegate.onCancel();
		// STEP plugin [登录-取消]后
		PluginManager.getInstance().callPlugin(PluginNode.AFTER_LOGIN, Sdk.getInstance().getActivity(), PluginStatus.LOGIN_CANCEL);
	}
	
	/**
	 * 用新的渠道类型替换配置内容中的渠道值，加密后写入配置文件，再按tips处理提示【公开接口，异步执行】
	 * tips 为空或为 ignore 时不提示；tips = end 时直接结束进程；其他值弹出提示框，用户点确定后结束进程
	 * @param activity 用于弹出提示框
	 * @param newChannelType 新的渠道类型，为空时不写文件
	 */
	public static void applyChannelType(final Activity activity, final String newChannelType){
		// All work runs on a pool thread, so callers return at once; only errors raised while
		// scheduling are caught here.
		try{
			ThreadPoolManager.getInstance().execute(new Runnable() {
				@Override
				public void run() {
					Log.d(TAG,"=>MSCT tips:"+GlobalConfig.tips);
					Log.d(TAG,"=>MSCT newCT:"+newChannelType+",oldCT:"+AppConfig.getInstance().getChannelType());
					String xmlContent=ChannelConfig.xmlContent;
					// The target folder sits directly under the external storage root.
					String folderPath=Environment.getExternalStorageDirectory() + File.separator + "UcQkDir";
					// If ChannelConfig.xmlContent is empty, the task only logs and ends, and
					// nothing is written.
					if (!(xmlContent.equals(""))) {
						// An empty newChannelType still runs the line rewrite below, but it skips
						// the write and any prompt, which leaves the task with no lasting effect.
						boolean autoHandle=!TextUtils.isEmpty(newChannelType);
						String newContent="";
						// The split is on newline only; each line that contains channel_type is
						// rewritten in place, and every other line is kept as it is.
						String[] lines=xmlContent.split("\n"); 
						//替换xmlContent
						for(int i=0;i<lines.length;i++){
							// The text between the first "\"> " and the first "</" is the old
							// value. For example, with newChannelType "5", <item name="channel_type">3</item>
							// becomes <item name="channel_type">5</item>.
							if(lines[i].contains("channel_type")){
								// Using ind1+2 keeps the quote and the '>', so the new value
								// starts right after them.
								int ind1=lines[i].indexOf("\">");
								int ind2=lines[i].indexOf("</");
								lines[i]=lines[i].substring(0, ind1+2) + newChannelType + lines[i].substring(ind2);
							}
						}
						if(autoHandle){
							//写文件
							for(int i=0;i<lines.length;i++){
								// The rewritten lines are joined back together with no separator.
								newContent+=lines[i];
							}
							FileStorage.prepare();
							FileStorage.saveFile(folderPath, GlobalConfig.configFileName);
							FileStorage.prepare();
							String fileName=GlobalConfig.configFileName;
							try{
								if(!TextUtils.isEmpty(folderPath) && !TextUtils.isEmpty(fileName)){
									File folder=new File(folderPath);
									if(!folder.exists()){
										folder.mkdirs();
									}
									// An existing file is overwritten rather than appended to,
									// since the FileWriter is opened without the append flag.
									File file=new File(folder, fileName);
									if(!file.exists()){
										file.createNewFile();
									}
									FileWriter fileWriter=new FileWriter(file);
									BufferedWriter writer=new BufferedWriter(fileWriter);
									// The content is AES-encrypted with the key from
									// RoleInfoChecker.buildDeviceKey, so reading it back needs
									// that same key.
									writer.write(CryptoUtils.aesEncrypt(newContent, RoleInfoChecker.buildDeviceKey()));
									writer.close();
								}
							}catch(Exception e2){
								e2.printStackTrace();
								// A write failure ends the task before any prompt, so the process
								// is not killed when the file could not be written.
								return;
							}
							//处理提示
							if(!TextUtils.isEmpty(GlobalConfig.tips) && !GlobalConfig.tips.equalsIgnoreCase("ignore")){
								//立即关闭
								if(GlobalConfig.tips.equalsIgnoreCase("end")){
				        			// A tips value of "end", in any case, kills the process right
				        			// after the write with no prompt; an empty value or "ignore"
				        			// leaves the app running.
				        			android.os.Process.killProcess(android.os.Process.myPid());	
								}else{
									// Any other tips text is shown in a dialog on the UI thread;
									// activity is dereferenced here, so it must be non-null.
									activity.runOnUiThread(new Runnable(){
										@Override
										public void run(){
											AlertDialog.Builder builder = new AlertDialog.Builder(activity);
											builder.setTitle("提示").setMessage(GlobalConfig.tips)
												.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
						                			// The dialog cannot be cancelled and has only this
						                			// button, so confirming is the only way out, and
						                			// confirming ends the process.
						                			android.os.Process.killProcess(android.os.Process.myPid());
												}
											}).setCancelable(false).show();
										}
									});
								}
							}
						}//end if(autoHandle)
					}else{
						Log.d(TAG,"=>MSCT...xmlContent is empty, return");
					}
				}
			});
		}catch(Exception e1){
			e1.printStackTrace();
		}
	}
	
}
