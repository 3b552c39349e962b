package com.tv1.MosabegheIran

import com.github.razir.progressbutton.ProgressParams

internal object ProgressColorWhite10 : Function1<ProgressParams, Unit> {
    override fun invoke(progressParams: ProgressParams) {
        // 0xFFFFFFFF is a Long literal, and toInt() wraps it to -1, which is opaque white as ARGB.
        progressParams.progressColor = 0xFFFFFFFF.toInt()
    }
}
