/*
 * Holds the state that the fragments and MainActivity share. The first three fields are plain
 * MutableLiveData, so a new observer gets the latest value at once. The rest are SingleLiveEvent,
 * so each send reaches the observer only once.
 */
package com.ixledor.fullscreengestures

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.ixledor.fullscreengestures.util.GestureEvent
import com.ixledor.fullscreengestures.util.SingleLiveEvent

/**
 * Events and states that the fragments send and MainActivity observes.
 */
class MainViewModel : ViewModel() {
    val subPageMode = MutableLiveData<Boolean>()
    val title = MutableLiveData<String>()
    val visibleState = MutableLiveData<Boolean>()
    /**
     * Carries the fragment tag and the arguments of the screen to show next.
     */
    val navigateEvent = SingleLiveEvent<GestureEvent>()
    val message = SingleLiveEvent<String>()
    val upgradeRequestEvent = SingleLiveEvent<Unit>()
    val ratingRequestEvent = SingleLiveEvent<Unit>()
    val actionChangedEvent = SingleLiveEvent<Unit>()
    val openSettingsEvent = SingleLiveEvent<Unit>()
    val subPageOpenedEvent = SingleLiveEvent<Unit>()
    val subPageReadyEvent = SingleLiveEvent<Unit>()
    val accessibilityRequestEvent = SingleLiveEvent<Unit>()
}
