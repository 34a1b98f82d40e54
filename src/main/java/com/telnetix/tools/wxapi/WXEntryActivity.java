package com.telnetix.tools.wxapi;

import io.dcloud.feature.oauth.weixin.AbsWXCallbackActivity;

/**
 * 微信登录默认入口
 * 请勿移动此类到其他包名
 */
public class WXEntryActivity extends AbsWXCallbackActivity{}
