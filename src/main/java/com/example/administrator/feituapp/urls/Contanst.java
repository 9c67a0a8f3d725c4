/*
 * Holds shared constants: the server base URL and version label used by the Retrofit image calls,
 * the QR link prefix, and the status codes the server returns, where N-codes mark success and
 * E-codes mark errors.
 */
package com.example.administrator.feituapp.urls;

public class Contanst {
    public static final String VERSION_CODE = "V2.1";
    //官方医院的id
    public static final String officialHosId = "10001201";
    /**
     * Retrofit requires a base URL that ends in a slash, so this trailing slash must stay.
     */
    public static final String basMsesUrl = "https://app.imaging.example/api/";                    // 基础url
    public static final String CONNECT_TYPE = "hospital";
    /**
     * A key is appended directly after "key=".
     */
    public static final String QRCODENCODE = "http://app.imaging.example/QR/index.html?key=";
    public static final String MSG_NORMAL_SUCCESS = "N0000";
    public static final String MSG_LOGIN_NORMAL_SUCCESS = "N0001";
    public static final String MSG_REGISTER_NORMAL_SUCCESS = "N0002";
    public static final String MSG_ERROR_CODE = "E0000";
    public static final String MSG_LOGIN_PWD_ERROR = "E0001";        // 密码错误
    public static final String MSG_LOGIN_MOBILE_ERROR = "E0002";    // 账号错误
    public static final String MSG_REGISTER_EXIST_ERROR = "E0003";    // 已注册
    public static final String MSG_REGISTER_FAIL_ERROR = "E0004";    // 注册失败
    public static final String MSG_REGISTER_CODE_ERROR = "E0005";   // 验证码不一致
    public static final String PWD_CHANGE_FAIL_CODE_ERROR = "E0006";  // 密码更改失败
    // 快速登录接口中解析验证码返回结果的值
    public static final String fastLoginPwdSussCode = "N0002";
}
