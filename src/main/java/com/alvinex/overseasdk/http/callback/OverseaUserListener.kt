/*
 * Callbacks for login success with its result data, login failure, and logout.
 */
package com.alvinex.overseasdk.http.callback

import com.alvinex.overseasdk.http.bean.LoginResult

/**
 * 登录和退出登录回调
 */
interface OverseaUserListener {

   fun loginSuccess(loginResult: LoginResult.DataBean)

   fun loginFail(errorMsg: String?)

   fun logout()
}
