/*
 * Namespace grouping event payloads published on RxBus; data classes give value equality.
 */
package com.renlenor.mybuilder.utils.bus

class RxEvent {

    data class EventVideoTranscodeProgress(val progress: Int)
    data class EventVideoProgress(val progress: Int)
    data class EventVideoAddFinish(val uuid: String, val assetId: String)
}
