package io.unico.sdk.capture

import android.content.Context
import com.jalvolia.sdk.JalvoLiaCustomization

// The capture parts that UnicoCheckLoader builds and hands to the check screen.

interface CaptureRepository

class CaptureRepositoryImpl(private val launcher: SelfieLauncher) : CaptureRepository

interface CaptureInteractor

class CaptureInteractorImpl(private val repository: CaptureRepository) : CaptureInteractor

class CaptureLayout(private val context: Context)

interface CustomizationSet

class DefaultCustomizationSet(
    private val first: JalvoLiaCustomization,
    private val second: JalvoLiaCustomization,
    private val third: JalvoLiaCustomization,
    private val layout: CaptureLayout
) : CustomizationSet
