/*
 * Holds a game's analytics state and turns game events into messages for ISDK. The role getters
 * read string entries through getOtherInfo. The setters for account id, account name, server,
 * server name and level write those same keys, so getRoleId returns what setAccountId stored. The
 * track methods pack their arguments into a Bundle under a what code and pass it to sendMessage.
 * handleMessage switches on that code and hands the bundle to the matching commit hook.
 * getLoginType reads the analysisType entry, and the is...Analysis checks compare it with fixed
 * strings.
 */
package com.pelvotia.lib;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import java.util.HashMap;

public class GameAnalysisSDK extends ISDK 
{
	protected static String OrderId = "orderId";
	protected static String IapId = "iapId";
	protected static String CurrencyAmount = "currencyAmount";
	protected static String VirtualCurrencyAmount = "virtualCurrencyAmount";
	protected static String PaymentType = "paymentType";
	protected static String CurrencyType = "currencyType";
	
	/**
	 * The what codes the track methods put on their messages; each value selects one branch in
	 * handleMessage.
	 */
	private static final int TrackEventMsg = 1;
	private static final int TrackEventLabelMsg = 2;
	private static final int TrackEventLabelParametersMsg = 3;
	private static final int TrackEventCommit = 4;
	private static final int TrackEventChargeRequest = 5;
	private static final int TrackEventChargeSuccess = 6;
	private static final int TrackEventReward = 7;
	private static final int TrackEventGamePurchase = 8;
	private static final int TrackEventGameUse = 9;
	private static final int TrackCustomEvent = 10;
	
	public String getLoginType()
	{
		return getOtherInfo("analysisType");
	}
	
	public boolean isLaunchGame()
	{
		// The literal is the receiver of equals, so a null analysisType entry gives false here and
		// in the checks below rather than throwing.
		return "launch_game".equals( getLoginType() );
	}
	public boolean isGuideOver()
	{
		return "guide_over".equals( getLoginType() );
	}
	public boolean isRegisterAnalysis()
	{
		return "register".equals( getLoginType() );
	}
	public boolean isLoginAnalysis()
	{
		return "login".equals( getLoginType() );
	}
	public boolean isLevelUpAnalysis()
	{
		return "level_up".equals( getLoginType() );
	}
	public boolean isDownloadResAnalysis()
	{
		return "download_res".equals( getLoginType() );
	}
	public boolean isLogoutAnalysis()
	{
		return "logout".equals( getLoginType() );
	}

