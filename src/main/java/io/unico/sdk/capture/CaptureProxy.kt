/*
 * Runs a capture flow and forwards capture checks and events to injected collaborators. process
 * and refresh reload a values map from the shortcut requester and read its id entry. process then
 * sends the encoded values through the proxy view on a background coroutine and returns the id
 * without waiting for the result. Capture nodes build up in a list until the whole list is
 * submitted to the popup error handler.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class CaptureProxy(
    private val viewState: ViewState,
    private val drawableChecker: DrawableChecker,
    private val flagProvider: FlagProvider,
    private val activityGate: ActivityGate,
    private val inputEventSink: InputEventSink,
    private val inputSource: InputSource,
    private val shortcutSource: ShortcutSource,
    private val shortcutRequester: ShortcutRequester,
    private val loadingPresenter: LoadingPresenter,
    private val presenterSource: PresenterSource,
    private val textChangeListener: TextChangeListener,
    private val rationaleHandler: RationaleHandler,
    private val proxyView: ProxyView,
    private val styleAttributes: StyleAttributes,
    private val meteringFactory: MeteringFactory,
    private val popupErrorHandler: PopupErrorHandler,
    private val informationHolder: InformationHolder,
    private val themeProvider: ThemeProvider?,
    dispatcher: CoroutineDispatcher = Dispatchers.IO
) : ProxyContract, CoroutineScope {

    /**
     * The context holds only the dispatcher, Dispatchers.IO by default, so every coroutine that
     * startProcess launches runs there.
     */
    override val coroutineContext: CoroutineContext = dispatcher

    /**
     * Holds the first record returned by the shortcut requester and is replaced on each reload;
     * currentId reads its id entry.
     */
    private var values: Map<String, Any> = emptyMap()
    private val nodes = mutableListOf<CaptureNode>()

    /**
     * Resolved from ServiceLocator on first access, which happens in applyInformation; it throws
     * NotImplementedError if no Selector is registered.
     */
    private val selector: Selector by lazy {
        val instance = ServiceLocator.find(Selector::class)
            ?: throw NotImplementedError(Selector::class.simpleName + "")
        instance as Selector
    }

    /**
     * Checks run in order and stop at the first failure, so inputSource is queried only when the
     * drawable, flag and activity gate checks all pass.
     */
    override fun isAvailable(p0: FocusEvent) =
        if (drawableChecker.isEnabled()) {
            if (flagProvider.isSet()) {
                if (activityGate.isOpen() && isFocusAccepted(p0)) {
                    true
                } else {
                    false
                }
            } else {
                false
            }
        } else {
            false
        }

    override fun sendGroup(p0: GroupEvent) = inputEventSink.send(p0.key, p0.value)

    override fun process(
        mode: SetMode,
        value: String?,
        reset: Boolean,
        listener: DownloadListener?
    ): String {
        // The view state is updated before any reload, and this happens in every mode.
        viewState.update()
        when (mode) {
            SetMode.DISPATCH -> {
                // DISPATCH reloads first so the rationale handler receives the new id, not the
                // previous one.
                reloadValues(reset)
                rationaleHandler.handle(IdentifierEntry(ID_LABEL, currentId()))
            }

            SetMode.RELOAD -> {
                shortcutSource.reload()
                reloadValues(reset)
            }

            else -> {}
        }
        // The request runs asynchronously, so the returned id is already set while the listener
        // has not yet been called.
        startProcess(encodedValues(), value, listener)
        return currentId()
    }

    override fun isInputTarget(p0: InputTarget) =
        loadingPresenter.check(p0) == true

    override fun isVisible(p0: VisibilityEvent) =
        presenterSource.check(p0) == true

    override fun handleFeature(p0: FeatureEvent) =
        viewState.handle(p0)

    override fun resolveTint(p0: TintEvent): Boolean? =
        styleAttributes.resolve(AlphaEvent(p0.key, p0.value))

    override fun measure(p0: String?): Boolean? =
        meteringFactory.measure(p0).unwrap()

    override fun addNode(p0: CaptureNode): Boolean? =
        nodes.add(p0)

    /**
     * The handler is still called after clearing, so it receives an empty list.
     */
    override fun clearNodes() =
        nodes.clear().let {
            submitNodes()
        }

    override fun submitNodes(): Boolean =
        nodes.mapIndexed { index, node ->
            // Positions sent to the handler start at 1.
            IndexedCaptureNode(node.key, node.value, index + 1)
        }.let {
            // Nodes stay in the list after submission, so a second call sends them again.
            popupErrorHandler.submit(it).unwrap()
        }

    override fun refresh(): String {
        // Requests the values with a null key, the same as a reset in process.
        reloadValues(true)
        return currentId()
    }

    override fun applyInformation() =
        informationHolder.update(
            selector.information
        )

    private fun isFocusAccepted(p0: FocusEvent) =
        with(p0) {
            inputSource.matches(type, key, value)
        }

    private fun startProcess(
        encodedValues: String,
        value: String?,
        listener: DownloadListener?
    ) {
        launch(coroutineContext) {
            var succeeded = false
            proxyView.send(ProcessRequest(value, encodedValues))
                .onSuccess {
                    // Information is applied only after a successful send, after the listener has
                    // been notified.
                    succeeded = true
                    listener?.onSuccess(it)
                    applyInformation()
                }
                .onFailure {
                    succeeded = false
                    listener?.onError(it)
                }
            if (themeProvider != null) {
                CaptureCompletedEvent(succeeded)
            }
        }
    }

    /**
     * A missing entry gives the string "null", because toString on a null value returns "null".
     */
    private fun currentId(): String =
        values[ID_KEY].toString()

    // A reset requests the values without the current id.
    private fun reloadValues(reset: Boolean) {
        // On the first call without reset, values is still empty, so the key passed to the
        // requester is "null".
        val key = if (reset) null else currentId()
        // A null response leaves values empty instead of keeping the old map.
        values = shortcutRequester.request(key)?.get(0) ?: emptyMap()
    }

    private fun encodedValues(): String =
        textChangeListener.encode(values) ?: ""

    /**
     * ID_KEY reads the id from values, and ID_LABEL tags the id when it is passed to the rationale
     * handler.
     */
    companion object {
        const val ID_LABEL = ""
        const val ID_KEY = ""
    }
}
