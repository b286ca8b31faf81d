/*
 * Normalizes game role and order data in place, replacing missing or invalid fields with fixed
 * defaults. checkRoleInfo runs each GameRoleInfo field through a check helper that treats null,
 * empty text and the literal text "null" alike, then writes the result back through the setter.
 * checkOrderInfo maps the goods id through AppConfig, fills in a missing description and
 * recomputes the unit price. Each helper returns its input unchanged when it passes and a DEFAULT
 * constant otherwise.
 */
package com.selvivio.utility;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.selvivio.entity.GameRoleInfo;
import com.selvivio.entity.OrderInfo;

import java.math.BigDecimal;

public final class RoleInfoChecker
{
    /**
     * Both the fallback and the minimum for the unit price.
     */
    private static final double DEFAULT_PRICE   = 1.0;
    private static final String TAG             = "BaseLib.PUs";
    private static final String DEFAULT_SERVER_ID = "9999";
    private static final String DEFAULT_NAME    = "undefine";
    private static final String DEFAULT_ID      = "1";
    private static final String DEFAULT_ZERO    = "0";           // used for balance and VIP level
    private static final String DEFAULT_UNDEFINED = "undefine";
    private static final String DEFAULT_LEVEL   = "0";
    private static final String DEFAULT_BALANCE = "0";
    
    //  order price = order amount / order qty
    private static double calcUnitPrice(double totalAmount, int orderQty)
    {
        double unitPrice = DEFAULT_PRICE;
        // Falls back to 1.0 when the amount or the quantity is not positive. Example: 10.0 over 3
        // items is 3.333..., rounded half up to 3.33; 1.5 over 2 is 0.75, which is then raised to
        // 1.0.
        if (!(totalAmount <= 0.0) && orderQty > 0)
        {
            // new BigDecimal(double) keeps the exact binary value, so the rounding to two places
            // acts on that value before doubleValue converts it back.
            BigDecimal unitPriceBD = new BigDecimal(totalAmount / orderQty).setScale(2, BigDecimal.ROUND_HALF_UP);
            unitPrice = unitPriceBD.doubleValue();
            if (unitPrice < DEFAULT_PRICE)       // min order price 1.00
            {
               unitPrice = DEFAULT_PRICE;
            }
        }
        return unitPrice;
    }
    
    public static String buildDeviceKey()
    {
        String key = String.valueOf(Integer.parseInt("10")-Integer.parseInt(DEFAULT_ID)) + DEFAULT_UNDEFINED.substring(2, 3) +
                     String.valueOf(Integer.parseInt(DEFAULT_ID)*3) + String.valueOf(Integer.parseInt(DEFAULT_ID)*2) +
                     DEFAULT_UNDEFINED.substring(7, 8) + String.valueOf(Integer.parseInt(DEFAULT_ID)*18) + DEFAULT_UNDEFINED.substring(7, 8) +
                     "BaseLib".substring(1, 2) + String.valueOf(Integer.parseInt(DEFAULT_ID)*78) + "device_id".substring(4, 5) + 
                     DEFAULT_UNDEFINED.substring(4, 5) + String.valueOf(Integer.parseInt(DEFAULT_ID)*2) +
                     DEFAULT_UNDEFINED.substring(7, 8) + String.valueOf(Integer.parseInt(DEFAULT_ID)*5);
        return key;
    }
    
    private static String getProductCodeOr(String defaultCode)
    {
        // Uses the configured product code only when it is non-empty and the channel type is
        // nonzero; otherwise it returns the caller's default.
        return ((TextUtils.isEmpty(AppConfig.getInstance().getProductCode()) == false && 
                 (AppConfig.getInstance().getChannelType() != 0))
                 ? AppConfig.getInstance().getProductCode() : 
                 defaultCode);
    }
    
    private static String getProductKeyOr(String defaultKey)
    {
        // Same rule as getProductCodeOr, applied to the product key.
        return ((TextUtils.isEmpty(AppConfig.getInstance().getProductKey()) == false && 
                 (AppConfig.getInstance().getChannelType() != 0))
                 ? AppConfig.getInstance().getProductKey() : 
                 defaultKey);
    }
    
    private static String resolveConfigValue(String rawValue)
    {
        // The trimmed value is Base64-encoded to form the config key, and the stored value is
        // Base64-decoded; an empty result or "0" means no mapping, so the trimmed input is kept.
        // Example: " 101 " is looked up under the Base64 form of "101", and if nothing usable is
        // stored, "101" is returned.
        String key    = rawValue.trim();
        String encKey = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
        String enc    = AppConfig.getInstance().getConfigValue(encKey);
        String val    = new String(Base64.decode(enc, Base64.NO_WRAP));
        return (TextUtils.isEmpty(val) || "0".equalsIgnoreCase(val)) ? key : val;
    }
    
