/*
 * Hosts the liveness capture screen. The caller's action list arrives in the start intent as enum
 * ordinals. The camera permission is requested on first creation, and once granted the preview is
 * set up and the presenter starts liveness with those actions. The presenter is built in onCreate,
 * stopped in onStop and released in onDestroy, and onStop also finishes the activity, so leaving
 * the screen ends the session. Results go back to the caller through setResult, with an optional
 * error message and media array under the SDK's extra keys.
 */
package io.unico.liveness.sdk.screens

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewPropertyAnimator
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.UICustomization
import io.unico.liveness.sdk.databinding.ActivityActionBinding
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.screens.presentation.LivenessMVPContract
import io.unico.liveness.sdk.screens.presentation.LivenessPresenterFactory
import io.unico.liveness.sdk.utils.applyLocale

class LivenessActivity : AppCompatActivity(), LivenessAndroidView {
    override val customization: UICustomization = OzLivenessSDK.config.customization
    override val allowDebugVisualization = OzLivenessSDK.config.allowDebugVisualization
    override fun getContext(): Context = this
    override fun getActivity(): Activity = this
    override var presenter: LivenessMVPContract.Presenter? = null

    override var localeContext: Context? = null
    override var binding: ActivityActionBinding? = null
    override var currentIcon: Icon? = null
    override var lowLightWasDetected = false
    override var scanAnimator: ViewPropertyAnimator? = null

    /**
     * Lazy, so the intent is read only on first use. Each int indexes OzAction.values(), matching
     * the ordinals written by createStartIntent, so the enum order must stay the same on both
     * sides. A missing extra yields an empty list.
     */
    override val actions: List<OzAction> by lazy {
        intent.getIntArrayExtra("io.unico.liveness.sdk.ACTIONS")
            ?.map { OzAction.values()[it] } ?: emptyList()
    }

    /**
     * Registered while the activity is being constructed, as the Activity Result API requires
     * registration before the activity is started. A denied permission finishes the screen without
     * setting a result.
     */
    private val cameraPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { granted ->
        if (granted) {
            binding?.let { initPreview(it) }
            presenter?.startLiveness(this, actions)
        } else {
            finish()
        }
    }

    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase)
        // The localized context is stored on its own field; super still receives the unchanged
        // base context.
        localeContext = newBase.applyLocale(OzLivenessSDK.config.locale)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter = LivenessPresenterFactory.create(this, lifecycleScope)
        OzLogger.log("OzLivenessSDK", "Liveness activity onCreate")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val binding = ActivityActionBinding.inflate(layoutInflater)
        setContentView(binding.root)

        if (customization.hideStatusBar) hideStatusBar(binding)
        initView(binding)
        this.binding = binding
        // Only on a fresh creation, so the permission request isn't repeated when the activity is
        // recreated with saved state.
        if (savedInstanceState == null) {
            cameraPermissionLauncher.launch(Manifest.permission.CAMERA)
        }
    }

    override fun onStop() {
        OzLogger.log("OzLivenessSDK", "Liveness activity onStop")
        presenter?.stopLiveness()
        super.onStop()
        // Finishing here makes any stop, including moving to the background, end the session
        // rather than pause it.
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        // Cleared after onDestroy so later callbacks such as the permission result see null and
        // skip the presenter.
        presenter = null
        binding = null
    }

    override fun onBackPressed() {
        OzLogger.log("OzLivenessSDK", "back or close pressed")
        // 13 is the result code reported when the user closes the screen
        shutDown(13)
    }

    /**
     * Each extra is added only when non-null, so callers must treat a missing key as no error
     * message or no media.
     */
    override fun finish(resultCode: Int, errorMessage: String?, mediaList: Array<OzAbstractMedia>?) {
        val data = Intent().apply {
            errorMessage?.let { putExtra("io.unico.liveness.sdk.ERROR_MESSAGE", it) }
            mediaList?.let { putExtra("io.unico.liveness.sdk.MEDIA_RESULT", it) }
        }
        setResult(resultCode, data)
        finish()
    }

    private fun hideStatusBar(binding: ActivityActionBinding) {
        binding.apply {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            WindowInsetsControllerCompat(window, root)
                .hide(WindowInsetsCompat.Type.systemBars())
            ViewCompat.setOnApplyWindowInsetsListener(root) { v, insets ->
                val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
                // With a zero top inset, the statusBar view keeps the height from its layout.
                if (systemBars.top != 0) {
                    statusBar.layoutParams = (statusBar.layoutParams as RelativeLayout.LayoutParams).apply {
                        height = systemBars.top
                    }
                }
                // This cast requires the root to sit in a FrameLayout; the bottom margin keeps
                // content clear of the bottom system bar inset.
                v.layoutParams = (v.layoutParams as FrameLayout.LayoutParams).apply {
                    bottomMargin = systemBars.bottom
                }
                // Consuming the insets stops them from being dispatched to child views.
                WindowInsetsCompat.CONSUMED
            }
        }
    }

    companion object {
        /**
         * Actions travel as ordinals in an int array extra, decoded by the lazy actions property.
         */
        internal fun createStartIntent(context: Context, actions: List<OzAction>) =
            Intent(context, LivenessActivity::class.java)
                .putExtra("io.unico.liveness.sdk.ACTIONS", actions.map { it.ordinal }.toIntArray())
    }
}
