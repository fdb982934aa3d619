package io.unico.liveness.sdk.analysis.entity

/** The folder that an AnalysisRequest made on the analysis server. */
data class RequestResult(val folderId: String)
