package com.yandex.pay.core.domain

import com.yandex.pay.base.architecture.coroutines.CoroutineDispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/** One call, run on the given dispatcher. */
internal abstract class UseCase<P, R>(private val dispatcher: CoroutineDispatcher) {
    suspend fun execute(params: P): R = withContext(dispatcher) { run(params) }

    protected abstract suspend fun run(params: P): R
}

/** A flow whose upstream runs on the given dispatcher. */
internal abstract class FlowUseCase<P, R>(private val dispatcher: CoroutineDispatcher) {
    fun execute(params: P): Flow<R> = run(params).flowOn(dispatcher)

    protected abstract fun run(params: P): Flow<R>
}

/** A backend call: params to request, request to response, response to result; any failure is the Result's. */
internal abstract class BackendUseCase<P, Req, Res, R>(dispatchers: CoroutineDispatchers) : UseCase<P, Result<R>>(dispatchers.io) {
    protected abstract fun transformRequest(params: P): Req
    protected abstract suspend fun performRequest(request: Req): Result<Res>
    protected abstract fun transformResponse(response: Res): R

    override suspend fun run(params: P): Result<R> =
        runCatching { transformRequest(params) }.fold({ performRequest(it) }, { Result.failure(it) }).mapCatching(::transformResponse)
}

internal suspend fun <R> UseCase<Unit, R>.execute(): R = execute(Unit)

internal fun <R> FlowUseCase<Unit, R>.execute(): Flow<R> = execute(Unit)
