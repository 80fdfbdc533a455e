/*
 * Names a field or a method by a name and a descriptor string, as a closed pair of value types.
 * Both subtypes share the abstract name and desc, and toString always hands back describe().
 * Fields render as name, colon, desc; methods put desc right after name. Equality and hashing use
 * both strings, and a field never equals a method with the same strings, because each equals
 * checks its own class.
 */
package app.core

sealed class MemberDescriptor {

    class FieldDescriptor(override val name: String, override val desc: String) : MemberDescriptor() {
        /**
         * A name "count" with desc "I" renders as "count:I".
         */
        override fun describe(): String = "$name:$desc"

        /**
         * Only fields get these operators, so only a field can be destructured as val (n, d).
         */
        operator fun component1(): String = name

        operator fun component2(): String = desc

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is FieldDescriptor) return false
            if (name != other.name) return false
            if (desc != other.desc) return false
            return true
        }

        /**
         * This combines the same two strings that equals compares, so equal descriptors hash
         * alike.
         */
        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + desc.hashCode()
            return result
        }

    }

    class MethodDescriptor(override val name: String, override val desc: String) : MemberDescriptor() {
        override fun describe(): String {
            // There is no separator, so name "run" with desc "()V" gives "run()V".
            return name + desc
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is MethodDescriptor) return false
            if (name != other.name) return false
            if (desc != other.desc) return false
            return true
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + desc.hashCode()
            return result
        }
    }

    abstract val name: String
    abstract val desc: String
    abstract fun describe(): String

    final override fun toString() = describe()
}
