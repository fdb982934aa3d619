/*
 * Builds a capture context from two sets of use-case data, each mapped to info, plus a value from
 * the value source and a string from a use case. Each context is published as an event before
 * loadContext returns it. The identifier comes separately from the identifier source.
 */
package io.unico.sdk.capture

import kotlinx.coroutines.coroutineScope

class CaptureContextRepository(
    private val primaryDataMapper: PrimaryDataMapper,
    private val captureSettings: CaptureSettings,
    private val secondaryDataMapper: SecondaryDataMapper,
    private val primaryDataUseCase: PrimaryDataUseCase,
    private val sdkInjections: UnicoCheckLoaderloadSdkInjections110,
    private val textureView: AutoFitTextureView,
    private val valueSource: ValueSource,
    private val secondaryDataUseCase: SecondaryDataUseCase,
    private val stringValueUseCase: StringValueUseCase,
    private val colorScheme: ColorScheme,
    private val renderer: CaptureRenderer,
    private val contextPublisher: CaptureContextPublisher,
    private val identifierSource: IdentifierSource,
    initializeUseCase: InitializeUseCase
) : CaptureContextSource {

    init {
        // The initialization use case runs once, when the repository is created.
        initializeUseCase.execute()
    }

    private fun loadStringValue(): String {
        return stringValueUseCase.execute()
    }

    override suspend fun loadContext(): CaptureContext {
        // Steps run one after another in this order: primary data, secondary data, scoped value,
        // then string. An exception in any step propagates out, so no context is built or
        // published.
        val primaryInfo = PrimaryDataMapper.toInfo(primaryDataUseCase.execute())
        val secondaryInfo = SecondaryDataMapper.toInfo(secondaryDataUseCase.execute())
        val value = loadScopedValue()
        val stringValue = loadStringValue()
        // Secondary info is passed before primary info; swapping them would change which field
        // each lands in.
        return CaptureContext(
            secondaryInfo,
            primaryInfo,
            value,
            stringValue
        ).also { captureContext ->
            // Every loaded context is handed on to the publisher before it is returned.
            this.contextPublisher.publish(CaptureContextEvent(captureContext))
        }
    }

    private suspend fun loadScopedValue(): String {
        // coroutineScope waits for loadValue and anything it launches, and rethrows its failure to
        // the caller.
        return coroutineScope {
            this@CaptureContextRepository.valueSource.loadValue()
        }
    }

    override suspend fun getIdentifier(): String {
        // Nothing is cached here, so each call asks the identifier source again.
        return this.identifierSource.loadIdentifier()
    }
}
