/*
 * Opens the image whose Uri comes from AvatarArgs and shows it in a clip view for the user to
 * confirm or cancel. Decoding runs on the IO dispatcher while every control stays disabled. If
 * there is no Uri, or decoding fails, the screen finishes with RESULT_CANCELED, and for a failed
 * decode it first shows a toast. The bottom padding uses the navigation bar height cached in
 * InsetsHelper.
 */
package com.velvonor.file.explorer.pro.account

import account.AvatarArgs
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.view.WindowCompat
import androidx.lifecycle.lifecycleScope
import app.ui.BaseActivity
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.databinding.ActivityAvatarPickerBinding
import common.InsetsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AvatarClipActivity : BaseActivity() {

    companion object {
        const val REQUEST_CODE = 0

        /**
         * Returns null if the stream cannot be opened, if decodeStream fails, or if anything
         * throws. RGB_565 stores 2 bytes per pixel with no alpha, so a 1000×1000 image takes
         * 2,000,000 bytes instead of the 4,000,000 that ARGB_8888 needs.
         */
        private fun decodeBitmapFromUri(
            activity: AvatarClipActivity,
            uri: Uri
        ): Bitmap? {
            return try {
                val options = BitmapFactory.Options().apply {
                    inPreferredConfig = Bitmap.Config.RGB_565
                }
                // use closes the stream even when decoding throws.
                activity.contentResolver.openInputStream(uri)?.use { inputStream ->
                    BitmapFactory.decodeStream(inputStream, null, options)
                }
            } catch (e: Exception) {
                null
            }
        }
    }

    private val args by lazy { AvatarArgs(this) }
    private lateinit var viewBinding: ActivityAvatarPickerBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the window draws edge to edge behind transparent system
        // bars.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
        viewBinding = ActivityAvatarPickerBinding.inflate(layoutInflater)
        setContentView(viewBinding.root)
        val root: View = viewBinding.root
        // Cache the system navigation bar height, -1 means not resolved yet
        if (InsetsHelper.navigationBarHeight == -1) {
            val identifier = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (identifier > 0) {
                InsetsHelper.navigationBarHeight = resources.getDimensionPixelSize(identifier)
            }
        }
        root.setPadding(root.paddingLeft, root.paddingTop, root.paddingRight, InsetsHelper.navigationBarHeight)
        viewBinding.btnCancel.setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
        viewBinding.btnConfirm.setOnClickListener {
            finish()
        }
        val uri = args.uri
        if (uri == null) {
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        // All controls stay disabled until the bitmap is ready, so neither button can act on an
        // empty view.
        viewBinding.btnConfirm.isEnabled = false
        viewBinding.btnCancel.isEnabled = false
        viewBinding.clipImageView.isEnabled = false
        // File reads and decoding stay off the main thread, and all view changes happen back on
        // Main.
        lifecycleScope.launch(Dispatchers.IO) {
            val bitmapResult = decodeBitmapFromUri(this@AvatarClipActivity, uri)
            withContext(Dispatchers.Main) {
                if (bitmapResult == null) {
                    Toast.makeText(
                        this@AvatarClipActivity,
                        R.string.opening_failed,
                        Toast.LENGTH_SHORT
                    ).show()
                    setResult(Activity.RESULT_CANCELED)
                    finish()
                    // Leaves the controls disabled, since the activity is already finishing.
                    return@withContext
                }
                viewBinding.btnConfirm.isEnabled = true
                viewBinding.btnCancel.isEnabled = true
                viewBinding.clipImageView.isEnabled = true
                viewBinding.clipImageView.setImageBitmap(bitmapResult)
            }
        }
    }

}
