/*
 * Names a use case that yields an ItemsChunk for given parameters.
 */
package app.items.interactors

import app.items.chunks.ItemsChunk
import com.talnemex.mvp.usecase.SingleUseCase

interface ChunkLoadInteractor<TParams, TItem> : SingleUseCase<ItemsChunk<out TParams, out TItem>, TParams>
