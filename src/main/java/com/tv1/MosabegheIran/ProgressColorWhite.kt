/*
 * Function object that sets the progressColor of the ProgressParams it is given to white.
 */
package com.tv1.MosabegheIran

import android.graphics.Color

import com.github.razir.progressbutton.ProgressParams

object ProgressColorWhite : Function1<ProgressParams, Unit> {
    override fun invoke(progressParams: ProgressParams) {
        progressParams.progressColor = Color.WHITE
    }
}
