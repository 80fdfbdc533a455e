/*
 * Builds string keys for members from a name and a descriptor. Fields put "#" between the parts
 * and methods join them directly, so a field "x" with "I" gives "x#I" and a method "foo" with
 * "()V" gives "foo()V".
 */
package app.core

data class MemberSignature private constructor(val signature: String) {
    companion object {
        fun fromNameAndDesc(name: String, desc: String) = MemberSignature("$name#$desc")
        fun fromNameAndDescChecked(name: String, desc: String) = MemberSignature(name + desc)

        fun fromSignature(signature: MemberDescriptor) = when (signature) {
            is MemberDescriptor.MethodDescriptor -> fromNameAndDescChecked(signature.name, signature.desc)
            is MemberDescriptor.FieldDescriptor -> fromNameAndDesc(signature.name, signature.desc)
        }

        /**
         * Both parts are looked up by index through the resolver before they are joined as a
         * method key.
         */
        fun fromProto(nameResolver: StringResolver, signature: ProtoBuf.JvmMethodSignature) =
                fromNameAndDescChecked(nameResolver.getString(signature.nameIndex), nameResolver.getString(signature.descIndex))

        /**
         * Appends "@" and the index, so "foo()V" with index 2 becomes "foo()V@2".
         */
        fun withIndex(signature: MemberSignature, index: Int) =
                MemberSignature(signature.signature + "@" + index)
    }
}