	public String getRoleId()
	{
		return getOtherInfo("role_id");
	}
	public String getRoleName()
	{
		return getOtherInfo("role_name");
	}
	public String getRoleServerId()
	{
		return getOtherInfo("server_id");
	}
	public String getRoleServerName()
	{
		return getOtherInfo("server_name");
	}
	public String getRoleLevel()
	{
		return getOtherInfo("role_level");
	}
	public String getRoleDiamond()
	{
		return getOtherInfo("diamond");
	}
	public String getRoleGold()
	{
		return getOtherInfo("gold");
	}
	public String getRoleJob()
	{
		return getOtherInfo("job");
	}
	public String getRoleVipLevel()
	{
		return getOtherInfo("vipLevel");
	}
	public String getRoleVipExp()
	{
		return getOtherInfo("vipExp");
	}
	public String getRoleCurPower()
	{
		return getOtherInfo("curPower");
	}
	public String getMissionId()
	{
		return getOtherInfo("MissionId");
	}
	public String getRoleSex()
	{
		return getOtherInfo("sex");
	}
	/**
	 * Parses the sex entry as an int and is true only for 0: "0" gives true; "1", "" and null give
	 * false; "abc" throws NumberFormatException, which is printed, and the result stays false.
	 */
	public boolean isFemale()
	{
		boolean result = false;
		try {
			if (TextUtils.isEmpty(getRoleSex()))
				result = false;
			else
				result = Integer.parseInt(getRoleSex())==0;
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * The same parsing as isFemale, but true only when the entry parses to 1.
	 */
	public boolean isMale()
	{
		boolean result = false;
		try {
			if (TextUtils.isEmpty(getRoleSex()))
				result = false;
			else
				result = Integer.parseInt(getRoleSex())==1;
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Starts true and turns false only when the entry parses to 0 or 1. So empty, "2" and an
	 * unparsable "abc" all give true, the last because the exception leaves the initial value.
	 */
	public boolean isNoSex()
	{
		boolean result = true;
		try {
			if (TextUtils.isEmpty(getRoleSex()))
				result = true;
			else{
				int i = Integer.parseInt(getRoleSex());
				if (i==0||i==1)
					result = false;
				else
					result = true;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return result;
	}
	
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		int messageCode = msg.what;
		// getData creates an empty Bundle when none was set, so the message from commit still
		// works here and label is null.
		Bundle bundle = msg.getData();
		// Despite the variable name, this holds the "event" key that the track methods store the
		// event id under.
		String label = bundle.getString("event");
		if(TrackEventMsg == messageCode)
		{
		}
		else if(TrackEventLabelMsg == messageCode)
		{
		}
		else if(TrackEventLabelParametersMsg == messageCode)
		{
		}
		else if(TrackEventCommit == messageCode)
		{
			commitInMainThread();
		}
		else if(TrackEventChargeRequest == messageCode)
		{
			commitStartPurchase( bundle );
		}
		else if(TrackEventChargeSuccess == messageCode)
		{
			commitPurchaseOk( bundle );
		}
		else if(TrackEventReward == messageCode)
		{
			commitReward( bundle );
		}
		else if(TrackEventGamePurchase == messageCode)
		{
			commitGamePurchase( bundle );
		}
		else if(TrackEventGameUse == messageCode)
		{
			commitGameUse( bundle );
		}
		else if(TrackCustomEvent == messageCode)
		{
			// The map was stored with putSerializable by traceCustomEventlInGLThread under
			// "parameters". The cast is unchecked, so any other value type would fail here.
			traceCustomEvent(label, (HashMap<String, String>)bundle.get("parameters"));
		}
	}
	
	protected String m_appId;
	protected String m_appKey;
	protected String m_accountId;
	protected String m_accountType;
	protected String m_accountName;
	protected String m_server;
	protected String m_serverName;
	protected int m_level = 0;
	protected int m_age = 0;
	/**
	 * Set only by setGender; isFemale() does not read it but parses the "sex" entry instead.
	 */
	protected boolean m_isFemale;
	
	//-------SDK接口函数  -----------//
	public void setAppId(String appId)
	{
		m_appId = appId;
	}
	
	public void setAppKey(String appKey)
	{
		m_appKey = appKey;
	}
	
	/**
	 * A null argument is ignored and the previous id kept; any non-null value, even empty,
	 * replaces it and is mirrored under role_id.
	 */
	public void setAccountId(String accountId)
	{
		if(null != accountId )
		{
			m_accountId = accountId;
			
			setOtherInfo("role_id", m_accountId);
		}
	}
	
	/**
	 * Unlike the id, name and server setters, setAccountType, setAge and setGender store their
	 * value only in fields and write nothing to the other-info entries.
	 */
	public void setAccountType(String accountType)
	{
		if( null != accountType )
		{
			m_accountType = accountType;
		}
	}

	public void setAccountName(String accountName)
	{
		if( null != accountName)
		{
			m_accountName = accountName;
			
			setOtherInfo("role_name", m_accountName);
		}
	}

	public void setGameServer(String server)
	{
		if(null !=server)
		{
			m_server = server;
			
			setOtherInfo("server_id", m_server);
		}
	}
	
	public void setGameServerName(String serverName)
	{
		if( null!= serverName)
		{
			m_serverName = serverName;
			
			setOtherInfo("server_name", m_serverName);
		}
	}

	public void setLevel(int level)
	{
		// Mirrored as text, so setLevel(12) stores "12" under role_level, and getRoleLevel then
		// returns "12".
		m_level = level;
		
		setOtherInfo("role_level", String.valueOf( m_level) );
	}
	
	public void setAge(int age)
	{
		m_age = age ;
	}
	
	public void setGender(boolean isFemale)
	{
		m_isFemale = isFemale;
	}

	public void commit()
	{
		// Carries only the what code; no Bundle is attached.
		Message msg = new Message();
		msg.what = TrackEventCommit;
		sendMessage(msg);
	}

	public void traceMissionId(String missionId)
	{
	}
	
	public void traceCustomEvent(String eventId, HashMap<String, String> parameters)
	{
	}
	
	/**
	 * The mission id given here is traced on the UI thread.
	 */
	public void traceMissionComplete(final String missionId)
	{
    	class Param implements Runnable
    	{
    		public void run()
    		{
    			traceMissionId(missionId);
    		}
    	}
    	Param param = new Param();
    	// runOnUiThread runs the task at once when called on the UI thread, otherwise posts it to
    	// that thread's queue.
    	getGameActivity().runOnUiThread(param);
	}
	
    public void commitInMainThread()
    {
    }
    
    public Bundle genTrackChargeRequestBundle()
	{
		// Returns an empty Bundle in this class; trackChargeRequest sends whatever this returns,
		// and commitStartPurchase receives that bundle.
		Bundle bundle = new Bundle();
		return bundle;
	}
	
	public void commitStartPurchase(Bundle bundle)
	{

	}
	
	public Bundle genTrackChargeSuccessBundle()
	{
		Bundle bundle = new Bundle();
		return bundle;
	}
	
	public void commitPurchaseOk(Bundle bundle)
	{

	}
	
	public void commitReward(Bundle bundle)
	{

	}
	
	public void commitGamePurchase(Bundle bundle)
	{

	}
	
	public void commitGameUse(Bundle bundle)
	{

	}
	
    @SuppressWarnings("deprecation")
	protected void trackEventInGLThread(String eventId)
    {
    	Message msg = new Message();
    	msg.what = TrackEventMsg;
    	Bundle bundle = new Bundle();
    	// Only the event id is packed, under "event", the same key handleMessage reads into label.
    	bundle.putString("event", eventId);
		msg.setData(bundle);
		sendMessage(msg);
    }
    
    protected void trackEventLabelInGLThread(String eventId, String label)
    {
    	Message msg = new Message();
    	msg.what = TrackEventLabelMsg;
    	Bundle bundle = new Bundle();
    	bundle.putString("event", eventId);
    	bundle.putString("label", label);
		msg.setData(bundle);
		sendMessage(msg);
    }
    
    @SuppressWarnings("deprecation")
	protected void traceCustomEventlInGLThread(String eventId, HashMap<String, String> parameters)
    {
    	Message msg = new Message();
    	msg.what = TrackCustomEvent;
    	Bundle bundle = new Bundle();
    	bundle.putString("event", eventId);
    	// putSerializable lets the HashMap travel inside the Bundle; handleMessage reads it back
    	// under the same "parameters" key.
    	bundle.putSerializable("parameters", parameters);
		msg.setData(bundle);
		sendMessage(msg);
    }
    
    @SuppressWarnings("deprecation")
	protected void trackEventLabelParameterInGLThread(String eventId, 
    												  String label,
    												  HashMap<String, String> parameters)
    {
    	Message msg = new Message();
    	msg.what = TrackEventLabelParametersMsg;
    	Bundle bundle = new Bundle();
    	bundle.putString("event", eventId);
    	bundle.putString("label", label);
    	bundle.putSerializable("parameters", parameters);
		msg.setData(bundle);
		sendMessage(msg);
    }
    
    public void trackChargeRequest()
    {
    	Message msg = new Message();
		msg.what = TrackEventChargeRequest;
    	msg.setData(genTrackChargeRequestBundle() );
		sendMessage(msg);
    }
    
    public void trackChargeSuccess()
    {
    	Message msg = new Message();
		msg.what = TrackEventChargeSuccess;
    	msg.setData(genTrackChargeSuccessBundle() );
		sendMessage(msg);
    }
    
    public void trackGamePurchase(String item, int itemNumber, double virtualCurrency)
    {
    	Message msg = new Message();
		msg.what = TrackEventGamePurchase;
    	Bundle bundle = new Bundle();
    	bundle.putString("item", item);
    	bundle.putInt("itemNumber", itemNumber);
    	// The key is spelled "virturalCurrency", so any commitGamePurchase override has to read
    	// that exact spelling.
    	bundle.putDouble("virturalCurrency", virtualCurrency);
    	msg.setData(bundle);
		sendMessage(msg);
    }
    
    public void trackGameUse(String item, int itemNumber)
    {
    	Message msg = new Message();
		msg.what = TrackEventGameUse;
    	Bundle bundle = new Bundle();
    	bundle.putString("item", item);
    	bundle.putInt("itemNumber", itemNumber);
    	msg.setData(bundle);
		sendMessage(msg);
    }
    
    public void trackReward(double virtualCurrencyAmount, String reason)
    {
    	Message msg = new Message();
		msg.what = TrackEventReward;
    	Bundle bundle = new Bundle();
    	// This key equals the value of the VirtualCurrencyAmount constant, unlike the purchase key
    	// above.
    	bundle.putDouble("virtualCurrencyAmount", virtualCurrencyAmount);
    	bundle.putString("reason", reason);
    	msg.setData(bundle);
		sendMessage(msg);
    }
    
    /**
     * True only when the runtime class is exactly com.pelvotia.lib.AnalysisSDK. This class and any
     * other subclass return false.
     */
    public boolean isDefault()
	{
		return this.getClass().getName().equals("com.pelvotia.lib.AnalysisSDK");
	}
    
    public void doLogout()
	{

	}
	
}
