/*
 * Fetches from the source and converts the response through ResponseMapper.
 */
package io.unico.sdk.capture

class DisplayProvider(private val source: ResponseSource) : ResultLoader {
    override suspend fun load(): LoadResult {
        return ResponseMapper.map(source.fetch())
    }
}
