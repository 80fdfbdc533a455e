/*
 * Expands a type reference, through chains of wrapper declarations and inline classes, to the
 * innermost type it stands for, keeping nullability. The public entry point starts a recursion
 * with a fresh visited-key set that all nested calls share. Each step either follows a class
 * declaration's underlying type, unwraps an inline argument, or stops at a type that is neither. A
 * null result signals failure: a repeated key, a missing inline argument, or a failed nested
 * expansion.
 */
package app.core;

import java.util.HashSet;

import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.annotations.NotNull;

public final class InlineTypeExpanderKt {
    public static final TypeRef expandUnderlyingType(@NotNull TypeContext typeContext, @NotNull TypeRef inlineClassType) {
        Intrinsics.checkNotNullParameter(typeContext, "<this>");
        Intrinsics.checkNotNullParameter(inlineClassType, "inlineClassType");
        return expandUnderlyingTypeRec(typeContext, inlineClassType, new HashSet());
    }

    /**
     * Each key is added to the shared set before any recursion. A second visit to the same key
     * anywhere in this expansion yields null, so the recursion always terminates.
     */
    private static final TypeRef expandUnderlyingTypeRec(TypeContext typeContext, TypeRef typeRef, HashSet<TypeKey> hashSet) {
        TypeRef result;
        TypeKey key = typeContext.toKey(typeRef);
        // A type that was already visited means a cycle
        if (!hashSet.add(key)) {
            return null;
        }
        ClassDecl classDecl = typeContext.findClassDecl(key);
        if (classDecl != null) {
            TypeRef underlyingType = typeContext.underlyingType(classDecl);
            TypeRef expandedUnderlying = expandUnderlyingTypeRec(typeContext, underlyingType, hashSet);
            // Nullability of the outer type is carried inward. For example, a nullable reference
            // whose declaration wraps a non-null type expands to the nullable form of that type. A
            // null expansion propagates unchanged.
            if (expandedUnderlying != null && !typeContext.isNullable(expandedUnderlying) && typeContext.isNullable(typeRef)) {
                expandedUnderlying = typeContext.makeNullable(expandedUnderlying);
            }
            result = expandedUnderlying;
        } else {
            if (!typeContext.isInlineClass(key)) {
                return typeRef;
            }
            TypeRef inlineArgument = typeContext.getInlineArgument(typeRef);
            if (inlineArgument == null) {
                return null;
            }
            TypeRef expandedArgument = expandUnderlyingTypeRec(typeContext, inlineArgument, hashSet);
            if (expandedArgument == null) {
                return null;
            }
            // A nullable outer type whose expanded argument is already nullable, or is a
            // SpecialType that isNullableSpecial accepts, returns the original outer reference
            // rather than the expansion. Otherwise the expansion is made nullable.
            if (typeContext.isNullable(typeRef)) {
                if (typeContext.isNullable(expandedArgument) || (expandedArgument instanceof SpecialType && typeContext.isNullableSpecial((SpecialType) expandedArgument))) {
                    return typeRef;
                }
                return typeContext.makeNullable(expandedArgument);
            }
            result = expandedArgument;
        }
        return result;
    }
}
