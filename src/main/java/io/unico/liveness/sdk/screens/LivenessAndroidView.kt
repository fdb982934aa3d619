/*
 * Runs a liveness-check screen as default methods over an ActivityActionBinding. The implementing
 * screen supplies the binding, presenter, customization, locale context and finish callback.
 * initView styles the toolbar, center hint, logo, version label, debug toggle and anti-scam banner
 * from UICustomization, and initPreview hands the binding to the presenter. After that the
 * presenter drives the screen through the overridden View callbacks: hint and icon updates,
 * face-frame fitting and bounds, the scan sweep, low-light handling and the timeout dialog. State
 * shared across calls sits in the implementer's scanAnimator, currentIcon and lowLightWasDetected,
 * and shutDown sends a result code to finish at most once per presenter.
 */
package io.unico.liveness.sdk.screens

import android.animation.ValueAnimator
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Size
import android.util.TypedValue
import android.view.View
import android.view.ViewPropertyAnimator
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.res.ResourcesCompat
import androidx.core.widget.TextViewCompat

import com.airbnb.lottie.LottieDrawable
import com.airbnb.lottie.LottieProperty
import com.airbnb.lottie.SimpleColorFilter
import com.airbnb.lottie.model.KeyPath
import com.airbnb.lottie.value.LottieValueCallback

import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.OzLivenessResultCode
import io.unico.liveness.sdk.core.OzLivenessSDK
import io.unico.liveness.sdk.core.model.OzAbstractMedia
import io.unico.liveness.sdk.core.model.OzAction
import io.unico.liveness.sdk.customization.Icon
import io.unico.liveness.sdk.customization.Image
import io.unico.liveness.sdk.customization.Orientation
import io.unico.liveness.sdk.customization.UICustomization
import io.unico.liveness.sdk.databinding.ActivityActionBinding
import io.unico.liveness.sdk.logging.JournalEntry
import io.unico.liveness.sdk.logging.OzLogger
import io.unico.liveness.sdk.screens.presentation.LivenessMVPContract
import io.unico.liveness.sdk.utils.flipHorizontal
import io.unico.liveness.sdk.utils.mapToPreview
import io.unico.liveness.sdk.utils.toDp
import io.unico.liveness.sdk.utils.toIntDp
import io.unico.liveness.sdk.utils.toPx

/**
 * Most methods read binding when they are called, so with a null binding they do nothing instead
 * of failing.
 */
interface LivenessAndroidView : LivenessMVPContract.View {

    val customization: UICustomization
    /**
     * getLocalizedString tries this first and falls back to context. updateHint reads only this,
     * so when it is null the hint text becomes null and the hint is hidden.
     */
    val localeContext: Context?
    var binding: ActivityActionBinding?
    var presenter: LivenessMVPContract.Presenter?
    val actions: List<OzAction>
    /**
     * Holds the scan sweep while it runs so that stopScan can cancel it. It is set back to null
     * when the second leg ends.
     */
    var scanAnimator: ViewPropertyAnimator?
    var currentIcon: Icon?
    var lowLightWasDetected: Boolean
    /**
     * Decides whether taps on the version label toggle the frame's debug visualization.
     */
    val allowDebugVisualization: Boolean

    fun finish(
        resultCode: Int,
        errorMessage: String?,
        mediaList: Array<OzAbstractMedia>?
    )

    /**
     * Returns early when antiScamCustomization is null, leaving the banner as the layout defines
     * it. The banner is made visible later, in updateFrameRelativeHeight, once the frame position
     * is known.
     */
    fun initAntiScam(binding: ActivityActionBinding) {
        val antiScamCustomization =
            customization.antiScamCustomization ?: return

        antiScamCustomization.textStyle?.let {
            TextViewCompat.setTextAppearance(
                binding.tvAntiscam,
                it
            )
        }

        binding.tvAntiscam.text = antiScamCustomization.textMessage

        binding.tvAntiscam.setTextColor(
            antiScamCustomization.textColor.getColor(
                binding.root.context,
                antiScamCustomization.textAlpha
            )
        )

        antiScamCustomization.textFont?.let {
            binding.tvAntiscam.typeface = ResourcesCompat.getFont(
                binding.root.context,
                it
            )
        }

        antiScamCustomization.textSize?.let {
            binding.tvAntiscam.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }

        binding.llAntiscam.background = GradientDrawable().apply {
            // The corner radius is converted with toDp and then used as a float radius.
            cornerRadius = antiScamCustomization.cornerRadius.toDp(binding.root.context).toFloat()
            setColor(
                ColorStateList.valueOf(
                    antiScamCustomization.backgroundColor.getColor(
                        binding.root.context,
                        antiScamCustomization.backgroundOpacity
                    )
                )
            )
        }

        // KeyPath("**") matches every layer, so flashColor tints the whole animation. runCatching
        // swallows any failure here, so the rest of the styling still applies.
        runCatching {
            binding.lottieAntiscam
                .addValueCallback(
                    KeyPath("**"),
                    LottieProperty.COLOR_FILTER,
                    LottieValueCallback<ColorFilter>(
                        SimpleColorFilter(
                            antiScamCustomization.flashColor.getColor(binding.root.context)
                        )
                    )
                )
        }
    }

