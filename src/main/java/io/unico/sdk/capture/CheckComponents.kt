package io.unico.sdk.capture

import android.content.pm.PackageManager

// The check parts that UnicoCheckLoader builds, or resolves from the registry, and hands to the
// check screen.

interface CheckSettings

interface EventTracker

interface DeviceChecker

class RemoteClient

interface RemoteInteractor

class RemoteInteractorImpl(private val client: RemoteClient) : RemoteInteractor

interface AppInfoSource

class AppInfoSourceImpl(
    private val injections: UnicoCheckLoaderloadSdkInjectionsHolder,
    private val packageManager: PackageManager,
    private val packageName: String
) : AppInfoSource

interface AppInfoInteractor

class AppInfoInteractorImpl(private val source: AppInfoSource) : AppInfoInteractor

interface CheckInteractor

class CheckInteractorImpl(
    private val appInfo: AppInfoInteractor,
    private val client: RemoteClient,
    private val store: SessionStoreImpl
) : CheckInteractor

interface TaskScheduler

class DefaultTaskScheduler : TaskScheduler

class CheckOptions
