package com.tv1.MosabegheIran.ui.gorooh

import androidx.lifecycle.ViewModel

// The view model that the three tab fragments declare; none of them reads anything from it yet.
class goroohViewModel : ViewModel()
