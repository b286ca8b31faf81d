/*
 * Reports the current role to the selvivio User API on login, registration and level-up. The flag
 * passed with the report is true only for registration, and a logout commit sends nothing.
 */
package com.lib.sdk.quick;

import com.selvivio.User;
import com.selvivio.entity.GameRoleInfo;
import com.pelvotia.lib.GameAnalysisSDK;

public class QuickGameAnalysis extends GameAnalysisSDK {

    /** 提交角色信息时是否为新建角色，注册时为true */
	
	private boolean mCommitFlag = false;

    /**
     * Missing extras fall back to VIP "1", balance "0" and an empty guild. Any exception while
     * building or sending the report is printed and swallowed, so a failed report never reaches
     * the caller.
     */
    private void updateUserInfo() {
        try {
            
            GameRoleInfo gameRoleInfo = new GameRoleInfo();
            gameRoleInfo.setServerID(m_server); // 设置服务器ID
            gameRoleInfo.setServerName(m_serverName); // 设置服务器名字
            gameRoleInfo.setGameRoleName(m_accountName);// 设置角色名
            gameRoleInfo.setGameRoleID(m_accountId); // 设置角色ID

            // m_level is sent as its decimal string, so 15 becomes "15".
            gameRoleInfo.setGameUserLevel(String.valueOf(m_level)); // 设置角色等级
            String vip = getOtherInfo("vipLevel");
            if (vip == null)
                vip = "1";
            gameRoleInfo.setVipLevel(vip);// 设置角色VIP等级

            String diamond = getOtherInfo("diamond");
            if (diamond == null)
                diamond = "0";
            gameRoleInfo.setGameBalance(diamond);// 设置角色拥有货币

            String guild = getOtherInfo("guild");
            if (guild == null)
                guild = "";
            gameRoleInfo.setPartyName(guild);// 设置角色所在工会

            User.getInstance().setGameRoleInfo(getGameActivity(), gameRoleInfo,
                    mCommitFlag);// 游戏账号对应用户信息调用

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void commitInMainThread() {
    	// The flag is reset on every commit so that a registration's true value does not carry
    	// into later login or level-up reports.
    	setCommitFlag(false);
        if (isLoginAnalysis()) {
            //******************角色登录
            updateUserInfo();
        }
        //**********************注册成功
        else if (isRegisterAnalysis()) {
            setCommitFlag(true);
            updateUserInfo();
        }
        //******************角色登出
        else if (isLogoutAnalysis()) {
        }
        //******************角色等级变化
        else if (isLevelUpAnalysis()) {
            updateUserInfo();
        }

    }

	public void setCommitFlag(boolean mCommitFlag) {
		this.mCommitFlag = mCommitFlag;
	}
}
