/*
 * Shows the logged-in user's account screen, or shows an error and closes at once when no one is
 * logged in. The layout is inflated and wired first. Window insets then pad the root and push the
 * toolbar down, and AccountViewModel LiveData observers drive the avatar, the bind row and the
 * register time. The avatar gets a local placeholder on the main thread before a coroutine loads
 * the real image on the IO dispatcher and posts it back. Launchers for the change-password and
 * login results are registered last.
 */
package com.velvonor.file.explorer.pro.account

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.viewModels
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.view.updateMargins
import androidx.core.view.updatePadding
import androidx.lifecycle.lifecycleScope
import app.ui.BaseActivity
import com.velvonor.file.explorer.R
import cy.PickContract
import unnamed.ProManager
import account.AccountManager
import account.AccountViewModel
import androidx.activity.result.ActivityResultLauncher
import `is`.AccountBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import styles.DimenUtils as DimensionUtils
import sa.ErrorHandler
import ux.FeatureFlags

class AccountActivity : BaseActivity() {

    private lateinit var binding: AccountBinding
    private val viewModel: AccountViewModel by viewModels()
    private lateinit var loginLauncher: ActivityResultLauncher<Unit?>
    private lateinit var changePasswordLauncher: ActivityResultLauncher<Unit?>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val featureEnabled = FeatureFlags.isEnabled
        if (!AccountManager.isLoggedIn()) {
            ErrorHandler.showError(this, 6)
            finish(); return
        }

        binding = AccountBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setupToolbar(binding.toolbar)
        setupViews()

        // The root takes the side insets as padding, while the toolbar takes the top inset as a
        // margin. Each insets pass also fades the root in over 100 ms.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { v, insets ->
            val p = insets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.displayCutout()
            )
            v.updatePadding(left = p.left, right = p.right)
            val lp = binding.toolbar.layoutParams as ViewGroup.MarginLayoutParams
            lp.updateMargins(top = p.top)
            v.alpha = 0f
            v.animate().alpha(1f).setDuration(100).start()
            insets
        }

        viewModel.userLiveData.observe(this) { updateAvatar() }
        // The bind row is disabled while the status is Loading, blocking new clicks until the
        // status changes.
        viewModel.statusLiveData.observe(this) { status ->
            binding.rowHuawei.isEnabled = status != HuaweiLoginManager.LoginStatus.Loading
            when (status) {
                is HuaweiLoginManager.LoginStatus.Error ->
                    showMessage(status.message, Toast.LENGTH_LONG)
                // A fresh bind and an already-bound result both record the bind flag in
                // AccountPrefs.
                HuaweiLoginManager.LoginStatus.Success -> {
                    AccountPrefs.saveHuaweiBind(this, true)
                }
                HuaweiLoginManager.LoginStatus.AlreadyBound -> {
                    AccountPrefs.saveHuaweiBind(this, true)
                }
                HuaweiLoginManager.LoginStatus.Cancelled -> {
                    binding.tvHuaweiStatus.text = getString(R.string.signed_in)
                }
                else -> {}
            }
        }
        viewModel.timeLiveData.observe(this) { formatted ->
            binding.tvUserRegisterTime.run {
                // A null time hides the register-time line rather than leaving an empty label.
                if (formatted != null) {
                    text = getString(R.string.account_info_register_time, formatted)
                    isVisible = true
                } else isVisible = false
            }
        }

        changePasswordLauncher = registerForActivityResult(PickContract(6)) { result ->
            if (result == RESULT_OK) showMessage(R.string.account_info_change_password_success)
        }
        // Any result other than RESULT_OK closes the screen; success refreshes the pro state.
        loginLauncher = registerForActivityResult(PickContract(8)) { result ->
            if (result == RESULT_OK) {
                ProManager.instance.updateProState(this)
            } else {
                finish()
            }
        }
    }

    private fun updateAvatar() {
        val binding = binding
        binding.ivAvatar.run {
            setImageResource(
                if (ProManager.instance.isPro()) R.drawable.ic_avatar_pro
                else R.drawable.ic_avatar_default
            )
            // The 10dp padding and FIT_XY scaling apply to the placeholder; loadAvatar later
            // replaces only the bitmap.
            val padding = DimensionUtils.dpToPx(10f)
            setPadding(padding, padding, padding, padding)
            scaleType = ImageView.ScaleType.FIT_XY
        }
        lifecycleScope.launch(Dispatchers.IO) { loadAvatar(binding.ivAvatar) }
    }

    /** The Huawei row binds a Huawei ID to the account. */
    private fun setupViews() {
        binding.rowHuawei.setOnClickListener { viewModel.bindHuawei() }
    }

    /** Shows the account's avatar, once loaded, over the placeholder. */
    private suspend fun loadAvatar(view: ImageView) {
        // A null avatar leaves the placeholder in place. The bitmap is set back on the main thread
        // because views must be touched there.
        val avatar = AccountManager.loadAvatar() ?: return
        withContext(Dispatchers.Main) { view.setImageBitmap(avatar) }
    }
}
