/*
 * Shows images full screen. onCreate builds a translucent toolbar and a centred filmstrip, hides
 * the system bars, then either loads at once or asks for storage permission first. loadImage hands
 * the resolved URI to a background task. showImages takes the resulting list and fills both the
 * ViewPager2 of big pages and the filmstrip adapter. The two stay in step: a page selection moves
 * the filmstrip selection, and a filmstrip that settles on another centre item posts a change back
 * toward the pager. currentUri, uriList and hasImages are shared state that the title, the menu
 * and its actions read, so those paths depend on showImages having run.
 */
package com.velvonor.file.explorer.imageviewer

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.core.view.WindowInsetsControllerCompat
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import app.ui.actions.ViewActionClickListener
import com.davemorrissey.labs.subscaleview.ImageSource
import com.github.piasy.biv.view.BigImageView
import com.github.piasy.biv.view.GlideImageViewFactory
import com.github.piasy.biv.indicator.progresspie.ProgressPieIndicator
import com.velvonor.file.explorer.R
import com.velvonor.file.explorer.provider.ExternalStorageProvider
import styles.DimenUtils
import model.DocumentInfo
import app.util.FileUtils
import java.util.concurrent.RejectedExecutionException
import permission.PermissionUtils
import app.folder.DocumentDetailDialog
import app.recycler.RecyclerUtils
import app.prefs.AppSettings
import app.util3.ViewUtils
import app.util.AttrUtils
import app.util.UiUtils
import app.concurrent.BackgroundExecutor
import app.ui.AlertDialogBuilder
import app.ui.BaseActivity
import app.ui.DialogBuilder
import viewer.ApplyWindowInsetsListener
import app.imageviewer.BottomPagerAdapter
import app.imageviewer.ButtonClickListener
import app.imageviewer.ImageListRunnable
import app.imageviewer.ImageViewerRunnable
import app.imageviewer.PageViewHolder
import app.imageviewer.PagerItemDecoration
import app.imageviewer.ScrollToPageRunnable
import app.imageviewer.UiActionRunnable

class ImageViewerActivity : BaseActivity() {
    
    /**
     * Assigned in onCreate after setContentView; reading any of these lateinit views earlier
     * throws.
     */
    lateinit var toolbar: Toolbar
    lateinit var topShadow: android.view.View
    lateinit var bottomShadow: android.view.View
    lateinit var toolbarContainer: android.view.ViewGroup
    lateinit var bottomPager: androidx.recyclerview.widget.RecyclerView
    
    var controlsVisible: Boolean = true
    /**
     * Picks the colour the next menu_mode tap fades to: true fades to white, and the flag then
     * flips, so taps alternate white, black, white.
     */
    var lightBackground: Boolean = true
    /**
     * Set by showImages; onPrepareOptionsMenu hides every menu item while this is false.
     */
    var hasImages: Boolean = false
    /**
     * When true, documentFile, set-to and share work from the storage-provider document instead of
     * currentUri, and delete and property become visible.
     */
    var useDocumentFile: Boolean = false
    /**
     * URI of the page now shown; showImages and onPageSelected set it.
     */
    var currentUri: Uri? = null
    /**
     * Both adapters and updateTitle read this with !!, so they must run only after showImages has
     * filled it.
     */
    var uriList: List<Uri>? = null
    /**
     * Makes loadImage return early once a load is under way, and stops onResume from posting its
     * delayed task.
     */
    var imageLoading: Boolean = false
    
    /**
     * Found after the filmstrip scroll listener that reads it has been added; that listener only
     * reads it when a scroll actually happens.
     */
    lateinit var imagePager: androidx.viewpager2.widget.ViewPager2
    
    /**
     * Allows one more permission request after the first denial; onRequestPermissionsResult clears
     * it after any result for request 123.
     */
    var retryPermission: Boolean = true

