/*
 * Checks whether any requested name, once the resolver maps it to a component class name, appears
 * in one installed package's meta-data keys, activities or providers. check resolves the names
 * into a shared field first, then picks a lookup by target. The lookups read that field and query
 * PackageManager for the package held in signContractActivityPackages. Resolved names are tried in
 * request order, and the first match is reported as FOUND; otherwise the result is NOT_FOUND.
 */
package io.unico.sdk.capture

import android.content.pm.ComponentInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager

/**
 * Looks up resolved names among the meta-data keys, activities or providers of a package.
 */
class PackageComponentCheck(
    private val nameResolver: NameResolver,
    private val packageManager: PackageManager,
    private val signContractActivityPackages: String
): PackageCheck{

    /**
     * Rewritten at the start of every check and read by the lookup helpers, so they only ever see
     * the latest request's names.
     */
    private var resolvedNames: List<String>? = null



    override fun check(result: CheckRequest): CheckResult {
        // Has to run before the when, because every branch reads resolvedNames.
        resolvedNames = result.names().filterNames()

        return when(result.target()){
            CheckTarget.METADATA -> findMetadataResult()
            CheckTarget.ACTIVITY -> resultForTarget(result.target())
            CheckTarget.PROVIDER -> resultForTarget(result.target())
        }
    }

    /**
     * Names the resolver maps to null are dropped while order is kept, so three names with one
     * unresolved give a two-item list.
     */
    private fun List<String>.filterNames(): List<String>{
        val resolvedActivities = mutableListOf<String>()

        forEach { name ->
            val className = nameResolver.resolve(
                NameLookup(
                    name,
                    NameKind.COMPONENT
                )
            )

            className?.let { resolvedActivities.add(it) }
        }

        return resolvedActivities
    }

    private fun findMetadataResult(): CheckResult{
        resolvedNames?.forEach { activityName ->
            if(getPackageInfo(PackageManager.GET_META_DATA).applicationInfo.metaData?.containsKey(activityName) == true){
                return CheckResult(
                    CheckTarget.METADATA,
                    CheckStatus.FOUND,
                    MatchedName.of(activityName)
                )
            }
        }

        return CheckResult(
            CheckTarget.METADATA,
            CheckStatus.NOT_FOUND,
            null
        )
    }

    private fun resultForTarget(target: CheckTarget): CheckResult{
        val className = componentsFor(target).firstMatchingName()

        // The only non-null value comes from a component whose name equalled a resolved name.
        return if (className.isNullOrBlank()) {
            CheckResult(
                target,
                CheckStatus.NOT_FOUND,
                null
            )
        } else {
            CheckResult(
                target,
                CheckStatus.FOUND,
                MatchedName.of(className)
            )
        }
    }

    private fun getPackageInfo(flags: Int): PackageInfo{
        return packageManager.getPackageInfo(
            signContractActivityPackages,
            flags
        )
    }

    /**
     * Any target other than ACTIVITY reads providers. Null component arrays become an empty list,
     * which yields NOT_FOUND.
     */
    private fun componentsFor(target: CheckTarget): List<ComponentInfo>{
        return when(target){
            CheckTarget.ACTIVITY -> getPackageInfo(
                PackageManager.GET_ACTIVITIES
            ).activities?.asList().orEmpty()
            else -> getPackageInfo(
                PackageManager.GET_PROVIDERS
            ).providers?.asList().orEmpty()

        }
    }

    private fun List<ComponentInfo>.firstMatchingName(): String?{
        // The outer loop runs over resolved names, so request order wins. For names [B, A] and
        // components [A, B], the result is B.
        resolvedNames?.forEach { activityName ->
            forEach { component ->

                if (component.name == activityName) {
                    return component.name
                }

            }
        }

        return null
    }

}
