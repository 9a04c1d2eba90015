package com.aliyun.alink.business.alink;

public class ALinkConstant {
    public static final String METHOD_GetAlinkTime = "getAlinkTime";
    public static final String METHOD_LoginUser = "loginUser";
    public static final String METHOD_LogoutUser = "logoutUser";
}
