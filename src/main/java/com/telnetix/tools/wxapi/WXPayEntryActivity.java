package com.telnetix.tools.wxapi;

import io.dcloud.feature.payment.weixin.AbsWXPayCallbackActivity;

/**
 * 微信支付默认入口
 * 请勿移动此类到其他包名
 */
public class WXPayEntryActivity extends AbsWXPayCallbackActivity{}