    /**
     * Nothing happens when presenter is null. Otherwise the presenter receives the binding and its
     * context to start the camera preview logic.
     */
    fun initPreview(binding: ActivityActionBinding) {
        presenter?.bind(
            binding,
            binding.root.context
        )
    }

    /**
     * initViewLog attaches the click listener to versionText after initVersionText has already set
     * its visibility and style.
     */
    fun initView(binding: ActivityActionBinding) {
        initToolbar(binding)
        initCenterHint(binding)
        initLicenseLogo(binding)
        initVersionText(binding)
        initViewLog(binding)
        initAntiScam(binding)
    }

    override fun setFaceFitted(value: Boolean) {
        // Skips the frame call when the value has not changed. With a null binding the comparison
        // is false and the next line does nothing.
        if (binding?.frameView?.faceFitted == value)
            return
        binding?.frameView?.setFaceFitted(value)
    }

    override fun startScan() {
        val binding = binding ?: return
        // Posting waits for layout, so root.height and centerHint.measuredHeight hold real values.
        binding.root.post {
            // The first leg slides the hint down until its bottom edge meets the root's bottom
            // over 1000 ms. For example, a root of 2000 px and a hint of 100 px give y = 1900.
            scanAnimator = binding.centerHint
                .animate()
                .y(binding.root.height - binding.centerHint.measuredHeight.toFloat())
                .setDuration(1000)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .withEndAction {
                    // At the bottom the frame flashes, and the same animator is then reused to
                    // bring the hint back to y = 0 over 2000 ms.
                    binding.frameView.flash()
                    scanAnimator = scanAnimator?.y(0F)
                        ?.setDuration(2000)
                        ?.withEndAction {
                            // Clearing the field here means a later stopScan has nothing to
                            // cancel. After 200 ms the hint returns to the configured position (45
                            // percent by default) and shows the intermediate OK text.
                            scanAnimator = null
                            Handler(Looper.getMainLooper()).postDelayed({
                                setCenterHintPosition(
                                    binding,
                                    customization.centerHintCustomization.verticalPosition
                                        ?: run {
                                            45
                                        }
                                )

                                binding.centerHint.text =
                                    getLocalizedString(R.string.action_hint_OK_intermediate)
                            }, 200)
                        }
                    scanAnimator?.start()
                }
            scanAnimator?.start()
        }
    }

    override fun stopScan() {
        // Cancelling stops the current leg. The hint is then put back at its configured position
        // right away, not after the 200 ms delay used at the normal end.
        scanAnimator?.cancel()
        binding?.let {
            setCenterHintPosition(
                it,
                customization.centerHintCustomization.verticalPosition
                    ?: run {
                        45
                    }
            )
        }
    }

    /**
     * The OK button has no listener of its own, so dismissing the dialog, by OK or any other way,
     * is what restarts the current action.
     */
    override fun showActionTimeoutDialog() {
        AlertDialog.Builder(context)
            .setTitle(getLocalizedString(R.string.alert_dialog_fail_action_title))
            .setMessage(
                getLocalizedString(
                    R.string.action_repeat
                )
            )
            .setPositiveButton(android.R.string.ok, null)
            .setOnDismissListener {
                presenter?.restartCurrentAction()
            }.show()
    }