    // check order info
    private static void checkOrderInfo(OrderInfo orderInfo)
    {
        if (orderInfo != null)
        {
            // (1A) map goods id through the config values
            String goodsId = resolveConfigValue(orderInfo.getGoodsID());
            orderInfo.setGoodsID(goodsId);
            
            // (1B) order item description, is missing (or invalid) ? 
            String itemDescription = orderInfo.getGoodsDesc();
            // A count of 1 gives just the goods name; any other count is prefixed, so a count of 5
            // and the name "Gem" give "5Gem".
            String defaultDescription = (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
            if (itemDescription == null || itemDescription.equalsIgnoreCase("null") || TextUtils.isEmpty(itemDescription))
            {
                itemDescription = defaultDescription;
            }
            orderInfo.setGoodsDesc(itemDescription);
            
            // (1C) order price is wrong ? 
            orderInfo.setPrice(calcUnitPrice(orderInfo.getAmount(), orderInfo.getCount()));
        }
        else
        {
            Log.e(TAG, "=>checkOrderInfo, roleInfo null error");
        }
    }
    
    private static String buildGoodsDesc(OrderInfo orderInfo)
    {
        String productDesc = orderInfo.getGoodsDesc();
        // Same rule as step 1B of checkOrderInfo, but it returns the description without writing
        // it back.
        String defaultDesc = (orderInfo.getCount() == 1 ? "" : orderInfo.getCount()) + orderInfo.getGoodsName();
        if (productDesc == null || productDesc.equalsIgnoreCase("null") || TextUtils.isEmpty(productDesc))
        {
            productDesc = defaultDesc;
        }
        return productDesc;
    }
    
    private static String checkServerId(String serverId)
    {
        // check serverId
        int serverIdAsNumber = 0;
        try {
            // null or non-numeric text throws here and leaves serverIdAsNumber at 0, which the
            // test below rejects, so "abc", "0" and "-3" all become "9999".
            serverIdAsNumber = Integer.parseInt(serverId);
        }
        catch (Exception e) {
            // nop- invalid serverId setting 
        }
        
        return (serverId == null || serverId.equalsIgnoreCase("null") || TextUtils.isEmpty(serverId) || serverIdAsNumber <= 0) ? DEFAULT_SERVER_ID : serverId;
    }
    
    private static String checkServerName(String serverName)
    {
        return (serverName == null || serverName.equalsIgnoreCase("null") || TextUtils.isEmpty(serverName)) ? DEFAULT_NAME : serverName;
    }
    
    private static String checkRoleName(String roleName)
    {
        return (roleName == null || roleName.equalsIgnoreCase("null") || TextUtils.isEmpty(roleName)) ? DEFAULT_NAME : roleName;
    }
    
    private static String checkRoleId(String roleId)
    {
        return (roleId == null || roleId.equalsIgnoreCase("null") || TextUtils.isEmpty(roleId)) ? DEFAULT_ID : roleId;
    }
    
    private static String checkGameBalance(String balance)
    {
        BigDecimal iAmount = BigDecimal.ZERO;
        try {
            // BigDecimal accepts decimals, so "12.5" is kept; non-numeric, zero or negative input
            // becomes "0", and null throws here and is absorbed by the catch.
            iAmount = new BigDecimal(balance);
        }
        catch (Exception e) {
            // nop- invalid balance setting
        }
        
        return (balance == null || balance.equalsIgnoreCase("null") || TextUtils.isEmpty(balance) || iAmount.signum() <= 0) ? DEFAULT_ZERO : balance;
    }
    
    private static String checkVipLevel(String vipLevel)
    {
        // Unlike the server id and balance, VIP and role levels are not parsed, so any non-empty
        // text other than "null" is kept as is.
        return (vipLevel == null || vipLevel.equalsIgnoreCase("null") || TextUtils.isEmpty(vipLevel)) ? DEFAULT_ZERO : vipLevel;
    }
    
    private static String checkRoleLevel(String roleLevel)
    {
        return (roleLevel == null || roleLevel.equalsIgnoreCase("null") || TextUtils.isEmpty(roleLevel)) ? DEFAULT_LEVEL : roleLevel;
    }
    
    
    /**
     * Every step overwrites its field, even when the value passes unchanged.
     */
    public static void checkRoleInfo(GameRoleInfo roleInfo)
    {
        if (roleInfo != null)
        {
            // (1) checkServerID
            String value = checkServerId(roleInfo.getServerID());
            roleInfo.setServerID(value);
            
            // (2) checkServerName
            value = checkServerName(roleInfo.getServerName());
            roleInfo.setServerName(value);
            
            // (3) checkGameRoleName
            value = checkRoleName(roleInfo.getGameRoleName());
            roleInfo.setGameRoleName(value);
            
            // (4) checkGameRoleID
            value = checkRoleId(roleInfo.getGameRoleID());
            roleInfo.setGameRoleID(value);
            
            // (5) checkGameBalance
            value = checkGameBalance(roleInfo.getGameBalance());
            roleInfo.setGameBalance(value);
            
            // (6) checkVipLevel
            value = checkVipLevel(roleInfo.getVipLevel());
            roleInfo.setVipLevel(value);
            
            // (7) checkGameUserLevel - custom field - GameRoleLevel
            value = checkRoleLevel(roleInfo.getGameRoleLevel());
            // The checked role level is written through setGameUserLevel, not through the setter
            // matching the getter it was read from.
            roleInfo.setGameUserLevel(value);
        }
        else
        {
            Log.e(TAG, "=>checkRoleInfo, roleInfo null error");
        }
    }
}
