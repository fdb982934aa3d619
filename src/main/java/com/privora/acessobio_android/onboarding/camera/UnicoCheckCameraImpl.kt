package com.privora.acessobio_android.onboarding.camera

import androidx.lifecycle.LifecycleOwner

/** The camera over the SDK's core, which the builder has set up. */
class UnicoCheckCameraImpl(private val core: LifecycleOwner) : UnicoCheckCamera
