package com.tv1.MosabegheIran

import android.graphics.Color

import com.github.razir.progressbutton.ProgressParams

object ProgressColorWhite8 : Function1<ProgressParams, Unit> {
    override fun invoke(p: ProgressParams) {
        p.progressColor = Color.WHITE
    }
}
