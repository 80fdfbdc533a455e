/*
 * Describes a class-like classifier: its scope, kind, members, parameters and flag, and its form
 * under a TypeSubstitution.
 */
package app.core;

import java.util.Collection;
import java.util.List;

public interface ClassModel extends ClassifierBase {

    ClassModel substitute(TypeSubstitution substitution);

    DescriptorScope getScope();

    boolean isFlagged();

    KindDescriptor getKind();

    Collection<MemberInfo> getMembers();

    List<ParameterInfo> getParameters();
}
