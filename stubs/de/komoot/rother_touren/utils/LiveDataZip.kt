// Small replacement for outside code not served: zip of two LiveData into a Pair.
package de.komoot.rother_touren.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/** Emits the latest pair each time either source changes, once both have had a value. */
@Suppress("UNCHECKED_CAST")
fun <A, B> LiveData<A>.zip(other: LiveData<B>): LiveData<Pair<A, B>> {
    val result = MediatorLiveData<Pair<A, B>>()
    var a: A? = null
    var b: B? = null
    var hasA = false
    var hasB = false
    fun emit() {
        if (hasA && hasB) result.value = Pair(a as A, b as B)
    }
    result.addSource(this) { a = it; hasA = true; emit() }
    result.addSource(other) { b = it; hasB = true; emit() }
    return result
}
