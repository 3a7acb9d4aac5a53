/*
 * Turns a template preload into a stream of NestedProgress values on a channel that acts as the
 * progress pipe. Available resources come from TemplateRepoImpl, each resource's download progress
 * is relayed in order, and the channel closing marks the end.
 */
package app.template

import app.aspect.NestedProgress
import com.daldario.pribetro.template.model.Template
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.withContext

/**
 * Downloads the template's resources one after another, reporting each download's
 * progress on the channel, and closes the channel when all are done.
 */
internal class TemplatePreloader constructor(
    private val parentScope: CoroutineScope,
    private val concurrencyLimiter: Channel<NestedProgress>,
    private val template: Template,
    private val templateLoader: TemplateRepoImpl
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        val resources = templateLoader.filterAvailableResources(template, false)
        // Before any download starts, a step 1 entry at zero progress goes out so a consumer
        // learns the total count at once; send may suspend until the channel has room.
        concurrencyLimiter.send(NestedProgress(resources.size, 1, 0f))
        withContext(Dispatchers.Default) {
            // Step numbers are one-based: with three resources, updates from the second one report
            // step 2 of 3.
            resources.forEachIndexed { i, d ->
                templateLoader.downloadResource(this, d).consumeEach { progress ->
                    concurrencyLimiter.send(NestedProgress(resources.size, i + 1, progress))
                }
            }
        }
        // Closing lets a consumer's loop over the channel finish once the last value is taken.
        concurrencyLimiter.close()
    }
}
