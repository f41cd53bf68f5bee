package com.velvonor.file.explorer.pro.account.mode

/**
 * A refused call to the account server, with the server's error code.
 */
class ApiException(val code: Int) : Exception("Account server error $code")
