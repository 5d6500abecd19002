package com.ixledor.fullscreengestures.util

import android.os.Bundle

/**
 * A request to show the screen of this fragment tag, with its arguments.
 */
class GestureEvent(val fragmentTag: String, val param: Bundle?)
