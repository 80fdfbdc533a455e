package app.core

/**
 * Finds class results by [ClassId] or [ClassLocator].
 */
interface MetadataSource : ClassFinder {

    sealed class ClassResult {
        // Only the binary class is kept; the bytes argument is not stored.
        class KotlinClassResult(kotlinJvmBinaryClass: KotlinBinaryClass, bytes: ByteArray? = null) :
            ClassResult() {
            val binaryClass = kotlinJvmBinaryClass
        }

        /**
         * bytes has no setter and is always null.
         */
        class ByteClassResult protected constructor() : ClassResult() {
            val bytes: ByteArray? = null
        }

        /**
         * Null for every result that is not a KotlinClassResult, so callers need no type check.
         */
        fun getKotlinClass(): KotlinBinaryClass? = (this as? KotlinClassResult)?.binaryClass
    }

    fun findClass(classId: ClassId): ClassResult?

    fun findClassByLocator(classLocator: ClassLocator): ClassResult?


}
