package account

import android.graphics.Bitmap
import com.velvonor.file.explorer.pro.account.mode.User
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The user signed in to the app's account server, with its token and avatar.
 *
 * Stand-in: the account server and its sign-in (WeChat, Huawei ID, e-mail) are not part of this
 * build, so nobody is ever signed in.
 */
object AccountManager {
    private val listeners = CopyOnWriteArrayList<() -> Unit>()

    fun isLoggedIn(): Boolean = currentUser() != null

    fun currentUser(): User? = null

    fun getToken(): String? = null

    fun loadAvatar(): Bitmap? = null

    /** Hears sign-in and sign-out. */
    fun registerListener(listener: () -> Unit) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: () -> Unit) {
        listeners.remove(listener)
    }
}
