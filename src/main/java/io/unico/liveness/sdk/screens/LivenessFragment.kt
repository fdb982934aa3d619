/*
 * Runs the liveness check inside a host app's own fragment container. `create` checks the license
 * and camera permission, then stores the requested actions in the fragment arguments. Once the
 * view exists, the fragment builds a presenter, binds and initializes the layout, and starts
 * liveness with the decoded actions. The lifecycle callbacks stop the presenter, drop the binding
 * and release the presenter in turn. `finish` publishes the outcome as a fragment result and then
 * removes the fragment from its parent manager.
 */
package io.unico.liveness.sdk.screens

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.view.ViewPropertyAnimator
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import io.unico.liveness.sdk.R
import io.unico.liveness.sdk.core.CoreInternal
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

/**
 * This class is thought to use if the client wants to implement the Liveness module natively.
 * Use [setFragmentResultListener] to receive the result of the processed [OzAction]s
 */
class LivenessFragment : Fragment(R.layout.activity_action),
    LivenessAndroidView {
    companion object {
        /**
         * Use to get the instance of the liveness fragment
         * @param[actions] the [OzAction] to be processed by the fragment
         * @return The instance of the liveness fragment
         */
        fun create(actions: List<OzAction>): LivenessFragment {
            OzLivenessSDK.licenseManager.throwIfIsNotInitialized()

            // Check if we have camera permission at the moment
            Manifest.permission.CAMERA.let {
                // The permission is checked against `CoreInternal.context` because no fragment
                // context exists yet. The caller must obtain CAMERA before calling, or an
                // `IllegalStateException` is thrown.
                if (ContextCompat.checkSelfPermission(
                        CoreInternal.context, it
                    ) != PackageManager.PERMISSION_GRANTED
                ) throw IllegalStateException("Please ask camera permissions before launching LivenessFragment")
            }
            return LivenessFragment().apply {
                // Actions are stored as enum ordinals in an `IntArray` so they fit in a `Bundle`
                // and survive fragment recreation; for example, ordinal 2 is read back as
                // `OzAction.values()[2]`.
                arguments = bundleOf("io.unico.liveness.sdk.ACTIONS" to actions.map { it.ordinal }.toIntArray())
            }
        }
    }

    override var presenter: LivenessMVPContract.Presenter? = null
    override var binding: ActivityActionBinding? = null
    override var scanAnimator: ViewPropertyAnimator? = null
    override val customization: UICustomization = OzLivenessSDK.config.customization
    override var currentIcon: Icon? = null
    override var lowLightWasDetected: Boolean = false

    override val allowDebugVisualization: Boolean = OzLivenessSDK.config.allowDebugVisualization

    /**
     * This is evaluated once, on first access, and only yields a non-null context once the
     * fragment is attached.
     */
    override val localeContext: Context? by lazy {
        context?.applyLocale(OzLivenessSDK.config.locale)
    }

    // Actions are passed as their ordinals in the fragment arguments
    override val actions: List<OzAction> by lazy {
        // `requireArguments` throws if the fragment was built without arguments. A missing key
        // gives an empty list, and an ordinal outside the enum's range throws.
        requireArguments().getIntArray("io.unico.liveness.sdk.ACTIONS")
            ?.map { OzAction.values()[it] }
            ?: emptyList()
    }

    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered with the fragment as lifecycle owner, the callback handles the host
        // activity's back press only while this fragment is active, and is removed when the
        // fragment is destroyed.
        activity?.onBackPressedDispatcher?.addCallback(
            this, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    shutDown(13)
                }
            }
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The presenter is scoped to `viewLifecycleOwner`, so its coroutines are cancelled when
        // the view is destroyed rather than when the fragment is.
        presenter = LivenessPresenterFactory.create(this, viewLifecycleOwner.lifecycleScope)
        ActivityActionBinding.bind(view).let {
            initPreview(it)
            initView(it)
            // The preview and views are initialized before the binding is stored, and both happen
            // before `startLiveness` runs.
            binding = it
        }
        presenter?.startLiveness(requireContext(), actions)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onPause() {
        super.onPause()
        OzLogger.log("OzLivenessSDK", "Liveness fragment onPause")
        // Liveness stops every time the fragment leaves the foreground.
        presenter?.stopLiveness()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter?.onDestroy()
        presenter = null
    }

    override fun finish(
        resultCode: Int,
        errorMessage: String?,
        mediaResult: Array<OzAbstractMedia>?
    ) {
        // A listener registered with `setFragmentResultListener` on this request key receives the
        // result code; the error message and media array may be null.
        setFragmentResult(
            "io.unico.liveness.sdk.REQUEST_CODE", bundleOf(
                "io.unico.liveness.sdk.EXTRA_RESULT_CODE" to resultCode,
                "io.unico.liveness.sdk.ERROR_MESSAGE" to errorMessage,
                "io.unico.liveness.sdk.MEDIA_RESULT" to mediaResult
            )
        )

        // The result is set before the removal is committed, so the listener still gets it.
        parentFragmentManager.beginTransaction()
            .remove(this)
            .commit()
    }
}
