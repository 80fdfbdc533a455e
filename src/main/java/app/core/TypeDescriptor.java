/*
 * Read-only view of a type: its superclass, subtypes, members, declared field, enclosing and owner
 * types, kind and modifier flags, erasure and signature, plus substitution of an AnnotatedType. It
 * joins ExtendedContract and Describable and redeclares five of their getters with the return
 * types given here.
 */
package app.core;

import java.util.Collection;
import java.util.List;

public interface TypeDescriptor
extends ExtendedContract,
Describable {
    public Collection<TypeDescriptor> getSubtypes();

    public TypeDescriptor getSuperclass();

    public Classifier getOwnerType();

    public Collection<MemberDescriptor> getMembers();

    @Override
    public List<Constructor> getAnnotations();

    public TypeDescriptor getEnclosingClass();

    @Override
    public Modality getTypeAnnotations();

    public Classifier substitute(AnnotatedType annotatedType);

    @Override
    public TypeNode getModifiers();

    public boolean isAbstract();

    public ClassKind getKind();

    public boolean isInterface();

    public boolean isFinal();

    @Override
    public Visibility getSource();

    @Override
    public KotlinType getPackage();

    public Classifier getErasure();

    public boolean isEnum();

    public TypeSignature getSignature();

    public MemberDescriptor getDeclaredField();

    public boolean isAnnotation();

    public Classifier getEnclosingType();
}
