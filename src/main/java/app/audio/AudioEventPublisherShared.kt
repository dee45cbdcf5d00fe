package app.audio

/**
 * Tells the JS core of changes to the device's media volume.
 */
interface AudioEventPublisherShared {
    fun volumeChanged(volume: Float)
}
