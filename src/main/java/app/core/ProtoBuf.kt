package app.core

/**
 * The parts of Kotlin's metadata protobuf that a member signature reads.
 */
class ProtoBuf {
    /**
     * A JVM method signature: the string-table indexes of its name and descriptor.
     */
    class JvmMethodSignature(val nameIndex: Int, val descIndex: Int)
}
