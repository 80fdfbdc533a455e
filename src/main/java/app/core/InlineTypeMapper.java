/*
 * Single-method contract that maps a ClassId to a ResolvedType.
 */
package app.core;

public interface InlineTypeMapper {
    ResolvedType mapType(ClassId classId);
}
