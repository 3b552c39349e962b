package com.tv1.MosabegheIran

import android.graphics.Color

import com.github.razir.progressbutton.ProgressParams

object ProgressColorWhite9 : Function1<ProgressParams, Unit> {
    override fun invoke(it: ProgressParams) {
        it.progressColor = Color.WHITE
    }
}