    /**
     * The hint and light icon are updated on every call. The theme and brightness changes below
     * run at most once per screen, and only when the front camera is in use.
     */
    override fun lowLightDetected(level: Float) {
        updateHint(
            R.string.action_hint_no_face_and_dark,
            customization.faceFrameCustomization.visualization.icons.lightOn
        )
        if (!lowLightWasDetected && !OzLivenessSDK.config.useMainCamera) {
            // Any default night mode other than MODE_NIGHT_NO, including follow-system, forces the
            // light colors.
            val shouldChangeTheme =
                AppCompatDelegate.getDefaultNightMode() != AppCompatDelegate.MODE_NIGHT_NO
            if (shouldChangeTheme) {
                forceLightMode()
            }
            activity?.let { activity ->
                ValueAnimator.ofFloat(activity.window.attributes.screenBrightness, 1F).apply {
                    addUpdateListener {
                        // Writing the attributes back to the window is what applies the new
                        // brightness, so this is done on the UI thread for every frame.
                        activity.runOnUiThread {
                            val layoutParams = activity.window.attributes
                            layoutParams.screenBrightness = it.animatedValue as Float
                            activity.window.attributes = layoutParams
                        }
                    }
                    duration = 250
                    interpolator = DecelerateInterpolator()
                    start()
                }
            }

            OzLogger.logJournal(
                JournalEntry.Event.BRIGHTNESS_CHANGED,
                JournalEntry.Context(isDark = true, darkness = level)
            )

            // After this is set, later calls only change the hint.
            lowLightWasDetected = true
        }
    }

    private fun initToolbar(binding: ActivityActionBinding) {
        val toolbarCustomization = customization.toolbarCustomization

        // The close button ends the check through shutDown, so it shares the journal and finish
        // path with the other exits.
        binding.ibClose.setOnClickListener {
            // 13: the check was interrupted by the user
            shutDown(13)
        }

        toolbarCustomization.closeButtonIcon?.let { binding.ibClose.setImageResource(it) }
        binding.ibClose.imageTintList =
            ColorStateList.valueOf(toolbarCustomization.closeButtonColor.getColor(binding.root.context))
        toolbarCustomization.titleSize?.let { binding.tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
        toolbarCustomization.titleFont?.let {
            binding.tvTitle.typeface = ResourcesCompat.getFont(binding.root.context, it)
        }
        binding.tvTitle.setTextColor(
            toolbarCustomization.titleColor.getColor(
                binding.root.context,
                toolbarCustomization.titleAlpha
            )
        )
        binding.tvTitle.text = toolbarCustomization.titleText
        // The title is centered by the layout's CENTER_IN_PARENT rule. Removing that rule lets its
        // other layout rules place it.
        if (!toolbarCustomization.isTitleCentered) {
            val lp = binding.tvTitle.layoutParams as RelativeLayout.LayoutParams
            lp.removeRule(RelativeLayout.CENTER_IN_PARENT)
            binding.tvTitle.layoutParams = lp
        }
        // The status bar and the toolbar get the same color. forceLightMode may later replace both
        // with white.
        val bgColor =
            toolbarCustomization.backgroundColor.getColor(
                binding.root.context,
                toolbarCustomization.backgroundAlpha
            )
        binding.statusBar.setBackgroundColor(bgColor)
        binding.toolbar.setBackgroundColor(bgColor)
    }

    private fun initCenterHint(binding: ActivityActionBinding) {
        val centerHintCustomization = customization.centerHintCustomization
        // The style is applied first so that the color, font and size set below override what it
        // defines.
        TextViewCompat.setTextAppearance(binding.centerHint, centerHintCustomization.textStyle)

        // Hide the hint whenever its text becomes empty
        binding.centerHint.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                binding.centerHint.visibility =
                    if (s.isNullOrEmpty()) View.GONE else View.VISIBLE
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })


