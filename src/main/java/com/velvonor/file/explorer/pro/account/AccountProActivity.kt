/*
 * Shows the Pro purchase screen: the account header, a choice of two pay methods and a purchase
 * button that shows the price. onCreate reads the product from the JSON preference
 * "cn_sku_config", falling back to a built-in default, then builds the views and wires every
 * button to startPurchase. startPurchase either opens login through loginLauncher or asks
 * AccountViewModel to buy the product. refreshUi re-reads login and Pro state and redraws
 * everything; it runs on account changes, on the login result and on each purchase LiveData
 * update. The account listener is registered in onCreate and removed in onDestroy.
 */
package com.velvonor.file.explorer.pro.account

import account.AccountManager
import account.AccountViewModel
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StrikethroughSpan
import android.view.View
import android.widget.ImageView
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.viewModels
import androidx.core.graphics.ColorUtils
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.ui.BaseActivity
import policy.AdPolicy
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.databinding.ActivityProCnBinding
import com.velvonor.file.explorer.pro.account.login.LogInActivity
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import log.LogUtils
import app.prefs.PrefStore
import app.fileutil.PermissionList

class AccountProActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 0
    }

    private val viewModel by viewModels<AccountViewModel>()
    /**
     * Kept in a field so the same lambda instance is passed to both registerListener and
     * unregisterListener.
     */
    private val userListener = {
        refreshUi()
    }
    /**
     * Assigned in onCreate before the first refreshUi, which reads it whenever the user is not
     * Pro.
     */
    private lateinit var sku: Sku
    private lateinit var loginLauncher: ActivityResultLauncher<Boolean?>
    private lateinit var binding: ActivityProCnBinding

    /**
     * 刷新界面
     */
    private fun refreshUi() {
        val userInfo = AccountManager.currentUser()
        val isPro = AdPolicy.instance.isPro()
        val isLogin = AccountManager.isLoggedIn()
        binding.tvNickname.visibility = if (isLogin) View.VISIBLE else View.GONE
        binding.tvUserInfo.visibility = if (isLogin) View.VISIBLE else View.GONE
        binding.btnLoginNow.visibility = if (!isLogin) View.VISIBLE else View.GONE
        binding.ivAvatar.scaleType = ImageView.ScaleType.FIT_XY
        if (userInfo != null) {
            binding.tvNickname.text = userInfo.nickname
            binding.tvUserInfo.text = getString(
                R.string.registered_at,
                SimpleDateFormat("yyyy/MM/dd").format(userInfo.registerTime)
            )
            binding.ivAvatar.setImageResource(if (isPro) R.drawable.ic_avatar_pro else R.drawable.ic_avatar_default)
            // The avatar is loaded on IO and set on Main; if loadAvatar returns null, the drawable
            // set just above stays.
            lifecycleScope.launch(Dispatchers.IO) {
                val avatar = AccountManager.loadAvatar() ?: return@launch
                withContext(Dispatchers.Main) {
                    binding.ivAvatar.setImageBitmap(avatar)
                }
            }
        } else {
            binding.ivAvatar.setImageResource(R.drawable.ic_avatar_not_login)
        }
        binding.tvPayMethod.visibility = if (!isPro) View.VISIBLE else View.GONE
        binding.payMethodWx.visibility = if (!isPro) View.VISIBLE else View.GONE
        binding.payMethodAlipay.visibility = if (!isPro) View.VISIBLE else View.GONE
        binding.tagUserPro.visibility = if (isPro) View.VISIBLE else View.GONE
        // INVISIBLE rather than GONE keeps the button's space in the layout for Pro users.
        binding.btnRestore.visibility = if (isPro) View.INVISIBLE else View.VISIBLE
        if (isPro) {
            binding.btnPurchase.text = getString(R.string.purchased_the_pro_version)
        } else {
            val buttonText = getString(R.string.purchase)
            // Amounts are in hundredths: with amount 9900 this reads "¥99.00/" followed by
            // sku.duration().
            val buttonDesc =
                String.format("\u00A5%.2f/${sku.duration()}", (sku.amount / 100f))
            var strikethroughText = ""
            // The original price is shown only when it is higher than the current price, e.g.
            // oriAmount 12800 gives "¥128.00 " in front of the price.
            val displayText: String = if (sku.oriAmount > sku.amount) {
                strikethroughText = String.format("\u00A5%.2f ", sku.oriAmount / 100f)
                strikethroughText + buttonDesc
            } else {
                buttonDesc
            }
            val span = SpannableString(buttonText + "\n" + displayText)
            // start is the index of the "\n", so the smaller, dimmer style covers the line break
            // and the whole second line.
            val start = buttonText.length
            val end = span.length
            span.setSpan(AbsoluteSizeSpan(11, true), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            // -1 is opaque white as ARGB; the alpha becomes (0.78 * 255).toInt() = 198.
            span.setSpan(ForegroundColorSpan(ColorUtils.setAlphaComponent(-1, (0.78f * 255).toInt())), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            if (!strikethroughText.isBlank()) {
                // Starts at the line break and runs for strikethroughText's length.
                span.setSpan(StrikethroughSpan(), start, start + strikethroughText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                span.setSpan(AbsoluteSizeSpan(10, true), start, start + strikethroughText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            binding.btnPurchase.text = span
        }
    }

    /**
     * 开始购买专业版
     */
    private fun startPurchase(parentIsLogin: Boolean) {
        // A logged-out user is sent to login when parentIsLogin is true; a user who is already Pro
        // gets nothing.
        if (!AccountManager.isLoggedIn()) {
            if (parentIsLogin) {
                // 该发起启动登录操作
                loginLauncher.launch(true)
            }
            return
        } else if (AdPolicy.instance.isPro()) {
            return
        }
        // 走到这里即是 已经登录 但需要购买专业版
        val payMethod = if (binding.payMethodAlipay.isSelected) 1 else 0
        // The non-null assertion relies on the login check above.
        val token = AccountManager.getToken()!!
        val skuId = sku.skuId
        // Runs in the ViewModel's scope, so the purchase is not cancelled when the activity is
        // recreated.
        viewModel.viewModelScope.launch {
            viewModel.purchase(payMethod, skuId, token)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val userProSceneString = PrefStore.prefs.getString("cn_sku_config", "{" +
                "    \"sku_id\": 7," +
                "    \"ori_amount\": 12800," +
                "    \"amount\": 9900," +
                "    \"duration\": -1," +
                "    \"limit_time\": true" +
                "}")
        // If the stored JSON is malformed, the exception is logged and the same default as the
        // preference fallback is parsed instead.
        sku = try {
            Gson().fromJson(userProSceneString, Sku::class.java)!!
        } catch (e: JsonSyntaxException) {
            LogUtils.logException(e)
            Gson().fromJson("{" +
                    "    \"sku_id\": 7," +
                    "    \"ori_amount\": 12800," +
                    "    \"amount\": 9900," +
                    "    \"duration\": -1," +
                    "    \"limit_time\": true" +
                    "}", Sku::class.java)!!
        }

        this.binding = ActivityProCnBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolbar)
        setupToolbar()
        // Pads the root by the system bar insets so the content stays clear of the status and
        // navigation bars.
        ViewCompat.setOnApplyWindowInsetsListener(binding.root) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }
        // Whatever the login outcome, the screen is redrawn.
        loginLauncher = registerForActivityResult(LogInActivity.REQUEST_CODE) {
            refreshUi()
        }
        AccountManager.registerListener(userListener)
        binding.featureMultiPlatform.text = getString(R.string.feature_multi_platform) + "(Android + HarmonyOS)"
        binding.privacyPolicy.setOnClickListener {
            PermissionList.openPolicy(this)
        }
        binding.termOfService.setOnClickListener {
            PermissionList.openAgreement(this)
        }
        binding.btnRestore.setOnClickListener {
            startPurchase(parentIsLogin = true)
        }
        binding.btnLoginNow.setOnClickListener {
            startPurchase(parentIsLogin = true)
        }
        binding.btnPurchase.setOnClickListener {
            startPurchase(parentIsLogin = true)
        }
        // WeChat starts selected; the two click listeners below keep exactly one method selected.
        binding.payMethodAlipay.isSelected = false
        binding.payMethodWx.isSelected = true
        binding.payMethodAlipay.setOnClickListener {
            binding.payMethodAlipay.isSelected = true
            binding.payMethodWx.isSelected = false
        }
        binding.payMethodWx.setOnClickListener {
            binding.payMethodWx.isSelected = true
            binding.payMethodAlipay.isSelected = false
        }
        refreshUi()
        viewModel.purchaseEvent.observe(this) {
            refreshUi()
        }
        viewModel.purchaseState.observe(this) {
            refreshUi()
        }
        // The flag lives in the ViewModel, so a recreated activity with the same intent does not
        // start a second purchase. The post delays the call until after onCreate has finished.
        if (intent.getBooleanExtra("doPurchase", false) && !viewModel.autoPurchaseStarted) {
            viewModel.autoPurchaseStarted = true
            binding.root.post {
                startPurchase(parentIsLogin = true)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AccountManager.unregisterListener(userListener)
    }

}
