package com.tv1.MosabegheIran

import com.github.razir.progressbutton.ProgressParams

internal object ProgressColorWhite11 : Function1<ProgressParams, Unit> {
    override fun invoke(progressParams: ProgressParams) {
        // Same color as ProgressColorWhite10: 0xFFFFFFFF.toInt() equals -1, opaque white.
        progressParams.progressColor = 0xFFFFFFFF.toInt()
    }
}