        binding.centerHint.setTextColor(
            centerHintCustomization.textColor.getColor(
                binding.root.context,
                centerHintCustomization.textAlpha
            )
        )
        binding.centerHint.background = GradientDrawable().apply {
            cornerRadius =
                centerHintCustomization.backgroundCornerRadius.toDp(binding.root.context).toFloat()
            setColor(
                ColorStateList.valueOf(
                    centerHintCustomization.backgroundColor.getColor(
                        binding.root.context,
                        centerHintCustomization.backgroundOpacity
                    )
                )
            )
        }
        centerHintCustomization.textFont?.let {
            binding.centerHint.typeface = ResourcesCompat.getFont(binding.root.context, it)
        }
        centerHintCustomization.textSize?.let {
            binding.centerHint.setTextSize(
                TypedValue.COMPLEX_UNIT_SP,
                it.toFloat()
            )
        }
        // Without a configured value the hint sits at 45 percent of the screen height.
        setCenterHintPosition(
            binding,
            centerHintCustomization.verticalPosition ?: 45
        )
    }

    /**
     * The work is posted so that the root has a height. If the root height is still 0, the decor
     * view height is used, and 0 if that is missing too. For example, 45 with a root of 2000 px
     * gives y = 900. The function returns the Boolean from post, and callers here ignore it.
     */
    private fun setCenterHintPosition(
        binding: ActivityActionBinding,
        percents: Int
    ): Boolean {
        return binding.root.post {
            binding.centerHint.y =
                percents / 100f * (binding.root.height.takeIf { it > 0 } ?: activity?.window?.decorView?.height
                ?: 0)
        }
    }

    override fun updateFrameRelativeHeight(relativeHeight: Float) {
        val binding = binding ?: return
        binding.root.post {
            // Width is three quarters of the given height ratio. For example, 0.8 becomes 0.6.
            binding.frameView.setRelativeWidth(relativeHeight * 3 / 4)
            if (!OzLivenessSDK.config.useMainCamera) {
                // With the front camera, the hint is kept narrower than the face frame by 16 units
                // converted with toPx.
                binding.centerHint.maxWidth = (binding.frameView.frameRect.width() - 16.toPx(
                    binding.root.context
                )).toInt()
            }
            // The visibility check means the banner is placed and its animation started only the
            // first time. It sits above the frame: y = frame top minus 24 (via toDp) minus the
            // banner height.
            if (customization.antiScamCustomization != null && binding.llAntiscam.visibility != View.VISIBLE) {
                binding.llAntiscam.y = binding.frameView.frameRect.top -
                        24.toDp(
                            binding.root.context
                        ) - binding.llAntiscam.height
                binding.llAntiscam.visibility = View.VISIBLE
                binding.lottieAntiscam.playAnimation()
            }
        }
    }

    private fun initLicenseLogo(binding: ActivityActionBinding) {
        val logoCustomization = customization.logoCustomization
        // There are three outcomes. When the license hides the logo, it is GONE. When a custom
        // logo is not allowed or not configured, the default logo is shown. Otherwise the custom
        // size and image are used.
        if (OzLivenessSDK.licenseManager.isLogoVisible) {
            if (!OzLivenessSDK.licenseManager.showCustomLogo || logoCustomization == null) {
                binding.logo.visibility = View.VISIBLE
                binding.logo.setImageResource(R.drawable.oz_default_logo)
            } else {
                binding.logo.visibility = View.VISIBLE
                logoCustomization.size.let {
                    val root = binding.root
                    binding.logo.layoutParams =
                        binding.logo.layoutParams.also { lp ->
                            lp.height = it.height.toIntDp(root.context)
                            lp.width = it.width.toIntDp(root.context)
                        }
                }
                // Handles both image forms, a resource id and a ready bitmap.
                when (val image = logoCustomization.image) {
                    is Image.Drawable -> {
                        binding.logo.setImageResource(image.resource)
                    }
                    is Image.Bitmap -> {
                        binding.logo.setImageBitmap(image.bitmap)
                    }
                }
            }
        } else {
            binding.logo.visibility = View.GONE
        }
    }

    private fun initVersionText(binding: ActivityActionBinding) {
        val versionLabelCustomization = customization.versionLabelCustomization
        TextViewCompat.setTextAppearance(binding.versionText, versionLabelCustomization.textStyle)
        // The license flag decides visibility. The text and style below are still applied when the
        // label is hidden.
        binding.versionText.visibility = if (OzLivenessSDK.licenseManager.showVersionNumber) {
            View.VISIBLE
        } else View.GONE
        binding.versionText.text = "8.5.3"

        binding.versionText.setTextColor(
            versionLabelCustomization.textColor.getColor(
                binding.root.context,
                versionLabelCustomization.textAlpha
            )
        )
        versionLabelCustomization.textFont?.let {
            binding.versionText.typeface = ResourcesCompat.getFont(binding.root.context, it)
        }
        versionLabelCustomization.textSize?.let {
            binding.versionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat())
        }
    }

    private fun initViewLog(binding: ActivityActionBinding) {
        // Opens LogActivity from the screen's activity, and does nothing when there is no
        // activity.
        binding.viewLog.setOnClickListener {
            val activity = activity ?: return@setOnClickListener
            activity.startActivity(Intent(activity, LogActivity::class.java))
        }
        // Each permitted tap flips debugVisualization, and the log text and log button follow it,
        // so the log button appears only while the toggle is on. When the version label is GONE,
        // it cannot be tapped.
        binding.versionText.setOnClickListener {
            if (allowDebugVisualization) {
                binding.frameView.debugVisualization = !binding.frameView.debugVisualization
                binding.logText.visibility =
                    if (binding.frameView.debugVisualization) View.VISIBLE else View.GONE
                binding.viewLog.visibility =
                    if (binding.frameView.debugVisualization) View.VISIBLE else View.GONE
                Toast.makeText(
                    context,
                    "Debug Visualization ${binding.frameView.debugVisualization}",
                    Toast.LENGTH_SHORT
                )
                    .show()
                OzLogger.log("OzLivenessSDK", "Debug Visualization ${binding.frameView.debugVisualization}")
            }
        }
    }

    /**
     * Returns without changes when there is no context or when this icon is already showing, so
     * repeated hint updates do not restart the animation.
     */
    private fun showLottieAnimation(icon: Icon.AnimatedIcon) {
        val context = context ?: return
        if (icon == currentIcon) return
        binding?.frameView?.setGradientOrientation(icon.orientation)
        binding?.lottieView?.visibility = View.VISIBLE
        val density = context.resources.displayMetrics.density
        // The size is animationIconSize times the density, as an Int. For example, 48 at density
        // 3.0 gives 144 px.
        binding?.lottieView?.layoutParams?.height =
            (customization.hintAnimation.animationIconSize * density).toInt()
        binding?.lottieView?.layoutParams?.width =
            (customization.hintAnimation.animationIconSize * density).toInt()

        binding?.lottieView?.let { lottie ->
            val rect = binding?.frameView?.frameRect ?: return
            val layoutMargins = (lottie.layoutParams as RelativeLayout.LayoutParams)
            // Places the icon inside the frame rectangle against the named side and centers it on
            // the other axis, using the size set above. For example, LEFT with rect.left 100,
            // centerY 800 and height 144 gives start 100 and top 728.
            val marginsPair = when (icon._orientation) {
                Orientation.LEFT -> Pair(
                    rect.left,
                    rect.centerY() - layoutMargins.height / 2F
                )
                Orientation.RIGHT -> Pair(
                    rect.right - layoutMargins.width,
                    rect.centerY() - layoutMargins.height / 2F
                )
                Orientation.BOTTOM -> Pair(
                    rect.centerX() - layoutMargins.width / 2F,
                    rect.bottom - layoutMargins.height
                )
                Orientation.TOP -> Pair(
                    rect.centerX() - layoutMargins.width / 2F,
                    rect.top
                )
            }
            layoutMargins.marginStart = marginsPair.first.toInt()
            layoutMargins.topMargin = marginsPair.second.toInt()
            lottie.layoutParams = layoutMargins
            lottie.setAnimation(icon.animationRes)
            lottie.repeatMode = LottieDrawable.RESTART
            lottie.playAnimation()
            // Recorded only after playback starts, so the early-return check above compares
            // against an icon that is really showing.
            currentIcon = icon
        }
    }

    private fun forceLightMode() {
        val context = context ?: return
        // The colors below come from a new UICustomization, not from the screen's customization
        // property. They are resolved against a copy of the configuration with night mode off, so
        // they are the day variants.
        val customization = UICustomization()
        val configuration = Configuration(context.resources.configuration)
        configuration.uiMode = Configuration.UI_MODE_NIGHT_NO
        val newContext = context.applicationContext
            .createConfigurationContext(configuration)

        binding?.frameView?.forceLightMode(newContext)
        binding?.tvTitle?.setTextColor(customization.toolbarCustomization.titleColor.getColor(
            newContext))
        binding?.ibClose?.imageTintList =
            ColorStateList.valueOf(customization.toolbarCustomization.closeButtonColor.getColor(
                newContext))
        binding?.versionText?.setTextColor(customization.versionLabelCustomization.textColor
            .getColor(newContext))

        // The toolbar and status bar become white, replacing the color set in initToolbar.
        binding?.toolbar?.setBackgroundColor(context.resources.getColor(R.color.white))
        binding?.statusBar?.setBackgroundColor(context.resources.getColor(R.color.white))
    }

    override fun updateHint(messageResId: Int, icon: Icon?) {
        // Text comes only from localeContext. When that is null the text is null and the text
        // watcher hides the hint.
        binding?.centerHint?.let { it.text = localeContext?.getText(messageResId) }

        when {
            icon is Icon.AnimatedIcon && !customization.hintAnimation.hideAnimation -> showLottieAnimation(icon)
            else -> {
                // Clearing currentIcon makes the next animated icon play even if it equals the
                // last one. The frame gradient is removed and the Lottie view is hidden and
                // stopped.
                currentIcon = null
                binding?.frameView?.setGradientOrientation(null)
                binding?.lottieView?.visibility = View.GONE
                binding?.lottieView?.cancelAnimation()
            }
        }
    }

    /**
     * Returns null when neither context is available.
     */
    private fun getLocalizedString(stringRes: Int): String? {
        return localeContext?.getString(stringRes) ?: context?.getString(stringRes)
    }

    override fun updateBounds(analyzedSize: Size, boundingBox: RectF) {
        val binding = binding ?: return
        val previewRect = Rect()
        // The preview is taken to fill the root height and to be centered horizontally. For
        // example, an analyzed size of 480x640 with a root of 1080x2400 gives scale 3.75 and width
        // 1800, so left = -360, right = 1440 and bottom = 2400, with top left at 0.
        val scale = binding.root.height.toFloat() / analyzedSize.height
        val previewWidth = (analyzedSize.width * scale).toInt()
        previewRect.left = (binding.root.width - previewWidth) / 2
        previewRect.right = previewRect.left + previewWidth
        previewRect.bottom = binding.root.height
        // The face box is mapped into that rectangle and then mirrored around the root's
        // horizontal center, 540 in the example.
        binding.frameView.setFaceRect(
            boundingBox.mapToPreview(analyzedSize, previewRect)
                .flipHorizontal(binding.root.width / 2)
        )
    }

    override fun updateLogText(log: String) {
        binding?.logText?.text = log
    }

    override fun shutDown(resultCode: Int, result: List<OzAbstractMedia>?, errorMessage: String?) {
        // Only a present presenter whose shutDowned is false lets this run. The flag is set before
        // posting, so a second call is ignored even before the UI thread runs.
        if (presenter?.shutDowned == false) {
            presenter?.shutDowned = true
            activity?.runOnUiThread {
                // The user-facing message depends on the code. Code 3 uses errorMessage or a
                // generic text, and code 5 appends errorMessage after a space. Codes not listed
                // give null unless isOnlineLicenseResultCode accepts them, in which case
                // errorMessage is passed as it is.
                val localizedMessage = when (resultCode) {
                    3 -> errorMessage ?: getLocalizedString(R.string.unknown_error)
                    4 -> getLocalizedString(R.string.number_of_attempts_exhausted)
                    5 -> getLocalizedString(R.string.camera_error) + (errorMessage?.let { " $it" } ?: "")
                    8 -> getLocalizedString(R.string.no_front_camera_error)
                    9 -> getLocalizedString(R.string.no_main_camera_error)
                    10 -> getLocalizedString(R.string.camera_configuration_not_supported)
                    else -> if (OzLivenessResultCode.isOnlineLicenseResultCode(resultCode)) errorMessage else null
                }
                val actionNames = actions.map { it.name }
                // The journal text is separate from the user message. For example, code 13 gets
                // its own journal text while its localized message follows the rule above.
                val journalMessage = when (resultCode) {
                    -1 -> "Success"
                    4 -> "Attempts exhausted"
                    7 -> "Force closed from application"
                    12 -> "Face align timeout"
                    13 -> "The check was interrupted by user"
                    else -> errorMessage ?: ""
                }
                OzLogger.logJournal(
                    JournalEntry.Event.CHECK_FINISH,
                    JournalEntry.Context(actions = actionNames, message = journalMessage)
                )
                if (localizedMessage != null) {
                    OzLogger.log("OzLivenessSDK", localizedMessage)
                }
                // finish receives the code, the message and the media as an array, or null when
                // result is null.
                finish(resultCode, localizedMessage, result?.toTypedArray())
            }
        }
    }
}