    /**
     * Rebuilt on every read: maps currentUri's path to a provider URI and then to a DocumentInfo.
     * It is null when document mode is off, when there is no current URI, or when the path maps to
     * no provider URI.
     */
    val documentFile: DocumentInfo?
        get() {
            if (useDocumentFile && currentUri != null) {
                val file = ExternalStorageProvider.getUriForPath(currentUri!!.path)
                if (file != null) {
                    return DocumentInfo.fromUri(file)
                }
            }
            return null
        }

    /**
     * Returns at once while a load is pending. Otherwise it marks one as started and submits the
     * list-building task for the resolved URI.
     */
    fun loadImage(data: Uri) {
        if (imageLoading)
            return
        
        imageLoading = true
        try {
            BackgroundExecutor.executor.execute(ImageListRunnable(FileUtils.resolveUri(data), this))
        } catch (e: RejectedExecutionException) {
            // a rejected task is ignored
        }
    }
    
    /**
     * Does nothing once the activity is gone. Otherwise it records the images, builds both
     * adapters and selects the opening image.
     */
    fun showImages(uris: List<Uri>, data: Uri) {
        if (UiUtils.isActivityGone(this)) {
            return
        }
        
        hasImages = true
        currentUri = data
        // A copy of the list, so later changes to the caller's list cannot shift adapter
        // positions.
        uriList = ArrayList(uris)

        // Position of the opened image in the list, or -1 when it is not in it.
        val currentIndex = uriList!!.indexOf(data)

        // Set up bottom pager (filmstrip)
        bottomPager.adapter = BottomPagerAdapter(uriList!!, currentIndex, object : BottomPagerAdapter.OnHolderClickListener {
            override fun onHolderClick(holder: PageViewHolder) {
                val pos = holder.position
                if (pos != imagePager.currentItem)
                    imagePager.setCurrentItem(holder.position, false)
            }
        })
        
        // One BigImageView page per URI in uriList.
        imagePager.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            
            override fun getItemCount(): Int {
                return uriList!!.size
            }
            
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val inflater = LayoutInflater.from(parent.context)
                val itemView = inflater.inflate(R.layout.image_viewer_biv, parent, false) as BigImageView
                itemView.setOnClickListener(ViewActionClickListener(this@ImageViewerActivity, 7))
                // Each page gets Glide-backed image views, a pie progress indicator while loading,
                // and an error drawable if loading fails.
                itemView.setImageViewFactory(GlideImageViewFactory())
                itemView.setProgressIndicator(ProgressPieIndicator())
                itemView.setFailureImage(ContextCompat.getDrawable(this@ImageViewerActivity, R.drawable.ic_img_placeholder_error))
                return BigImageViewHolder(itemView)
                
            }
            
            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
                val bigImageView = holder.itemView as BigImageView
                bigImageView.showImage(uriList!![i])
                bigImageView.setOptimizeDisplay(false)
                bigImageView.setInitScaleType(2)
            }
            
            // When a page is recycled, its subsampling view is given the small placeholder
            // resource in place of the decoded image; if ssiv is null, nothing happens.
            override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                val bigImageView = holder.itemView as BigImageView
                val ssiv = bigImageView.ssiv
                ssiv?.setImage(ImageSource.resource(R.drawable.ic_img_placeholder))
            }
        }
        
        
        // Set margin of pager
        val margin = resources.getDimensionPixelOffset(R.dimen.common_content_padding_half)
        // Puts a gap of half the common content padding between adjacent pages.
        imagePager.setPageTransformer(MarginPageTransformer(margin))
        
        imagePager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            // A tag represents that has the onPageSelected method been invoked.
            private var isFirst = true
            
            override fun onPageSelected(position: Int) {
                // Keeps currentUri in step with the page before the title is rebuilt from it.
                currentUri = uriList!![position]
                
                val adapter = bottomPager.adapter as BottomPagerAdapter
                adapter.selectedIndex = position
                // The first selection jumps the filmstrip straight to the item; every later one
                // scrolls to it smoothly. recyclerView may be null, in which case the strip is not
                // moved.
                if (isFirst) {
                    adapter.recyclerView?.scrollToPosition(adapter.selectedIndex)
                } else {
                    adapter.recyclerView?.smoothScrollToPosition(adapter.selectedIndex)
                }
                
                updateTitle()
                isFirst = false
            }
            
        })
        // Opens on the requested image without a swipe animation.
        imagePager.setCurrentItem(currentIndex, false)
        // Lets onPrepareOptionsMenu run again now that hasImages is true, so the menu items
        // appear.
        invalidateOptionsMenu()
        updateTitle()
    }
    
    /**
     * Animates alpha to 1 or 0. The fade-in listener shows the view at alpha 0 when the animation
     * starts, and the fade-out listener sets it GONE when it ends.
     */
    fun fadeView(view: View, `in`: Boolean) {
        view.animate()
            .alpha(if (`in`) 1f else 0f)
            .setListener(if (`in`) FadeInAnimatorListener(view) else FadeOutAnimatorListener(view))
            .start()
    }

    /**
     * Builds a 1-based "position/total" counter, so the third of ten images gives "3/10". For file
     * URIs the subtitle is the parent folder's name followed by "(3/10)"; for other schemes it is
     * just "3/10". uriList and currentUri must both be set.
     */
    fun updateTitle() {
        val position = uriList!!.indexOf(currentUri) + 1
        val title = position.toString() + "/" + uriList!!.size
        val actionBar = supportActionBar

        if (actionBar != null) {
            val scheme = currentUri!!.scheme
            when (scheme) {
                "file" -> {
                    actionBar.title = FileUtils.getFileName(currentUri!!.path)
                    actionBar.subtitle = FileUtils.getFileName(FileUtils.getParentPath(currentUri!!.path)) + "(" + title + ")"
                }
                else -> {
                    actionBar.title = FileUtils.getFileName(currentUri!!.path)
                    actionBar.subtitle = title
                }
            }
        }
    }
    
    /**
     * Handles result 123 from the permission request without reading resultCode; it checks the
     * permission again directly and either loads the intent's URI or finishes with a toast.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 123) {
            if (PermissionUtils.hasStoragePermission(this)) {
                loadImage(intent.data!!)
            } else {
                Toast.makeText(this, R.string.missing_permission, Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }
    
    /**
     * An intent without data closes the viewer before any layout is set.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data = intent.data
        if (data == null) {
            finish()
            return
        }
        
        setContentView(R.layout.activity_image_viewer)
        
        // add toolbar, setup actionbar and homeup
        toolbar = findViewById<Toolbar>(R.id.toolbar)!!
        topShadow = findViewById<View>(R.id.top_shadow)!!
        bottomShadow = findViewById<View>(R.id.bottom_shadow)!!
        // Shadow backgrounds are drawn at alpha 130 out of 255, roughly half opacity.
        topShadow.background.alpha = 130
        bottomShadow.background.alpha = 130
        setSupportActionBar(toolbar)
        (findViewById<android.view.View>(R.id.toolbar_container) as android.view.ViewGroup).apply{
            // Alpha 0xe8 is 232 out of 255, so the bar is mostly opaque but lets a little of the
            // image show through.
            background = ColorDrawable(ContextCompat.getColor(this@ImageViewerActivity, R.color.actionbar_background)).apply { alpha = 0xe8 }
            // Top padding equal to the status bar height keeps the toolbar below the status bar in
            // the full-screen layout.
            setPadding(0, DimenUtils.getStatusBarHeight(this@ImageViewerActivity), 0, 0)
            toolbarContainer = this
        }
        this.enableHomeAsUp()

        (findViewById<android.view.View>(R.id.bottom_pager) as androidx.recyclerview.widget.RecyclerView).apply {
            background = ColorDrawable(ContextCompat.getColor(this@ImageViewerActivity, R.color.actionbar_background)).apply { alpha = 0xe8 }
            RecyclerUtils.setEdgeEffectColor(this, AppSettings.getPrimaryColor())

            // Half the screen width minus half an item width lets the first and last items reach
            // the centre. For example, a 1080-pixel screen and a 200-pixel item give 440 pixels of
            // padding on each side.
            val padding = DimenUtils.getScreenWidth(this@ImageViewerActivity) / 2 - PagerItemDecoration.itemWidth / 2
            setPadding(padding, 0, padding, 0)
            bottomPager = this
        }
        
        window.decorView.setOnApplyWindowInsetsListener(ApplyWindowInsetsListener(this))

        // Tweak the filmstrip (RecyclerView)
        val snapHelper: SnapHelper = LinearSnapHelper()
        // Snaps whichever filmstrip item is nearest to the centre into the centre when a fling
        // ends.
        snapHelper.attachToRecyclerView(bottomPager)
        bottomPager.itemAnimator = null
        bottomPager.addItemDecoration(PagerItemDecoration())
        bottomPager.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Once scrolling stops, if the centre item differs from the shown page, a
                // UiActionRunnable with that position is posted to the pager.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val nearestPos = findCenterPosition()
                    if (nearestPos != imagePager.currentItem)
                        imagePager.post(UiActionRunnable(this@ImageViewerActivity, nearestPos, 0))
                }
            }
            
            // Every scroll step posts a ScrollToPageRunnable with the current centre position.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val nearestPos = findCenterPosition()
                bottomPager.post(ScrollToPageRunnable(this@ImageViewerActivity, nearestPos))
            }
            
            // adapter position of the item under the center of the filmstrip, or -1
            private fun findCenterPosition(): Int {
                val v = bottomPager.findChildViewUnder(
                    bottomPager.width / 2f,
                    bottomPager.height / 2f
                )
                return if (v != null)
                    bottomPager.getChildAdapterPosition(v)
                else -1

            }
        }
        )
        
        imagePager = findViewById<ViewPager2>(R.id.image_pager)!!

        AppSettings.getPrimaryColor()
        // Colour 0 is fully transparent.
        DimenUtils.setStatusBarColor(this, 0)

        if (!UiUtils.isActivityGone(this)) {
            // immersive fullscreen layout, also drawn into the display cutout
            val decorView = window.decorView
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            val attributes = window.attributes
            // Display cutout mode exists only from API 28; on earlier versions the other flags
            // still apply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
            // Writing the attributes back makes the window apply the changed cutout mode.
            window.attributes = attributes
        }
        window.navigationBarColor = Color.TRANSPARENT
        WindowInsetsControllerCompat(window, window.decorView).let {
            it.hide(7)
            // Day mode gets dark bar icons for light bars, and night mode gets light icons.
            val lightBars = !AttrUtils.isNightMode(this)
            it.isAppearanceLightStatusBars = lightBars
            it.isAppearanceLightNavigationBars = lightBars
        }


        // Loads at once when permission is held. Otherwise it asks for access; requestStoragePermission
        // itself picks all-files access or the runtime storage permission.
        if (PermissionUtils.hasStoragePermission(this)) {
            loadImage(FileUtils.resolveUri(data))
        } else {
            // Both onActivityResult and onRequestPermissionsResult react only to request code 123.
            PermissionUtils.requestStoragePermission(this, 123)
        }
    }
    
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.image_viewer, menu)
        return super.onCreateOptionsMenu(menu)
    }
    
    /**
     * Every branch ends in the super call. Branches that lack the data they need return that same
     * super result early, without acting.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menu_mode -> {
                val container = findViewById<android.view.View>(R.id.container)!!
                // Cross-fades over 300 ms from the container's present background to white or
                // black.
                val d = TransitionDrawable(arrayOf(container.background, ColorDrawable(if (lightBackground) Color.WHITE else Color.BLACK)))
                d.startTransition(300)
                container.background = d
                lightBackground = !lightBackground
            }
            R.id.menu_set_to -> {
                // Uses the document's derived URI in document mode and the raw current URI
                // otherwise; with neither, nothing is sent.
                val data = if (useDocumentFile) {
                    val documentFile = documentFile
                    documentFile?.derivedUri
                } else {
                    currentUri
                }
                if (data == null)
                    return super.onOptionsItemSelected(item)
                
                // Offers the image to other apps with read access granted; a failure to start the
                // chooser shows a toast.
                val intent = Intent(Intent.ACTION_ATTACH_DATA)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        .setDataAndType(data, "image/*")
                try {
                    startActivity(Intent.createChooser(intent, getString(R.string.menu_set_to)))
                } catch (e: Exception) {
                    Toast.makeText(this, R.string.failed, Toast.LENGTH_SHORT).show()
                }
            }
            R.id.menu_delete -> {
                val uri = currentUri
                        ?: return super.onOptionsItemSelected(item)
                
                val title = FileUtils.getFileName(uri.path)
                val builder: DialogBuilder = AlertDialogBuilder(this)
                builder.setTitle(R.string.confirm_delete_files)
                builder.message = getString(R.string.confirm_delete_files_msg, title)
                // Delete sits on the negative button and cancel on the positive one.
                builder.setNegativeButton(R.string.menu_delete, ButtonClickListener(this, 0))
                builder.setPositiveButton(android.R.string.cancel, null)
                builder.show()
            }
            R.id.menu_property -> {
                // Opens the details dialog only when the path maps to a provider URI and a
                // DocumentInfo can be built from it.
                val file = ExternalStorageProvider.getUriForPath(currentUri!!.path)
                        ?: return super.onOptionsItemSelected(item)
                
                val documentFile = DocumentInfo.fromUri(file)
                        ?: return super.onOptionsItemSelected(item)
                
                DocumentDetailDialog.show(supportFragmentManager, documentFile, false)
            }
            R.id.menu_share -> {
                val manager = ViewUtils.instance

                if (useDocumentFile) {
                    val documentFile = documentFile
                            ?: return super.onOptionsItemSelected(item)

                    manager.shareFiles(this, listOf(documentFile))

                } else {
                    val uri = currentUri
                            ?: return super.onOptionsItemSelected(item)

                    val shareIntent = Intent(Intent.ACTION_SEND)
                            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            .putExtra(Intent.EXTRA_STREAM, uri)

                    manager.startShareChooser(this, shareIntent, "image/*")
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }
    
    /**
     * Hides every item until images are shown, then sets the background toggle's title and icon
     * from lightBackground.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        val size = menu.size()

        if (size > 0) {
            for (i in 0 until size) {
                val item = menu.getItem(i)
                item.isVisible = hasImages
            }
        }

        // update options desc
        val item = menu.findItem(R.id.menu_mode)
        if (lightBackground) {
            item.setTitle(R.string.menu_light_bg)
            item.setIcon(R.drawable.ic_action_done)
        } else {
            item.setTitle(R.string.menu_dark_bg)
            item.setIcon(R.drawable.ic_action_close)
        }

        // update edit group
        menu.findItem(R.id.menu_delete).isVisible = hasImages && useDocumentFile
        menu.findItem(R.id.menu_property).isVisible = hasImages && useDocumentFile
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The first denial asks again; a second denial finishes the activity. For example, deny gives
     * a re-request with the retry flag cleared, and a second deny gives finish.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 123) {
            if (PermissionUtils.hasStoragePermission(this)) {
                loadImage(intent.data!!)
            } else {
                if (retryPermission)
                    PermissionUtils.requestStoragePermission(this, 123)
                else
                    finish()
            }
            retryPermission = false
        }
    }

    override fun onResume() {
        super.onResume()

        // While no load has started, posts ImageViewerRunnable to the background handler with a
        // 500 ms delay on every resume.
        if (!imageLoading) {
            BackgroundExecutor.handler.postDelayed(ImageViewerRunnable(this, 0), 500)
        }
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
