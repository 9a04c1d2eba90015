package com.quavidex.btsmartlittedream.bean;

import java.io.Serializable;

/**
 * 账号服务器的通用回复 {ret, msg}
 */
public class ServerRequestResult extends HttpBaseBean implements Serializable {
}
