/*
 * Declares the voice-chat interface the game calls: mode and role codes, native result callbacks,
 * and room, recording, playback, speaker and microphone operations. In this class the operations
 * ignore their arguments. The command methods return -1, getSpeakerLevel and getMicLevel return 0,
 * and the two success checks return false. Only the open id, app id and app key are stored.
 * isDefault tells this base class apart from any subclass.
 */
package com.pelvotia.lib;

public class GameVoice extends ISDK
{

	public static int GvmRealTime = 0;			//实时语音
	public static int GvmMessages= 1;			//留言语音
	public static int GvmTranslation= 2;		//支持语言
	public static int GvmHIGHQUALITY= 4;		//高品质语音
	/**
	 * Roles reuse the values 1 and 2, the same as GvmMessages and GvmTranslation, so a bare int
	 * does not show whether it is a mode or a role.
	 */
	public static int GvmAnchor= 1;				//主播
	public static int GvmAudience= 2;			//听众
	
	//------ Callback  ------//

	public static native void onApplyMessageKey(int ercode);
	
	/**
	 * These callbacks are implemented in native code; nothing in this file calls them.
	 */
	public static native void onDownloadFile(int ercode, String saved_path, String filepath);
	
	public static native void onPlayRecordedFile(int ercode, String filepath);
	
	public static native void onQuitRoom(int ercode,String roomname);
	
	public static native void onJoinRoom(int ercode, String roomname, int nCount);
	
	public static native void onUploadFile(int ercode, String saved_path, String filepath);
	
	public static native void onSpeechToText(int ercode, String filepath, String content);
	
	public static native void onStreamSpeechToText(int ercode, int filepath, String content);
	
	public static native void onStatusUpdate(int ercode,String filepath,int status);
	
	public static native void onMemberVoice(int[] recordDuration,int mask);
	
	
	protected String mAppId;
	protected String mAppKey;
	protected String mOpenID;
	protected boolean mIsDefault;
	
	public void  setOpenId(String openId)
	{
		mOpenID = openId;
	}

    public void  setAppId(String appId)
	{
		mAppId = appId;
	}
	
	public void setAppKey(String appKey)
	{
		mAppKey = appKey;
	}
	
	public void setMode(int mode)
	{
	}
	
	public int joinNationalRoom(String roomname,int recordDuration,int  mask)
	{
		return -1;
	}
	
	public int joinFMRoom(String roomname,int m_role)
	{
		
		return -1;
	}
	
	public int joinTeamRoom(String roomname,int m_role)
	{
		return -1;
	}
	
	public int  quitRoom(String roomname,int mask)
	{
		return -1;
	}
	
	public int startRecording( String m_client_path)
	{
		return -1;
	}
	
	public int stopRecording()
	{
		return -1;
	}
	
	public int uploadRecordedFile(String m_client_path,int nverbose)
	{
		return -1;
	}

	public int downloadRecordedFile(String downloadFid,String m_client_path,int nverbose)
	{
		return -1;
	}
	
	public int setMaxMessageLength (int len)
	{
		return -1;
	}
	
	public int openSpeaker ()
	{
		return -1;
	}
	
	public int closeSpeaker ()
	{
		return -1;
	}
	
	public int getSpeakerLevel ()
	{
		return 0;
	}
	
	public int setSpeakerVolume (int volume)
	{
		return -1;
	}
	
	public int playRecordedFile(String client_path)
	{
		return -1;
	}
	
	public int stopPlayFile()
	{
		return -1;
	}
	
	public int openMic()
	{
		return -1;
	}
	
	public int closeMic ()
	{
		return -1;
	}
	
	public int getMicLevel (boolean requestServer)
	{
		return 0;
	}
	
	public int testMic ()
	{
		return -1;
	}
	
	public boolean isVoiceSuccess(int recordDuration)
	{
		return false;
	}
	
	public boolean isCompleteSuccess(int recordDuration)
	{
		return false;
	}
	
	public int speechToText(String  downloadFid,int bToText,int  timeout)
	{
		return -1;
	}
	
	public int applyMessageKey(int recordTime)
	{
		return -1;
	}

	@Override
	public boolean isDefault() 
	{
		// getName returns the runtime class name, so any subclass returns false here.
		return this.getClass().getName().equals("com.pelvotia.lib.GameVoice");
	}

}
