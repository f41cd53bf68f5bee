package wechatui

/**
 * The end of a WeChat sign-in, bind or payment: whether it went through, and what to tell the user.
 */
data class ActionResult(val success: Boolean, val message: String?)
