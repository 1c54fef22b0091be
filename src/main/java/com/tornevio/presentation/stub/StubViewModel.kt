package com.tornevio.presentation.stub

import androidx.lifecycle.ViewModel

/** The placeholder screen has no state. */
class StubViewModel : ViewModel()
